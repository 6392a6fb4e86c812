/*
 * Uploads a file through a native handle. The constructor opens the handle and registers this
 * object as its callback target. Callers then pass connection and alarm-video settings as
 * serialized bytes, start the upload with a file path, and may stop it. Progress events from the
 * handle reach ULCallBack, which turns their codes into calls on the listener set with
 * setOnUpLoadListener.
 */
package com.view;

import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpLoadVideoFile {
    /**
     * Native handle from ULOpenHandle, where zero means no handle; every method that uses it skips
     * the native call in that case.
     */
    private long m_s64Handle = 0;
    private OnUpLoadListener m_onUpLoadListener;

    public UpLoadVideoFile() {
        m_s64Handle = NetCore.ULOpenHandle();
        NetCore.ULSetCallBack(m_s64Handle, this);
    }

    public void setNetInfo(StructNetInfo info) {
        try {
            // If serialization throws, the exception is printed and no settings are sent to the
            // handle.
            ByteArrayOutputStream byteArrayOutputStream = info.getByteArrayOutputStream();
            if (m_s64Handle != 0) {
                NetCore.ULSetNetInfo(m_s64Handle, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void SetTransAlarmVideo(StructTransAlarmVideo info) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = info.getByteArrayOutputStream();
            if (m_s64Handle != 0) {
                NetCore.ULSetTransAlarmVideo(m_s64Handle, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start(String filePath) {
        if (m_s64Handle != 0) {
            NetCore.ULStart(m_s64Handle, filePath);
        }
    }

    public void stop() {
        if (m_s64Handle != 0) {
            NetCore.ULStop(m_s64Handle);
        }
    }

    /**
     * Codes other than 15, 16 and 17 are ignored, and with no listener set every event is dropped.
     * For code 16, param is handed unchanged to processUpLoad as its per argument.
     */
    @SuppressWarnings("unused")
    public void ULCallBack(int cmd, int param) {
        switch (cmd) {
            case 15://NET_CORE_CALLBACK_UP_START:
                LogUtil.d("NET_CORE_CALLBACK_UP_START");
                if (m_onUpLoadListener != null) {
                    m_onUpLoadListener.startUpLoad();
                }
                break;
            case 16://NET_CORE_CALLBACK_UP_PROCESS:
                if (m_onUpLoadListener != null) {
                    m_onUpLoadListener.processUpLoad(param);
                }
                break;
            case 17://NET_CORE_CALLBACK_UP_END:
                if (m_onUpLoadListener != null) {
                    m_onUpLoadListener.endUpLoad();
                }
                break;
        }
    }

    public void setOnUpLoadListener(OnUpLoadListener onUpLoadListener) {
        m_onUpLoadListener = onUpLoadListener;
    }

    public interface OnUpLoadListener {
        void startUpLoad();

        void processUpLoad(int per);

        void endUpLoad();
    }
}
