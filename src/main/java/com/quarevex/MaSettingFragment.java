/*
 * Builds the settings screen: it inflates the layout, shows the app version, and sends every tap
 * on its rows, and on the Wi-Fi dialog's options, through one onClick switch that either opens an
 * activity or shows a dialog. Turning the push switch saves the new state locally, shows a wait
 * dialog and asks the server for the change through PushUtil. The reply comes back through
 * m_handler, which NetManage receives in registerHandler. When the reply is labelled "PushEnable",
 * the handler closes the wait dialog and then exits the app if m_bIsLogout is set, or shows a
 * result toast if not.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaAccountInfoActivity;
import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaMainBaseActivity;
import com.activity.panel.MaGestureLockManageActivity;
import com.activity.panel.MaWifiSmartConfigActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.dorvobex.MaApConfigDorvoBexActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import org.w3c.dom.Document;

/**
 * 设置页面
 */
public class MaSettingFragment extends MaBaseFragment implements View.OnClickListener
{
	// 画面布局相关
	private ImageView m_ivPushSwitch;
	private ImageView m_ivPushSwitchFace;

	private final int TIMEOUT_TIME = 5000;
	/**
	 * Message code for m_timeoutHandler; both the wait dialog's cancel listener and the logout
	 * branch of m_handler remove it.
	 */
	private final int HANDLE_WHAT = 100;
	// 其它
	private boolean m_bIsPushOn;
	private boolean m_bIsPushOnFace;
	/**
	 * Decides what m_handler does when a PushEnable reply arrives: true exits the app, false shows
	 * the result toast.
	 */
	private boolean m_bIsLogout;
	
	private LoadingDialog 				m_dialogWait;
	/**
	 * Set in onAttach by a cast, so attaching this fragment to an activity that is not a
	 * MaMainBaseActivity throws ClassCastException.
	 */
	private MaMainBaseActivity 			m_context;
	/**
	 * Created fresh by each showConfigureWifiDialog call; the tv_* cases in onClick dismiss it,
	 * and those views exist only inside this dialog.
	 */
	private AlertDialog 				m_dialogConfigureWifi;

	public MaSettingFragment()
	{

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		m_context = (MaMainBaseActivity) context;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_ma_setting, container, false );

		TextView textView = (TextView)view.findViewById( R.id.tv_version );
		// getVersionName falls back to an empty suffix, so on failure only the description text is
		// shown.
		textView.setText( getString( R.string.app_description ) + getVersionName() );

		ButtonUtil.setRelativeLayout( view, R.id.rl_local_video, this );
		ButtonUtil.setRelativeLayout( view, R.id.rl_local_shot_screen, this );
		ButtonUtil.setRelativeLayout( view, R.id.rl_wifi, this );

		ButtonUtil.setRelativeLayout( view, R.id.rl_push_switch, this );
		ButtonUtil.setRelativeLayout( view, R.id.rl_change_pwd, this );
		ButtonUtil.setRelativeLayout( view, R.id.rl_about, this );
		ButtonUtil.setButtonListener( view, R.id.btn_exit, this );

		// The account info row gets a listener and is made visible only when the user type is 9 or
		// the account equals this fixed value; otherwise it keeps whatever visibility the layout
		// gives it.
		if (m_context.getUserType() == 9 || "20172017".equals(m_context.getAccount()))
		{
			ButtonUtil.setRelativeLayout( view, R.id.rl_account_info, this ).setVisibility(View.VISIBLE);
		}

		m_ivPushSwitch = (ImageView)view.findViewById( R.id.iv_push_switch );
		m_ivPushSwitchFace = (ImageView)view.findViewById( R.id.iv_push_switch_face );
		// 获取开关状态
		getSwitchState();

