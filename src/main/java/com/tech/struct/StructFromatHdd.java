/*
 * Reads a single int acknowledgement from either a byte array or a stream; nothing is written
 * back.
 */
package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;

public class StructFromatHdd extends StructBase {

    int ack;

    public int getAck() {
        return ack;
    }

    @Override
    public void readObject(java.io.DataInput input) throws IOException {
        this.ack = input.readInt();
    }

    @Override
    public void readObject(byte[] bs) throws IOException {
        java.io.DataInput dataInput = getDataInput(bs);
        this.ack = dataInput.readInt();
    }
}
