/*
 * Drives the QR-code scanning screen used to add a device, a peripheral or a shared account,
 * chosen by the ACTIVITY_CLASS extra. Camera permission is requested first; once granted, init()
 * waits for the preview surface, and initCamera() opens the camera and creates the
 * CaptureActivityHandler that scanning depends on. handleDecode() parses the scanned text per
 * flow: peripherals and share accounts return at once, while devices go through a confirmation or
 * password dialog into reqAddNewDev(). That request is answered through m_netHandler, which also
 * receives the 20-second timeout message, and either outcome cancels the wait dialog, whose cancel
 * listener stops the timer.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.google.zxing.Result;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaCaptureActivity extends MaBaseActivity implements SurfaceHolder.Callback, PermissionInterface {

	/**
	 * Activity 类型：添加设备
	 */
	public static final int ACTIVITY_ADD_DEVICE = 1;

	/**
	 * Activity 类型：添加外设
	 */
	public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 2;

	/**
	 * Activity 类型：添加分享设备
	 */
	public static final int ACTIVITY_ADD_SHARE_DEVICE = 3;

	/**
	 * 从哪里进入
	 */
	public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";

	/**
	 * 附加功能：听声音配对（小物）
	 */
	public static final int ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC = 1;

	/**
	 * 附加功能：Esptouch
	 */
	public static final int ADDITIONAL_FEATURES_TYPE_ESPTOUCH = 2;

	/**
	 * 附加功能：无
	 */
	public static final int ADDITIONAL_FEATURES_TYPE_NULL = 0;

	private InactivityTimer m_inactivityTimer;
	private PermissionHelper m_permissionHelper;
	private CaptureActivityHandler m_handler;
	private ViewfinderView m_viewfinderView;
	private SurfaceView m_surfaceView;
	private RelativeLayout m_layoutCamera;
	private MediaPlayer m_mediaPlayer;
	private boolean m_bIsHasSurface;
	private boolean m_bIsPlayBeep;
	private boolean m_bIsVibrate;
	/**
	 * Set only when an "Id"/"Port" code carries Port "18034"; reqAddNewDev() then prefixes the
	 * device id with "THO".
	 */
	private boolean m_bIsAutoStorage;
	private boolean m_bIsHaveDevType;
	/**
	 * Becomes true only in init(), after camera permission is granted; onResume() and onPause()
	 * check it so the camera is never opened or closed before then.
	 */
	private boolean m_bIsOk;
	private String m_strDevId;
	/**
	 * P2P password typed in showInputPidUserPwd(); stays null for codes that do not ask for one.
	 */
	private String m_strDidUserPwd;
	/**
	 * Device type already shifted left by 24 bits; meaningful only while m_bIsHaveDevType is true.
	 */
	private long m_s64DevType;
	private int m_s32AdditionalFeaturesType;

	private LoadingDialog m_dialogWait;
	private Dialog m_sureDialog;
	/**
	 * Timer and task for the 20-second reply timeout; stopTimeTask() clears both when the wait
	 * dialog is cancelled.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	private int m_s32UserType;
	private int m_s32ActivityType;// 从哪个流程进入的

	private final float BEEP_VOLUME = 0.10f;
	public static final long VIBRATE_DURATION = 200L;

	private PowerManager.WakeLock m_wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 点亮屏幕不休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//获取电源锁
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Held only between onResume() and onPause(), so the screen stays bright only while the
		// scanner is in front.
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());


		setContentView(R.layout.activity_ma_capture);
		setTitle(R.string.title_add_device);

		// Registered here and again in onResume() so server replies reach m_netHandler.
		NetManage.getSingleton().registerHandler(m_netHandler);

		m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
		ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);

		// 初始化 CameraManager
		CameraManager.init(getApplication());
		m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		m_inactivityTimer = new InactivityTimer(this);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimeTask();
			}
		});
		m_s32UserType = SharedPreferencesUtil.getUserType();

		Intent intent = getIntent();
		m_s32ActivityType = intent.getIntExtra(ACTIVITY_CLASS, 0);
		// Only the add-device flow shows the right button, which opens manual entry in
		// MaAddDeviceActivity.
		switch (m_s32ActivityType) {
		case ACTIVITY_ADD_DEVICE:
			Button eButton = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
			eButton.setVisibility(View.VISIBLE);
			eButton.setText(R.string.all_manual);
			break;
		default:
			break;
		}

		m_permissionHelper = new PermissionHelper(this, this);
		// The camera is set up only through requestPermissionsSuccess() -> init(); if permission
		// is refused, nothing opens it.
		m_permissionHelper.requestPermissions();
	}

	@Override
	public int getPermissionsRequestCode() {
		return 10000;
	}

	@Override
	public String[] getPermissions() {
		return new String[]{Manifest.permission.CAMERA};
	}

	@Override
	public void requestPermissionsSuccess() {
		init();
	}

	@Override
	public void requestPermissionsFail() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetManage.getSingleton().registerHandler(m_netHandler);

		//获取锁
		if (m_wakeLock!= null && ! m_wakeLock.isHeld()){
			m_wakeLock.acquire();
		}

		// Without a surface, the callback is installed and surfaceCreated() opens the camera; with
		// one, the camera is reopened here because onPause() closed it and cleared m_handler.
		if (!m_bIsHasSurface) {
            SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else if (m_bIsOk && m_handler == null) {
			initCamera(m_surfaceView.getHolder());
		}
	}

	private void init() {
		SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
		if (m_bIsHasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// The beep is played only when the ringer is in normal mode; silent or vibrate mode turns
		// it off, but vibration stays on.
		m_bIsPlayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			m_bIsPlayBeep = false;
		}
		initBeepSound();
		m_bIsVibrate = true;

		m_bIsOk = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops decoding and nulls the handler so the next onResume() or surfaceCreated() builds a
		// new one after the driver is reopened.
		if (m_handler != null) {
			m_handler.quitSynchronously();
			m_handler = null;
		}
		if (m_bIsOk) {
			CameraManager.get().closeDriver();
		}

		//取消锁
		if (m_wakeLock!= null && m_wakeLock.isHeld()){
			m_wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the wait dialog also runs its cancel listener, which stops any pending
		// timeout timer.
		m_inactivityTimer.shutdown();
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if (m_dialogWait.isShowing()) {
			m_dialogWait.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Clears the previous scan's state, then parses the text for the current flow; any unreadable
	 * code shows an error toast and closes the screen.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		m_inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = rawResult.getText();
		LogUtil.d("resultString = " + resultString);
		switch (m_s32ActivityType) {
		case ACTIVITY_ADD_DEVICE:
			// 如果是添加设备
			m_bIsHaveDevType = false;
			m_s64DevType = 0;
			m_bIsAutoStorage = false;
			m_strDidUserPwd = null;
			m_s32AdditionalFeaturesType = ADDITIONAL_FEATURES_TYPE_NULL;
			try {
				// Example: {"D":"AB12","A":"2","T":"5"} gives device id AB12, feature type 2 and
				// type 5 << 24; a missing or non-numeric "A" or "T" is ignored, and only a missing
				// "D" falls through.
				JSONObject jsonObject = new JSONObject(resultString);
				m_strDevId = jsonObject.getString("D");
				try {
					m_s32AdditionalFeaturesType = Integer
							.parseInt(jsonObject.getString("A"));
				} catch (Exception e) {
					m_s32AdditionalFeaturesType = ADDITIONAL_FEATURES_TYPE_NULL;
					e.printStackTrace();
				}
				try {
					m_s64DevType = Long.parseLong(jsonObject.getString("T"));
					// The "T" value is shifted left 24 bits before use. For example, "T":"5" gives
					// 5 << 24 = 83886080, and this shifted value is what checkIsDorvoBex tests and
					// what is sent as DevType.
					m_s64DevType <<= 24;

					m_bIsHaveDevType = true;
				} catch (Exception e) {
					e.printStackTrace();
					m_bIsHaveDevType = false;
				}
				// Only a code whose device type passes checkIsDorvoBex asks for the P2P password;
				// every other code goes straight to the confirmation dialog.
				if (m_bIsHaveDevType && DeviceUtil.checkIsDorvoBex(m_s64DevType)) {// 有DevType且需要输入P2P密码
					showInputPidUserPwd();
				} else {
					showSureDialog();
				}
			} catch (Exception e) {
				// Fallback chain: a {"Id",...} object, then a {"DevID":...} object, then plain
				// text split on "-", each tried only if the one before threw.
				e.printStackTrace();
				// 二维码内容：{"Id":"设备ID","Port":"服务器端口"}
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					m_strDevId = jsonObject.getString("Id");
					try {
						if ("18034".equals(jsonObject.getString("Port"))) {
							m_bIsAutoStorage = true;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					showSureDialog();
				} catch (Exception e1) {
					// 二维码内容：{"DevID":"设备ID"}
					try {
						JSONObject obj = new JSONObject(resultString);
						m_strDevId = obj.getString("DevID");
						showSureDialog();
					} catch (Exception e2) {
						e2.printStackTrace();
						// Example: "X-AB12-Y" splits into three parts and gives device id AB12;
						// any other part count is rejected.
						String infos[] = resultString.split("-");
						if (infos.length == 3) {
							m_strDevId = infos[1];

							showSureDialog();
						} else {
							ToastUtil.showTips(R.string.add_device_code_error);
							finish();
						}
					}
				}
			}
			break;
		case ACTIVITY_ADD_PERIPHERAL_DEVICE:
			// 如果是添加外设
			try {
				// Json 格式：{"WlId":"外设ID"}
				JSONObject jsonObject = new JSONObject(resultString);
				Intent intent = new Intent();
				intent.putExtra("WlId", jsonObject.getString("WlId"));
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				if (TextUtils.isEmpty(resultString) || resultString.length() != 9) {
					ToastUtil.showTips(R.string.add_device_code_error);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("WlId", resultString);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case ACTIVITY_ADD_SHARE_DEVICE:
			// 如果是添加分享账号
		 	if (!TextUtils.isEmpty(resultString)) {
				// Example: "account: user1" splits into "" and " user1"; the blank part is skipped
				// and "user1" is stored as the share account.
				String[] infos = resultString.split("account:");
				for (String info : infos) {
					info = info.trim();
					if (!TextUtils.isEmpty(info)) {
						MaApplication.setIsUpdateShareAccount(true);
						MaApplication.setShareAccount(info);
						finish();
					}
				}
			} else {
		 		ToastUtil.showTips(R.string.add_device_code_error);
		 		finish();
			}
			break;
		default:
			ToastUtil.showTips(R.string.add_device_code_error);
			finish();
			break;
		}
	}

	/**
	 * Opens the camera on the given surface and creates the decode handler only if opening
	 * succeeded; any failure returns early, leaving m_handler null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder,m_layoutCamera);
			m_surfaceView.setBackgroundResource(R.color.transparent);
			m_viewfinderView.setBackgroundResource(R.color.transparent);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();

			m_surfaceView.setBackgroundResource(R.color.black);
			m_viewfinderView.setBackgroundResource(R.color.black);

			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (m_handler == null) {
			m_handler = new CaptureActivityHandler(this, null, null);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second surfaceCreated() from opening the camera twice;
		// surfaceDestroyed() clears it.
		if (!m_bIsHasSurface) {
			m_bIsHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_bIsHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	public ViewfinderView getViewfinderView() {
		return m_viewfinderView;
	}

	/**
	 * May return null before the camera has opened or after onPause().
	 */
	public Handler getHandler() {
		return m_handler;
	}

	public void drawViewfinder() {
		if (m_viewfinderView != null) {
			m_viewfinderView.drawViewfinder();
		}

	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener m_onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// Rewinding lets playBeepSoundAndVibrate() start the same prepared player again on the
			// next scan.
			player.seekTo(0);
		}
	};

	private void initBeepSound() {
		// Builds the player only once and only when beeping is allowed; on a load failure it is
		// released and left null, so scans stay silent.
		if (m_bIsPlayBeep && m_mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(m_onCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				m_mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (m_bIsPlayBeep && m_mediaPlayer != null) {
			m_mediaPlayer.start();
		}
		if (m_bIsVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the title bar and by the buttons inflated in showSureDialog().
			switch (v.getId()) {
			case R.id.btn_right:
				Intent intentMa = new Intent(MaCaptureActivity.this, MaAddDeviceActivity.class);
				startActivity(intentMa);
				break;
			case R.id.ib_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_negative:
				// Declining the scanned id resumes scanning so another code can be read.
				m_handler.restartPreviewAndDecode();
				m_sureDialog.cancel();
				break;
			case R.id.btn_positive:
				m_sureDialog.cancel();
				reqAddNewDev();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for the P2P password before the add request; cancelling resumes scanning.
	 */
	private void showInputPidUserPwd() {
		final EditText etP2pPwd = new EditText(this);
		etP2pPwd.setHint(R.string.add_device_p2p_pwd);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_device_input_p2p_pwd);
		builder.setView(etP2pPwd);
		builder.setPositiveButton(R.string.all_sure, null);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_handler.restartPreviewAndDecode();
			}
		});
		builder.create();
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The positive listener is set after show() so a rejected password keeps the dialog open
		// instead of dismissing it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strDidUserPwd = etP2pPwd.getText().toString().trim();
				// An empty password is accepted; a non-empty one must contain only letters and
				// digits.
				if (!TextUtils.isEmpty(m_strDidUserPwd)
						&& !Pattern.matches("^[A-Za-z0-9]+$", m_strDidUserPwd)) {
					ToastUtil.showTips(R.string.all_set_format_err);
					return;
				}

				dialog.cancel();
				reqAddNewDev();
			}
		});

	}

	/**
	 * Shows the scanned device id with confirm and cancel buttons that are handled by
	 * m_onClickListener.
	 */
	private void showSureDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_result_device, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_deviceId);
		ButtonUtil.setButtonListener(view, R.id.btn_positive, m_onClickListener);
		ButtonUtil.setButtonListener(view, R.id.btn_negative, m_onClickListener);
		textView.setText(m_strDevId);

		m_sureDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_sureDialog.setCanceledOnTouchOutside(false);
		m_sureDialog.setContentView(view);
		m_sureDialog.show();
		WindowManager.LayoutParams params = m_sureDialog.getWindow().getAttributes();
		// The dialog is fixed at 250 dp wide, centered, with its height fitting the content.
		params.width = ViewUtil.dp2px(250);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		m_sureDialog.getWindow().setAttributes(params);
	}

	/**
	 * Builds the AddNewDev request from the account and the scanned values, sends it, and arms a
	 * 20-second timeout.
	 */
	private void reqAddNewDev() {
		m_dialogWait.show();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		map.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));

		// User type 8 sends ReqType 3 and type 9 sends ReqType 2; any other user type sends no
		// ReqType.
		if (m_s32UserType == 8) {
			map.put("ReqType", XmlDevice.setS32Value(3));
		} else if (m_s32UserType == 9){
			map.put("ReqType", XmlDevice.setS32Value(2));
		}

		// Example: with auto-storage, id AB12 is sent as THOAB12.
		m_strDevId = m_bIsAutoStorage ? "THO" + m_strDevId : m_strDevId;
		map.put("DevId", XmlDevice.setStrValue(m_strDevId));

		map.put("Psw", XmlDevice.setStrValue(m_strDevId));
		map.put("Alias", XmlDevice.setStrValue(m_strDevId));

		// DevType is sent only when the code carried "T", and P2pUserPwd only when that type
		// passed checkIsDorvoBex().
		if (m_bIsHaveDevType) {
			map.put("DevType", XmlDevice.setS64Value(m_s64DevType));

			if (DeviceUtil.checkIsDorvoBex(m_s64DevType)) {
				map.put("P2pUserPwd", XmlDevice.setStrValue(m_strDidUserPwd));
			}
		}

		map.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

		byte[] sendStr = XmlDevice.setSimplePara("Pat", "AddNewDev", map,
				R.array.AddNewDev);
		NetManage.getSingleton().reqTap(sendStr, 242);

		// If no reply arrives within 20000 ms, TimeoutTask posts the timeout message to
		// m_netHandler.
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 20000);
	}

	/**
	 * Runs on the thread that created the activity, so the timer's message and server replies
	 * update views safely.
	 */
	private Handler m_netHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				// 命令应答
				StructDocument structDocument = (StructDocument) msg.obj;
				Document doc = structDocument.getDocument();
				String[] arrayLabels = structDocument.getArrayLabels();
				// The last label identifies the command; replies to other commands are ignored
				// here.
				String label = arrayLabels[arrayLabels.length - 1];
				if ("AddNewDev".equals(label)) {
					HashMap<String, String> map = XmlDevice.parseThird(doc);
					String errCode = XmlDevice.getStrValue(map.get("Err"));
					// "00" is success: flags the device list for refresh, saves the type and
					// features, and opens MaMainActivity; any other code is shown as a toast and
					// scanning resumes.
					if ("00".equals(errCode)) {
						m_dialogWait.cancel();
						MaApplication.setIsUpdateAreaDevList(true);
						MaApplication.setAddDevType(m_s64DevType);
						MaApplication.setAddDevFeaturesType(m_s32AdditionalFeaturesType);
						Intent intent = new Intent(MaCaptureActivity.this, MaMainActivity.class);
						startActivity(intent);
					} else {
						m_dialogWait.cancel();
						if (m_handler != null) {
							m_handler.restartPreviewAndDecode();
						}

						String tips = DeviceUtil.getCmdResultString(errCode);
						ToastUtil.showTips(tips);
					}
				}
				break;
			case 12287:
				// 请求超时
				m_dialogWait.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				if (m_handler != null) {
					m_handler.restartPreviewAndDecode();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage() run as well.
			return false;
		}
	});

	/**
	 * Runs on the Timer's thread, so it only posts a message rather than touching views.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			m_netHandler.sendEmptyMessage(12287);
		}
	}

	/**
	 * Safe to call repeatedly: each field is cancelled once and then nulled.
	 */
	private void stopTimeTask() {
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
}
