/*
 * Decodes one received packet from a DataInput. It first reads a fixed 18-byte header of unsigned
 * bytes: length, version, source type and three-byte id, destination type and three-byte id, frame
 * type and id, a two-byte rssi, three reserved bytes and a command code. It then switches on the
 * command and hands the rest of the stream to the matching inner payload class. Payload objects
 * are created on first use and reused by later calls, so each new packet overwrites their fields
 * in place. The inner classes are non-static, so they need an enclosing StructFskPkgInfo instance.
 */
package com.activity.scene;

import com.tech.util.LogUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructFskPkgInfo {
	
	/**
	 * Holds a one-byte acknowledgement value in the range 0..255.
	 */
	public class StructMeiFskCmdAck
	{
		
		int		ack;

		public void readObject(DataInput input) throws IOException 
	    {
	    	ack = input.readUnsignedByte();
	    	LogUtil.d("Recv : " + toString());
	    }
	    
	    public String toString() 
	    {
	    	return this.getClass().getSimpleName() + "{"+      		
	    			"ack = " + ack + 
	    			"}";
	    }		
	}
	public class StructMeiFskCmdUpEvent
	{		  
		int		cmd;
		int		battery;		
		
		public int getCmd()
		{
			return cmd;
		}
		public void setCmd(int cmd)
		{
			this.cmd = cmd;
		}
		public int getBattery()
		{
			return battery;
		}
		public void setBattery(int battery)
		{
			this.battery = battery;
		}

		/**
		 * Payload layout is one command byte followed by a two-byte battery value, three bytes in
		 * all.
		 */
		public void readObject(DataInput input) throws IOException 
	    {
			cmd = input.readUnsignedByte();
			
			int tmp0 = input.readUnsignedByte();
			int tmp1 = input.readUnsignedByte();
			// The high byte comes first here. Bytes 0x01 and 0x2C give 256 + 44 = 300, and the
			// range is 0..65535.
			battery = (tmp0<<8) + tmp1;
			
	    	LogUtil.d("Recv : " + toString());
	    }
	    
	    public String toString() 
	    {
	    	return this.getClass().getSimpleName() + "{"+      		
	    			"cmd = " + cmd + ", " + 
	    			"battery = " + battery +	    			
	    			"}";
	    }		
	}	
	public class StructMeiFskCmdUpStatus 
	{		
		int		data;
		int		battery;		
		
		public int getData()
		{
			return data;
		}
		public void setData(int data)
		{
			this.data = data;
		}
		public int getBattery()
		{
			return battery;
		}
		public void setBattery(int battery)
		{
			this.battery = battery;
		}

		/**
		 * Same three-byte layout as the event payload, but the first byte is a data value.
		 */
		public void readObject(DataInput input) throws IOException 
	    {
			data = input.readUnsignedByte();
			
			int tmp0 = input.readUnsignedByte();
			int tmp1 = input.readUnsignedByte();
			// Built from the high byte first, as in the event payload.
			battery = (tmp0<<8) + tmp1;
			
	    	LogUtil.d("Recv : " + toString());
	    }
	    
	    public String toString() 
	    {
	    	return this.getClass().getSimpleName() + "{"+      		
	    			"data = " + data + ", " + 
	    			"battery = " + battery +	    			
	    			"}";
	    }			
	}		
	public class StructMeiFskCmdCtrl 
	{		
	}
	public class StructMeiFskCmdUpStatusSw
	{		
		int		subType;
		int		switchType;
		int		change;
		int		status;		
		
		public int getSubType()
		{
			return subType;
		}
		public void setSubType(int subType)
		{
			this.subType = subType;
		}
		public int getSwitchType()
		{
			return switchType;
		}
		public void setSwitchType(int switchType)
		{
			this.switchType = switchType;
		}
		public int getChange()
		{
			return change;
		}
		public void setChange(int change)
		{
			this.change = change;
		}
		public int getStatus()
		{
			return status;
		}
		public void setStatus(int status)
		{
			this.status = status;
		}
		public void readObject(DataInput input) throws IOException 
	    {
			// This payload is seven bytes: one byte of subtype, then three 16-bit fields.
			subType = input.readUnsignedByte();
			
			// the 16-bit fields of this command arrive low byte first
			int tmp0 = input.readUnsignedByte();
			int tmp1 = input.readUnsignedByte();
			// Bytes 0x34 then 0x12 give (0x12 << 8) + 0x34 = 0x1234 = 4660.
			switchType = (tmp1<<8) + tmp0;
			
			tmp0 = input.readUnsignedByte();
			tmp1 = input.readUnsignedByte();
			change = (tmp1<<8) + tmp0;
			
			tmp0 = input.readUnsignedByte();
			tmp1 = input.readUnsignedByte();
			status = (tmp1<<8) + tmp0;
			
	    	LogUtil.d("Recv : " + toString());
	    }
	    
	    public String toString() 
	    {
	    	return this.getClass().getSimpleName() + "{"+      		
	    			"subType = " + subType + ", " +
	    			"switchType = " + switchType + ", " +
	    			"change = " + change + ", " +
	    			"status = " + status + 	    			
	    			"}";
	    }		
	}		
	public class StructMeiFskCmdCtrlSw
	{		
		int		data1;
		int		data2;
		int		data3;
		int		data4;		
	}
	
	/**
	 * Command codes compared against the last header byte. readObject decodes payloads only for
	 * UP_STATUS_SW, UP_EVENT and UP_STATUS.
	 */
	public final static int MEI_FSK_CMD_ACK             	  			= 0x00;
	public final static int MEI_FSK_CMD_CTRL           	  			= 0x01;
	public final static int MEI_FSK_CMD_UP_EVENT         	  			= 0x02;
	public final static int MEI_FSK_CMD_UP_STATUS        	  			= 0x03;
	public final static int MEI_FSK_CMD_GET_STATUS       	  			= 0x04;
	public final static int MEI_FSK_CMD_GET_VERSION					     = 0x05;
	public final static int MEI_FSK_CMD_UP_VERSION         	   			= 0x06;
	public final static int MEI_FSK_CMD_UP_DATA          	   			= 0x07;
	public final static int MEI_FSK_CMD_CTRL_SW         	  			= 0x08;
	public final static int MEI_FSK_CMD_UP_STATUS_SW         				= 0x09;
		
	int		len;
	int		version;
	int		srcType;
	String	srcId="";
	int		dstType;
	String	dstId="";
	int		frameType;
	int		frameId;
	int		rssi;	
	String	reserved = "";
	int		cmd;	
	
	/**
	 * Each holder stays null until a packet with its command arrives. After that it keeps the
	 * values of the latest such packet.
	 */
	StructMeiFskCmdUpEvent meiFskCmdUpEvent;
	StructMeiFskCmdUpStatus meiFskCmdUpStatus;
	StructMeiFskCmdUpStatusSw meiCmdUpStatusSw;
	StructMeiFskCmdCtrlSw meiFskCmdCtrlSw;

	public int getLen()
	{
		return len;
	}

	public void setLen(int len)
	{
		this.len = len;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public int getSrcType()
	{
		return srcType;
	}

	public void setSrcType(int srcType)
	{
		this.srcType = srcType;
	}

	public String getSrcId()
	{
		return srcId;
	}

	public void setSrcId(String srcId)
	{
		this.srcId = srcId;
	}

	public int getDstType()
	{
		return dstType;
	}

	public void setDstType(int dstType)
	{
		this.dstType = dstType;
	}

	public String getDstId()
	{
		return dstId;
	}

	public void setDstId(String dstId)
	{
		this.dstId = dstId;
	}

	public int getFrameType()
	{
		return frameType;
	}

	public void setFrameType(int frameType)
	{
		this.frameType = frameType;
	}

	public int getFrameId()
	{
		return frameId;
	}

	public void setFrameId(int frameId)
	{
		this.frameId = frameId;
	}

	public int getRssi()
	{
		return rssi;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public String getReserved()
	{
		return reserved;
	}

	public void setReserved(String reserved)
	{
		this.reserved = reserved;
	}

	public int getCmd()
	{
		return cmd;
	}

	public void setCmd(int cmd)
	{
		this.cmd = cmd;
	}

	public StructMeiFskCmdUpEvent getMeiFskCmdUpEvent()
	{
		return meiFskCmdUpEvent;
	}

	public void setMeiFskCmdUpEvent(StructMeiFskCmdUpEvent meiFskCmdUpEvent)
	{
		this.meiFskCmdUpEvent = meiFskCmdUpEvent;
	}

	public StructMeiFskCmdUpStatus getMeiFskCmdUpStatus()
	{
		return meiFskCmdUpStatus;
	}

	public void setMeiFskCmdUpStatus(StructMeiFskCmdUpStatus meiFskCmdUpStatus)
	{
		this.meiFskCmdUpStatus = meiFskCmdUpStatus;
	}
	
	public StructMeiFskCmdUpStatusSw getMeiCmdUpStatusSw()
	{
		return meiCmdUpStatusSw;
	}

	public void setMeiCmdUpStatusSw(StructMeiFskCmdUpStatusSw meiCmdUpStatusSw)
	{
		this.meiCmdUpStatusSw = meiCmdUpStatusSw;
	}

	public StructMeiFskCmdCtrlSw getMeiFskCmdCtrlSw()
	{
		return meiFskCmdCtrlSw;
	}

	public void setMeiFskCmdCtrlSw(StructMeiFskCmdCtrlSw meiFskCmdCtrlSw)
	{
		this.meiFskCmdCtrlSw = meiFskCmdCtrlSw;
	}

	/**
	 * Reads the header in wire order, then the payload chosen by cmd. If the input ends early,
	 * readUnsignedByte throws EOFException, which leaves the fields read so far updated and the
	 * rest holding older values.
	 */
	public void readObject(DataInput input) throws IOException 
	{	

		// One scratch array is reused for the three three-byte groups: the source id, the
		// destination id and the reserved bytes.
		int[] tmp = new int[3]; 
		len = input.readUnsignedByte();		
		version = input.readUnsignedByte();
		srcType = input.readUnsignedByte();
		
		tmp[0] = input.readUnsignedByte();
		tmp[1] = input.readUnsignedByte();
		tmp[2] = input.readUnsignedByte();		
		// Each byte becomes three zero-padded decimal digits, so the result is always nine
		// characters. Bytes 1, 23 and 200 give "001023200".
		srcId = String.format("%03d%03d%03d", tmp[0],tmp[1],tmp[2]);
		
		dstType = input.readUnsignedByte();
		
		tmp[0] = input.readUnsignedByte();
		tmp[1] = input.readUnsignedByte();
		tmp[2] = input.readUnsignedByte();
		dstId = String.format("%03d%03d%03d", tmp[0],tmp[1],tmp[2]);
		
		frameType = input.readUnsignedByte();
		frameId = input.readUnsignedByte();
		
		int tmp0 = input.readUnsignedByte();
		int tmp1 = input.readUnsignedByte();
		// The rssi takes the high byte first, which is the opposite order from the switch-status
		// payload.
		rssi = (tmp0<<8) + tmp1;
		
		tmp[0] = input.readUnsignedByte();
		tmp[1] = input.readUnsignedByte();
		tmp[2] = input.readUnsignedByte();
		reserved = String.format("%03d%03d%03d", tmp[0],tmp[1],tmp[2]);
		
		cmd = input.readUnsignedByte();
	
		// The header is logged before any payload bytes are read.
		LogUtil.d("Recv : " + toString());
		switch (cmd) 
		{
		// The switch-status payload reads its 16-bit fields low byte first.
		case MEI_FSK_CMD_UP_STATUS_SW:
			if (meiCmdUpStatusSw == null) {
				meiCmdUpStatusSw = new StructMeiFskCmdUpStatusSw();
			}
			meiCmdUpStatusSw.readObject(input);
			break;
		case MEI_FSK_CMD_UP_EVENT:
			if (meiFskCmdUpEvent == null) {
				meiFskCmdUpEvent = new StructMeiFskCmdUpEvent();
			}
			meiFskCmdUpEvent.readObject(input);
			break;		
		case MEI_FSK_CMD_UP_STATUS:		    
			if (meiFskCmdUpStatus == null) 
			{
				meiFskCmdUpStatus = new StructMeiFskCmdUpStatus();
			}
			meiFskCmdUpStatus.readObject(input);
			break;	
		
		// For any other command no payload bytes are consumed, and the payload holders keep
		// whatever they held before.
		default:
			LogUtil.i("Wrong cmd = " + cmd);
			break;
		}
	}	
	public String toString() 
	{
		return this.getClass().getSimpleName() + "{"+      		
    			"len = " + len + ", " + 
				"version = " + version + ", " + 
				"srcType = " + srcType + ", " + 
				"srcId = '" + srcId + '\'' + ", " + 
				"dstType = " + dstType + ", " + 
				"dstId = '" + dstId + '\'' + ", " + 
				"frameType = " + frameType + ", " + 
				"frameId = " + frameId + ", " + 
				"rssi = " + rssi + ", " + 
				"reserved = '" + reserved + '\'' + ", " + 				
				"cmd = '" + cmd + '\'' + 				
				"}";
	}	
}
