/*
 * Shows the device-type choice screen when adding a device. The panel, EAVS, IPC, HiFi and
 * "others" buttons open MaCaptureActivity in add-device mode. The Wi-Fi panel button instead opens
 * a dialog with three choices: AP configuration, smart configuration, or skipping straight to the
 * same capture screen. One click listener serves both the screen buttons and the dialog views, and
 * tells them apart by view id.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;

public class MaSelectAddDevActivity extends MaBaseActivity {
    /**
     * Replaced on every showConfigureWifiDialog call. The tv_ap, tv_smart and tv_no_configure
     * cases dismiss it through this field, which works because those views exist only inside the
     * dialog that was just stored here.
     */
    private AlertDialog m_dialogConfigureWifi;
    /**
     * Shared by the six buttons wired in onCreate and the three dialog views wired in
     * showConfigureWifiDialog, so a new id only needs a case here plus a setButtonListener or
     * setViewListener call.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_type_panel:
                case R.id.btn_type_eavs:
                case R.id.btn_type_ipc:
                case R.id.btn_type_hifi:
                // Every non-Wi-Fi device type takes the same path: MaCaptureActivity with ACTIVITY_CLASS
                // set to ACTIVITY_ADD_DEVICE. The "no configure" choice in the Wi-Fi dialog leads there too.
                case R.id.btn_add_others: {
                    Intent intent = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
                    intent.putExtra("ACTIVITY_CLASS", MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                    startActivity(intent);
                }
                break;
                case R.id.btn_type_wifi_panel:
                    showConfigureWifiDialog();
                    break;
                case R.id.tv_ap:
                    // The dialog is dismissed before the next screen starts; otherwise it would
                    // still be showing over this screen when the user comes back.
                    m_dialogConfigureWifi.dismiss();
                    startActivity(new Intent(MaSelectAddDevActivity.this, MaApConfigColorHostActivity.class));
                    break;
                case R.id.tv_smart:
                    m_dialogConfigureWifi.dismiss();
                    startActivity(new Intent(MaSelectAddDevActivity.this, MaWifiSmartConfigEsptouchActivity.class));
                    break;
                case R.id.tv_no_configure: {
                    m_dialogConfigureWifi.dismiss();
                    Intent intent = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
                    intent.putExtra("ACTIVITY_CLASS", MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sdspyalarmv2.R.layout.activity_ma_select_add_dev);

        setBackButton();
        setTitle(com.sdspyalarmv2.R.string.add_device_select_dev_type);

        // Only the screen buttons are wired here. The tv_* ids are wired on the inflated dialog
        // view each time the dialog is built.
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_type_panel, m_onClickListener);// host panel
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_type_wifi_panel, m_onClickListener);// wifi host panel
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_type_eavs, m_onClickListener);// eavs
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_type_ipc, m_onClickListener);// ipc
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_type_hifi, m_onClickListener);// hifi
        ButtonUtil.setButtonListener(this, com.sdspyalarmv2.R.id.btn_add_others, m_onClickListener);// other
    }

    /**
     * Inflates dialog_configure_wifi, hooks its three options to m_onClickListener, and shows a
     * fresh AlertDialog. The instance replaces whatever m_dialogConfigureWifi held before.
     */
    public void showConfigureWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, com.sdspyalarmv2.R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, com.sdspyalarmv2.R.id.tv_ap, m_onClickListener);
        ViewUtil.setViewListener(view, com.sdspyalarmv2.R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(view, com.sdspyalarmv2.R.id.tv_no_configure, m_onClickListener);
        m_dialogConfigureWifi = builder.create();
        // The zero spacing lets the inflated layout fill the dialog without the builder's default
        // padding.
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }
}
