// Stand-in for xUtils' multipart entity (com.lidroid.xutils.http.client.multipart.MultipartEntity):
// a multipart/form-data body of file parts as an httpclient HttpEntity.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
    private static final String LINE_END = "\r\n";

    private final String m_strBoundary;
    private final List<String> m_listName = new ArrayList<>();
    private final List<FileBody> m_listBody = new ArrayList<>();

    public MultipartEntity() {
        m_strBoundary = UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + m_strBoundary);
    }

    public void addPart(String strName, FileBody body) {
        m_listName.add(strName);
        m_listBody.add(body);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long s64Len = 0;
        for (int i = 0; i < m_listBody.size(); i++) {
            s64Len += partHead(i).length + m_listBody.get(i).getContentLength() + 2;
        }
        return s64Len + tail().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < m_listBody.size(); i++) {
            out.write(partHead(i));
            m_listBody.get(i).writeTo(out);
            out.write(LINE_END.getBytes(StandardCharsets.US_ASCII));
        }
        out.write(tail());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    private byte[] partHead(int s32Index) {
        FileBody body = m_listBody.get(s32Index);
        String strHead = "--" + m_strBoundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + m_listName.get(s32Index)
                + "\"; filename=\"" + body.getFilename() + "\"" + LINE_END
                + "Content-Type: " + body.getMimeType() + LINE_END
                + "Content-Transfer-Encoding: binary" + LINE_END + LINE_END;
        return strHead.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] tail() {
        return ("--" + m_strBoundary + "--" + LINE_END).getBytes(StandardCharsets.US_ASCII);
    }
}
