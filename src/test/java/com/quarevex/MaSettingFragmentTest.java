package com.quarevex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.AppHost;
import com.activity.defense.MaLocalVideoActivity;
import com.sdspyalarmv2.R;
import com.util.FileUtil;
import com.view.RealSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MaSettingFragmentTest {
    @Test
    public void localVideoListsASavedRecordingAndPlaysIt() throws Exception {
        Activity main = AppHost.login("demo", "123456");
        // a recording the live view saved earlier
        File file = new File(FileUtil.getLocalVideoPath(), "20260101080000.mp4");
        assertTrue(file.createNewFile());

        ((RadioButton) main.findViewById(R.id.rb_setting)).setChecked(true);
        AppHost.run(300);
        main.findViewById(R.id.rl_local_video).performClick();
        Activity screen = AppHost.run(500);
        assertTrue(screen.getClass().getName(), screen instanceof MaLocalVideoActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(file.getName()));

        ((ListView) screen.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        RealSurface realSurface = ReflectionHelpers.getField(screen, "m_realSurface");
        assertTrue(realSurface.isPlay());
    }
}
