package com.activity.wpro;

import com.activity.wpro.slidingmenu.SlidingFragmentActivity;

/**
 * Base of the live video screen with the device menu; its fragments (arm, channels, talkback)
 * ask it for the device and the audio through these methods.
 */
public abstract class WpBaseVideoActivity extends SlidingFragmentActivity {

    public abstract String getDevName();

    public abstract long getDevType();

    public abstract boolean isGSM();

    public abstract int getVideoChs();

    public abstract boolean isShareDev();

    public abstract boolean isOpenAudio();

    /**
     * @param bIsOpenAudio the current audio state: true closes the audio, false opens it
     */
    public abstract void ctrlAudio(boolean bIsOpenAudio);

    public abstract void setDevPrivacy(boolean bIsPrivacy);

    public abstract void setSelectCh(int s32Ch);
}
