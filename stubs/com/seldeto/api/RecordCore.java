// Stand-in for the native RecordCore encoder (MP4 recorder of MaRecorderGoogleActivity). There is
// no encoder here: the handle keeps its file info and state, the queued PCM and YUV bytes are
// only counted, and the file at the given path holds the recording's size and those counts.
package com.seldeto.api;

import java.io.FileOutputStream;
import java.io.IOException;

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
        if (h != null && h.m_strFile != null) {
            h.m_bRecord = write(h);
        }
    }

    public static void RMStopRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null && h.m_bRecord) {
            h.m_bRecord = false;
            write(h);
        }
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

    /** (re)writes the file: width, height and the PCM and YUV bytes queued so far */
    private static boolean write(NcHandle h) {
        String text;
        synchronized (h.m_mapExtra) {
            text = h.m_mapExtra.get("Width") + "x" + h.m_mapExtra.get("Height") + " pcm=" + number(h, "Pcm")
                    + " yuv=" + number(h, "Yuv") + "\n";
        }
        try (FileOutputStream out = new FileOutputStream(h.m_strFile)) {
            out.write(text.getBytes(NcXml.UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static long number(NcHandle h, String key) {
        Object n = h.m_mapExtra.get(key);
        return n == null ? 0L : (Long) n;
    }
}
