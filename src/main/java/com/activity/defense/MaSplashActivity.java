/*
 * Shows the splash layout, then after a 2 s delay routes either to the login screen or straight to
 * the main screen. On the first app start the delay begins only after the permission request ends,
 * whether granted or not; otherwise it begins at once. The auto-login path loads cached areas and
 * devices from the local database into MaApplication, then points NetManage at the saved
 * registration server. It then starts push and opens the main screen.
 */
package com.activity.defense;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

public class MaSplashActivity extends Activity implements PermissionInterface {
	private PermissionHelper mPermissionHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ma_splash);
		// Runs on every launch, before choosing between login and auto-login.
		MaApplication.removeAccount();
		
		findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);
		//用于第一次安装app时申请权限
		if(SharedPreferencesUtil.isFirstStartApp()){
			mPermissionHelper = new PermissionHelper(this, this);
			mPermissionHelper.requestPermissions();
		}else{
			new Handler().postDelayed(m_runnable, 2000);
		}
	}
	
	/**
	 * Every branch ends in finish(), so the splash does not stay behind the screen it opens.
	 */
	Runnable m_runnable = new Runnable() {
		public void run() {
			boolean bAutoLogin = SharedPreferencesUtil.isAutoLogin();
			// 未开启自动登录
			if (!bAutoLogin) {
				startActivity(new Intent(MaSplashActivity.this, MaLoginActivity.class));
			} else {
				try {
					MaDataBase mdb = new MaDataBase();
					int s32UserType = SharedPreferencesUtil.getUserType();
					// User types 2 and 8 also load the sub-area and sub-device lists. Every other
					// value, including unknown ones, loads only the main lists.
					switch (s32UserType) {
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 9:
						MaApplication.setMainAreaList(mdb.fetchAreaAllData());
						MaApplication.setMainDevList(mdb.fetchDeviceAllData());
						break;
					case 2:
					case 8:
						MaApplication.setMainAreaList(mdb.fetchAreaAllData());
						MaApplication.setMainDevList(mdb.fetchDeviceAllData());
						MaApplication.setSubAreaList(mdb.fetchSubAreaAllData());
						MaApplication.setSubDevList(mdb.fetchSubDeviceAllData());
						break;
					default:
						MaApplication.setMainAreaList(mdb.fetchAreaAllData());
						MaApplication.setMainDevList(mdb.fetchDeviceAllData());
						break;
					}
				} catch (Exception e) {
					// 读取数据库失败时回到登录界面
					e.printStackTrace();
					// Auto-login is switched off so the next launch goes to login instead of
					// failing the same way. The finish and return skip the server and main-screen
					// setup below.
					SharedPreferencesUtil.saveAutoLogin(false);
					startActivity(new Intent(MaSplashActivity.this, MaLoginActivity.class));
					finish();
					return;
				}
				StructNetInfo structNetInfo = new StructNetInfo();
				structNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
				structNetInfo.setPort(SharedPreferencesUtil.getRegPort());
				// The server address and port come from saved preferences and are set before the
				// main screen starts.
				NetManage.getSingleton().setNetInfo(structNetInfo);
				MaApplication.setIsUpdateAreaDevList(true);
				PushUtil.setupPushService();
				startActivity(new Intent(MaSplashActivity.this, MaMainActivity.class));
			}
			finish();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// The helper gets first pick, and when it reports the result as handled the superclass is
		// skipped.
		if (mPermissionHelper.requestPermissionsResult(requestCode,
				permissions, grantResults)) {
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public String[] getPermissions() {
		return new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE };
	}

	@Override
	public void requestPermissionsSuccess() {
		// Granted and refused permissions continue the same way, so refusing does not stop the app
		// from starting.
		new Handler().postDelayed(m_runnable, 2000);
	}

	@Override
	public void requestPermissionsFail() {
		new Handler().postDelayed(m_runnable, 2000);
	}
	
	@Override
	public int getPermissionsRequestCode() {
		return 10000;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide animation on every finish of this screen, including both exits of
		// m_runnable.
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
}
