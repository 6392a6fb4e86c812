package com.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.MaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders (screenshots, recordings, playback temp files, alarm uploads) and its small
 * data files. Folders lie in the app's external files folder, or its internal one when there is
 * no external storage; the path getters make the folder and end with "/", except getUpLoadPath.
 */
public class FileUtil {

    private static final String DIR_PIC = "Picture";
    private static final String DIR_VIDEO = "Video";
    private static final String DIR_TEMP = "Temp";
    private static final String DIR_UPLOAD = "Upload";

    private static File getBaseDir() {
        Context context = MaApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        return (dir != null) ? dir : context.getFilesDir();
    }

    private static String getDir(String strName) {
        File dir = new File(getBaseDir(), strName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getPicPath() {
        return getDir(DIR_PIC) + "/";
    }

    public static String getLocalVideoPath() {
        return getDir(DIR_VIDEO) + "/";
    }

    public static String getLocalTempPath() {
        return getDir(DIR_TEMP) + "/";
    }

    /**
     * Folder of the alarm clips and pictures recorded for upload, without the trailing "/".
     */
    public static String getUpLoadPath() {
        return getDir(DIR_UPLOAD);
    }

    /**
     * After a screenshot: hands the newest picture to the media scanner so it shows in the
     * gallery, and returns it (null when there is none).
     */
    public static File getImage() {
        File[] arrayFile = new File(getPicPath()).listFiles();
        File fileNewest = null;
        if (arrayFile != null) {
            for (File file : arrayFile) {
                if (file.isFile() && (fileNewest == null || file.lastModified() > fileNewest.lastModified())) {
                    fileNewest = file;
                }
            }
        }
        if (fileNewest != null) {
            MediaScannerConnection.scanFile(MaApplication.getContext(),
                    new String[]{fileNewest.getAbsolutePath()}, null, null);
        }
        return fileNewest;
    }

    /**
     * Writes bytes to a file of the temp folder and returns its path, null on failure.
     */
    public static String createFileWithByte(String strFileName, byte[] bytes) {
        File file = new File(getLocalTempPath() + strFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------------- data files in the app's files folder ----------------

    /**
     * Appends the bytes to the named file, so a stream of blocks builds one file.
     */
    public static void saveDataLocal(byte[] data, String strFileName) {
        if (data == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = MaApplication.getContext().openFileOutput(strFileName, Context.MODE_APPEND);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteDataLocal(String strFileName) {
        MaApplication.getContext().deleteFile(strFileName);
    }

    public static byte[] file2ByteArray(String strFileName) throws IOException {
        FileInputStream fis = MaApplication.getContext().openFileInput(strFileName);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int s32Len;
            while ((s32Len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, s32Len);
            }
            return bos.toByteArray();
        } finally {
            fis.close();
        }
    }

    /**
     * s32Length bytes of data from s32Begin.
     */
    public static byte[] subBytes(byte[] data, int s32Begin, int s32Length) {
        byte[] result = new byte[s32Length];
        System.arraycopy(data, s32Begin, result, 0, s32Length);
        return result;
    }
}
