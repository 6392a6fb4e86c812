package com.activity.defense;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;
import com.view.VideoBaseView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the live video screens. Their fragments (arm, channels, talkback, functions ...) ask the
 * screen for the device and the video through these methods.
 */
public abstract class MaBaseVideoActivity extends MaBaseFragmentActivity {
    private boolean m_bIsLandScapeEn;

    public abstract String getDevId();

    public abstract String getDevName();

    public abstract long getDevType();

    public abstract boolean isOpenAudio();

    /**
     * @param bIsOpenAudio the current audio state: true closes the audio, false opens it
     */
    public abstract void ctrlAudio(boolean bIsOpenAudio);

    public abstract boolean isDevPrivacy();

    public abstract void setDevPrivacy(boolean bIsPrivacy);

    public boolean isShareDev() {
        return false;
    }

    public boolean isGSM() {
        return false;
    }

    public int getVideoChs() {
        return 1;
    }

    public void setSelectCh(int s32Ch) {
    }

    /**
     * 开始对讲: screens with their own speaker override this; the talkback view plays by itself
     */
    public void startTalkback() {
    }

    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return new ArrayList<StructAlarmInfo>();
    }

    public List<StructDeviceClassify> getSwitchData() {
        return new ArrayList<StructDeviceClassify>();
    }

    /**
     * The device's source type from the device data the screen was started with
     */
    public int getSourceType() {
        String strValue = getDevData("SourceType");
        return XmlDevice.changeStrToS32(strValue);
    }

    public String getP2pId() {
        return getDevData("P2pId");
    }

    public String getP2pUserPwd() {
        return getDevData("P2pUserPwd");
    }

    public boolean isLandScape() {
        return m_bIsLandScapeEn
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setLandScapeEn(boolean bEn) {
        m_bIsLandScapeEn = bEn;
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * The video view of the screen: the playing one, else the first one
     */
    public VideoBaseView getVideoView() {
        List<VideoBaseView> listView = new ArrayList<VideoBaseView>();
        findVideoViews(getWindow().getDecorView(), listView);
        for (VideoBaseView videoView : listView) {
            if (videoView.isPlay()) {
                return videoView;
            }
        }
        return listView.isEmpty() ? null : listView.get(0);
    }

    /**
     * 截图
     */
    public void videoShotScreen() {
        VideoBaseView videoView = getVideoView();
        if (videoView != null && videoView.isPlay()) {
            videoView.shotScreen();
        }
    }

    /**
     * 录像: starts or stops the recording of the playing video
     */
    public void videoRecord() {
        VideoBaseView videoView = getVideoView();
        if (videoView == null || !videoView.isPlay()) {
            return;
        }
        if (videoView.isRecord()) {
            videoView.stopRecord();
        } else {
            videoView.startRecord();
        }
    }

    private void findVideoViews(View view, List<VideoBaseView> listView) {
        if (view instanceof VideoBaseView) {
            listView.add((VideoBaseView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findVideoViews(group.getChildAt(i), listView);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private String getDevData(String strKey) {
        Serializable data = getIntent().getSerializableExtra("IT_HMDATA");
        if (data instanceof HashMap) {
            Object value = ((HashMap<String, Object>) data).get(strKey);
            return value instanceof String ? (String) value : null;
        }
        return null;
    }
}
