/*
 * Wraps one native network handle from NetCore in a process-wide singleton and turns its traffic
 * into Android Handler messages. Requests go out through the req and set methods, which pass the
 * handle and serialized bytes to NetCore; most of them open the handle through init first when it
 * is 0. Replies arrive in NMCallBack, which reads the two bytes after a 32-byte device id and the
 * frame's last bytes to treat each frame as a binary header, JSON text or XML, then posts the
 * parsed result as a Message. Nearly every reply goes to the one shared Handler, and area and
 * device lists go to a separate area Handler. The request methods that take a Handler replace the
 * shared one, so only the most recently registered Handler receives replies.
 */
package com.seldeto.manage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructCameraPara;
import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDeviceInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructNetworkPara;
import com.tech.struct.StructSmokeSwitch;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;

public class NetManage {

	/**
	 * Native handle, where 0 means not open. init opens a handle only while this is 0, and close
	 * and resetManage set it back to 0.
	 */
	private long m_s64NetManage = 0;
	/**
	 * Volatile so the double-checked locking in getSingleton never shows another thread a partly
	 * built instance.
	 */
	private static volatile NetManage m_singleton;
	
	/**
	 * Receives nearly all replies. It is guarded by m_lockHandler, so swapping it and sending to
	 * it never overlap.
	 */
	private Handler m_handler;
	/**
	 * Receives only GetDevList and GetAreaList XML replies. It is set and read without the lock.
	 */
	private Handler m_areaHandler;
	private Lock m_lockHandler = new ReentrantLock();
	
	private NetManage(){
		// The first getSingleton call therefore opens and starts the native handle.
		init();
	}
	
	public static NetManage getSingleton(){
		if(m_singleton == null){
			synchronized (NetManage.class) {
				if(m_singleton == null){
					m_singleton = new NetManage();
				}
			}
		}
		return m_singleton;
	}
	
	public void init(){
		// Does nothing while a handle is open, so request methods can call this on every use.
		if (m_s64NetManage == 0) {
			m_s64NetManage = NetCore.NMOpenHandle(5);
			// Passes this object to NetCore together with the handle, before the handle is
			// started.
			NetCore.NMSetCallBack(m_s64NetManage, this); 
			NetCore.NMStartRun(m_s64NetManage);
		}		
	}
	
