package com.tech.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * DataInput over a DataInputStream that reads multi-byte numbers in little-endian order, the byte
 * order of the devices' binary frames. Bytes, arrays and lines pass through unchanged.
 */
public class ReverseDataInput implements DataInput {

	private DataInputStream m_dis;

	public ReverseDataInput(DataInputStream dis) {
		m_dis = dis;
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		m_dis.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		m_dis.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return m_dis.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return m_dis.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return m_dis.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return m_dis.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		return Short.reverseBytes(m_dis.readShort());
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xFFFF;
	}

	@Override
	public char readChar() throws IOException {
		return Character.reverseBytes(m_dis.readChar());
	}

	@Override
	public int readInt() throws IOException {
		return Integer.reverseBytes(m_dis.readInt());
	}

	@Override
	public long readLong() throws IOException {
		return Long.reverseBytes(m_dis.readLong());
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@SuppressWarnings("deprecation")
	@Override
	public String readLine() throws IOException {
		return m_dis.readLine();
	}

	@Override
	public String readUTF() throws IOException {
		return m_dis.readUTF();
	}
}
