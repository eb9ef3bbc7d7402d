package com.mitario.baseapp;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start: launches the app under Robolectric against the server replacement, opens the
 * drawer page named by -Dstart.page (if any), saves the screen to target/screen.png and prints the
 * texts shown. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch().get();
        String page = System.getProperty("start.page", "");
        if (!page.isEmpty()) {
            AppHost.openPage(activity, page);
        }
        AppHost.run(Long.getLong("start.millis", 3000L));
        View screen = AppHost.screen(activity);
        AppHost.savePng(screen, new File("target/screen.png"));
        System.out.println("=== screen: target/screen.png");
        for (String text : AppHost.texts(screen)) {
            System.out.println(text);
        }
    }
}
