package com.seldeto.manage;

import android.text.TextUtils;

import com.MaApplication;
import com.tech.struct.StructNetInfo;
import com.util.SharedPreferencesUtil;

/**
 * Network side of a logged-in session: the P2P handle (NetManageAll) next to the server
 * connection (NetManage). initP2P after login and after each device-list refresh, setup when the
 * app comes back to the front, destroy when it goes to the back, the screen goes off or the user
 * logs out.
 */
public class NetProcess {

	/**
	 * Opens the P2P handle on the P2P server of the P2p reply and starts it; nothing when the
	 * account has no P2P server. Calling it again keeps the running handle.
	 */
	public static void initP2P() {
		if (!SharedPreferencesUtil.isHaveP2p()) {
			return;
		}
		String strP2pAddress = SharedPreferencesUtil.getP2pAddress();
		if (TextUtils.isEmpty(strP2pAddress)) {
			return;
		}
		NetManageAll manageAll = NetManageAll.getSingleton();
		if (manageAll.getManageAll() != 0) {
			return;
		}
		manageAll.openHandle();
		manageAll.setServer(strP2pAddress);
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		netInfo.setPort(SharedPreferencesUtil.getRegPort());
		netInfo.setName(MaApplication.getAccount());
		manageAll.setNetInfo(netInfo);
		manageAll.startRun();
	}

	/**
	 * Back in the front: points the server connection at the registered server again (opening it
	 * if it was closed), with encryption when the server asked for it, then the P2P side.
	 */
	public static void setup() {
		if (TextUtils.isEmpty(SharedPreferencesUtil.getRegAddress())) {
			return;
		}
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		netInfo.setPort(SharedPreferencesUtil.getRegPort());
		NetManage.getSingleton().setNetInfo(netInfo);
		if (SharedPreferencesUtil.isSetEncrypt()) {
			NetManage.getSingleton().setEncrypt(true);
		}
		initP2P();
	}

	/**
	 * Drops the requests not sent yet and forgets the P2P handle and its devices, so the next
	 * initP2P opens a fresh one and the video screens add their devices again. The server
	 * connection stays; callers that end it close NetManage themselves.
	 */
	public static void destroy() {
		TaskDispatcher.getInstance().clear();
		NetManageAll.getSingleton().resetManageAll();
	}
}
