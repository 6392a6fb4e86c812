/*
 * Lets the user choose a device's video connection mode (auto, P2P or platform) and shows a
 * connection status text. The choice is stored per device id through SharedPreferencesUtil.
 * Spinner positions 0, 1 and 2 are saved as codes 45, 4 and 5. initModeState maps a code back to a
 * spinner position and sets the status text; for code 4 it queries NetManageAll for the session of
 * the device's DID.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

public class MaSettingConnectionModeActivity extends MaBaseActivity {
    private String m_strDevId;
    private String m_strDevDid;
    private TextView m_tvConnectionState;
    /**
     * Set in onCreate so that the first onItemSelected call saves the mode without showing the
     * success toast.
     */
    private boolean m_bIsFirst;
    private boolean m_bIsFirstDecodeMode;
    /**
     * Spinner positions only; the stored codes are different (see onItemSelected).
     */
    private final int CONNECTION_MODE_AUTO = 0;
    private final int CONNECTION_MODE_P2P = 1;
    private final int CONNECTION_MODE_PLATFORM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_connection_mode);
        setBackButton();
        setTitle(R.string.setting_video_connection_mode);
        m_bIsFirst = true;
        m_bIsFirstDecodeMode = true;
        Intent intent = getIntent();
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_tvConnectionState = (TextView) findViewById(R.id.tv_connection_state);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        int decodeMode = SharedPreferencesUtil.getConnectionMode(m_strDevId);
        // The saved code is turned into the starting position before the listener is attached. A
        // Spinner can still deliver one onItemSelected during its first layout, and m_bIsFirst
        // keeps that call from showing a toast.
        spinner.setSelection(initModeState(decodeMode), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 45 is the default, so position 0 (auto) and any unlisted position save 45. For
                // example, position 2 saves 5, and initModeState(5) then shows the success text.
                int decodeMode = 45;
                switch (position) {
                    case CONNECTION_MODE_P2P:
                        decodeMode = 4;
                        break;
                    case CONNECTION_MODE_PLATFORM:
                        decodeMode = 5;
                        break;
                }
                SharedPreferencesUtil.saveConnectionMode(m_strDevId, decodeMode);
                // Called here only to refresh the status text; the returned position is ignored.
                initModeState(decodeMode);
                if (m_bIsFirst) {
                    m_bIsFirst = false;
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps a stored code to a spinner position and sets the status text. Codes 45 and 5 and any
     * unknown code show success; unknown codes fall back to position 0. Code 4 returns position 1,
     * with a status that depends on the live P2P session.
     */
    private int initModeState(int decodeMode) {
        int spinnerSelection = CONNECTION_MODE_AUTO;
        switch (decodeMode) {
            case 45:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
                break;
            case 5:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
                spinnerSelection = CONNECTION_MODE_PLATFORM;
                break;
            case 4:
                // For P2P, the status comes from the session state of m_strDevDid. LOGIN_SUCCESS
                // with MODE_P2P shows success, LOGIN_SUCCESS with another mode shows relay, and
                // anything else shows busy.
                if (NetManageAll.getSingleton().getP2pLogin(m_strDevDid) == NetManageAll.LOGIN_SUCCESS) {
                    if (NetManageAll.getSingleton().getP2pMode(m_strDevDid) == NetManageAll.MODE_P2P) {
                        m_tvConnectionState.setText(R.string.setting_video_connection_success);
                    } else {
                        m_tvConnectionState.setText(R.string.setting_video_connection_relay);
                    }
                } else {
                    m_tvConnectionState.setText(R.string.setting_video_connection_busy);
                }
                spinnerSelection = CONNECTION_MODE_P2P;
                break;
            default:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
        }
        return spinnerSelection;
    }
}
