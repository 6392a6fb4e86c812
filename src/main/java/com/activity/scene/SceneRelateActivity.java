/*
 * Edits a device's list of scene relation items over NetManage's JSON channel. Each item pairs a
 * sensor id (O) with a switch id (I), a number (Y) and a switch status bit word (D). In edit mode
 * onCreate first requests the saved items with Cmd 1311, and that reply installs them and then
 * requests the device list with Cmd 1201. In add mode an empty request object is built and the
 * device list is requested at once. The 1201 reply splits devices into switch and sensor lists and
 * indexes them by id in m_hmDev; the form edits m_reqLocalSceneItemInfo's item list, which Save
 * sends as a whole with Cmd 1321 or 1331.
 */
package com.activity.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SceneRelateActivity extends MaBaseActivity {
	private Context m_context;
	private String m_strDevId;
	private EditText m_etName;
	private LinearLayout m_layoutScene;
	private LinearLayout m_layoutAdd;
	private View m_viewDelete;
	private ListView m_lvList;
	private AdapterSceneRelate m_adapterSceneRelate;
	private ListView m_lvListSensor;
	private AdapterSensorSelect m_adapterSensorSelect;
	private ListView m_lvListSwitch;
	private AdapterSwitchSelect m_adapterSwitchSelect;
	/**
	 * Holds the scene name, K flag and item list that Save sends; in edit mode it is only assigned
	 * when the 1311 reply is parsed, which replaces the whole object.
	 */
	private ReqLocalSceneItemInfo m_reqLocalSceneItemInfo;
	private LoadingDialog m_dialogWait;
	private EditText m_etNum;
	private StatusView m_svStatus;
	/**
	 * Sensor id picked in the form; AdapterSensorSelect marks the row whose id equals it, and an
	 * empty string marks none.
	 */
	private String m_strRelateId = "";
	/**
	 * Switch id picked in the form; AdapterSwitchSelect marks the row whose id equals it.
	 */
	private String m_strActionId = "";
	/**
	 * Device id to device, filled from the 1201 reply; used to look up a switch's U value for the
	 * status view and handed to AdapterSceneRelate.
	 */
	private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;
	private List<ReqLocalDevInfo.Dev> m_listSwitch;
	private List<ReqLocalDevInfo.Dev> m_listSensor;
	/**
	 * Index into m_listSwitch of the selected switch. It defaults to 0.
	 */
	private int m_s32DevSelect;
	/**
	 * True when IT_CTRL is "IT_EDIT"; chooses Cmd 1331 over 1321 on save.
	 */
	private boolean m_bIsEdit;
	/**
	 * Scene number from the IT_ID extra, sent as B in the 1311 list request.
	 */
	private int m_s32Num;
	/**
	 * Set when an existing row is tapped and cleared by cancel, finish and delete; while true,
	 * finish updates the row at m_s32ModifyPositionAction in place instead of appending.
	 */
	private boolean m_bIsModifyAction;
	private int m_s32ModifyPositionAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.activity_scene_relate);
		setTitle("触发场景");
		setBackButton();

		init();

		m_dialogWait = new LoadingDialog(m_context);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		NetManage.getSingleton().setDeviceId(m_strDevId);
		// Replies to reqDeviceJson reach this activity only through m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		m_etNum = (EditText) findViewById(R.id.et_num);

		Button btnSave = (Button) findViewById(R.id.btn_right);
		btnSave.setText(R.string.all_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wait dialog is dismissed by the 1321/1331 branch of m_handler.
				changeState(1);

				// The name is read from the field at save time, so edits made after loading are
				// kept.
				m_reqLocalSceneItemInfo.setN(m_etName.getText().toString());

				if (m_bIsEdit) {
					m_reqLocalSceneItemInfo.setCmd(1331);
					m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_EDIT_RELATE");
				} else {
					m_reqLocalSceneItemInfo.setCmd(1321);
					m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_ADD_RELATE");
				}

				// 下发数据
				byte[] data = (JsonUtil.objectToString(m_reqLocalSceneItemInfo)).getBytes();
				NetManage.getSingleton().reqDeviceJson(data);
			}
		});

		// These collections exist before any request is sent, so the 1201 reply can fill them.
		m_listSwitch = new ArrayList<ReqLocalDevInfo.Dev>();
		m_listSensor = new ArrayList<ReqLocalDevInfo.Dev>();
		m_hmDev = new HashMap<String, ReqLocalDevInfo.Dev>();

		Intent intent = getIntent();
		if (intent.getStringExtra("IT_CTRL").equals("IT_EDIT")) {
			m_bIsEdit = true;
			m_s32Num = intent.getIntExtra("IT_ID", 0);
			// The device list is not requested here; the 1311 reply chains that request once the
			// items are loaded.
			reqSceneRelateList();
		} else {
			m_bIsEdit = false;
			m_reqLocalSceneItemInfo = new ReqLocalSceneItemInfo();
			m_reqLocalSceneItemInfo.setId(m_strDevId);
			m_reqLocalSceneItemInfo.setUser(MaApplication.getAccount());
			m_reqLocalSceneItemInfo.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
			// K is set only for new scenes; in edit mode it keeps the value from the 1311 reply.
			m_reqLocalSceneItemInfo.setK(1);

			// 适配列表数据
			m_adapterSceneRelate = new AdapterSceneRelate(m_context, m_reqLocalSceneItemInfo.getL(), m_hmDev);
			m_lvList.setAdapter(m_adapterSceneRelate);
			reqAllAreaDevList();
		}
	}

	// 获取联动列表
	private void reqSceneRelateList() {
		// No dismiss follows the 1311 success branch, so the dialog stays up until the chained
		// 1201 reply dismisses it.
		changeState(1);

		ReqLocalCmdScene reqLocalCmdScene = new ReqLocalCmdScene();
		reqLocalCmdScene.setId(m_strDevId);
		reqLocalCmdScene.setUser(MaApplication.getAccount());
		reqLocalCmdScene.setDef("JSON_SCENE_ITEM_LIST_RELATE");
		reqLocalCmdScene.setCmd(1311);
		reqLocalCmdScene.setB(m_s32Num);
		byte[] data = (JsonUtil.objectToString(reqLocalCmdScene)).getBytes();
		NetManage.getSingleton().reqDeviceJson(data);
	}

	// 获取全区域控制设备列表
	private void reqAllAreaDevList() {
		// If building the JSON throws, the trace is printed and no request is sent.
		try {
			JSONObject jsonDevList = new JSONObject();
			jsonDevList.put("Cmd", 1201);
			jsonDevList.put("Id", m_strDevId);
			jsonDevList.put("User", MaApplication.getAccount());
			jsonDevList.put("Def", "JSON_DEV_LIST");
			byte[] data = jsonDevList.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化窗口控件
	public void init() {
		ViewUtil.setViewListener(this, R.id.btn_add, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_cancel, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_finish, m_onClickListener);
		// The returned view is kept so the delete button can be shown only when an existing row is
		// being edited.
		m_viewDelete = ViewUtil.setViewListener(this, R.id.btn_delete, m_onClickListener);

		m_layoutScene = (LinearLayout) findViewById(R.id.layout_scene);
		m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		m_etName = (EditText) findViewById(R.id.et_name);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_lvListSensor = (ListView) findViewById(R.id.lv_sensor);
		m_lvListSwitch = (ListView) findViewById(R.id.lv_switch);
		m_svStatus = (StatusView) findViewById(R.id.sv_status);

		// In edit mode this default is overwritten by the name from the 1311 reply.
		m_etName.setText(getString(R.string.all_scene));

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_layoutScene.setVisibility(View.GONE);
				m_layoutAdd.setVisibility(View.VISIBLE);

				m_viewDelete.setVisibility(View.VISIBLE);

				// 描述修改内容
				ReqLocalSceneItemInfo.Item item = m_reqLocalSceneItemInfo.getL().get(position);

				int s32Num = item.getY();
				m_etNum.setText(s32Num + "");

				m_strRelateId = item.getO();
				m_strActionId = item.getI();
				// indexOf finds the switch by the Dev object held in m_hmDev; on -1,
				// m_s32DevSelect keeps its previous value.
				int s32Index = m_listSwitch.indexOf(m_hmDev.get(m_strActionId));
				if (s32Index >= 0) {
					m_s32DevSelect = s32Index;
					// Copying the item's D into the switch's S lets the switch dialog toggle bits
					// starting from the saved state.
					m_listSwitch.get(s32Index).setS(item.getD());
				}
				m_svStatus.setData(m_hmDev.get(m_strActionId).getU(), item.getD());

				m_bIsModifyAction = true;
				m_s32ModifyPositionAction = position;
			}
		});

		m_lvListSensor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the id is recorded; redrawing the list moves the selection mark.
				m_strRelateId = m_listSensor.get(position).getI();
				m_adapterSensorSelect.notifyDataSetChanged();
			}
		});

		m_lvListSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_strActionId = m_listSwitch.get(position).getI();
				// 记录所选开关，供开关对话框与保存使用
				m_s32DevSelect = position;
				m_adapterSwitchSelect.notifyDataSetChanged();
				// The status view starts from a zero status word, while the switch's own S, which
				// the dialog and finish read, is left as it was.
				m_svStatus.setData(m_hmDev.get(m_listSwitch.get(position).getI()).getU(), 0);
			}
		});

		m_svStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSwitch();
			}
		});
	}

	// 弹出开关对话框
	private void dialogSwitch() {
		// With no switches there is nothing to toggle, and m_listSwitch.get(m_s32DevSelect) would
		// have no element.
		if (m_listSwitch.isEmpty()) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
		dialog.setTitle("");
		View v = LayoutInflater.from(m_context).inflate(R.layout.dialog_switch, null);
		final SwitchView sv = (SwitchView) v.findViewById(R.id.sv_switch);
		sv.setOnSwitchListener(new SwitchView.OnSwitchListener() {
			@Override
			public void onSwitch(int s32Channel) {
				// 获取设备状态字
				int s32Status = m_listSwitch.get(m_s32DevSelect).getS();
				if (((s32Status >> s32Channel) & 0x01) == 0x01) {
					s32Status = (s32Status &= ~(1 << s32Channel));
				} else {
					s32Status |= (1 << s32Channel);
				}
				// S is written back to the Dev so finish picks it up through getS, and both views
				// redraw with the new bits.
				m_listSwitch.get(m_s32DevSelect).setS(s32Status);

				m_svStatus.setData(m_listSwitch.get(m_s32DevSelect).getU(), m_listSwitch.get(m_s32DevSelect).getS());
				sv.setData(m_listSwitch.get(m_s32DevSelect).getU(), m_listSwitch.get(m_s32DevSelect).getS());
			}
		});
		// The dialog opens showing the switch's current bits.
		sv.setData(m_listSwitch.get(m_s32DevSelect).getU(), m_listSwitch.get(m_s32DevSelect).getS());

		dialog.setView(v);
		AlertDialog d = dialog.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		d.show();
	}

	/**
	 * Shared by the add, cancel, finish and delete buttons wired in init.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens a blank form; m_s32DevSelect is not reset here, so D on finish comes from the
			// last selected switch unless another one is tapped.
			case R.id.btn_add:
				m_layoutScene.setVisibility(View.GONE);
				m_layoutAdd.setVisibility(View.VISIBLE);

				// 设置默认值
				m_etNum.setText("0");
				m_strRelateId = "";
				m_strActionId = "";
				m_viewDelete.setVisibility(View.GONE);

				m_adapterSensorSelect.notifyDataSetChanged();
				m_adapterSwitchSelect.notifyDataSetChanged();
				m_svStatus.setData(0, 0);
				break;
			case R.id.btn_cancel:
				m_layoutScene.setVisibility(View.VISIBLE);
				m_layoutAdd.setVisibility(View.GONE);
				m_bIsModifyAction = false;
				break;
			case R.id.btn_finish:
				// Empty or non-numeric text leaves the form open without saving.
				int s32Num;
				try {
					s32Num = Integer.parseInt(m_etNum.getText().toString());
				} catch (NumberFormatException e) {
					break;
				}
				// When modifying, the existing item object is changed in place, so the list needs
				// no replacement.
				ReqLocalSceneItemInfo.Item item;
				if (m_bIsModifyAction) {
					item = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
				} else {
					item = m_reqLocalSceneItemInfo.new Item();
				}

				item.setY(s32Num);
				item.setO(m_strRelateId);
				item.setI(m_strActionId);
				// D is set only when switches exist; otherwise the item keeps its current D.
				if (!m_listSwitch.isEmpty()) {
					item.setD(m_listSwitch.get(m_s32DevSelect).getS());
				}

				// Only new items are appended, so editing never duplicates a row.
				if (!m_bIsModifyAction) {
					m_reqLocalSceneItemInfo.getL().add(item);
				}

				m_adapterSceneRelate.notifyDataSetChanged();
				m_layoutScene.setVisibility(View.VISIBLE);
				m_layoutAdd.setVisibility(View.GONE);

				m_bIsModifyAction = false;
				break;
			case R.id.btn_delete:
				m_layoutScene.setVisibility(View.VISIBLE);
				m_layoutAdd.setVisibility(View.GONE);

				// Removes the row last tapped; the delete button is visible only after a tap on a
				// row, since add hides it.
				m_reqLocalSceneItemInfo.getL().remove(m_s32ModifyPositionAction);
				m_adapterSceneRelate.notifyDataSetChanged();
				m_bIsModifyAction = false;

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only message 41226 is handled, with obj holding the reply JSON; Cmd selects the branch and
	 * Ack 0 means success, while parse errors are printed and dropped.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 41226: {
				String strData = (String) msg.obj;

				LogUtil.d("CMD_JSON=" + strData);
				try {
					JSONObject json = new JSONObject(strData);
					int s32Cmd = json.getInt("Cmd");
					int s32Ack = json.getInt("Ack");
					switch (s32Cmd) {
					case 1201: {
						changeState(2);
						if (s32Ack == 0) {
							ReqLocalDevInfo reqLocalDevInfo = JsonUtil.stringToClass(strData, ReqLocalDevInfo.class);
							for (int i = 0; i < reqLocalDevInfo.getL().size(); i++) {
								// Only the low six bits of T decide the list; for example T=0x4E
								// gives 0x0E and goes to the switches, and T=0x03 goes to the
								// sensors.
								if ((reqLocalDevInfo.getL().get(i).getT() & 0x3F) == 0x0E) {
									m_listSwitch.add(reqLocalDevInfo.getL().get(i));
								} else {
									m_listSensor.add(reqLocalDevInfo.getL().get(i));
								}
								// Every device is indexed by its id I; a repeated id keeps the
								// last device put.
								m_hmDev.put(reqLocalDevInfo.getL().get(i).getI(), reqLocalDevInfo.getL().get(i));
							}
							// The adapters take their row count from the list sizes now, so they
							// are built only after the lists are filled.
							m_adapterSensorSelect = new AdapterSensorSelect(m_context, m_listSensor);
							m_adapterSwitchSelect = new AdapterSwitchSelect(m_context, m_listSwitch);
							m_lvListSensor.setAdapter(m_adapterSensorSelect);
							m_lvListSwitch.setAdapter(m_adapterSwitchSelect);
						} else {
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
					}
					case 1311:
						if (s32Ack == 0) {
							// Replaces the whole request object, so the adapter is rebuilt over
							// the new item list.
							m_reqLocalSceneItemInfo = JsonUtil.stringToClass(strData, ReqLocalSceneItemInfo.class);
							m_adapterSceneRelate = new AdapterSceneRelate(m_context, m_reqLocalSceneItemInfo.getL(), m_hmDev);
							m_etName.setText(m_reqLocalSceneItemInfo.getN());
							m_lvList.setAdapter(m_adapterSceneRelate);
							reqAllAreaDevList();
						} else {
							changeState(2);
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
							// If loading fails, the activity closes instead of editing an empty
							// scene.
							finish();
						}
						break;
					case 1321:
					case 1331:
						changeState(2);
						if (s32Ack == 0) {
							ToastUtil.showTips(R.string.all_save_success);
							// RESULT_OK tells the caller the save succeeded before the activity
							// closes.
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * State 1 shows the wait dialog, state 2 dismisses it, and any other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_dialogWait.show();
			break;
		case 2:
			m_dialogWait.dismiss();
			break;
		default:
			break;
		}
	}

	// 传感列表适配
	public class AdapterSensorSelect extends BaseAdapter {
		private List<ReqLocalDevInfo.Dev> s_listDev;
		private LayoutInflater s_inflater;
		private int[] s_arrayIconIds;
		private int s_s32Size = 0;

		AdapterSensorSelect(Context context, List<ReqLocalDevInfo.Dev> list) {
			s_inflater = LayoutInflater.from(context);
			s_listDev = list;
			if (s_listDev != null) {
				// The row count is fixed at the list size when the adapter is built.
				s_s32Size += s_listDev.size();
			}
			// Icon resources indexed by the device type bits.
			s_arrayIconIds = ResourcesUtil.getArrayResources(m_context, R.array.DeviceIcon);
		}

		public void update() {
			s_s32Size = 1;
			if (s_listDev != null) {
				s_s32Size += s_listDev.size();
			}
		}

		@Override
		public int getCount() {
			return s_s32Size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view passed in is not reused.
			view = s_inflater.inflate(R.layout.item_single_select, null);
			final ReqLocalDevInfo.Dev item = s_listDev.get(position);

			TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
			tvOption.setText((item.getN() + "(" + item.getI() + ")"));

			ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
			ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);

			// The icon is set only when the masked type is inside the icon array; otherwise the
			// layout's image stays.
			int type = item.getT() & 0x3F;
			if (type < s_arrayIconIds.length) {
				ivImage.setImageResource(s_arrayIconIds[type]);
			}

			if (m_strRelateId.equals(item.getI())) {
				ivSelect.setImageResource(R.drawable.image_selected);
			} else {
				ivSelect.setImageResource(R.drawable.image_no_selected);
			}
			return view;
		}
	}

	// 开关列表适配
	public class AdapterSwitchSelect extends BaseAdapter {
		private List<ReqLocalDevInfo.Dev> s_listDev;
		private LayoutInflater s_inflater;
		private int[] s_arrayIconIds;
		private int s_s32Size = 0;

		AdapterSwitchSelect(Context context, List<ReqLocalDevInfo.Dev> list) {
			s_inflater = LayoutInflater.from(context);
			s_listDev = list;
			if (s_listDev != null) {
				s_s32Size += s_listDev.size();
			}
			s_arrayIconIds = ResourcesUtil.getArrayResources(m_context, R.array.DeviceIcon);
		}

		/**
		 * Sets the count to one more than the list size.
		 */
		public void update() {
			s_s32Size = 1;
			if (s_listDev != null) {
				s_s32Size += s_listDev.size();
			}
		}

		@Override
		public int getCount() {
			return s_s32Size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = s_inflater.inflate(R.layout.item_single_select, null);
			final ReqLocalDevInfo.Dev item = s_listDev.get(position);

			TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
			tvOption.setText((item.getN() + "(" + item.getI() + ")"));

			ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
			ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);

			// Same masking as the sensor adapter: the low six bits index the icon array, and
			// out-of-range types keep the layout's image.
			int type = item.getT() & 0x3F;
			if (type < s_arrayIconIds.length) {
				ivImage.setImageResource(s_arrayIconIds[type]);
			}

			if (m_strActionId.equals(item.getI())) {
				ivSelect.setImageResource(R.drawable.image_selected);
			} else {
				ivSelect.setImageResource(R.drawable.image_no_selected);
			}
			return view;
		}
	}
}
