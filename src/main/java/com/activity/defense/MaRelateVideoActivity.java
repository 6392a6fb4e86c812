/*
 * Shows live video from the cameras linked to one device, with talkback and a row of control tabs
 * beneath. On create it asks the server for the number of linked cameras, then for the list
 * itself, drops invalid and duplicate entries, and builds one video view per entry plus one
 * talkback channel. Video and talkback are always built and torn down together, on resume or
 * pause, screen on or off, and a fresh list. m_bIsCreateVideo records which state holds. View
 * updates are queued as m_handlerUI messages, channel picks go through m_handlerCh, and a timer
 * task hides the control bar five seconds after its last showing.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.MaApplication;
import com.database.MaDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 功能：关联摄像头视频页面
 */
@SuppressWarnings("deprecation")
public class MaRelateVideoActivity extends MaBaseVideoActivity implements PermissionInterface
{
	/**
	 * 常量
	 */
	// 播放
	private final int VIDEO_PLAY_SHOW = 1;
	// 停止
	private final int VIDEO_STOP_SHOW = 2;
	// 打开声音
	private final int VIDEO_VOICE_OPEN_SHOW = 3;
	// 关闭声音
	private final int VIDEO_VOICE_CLOSE_SHOW = 4;
	// 隐藏功能框
	private final int VIDEO_CTRL_BAR_HIDDEN = 5;
	// 显示功能框
	private final int VIDEO_CTRL_BAR_SHOW = 6;
	// 打开云台
	private final int VIDEO_PTZ_START = 7;
	// 关闭云台
	private final int VIDEO_PTZ_STOP = 8;

	/**
	 * Device id taken from the "IT_DEV_ID" intent extra; sent in the list request and used for the
	 * connection mode and the talkback channel.
	 */
	private String m_strDevId;
	// 实时视频
	private VideoBaseView[] m_arrayVideoView;
	// 是否是全屏
	private boolean m_bIsLandScape;
	/**
	 * True while the multi-view fragment is shown; flipped by changeFragment on a double tap and
	 * reset to false by each createVideoView.
	 */
	private boolean m_bIsMultiMode;
	// 是否是标清
	private boolean m_bIsSmooth;
	// 是否开启了音频
	public boolean m_bIsOpenAudio;
	// 通道选择
	private int m_s32ChSelect;
	// 通道数量
	private int m_s32Chs;
	// 通道数
	private int m_s32Total;
	// 通道
	private int m_s32TapChannel;
	/**
	 * Time of the tap that opened the current double-tap window in onDoublePressed;
	 * m_s32TapChannel holds that tap's channel.
	 */
	private long m_tapPressedTime;
	// 是否已打开云台
	public boolean m_bIsOpenPtz;
	// 是否创建了视频
	private boolean m_bIsCreateVideo;
	/**
	 * True between onResume and onPause, so a screen-on broadcast rebuilds video only while the
	 * page is in front.
	 */
	private boolean m_bIsResumed;
	/**
	 * Chooses the request phase: true asks only for the total, false for the entries; the list
	 * reply handler reads it to know which reply came.
	 */
	private boolean m_bIsTotal;
	/**
	 * Replaced on every createTalkBack and set to null by destroyTalkBack, so it is only usable
	 * while m_bIsCreateVideo is true.
	 */
	private TalkBack m_talkBack;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ReceiveBroadCast m_ReceiveBroadCast;
	/**
	 * Bright-screen lock acquired in onResume and released in onStop.
	 */
	private PowerManager.WakeLock m_wakeLock;

	/**
	 * 布局
	 */
	private FrameLayout m_flCtrl, m_flTalkback;
	// 标题栏布局
	private LinearLayout m_titleBar, m_layoutVideoCtrl;

	/**
	 * Button backgrounds show play, audio, PTZ, record and screen state; the stream button shows
	 * its mode as text.
	 */
	private Button m_btnStop, m_btnVideoAudio, m_btnVideoPtz, m_btnVideoRecord, m_btnVideoStream, m_btnVideoScreen;

	/**
	 * Fragment
	 */
	private MaChFragment m_chFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private MaRealSingleFragment m_realSingleFragment;
	private MaRealMultiFragment m_realMultiFragment;
	private MaArmFragment m_armFragment;
	private MaFunctionFragment m_functionFragment;
	// 缓冲圈
	private LoadingDialog m_dialogWait;
	// 对讲对话框
	private TalkBackDialog m_dialogTalkBack;

	/**
	 * Tab group whose checked child index, 0 to 3, picks the control fragment shown in
	 * layout_fragmentCtrl.
	 */
	private RadioGroup m_rgFragmentCtrl;

	/**
	 * Hide task now pending; a HiddenTask that finds it is no longer this field does nothing.
	 */
	private HiddenTask m_task;
	/**
	 * Daemon timer that runs m_task; cancelled and replaced with each new task.
	 */
	private Timer m_timer;

	/**
	 * List集合
	 */
	private List<HashMap<String, Object>> m_hmData;

