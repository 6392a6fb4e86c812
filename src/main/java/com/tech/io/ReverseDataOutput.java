package com.tech.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DataOutput over a DataOutputStream that writes multi-byte numbers in little-endian order, the
 * byte order the devices expect. Bytes, arrays and strings pass through unchanged.
 */
public class ReverseDataOutput implements DataOutput {

	private DataOutputStream m_dos;

	public ReverseDataOutput(DataOutputStream dos) {
		m_dos = dos;
	}

	@Override
	public void write(int b) throws IOException {
		m_dos.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		m_dos.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		m_dos.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		m_dos.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		m_dos.writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException {
		m_dos.writeShort(Short.reverseBytes((short) v));
	}

	@Override
	public void writeChar(int v) throws IOException {
		m_dos.writeChar(Character.reverseBytes((char) v));
	}

	@Override
	public void writeInt(int v) throws IOException {
		m_dos.writeInt(Integer.reverseBytes(v));
	}

	@Override
	public void writeLong(long v) throws IOException {
		m_dos.writeLong(Long.reverseBytes(v));
	}

	@Override
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeBytes(String s) throws IOException {
		m_dos.writeBytes(s);
	}

	@Override
	public void writeChars(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			writeChar(s.charAt(i));
		}
	}

	@Override
	public void writeUTF(String s) throws IOException {
		m_dos.writeUTF(s);
	}
}
