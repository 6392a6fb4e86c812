/*
 * Adds a raw byte payload to the StructHeader base. setData stores the array and records its
 * length in the header. writeObject writes the header and then the bytes. getByteArrayOutputStream
 * runs that write through a ReverseDataOutput into an in-memory buffer. setData should come first
 * so the header length matches the bytes that follow.
 */
package com.activity.scene;

import com.tech.io.ReverseDataOutput;
import com.tech.struct.StructHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructHeaderData extends StructHeader
{ 
	byte[] arrayData;
	
	public void setData(byte[] data)
	{
		this.arrayData = data;			
		// The cast keeps only the low 16 bits of the length. A null array throws
		// NullPointerException here, after the field has already been set.
		setLength((char) data.length);
	}
	
	public void writeObject(DataOutput os) throws IOException
	{
		super.writeObject(os);
		
		// Without data only the header is written.
		if (arrayData != null)
		{
			os.write(arrayData);
		}
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The returned stream holds every byte written, header first.
		ReverseDataOutput reverseDataOutput = new ReverseDataOutput(new DataOutputStream(byteArrayOutputStream));
		writeObject(reverseDataOutput);
		return byteArrayOutputStream;
	}	
}