	// 接收服务器数据
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		// 回调函数
		@Override
		public boolean handleMessage(Message msg)
		{
			// Only message 4660 is acted on; the command is named by the last entry of the reply's
			// label array.
			switch ( msg.what )
			{
			case 4660:
				// 数据类型
				StructDocument data = (StructDocument) msg.obj;
				// 解析的XML
				Document document = data.getDocument();
				// 标签数组
				String[] arrayLabels = data.getArrayLabels();
				// 操作指令
				String strFunction = arrayLabels[arrayLabels.length - 1];

				// 获取关联摄像机列表
				if ( "GetRelateIpcList".equals( strFunction ) )
				{
					// The wait dialog opened by reqGetRelateIpcListInfo is closed on every reply
					// to this command, whether it succeeded or not.
					if ( m_dialogWait.isShowing() )
					{
						m_dialogWait.dismiss();
					}
					// A failed reply sends no second request, so the page stays as it is.
					if ( XmlDevice.parseReqIsSuccess( document, arrayLabels ) )
					{
						if ( m_bIsTotal )
						{
							// First phase: the reply holds only Total. With Total 3, the flag is
							// cleared and the second request asks for entries with Index0 0 and
							// Index1 3.
							HashMap<String, String> hmResult = XmlDevice.parseThird( document );
							m_s32Total = XmlDevice.getS32Value( hmResult.get( "Total" ) );
							if ( m_s32Total > 0 )
							{
								m_bIsTotal = false;
								reqGetRelateIpcListInfo();
							}
							else
							{
								// Zero or a negative total means no camera is linked, so a tip is
								// shown and the page closes.
								ToastUtil.showTips( R.string.video_no_detector_bind_camera );
								finish();
							}
						}
						else
						{
							// Cleared first so a repeated reply replaces the list instead of
							// adding to it.
							m_hmData.clear();
							HashMap<String, Object> hmResult = XmlDevice.parseLnList( document, arrayLabels );
							List<HashMap> lmList = (List<HashMap>) hmResult.get( "Ln" );
							for ( HashMap<String, Object> hmItem : lmList )
							{
								// An entry is kept only with a non-empty IpcId and a channel from
								// 0 to 62.
								String strIpcId = XmlDevice.getStrValue( (String) hmItem.get( "IpcId" ) );
								int s32Channel = XmlDevice.getS32Value( (String) hmItem.get( "Channel" ) );
								if ( !TextUtils.isEmpty( strIpcId ) && s32Channel > -1 && s32Channel < 63 )
								{
									boolean bIsRepeate = false;
									// An entry is a duplicate when its IpcId ends with a kept
									// IpcId on the same channel; "AB123" on channel 1 is dropped
									// when "123" on channel 1 is already kept.
									for ( HashMap<String, Object> hmData : m_hmData )
									{
										String strData = XmlDevice.getStrValue( (String) hmData.get( "IpcId" ) );
										int s32Temp = XmlDevice.getS32Value( (String) hmData.get( "Channel" ) );
										if ( strIpcId.endsWith( strData ) && s32Channel == s32Temp )
										{
											bIsRepeate = true;
											break;
										}
									}
									if ( !bIsRepeate )
									{
										m_hmData.add( hmItem );
									}
								}
							}
							if ( m_hmData.size() > 0 )
							{
								// The empty build made on resume is torn down first, so its
								// talkback is released before the new one is made.
								if ( m_bIsCreateVideo )
								{
									destroyVideoAndTalk();
								}
								// The count fixes the array size in createVideoView, which reads
								// m_hmData entries 0 to m_s32Chs - 1 by the same index.
								m_s32Chs = m_hmData.size();
								createVideoAndTalk();
								// The tab checked before any view existed shows its page now.
								m_checkedChangeListener.onCheckedChanged( m_rgFragmentCtrl, m_rgFragmentCtrl.getCheckedRadioButtonId() );
							}
							else
							{
								// Every entry was invalid or a duplicate.
								ToastUtil.showTips( R.string.video_no_detector_bind_camera );
								finish();
							}
						}
					}
				}
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which is not
			// overridden here.
			return false;
		}

	} );

	/**
	 * Fragments are made on first use and kept in fields, so returning to a tab reuses the same
	 * instance.
	 */
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Before the list reply, m_s32Chs is 0, so createVideoView may build an empty array.
			// Tab changes are ignored until at least one view exists. This includes the first
			// button being checked in onCreate, whose page the list reply shows.
			if ( m_arrayVideoView == null )
			{
				return;
			}
			if ( m_arrayVideoView.length == 0 )
			{
				return;
			}
			// The index is the checked button's position in the group, so the order of buttons in
			// the layout decides which page opens.
			int index = group.indexOfChild( group.findViewById( checkedId ) );
			if ( 0 == index )
			{
				if ( m_armFragment == null )
				{
					m_armFragment = new MaArmFragment();
				}
				getSupportFragmentManager().beginTransaction().replace( R.id.layout_fragmentCtrl, m_armFragment ).commitAllowingStateLoss();
			}
			else if ( 1 == index )
			{
				if ( m_functionFragment == null )
				{
					m_functionFragment = new MaFunctionFragment();
				}
				getSupportFragmentManager().beginTransaction().replace( R.id.layout_fragmentCtrl, m_functionFragment ).commitAllowingStateLoss();
			}
			else if ( 2 == index )
			{
				// Without the audio permission, the tab stays checked but no page is swapped in;
				// requestPermissionsSuccess replays the check once it is granted.
				if ( !PermissionUtil.isHasAudioPermission() )
				{
					mPermissionHelper.requestPermissions();
					return;
				}
				if ( m_talkbackFragment == null )
				{
					m_talkbackFragment = new MaTalkbackFragment();
				}
				// The talkback is handed over on every visit because createTalkBack replaces it on
				// each rebuild.
				m_talkbackFragment.setTalkBack( m_talkBack );
				m_talkbackFragment.videoCtrlAudio( m_bIsOpenAudio );
				getSupportFragmentManager().beginTransaction().replace( R.id.layout_fragmentCtrl, m_talkbackFragment ).commitAllowingStateLoss();
			}
			else if ( 3 == index )
			{
				// initChFragment refreshes the channel count before the page is shown.
				initChFragment();
				m_chFragment.setSelectChView( m_s32ChSelect );
				getSupportFragmentManager().beginTransaction().replace( R.id.layout_fragmentCtrl, m_chFragment ).commitAllowingStateLoss();
			}
		}
	};

	/**
	 * One listener serves every button and the talkback layout; presses whose id matches no case
	 * fall through to default.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Button presses are ignored while no video view exists, because the other branches
			// below index m_arrayVideoView with m_s32ChSelect. An empty build (the list gave no
			// camera) still takes back, full screen and closing talkback.
			if ( m_arrayVideoView == null )
			{
				return;
			}
			if ( m_arrayVideoView.length == 0 && view.getId() != R.id.ib_left && view.getId() != R.id.btn_full_screen
					&& view.getId() != R.id.iv_close )
			{
				return;
			}
			switch ( view.getId() )
			{
			// 返回
			case R.id.ib_left:
				finish();
				break;

			// 播放
			case R.id.btn_stop:
				// Each press shows the bar again and restarts the five-second hide countdown.
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				if ( m_arrayVideoView[m_s32ChSelect].isPlay() )
				{
					m_arrayVideoView[m_s32ChSelect].stopPlayReal();
					m_handlerUI.sendEmptyMessage( VIDEO_STOP_SHOW );
				}
				else
				{
					m_arrayVideoView[m_s32ChSelect].startRealPlay();
					m_handlerUI.sendEmptyMessage( VIDEO_PLAY_SHOW );
				}
				break;

			// 云台
			case R.id.btn_ptz:
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				// PTZ toggles only in single view. closePtz and openPtz also post messages that
				// set m_bIsOpenPtz, and these later set the same value as the flip below.
				if ( !m_bIsMultiMode )
				{
					if ( m_bIsOpenPtz )
					{
						closePtz();
					}
					else
					{
						openPtz();
					}
					m_bIsOpenPtz = !m_bIsOpenPtz;
				}
				break;

			// 音频
			case R.id.btn_audio:
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				// Audio toggles only while the selected channel plays; ctrlAudio flips
				// m_bIsOpenAudio, and the talkback page is told the new state.
				if ( m_arrayVideoView[m_s32ChSelect].isPlay() )
				{
					ctrlAudio( m_bIsOpenAudio );
					if ( m_talkbackFragment != null )
					{
						m_talkbackFragment.videoCtrlAudio( m_bIsOpenAudio );
					}
				}
				break;

			// 录制
			case R.id.btn_record:
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				// Recording toggles only while playing; the icon and tip follow the new state.
				if ( m_arrayVideoView[m_s32ChSelect].isPlay() )
				{
					if ( m_arrayVideoView[m_s32ChSelect].isRecord() )
					{
						m_arrayVideoView[m_s32ChSelect].stopRecord();
						m_btnVideoRecord.setBackgroundResource( R.drawable.video_ctrl_record );
						ToastUtil.showTips( R.string.video_take_video_finish );
					}
					else
					{
						m_arrayVideoView[m_s32ChSelect].startRecord();
						m_btnVideoRecord.setBackgroundResource( R.drawable.video_ctrl_record_stop );
						ToastUtil.showTips( R.string.video_start_replay_local );
					}
				}
				break;

			// 码流
			case R.id.tv_video_stream:
				// Switches the stream of the selected channel without a play check, since
				// changeVideoStream restarts playback itself.
				changeVideoStream();
				break;

			// 截图
			case R.id.btn_screenshot:
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				if ( m_arrayVideoView[m_s32ChSelect].isPlay() )
				{
					m_arrayVideoView[m_s32ChSelect].shotScreen();
					FileUtil.getImage();
				}
				break;

			// 全屏
			case R.id.btn_full_screen:
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				// m_bIsLandScape is kept by onConfigurationChanged and createVideoView, so it
				// tells which way to switch.
				if ( m_bIsLandScape )
				{
					exitFullScreen();
				}
				else
				{
					enterFullScreen();
				}
				break;

			case R.id.iv_close:
				// Hiding the panel stops talkback, and createTalkBack restarts it only while this
				// panel is visible.
				m_flTalkback.setVisibility( FrameLayout.GONE );
				m_talkBack.stop();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Every view change here comes as a message, so the timer thread of HiddenTask can hide the
	 * bar by posting instead of touching views.
	 */
	private Handler m_handlerUI = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message data)
		{
			switch ( data.what )
			{
			// 隐藏控制条
			case VIDEO_CTRL_BAR_HIDDEN:
				m_layoutVideoCtrl.setVisibility( View.GONE );
				break;

			// 显示控制条
			case VIDEO_CTRL_BAR_SHOW:
				m_layoutVideoCtrl.setVisibility( View.VISIBLE );
				// 5秒后自动隐藏控制条
				setHiddenTime( 5000 );
				break;

			// 正在播放
			case VIDEO_PLAY_SHOW:
				m_btnStop.setBackgroundResource( R.drawable.video_ctrl_stop );
				break;

			// 未播放
			case VIDEO_STOP_SHOW:
				m_btnStop.setBackgroundResource( R.drawable.video_ctrl_start );
				break;

			// 打开声音
			case VIDEO_VOICE_OPEN_SHOW:
				m_btnVideoAudio.setBackgroundResource( R.drawable.video_ctrl_open_audio );
				break;

			// 关闭声音
			case VIDEO_VOICE_CLOSE_SHOW:
				m_btnVideoAudio.setBackgroundResource( R.drawable.video_ctrl_close_audio );
				break;

			// 打开云台
			case VIDEO_PTZ_START:
				// The PTZ flag is set with the icon so both always agree once the message runs.
				m_btnVideoPtz.setBackgroundResource( R.drawable.video_ctrl_ptz_desel );
				m_bIsOpenPtz = true;
				break;

			// 关闭云台
			case VIDEO_PTZ_STOP:
				m_btnVideoPtz.setBackgroundResource( R.drawable.video_ctrl_ptz );
				m_bIsOpenPtz = false;
				break;
			}
			return false;
		}
	} );

	/**
	 * msg.what is the channel index, sent by MaChFragment through registerHandler and by
	 * changeFragment.
	 */
	private Handler m_handlerCh = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message data)
		{
			m_s32ChSelect = data.what;
			if ( m_bIsMultiMode )
			{
				m_realMultiFragment.setSelect( m_s32ChSelect );
			}
			else
			{
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
				m_realSingleFragment.setCurrentPage( m_s32ChSelect );
			}
			// After a channel switch the audio and play icons show off, until a playback broadcast
			// says otherwise.
			m_handlerUI.sendEmptyMessage( VIDEO_VOICE_CLOSE_SHOW );
			m_handlerUI.sendEmptyMessage( VIDEO_STOP_SHOW );
			return false;
		}
	} );

	private PermissionHelper mPermissionHelper;

	/**
	 * 广播接收器（监听屏幕开关及视频播放状态的广播）
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ( Intent.ACTION_SCREEN_ON.equals( action ) )
			{
				// 如果未创建视频，则重新创建视频
				if ( !m_bIsCreateVideo && m_bIsResumed )
				{
					// A screen-on while paused does nothing; onResume builds the video instead.
					createVideoAndTalk();
				}
			}
			else if ( Intent.ACTION_SCREEN_OFF.equals( action ) )
			{
				// 如果已创建视频，则销毁视频
				if ( m_bIsCreateVideo )
				{
					// Turning the screen off releases video and talkback even while the page is in
					// front.
					destroyVideoAndTalk();
				}
			}
			else if ( VideoBaseView.BROADCAST_FLAG.equals( action ) )
			{
				// Video views report play state through the DATA_VIDEO_PLAY extra, which sets the
				// play button icon.
				if ( intent.getBooleanExtra( "DATA_VIDEO_PLAY", false ) )
				{
					m_handlerUI.sendEmptyMessage( VIDEO_PLAY_SHOW );
				}
				else
				{
					m_handlerUI.sendEmptyMessage( VIDEO_STOP_SHOW );
				}
			}
		}
	}

	/**
	 * 生命事件
	 */

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		// 保持屏幕常亮
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		// 重力感应
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		// 唤醒屏幕
		PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE );
		// ON_AFTER_RELEASE keeps the screen lit a short time after the lock is released.
		m_wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName() );

		setContentView( R.layout.activity_ma_relate_video );

		/**
		 * 捕获ID
		 */
		m_flCtrl = (FrameLayout) findViewById( R.id.fl_ctrl );
		m_flTalkback = (FrameLayout) findViewById( R.id.fl_talkback );
		m_titleBar = (LinearLayout) findViewById( R.id.title_bar );
		m_layoutVideoCtrl = (LinearLayout) findViewById( R.id.layout_video_ctrl );

		/**
		 * 获取设备ID
		 */
		m_strDevId = getIntent().getStringExtra( "IT_DEV_ID" );

		ViewUtil.setViewListener( this, R.id.ib_left, m_onClickListener );
		m_btnStop = ButtonUtil.setButtonListener( this, R.id.btn_stop, m_onClickListener );
		m_btnVideoAudio = ButtonUtil.setButtonListener( this, R.id.btn_audio, m_onClickListener );
		m_btnVideoPtz = ButtonUtil.setButtonListener( this, R.id.btn_ptz, m_onClickListener );
		m_btnVideoRecord = ButtonUtil.setButtonListener( this, R.id.btn_record, m_onClickListener );
		m_btnVideoStream = ButtonUtil.setButtonListener( this, R.id.tv_video_stream, m_onClickListener );
		ButtonUtil.setButtonListener( this, R.id.btn_screenshot, m_onClickListener );
		m_btnVideoScreen = ButtonUtil.setButtonListener( this, R.id.btn_full_screen, m_onClickListener );
		ViewUtil.setViewListener( this, R.id.iv_close, m_onClickListener );
		m_hmData = new ArrayList<>();
		m_dialogWait = new LoadingDialog( this );
		// Touches outside the dialog do not close it during the list request.
		m_dialogWait.setCanceledOnTouchOutside( false );
		m_dialogTalkBack = new TalkBackDialog( this );

		LinearLayout btnTalkback = (LinearLayout) findViewById( R.id.layout_talkback );
		btnTalkback.setOnClickListener( m_onClickListener );
		// Holding the talkback area silences talkback and shows a dialog, and release or cancel
		// undoes both. Returning false leaves the touch unconsumed, so the click listener still
		// gets it.
		btnTalkback.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					// m_talkBack exists only while video is created, so the call is guarded.
					if ( m_bIsCreateVideo )
					{
						m_talkBack.setSilent( true );
						m_dialogTalkBack.show();
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The dialog is closed on release even if the video was torn down during the
					// hold.
					if ( m_dialogTalkBack.isShowing() )
					{
						m_dialogTalkBack.dismiss();
					}
					if ( m_bIsCreateVideo )
					{
						m_talkBack.setSilent( false );
					}
					break;

				default:
					break;
				}
				return false;
			}
		} );

		m_rgFragmentCtrl = (RadioGroup) findViewById( R.id.rg_fragmentCtrl );
		// The listener is set before the first button is checked, so the check runs it, and it
		// returns at once while no video view exists.
		m_rgFragmentCtrl.setOnCheckedChangeListener( m_checkedChangeListener );
		( (RadioButton) m_rgFragmentCtrl.getChildAt( 0 ) ).setChecked( true );

		// Sets the first icons and starts the first five-second hide countdown.
		m_handlerUI.sendEmptyMessage( VIDEO_VOICE_CLOSE_SHOW );
		m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );

		registerReceiver();

		mPermissionHelper = new PermissionHelper( this, this );

		/** 获取数据 */
		m_bIsTotal = true;
		// 获取关联摄像机列表
		NetManage.getSingleton().registerHandler( m_handler );
		// First phase: asks only for the total; the reply handler sends the request for the
		// entries.
		reqGetRelateIpcListInfo();
	}

	/**
	 * Listens for playback state from the video views and for screen on and off.
	 */
	private void registerReceiver()
	{
		m_ReceiveBroadCast = new ReceiveBroadCast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction( VideoBaseView.BROADCAST_FLAG );
		mFilter.addAction( "ACTION_UPDATE_ALARM_STATUS" );
		mFilter.addAction( Intent.ACTION_SCREEN_OFF );
		mFilter.addAction( Intent.ACTION_SCREEN_ON );
		registerReceiver( m_ReceiveBroadCast, mFilter );
	}

	/**
	 * The reply handler is registered on every resume as well as in onCreate.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// 注册服务器数据回调
		NetManage.getSingleton().registerHandler( m_handler );

		if ( m_wakeLock != null )
		{
			if ( !m_wakeLock.isHeld() )
			{
				// 唤醒
				m_wakeLock.acquire();
			}
		}
		// Set before building, and cleared first in onPause, so screen broadcasts act only while
		// resumed.
		m_bIsResumed = true;
		// 如果未初始化，则初始化视频、对讲等
		if ( !m_bIsCreateVideo )
		{
			// On the first resume m_s32Chs is still 0, so an empty build is made and the list
			// reply later replaces it.
			createVideoAndTalk();
		}
	}

	@Override
	protected void onPause()
	{
		// Cleared first so a screen-on broadcast during the pause cannot rebuild the video.
		m_bIsResumed = false;
		if ( m_bIsCreateVideo )
		{
			destroyVideoAndTalk();
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if ( m_wakeLock != null )
		{
			if ( m_wakeLock.isHeld() )
			{
				// 关闭屏幕唤醒
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	/**
	 * Video and talkback are built as a pair, and the flag set last marks both as present.
	 */
	private void createVideoAndTalk()
	{
		createVideoView();
		createTalkBack();
		m_bIsCreateVideo = true;
	}

	private void destroyVideoAndTalk()
	{
		destroyVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before teardown so no screen broadcast rebuilds video during it.
		if ( m_ReceiveBroadCast != null )
		{
			unregisterReceiver( m_ReceiveBroadCast );
		}
		if ( m_bIsCreateVideo )
		{
			destroyVideoAndTalk();
		}
		// Closes the dialog if the page ends before a reply comes.
		if ( m_dialogWait.isShowing() )
		{
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 功能函数
	 */
	// 获取关联摄像机列表
	private void reqGetRelateIpcListInfo()
	{
		// The dialog stays up until m_handler gets a GetRelateIpcList reply.
		m_dialogWait.show();
		HashMap<String, String> hmData = new HashMap<>();
		hmData.put( "Token", XmlDevice.setStrValue( "APP" ) );
		hmData.put( "ReqAccount", XmlDevice.setStrValue( MaApplication.getAccount() ) );
		hmData.put( "DevId", XmlDevice.setStrValue( m_strDevId ) );
		hmData.put( "ReqType", XmlDevice.setS32Value( 0 ) );
		// Phase one sends IsOnlyTotal 1 with both indexes -1; phase two sends IsOnlyTotal 0 with
		// Index0 0 and Index1 equal to the total.
		if ( m_bIsTotal )
		{
			hmData.put( "IsOnlyTotal", XmlDevice.setS32Value( 1 ) );
			hmData.put( "Index0", XmlDevice.setS32Value( -1 ) );
			hmData.put( "Index1", XmlDevice.setS32Value( -1 ) );
		}
		else
		{
			hmData.put( "IsOnlyTotal", XmlDevice.setS32Value( 0 ) );
			hmData.put( "Index0", XmlDevice.setS32Value( 0 ) );
			hmData.put( "Index1", XmlDevice.setS32Value( m_s32Total ) );
		}
		byte[] cmdData = XmlDevice.setSimplePara( "Pat", "GetRelateIpcList", hmData );
		NetManage.getSingleton().reqTap( cmdData, 204 );
	}

	/**
	 * The fragment is set up only on the first call. Later calls keep its handler and update its
	 * channel count, which is 0 when the video is built before the list reply.
	 */
	private void initChFragment()
	{
		if ( m_chFragment == null )
		{
			m_chFragment = new MaChFragment();
			m_chFragment.setChs( m_s32Chs );
			m_chFragment.setSelectCh( m_s32ChSelect );
			m_chFragment.registerHandler( m_handlerCh );
		}
		else
		{
			m_chFragment.setChs( m_s32Chs );
		}
	}

	/**
	 * The argument is the present audio state, not the wished one: true closes audio on the
	 * selected channel and false opens it, with the flag and icon following.
	 */
	@Override
	public void ctrlAudio(boolean bIsOpenAudio)
	{
		if ( bIsOpenAudio )
		{
			m_arrayVideoView[m_s32ChSelect].closeAudio();
			m_handlerUI.sendEmptyMessage( VIDEO_VOICE_CLOSE_SHOW );
			m_bIsOpenAudio = false;
		}
		else
		{
			m_arrayVideoView[m_s32ChSelect].openAudio();
			m_handlerUI.sendEmptyMessage( VIDEO_VOICE_OPEN_SHOW );
			m_bIsOpenAudio = true;
		}
	}

	/**
	 * 显示Bar
	 */
	private void showBar()
	{
		// Clearing FLAG_FULLSCREEN shows the status bar again.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= ( ~WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().setAttributes( attr );
	}

	/**
	 * 隐藏bar
	 */
	private void hideBar()
	{
		// Setting FLAG_FULLSCREEN hides the status bar.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes( attr );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape hides the control area and the title bar, swaps the screen icon and goes full
		// screen; portrait reverses all four.
		if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			m_bIsLandScape = true;
			m_flCtrl.setVisibility( FrameLayout.GONE );
			m_titleBar.setVisibility( LinearLayout.GONE );
			m_btnVideoScreen.setBackgroundResource( R.drawable.video_ctrl_default_srceen );
			hideBar();
		}
		else
		{
			m_bIsLandScape = false;
			m_flCtrl.setVisibility( FrameLayout.VISIBLE );
			m_titleBar.setVisibility( LinearLayout.VISIBLE );
			m_btnVideoScreen.setBackgroundResource( R.drawable.video_ctrl_full_screen );
			showBar();
		}
		// Orientation is put back to follow the sensor after each change, and the keep-screen-on
		// flag is set again.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		super.onConfigurationChanged( newConfig );
	}

	/**
	 * m_bIsSmooth true means the stream started by startRealPlay is playing; a press starts the
	 * main stream and labels it standard. createVideoView resets the flag to true.
	 */
	private void changeVideoStream()
	{
		if ( m_bIsSmooth )
		{
			m_arrayVideoView[m_s32ChSelect].stopPlayReal();
			m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
			m_btnVideoStream.setText( R.string.video_standard );
		}
		else
		{
			m_arrayVideoView[m_s32ChSelect].stopPlayReal();
			m_arrayVideoView[m_s32ChSelect].startRealPlay();
			m_btnVideoStream.setText( R.string.video_smooth );
		}
		m_bIsSmooth = !m_bIsSmooth;
	}

	/**
	 * Toggles single and multi view. Going to multi view first closes PTZ, and the multi fragment
	 * gets the views and setStop.
	 */
	private void changeFragment()
	{
		if ( m_bIsMultiMode )// 多画面模式
		{
			getSupportFragmentManager().beginTransaction().replace( R.id.layout_video, m_realSingleFragment ).commitAllowingStateLoss();
			m_realSingleFragment.setReal( m_arrayVideoView );
		}
		else
		{
			if ( m_bIsOpenPtz )// 如果开起了云台，关闭云台
			{
				closePtz();
			}
			getSupportFragmentManager().beginTransaction().replace( R.id.layout_video, m_realMultiFragment ).commitAllowingStateLoss();
			m_realMultiFragment.setReal( m_arrayVideoView );
			m_realMultiFragment.setStop();
		}
		// The double-tapped channel becomes the selection. The message is queued, so m_handlerCh
		// runs after the mode flag below has flipped and updates the new fragment.
		m_s32ChSelect = m_s32TapChannel;
		m_handlerCh.sendEmptyMessage( m_s32ChSelect );
		m_bIsMultiMode = !m_bIsMultiMode;
	}

	/**
	 * 关闭云台
	 */
	private void closePtz()
	{
		m_realSingleFragment.setPtzCtrl( false );
		m_realSingleFragment.setPtzCtrlEn( false );
		m_handlerUI.sendEmptyMessage( VIDEO_PTZ_STOP );
	}

	/**
	 * 打开云台
	 */
	private void openPtz()
	{
		m_realSingleFragment.setPtzCtrl( true );
		m_realSingleFragment.setPtzCtrlEn( true );
		m_handlerUI.sendEmptyMessage( VIDEO_PTZ_START );
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves full screen when landscape, otherwise closes the page. False is returned for
		// every key without calling the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			if ( m_bIsLandScape )
			{
				exitFullScreen();
			}
			else
			{
				finish();
			}
		}
		return false;
	}

	/**
	 * 创建视频
	 */
	private void createVideoView()
	{
		m_bIsSmooth = true;
		// Sized by m_s32Chs, so a build before the list reply gives an empty array.
		m_arrayVideoView = new VideoBaseView[m_s32Chs];
		m_realSingleFragment = new MaRealSingleFragment();
		m_realMultiFragment = new MaRealMultiFragment();

		for ( int i = 0; i < m_s32Chs; ++i )
		{
			// A connection mode of 45 for the device selects VideoViewEx, any other mode
			// VideoView.
			if ( SharedPreferencesUtil.getConnectionMode( m_strDevId ) == 45 )
			{
				m_arrayVideoView[i] = new VideoViewEx( this );
			}
			else
			{
				m_arrayVideoView[i] = new VideoView( this );
			}

			// Entry i of m_hmData supplies the camera id and channel for view i.
			String strData = XmlDevice.getStrValue( (String) m_hmData.get( i ).get( "IpcId" ) );
			StructNetInfo netInfo = new StructNetInfo();
			netInfo.setDomain( SharedPreferencesUtil.getRegAddress() );
			netInfo.setPort( SharedPreferencesUtil.getRegPort() );
			netInfo.setName( MaApplication.getAccount() );
			MaDataBase db = new MaDataBase();
			String strP2pId = db.getDevP2pId( strData );
			String strP2pPsw = db.getDevP2pPsw( strData );

			// The P2P device is added only when P2P is on and a P2P id is stored for the camera.
			if ( SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty( strP2pId ) )
			{
				NetManageAll.getSingleton().addDevice( strP2pId, strP2pPsw );
				netInfo.setDid( strP2pId );
			}

			// A camera marked private in the database gets type 5; otherwise the type is the
			// device's connection mode.
			netInfo.setType( db.isDevPrivacy( strData ) ? 5 : SharedPreferencesUtil.getConnectionMode( m_strDevId ) );

			netInfo.setId( strData );
			netInfo.setCh( XmlDevice.getS32Value( (String) m_hmData.get( i ).get( "Channel" ) ) );
			m_arrayVideoView[i].setNetInfo( netInfo );
			m_arrayVideoView[i].setNetManage( NetManage.getSingleton().getManage() );

			if ( SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty( strP2pId ) )
			{
				m_arrayVideoView[i].setNetManageAll( NetManageAll.getSingleton().getManageAll() );
			}

			// The click callback gets the channel; index i is passed along with the listener.
			m_arrayVideoView[i].setOnVideoClickListener( new VideoBaseView.OnVideoClickListener()
			{
				@Override
				public void setOnClick(int state, int channel)
				{
					switch ( state )
					{
					// 单击
					case VideoBaseView.CMD_PLAY_CLICK:
						// A second tap on the same channel within the double-tap window switches
						// view mode; any other tap selects the channel.
						if ( onDoublePressed( channel ) )
						{
							changeFragment();
						}
						else
						{
							if ( m_bIsMultiMode )
							{
								m_realMultiFragment.setSelect( channel );
							}
							else
							{
								m_realSingleFragment.playRealView( channel );
								m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_SHOW );
							}
							// The channel fragment is made if needed, and the new selection is
							// marked in it.
							initChFragment();
							m_s32ChSelect = channel;
							m_chFragment.setSelectChView( channel );
						}
					default:
						break;
					}
				}
			}, i );
		}

		m_realSingleFragment.setReal( m_arrayVideoView );
		initChFragment();
		m_realSingleFragment.setChFragment( m_chFragment );
		m_realMultiFragment.setChFragment( m_chFragment );
		// Each build starts with PTZ off.
		m_handlerUI.sendEmptyMessage( VIDEO_PTZ_STOP );
		// A new build always opens in single view.
		getSupportFragmentManager().beginTransaction().replace( R.id.layout_video, m_realSingleFragment ).commitAllowingStateLoss();

		m_bIsMultiMode = false;
		// The full-screen flag and icon follow the orientation at build time.
		if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )
		{
			m_bIsLandScape = false;
			m_btnVideoScreen.setBackgroundResource( R.drawable.video_ctrl_full_screen );
		}
		else
		{
			m_bIsLandScape = true;
			m_btnVideoScreen.setBackgroundResource( R.drawable.video_ctrl_default_srceen );
		}
	}

	/**
	 * 销毁视频
	 */
	private void destroyVideoView()
	{
		// Nothing to stop when no view was built, including the empty build.
		if ( m_s32Chs <= 0 || m_arrayVideoView == null )
		{
			return;
		}

		// Every playing view is stopped before any is destroyed, then the array is cleared.
		for ( int i = 0; i < m_s32Chs; ++i )
		{
			if ( m_arrayVideoView[i] != null )
			{
				if ( m_arrayVideoView[i].isPlay() )
				{
					m_arrayVideoView[i].stopPlayReal();
				}
			}
		}

		if ( m_arrayVideoView != null )
		{
			for ( int i = 0; i < m_s32Chs; ++i )
			{
				if ( m_arrayVideoView[i] != null )
				{
					m_arrayVideoView[i].destroy();
				}
				m_arrayVideoView[i] = null;
			}
			m_arrayVideoView = null;
		}
	}

	/**
	 * Talkback targets the device itself, not a camera, and the audio flag is reset with it.
	 */
	private void createTalkBack()
	{
		m_bIsOpenAudio = false;
		m_talkBack = new TalkBack( 5 );
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain( SharedPreferencesUtil.getRegAddress() );
		netInfo.setPort( SharedPreferencesUtil.getRegPort() );
		netInfo.setName( MaApplication.getAccount() );
		netInfo.setId( m_strDevId );
		m_talkBack.setNetInfo( netInfo );

		if ( m_talkbackFragment != null )
		{
			m_talkbackFragment.setTalkBack( m_talkBack );
		}

		// A talkback panel left open across a rebuild starts playing again at once.
		if ( m_flTalkback.getVisibility() == FrameLayout.VISIBLE )
		{
			m_talkBack.play();
		}
	}

	/**
	 * m_talkBack must be non-null here; every caller first checks m_bIsCreateVideo.
	 */
	private void destroyTalkBack()
	{
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;

		if ( m_talkbackFragment != null )
		{
			m_talkbackFragment.destroyTalkBack();
		}
	}

	/**
	 * 设置双击
	 */
	public boolean onDoublePressed(int channel)
	{
		// A tap at t=1000 opens a window and returns false; a tap on the same channel at t=1400
		// returns true; a tap at t=1600 opens a new window.
		if ( System.currentTimeMillis() > ( m_tapPressedTime + 500 ) )
		{
			m_tapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = channel;
			return false;
		}
		else if ( System.currentTimeMillis() <= ( m_tapPressedTime + 800 ) )
		{
			if ( m_s32TapChannel == channel )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the timer thread; the lock is shared with setHiddenTime so a stale task cannot
	 * cancel its newer replacement.
	 */
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized ( MaRelateVideoActivity.this )
			{
				if ( m_task != this )
				{
					return;
				}
				// Hiding is posted to the UI thread through m_handlerUI.
				m_handlerUI.sendEmptyMessage( VIDEO_CTRL_BAR_HIDDEN );
				m_task.cancel();
				m_task = null;
				if ( m_timer != null )
				{
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	/**
	 * Every call cancels the old task and timer, so the bar hides the given delay after the last
	 * call.
	 */
	private synchronized void setHiddenTime(int s32Millisecond)
	{
		if ( m_task != null )
		{
			m_task.cancel();
			m_task = null;
		}
		if ( m_timer != null )
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer does not keep the process alive.
		m_timer = new Timer( true );
		m_timer.schedule( m_task, s32Millisecond );
	}

	@Override
	public void setSelectCh(int s32Ch)
	{
		m_s32ChSelect = s32Ch;
	}

	@Override
	public String getDevId()
	{
		return m_strDevId;
	}

	@Override
	public boolean isOpenAudio()
	{
		return false;
	}

	@Override
	public void setDevPrivacy(boolean privacy)
	{

	}

	@Override
	public boolean isDevPrivacy()
	{
		return false;
	}

	@Override
	public boolean isShareDev()
	{
		return false;
	}

	@Override
	public String getDevName()
	{
		return null;
	}

	@Override
	public long getDevType()
	{
		return 0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// When the helper handles the result it returns true and the superclass is skipped.
		if ( mPermissionHelper.requestPermissionsResult( requestCode, permissions, grantResults ) )
		{
			//权限请求结果，并已经处理了该回调
			return;
		}
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	@Override
	public String[] getPermissions()
	{
		// Storage permissions for shots and recordings, plus audio for talkback.
		return new String[]
		{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO,
		};
	}

	@Override
	public void requestPermissionsSuccess()
	{
		// A talkback tab checked while the permission was missing opens its page once the
		// screen has resumed and rebuilt its video.
		final int s32CheckedId = m_rgFragmentCtrl.getCheckedRadioButtonId();
		// Only a talkback tab left checked is replayed; posting runs it on a later pass of the UI
		// loop.
		if ( m_rgFragmentCtrl.indexOfChild( m_rgFragmentCtrl.findViewById( s32CheckedId ) ) == 2 )
		{
			m_rgFragmentCtrl.post( new Runnable()
			{
				@Override
				public void run()
				{
					m_checkedChangeListener.onCheckedChanged( m_rgFragmentCtrl, s32CheckedId );
				}
			} );
		}
	}

	@Override
	public void requestPermissionsFail()
	{

	}

	@Override
	public int getPermissionsRequestCode()
	{
		return 10000;
	}
}
