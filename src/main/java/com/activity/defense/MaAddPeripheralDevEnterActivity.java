/*
 * Collects a peripheral's settings by hand and sends them to the host device as a single AddDev
 * request. The address is typed in or comes from a QR scan returned through onActivityResult, and
 * each spinner listener stores its chosen position in a field. The save button checks the address
 * against the chosen access type, builds the request map, switches to the loading animation
 * through changeState and sends the request. m_handler takes the AddDev reply and restores the
 * save button. On success it sets m_bIsAdded and closes the screen, which makes finish return
 * RESULT_OK.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
* @ClassName: MaAddPeripheralDevEnterActivity
* @Description: 手动输入配置设备
*/
public class MaAddPeripheralDevEnterActivity extends MaBaseActivity{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //调用父类操作
        super.onCreate(savedInstanceState);

        //设置内容布局
        setContentView(R.layout.activity_ma_peripheral_dev_add_enter);

        //设置返回按钮
        setBackButton();

        //设置内容标题名称
        setTitle(R.string.wireless_enter_code);

        //加载布局文件
        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
        //初始背景透明
        m_ivLoading.setImageResource(android.R.color.transparent);
        // The cast below needs this resource to be an animation drawable. The image is cleared to
        // transparent so that only the animated background shows.
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        //获取动画控制
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        //设置保存按钮
        m_btnSave = ButtonUtil.setButtonListener(MaAddPeripheralDevEnterActivity.this, R.id.btn_right, new View.OnClickListener() {

            // When the address check fails, nothing is sent and the loading state is not entered,
            // because every rejecting branch returns before changeState is called.
            @Override
            public void onClick(View v) {
                //申请数据MAP
                HashMap<String, String> map = new HashMap<String, String>();
                //判断设备接入类型
                switch (m_s32DeviceAccessType) {
                    //无线设备接入
                    case TYPE_DEV_ACCESS_RF:
                        //设备无线id
                        map.put("WlId", XmlDevice.setStrValue(m_etDeviceAddress.getText().toString().trim()));
                        // A wireless address is sent as typed, without any format check, and an
                        // empty field is not rejected here.
                        break;
                    //总线、线设备接入
                    case TYPE_DEV_ACCESS_LINE:
                    // Wired and bus addresses must parse as an integer from 0 to 32 inclusive. For
                    // example, "12" is sent as WiredAddr 12, "32" is still accepted, "33" shows
                    // the range tip and "abc" shows the failure tip; both rejections return
                    // without sending.
                    case TYPE_DEV_ACCESS_SBUS:
                        //以int形式获取编辑框输入内容
                        String strDeviceAddress = m_etDeviceAddress.getText().toString().trim();
                        int s32DeviceAddress;
                        try {
                            s32DeviceAddress = Integer.parseInt(strDeviceAddress);
                        } catch (NumberFormatException e)
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            e.printStackTrace();
                            return;
                        }
                        //输入地址未越界
                        if (s32DeviceAddress>=0 && s32DeviceAddress<33) {
                            //转换参数格式
                            map.put("WiredAddr", XmlDevice.setS32Value(s32DeviceAddress));
                        } else {
                            //输入错误时提示越界(0~32)
                            ToastUtil.showTips(getResources().getString(R.string.all_number_range_err)+"(0~32)");
                            return;
                        }
                        break;
                    default:
                        //显示操作失败提示
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                }
                //更改状态
                changeState(ACTION_SAVE);
                //转换设备名称输入格式
                map.put("Name", XmlDevice.setStrValue(m_etDeviceName.getText().toString().trim()));
                //转换设备编号格式（自动分配改为0）
                map.put("DevNo", XmlDevice.setS32Value(0));
                //转换设备所在防区等设置
                map.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
                // Spinner positions are sent directly as the type values, while WlType sends the
                // access-type constant chosen through the access spinner. For RecordCh, the last
                // channel entry means unbound and is sent as 255, and any other position is sent
                // as is. With 4 channels, CH3 sends 2 and the unbound entry at position 4 sends
                // 255.
                map.put("DevType", XmlDevice.setTypValue(m_s32DeviceType));
                map.put("WlType", XmlDevice.setTypValue(m_s32DeviceAccessType));
                map.put("AlarmType", XmlDevice.setTypValue(m_s32AlarmType));
                map.put("AlarmTone", XmlDevice.setTypValue(m_s32AlarmTone));
                //判断绑定通道是否未绑定
                if (m_s32RecordCh==m_s32DevChs) {
                    //更改未绑定通道值
                    map.put("RecordCh", XmlDevice.setS32Value(255));
                }else {
                    //转换绑定通道字符编号
                    map.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
                }

                //设置发送参数
                byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", map);
                //发送添加设备命令
                NetManage.getSingleton().reqTap(data, 41222);
            }
        });
        //设置数据保存按钮可见
        m_btnSave.setVisibility(View.VISIBLE);
        //设置按钮显示内容
        m_btnSave.setText(R.string.all_save);

        //获取意图中的值
        Intent intent = getIntent();

        //获取设备ID号
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        //获取设备通道数
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        //获取设备区域号
        m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);

        //实例化输入设备地址编辑文本
        m_etDeviceAddress = (EditText) findViewById(R.id.et_device_address);
        //实例化输入设备名称编辑文本
        m_etDeviceName = (EditText) findViewById(R.id.et_device_name);
        //设置扫码按钮监听器
        ViewUtil.setViewListener(this, R.id.ibtn_scan, m_onClickListener);

        //实例化设备选择接入方式的下拉菜单
        Spinner spinnerDeviceAccessType = (Spinner)findViewById(R.id.spinner_device_access_type);
        //监听下拉菜单
        spinnerDeviceAccessType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Spinner positions do not equal the access-type values: position 0 maps to 0
            // (wireless), 1 to 9 (bus) and 2 to 7 (line). This mapping must follow the order of
            // the spinner's entries.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                //保存选择的接入方式
                switch (position) {
                    case 0:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
                        break;
                    case 1:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_SBUS;
                        break;
                    case 2:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_LINE;
                        break;
                    default:
                        //默认无线接入
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //实例化设备类型下拉列表
        Spinner spinnerDeviceType = (Spinner)findViewById(R.id.spinner_device_type);
        //监听下拉菜单
        spinnerDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // m_s32DeviceType starts at 0, so a report of position 0 before any other choice
            // returns early and leaves the name field as it is. Picking a different type stores
            // the new position after the name check.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                //选择相同外设则不做操作
                if (m_s32DeviceType==position) {
                    return;
                }
                //判断设备名是否空（默认显示设备类型名）
                if (TextUtils.isEmpty(m_etDeviceName.getText().toString().trim())) {
                    // A name the user has typed is never replaced. Only an empty field takes the
                    // SmartDeviceText entry at the chosen position.
                    m_etDeviceName.setText(getResources().getStringArray(R.array.SmartDeviceText)[position]);
                }
                //保存选择的设备类型
                m_s32DeviceType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //实例化报警方式默认布防的下拉菜单
        final Spinner spinnerAlarmType = (Spinner)findViewById(R.id.spinner_alarm_type);
        // The alarm-type spinner starts on its third entry. m_s32AlarmType only takes a value when
        // the listener below reports a selection.
        spinnerAlarmType.setSelection(2);
        //监听下拉菜单
        spinnerAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                //保存选择的报警方式
                m_s32AlarmType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //实例化报警音的下拉列表
        Spinner spinnerAlarmTone = (Spinner)findViewById(R.id.spinner_alarm_tone);
        //监听下拉菜单
        spinnerAlarmTone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                //保存选择的报警音
                m_s32AlarmTone = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //实例选择绑定通道的下拉菜单
        Spinner spinnerBindCh = (Spinner)findViewById(R.id.spinner_bind_ch);
        //通道列表
        String[] strChs = new String[m_s32DevChs+1];
        //获取通道名称
        for (int i = 0; i < m_s32DevChs; i++) {
            // Builds the labels CH1 to CHn for positions 0 to n-1 and puts the unbound label at
            // position n. With the default of 1 channel, the list is CH1 followed by the unbound
            // entry.
            strChs[i] = "CH"+(i+1);
        }
        //最后一个为未绑定标签
        strChs[m_s32DevChs] = getString(R.string.setting_unbounded);
        //申请通道数组适配（默认资源适配）
        ArrayAdapter<String> spinnerBindChAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strChs);  
        //选择绑定模式（自带资源ID）
        spinnerBindChAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        //显示绑定通道列表
        spinnerBindCh.setAdapter(spinnerBindChAdapter);
        //初始默认设置
        spinnerBindCh.setSelection(m_s32RecordCh);
        //监听下拉菜单
        spinnerBindCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Position m_s32DevChs is the unbound entry, which the save handler checks for and
            // replaces with 255. m_s32RecordCh starts at 0, so CH1 is preselected.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                //保存选择的绑定通道
                m_s32RecordCh = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //注册数据回调函数
        NetManage.getSingleton().registerHandler(m_handler);
    }
    /**
     * Registers m_handler again on every resume as well as in onCreate, so the registration is
     * repeated after the scan screen returns.
     */
    @Override
    protected void onResume() {
        //注册数据回调函数
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * @Title: onActivityResult
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的结果内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the scan request fills the address field, using the WlId
        // extra. A cancelled scan, or any other request code, leaves the field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            //成功返回
            case RESULT_OK:
                //判断来源请求代码
                switch (requestCode) {
                    //扫描返回的设备地址
                    case REQUEST_CODE:
                        //设置输入框的值
                        m_etDeviceAddress.setText(data.getStringExtra("WlId"));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * RESULT_OK is set only after a successful AddDev reply. Leaving the screen otherwise sets no
     * result here.
     */
    @Override
    public void finish() {
        //判断是否已成功添加设备
        if (m_bIsAdded) {
            //设置返回数据
            setResult(RESULT_OK);
        }
        super.finish();
    }

    //请求码（扫描二维码）
    private final int REQUEST_CODE = 100;
    //无线设备接入类型
    private final int TYPE_DEV_ACCESS_RF = 0;
    //线设备接入类型
    private final int TYPE_DEV_ACCESS_LINE = 7;
    //总线设备接入类型
    private final int TYPE_DEV_ACCESS_SBUS = 9;

    //保存按钮
    private Button m_btnSave;
    //加载动画视图
    private ImageView m_ivLoading;
    //加载动画控制
    private AnimationDrawable m_loadAnim;

    //设备地址
    private EditText m_etDeviceAddress;
    //设备名称
    private EditText m_etDeviceName;
    //设备ID
    private String m_strDevId;
    //设备类型
    private int m_s32DeviceType;
    //设备接入类型
    private int m_s32DeviceAccessType;
    //设备通道数
    private int m_s32DevChs;
    //设备报警类型
    private int m_s32AlarmType;
    //设备所在区域
    private int m_s32AreaNum;
    //设备报警声音
    private int m_s32AlarmTone;
    //设备绑定测试通道
    private int m_s32RecordCh;
    //是否已成功添加设备
    private boolean m_bIsAdded;

    //按钮相应点击监听器
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The ACTIVITY_CLASS extra passes ACTIVITY_ADD_PERIPHERAL_DEVICE to the capture
                // screen. Its answer returns to onActivityResult under REQUEST_CODE, which fills
                // the address field.
                case R.id.ibtn_scan:
                    Intent intentScan = new Intent(MaAddPeripheralDevEnterActivity.this, MaCaptureActivity.class);
                    //该意图分类定义扫码后返回的活动
                    intentScan.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE);
                    //跳转到扫描二维码
                    startActivityForResult(intentScan, REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 数据处理
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //判断消息类型
            switch (msg.what)
            {
                // Replies arrive with code 4660 as a StructDocument whose last label names the
                // transaction, and only AddDev is handled here. The saving state is undone before
                // the outcome is checked, so a failure leaves the form and save button ready for
                // another try, while success closes the screen.
                case 4660:
                    //获取数据xml文档
                    StructDocument strDoc = (StructDocument) msg.obj;
                    //xml文档
                    Document doc = strDoc.getDocument();
                    //XML标签列表
                    String[] arrayLables = strDoc.getArrayLabels();
                    //获取传输类型
                    String strTransType = arrayLables[arrayLables.length-1];

                    //判断传输内容
                    if ("AddDev".equals(strTransType)) {
                        //完成添加初始响应
                        changeState(ACTION_SAVE_RESPONSE);
                        //判断请求是否成功
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLables)) {
                            //更改状态
                            m_bIsAdded = true;
                            //返回设备列表
                            finish();
                        }else {
                            //显示操作失败提示
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run, which does nothing here.
            return false;
        }
    });

    // 动作：保存--操作【发送数据】、显示【加载动画】
    private static final int ACTION_SAVE=1;
    // 动作：保存响应--操作【接收数据】、显示【保存按钮】
    private static final int ACTION_SAVE_RESPONSE=2;
    /**
     * 改变状态
     * @param action
     */
    private void changeState(int action) {
        // SAVE hides the save button while the animation runs, so a second request cannot be sent
        // before a reply arrives, and SAVE_RESPONSE undoes this. Only an AddDev reply triggers
        // SAVE_RESPONSE, so the button stays hidden until one arrives.
        switch (action) {
            case ACTION_SAVE:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case ACTION_SAVE_RESPONSE:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
