/*
 * Looks up, by customer ID, the registration, push and other service addresses the app should use,
 * by sending one XML ServerInfo request to a saved login address or to every built-in login
 * address at once. regServerInfo builds the request, opens one NetOtManage per target and starts a
 * 5-second timer. A failed ServerInfo reply, or a successful one with a non-empty RegIp, reaches
 * m_handler, saves results, broadcasts ACTION_UPDATE_SERVER_INFO with 100 or -1 and closes
 * everything; the timer instead broadcasts -2. m_bIsLoading, guarded by the instance lock, allows
 * one lookup at a time and drops replies after it ends.
 */
package com.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetOtManage;
import com.seldeto.manage.TaskDispatcher;
import com.sdspyalarmv2.AppDefined;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 自动获取服务器地址、端口等信息
 */
public class AppServerManager {
	/**
	 * volatile lets the unlocked null check in getInstance see a fully built instance.
	 */
	private static volatile AppServerManager g_instance;

	/**
	 * Encoded ServerInfo request, reused while the customer ID stays the same and rebuilt when it
	 * is null, empty or the ID changes.
	 */
	private byte[] m_date;
	private List<NetOtManage> m_listNetOtManage;
	private Timer m_timerAuth;
	private AuthTimeoutTask m_timeoutTaskAuth;
	/**
	 * The customer ID the cached request was built for; it is also stored with the reply through
	 * saveLoginServer.
	 */
	private int m_s32CustomId;
	/**
	 * True from the start of regServerInfo until success, failure, timeout or close. Replies
	 * handled while it is false are dropped.
	 */
	private boolean m_bIsLoading;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The obj of this message is cast to StructDocument. The instance lock keeps this from
			// interleaving with regServerInfo, close or the timeout task.
			case 4660: {
				synchronized (AppServerManager.this) {
				if (m_bIsLoading) {
					StructDocument l_docTemp = (StructDocument) msg.obj;
					Document doc = l_docTemp.getDocument();
					String[] labels = l_docTemp.getArrayLabels();
					// A document whose last label is not ServerInfo is ignored, and loading and
					// the timer go on.
					if ("ServerInfo".equals(labels[labels.length - 1])) {
						if (XmlDevice.parseReqIsSuccess(doc, labels)) {
							HashMap<String, String> l_maSerInfo = XmlDevice
									.parseThird(doc);
							String address = XmlDevice
									.getStrValue(l_maSerInfo.get("RegIp"));
							// A successful reply with an empty RegIp saves nothing, sends nothing
							// and leaves loading on, so the lookup then ends only with another
							// reply or the timeout.
							if (!TextUtils.isEmpty(address)) {
								int port = XmlDevice.getS32Value(l_maSerInfo
										.get("RegPort"));
								String pushIp = XmlDevice
										.getStrValue(l_maSerInfo.get("PushIp"));
								int pushPort = XmlDevice
										.getS32Value(l_maSerInfo
												.get("PushPort"));
								SharedPreferencesUtil.saveRegAddress(address);
								SharedPreferencesUtil.saveRegPort(port);
								SharedPreferencesUtil.savePushIp(pushIp);
								SharedPreferencesUtil.savePushPort(pushPort);
								SharedPreferencesUtil.saveLoginServer(
										m_s32CustomId, address, port, pushIp,
										pushPort);
								// Optional fields are saved only when present, so values from an
								// earlier lookup stay when the server omits them.
								if (l_maSerInfo.containsKey("TrdPartySvrIp")) {
									SharedPreferencesUtil
											.saveTrdPartySvrIp(XmlDevice
													.getStrValue(l_maSerInfo
															.get("TrdPartySvrIp")));
								}

								if (l_maSerInfo.containsKey("TrdPartySvrPort")) {
									SharedPreferencesUtil
											.saveTrdPartySvrPort(XmlDevice
													.getS32Value(l_maSerInfo
															.get("TrdPartySvrPort")));
								}

								if (l_maSerInfo.containsKey("EncrptEnable")) {
									SharedPreferencesUtil
											.saveSetEncrypt(XmlDevice
													.getBolValue(l_maSerInfo
															.get("EncrptEnable")));
								}

								if (l_maSerInfo.containsKey("UpdateSvrIp")) {
									SharedPreferencesUtil
											.saveUpdateSvrIp(XmlDevice
													.getStrValue(l_maSerInfo
															.get("UpdateSvrIp")));
								}

								if (l_maSerInfo.containsKey("UpdateSvrPort")) {
									SharedPreferencesUtil
											.saveUpdateSvrPort(XmlDevice
													.getS32Value(l_maSerInfo
															.get("UpdateSvrPort")));
								}

								if (l_maSerInfo.containsKey("Need2ShowAd")) {
									SharedPreferencesUtil.saveIsShowAd(XmlDevice.getS32Value(
											l_maSerInfo.get("Need2ShowAd")));
								}

								if (l_maSerInfo.containsKey("AdSvrDName")) {
									SharedPreferencesUtil.saveAdSvrIp(XmlDevice
											.getStrValue(l_maSerInfo
													.get("AdSvrDName")));
								}

								if (l_maSerInfo.containsKey("AdSvrPort")) {
									SharedPreferencesUtil
											.saveAdSvrPort(XmlDevice
													.getS32Value(l_maSerInfo
															.get("AdSvrPort")));
								}

								if (l_maSerInfo.containsKey("AdSvrPath")) {
									SharedPreferencesUtil
											.saveAdSvrPath(XmlDevice
													.getStrValue(l_maSerInfo
															.get("AdSvrPath")));
								}

								// NetManage gets the registration address and port, not the push
								// pair.
								StructNetInfo info = new StructNetInfo();
								info.setDomain(address);
								info.setPort(port);
								// 保存Ip、端口到NetManage
								NetManage.getSingleton().setNetInfo(info);
								// 获取到服务器信息成功
								// 发送广播通知完成信息
								Intent intent = new Intent(
										"ACTION_UPDATE_SERVER_INFO");
								intent.putExtra(
										"IT_SERVER_INFO_UPDATE", 100);
								MaApplication.getContext().sendBroadcast(
										intent);
								// close clears m_bIsLoading, so later replies from other built-in
								// addresses are dropped and the first usable reply decides the
								// result.
								AppServerManager.this.close();
							}
						} else {
							HashMap<String, String> l_maDevInfo = XmlDevice
									.parseThird(doc);
							String err = XmlDevice.getStrValue(l_maDevInfo
									.get("Err"));
							ToastUtil.showTips(DeviceUtil
									.getCmdResultString(err));

							// 获取信息失败
							Intent intent = new Intent(
									"ACTION_UPDATE_SERVER_INFO");
							intent.putExtra("IT_SERVER_INFO_UPDATE",
									-1);
							MaApplication.getContext().sendBroadcast(intent);
							// One server's failure reply also ends the lookup, even while other
							// addresses have not yet answered.
							AppServerManager.this.close();
						}
					}
				}
				}
			}
				break;

