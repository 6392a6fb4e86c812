// Stand-in for the native RecordCore encoder (MP4 recorder of MaRecorderGoogleActivity). There is
// no encoder here: the handle keeps its file info and state, and the queued PCM and YUV bytes are
// only counted.
package com.seldeto.api;

public class RecordCore {

    public static long RMOpenHandle() {
        return NcHandle.open("RM", 0);
    }

    public static void RMSetFileInfo(long handle, String path, int width, int height) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_strFile = path;
            h.m_mapExtra.put("Width", width);
            h.m_mapExtra.put("Height", height);
        }
    }

    public static void RMStartRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bRecord = true;
    }

    public static void RMStopRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bRecord = false;
    }

    public static void RMCloseHandle(long handle) {
        NcHandle.close(handle);
    }

    public static void RMEnqueuePcm(long handle, byte[] data, int len) {
        count(handle, "Pcm", len);
    }

    public static void RMEnqueueYuv(long handle, byte[] data, int len) {
        count(handle, "Yuv", len);
    }

    private static void count(long handle, String key, int len) {
        NcHandle h = NcHandle.get(handle);
        if (h != null && h.m_bRecord) {
            synchronized (h.m_mapExtra) {
                Object old = h.m_mapExtra.get(key);
                h.m_mapExtra.put(key, (old == null ? 0L : (Long) old) + Math.max(0, len));
            }
        }
    }
}
