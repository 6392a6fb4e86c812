/*
 * Device home screen. It reads the chosen device's fields from a serialized HashMap extra and
 * shows one of four fragments (live view, peripherals, scenes, arming) in a single container,
 * chosen by a radio group. The overridden getters expose those fields, together with the privacy
 * and landscape flags, to callers of the base video activity. Storage and audio permissions go
 * through PermissionHelper. The live tab does not open until audio is granted, and
 * requestPermissionsSuccess opens it again. A broadcast receiver forwards alarm-status and area
 * updates for this device to the arming fragment, and rotation switches a full-screen layout on
 * and off.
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
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.activity.scene.MaSceneFragment;
import com.database.MaDataBase;
import com.quarevex.MaArmBaseFragment;
import com.quarevex.MaArmMaxJsonFragment;
import com.quarevex.MaHomeRealFragment;
import com.quarevex.MaPeripheralDevJsonFragment;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;

import java.util.HashMap;

public class MaVideoHomeActivity extends MaBaseVideoActivity implements PermissionInterface {
    private PermissionHelper mPermissionHelper;

    /**
     * Maps the checked button's position in the group, not its id, to a tab. Each fragment is
     * created on first use and reused on later switches. Position 0 checks the audio permission
     * first; without it, the listener starts the request and returns before m_s32SelectTap
     * changes, so the previous tab index is kept.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final int index = group.indexOfChild(group.findViewById(checkedId));
            if (index == 0) {
                if (!PermissionUtil.isHasAudioPermission()) {
                    mPermissionHelper.requestPermissions();
                    return;
                }
                if (m_homeRealFragment == null) {
                    m_homeRealFragment = new MaHomeRealFragment();
                }
                // commitAllowingStateLoss lets the switch proceed even after the activity state
                // has been saved, at the cost that the change is not kept if the activity is
                // restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_homeRealFragment).commitAllowingStateLoss();
            } else

                if (index == 1) {
                    if (m_peripheralDevJsonFragment == null) {
                        m_peripheralDevJsonFragment = new MaPeripheralDevJsonFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_peripheralDevJsonFragment).commitAllowingStateLoss();
                } else

                    if (index == 2) {
                        if (m_sceneFragment == null) {
                            m_sceneFragment = new MaSceneFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_sceneFragment).commitAllowingStateLoss();
                    } else if (index == 3) {
                        if (m_armFragment == null) {
                            m_armFragment = new MaArmMaxJsonFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
                    }
            // The receiver, onConfigurationChanged and onKeyDown read this index to decide which
            // fragment may be called.
            m_s32SelectTap = index;
        }
    };
    /**
     * Device record from the IT_HMDATA extra. It must be present, because onCreate reads it
     * without a null check.
     */
    private HashMap<String, Object> m_hmData;
    private String m_strDevAlias;
    private String m_strDevId;
    /**
     * Channel count; 4 when the converted Channels value is 0.
     */
    private int m_s32Chs;
    private boolean m_bIsPrivacy;
    /**
     * Position of the tab that is showing, 0 to 3.
     */
    private int m_s32SelectTap;
    /**
     * True unless the source type is 0 or 1.
     */
    private boolean m_bIsGSM;
    private int m_s32SourceType;
    private long m_s64DevType;

    private RadioGroup m_rgFragmentCtrl;
    private MaHomeRealFragment m_homeRealFragment;
    private MaPeripheralDevJsonFragment m_peripheralDevJsonFragment;
    private MaSceneFragment m_sceneFragment;
    private boolean m_bIsShareDev;
    private boolean m_bIsLandScape;
    private MaArmBaseFragment m_armFragment;

    private ReceiveBroadCast m_receiveBroadCast;

    private LinearLayout m_titleBar;

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // A device counts as shared when its record has a FromAccount key, whatever the key's
        // value.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        setContentView(R.layout.activity_ma_video_home);

        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        // The settings screen receives the device id, channels, type, source, P2P id and share
        // flag. Its return triggers onActivityResult, which reloads the privacy flag.
        Button btnSettings = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettings = new Intent(MaVideoHomeActivity.this, MaSettingDvrJsonActivity.class);
                intentSettings.putExtra("IT_DEV_ID", m_strDevId);
                intentSettings.putExtra("IT_DEV_CH", m_s32Chs);
                intentSettings.putExtra("IT_DEV_TYPE", m_s64DevType);
                intentSettings.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                intentSettings.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                intentSettings.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                startActivityForResult(intentSettings, 0);
            }
        });
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.setText(R.string.all_setting);

        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        setTitle(m_strDevAlias);
        setBackButton();
        // Privacy is on only for the exact string "1"; a missing key gives false.
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
        int s32Channels = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        // When the converted Channels value is 0, 4 channels are used; any other value is kept as
        // it is.
        m_s32Chs = s32Channels == 0 ? 4 : s32Channels;
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // For example, source type 2 sets m_bIsGSM, while 0 or 1 clears it.
        m_bIsGSM = !(m_s32SourceType == 0 || m_s32SourceType == 1);
        // Created before the first tab is checked: its listener asks for the audio permission.
        mPermissionHelper = new PermissionHelper(this, this);
        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // The listener is attached before the first button is checked, so checking it fires the
        // listener at once. The live tab, or the permission request, therefore runs inside
        // onCreate.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        RadioButton radioButton = (RadioButton) m_rgFragmentCtrl.getChildAt(0);
        radioButton.setChecked(true);

        registerReceiver();

        mPermissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Privacy may have changed in settings, so it is read again from the database for any
        // request code and result code.
        m_bIsPrivacy = new MaDataBase().isDevPrivacy(m_strDevId);
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_AREA");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        registerReceiver(m_receiveBroadCast, filter);
    }

    /**
     * Updates reach the arming fragment only while tab 3 is showing and the broadcast's IT_DEV_ID
     * matches this device. m_armFragment is non-null at that point, because the tab-3 branch
     * creates it before m_s32SelectTap is set to 3.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(action)) {
                String data = intent.getStringExtra("IT_DEV_ID");
                // The default of -1 marks a missing AlarmStatus extra, and such a broadcast is
                // ignored.
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_s32SelectTap == 3 && m_strDevId.equals(data) && s32AlarmStatus > -1) {
                    m_armFragment.setAlarmStateView(s32AlarmStatus);
                }
            } else if ("ACTION_UPDATE_AREA".equals(action)) {
                String data = intent.getStringExtra("IT_DEV_ID");
                if (m_s32SelectTap == 3 && m_strDevId.equals(data)) {
                    m_armFragment.updateArea();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that threw before registerReceiver ran.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }

    /**
     * Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they were.
     */
    private void showBar(){
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }
    private void hideBar(){
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Landscape hides the title bar and the tab bar, sends the live fragment to full screen only
     * when it is the current tab, and hides the status bar. Portrait reverses each of these steps.
     * Both paths then reset sensor orientation, clear FLAG_LAYOUT_NO_LIMITS and keep the screen on
     * before the base class handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_titleBar.setVisibility(View.GONE);
            m_rgFragmentCtrl.setVisibility(View.GONE);
            if (m_homeRealFragment != null && m_s32SelectTap == 0) {
                m_homeRealFragment.enterFullScreen();
            }
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_titleBar.setVisibility(View.VISIBLE);
            m_rgFragmentCtrl.setVisibility(View.VISIBLE);
            if (m_homeRealFragment != null && m_s32SelectTap == 0) {
                m_homeRealFragment.exitFullScreen();
            }
            showBar();
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press and ignores auto-repeats. In landscape it calls the
        // base class's exitFullScreen, plus the live fragment's when tab 0 is showing; in portrait
        // it finishes the activity. The method returns false for every key, so none is reported as
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
                if (m_homeRealFragment != null && m_s32SelectTap == 0)
                    m_homeRealFragment.exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }


    /**
     * These overrides expose the fields set up in onCreate. setDevPrivacy and setLandScapeEn let
     * callers change flags that onActivityResult and onConfigurationChanged also write.
     */
    @Override
    public void setDevPrivacy(boolean bEn) {
        m_bIsPrivacy = bEn;
    }

    @Override
    public boolean isDevPrivacy() {
        return m_bIsPrivacy;
    }

    @Override
    public long getDevType() {
        return m_s64DevType;
    }

    @Override
    public boolean isGSM() {
        return m_bIsGSM;
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
    }

    @Override
    public String getDevName() {
        return m_strDevAlias;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public boolean isShareDev() {
        return m_bIsShareDev;
    }

    @Override
    public boolean isLandScape() {
        return m_bIsLandScape;
    }

    @Override
    public void setLandScapeEn(boolean bEn) {
        m_bIsLandScape = bEn;
    }

    @Override
    public String getP2pId() {
        // Read from the map on each call, so a record without P2pId gives null.
        return (String) m_hmData.get("P2pId");
    }

    @Override
    public String getP2pUserPwd() {
        return (String) m_hmData.get("P2pUserPwd");
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        // Opens the live tab only if it was never created and the first button is still checked.
        // The listener is called directly because the checked state did not change, so the group
        // itself fires no callback.
        if (m_homeRealFragment == null && m_rgFragmentCtrl != null
                && m_rgFragmentCtrl.getCheckedRadioButtonId() == m_rgFragmentCtrl.getChildAt(0).getId()) {
            m_checkedChangeListener.onCheckedChanged(m_rgFragmentCtrl, m_rgFragmentCtrl.getCheckedRadioButtonId());
        }
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that the helper does not claim are passed on to the base class.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            // 权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void ctrlAudio(boolean open) {

    }

    @Override
    public boolean isOpenAudio() {
        return false;
    }
}
