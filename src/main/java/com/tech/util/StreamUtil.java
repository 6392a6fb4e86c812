package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Fixed-width GBK strings and floats in the binary frames. Strings take exactly the given number
 * of bytes: shorter text is padded with NUL bytes, longer text is cut.
 */
public class StreamUtil {

	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Reads len bytes and decodes them as GBK up to the first NUL byte.
	 */
	public static String readStringGbk(DataInput input, int len) throws IOException {
		byte[] buf = new byte[len];
		input.readFully(buf);
		int end = 0;
		while (end < len && buf[end] != 0) {
			end++;
		}
		return new String(buf, 0, end, GBK);
	}

	/**
	 * Writes str as GBK into len bytes; a null string gives len NUL bytes.
	 */
	public static void writeString(DataOutput output, String str, int len) throws IOException {
		byte[] buf = new byte[len];
		if (str != null) {
			byte[] bytes = str.getBytes(GBK);
			System.arraycopy(bytes, 0, buf, 0, Math.min(bytes.length, len));
		}
		output.write(buf);
	}

	/**
	 * Writes the float's bits as an int, so a reversing output stores it little-endian.
	 */
	public static void writeFloat(DataOutput output, float value) throws IOException {
		output.writeInt(Float.floatToIntBits(value));
	}
}
