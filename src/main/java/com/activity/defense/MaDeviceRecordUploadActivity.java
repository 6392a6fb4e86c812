/*
 * Sends a local PCM recording to a device for a chosen slot as one start packet, a run of data
 * packets and one end packet. reqDeviceBinToUpload reads voiceTemp.pcm and sends every packet in a
 * single loop on the calling thread, posting start, progress and stop commands to m_handlerUi as
 * it goes. m_handler only shows a success or failure tip for each 41230 reply. A button click
 * posts stop while uploading, closes with RESULT_OK after a finished upload, and starts a new
 * upload otherwise.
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

import java.io.IOException;

public class MaDeviceRecordUploadActivity extends MaBaseActivity {
    private Button m_btnCtrl;
    private TextView m_tvTime, m_tvAction;
    /**
     * Index of the next data packet. After the loop it equals the number of data packets sent, and
     * that value goes into the end packet.
     */
    private int m_s32pkgCnt;
    private boolean m_bIsUploading;
    /**
     * Set only by the stop command while uploading. The next click then closes the screen with
     * RESULT_OK.
     */
    private boolean m_bIsUploadFinish;
    private int m_s32SelectIndex;
    private final int CMD_UPLOAD_START = 3;
    private final int CMD_UPLOAD_STOP = 2;
    private final int CMD_UPDATE_TIME = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording_upload);

        m_tvTime = (TextView)findViewById(R.id.tv_time);
        m_tvAction = (TextView)findViewById(R.id.tv_action);
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);

        Intent intent = getIntent();
        m_s32SelectIndex = intent.getIntExtra("IT_DATA_KEY", -1);

        StructCmsUserInfo info = new StructCmsUserInfo();
        info.setUserId(MaApplication.getAccount());
        // The account and device id are set on the NetManage singleton before any request, because
        // reqReqDeviceBin is passed neither.
        NetManage.getSingleton().setCmsUserInfo(info);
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
                    if (m_bIsUploading) {// 正在上传
                        // While uploading, stop takes the finished branch, so this click marks the
                        // upload done rather than undoing it.
                        m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
                    } else {
                        if (m_bIsUploadFinish) {// 上传完成
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            reqDeviceBinToUpload();
                        }
                    }
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every 41230 reply shows a tip. No transfer state changes here.
            if (msg.what == 41230) {
                if (msg.arg1 == 0) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                } else {// error
                    ToastUtil.showTips(R.string.all_ctrl_fail);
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
                    // The loop runs to its end before queued messages are handled, so every update
                    // shows the final packet count.
                    m_tvTime.setText(String.valueOf(m_s32pkgCnt));
                    break;
                case CMD_UPLOAD_START:
                    m_bIsUploading = true;
                    m_tvTime.setText("0%");
                    m_tvAction.setText(R.string.setting_recording_action_uploading);
                    UploadRecordUtil.getSingleton().startRecord();
                    break;
                case CMD_UPLOAD_STOP:
                    // Without the flag the command does nothing, so a second stop, or one from
                    // onDestroy after finishing, changes nothing.
                    if (m_bIsUploading) {
                        m_bIsUploading = false;
                        m_tvTime.setText("100%");
                        m_tvAction.setText(R.string.setting_recording_upload_finish);
                        m_bIsUploadFinish = true;
                    }
                    break;
            }
            return false;
        }
    });

    private void reqDeviceBinToUpload() {
        long fileSize;
        byte[] byteTemp;
        try {
            // A read error shows a failure tip and returns before any packet is sent.
            byteTemp = FileUtil.file2ByteArray("voiceTemp.pcm");
            fileSize = byteTemp.length;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showTips(R.string.all_ctrl_fail);
            return;
        }

        int cnt = 0;
        VoiceInfo info;
        // Buffer for the 16-byte prefix, the header and up to 4096 bytes of audio.
        int filelen = 4296; // 4K + 200bytes
        int dataSize;
        byte[] contentData = new byte[filelen];
        info = new VoiceInfo();
        info.fileSize = fileSize;
        info.offset = cnt;
        info.num = m_s32SelectIndex;
        info.type = 0;
        info.pkgCnt = 0;
        info.temp = 0;
        info.size = 0;
        // Same fixed 16-byte prefix as the start request, written ahead of the header.
        for (int i = 0; i < 12; i++) {
            contentData[i] = '0';
        }
        contentData[12] = 'a';
        contentData[13] = '1';
        contentData[14] = '0';
        contentData[15] = 'e';
        info.setData(contentData);
        // Start packet: type 0 carrying the total file size, header only.
        NetManage.getSingleton().reqReqDeviceBin(contentData, VoiceInfo.length() + 16);
        m_handlerUi.sendEmptyMessage(CMD_UPLOAD_START);

        m_s32pkgCnt = 0;
        int s32PackageSize = 4096;
        // Each pass sends up to 4096 bytes. For example, a 10000-byte file goes out as data
        // packets of 4096, 4096 and 1808; the fourth pass finds 0 bytes left and sends the end
        // packet. An empty file sends the end packet on the first pass.
        do {
            byte[] fileData = new byte[s32PackageSize];

            // The size shrinks only for the last partial chunk, and it is 0 once cnt reaches
            // fileSize.
            s32PackageSize = (fileSize - cnt < s32PackageSize)
                ? (int)(fileSize - cnt)
                : s32PackageSize;
            System.arraycopy(byteTemp, cnt, fileData, 0, s32PackageSize);

            // End packet: type 2, with pkgCnt holding the number of data packets (3 in the
            // 10000-byte example), header only.
            if (s32PackageSize <= 0) {
                info.fileSize = fileSize;
                info.offset = 0;
                info.num = m_s32SelectIndex;
                info.type = 2;
                info.pkgCnt = m_s32pkgCnt;
                info.temp = 0;
                info.size = 0;
                info.setData(contentData);
                NetManage.getSingleton().reqReqDeviceBin(contentData, VoiceInfo.length() + 16);
                m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
                break;
            }

            info.fileSize = fileSize;
            info.offset = cnt;
            info.num = m_s32SelectIndex;
            info.type = 1;
            // Post-increment, so the first data packet carries 0, the next 1, and so on.
            info.pkgCnt = m_s32pkgCnt++;
            info.temp = 0;
            info.size = s32PackageSize;
            info.setData(contentData);
            dataSize = s32PackageSize;
            // Audio goes right after the prefix and header, matching the length passed to
            // reqReqDeviceBin. The buffer is reused, and that length limits what is sent.
            System.arraycopy(fileData, 0, contentData, VoiceInfo.length() + 16, dataSize);
            NetManage.getSingleton().reqReqDeviceBin(contentData, VoiceInfo.length() + 16 + dataSize);
            m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);

            // cnt is the offset of the next unsent byte and also the offset field of the next data
            // packet.
            cnt = cnt + s32PackageSize;
        } while (true);
    }

    @Override
    protected void onDestroy() {
        // Posts stop, which only has an effect if the upload flag is still set when the message is
        // handled.
        m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
        super.onDestroy();
    }
}
