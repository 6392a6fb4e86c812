package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.sdspyalarmv2.PushService;
import com.sdspyalarmv2.R;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;
import com.view.RealSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MaSettingFragmentTest {
    private static Activity settings() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(200);
        return main;
    }

    @Test
    public void wifiSetupOffersSmartAndSoundScreens() {
        Activity main = settings();
        main.findViewById(R.id.rl_wifi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_smart).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaWifiSmartConfigEsptouchActivity);
        assertEquals(screen.getString(R.string.smartconfig_title), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        screen.findViewById(R.id.ib_left).performClick();
        AppHost.run(500);

        main.findViewById(R.id.rl_wifi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sound).performClick();
        screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaIpcAcousticCommunicationExActivity);
        assertEquals(screen.getString(R.string.smartconfig_sound_title), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        Activity main = settings();
        ImageView ivSwitch = main.findViewById(R.id.iv_push_switch);
        assertEquals(R.drawable.switch_on, shadowOf(ivSwitch.getDrawable()).getCreatedFromResId());

        AppHost.tap(main.findViewById(R.id.rl_push_switch));
        AppHost.runUntil(() -> main.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.switch_off, shadowOf(ivSwitch.getDrawable()).getCreatedFromResId());
        assertTrue(!SharedPreferencesUtil.isPushSwitch());
        assertTrue(AppHost.top() == main);

        ShadowToast.reset();
        main.findViewById(R.id.rl_push_switch).performClick();
        AppHost.runUntil(() -> main.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtil.isPushSwitch());
    }

    @Test
    public void exitEndsTheSessionAndTheNextStartAsksToLogIn() {
        Activity main = settings();
        assertNotNull(AppHost.service(PushService.class));
        main.findViewById(R.id.btn_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(!main.isFinishing());

        main.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);
        assertTrue(main.isFinishing());
        assertTrue(!SharedPreferencesUtil.isAutoLogin());
        assertNull(AppHost.service(PushService.class));

        Activity screen = AppHost.launch();
        assertTrue(screen.getClass().getName(), screen instanceof MaLoginActivity);
        assertEquals("demo", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());

        // the closed main screen hears no more replies: a wrong password shows one toast
        int s32Toasts = ShadowToast.shownToastCount();
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("wrong");
        screen.findViewById(R.id.btn_login).performClick();
        AppHost.run(3000);
        assertEquals(s32Toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void versionIsTheManifestsAndTheSnapshotsRowOpensThem() {
        Activity main = settings();
        assertEquals("Version V1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        Activity screen = AppHost.tap(main.findViewById(R.id.rl_local_shot_screen));
        assertTrue(screen.getClass().getName(), screen instanceof MaLocalShotScreenActivity);
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.setting_local_shot_screen)));
    }

    @Test
    public void localVideoListsASavedRecordingAndPlaysIt() throws Exception {
        Activity main = AppHost.login("demo", "123456");
        // a recording the live view saved earlier
        File file = new File(FileUtil.getLocalVideoPath(), "20260101080000.mp4");
        assertTrue(file.createNewFile());

        ((RadioButton) main.findViewById(R.id.rb_setting)).setChecked(true);
        AppHost.run(300);
        Activity screen = AppHost.tap(main.findViewById(R.id.rl_local_video));
        assertTrue(screen.getClass().getName(), screen instanceof MaLocalVideoActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(file.getName()));

        ((ListView) screen.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        RealSurface realSurface = ReflectionHelpers.getField(screen, "m_realSurface");
        assertTrue(realSurface.isPlay());
    }
}