			default:
				break;
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// extra for a plain Handler.
			return false;
		}
	});

	/**
	 * Runs once, 5000 ms after regServerInfo, on the Timer's thread, so it takes the same lock as
	 * the handler. If a reply already ended the lookup, m_bIsLoading is false and nothing happens.
	 */
	class AuthTimeoutTask extends TimerTask {
		@Override
		public void run() {
			synchronized (AppServerManager.this) {
			if (m_bIsLoading) {
				m_bIsLoading = false;
				stopAuthTimeTask();
				closeOtManage();
				// 验证超时
				Intent intent = new Intent(
						"ACTION_UPDATE_SERVER_INFO");
				intent.putExtra("IT_SERVER_INFO_UPDATE", -2);
				MaApplication.getContext().sendBroadcast(intent);
			}
			}
		}
	}

	/**
	 * The lock object is TaskDispatcher.class, so creation is serialised only against code that
	 * locks that same class object.
	 */
	public static AppServerManager getInstance() {
		if (g_instance == null)
			synchronized (TaskDispatcher.class) {
				if (g_instance == null) {
					g_instance = new AppServerManager();
				}
			}
		return g_instance;
	}

	/**
	 * A call made while a lookup runs is ignored even if customId differs; close must come first
	 * to restart with another ID.
	 */
	public synchronized void regServerInfo(int customId) {
		// 一次只能请求一个ID
		if (m_bIsLoading) {
			return;
		}
		m_bIsLoading = true;
		// Cancels any earlier timer so at most one timeout is pending.
		stopTimer();
		// 开始请求服务器信息
		if (m_listNetOtManage == null) {
			m_listNetOtManage = new ArrayList<NetOtManage>();
		} else {
			// Connections left from a previous lookup are closed before new ones are added.
			closeOtManage();
		}

		m_timerAuth = new Timer();
		m_timeoutTaskAuth = new AuthTimeoutTask();
		m_timerAuth.schedule(m_timeoutTaskAuth, 5000);

		// 组包 第一次请求或者 用户ID发生改变重新组包
		if (m_date == null || m_date.length == 0
				|| this.m_s32CustomId != customId) {
			// 根据客户ID查询服务器信息
			this.m_s32CustomId = customId;
			HashMap<String, String> maReq = new HashMap<String, String>();
			maReq.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
			m_date = XmlDevice.setSimplePara("Pat", "ServerInfo", maReq,
					R.array.ServerInfo);
		}
		// 向登录服务器发送请求
		if (AppUtil.checkEditAddress()) {
			// 本地地址
			// 发请求包到服务器
			NetOtManage l_netOtManage = new NetOtManage();
			StructNetInfo l_info = new StructNetInfo();
			l_info.setDomain(SharedPreferencesUtil.getLoginAddress());
			l_info.setPort(SharedPreferencesUtil.getLoginPort());
			l_netOtManage.setNetInfo(l_info);
			// 发送
			l_netOtManage.reqXmlTap(m_handler, m_date, 18);

			m_listNetOtManage.add(l_netOtManage);
		} else {
			// 内置地址
			for (int i = 0; i < AppDefined.LOGIN_ADDRESS.length; i++) {
				// 发请求包到服务器
				NetOtManage l_netOtManage = new NetOtManage();
				StructNetInfo l_info = new StructNetInfo();
				l_info.setDomain(AppDefined.LOGIN_ADDRESS[i]);
				l_info.setPort(AppDefined.LOGIN_PORT[i]);
				l_netOtManage.setNetInfo(l_info);
				// 发送
				l_netOtManage.reqXmlTap(m_handler, m_date, 18);
				m_listNetOtManage.add(l_netOtManage);
			}
		}
	}

	// 停止定时器
	private void stopTimer() {
		if (m_timerAuth != null) {
			m_timerAuth.cancel();
			m_timerAuth = null;
		}
		if (m_timeoutTaskAuth != null) {
			m_timeoutTaskAuth.cancel();
			m_timeoutTaskAuth = null;
		}
	}

	/**
	 * Every caller holds the instance lock, so the list is not changed while it is walked.
	 */
	private void closeOtManage() {
		if (m_listNetOtManage != null) {
			for (int i = 0; i < m_listNetOtManage.size(); i++) {
				NetOtManage l_netOtManage = m_listNetOtManage.get(i);
				l_netOtManage.close();
			}
			m_listNetOtManage.clear();
		}
	}

	/**
	 * Public way to abandon a lookup without any broadcast; it also allows the next regServerInfo
	 * call to proceed.
	 */
	public synchronized void close() {
		// 删除所有网络连接
		m_bIsLoading = false;
		stopAuthTimeTask();
		closeOtManage();
	}

	// 停止定时
	private void stopAuthTimeTask() {
		if (m_timeoutTaskAuth != null) {
			m_timeoutTaskAuth.cancel();
			m_timeoutTaskAuth = null;
		}
		if (m_timerAuth != null) {
			m_timerAuth.cancel();
			m_timerAuth = null;
		}
	}
}
