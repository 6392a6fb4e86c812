/*
 * Wraps one native audio handle for recording voice to a local file and playing audio back through
 * it. init opens the handle lazily and registers this object for callbacks. Recorded data then
 * arrives through ALCallBack and is saved under FILE_NAME. File playback runs on a pool thread,
 * sending fixed-size blocks until the data ends or stopPlay clears the play flag.
 */
package com.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import java.io.IOException;

public class UploadRecordUtil {
    /**
     * volatile lets the double-checked lock in getSingleton publish a fully built instance.
     */
    private static volatile UploadRecordUtil m_uploadRecordUtil;
    /**
     * Zero means no open handle. init and close keep this rule, and each start or stop method
     * reopens the handle when it is zero.
     */
    private long m_s64NetManage = 0;
    private boolean m_bIsPlayRecord;
    public static final String FILE_NAME = "voiceTemp.pcm";

    public static UploadRecordUtil getSingleton() {
        if (m_uploadRecordUtil == null) {
            synchronized (UploadRecordUtil.class) {
                if (m_uploadRecordUtil == null) {
                    m_uploadRecordUtil = new UploadRecordUtil();
                }
            }
        }

        return m_uploadRecordUtil;
    }

    public void init() {
        LogUtil.e("init");
        if (m_s64NetManage == 0) {
            m_s64NetManage = NetCore.ALOpenHandle();
            // Registering this object before any recording lets the native layer reach ALCallBack.
            NetCore.ALSetCallBack(m_s64NetManage, this);
            NetCore.ALSetDataType(m_s64NetManage, 1);
        }
    }

    public void close() {
        NetCore.ALCloseHandle(m_s64NetManage);
        m_s64NetManage = 0;
    }
    public void startRecord(){
        if (m_s64NetManage == 0){
            init();
        }
        // Deletes the previous recording so the callbacks write a fresh file.
        FileUtil.deleteDataLocal(FILE_NAME);
        NetCore.ALStartRecord(m_s64NetManage);
    }
    public void stopRecord(){
        if (m_s64NetManage == 0){
            init();
        }
        NetCore.ALStopRecord(m_s64NetManage);
    }

    public void startPlay(){
        if (m_s64NetManage == 0){
            init();
        }
        NetCore.ALStartPlay(m_s64NetManage);
        m_bIsPlayRecord = true;
    }
    @SuppressLint("StaticFieldLeak")
    public void startPlayWithFileData(int zoneId){
        // Zone ids up to 7 read a per-zone file, e.g. zone 3 reads 3voiceTemp.pcm; larger ids read
        // the plain recording file.
        String strFileName = zoneId > 7 ? FILE_NAME:(zoneId+FILE_NAME);

        new AsyncTask<Integer, Void, Integer>(){
            @Override
            protected Integer doInBackground(Integer... integers) {
                byte[] bytes;
                try {
                    bytes = FileUtil.file2ByteArray(strFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }

                // Data is sent in 80-byte blocks 9 ms apart, and a remainder under 80 bytes is not
                // passed on, so 1000 bytes give 12 blocks. A file under 80 bytes gives no blocks
                // and returns -1.
                int nDataLength = 80;
                int nLength = bytes.length / nDataLength;
                for (int i = 0; i < nLength; i++) {
                    // The flag is checked before each block so stopPlay ends the loop. startPlay
                    // must have set it, or the first block is never sent and the task returns -1.
                    if (!m_bIsPlayRecord){
                        break;

                    }
                    byte[] bytDst = FileUtil.subBytes(bytes,i*nDataLength, nDataLength);
                    NetCore.ALDoPlay(m_s64NetManage, bytDst, nDataLength);
                    SystemClock.sleep(9);
                    // After the last block the task pauses once more, then reports 100, which
                    // makes onPostExecute call stopPlay on the main thread.
                    if (i == nLength-1){
                        SystemClock.sleep(12);
                        return 100;
                    }
                }
                return -1;
            }
            @Override
            protected void onPostExecute(Integer s32Result) {
                super.onPostExecute(s32Result);
                switch (s32Result) {
                    case -1:
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        break;
                    case 100:
                        stopPlay();
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void stopPlay(){
        if (m_s64NetManage == 0){
            init();
        }
        NetCore.ALStopPlay(m_s64NetManage);
        m_bIsPlayRecord = false;
    }

    public void ALCallBack(int swType, byte[] pData){
        // Each callback's data is saved to FILE_NAME through FileUtil, whatever swType is.
        FileUtil.saveDataLocal(pData, FILE_NAME);
    }
}