		m_dialogWait = new LoadingDialog( m_context );
		m_dialogWait.setCanceledOnTouchOutside( false );
		// Cancelling the wait dialog drops any pending timeout message, so the app is not exited
		// after the user backs out.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_timeoutHandler != null) {
					m_timeoutHandler.removeMessages(HANDLE_WHAT);
				}
			}
		});
        final ImageView ivLogo = view.findViewById(R.id.iv_logo);
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so it has no effect here.
                return false;
            }
        });
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	// 获取版本名称
	private String getVersionName()
	{
		PackageManager pm = m_context.getPackageManager();
		PackageInfo pi;
		try 
		{
			pi = pm.getPackageInfo( m_context.getPackageName(), 0 );
			// For example, a versionName of "2.1" gives "V2.1".
			return "V" + pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	// 获取Push开关的状态
	private void getSwitchState()
	{
		m_bIsPushOn = SharedPreferencesUtil.isPushSwitch();
		m_ivPushSwitch.setImageResource( m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off );
	}

	private void getSwitchStateFace()
	{
		m_bIsPushOnFace = SharedPreferencesUtil.isPushSwitchFace();
		m_ivPushSwitchFace.setImageResource( m_bIsPushOnFace ? R.drawable.switch_on : R.drawable.switch_off );
	}

	// 注册handler到net中，这样在这个handler中就能收到相关的回调
	@Override
	public void registerHandler()
	{
		// Until this runs, server replies do not reach m_handler, so no PushEnable result closes
		// the wait dialog.
		NetManage.getSingleton().registerHandler( m_handler );
	}

	/**
	 * 消息处理Handler
	 */
	private Handler m_handler = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch ( msg.what )
			{
				// Message 4660 carries a StructDocument; the last entry of its label array names
				// the reply.
				case 4660:  // 获取到服务器数据的消息
				{
					StructDocument struDocument = (StructDocument) msg.obj;
					Document document = struDocument.getDocument();
					String [] strNames = struDocument.getArrayLabels();

					// 设置Push的开关
					if ( "PushEnable".equals(strNames[strNames.length - 1]) )
					{
						if ( m_dialogWait.isShowing() )
							m_dialogWait.cancel();

						if ( m_bIsLogout )		// 退出程序
						{
							// Removes the pending timeout message so that the app exits once,
							// right here.
							m_timeoutHandler.removeMessages(HANDLE_WHAT);
							AppUtil.exitApp( getActivity() );
						}
						else
							XmlDevice.showXmlResultToastTips( document, strNames );  // 提示结果
					}
				}
				break;
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	} );

	/**
	 * 超时后直接退出程序
	 */
	private Handler m_timeoutHandler = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message delivered here exits the app, whatever its code.
			AppUtil.exitApp( getActivity() );
			return false;
		}
	} );

	@Override
	public void onClick(View v) 
	{
		Intent intent = null;
    	// Cases that open an activity only set the intent, and a single startActivity call at the
    	// end launches it; the dialog and toggle cases act on the spot.
    	switch ( v.getId() )
    	{
			case R.id.rl_wifi:
				showConfigureWifiDialog();
				break;
    		case R.id.rl_local_video:
    			intent = new Intent( m_context, MaLocalVideoActivity.class );  // 跳转到本地录像界面
    			break;
    		case R.id.rl_local_shot_screen:
    			intent = new Intent( m_context, MaLocalShotScreenActivity.class );  // 跳转到本地图片界面
    			break;
    		case R.id.rl_push_switch:
				// The new state is saved before the request is sent, so the stored preference
				// holds it whatever the server replies.
				m_bIsPushOn = !m_bIsPushOn;
				m_ivPushSwitch.setImageResource( m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off );
				SharedPreferencesUtil.savePushSwitch( m_bIsPushOn );
				// Clearing the logout flag makes the coming reply show a toast instead of exiting
				// the app.
				m_bIsLogout = false;
				m_dialogWait.show();
				PushUtil.reqPushEnable( m_bIsPushOn );
    			break;
			case R.id.rl_push_switch_face:
				// The face switch is only stored locally: no server request is made, and the
				// success toast is shown right away.
				m_bIsPushOnFace = !m_bIsPushOnFace;
				m_ivPushSwitchFace.setImageResource( m_bIsPushOnFace ? R.drawable.switch_on : R.drawable.switch_off );
				SharedPreferencesUtil.savePushSwitchFace( m_bIsPushOnFace );
				ToastUtil.showTips( R.string.all_ctrl_success );
				break;

    		case R.id.rl_change_pwd:
    			intent = new Intent( m_context, MaChangePasswordActivity.class );
    			break;
    		case R.id.rl_about:
    			intent = new Intent( m_context, MaAboutActivity.class );  // 跳转到关于界面
    			break;
    		case R.id.rl_account_info:
    			intent = new Intent( m_context, MaAccountInfoActivity.class );
    			break;
    		case R.id.rl_change_gesture_lock_pwd:
    			intent = new Intent( m_context, MaGestureLockManageActivity.class );
    			break;
    		case R.id.btn_exit:
    			quitDialog();
    			break;

			case R.id.tv_smart:
				// Dismissing first makes sure the options dialog does not stay on screen behind
				// the new activity.
				m_dialogConfigureWifi.dismiss();
				startActivity( new Intent( m_context, MaWifiSmartConfigEsptouchActivity.class ) );
				break;

			case R.id.tv_ap:
				m_dialogConfigureWifi.dismiss();
				startActivity( new Intent( m_context, MaApConfigColorHostActivity.class ) );
				break;

			// These options close the dialog and let the intent path at the end of onClick start
			// the activity.
			case R.id.tv_ap_dorvobex:
				m_dialogConfigureWifi.dismiss();
				intent = new Intent( m_context, MaApConfigDorvoBexActivity.class );
				break;
			case R.id.tv_sound:
				m_dialogConfigureWifi.dismiss();
				intent = new Intent( m_context, MaIpcAcousticCommunicationExActivity.class );
				break;
			default:
				break;
    	}
    	
		if ( intent != null )
			startActivity( intent );
	}

	public void showConfigureWifiDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate( m_context, R.layout.dialog_configure_wifi, null);

		// Each option's listener is this fragment, so taps on them arrive in the tv_* cases of
		// onClick.
		ViewUtil.setViewListener( view, R.id.tv_ap, this );
		ViewUtil.setViewListener( view, R.id.tv_smart, this );
		// The sound option is forced visible and the "no configure" entry is hidden, whatever the
		// layout defaults are.
		ViewUtil.setViewListener( view, R.id.tv_sound, this ).setVisibility( View.VISIBLE );
		view.findViewById( R.id.tv_no_configure ).setVisibility( View.GONE );

		m_dialogConfigureWifi = builder.create();
		m_dialogConfigureWifi.setView( view, 0, 0, 0, 0 );
		m_dialogConfigureWifi.show();
	}

	// 选择AP配置的主机类型
	private void showSelectWifiApDialog()
	{
		// Item order gives the which index: 0 is the first label and 1 is the second.
		String[] items = { getString( R.string.smartconfig_blue_host ), getString( R.string.smartconfig_color_host ) };
		AlertDialog.Builder builder = new AlertDialog.Builder( m_context );
		builder.setTitle( R.string.smartconfig_dialog_select_title );
		builder.setItems( items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch ( which )
				{
					case 0:
						startActivity( new Intent( m_context, MaApConfigActivity.class ) );
						break;
					case 1:
						startActivity( new Intent( m_context, MaApConfigColorHostActivity.class ) );
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		} );
		builder.show();
	}

	// 选择一键配置的主机类型
	private void showSelectWifiConfigDialog()
	{
		String[] items = { getString( R.string.smartconfig_blue_host ), getString( R.string.smartconfig_color_host ) };
		AlertDialog.Builder builder = new AlertDialog.Builder( m_context );
		builder.setTitle( R.string.smartconfig_dialog_select_title );
		builder.setItems( items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch ( which )
				{
					case 0:
						startActivity( new Intent( m_context, MaWifiSmartConfigActivity.class ) );
						break;
					case 1:
						startActivity( new Intent( m_context, MaWifiSmartConfigEsptouchActivity.class ) );
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		} );
		builder.show();
	}

	// 退出确认对话框
	private void quitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( m_context );
		builder.setMessage( R.string.all_decided_to_quit );
		builder.setTitle( R.string.all_tips );
		builder.setPositiveButton( R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming exits the app at once, with no push request and no wait dialog.
				dialog.cancel();
				AppUtil.exitApp( getActivity() );
			}
		} );
		builder.setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} );
		builder.show();
	}

	@Override
	public void onDestroyView()
	{
		// Dismissing the wait dialog before the view goes away keeps its window from leaking from
		// the activity.
		if ( m_dialogWait.isShowing() )
			m_dialogWait.dismiss();
		super.onDestroyView();
	}
}
