/*
 * Wraps one native OT handle per instance for sending XML or JSON requests and receiving XML
 * replies. The handle opens lazily on the first setNetInfo call or request. Replies go through
 * OTCallBack, which checks the framing, parses the XML after the 32-byte id and posts it as
 * message 0x1234. They are posted to the handler passed with the latest request, and only after
 * setNetInfo has succeeded. close releases the handle and clears that flag.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.w3c.dom.Document;

public class NetOtManage {
	private long m_s64NetManage = 0;
	/**
	 * Set only after setNetInfo has handed its data to the native layer. OTCallBack forwards
	 * nothing while it is false.
	 */
	private boolean m_bIsOpen;
	private Handler m_handler;

	private void init() {
		if (m_s64NetManage == 0) {
			m_s64NetManage = NetCore.OTOpenHandle();
			NetCore.OTSetCallBack(m_s64NetManage, this);
		}
	}

	/**
	 * set netinfo
	 * 
	 * @param netInfo
	 */
	public void setNetInfo(StructNetInfo netInfo) {
		ByteArrayOutputStream baos = null;
		try {
			init();
			baos = netInfo.getByteArrayOutputStream();
			NetCore.OTSetNetInfo(m_s64NetManage, baos.toByteArray(), baos.size());
			m_bIsOpen = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void close() {
		// Closes the handle whether it was opened by setNetInfo or only through a request.
		if (m_s64NetManage != 0) {
			NetCore.OTCloseHandle(m_s64NetManage);
			m_s64NetManage = 0;
			m_bIsOpen = false;
		}
	}

	/**
	 * request xml
	 * 
	 * @param bData
	 */
	public void reqXml(Handler handler, byte[] bData) {
		// Each request replaces the handler, so replies go to whoever sent the latest request.
		m_handler = handler;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.OTReqXml(m_s64NetManage, bData, bData.length);
	}

	public void reqXmlTap(Handler handler, byte[] bData, int tap) {
		m_handler = handler;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.OTReqXmlTap(m_s64NetManage, bData, bData.length, tap);
	}

	public void reqJsonTap(Handler handler, byte[] bData, int tap) {
		m_handler = handler;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.OTReqJsonTap(m_s64NetManage, bData, bData.length, tap);
	}

	public void OTCallBack(byte[] xmlData) {
		LogUtil.dLong(new String(xmlData));
		// too short for the 32-byte device id header plus data
		if (xmlData.length <= 33) {
			return;
		}
		// Example: a 40-byte buffer must have '<' at index 32 and '>' at index 39. Anything else,
		// such as a body starting with '{', is logged and dropped.
		if (xmlData[32] != '<' || xmlData[xmlData.length - 1] != '>') {
			LogUtil.d("New data! ");
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlData);
		ReverseDataInput dataInputStream = new ReverseDataInput(new DataInputStream(bais));
		try {
			// skip the device id header
			StreamUtil.readStringGbk(dataInputStream, 32);
			Document document = XmlDevice.parseInStreamToDoc(bais);
			if (document == null) {
				LogUtil.d("Document is null");
				return;
			}
			String[] arrayLabels = XmlDevice.getXmlLabel(document);
			// Documents with fewer than three labels or an empty third label are not forwarded.
			if (arrayLabels == null || arrayLabels.length < 3 || TextUtils.isEmpty(arrayLabels[2])) {
				LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
				return;
			}
			Message msg = new Message();
			StructDocument structDocument = new StructDocument();
			structDocument.setDocument(document);
			structDocument.setArrayLabels(arrayLabels);
			msg.obj = structDocument;
			msg.what = 0x1234;
			if (m_handler != null && m_bIsOpen) {
				m_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
