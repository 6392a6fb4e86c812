package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The account on whose behalf NetCore sends the binary device requests.
 */
public class StructCmsUserInfo {

    private String userId = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Layout, 32 bytes LE: userId STR32 (GBK, NUL-padded)
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        StreamUtil.writeString(dataOutput, userId, 32);
        return baos;
    }
}
