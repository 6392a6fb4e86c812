package com;

import android.app.Activity;
import com.sdspyalarmv2.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScratchShots {
    @Test
    public void shots() throws Exception {
        Activity main = AppHost.login("demo", "123456");
        AppHost.savePng(main, "target/s_main.png");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(300);
        AppHost.savePng(main, "target/s_setting.png");
        main.findViewById(R.id.rl_about).performClick();
        Activity about = AppHost.run(800);
        AppHost.savePng(about, "target/s_about.png");
        about.finish();
        AppHost.run(300);
        main.findViewById(R.id.rl_account_info).performClick();
        Activity info = AppHost.run(800);
        AppHost.savePng(info, "target/s_info.png");
        System.out.println("SCREENS " + about.getClass() + " " + info.getClass() + " " + AppHost.texts(info));
    }
}
