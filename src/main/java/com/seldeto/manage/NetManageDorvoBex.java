/*
 * Runs a second process-wide native session, opened with its own handle type, that registers
 * devices, logs them in and tracks each one's login result and connection mode. Callers open the
 * handle (getManage does this on demand), configure and start it, then add devices. Replies arrive
 * in NACallBack, which updates state on offline and Login documents and posts other documents to
 * the Handler as message 0x1234. The session can also start and stop an info search. Reset deletes
 * every known device from the native layer before dropping the handle.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class NetManageDorvoBex {
	public static final int MODE_RELAY = 0;
	public static final int MODE_P2P = 1;

	public static final int LOGIN_FAILURE = 0;
	public static final int LOGIN_SUCCESS = 1;

	// ================Singleton================
	private static volatile NetManageDorvoBex m_singleton;

	private NetManageDorvoBex() {
	}

	/**
	 * Double-checked locking on the class; the volatile field publishes the new instance to
	 * threads that skip the lock.
	 */
	public static NetManageDorvoBex getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManageDorvoBex.class) {
				if (m_singleton == null) {
					m_singleton = new NetManageDorvoBex();
				}
			}
		}
		return m_singleton;
	}

	// ================Variable================
	private long m_s64NetManageBase = 0;
	/**
	 * Both state maps are touched only under this instance's lock, through the synchronized
	 * getters and blocks.
	 */
	private HashMap<String, Integer> m_hmP2pLogin = new HashMap<String, Integer>();
	private HashMap<String, Integer> m_hmP2pMode = new HashMap<String, Integer>();
	private HashMap<String, String> m_hmDid = new HashMap<String, String>();

	/**
	 * An id with no entry makes unboxing throw, and the catch turns that into LOGIN_FAILURE.
	 */
	public synchronized int getP2pLogin(String strDid) {
		try {
			return m_hmP2pLogin.get(strDid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LOGIN_FAILURE;
	}

	/**
	 * Only ids added through addDevice have an entry. For other ids the null cannot be unboxed and
	 * a NullPointerException reaches the caller.
	 */
	public synchronized int getP2pMode(String strDid) {
		return m_hmP2pMode.get(strDid);
	}

	private Handler m_handler;

	public void registerHandler(Handler m_handler) {
		this.m_handler = m_handler;
	}

	// ================NativeMethod================
	public void openHandle() {
		// Opens only while the handle is zero, then registers this instance as the callback
		// target.
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = NetCore.NAOpenHandle(7);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
		}
	}

	public void setServer(String strServer) {
		NetCore.NASetServer(m_s64NetManageBase, strServer);
	}

	/**
	 * Opens the handle on demand, so callers get a usable value without calling openHandle first.
	 */
	public long getManage() {
		openHandle();
		return m_s64NetManageBase;
	}

	public void setNetInfo(StructNetInfo netInfo) {
		if (m_s64NetManageBase != 0) {
			try {
				ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
				NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void startRun() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartRun(m_s64NetManageBase);
		}
	}

	/**
	 * Starting or stopping the search does nothing until a handle exists.
	 */
	public void startSearchInfo() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartSearchInfo(m_s64NetManageBase);
		}
	}

	public void stopSearchInfo() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStopSearchInfo(m_s64NetManageBase);
		}
	}

	public long getManageAll() {
		return m_s64NetManageBase;
	}

	/**
	 * Each recorded device is deleted natively before the list and handle are dropped. Login and
	 * mode maps are kept.
	 */
	public void resetManageAll() {
		Iterator<String> ite = m_hmDid.keySet().iterator();
		while (ite.hasNext()) {
			String strDid = ite.next();
			NetCore.NADelDev(m_s64NetManageBase, strDid);
		}
		m_hmDid.clear();
		m_s64NetManageBase = 0;
	}

	/**
	 * Clears only the Java list. Native registrations stay, so addDevice will send the same ids to
	 * the native layer again.
	 */
	public void resetDidList() {
		m_hmDid.clear();
	}

	public boolean isConnected(String strDid) {
		return NetCore.NAIsConnected(m_s64NetManageBase, strDid);
	}

	/**
	 * Null, empty and already-added ids are ignored, and the user id is fixed to "admin". State is
	 * set to failure and relay before the background login starts.
	 */
	public void addDevice(String id, String psw, String domain, int port) {
		if (TextUtils.isEmpty(id))
			return;
		if (m_hmDid.containsKey(id))
			return;
		m_hmDid.put(id, psw);
		StructNetInfo structNetInfo = new StructNetInfo();
		structNetInfo.setDomain(domain);
		structNetInfo.setPort(port);
		structNetInfo.setDid(id);
		structNetInfo.setId("admin");
		structNetInfo.setPsw(psw);
		try {
			ByteArrayOutputStream baos = structNetInfo.getByteArrayOutputStream();
			NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

		synchronized (this) {
			m_hmP2pLogin.put(structNetInfo.getDid(), LOGIN_FAILURE);
			m_hmP2pMode.put(structNetInfo.getDid(), MODE_RELAY);
		}
		reqLogin(structNetInfo.getDid(), structNetInfo.getId(), structNetInfo.getPsw());
	}

	/**
	 * Same as the four-argument form, but domain and port stay unset.
	 */
	public void addDevice(String id, String psw) {
		if (TextUtils.isEmpty(id))
			return;
		if (m_hmDid.containsKey(id))
			return;
		m_hmDid.put(id, psw);
		StructNetInfo structNetInfo = new StructNetInfo();
		structNetInfo.setDid(id);
		structNetInfo.setId("admin");
		structNetInfo.setPsw(psw);
		try {
			ByteArrayOutputStream baos = structNetInfo.getByteArrayOutputStream();
			NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

		synchronized (this) {
			m_hmP2pLogin.put(structNetInfo.getDid(), LOGIN_FAILURE);
			m_hmP2pMode.put(structNetInfo.getDid(), MODE_RELAY);
		}
		reqLogin(structNetInfo.getDid(), structNetInfo.getId(), structNetInfo.getPsw());
	}

	/**
	 * Only ids in the list are deleted, so unknown ids never reach the native layer.
	 */
	public void delDevice(String strDid) {
		if (TextUtils.isEmpty(strDid))
			return;
		if (m_hmDid.containsKey(strDid)) {
			NetCore.NADelDev(m_s64NetManageBase, strDid);
			m_hmDid.remove(strDid);
		}
	}

	// ================CallBack================
	public void NACallBack(byte[] bData) {
		// Logs the whole buffer decoded with the platform default charset, including the binary id
		// bytes.
		LogUtil.d("NACallBack data = " + new String(bData));
		// Buffers of 8 bytes or fewer are ignored. A leading 'U', 0xAA pair marks a binary
		// StructHeader, where a length of 0xFFFF is logged as a timeout.
		if (bData.length > 8) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bData);
			ReverseDataInput dataInputStream = new ReverseDataInput(new DataInputStream(bais));
			if ((bData[0] & 0xFF) == 'U' && (bData[1] & 0xFF) == 0xAA) {
				StructHeader structHeader = new StructHeader();
				try {
					structHeader.readObject(dataInputStream);
					if (structHeader.getLength() == 0xFFFF) {
						LogUtil.i("CMD 0x" + Integer.toHexString(structHeader.getCommand()) + "timeout");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Consumes the 32-byte GBK device id from bais, so parsing begins at the XML
					// body.
					String did = StreamUtil.readStringGbk(dataInputStream, 32);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// refuse DTDs so device data cannot pull in external entities
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						dbf.setExpandEntityReferences(false);
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document document = db.parse(bais);
					String[] strArray = XmlDevice.getXmlLabel(document);
					if (strArray == null)
						return;
					// Keepalive, online and alarm-info documents are dropped, and NmxOffline
					// resets state. Any other path with at least three labels is forwarded. Unlike
					// the other manager, there is no filter for a placeholder id or a bare Root.
					if ((strArray[0] != null && strArray[0].equals("Alive"))
							|| (strArray[0] != null && strArray[0].equals("NmxOnline"))) {

					} else if (strArray[0] != null && strArray[0].equals("NmxOffline")) {
						synchronized (this) {
							m_hmP2pLogin.put(did, LOGIN_FAILURE);
							m_hmP2pMode.put(did, MODE_RELAY);
						}
					} else if (strArray[1] != null && strArray[1].equals("Alarm") && strArray[2] != null
							&& strArray[2].equals("Info")) {

					} else if (strArray.length >= 3) {
						StructDocument structDocument = new StructDocument();
						structDocument.setDocument(document);
						// Labels are always attached here, but the Login handling still requires a
						// non-null third label.
						structDocument.setArrayLabels(strArray);
						if (strArray[2] != null && "Login".equals(strArray[strArray.length - 1])) {
							if (m_s64NetManageBase != 0)
								NetCore.NAKeepAlive(m_s64NetManageBase, did, true);
							HashMap<String, String> hm = XmlDevice.parseThird(document);
							synchronized (this) {
								// An Err result of "00" marks success, with mode P2P only when the
								// native layer reports a P2P link. Anything else resets the device
								// to failure and relay.
								if (XmlDevice.getLabelResult(hm.get("Err")).equals("00")) {
									m_hmP2pLogin.put(did, LOGIN_SUCCESS);
									if (NetCore.NAIsP2pMode(m_s64NetManageBase, did)) {
										m_hmP2pMode.put(did, MODE_P2P);
									} else {
										m_hmP2pMode.put(did, MODE_RELAY);
									}
								} else {
									m_hmP2pLogin.put(did, LOGIN_FAILURE);
									m_hmP2pMode.put(did, MODE_RELAY);
								}
							}
						}
						// Sent as what == 0x1234; with no handler registered the document is
						// dropped.
						Message m = new Message();
						m.what = 0x1234;
						m.obj = structDocument;
						if (m_handler != null)
							m_handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ================Public================
	// login
	public void reqLogin(String strDid, String strUserId, String strPsw) {
		// The handle is read on the worker thread, so if a reset happens before it runs, nothing
		// is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("UserId", XmlDevice.setStrValue(strUserId));
				hm.put("UserPsw", XmlDevice.setPwdValue(strPsw));
				byte[] byteXml = XmlDevice.setSimplePara("Client", "Login", hm, R.array.ClientLogin);
				if (m_s64NetManageBase != 0)
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, byteXml, byteXml.length);
			}
		}).start();
	}
}
