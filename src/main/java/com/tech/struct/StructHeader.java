package com.tech.struct;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Header of a binary frame; the payload of length bytes follows it. A length of 0xFFFF marks a
 * request that timed out.
 */
public class StructHeader {

    public static final char MAGIC = 0xAA55;

    // Layout, 8 bytes LE: magic u16 (0xAA55, bytes 55 AA), command u16, length u16 (payload bytes), reserved u16
    private char magic = MAGIC;
    private char command;
    private char length;
    private char reserved;

    public char getCommand() {
        return command;
    }

    public void setCommand(char command) {
        this.command = command;
    }

    public int getLength() {
        return length;
    }

    public void setLength(char length) {
        this.length = length;
    }

    public void readObject(DataInput input) throws IOException {
        magic = (char) input.readShort();
        command = (char) input.readShort();
        length = (char) input.readShort();
        reserved = (char) input.readShort();
    }

    public void writeObject(DataOutput output) throws IOException {
        output.writeShort(magic);
        output.writeShort(command);
        output.writeShort(length);
        output.writeShort(reserved);
    }
}
