/*
 * Keeps one process-wide native network session for a set of devices and tracks each device's
 * login result and connection mode. Callers open the handle, set the server and net info, start
 * it, then add devices. Each add records the id, passes a serialized StructNetInfo to the native
 * layer and sends a login request on a background thread. Replies arrive in NACallBack, which
 * updates the state maps on offline and Login documents and forwards other documents to the
 * registered Handler.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class NetManageAll {
	public static final int MODE_RELAY = 0;
	public static final int MODE_P2P = 1;

	public static final int LOGIN_FAILURE = 0;
	public static final int LOGIN_SUCCESS = 1;

	// ================Singleton================
	private static volatile NetManageAll m_singleton;

	private NetManageAll() {
	}

	/**
	 * Double-checked locking: the volatile field makes the instance built inside the class lock
	 * visible to threads that skip the lock on the first null check.
	 */
	public static NetManageAll getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManageAll.class) {
				if (m_singleton == null) {
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}

	// ================Variable================
	private long m_s64NetManageBase = 0;
	/**
	 * Login state and connection mode per device id. Both maps are written only while holding this
	 * map's monitor, so readers lock it too.
	 */
	private HashMap<String, Integer> m_hmP2pLogin = new HashMap<String, Integer>();
	private HashMap<String, Integer> m_hmP2pMode = new HashMap<String, Integer>();
	/**
	 * Ids already added, mapped to their passwords. addDevice uses it to ignore repeat adds.
	 */
	private HashMap<String, String> m_hmDid = new HashMap<String, String>();

	/**
	 * An unknown id yields null, unboxing it throws, and the catch falls through to LOGIN_FAILURE.
	 */
	public int getP2pLogin(String strDid) {
		try {
			synchronized (m_hmP2pLogin) {
				return m_hmP2pLogin.get(strDid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LOGIN_FAILURE;
	}

	/**
	 * Locks the login map because that monitor guards both maps. Only ids added through addDevice
	 * have an entry; for any other id the null cannot be unboxed and a NullPointerException
	 * reaches the caller.
	 */
	public int getP2pMode(String strDid) {
		synchronized (m_hmP2pLogin) {
			return m_hmP2pMode.get(strDid);
		}
	}

	private Handler m_handler;

	public void registerHandler(Handler m_handler) {
		this.m_handler = m_handler;
	}

	// ================NativeMethod================
	public void openHandle() {
		// A zero handle means not yet opened, so repeated calls keep the first handle. The
		// callback target is registered right after opening.
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
		}
	}

	public void setServer(String strServer) {
		NetCore.NASetServer(m_s64NetManageBase, strServer);
	}

	public void setNetInfo(StructNetInfo netInfo) {
		// Does nothing until openHandle has produced a handle. A serialization failure is only
		// logged.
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

	public long getManageAll() {
		return m_s64NetManageBase;
	}

	/**
	 * Forgets the id list and the handle but keeps the login and mode maps. Afterwards openHandle
	 * opens a new handle, and addDevice accepts earlier ids again.
	 */
	public void resetManageAll() {
		m_hmDid.clear();
		m_s64NetManageBase = 0;
	}

	public boolean isConnected(String strDid) {
		return NetCore.NAIsConnected(m_s64NetManageBase, strDid);
	}

	/**
	 * Null, empty and already-added ids are ignored. The user id is fixed to "admin". State is set
	 * to failure and relay before the async login, so readers get defined values until the Login
	 * reply arrives.
	 */
	public void addDevice(String id, String psw, String domain, int port) {
		if (id == null || id.length() == 0)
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
		synchronized (m_hmP2pLogin) {
			m_hmP2pLogin.put(structNetInfo.getDid(), LOGIN_FAILURE);
			m_hmP2pMode.put(structNetInfo.getDid(), MODE_RELAY);
		}
		reqLogin(structNetInfo.getDid(), structNetInfo.getId(), structNetInfo.getPsw());
	}

	/**
	 * Same as the four-argument form, but domain and port stay unset.
	 */
	public void addDevice(String id, String psw) {
		if (id == null || id.length() == 0)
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
		synchronized (m_hmP2pLogin) {
			m_hmP2pLogin.put(structNetInfo.getDid(), LOGIN_FAILURE);
			m_hmP2pMode.put(structNetInfo.getDid(), MODE_RELAY);
		}
		reqLogin(structNetInfo.getDid(), structNetInfo.getId(), structNetInfo.getPsw());
	}

	/**
	 * Calls the native delete even for ids that were never added. The device's login and mode
	 * entries are kept.
	 */
	public void delDevice(String strDid) {
		if (TextUtils.isEmpty(strDid))
			return;
		NetCore.NADelDev(m_s64NetManageBase, strDid);
		m_hmDid.remove(strDid);
	}

	// ================CallBack================
	public void NACallBack(byte[] bData) {
		LogUtil.d("NACallBack data = " + bData.length);
		// Buffers of 8 bytes or fewer are ignored. A leading 'U' followed by 0xAA marks a binary
		// StructHeader, and a length of 0xFFFF is logged as a command timeout.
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
					// Reading the 32-byte GBK device id advances bais, so the XML parse below
					// starts right after it.
					String did = StreamUtil.readStringGbk(dataInputStream, 32);
					Message m = new Message();
					if (did.equals("0000-000000-00000")) {

					} else {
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
						// Keepalive, online and alarm-info documents and a bare Root are dropped.
						// NmxOffline resets the device to failure and relay. Any other path of
						// three or more labels is wrapped and forwarded.
						if ((strArray[0] != null && strArray[0].equals("Alive"))
								|| (strArray[0] != null && strArray[0].equals("NmxOnline"))) {

						} else if (strArray[0] != null && strArray[0].equals("NmxOffline")) {
							synchronized (m_hmP2pLogin) {
								m_hmP2pLogin.put(did, LOGIN_FAILURE);
								m_hmP2pMode.put(did, MODE_RELAY);
							}
						} else if (strArray[0] != null && strArray[0].equals("Root") && strArray[1] == null) {

						} else if (strArray[1] != null && strArray[1].equals("Alarm") && strArray[2] != null
								&& strArray[2].equals("Info")) {

						} else if (strArray.length >= 3) {
							StructDocument structDocument = new StructDocument();
							structDocument.setDocument(document);
							// Labels are attached only when a third label exists, but the document
							// is forwarded either way.
							if (strArray[2] != null) {
								structDocument.setArrayLabels(strArray);
								// For a Login reply, keepalive is switched on. An Err result of
								// "00" means success, with mode P2P only if the native layer
								// reports a P2P link. Any other result resets the device to
								// failure and relay.
								if ("Login".equals(strArray[strArray.length - 1])) {
									if (m_s64NetManageBase != 0)
										NetCore.NAKeepAlive(m_s64NetManageBase, did, true);
									HashMap<String, String> hm = XmlDevice.parseThird(document);
									synchronized (m_hmP2pLogin) {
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
							}
							// Handlers recognise forwarded documents by what == 0x1234. Without a
							// handler the document is discarded.
							m.what = 0x1234;
							m.obj = structDocument;
							if (m_handler != null)
								m_handler.sendMessage(m);
						}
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
		// The handle is checked when the thread runs, so a reset before then means nothing is
		// sent.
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

	/**
	 * Returns -1 when no handle is open.
	 */
	public int getNatType() {
		if (m_s64NetManageBase != 0)
			return NetCore.NAGetNatType(m_s64NetManageBase);
		return -1;
	}
}
