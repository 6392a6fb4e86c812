/*
 * Lets the user set off a smoke switch on the device by holding a control area for about one
 * second and then confirming twice. On creation it registers m_handler with the NetManage
 * singleton and asks for the device list. Source types 0 and 1 send an XML AreaDevList request;
 * any other type sends a smoke device group request, which also sets m_bIsGSM. m_handler takes the
 * first matching switch from the reply, stores its number in m_s32DevNo and sets
 * m_bCtrlSmokeSwitchEn, which the touch listener needs before it starts the countdown run by
 * m_seekBarHandler. A finished countdown opens confirmDialog, then showCtrlDialog, which sends the
 * control request on the path m_bIsGSM selects.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaFishEyeExActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmokeSwitch;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.CircularSeekBar;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 烟感系统开关页面
 */


public class MaSmokeSwitchFragment extends MaBaseFragment {

    /**
     * Host activity, cast in onCreateView; it supplies the device id and source type and is the
     * context for every dialog.
     */
    private MaFishEyeExActivity m_fishEyeActivity;
    /**
     * Shown once a control request is sent, and cancelled by any XML reply or control result that
     * m_handler receives, or by onDestroy.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * False until a device list reply holds a matching switch; touches before that only show a
     * hint.
     */
    private boolean m_bCtrlSmokeSwitchEn;

    /**
     * Device number taken from the list reply and sent as the target of the control request.
     */
    private int m_s32DevNo;

    private CircularSeekBar m_circularSeekBar;

    /**
     * Set only by reqAreaDevListStruct; in showCtrlDialog it selects reqCtrlSmoke instead of the
     * XML CtrlDev request.
     */
    private boolean m_bIsGSM;

    /**
     * Remaining countdown in milliseconds, also used as the seek bar progress against the maximum
     * SEEK_BAR_TOTAL_TIME.
     */
    private int m_s32SeekBarCurrentTime;

    private final int SEEK_BAR_START = 0x01;
    private final int SEEK_BAR_MORE = 0x02;
    private final int SEEK_BAR_STOP = 0x03;
    private final int SEEK_BAR_FINISH = 0x04;

    /**
     * With a 50 ms step the countdown from 1000 takes 20 ticks to reach 0, and one more tick 50 ms
     * later sees 0 and posts SEEK_BAR_FINISH, so the press must be held about 1050 ms.
     */
    private final int SEEK_BAR_TOTAL_TIME = 1000;
    private final int SEEK_BAR_DELAY_TIME = 50;

