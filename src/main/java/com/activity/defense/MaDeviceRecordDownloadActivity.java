/*
 * Fetches a voice recording for a chosen slot from a device, passing each packet's audio to a
 * local PCM file while counting packets. onCreate sets the account and device id on NetManage and
 * registers m_handler. The button sends a start request built by reqDeviceBinToDownload. Replies
 * with code 41230 are sorted by their VoiceInfo type: start deletes the old temp file, continue
 * strips the header and saves the audio, and end finishes the transfer. m_handler only posts
 * commands; m_handlerUi owns the two flags and the text views.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MaApplication;
import com.bean.VoiceInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.util.FileUtil;
import com.util.UploadRecordUtil;

public class MaDeviceRecordDownloadActivity extends MaBaseActivity {
    private Button m_btnCtrl;
    private TextView m_tvTime, m_tvAction;
    /**
     * Number of data packets received since the last start. It is shown as a bare count, not a
     * percentage.
     */
    private int m_s32pkgCnt;
    /**
     * True from the start reply until the stop command. Together with m_bIsDownloadFinish, it
     * decides what the stop command and the button do.
     */
    private boolean m_bIsDownloading;
    private boolean m_bIsDownloadFinish;
    /**
     * Slot from the intent, or -1 when the extra is absent. It is sent in the request and prefixes
     * the temp file name; for example, slot 2 uses 2voiceTemp.pcm.
     */
    private int m_s32SelectIndex;
    /**
     * Message codes understood only by m_handlerUi.
     */
    private final int CMD_DOWNLOAD_START = 3;
    private final int CMD_DOWNLOAD_STOP = 2;
    private final int CMD_UPDATE_TIME = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording_download);

        m_tvTime = (TextView)findViewById(R.id.tv_time);
        m_tvAction = (TextView)findViewById(R.id.tv_action);
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);

        Intent intent = getIntent();
        m_s32SelectIndex = intent.getIntExtra("IT_DATA_KEY", -1);

        StructCmsUserInfo info = new StructCmsUserInfo();
        info.setUserId(MaApplication.getAccount());
        NetManage.getSingleton().setCmsUserInfo(info);
        // The account and device id are set on the NetManage singleton before any request, because
        // reqReqDeviceBin is passed neither.
        NetManage.getSingleton().setDeviceId(intent.getStringExtra("IT_DEV_ID"));
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ctrl:
                    // One button does three things: it stops while receiving, closes with
                    // RESULT_OK once finished, and otherwise sends the start request. A stop by
                    // the user resets the screen, as the transfer did not finish.
                    if (m_bIsDownloading) {
                        // The flag is cleared before stop is posted, which sends CMD_DOWNLOAD_STOP
                        // down its reset branch instead of its finished branch.
                        m_bIsDownloading = false;
                        m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                    } else {
                        if (m_bIsDownloadFinish) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            reqDeviceBinToDownload();
                        }
                    }
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 41230) {
                // arg1 0 means the reply carries a packet. Any other value shows a failure tip and
                // posts stop.
                if (msg.arg1 == 0) {
                    byte[] byteData = (byte[])msg.obj;
                    VoiceInfo info = VoiceInfo.getData(byteData);
                    switch (info.type) {
                        case 0:// start
                            // Deleting the temp file at start keeps data from an earlier download
                            // out of the new one.
                            FileUtil.deleteDataLocal(m_s32SelectIndex + "voiceTemp.pcm");
                            m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_START);
                            break;
                        case 1:// continue
                            // Audio begins after the 16-byte prefix and the VoiceInfo header. For
                            // a header length of 32, a 1072-byte packet gives 1024 bytes of PCM.
                            int len = VoiceInfo.length() + 16;
                            int dataSize = byteData.length - len;
                            byte[] bytePcm = new byte[dataSize];
                            System.arraycopy(byteData, len, bytePcm, 0, dataSize);
                            // Each packet's audio is saved under the same slot-prefixed name, in
                            // the order the packets are handled.
                            FileUtil.saveDataLocal(bytePcm, m_s32SelectIndex + "voiceTemp.pcm");
                            m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                            break;
                        case 2:// end
                            m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                            break;
                    }
                } else {// error
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                }
            }
            return false;
        }
    });

    private Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_UPDATE_TIME:
                    // Grows by one per data packet and shows the plain number, while start and
                    // finish show 0% and 100%.
                    m_s32pkgCnt++;
                    m_tvTime.setText(String.valueOf(m_s32pkgCnt));
                    break;
                case CMD_DOWNLOAD_START:
                    m_bIsDownloading = true;
                    m_s32pkgCnt = 0;
                    m_tvTime.setText("0%");
                    m_tvAction.setText(R.string.setting_recording_action_downloading);
                    UploadRecordUtil.getSingleton().startRecord();
                    break;
                case CMD_DOWNLOAD_STOP:
                    // One command, two outcomes. With the flag set, it marks the transfer finished
                    // so the next click closes the screen; otherwise it resets the screen to its
                    // start state.
                    if (m_bIsDownloading) {
                        m_bIsDownloading = false;
                        m_tvTime.setText("100%");
                        m_tvAction.setText(R.string.setting_recording_download_finish);
                        m_bIsDownloadFinish = true;
                    } else {
                        m_tvTime.setText("0%");
                        m_bIsDownloading = false;
                        m_bIsDownloadFinish = false;
                        m_tvAction.setText(R.string.all_start);
                    }
                    break;
            }
            return false;
        }
    });

    private void reqDeviceBinToDownload() {
        // Only the first VoiceInfo.length() + 16 bytes of this buffer are sent.
        byte[] byteData = new byte[4196];
        VoiceInfo info = new VoiceInfo();
        info.fileSize = 0;
        info.offset = 0;
        info.num = m_s32SelectIndex;
        // Type 0 is the same value the reply handler treats as start. All sizes and counts are
        // zero in this request.
        info.type = 0;
        info.pkgCnt = 0;
        info.temp = 0;
        info.size = 0;
        // The first 16 bytes get a fixed ASCII prefix. Reply parsing skips these same 16 bytes
        // plus the header length.
        for (int i = 0; i < 12; i++) {
            byteData[i] = '0';
        }
        byteData[12] = 'a';
        byteData[13] = '1';
        byteData[14] = '0';
        byteData[15] = 'e';
        info.setData(byteData);
        NetManage.getSingleton().reqReqDeviceBin(byteData, VoiceInfo.length() + 16);
    }

    @Override
    protected void onDestroy() {
        // Stop goes through m_handlerUi's queue, so the flag and text update runs after onDestroy
        // returns, not inside it.
        m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
        super.onDestroy();
    }
}
