// Stand-in for xUtils' multipart file part (com.lidroid.xutils.http.client.multipart.content.FileBody).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody {
    private final File m_file;

    public FileBody(File file) {
        m_file = file;
    }

    public String getFilename() {
        return m_file.getName();
    }

    public String getMimeType() {
        return "application/octet-stream";
    }

    public long getContentLength() {
        return m_file.length();
    }

    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(m_file);
        try {
            byte[] buffer = new byte[4096];
            int s32Len;
            while ((s32Len = in.read(buffer)) != -1) {
                out.write(buffer, 0, s32Len);
            }
        } finally {
            in.close();
        }
    }
}