    /**
     * Runs the hold countdown on the thread that created the fragment: START fills the bar, each
     * MORE takes 50 off and posts itself again, STOP aborts, and FINISH opens the first
     * confirmation.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);

                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);

                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;

                case SEEK_BAR_MORE:
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);

                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        // Progress is already 0 here, so no further MORE is posted and the
                        // countdown ends.
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }

                    break;

                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Only pending MORE ticks are removed, which ends the countdown before it
                    // reaches zero; the next START refills the bar to 1000.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);

                    break;

                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);

                    // The hold has completed, so the two-step confirmation starts; no request is
                    // sent until both dialogs are accepted.
                    confirmDialog();

                    break;

                default:
                    break;
            }

            return false;
        }
    });

    public static MaSmokeSwitchFragment newInstance() {
        return new MaSmokeSwitchFragment();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cast without a check, so this fragment can only be hosted by MaFishEyeExActivity.
        m_fishEyeActivity = (MaFishEyeExActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_ma_smoke_swich, container, false);

        // The click listener does nothing; presses are handled by the touch listener set below.
        LinearLayout linearLayout = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_ctrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Progress is counted in the same milliseconds as the countdown, so a value of 1000 shows
        // a full ring.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        m_loadingDialog = new LoadingDialog(m_fishEyeActivity);

        // A press starts the countdown and a release stops it, but only once a switch is known.
        // Returning false passes each event on to the view's own touch handling, so ACTION_UP
        // arrives only while that handling claims the gesture.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bCtrlSmokeSwitchEn) {

                            m_circularSeekBar.setVisibility(View.GONE);

                            m_seekBarHandler.sendEmptyMessage(SEEK_BAR_START);
                        } else {
                            ToastUtil.showTips(R.string.setting_smoke_switch_en);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        if (m_bCtrlSmokeSwitchEn) {
                            m_seekBarHandler.sendEmptyMessage(SEEK_BAR_STOP);
                        }

                        break;
                }

                return false;
            }
        });

        // Registered before either request below, so the reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        int s32SourceType = m_fishEyeActivity.getSourceType();

        if (s32SourceType == 0 || s32SourceType == 1) {
            reqAreaDevList();
        } else {
            // 探测器列表
            reqAreaDevListStruct();
        }

        return view;
    }

    private void reqAreaDevList() {
        HashMap<String, String> hashMap = new HashMap<>();

        // Asks for area 1 from offset 0; the label array names the reply fields, and m_handler
        // reads the device entries from Ln.
        hashMap.put("AreaNo", XmlDevice.setS32Value(1));
        hashMap.put("Offset", XmlDevice.setS32Value(0));

        byte[] bytReq = XmlDevice.setSimplePara(m_fishEyeActivity.getDevId(), "Home",
                "AreaDevList", hashMap,
                new String[]{"AreaNo", "Total", "Offset", "Ln"});
        // Sent with request code 41222, the same code that reqCtrlSmokeSwitch uses.
        NetManage.getSingleton().reqTap(bytReq, 41222);
    }

    private void reqAreaDevListStruct() {
        m_bIsGSM = true;

        // The device id is set on the singleton first, because reqGetSmokeDevGroup takes only the
        // handler.
        NetManage.getSingleton().setDeviceId(m_fishEyeActivity.getDevId());
        NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
    }

    /**
     * Handles replies from NetManage: 4660 carries an XML document whose last label names the
     * request, 36912 a smoke switch group, and 36913 a control result in arg1, where 0 counts as
     * success.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int s32What = msg.what;

            if (s32What == 4660) {
                StructDocument structDocument = (StructDocument) msg.obj;

                Document document = structDocument.getDocument();
                String[] strLabels = structDocument.getArrayLabels();
                // The last label tells which request the document answers; an empty label array
                // would throw here.
                String lastLabel = strLabels[strLabels.length - 1];

                // Every XML reply ends the loading state, including the CtrlDev result that
                // follows a confirmed control.
                m_loadingDialog.cancel();

                if ("CtrlDev".equals(lastLabel)) {
                    XmlDevice.showXmlResultToastTips(document, strLabels);

                } else if ("AreaDevList".equals(lastLabel)) {
                    HashMap<String, Object> hashLnMap = XmlDevice.parseLnListNoType(
                            structDocument.getDocument(), strLabels);
                    List<HashMap<String, String>> lsLnInfo = (List<HashMap<String, String>>)
                            hashLnMap.get("Ln");

                    for (HashMap<String, String> hmLn : lsLnInfo) {
                        int s32Type;

                        try {
                            // A missing or non-numeric CtlType counts as 0, so the entry is
                            // skipped. Entries with CtlType 10 are the ones this page controls,
                            // and the loop returns on the first of them, so any later match is
                            // ignored.
                            s32Type = Integer.parseInt(hmLn.get("CtlType"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            s32Type = 0;
                        }

                        if (s32Type == 10) {
                            // parseLnListNoType gives plain values, as CtlType above
                            m_s32DevNo = XmlDevice.changeStrToS32(hmLn.get("DevNo"));

                            // 有烟感开关了
                            ToastUtil.showTips(R.string.setting_smoke_switch_get);
                            m_bCtrlSmokeSwitchEn = true;

                            return false;
                        }
                    }

                } else {
                    LogUtil.d("lastLabel=" + lastLabel);
                }
            } else if (s32What == 36913) {
                m_loadingDialog.cancel();

                if (msg.arg1 == 0) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }

            } else if (s32What == 36912) {
                StructSmokeSwitch stSmokeSwitchGroup = (StructSmokeSwitch) msg.obj;
                StructSmokeSwitch.SmokeSwitch[] stSmokeSwitches;

                // A null group is ignored and the control stays disabled.
                if (null == stSmokeSwitchGroup) {
                    return false;
                }

                stSmokeSwitches = stSmokeSwitchGroup.getStSmokeSwitch();

                for (int i = 0; i < stSmokeSwitches.length; i++) {
                    // A slot with both area and device number 0 counts as empty, and the first
                    // non-empty slot is taken; for example, slots (0,0) and (2,5) give m_s32DevNo
                    // 5.
                    if (stSmokeSwitches[i].getAreaNo() != 0 || stSmokeSwitches[i].getDevNo() != 0) {
                        m_s32DevNo = stSmokeSwitches[i].getDevNo();

                        // 有烟感开关了
                        ToastUtil.showTips(R.string.setting_smoke_switch_get);
                        m_bCtrlSmokeSwitchEn = true;

                        return false;
                    }
                }
            } else {
                LogUtil.d("message.what=" + s32What);
            }

            return false;
        }
    });

    /**
     * First of two confirmations. Its positive button opens showCtrlDialog; cancelling drops the
     * attempt, so the hold must be repeated.
     */
    private void confirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);

        builder.setMessage(R.string.setting_smoke_switch_sure);
        builder.setTitle(R.string.all_tips);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCtrlDialog();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showCtrlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);

        builder.setMessage(R.string.setting_smoke_switch_open_sure);
        builder.setTitle(R.string.all_tips);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // m_bIsGSM records which list request found the switch, so the control request for
                // m_s32DevNo goes out in the matching form.
                if (m_bIsGSM) {
                    NetManage.getSingleton().reqCtrlSmoke(m_s32DevNo, 1);
                } else {
                    reqCtrlSmokeSwitch(m_s32DevNo);
                }

                // The toast only confirms the send; the outcome appears later through m_handler,
                // which also cancels the loading dialog shown next.
                ToastUtil.showTips(R.string.all_send_success);

                m_loadingDialog.show();

                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void reqCtrlSmokeSwitch(int s32Id) {
        HashMap<String, String> hashMap = new HashMap<>();

        // Sets OnOffStatus 1 on device s32Id at Index 0; m_handler shows a reply labelled CtrlDev
        // through showXmlResultToastTips.
        hashMap.put("DevNo", XmlDevice.setS32Value(s32Id));
        hashMap.put("OnOffStatus", XmlDevice.setS32Value(1));
        hashMap.put("Index", XmlDevice.setS32Value(0));

        byte[] bytReq = XmlDevice.setSimplePara(m_fishEyeActivity.getDevId(), "Home",
                "CtrlDev", hashMap);
        NetManage.getSingleton().reqTap(bytReq, 41222);
    }

    @Override
    public void onResume() {
        // Registered again on every resume: a screen opened over this page (the settings)
        // registers its own handler, so replies come here again only once it is back on top.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Closes a loading dialog still waiting for a control reply so it does not outlive the
        // page.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
        }

        super.onDestroy();
    }
}
