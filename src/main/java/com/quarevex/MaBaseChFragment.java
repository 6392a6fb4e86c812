package com.quarevex;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Base of the channel list fragments of the video screens. A channel the user picks goes to the
 * handler the screen registered.
 */
public abstract class MaBaseChFragment extends Fragment {

    public abstract void registerHandler(Handler handler);

    /**
     * @param s32ChCnt number of channels the list shows
     */
    public abstract void setChs(int s32ChCnt);

    /**
     * Keeps the selected channel
     */
    public abstract void setSelectCh(int s32ChSelect);

    /**
     * Keeps the selected channel and marks it in the list
     */
    public abstract void setSelectChView(int s32ChSelect);
}
