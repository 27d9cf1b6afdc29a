package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velbevan.pinshe.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, the agreement on a first launch, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    private void launch() {
        host.launch(StartUpActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.settle(3000);
    }

    @Test
    public void firstLaunchAsksAgreementAndSecondLaunchGoesStraightToMain() {
        launch();
        assertTrue(host.top() instanceof StartUpActivity);
        // the agreement text comes from the server's appConfig
        assertTrue(host.texts().toString(), host.texts().contains("欢迎使用。请阅读并同意用户协议和隐私政策后开始使用。"));
        host.tap("同意");
        assertTrue(host.top() instanceof MainActivity);

        // the user leaves the app and starts it again
        while (!host.stack.isEmpty()) {
            host.stack.remove(host.stack.size() - 1).pause().stop().destroy();
        }
        launch();
        assertTrue(host.top() instanceof MainActivity);
    }
}
