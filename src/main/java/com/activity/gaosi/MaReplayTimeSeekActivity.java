/*
 * Plays back recordings for one channel. The channel is taken by the intent's "Position" index and
 * shown in a RealView inside the video frame, while a TimeBarScaleView draws and drives the
 * recorded spans. On each resume, and after a date is picked in the wheel dialog, a
 * GetDevRdDateTimeInfo query for the channel, date and record type goes out through NetManage. The
 * reply arrives on m_handler, and processGetTimePlay adds its start and end times to
 * m_stReplayTimeLine and gives that to the time bar. The play button and clicks on the picture
 * both go through ctrlReplay, and onStop tears down the video view and resets the bar.
 */
package com.activity.gaosi;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.VideoBaseView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 回放
 *
 */
public class MaReplayTimeSeekActivity extends MaBaseActivity implements
		OnClickListener {

	private TextView m_title;
	private ImageView m_ivSearch;
	/** WIN 显示窗口 */
	private LinearLayout m_layoutVideoFrame;

	/**
	 * Index into ShotScreenManage read from the "Position" extra; it is -1 when the extra is
	 * absent, and then m_stChInfo is not looked up.
	 */
	private int s32Position;
	/** 通道属性 */
	private StructChInfo m_stChInfo;
	/** 实时画面 */
	private RealView m_realView;
	/** 时间条 */
	private TimeBarScaleView m_timeBarScaleView;
	/** 播放控制按钮 */
	private Button m_btnCtrl;
	/** 是否在回放 */
	private boolean m_bIsPlay;

	/**
	 * One label map reused for every record query; it is cleared and refilled before each request.
	 */
	private HashMap<String, String> m_editMapLabel;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	/**
	 * Record type sent in each query and passed to the time bar; it is set to 0 in onCreate and
	 * not changed anywhere else in this class.
	 */
	private int m_s32Type;
	/**
	 * Date and recorded spans for the day being shown; a fresh object is made for each query, so a
	 * reply fills the latest one.
	 */
	private StructReplayTimeLine m_stReplayTimeLine;

	private WheelUtil m_wheelUtil;
	/** 日期选择对话框 */
	private Dialog m_winDialog;
	// 消息接口
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The last label of the reply path names the command; only GetDevRdDateTimeInfo
			// replies are processed, and any others are dropped.
			StructDocument structDoc = (StructDocument) msg.obj;
			String[] m_tmpArray = structDoc.getArrayLabels();
			String strLabel = m_tmpArray[m_tmpArray.length - 1];
			if (strLabel.equals("GetDevRdDateTimeInfo")) {
				processGetTimePlay(structDoc);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_ma_replay_timeseek);
		setBackButton();
		// Registered here and again in onResume, so the handler is in place on first start and
		// after returning to the screen.
		NetManage.getSingleton().registerHandler(m_handler);
		s32Position = getIntent().getIntExtra("Position", -1);
		if (s32Position != -1) {
			m_stChInfo = ShotScreenManage.getSingleton().get(s32Position)
					.getChInfo();
		}
		m_ivSearch = (ImageView) findViewById(R.id.iv_more);
		m_ivSearch.setVisibility(View.VISIBLE);
		m_ivSearch.setImageResource(R.drawable.all_search);
		m_ivSearch.setOnClickListener(this);
		m_layoutVideoFrame = (LinearLayout) findViewById(R.id.layout_videoFrame);
		m_timeBarScaleView = (TimeBarScaleView) findViewById(R.id.tbsv_time);
		setButtonListener(R.id.btn_shot);
		m_btnCtrl = setButtonListener(R.id.btn_ctrl);
		setButtonListener(R.id.btn_audio);
		m_title = (TextView) findViewById(R.id.tv_title);
		m_title.setText(m_stChInfo.getName());
		m_s32Type = 0;
	}

	/** 为按钮绑定点击监听 */
	private Button setButtonListener(int s32ButtonId) {
		return ButtonUtil.setButtonListener(this, s32ButtonId,
				m_onClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		NetManage.getSingleton().registerHandler(m_handler);
		// A new RealView is built on every resume because onStop destroys and removes the previous
		// one.
		createVideoView();
		m_editMapLabel = new HashMap<String, String>();
		Calendar c = Calendar.getInstance();

		m_s32Year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; for example, March gives 2 and is sent as 3.
		m_s32Month = c.get(Calendar.MONTH) + 1;
		m_s32Day = c.get(Calendar.DATE);
		// 请求当前通道的录像信息
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("DevId",
					XmlDevice.setStrValue(m_stChInfo.getNetInfo().getId()));
			m_editMapLabel.put("Channel", XmlDevice
					.setS32Value(m_stChInfo.getNetInfo().getCh()));
			m_editMapLabel.put("Year",
					XmlDevice.setS32Value(m_s32Year));
			m_editMapLabel.put("Month",
					XmlDevice.setS32Value(m_s32Month));
			m_editMapLabel.put("Day",
					XmlDevice.setS32Value(m_s32Day));
			m_editMapLabel.put("RecordType",
					XmlDevice.setS32Value(m_s32Type));
			byte[] tmpByte = null;
			tmpByte = XmlDevice.setSimplePara("Pat",
					"GetDevRdDateTimeInfo", m_editMapLabel);
			// The reply is handled later by m_handler and fills the time line object created just
			// below.
			NetManage.getSingleton().reqTap(tmpByte, 3875);

			// 当前时间为默认播放时间
			m_stReplayTimeLine = new StructReplayTimeLine();
			// The time line starts with only today's date and no spans; recorded spans are added
			// when the reply is processed.
			m_stReplayTimeLine.setYear(m_s32Year);
			m_stReplayTimeLine.setMon(m_s32Month);
			m_stReplayTimeLine.setDay(m_s32Day);

			m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(),
					m_stChInfo.getNetInfo().getCh(), m_s32Type);
			m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);
			// Hands the bar the RealView that createVideoView just made for this resume.
			m_timeBarScaleView.setVideoView(m_realView);
		}
	}

	/** WIN 点击监听 */
	public final OnClickListener m_onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_shot:
				if (m_timeBarScaleView != null) {
					// The btn_shot button changes the time bar's scale unit, and the pressed view
					// is passed along to it.
					m_timeBarScaleView.setScaleUnit(v);
				}
				break;
			case R.id.btn_ctrl:
				ctrlReplay();
				break;
			case R.id.btn_audio:
				// Audio toggles here; the button image changes only when openAudio or closeAudio
				// returns true, so a failed call keeps the old image.
				if (!m_realView.isAudio()) {
					if (m_realView.openAudio()) {
						v.setBackgroundResource(R.drawable.replay_close_audio);
					}
				} else if (m_realView.closeAudio()) {
					v.setBackgroundResource(R.drawable.replay_open_audio);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more:
			showDialog();
			break;

		default:
			break;
		}

	}

	// 重写停止方法
	@Override
	public void onStop() {
		// 停止回放
		destroyVideoView();
		// After the video view is gone, the bar, the play flag and the button image are all put
		// back to the stopped state, so the next resume starts from stopped.
		m_timeBarScaleView.reset();
		m_bIsPlay = false;
		m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		super.onStop();
	}

	// 重写销毁方法
	@Override
	protected void onDestroy() {
		m_ivSearch.setVisibility(View.INVISIBLE);
		super.onDestroy();
	}

	/**
	 * 开始结束回放
	 */
	private void ctrlReplay() {
		// m_bIsPlay records what was last asked of the time bar, and the bar itself does the play
		// or stop.
		if (m_bIsPlay) {
			m_timeBarScaleView.stop();
			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		} else {
			m_timeBarScaleView.play();
			m_bIsPlay = true;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
		}
	}

	/** 解析消息 */
	private void processGetTimePlay(StructDocument structDoc) {
		// Flattens the reply into a map holding Year, Month, Day and an "Ln" list whose entries
		// carry StartTime and EndTime.
		HashMap<String, Object> mapLabel = XmlDevice.parseLnList(
				structDoc.getDocument(), structDoc.getArrayLabels());
		// The date from the reply overwrites the requested date on the current time line.
		m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) mapLabel
				.get("Year")));
		m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) mapLabel
				.get("Month")));
		m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) mapLabel
				.get("Day")));
		List<HashMap<String, String>> m_listMap = (List<HashMap<String, String>>) mapLabel
				.get("Ln");
		int s32StrTime = 0;
		int s32EndTime = 0;
		// Each Ln entry adds one start and end pair; an empty list adds nothing.
		for (int m = 0; m < m_listMap.size(); m++) {
			s32StrTime = XmlDevice.getS32Value(m_listMap.get(m).get(
					"StartTime"));
			s32EndTime = XmlDevice.getS32Value(m_listMap.get(m).get(
					"EndTime"));
			m_stReplayTimeLine.addReplayTimeLine(s32StrTime, s32EndTime);
		}
		// With no spans the bar is reset rather than given an empty time line.
		if (m_stReplayTimeLine.getListTime().size() > 0) {
			m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);
		} else
			m_timeBarScaleView.reset();
		// Device, channel and type are passed to the bar again after the update.
		m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(), m_stChInfo
				.getNetInfo().getCh(), m_s32Type);
	}

	/** 创建视频视图 */
	private void createVideoView() {
		m_realView = new RealView(this);
		m_realView.setNetInfo(m_stChInfo.getNetInfo());
		m_realView.setShowBorder(false);
		// Click command 0 and CMD_PLAY_CLICK are routed to ctrlReplay, so tapping the picture acts
		// like the play button.
		m_realView.setOnVideoClickListener(
				new VideoBaseView.OnVideoClickListener() {

					@Override
					public void setOnClick(int s32Cmd, int s32CameraId) {
						// Both 0 and CMD_PLAY_CLICK toggle playback the same way. Other values are
						// ignored.
						switch (s32Cmd) {
						case 0:
							ctrlReplay();
							break;
						case VideoBaseView.CMD_PLAY_CLICK:
							ctrlReplay();
							break;
						default:
							break;
						}
					}
				}, m_stChInfo.getNetInfo().getCh());
		// The video fills the whole frame in both directions.
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_realView.setLayoutParams(layoutParams);
		m_layoutVideoFrame.addView(m_realView, layoutParams);

	}

	/** 销毁视频视图 */
	private void destroyVideoView() {
		// 摧毁窗口
		if (m_realView != null) {
			// 停止回放
			if (m_realView != null && m_realView.isPlay()) {
				m_realView.stopPlayReal();
			}

			// 销毁视频视图
			if (m_realView != null) {
				m_realView.destroy();
			}
			// The view is removed from the frame and the field is cleared, so a second call does
			// nothing and createVideoView can add a fresh view.
			m_layoutVideoFrame.removeView(m_realView);
			m_realView = null;
		}
	}

	/** 显示菜单 */
	void showDialog() {
		// 实例化一个Dialog,然后再设置要显示的view

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_replay, null);

		m_wheelUtil = new WheelUtil(view);

		// The wheels are set up before the buttons are wired; the OK handler later reads year,
		// month and day from them.
		m_wheelUtil.initDateTimePicker();

		// 确认按钮
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重置已经添加的录像时间轴
				m_stReplayTimeLine.getListTime().clear();
				m_s32Year = m_wheelUtil.getYear();
				m_s32Month = m_wheelUtil.getMonth();
				m_s32Day = m_wheelUtil.getDay();
				// The dialog closes first, and then the same query as in onResume is sent with the
				// chosen date.
				m_winDialog.dismiss();
				// 请求当前通道的录像信息
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("DevId", XmlDevice
							.setStrValue(m_stChInfo.getNetInfo().getId()));
					m_editMapLabel.put("Channel", XmlDevice
							.setS32Value(m_stChInfo.getNetInfo().getCh()));
					m_editMapLabel.put("Year",
							XmlDevice.setS32Value(m_s32Year));
					m_editMapLabel.put("Month",
							XmlDevice.setS32Value(m_s32Month));
					m_editMapLabel.put("Day",
							XmlDevice.setS32Value(m_s32Day));
					m_editMapLabel.put("RecordType",
							XmlDevice.setS32Value(m_s32Type));
					byte[] tmpByte = null;
					tmpByte = XmlDevice.setSimplePara("Pat",
							"GetDevRdDateTimeInfo", m_editMapLabel);
					NetManage.getSingleton().reqTap(tmpByte, 3875);

					// 选中日期为默认播放时间
					m_stReplayTimeLine = new StructReplayTimeLine();
					// A new time line holds the chosen date, so the reply for this query fills it
					// and the bar shows only that day.
					m_stReplayTimeLine.setYear(m_s32Year);
					m_stReplayTimeLine.setMon(m_s32Month);
					m_stReplayTimeLine.setDay(m_s32Day);

					m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(),
							m_stChInfo.getNetInfo().getCh(), m_s32Type);
					m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);
					m_timeBarScaleView.setVideoView(m_realView);
				}
			}
		});
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消显示
				m_winDialog.dismiss();
			}
		});
		// 生成dialog
		m_winDialog = new Dialog(this, R.style.DialogWl);
		// The OK and Cancel handlers read m_winDialog only when clicked, by which time it has been
		// assigned here.
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
}
