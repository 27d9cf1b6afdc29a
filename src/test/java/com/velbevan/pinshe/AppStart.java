package com.velbevan.pinshe;

import android.content.Intent;

import com.velbevan.pinshe.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app under Robolectric as Android runs it, with the server replacement.
 * The Application comes from the manifest, then the launcher activity; each screen reached is
 * printed. -Dstart.taps="a,b" taps those visible texts one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.print = true;
        host.shownPagesOnly = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, StartUpActivity.class);
        host.launch(StartUpActivity.class, launcher);
        host.settle(4000);
        for (String text : System.getProperty("start.taps", "").split(",")) {
            if (!text.trim().isEmpty()) {
                System.out.println("[tap] " + text.trim());
                host.tap(text.trim());
                host.settle(2000);
            }
        }
        host.close();
    }
}