	public void setNetInfo(StructNetInfo netInfo){
		init();
		ByteArrayOutputStream out = null;
		try {
			// The struct is serialized and sent with its byte count, and the stream is closed in
			// finally even when sending throws.
			out = netInfo.getByteArrayOutputStream();
		
			NetCore.NMSetNetInfo(m_s64NetManage, out.toByteArray(), out.size());
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	public void close(){
		// Releases the native handle. A later init opens a new one.
		NetCore.NMCloseHandle(m_s64NetManage);
		m_s64NetManage = 0;
	}
	
	public long getManage(){
		init();
		return m_s64NetManage;
	}
	
	public long getManageEx(){
			// Unlike getManage, never opens a handle, so this can return 0.
			return m_s64NetManage;
	} 
	
	public void resetManage(){
		// Drops the handle value without NMCloseHandle, so the next init opens a fresh handle.
		m_s64NetManage = 0;
	}
	
	public void registerAreaHandler(Handler handler){
		m_areaHandler = handler;
	}
	
	public void registerHandler(Handler handler){
		m_lockHandler.lock();
		m_handler = handler;
		m_lockHandler.unlock();
	}
	
	private void safeSendMessage(Message msg) {
		// Uses the same lock as registerHandler. If no handler is registered, the message is
		// dropped.
		m_lockHandler.lock();
		if(m_handler != null)
			m_handler.sendMessage(msg);		
		m_lockHandler.unlock();
	}
	
	/**
	 * 
	 * 函数功能: 透传数据请求
	 *				
	 * 
	 *
	 * 返回类型: void
	 */
	public void reqTap(byte[] pInData, int recipient){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMReqTap(m_s64NetManage, pInData, pInData.length, recipient);
	}
	
	//获取设备信息请求
	public void reqGetDevInfo(Handler handler){
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetDevInfo(m_s64NetManage);
	}
	
	/**
	 *
	 * 函数功能: 透传数据回调
	 *
	 * 参数说明:
	 * @param pData 透传数据
	 *
	 * 返回类型: void
	 */
	public void NMCallBack(byte[] pData){
		LogUtil.dLong(new String(pData));
		byte typeHigh;
		try{
			// A frame shorter than 34 bytes throws here and the method returns. Past this point,
			// byte 32 and the last byte can always be indexed.
			typeHigh = pData[33];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Byte 33 is the high byte and byte 32 the low byte: 0x55, 0xAA gives StructHeader.MAGIC
		// (0xAA55), the binary frame marker.
		int nType = (typeHigh & 0xFF) << 8;
		nType += pData[32];
		int length = pData.length;
		
		//判断是否是区域设备的空格
		int realLength = 0;
		// One trailing whitespace byte moves the closing-bracket check one byte left. For example,
		// a frame ending in "}\n" checks byte length-2, which is '}'. Only one such byte is
		// allowed for.
		if(pData[length - 1] == ' ' || pData[length - 1] == '\n'  
				|| pData[length - 1] == '\t'  || pData[length - 1] == '\r' ){
			realLength = 1;
		}
		
		if(nType == StructHeader.MAGIC){
			ByteArrayInputStream bis = new ByteArrayInputStream(pData);
			DataInputStream dis = new DataInputStream(bis);
			DataInput di = new ReverseDataInput(dis);

			try {
				//device id
				StreamUtil.readStringGbk(di, 32);
				
				Message msg = new Message();	
				StructHeader header = new StructHeader();
				// The header is read through ReverseDataInput right after the 32-byte id, starting
				// at the bytes that held the type.
				header.readObject(di);
			
				switch(header.getCommand()){
					case 0x9030:{	//烟感开关状态
						msg.what = 0x9030;
						StructSmokeSwitch smokeSwitch = new StructSmokeSwitch();
						smokeSwitch.readObject(di);
						msg.obj = smokeSwitch;
						safeSendMessage(msg);
					}break;
					case 0x9031:{	//跳过首个整数，第二个整数为结果
						msg.what = 0x9031;
						di.readInt();
						msg.arg1 = di.readInt();
						safeSendMessage(msg);
					}break;
					case 0x9101:	//获取摄像头参数命令
						// The payload type is chosen from the header length. A length of 4 means a
						// status int. Otherwise the first struct whose size equals the length is
						// used, tested in the order wifi, network, VDA, camera. If nothing
						// matches, the message still goes out with obj null and arg1 0.
						if(header.getLength() == 4 )	//如果拓展返回长度为4，则是设置参数命令的返回，返回为设置是否成功状态
						{
							msg.arg1 = di.readInt();
							msg.arg2 = header.getLength();
						} 
						else if(header.getLength() == StructWifiNetworkPara.getSize())	//获取WIFI网络参数命令
						{
							StructWifiNetworkPara wifiParam = new StructWifiNetworkPara();
							wifiParam.readObject(di);
							msg.obj = wifiParam;
							msg.arg1 = 0;
							msg.arg2 = header.getLength();
						}
						else if(header.getLength() == StructNetworkPara.getSize())	//获取网络参数命令
						{
							StructNetworkPara netParam = new StructNetworkPara();
							netParam.readObject(di);
							msg.obj = netParam;
							msg.arg1 = 0;
							msg.arg2 = header.getLength();
						}
						else if(header.getLength() == StructCameraVdaPara.getSize())
						{
							StructCameraVdaPara vdaParam = new StructCameraVdaPara();
							vdaParam.readObject(di);
							msg.obj = vdaParam;
							msg.arg1 = 0;
							msg.arg2 = header.getLength();
						}
						else if(header.getLength() == StructCameraPara.getSize())
						{
							StructCameraPara cameraParam = new StructCameraPara();
							cameraParam.readObject(di);
							msg.obj = cameraParam;
							msg.arg1 = 0;
							msg.arg2 = header.getLength();
						}
						msg.what = header.getCommand();
						safeSendMessage(msg);
						break;
					case 0x9800://获取设备名称 
						// The device info is filled only when the length matches exactly.
						// Otherwise a message with what 0x9800 and no payload is still sent.
						if(header.getLength() == StructDeviceInfo.getSize()){
							StructDeviceInfo deviceInfo = new StructDeviceInfo();
							deviceInfo.readObject(di,StructDeviceInfo.getSize());
							
							msg.obj = deviceInfo;
							msg.arg1 = 0;
							msg.arg2 = header.getLength();
						}
						msg.what = header.getCommand();
						safeSendMessage(msg);
						break;	
						
					case 0xA101:
						msg.arg1 = di.readInt();	
						msg.what = header.getCommand();
						safeSendMessage(msg);
						break;						
					case 0xA10A:{
						msg.what = 41226;
						String strFrame = new String(pData);
						// The reply text is everything after the first 52 characters of the frame,
						// decoded with the default charset.
						String respone = strFrame.substring(52, strFrame.length());
						msg.obj = respone;
						msg.what = 41226;
						safeSendMessage(msg);
					}break;
					case 0xA10E:{
						// 41230 is 0xA10E: a voice file packet, whose bytes after the first 52 are
						// passed on as they are (a text would change them).
						msg.what = 41230;
						msg.obj = java.util.Arrays.copyOfRange(pData, 52, pData.length);
						safeSendMessage(msg);
					}break;
					
						
					case 0xA107:
						//读取设备deviceId
						if(m_handler != null){
							StreamUtil.readStringGbk(di, 12);
							msg.arg1 = di.readInt();	
							msg.what = 41223;
							length = length - 24 - 24 - 8; //24 Protocol.GUID_STRING_LENGTH  24 Protocol.DEVICE_STRING_LENGTH  8
							
							//验证数据长度
							if(length > 7){
								safeSendMessage(msg);
							}
						}
						break;
					default:
						LogUtil.d("CMD=" + header.getCommand());
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(pData[32] == '{' && pData[ (realLength ==1)? length - 2 : length -1] == '}'){
			String strFrame = new String(pData);
			String respone = strFrame.substring(32, strFrame.length());
			
			Message smg = new Message();
			smg.obj = respone;
			smg.what = 4661;
			safeSendMessage(smg);
			
		}else if (pData[32] == '<' && pData[(realLength == 1)? length - 2 : length -1] == '>') {
			
			ByteArrayInputStream bis = new ByteArrayInputStream(pData);
			DataInputStream dis = new DataInputStream(bis);
			ReverseDataInput di = new ReverseDataInput(dis);
			
			try {
				StreamUtil.readStringGbk(di, 32);
				Document doc = XmlDevice.parseInStreamToDoc(bis);
				if (doc == null) {
					LogUtil.d("Document is null");
					return;
				}
				String[] ArrayLabels = XmlDevice.getXmlLabel(doc);
				// The third label decides where the reply goes. A document with fewer than three
				// labels, or with an empty third label, is dropped after logging.
				if (ArrayLabels == null || ArrayLabels.length < 3 || TextUtils.isEmpty(ArrayLabels[2])) {
					LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
					return;
				}
				
				Message msg = new Message();
				StructDocument structDoc = new StructDocument();
				structDoc.setDocument(doc);
				structDoc.setArrayLabels(ArrayLabels);
				msg.what = 4660;
				
				final String label = ArrayLabels[2];
				// List replies go only to the area handler, and are dropped if none is registered.
				if("GetDevList".equals(label) || "GetAreaList".equals(label)){
					structDoc.setHmData(XmlDevice.parseLnListNoType(doc, ArrayLabels));
					msg.obj = structDoc;
					if(m_areaHandler != null)
						m_areaHandler.sendMessage(msg);
				}else{
					msg.obj = structDoc;
					safeSendMessage(msg);
					
					// The Login reply has already gone to the main handler. A failed login also
					// broadcasts ACTION_APP_LOGOUT, carrying a string resource id as its extra.
					if("Login".equals(label)){
						if(!XmlDevice.parseReqIsSuccess(doc, ArrayLabels)){
							
							Intent broadcast = new Intent("ACTION_APP_LOGOUT");
							broadcast.putExtra("IT_DATA_KEY", R.string.login_no_login);
							MaApplication.getContext().sendBroadcast(broadcast);
						}
					}
				}
			} catch (Exception e) {					
				e.printStackTrace();
			}				
		}else{
			LogUtil.d("New data! ");
		}		
		LogUtil.d("NMCallBack End");
	}
	
	//获取网络设置参数
	public void reqGetNetworkPara(Handler handler){
		// Registered before the request, so the reply that NMCallBack parses reaches this handler.
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetNetworkPara(m_s64NetManage);
	}
	
	//设置网络设置参数
	public void reqSetNetworkPara(Handler handler, StructNetworkPara netWorkPara){
		registerHandler(handler);
		ByteArrayOutputStream bos = null;
		try {
			bos = netWorkPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unlike the getters, this uses the handle as it stands and does not call init.
		NetCore.NMSetNetworkPara(m_s64NetManage,bos.toByteArray(), bos.size());
	}
	
	//获取WIFI网络设置参数
	public void reqGetWifiNetworkPara(Handler handler){
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetWifiNetworkPara(m_s64NetManage);
	}
	
	//设置WIFI网络设置参数
	public void reqSetWifiNetworkPara(Handler handler, StructWifiNetworkPara wifiNetworkPara){
		registerHandler(handler);
		ByteArrayOutputStream bos = null;
		try {
			bos = wifiNetworkPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also uses the current handle without calling init.
		NetCore.NMSetWifiNetworkPara(m_s64NetManage, bos.toByteArray(), bos.size());
	}
	
	/**
	 * 获取摄像头VDA参数
	 */
	public void reqGetCameraVdaPara(Handler handler){
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetCameraVdaPara(m_s64NetManage);
	}
	
	/**
	 * 设置摄像头VDA参数
	 */
	public void reqSetCameraVdaPara(Handler handler, StructCameraVdaPara structCameraVdaPara){
		registerHandler(handler);
		ByteArrayOutputStream bos = null;
		try {
			bos = structCameraVdaPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetCameraVdaPara(m_s64NetManage,bos.toByteArray(),bos.size());
	}
	
	//获取摄像头参数
	public void reqGetCameraPara(Handler handler){
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetCameraPara(m_s64NetManage);
	}
	
	//设置摄像头参数
	public void reqSetCameraPara(Handler handler, StructCameraPara cameraPara){
		registerHandler(handler);
		ByteArrayOutputStream bos = null;
		try {
			bos = cameraPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetCameraPara(m_s64NetManage,bos.toByteArray(), bos.size());
	}
		
	/**
	 * 
	 * 函数功能: 二进制请求
	 *				
	 * 
	 *
	 * 返回类型: void
	 */
	public void reqBin(byte[] pInData){
		if(m_s64NetManage == 0){
			init();
		}
		// Forwards the bytes and their length unchanged.
		NetCore.NMReqBin(m_s64NetManage, pInData, pInData.length);
	}
	
	/**
	 * 
	 * 函数功能: 服务器JSON请求
	 *				
	 * 
	 *
	 * 返回类型: void
	 */
	public void reqServerJson(byte[] pInData ,int recipient){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMReqServerJson(m_s64NetManage, pInData, pInData.length, recipient);
	}
	
	public void reqJson(byte[] pInData){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMReqJson(m_s64NetManage, pInData, pInData.length);
	}
	
	public void reqDeviceJson(byte[] pInData){
		if(m_s64NetManage == 0){
			init();
		}
		// Logs the whole payload as text before sending it.
		LogUtil.e("reqDeviceJson:" + new String(pInData));
		NetCore.NMReqDeviceJson(m_s64NetManage, pInData, pInData.length);
	}
	
	public void setCmsUserInfo(StructCmsUserInfo info){
		try {
			ByteArrayOutputStream bos = info.getByteArrayOutputStream();
			// Serializes the user info and passes it with its byte count, using the current handle
			// without init.
			NetCore.NMSetCmsUserInfo(m_s64NetManage, bos.toByteArray(), bos.size());		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void setDeviceId(String sdeviceid){
		// Null or empty ids are ignored, leaving the native side unchanged.
		if(TextUtils.isEmpty(sdeviceid)) return;
		NetCore.NMSetDeviceInfo(m_s64NetManage, sdeviceid);
	}
	
	public void reqGetSmokeDevGroup(Handler handler){
		registerHandler(handler);
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMGetSmokeDevGroup(m_s64NetManage);
	}
	
	public void reqCtrlSmoke(int arg1, int arg2){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMCtrlSmoke(m_s64NetManage, arg1, arg2);		
	}
	
	public void formatHdd(){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMFromatHdd(m_s64NetManage);
	}
	
	public void setPtz(int x, int y){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMSetPtz(m_s64NetManage, x, y);
	}
	
	public void setEncrypt(boolean encrypt){
		if(m_s64NetManage == 0){
			init();
		}
		NetCore.NMSetEncrypt(m_s64NetManage, encrypt);
	}
	
	public void reqReqDeviceBin(byte[] bt, int recipient){
		if(m_s64NetManage == 0){
			init();
		}
		// Unlike the other byte senders, this passes no explicit length.
		NetCore.NMReqDeviceBin(m_s64NetManage, bt, recipient);
	}
	
	public void reqReqXmlLogin(byte[] data){
		if(m_s64NetManage == 0){
			init();
		}
		// Sends the login bytes with their length. Its reply comes back as an XML frame, where the
		// Login label is checked in NMCallBack.
		NetCore.NMReqXmlLogin(m_s64NetManage, data, data.length);
	}
}
