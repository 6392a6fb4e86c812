package com.quarevex;

import android.support.v4.app.Fragment;

/**
 * Base of the arm/disarm fragments of the video screens; the screen passes the panel's alarm
 * state and area changes through it.
 */
public abstract class MaArmBaseFragment extends Fragment {

    /**
     * Keeps the alarm state and shows it when the view exists
     */
    public abstract void setAlarmState(int s32AlarmState);

    /**
     * Shows an alarm state that came in (broadcast) on the buttons
     */
    public abstract void setAlarmStateView(int s32AlarmState);

    /**
     * The areas changed: fragments that list areas read them again
     */
    public void updateArea() {
    }

    /**
     * The device's privacy mode changed: fragments that show it refresh
     */
    public void updatePrivacyFunction() {
    }
}
