// Stand-in for the BLE wristband SDK (com.caltenex.ble): a small blocking HTTP client over
// HttpURLConnection for GET, POST and multipart upload.
package com.caltenex.ble.http;

import com.caltenex.ble.http.callback.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpClient {
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final String BOUNDARY = "----BleHttpBoundary7MA4YWxk";
    private static final String LINE_END = "\r\n";

    public HttpResponse get(String strUrl, Map<String, String> header) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = open(strUrl, "GET", header);
            read(conn, response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * A null body sends an empty POST; a null content type leaves the form type.
     */
    public HttpResponse post(String strUrl, String strBody, String strContentType, Map<String, String> header) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = open(strUrl, "POST", header);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    strContentType != null ? strContentType : "application/x-www-form-urlencoded");
            byte[] body = strBody == null ? new byte[0] : strBody.getBytes("UTF-8");
            conn.getOutputStream().write(body);
            conn.getOutputStream().close();
            read(conn, response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * One multipart/form-data POST: params as text parts, then "file" (named fileName, typed
     * fileType), each of files as "files", and each fileMap entry under its key. The result goes
     * back to the caller, which reports it to listener.
     */
    public HttpResponse upload(String strUrl, File file, List<File> files, Map<String, File> fileMap,
                               String strFileType, String strFileName, Map<String, String> params,
                               Map<String, String> header, HttpCallback listener) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = open(strUrl, "POST", header);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.writeBytes("--" + BOUNDARY + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            if (file != null) {
                writeFile(out, "file", file, strFileName != null ? strFileName : file.getName(), strFileType);
            }
            if (files != null) {
                for (File f : files) {
                    writeFile(out, "files", f, f.getName(), strFileType);
                }
            }
            if (fileMap != null) {
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    writeFile(out, entry.getKey(), entry.getValue(), entry.getValue().getName(), strFileType);
                }
            }
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.close();
            read(conn, response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private HttpURLConnection open(String strUrl, String strMethod, Map<String, String> header) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
        conn.setRequestMethod(strMethod);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    private void writeFile(DataOutputStream out, String strName, File file, String strFileName,
                           String strFileType) throws IOException {
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.write(("Content-Disposition: form-data; name=\"" + strName + "\"; filename=\""
                + strFileName + "\"" + LINE_END).getBytes("UTF-8"));
        out.writeBytes("Content-Type: " + (strFileType != null ? strFileType : "application/octet-stream")
                + LINE_END + LINE_END);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int s32Len;
            while ((s32Len = in.read(buffer)) != -1) {
                out.write(buffer, 0, s32Len);
            }
        } finally {
            in.close();
        }
        out.writeBytes(LINE_END);
    }

    private void read(HttpURLConnection conn, HttpResponse response) throws IOException {
        response.code = conn.getResponseCode();
        InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int s32Len;
        while ((s32Len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, s32Len);
        }
        in.close();
        response.body = bytes.toString("UTF-8");
    }
}
