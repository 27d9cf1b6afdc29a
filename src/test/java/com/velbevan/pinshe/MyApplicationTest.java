package com.velbevan.pinshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyApplication.onCreate, as Robolectric runs it from the manifest, does the main-process setup. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void mainProcessSetupStoresIdsInitsImAndRegistersPush() {
        MyApplication app = MyApplication.getInstance();
        String uuid = UserManager.getUUID(app);
        assertFalse(TextUtils.isEmpty(uuid));
        assertSame(app, TUIKit.getAppContext());
        assertNotNull(TUIKit.getConfigs());
        // The OAID that the MSA stand-in reports is stored.
        assertFalse(TextUtils.isEmpty(UserManager.getOAID(app)));

        // Umeng's registration answers on the main looper; the app's callback stores the token.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TextUtils.isEmpty(UserManager.getUmengPushDeviceToken(app)));

        // A second run keeps the device's UUID.
        app.initAppForMainProcess();
        assertEquals(uuid, UserManager.getUUID(app));
    }
}
