/*
 * Offers buttons that open replay and peripheral-device screens for the device shown in the
 * enclosing video activity. Both buttons share one listener that copies the device id, channel
 * count and type from the activity into an Intent. It then picks the target activity by button id.
 * The device-config button is hidden unless the device type passes the A106 check and the device
 * is not shared.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.defense.MaPeripheralDevMaxActivity;
import com.activity.defense.MaReplayActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.DeviceUtil;

public class MaFunctionFragment extends MaBaseFragment {
    private MaBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        // Only a MaBaseVideoActivity host is kept; onCreateView reads it without a null check.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_function, container, false);
        Button btn = ButtonUtil.setButtonListener(view, R.id.btn_devConfig, m_onClickListener);
        // Hidden when the type is not A106 or when the device is shared, so only non-shared A106
        // devices show device config.
        if (!DeviceUtil.checkIsA106(m_videoActivity.getDevType()) || m_videoActivity.isShareDev())
            btn.setVisibility(View.GONE);
        ButtonUtil.setButtonListener(view, R.id.btn_replay, m_onClickListener);
        return view;
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without the activity nothing is started, since every extra and the Intent target
            // come from it.
            if (m_videoActivity != null) {
                int s32SourceType = m_videoActivity.getSourceType();

                Intent intent = new Intent();
                // The same three extras go to whichever screen is opened.
                intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
                intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());

                switch (view.getId()) {
                    case R.id.btn_replay:
                        intent.setClass(m_videoActivity, MaReplayActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.btn_devConfig:
                        // Source type 0 or 1 with a type that passes the Sia check opens
                        // MaPeripheralDevMaxActivity. Any other combination opens
                        // MaPeripheralDevActivity, for example source type 2 regardless of device
                        // type.
                        intent.setClass(m_videoActivity, s32SourceType == 0 ||
                                s32SourceType == 1 ?
                                DeviceUtil.checkIsSia(m_videoActivity.getDevType()) ?
                                MaPeripheralDevMaxActivity.class : MaPeripheralDevActivity.class : MaPeripheralDevActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }

    };
}
