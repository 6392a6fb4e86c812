package com.tech.struct;

import com.tech.io.ReverseDataInput;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the binary records: a record reads itself from a little-endian input or from its bytes.
 */
public abstract class StructBase {

    public abstract void readObject(DataInput input) throws IOException;

    public abstract void readObject(byte[] bs) throws IOException;

    // Little-endian input over the given bytes
    protected DataInput getDataInput(byte[] bs) {
        return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(bs)));
    }
}
