package com.system.qmqb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The app's start (README): the server stand-in plus a launcher activity under Robolectric, printing
 * what the screen shows. -Dlauncher=qmqb|xm|xmqb picks the tree's HomeNewActivity (qmqb by default).
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsHomeScreenFromServerData() throws Exception {
        String tree = System.getProperty("launcher", "qmqb");
        Class<? extends Activity> launcher = Class.forName("com.system." + tree + ".activity.HomeNewActivity")
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).toString().contains("成功借款"));
        settle();
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("== " + launcher.getName() + " shows ==");
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue(texts.toString(), texts.size() > 10);
    }
}
