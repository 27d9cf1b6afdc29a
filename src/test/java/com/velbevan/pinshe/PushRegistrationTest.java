/*
 * Checks that the main-process setup, rerun under a chosen phone brand, stores that brand's vendor
 * push token, and that a later login request carries every stored token in its pushInfo object.
 * Before each initAppForMainProcess call the brand is switched through Robolectric's ShadowBuild,
 * and waitFor polls until the token shows up. The login body is caught by a local JDK HttpServer
 * that ApiConstants.API_BASE points at only inside the try block. A blocking queue hands that body
 * from the server thread to the test thread.
 */
package com.velbevan.pinshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velbevan.httpmanagerv2.ApiConstants;
import com.velbevan.httpmanagerv2.NetService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Registration at start: MyApplication starts the vendor push of the phone's brand; each token,
 * and Umeng's device token, is stored and goes out in pushInfo at login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Polls at most 500 times with 20 ms sleeps, about 10 s in all, and idles the main looper each
     * round so callbacks posted there can run. It returns without failing if the condition never
     * holds, so callers assert afterwards. The last idle runs whatever was posted after the
     * condition turned true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets both Build.BRAND and Build.MANUFACTURER before rerunning the setup, so the next
     * initAppForMainProcess sees the new brand in either field.
     */
    private static void startOn(MyApplication app, String brand) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        app.initAppForMainProcess();
    }

    @Test
    public void vendorTokenOfTheBrandIsStoredAndSentAtLogin() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // An emulator's brand starts no vendor push.
        assertEquals("", UserManager.getHuaweiPushToken(app) + UserManager.getOppoPushToken(app)
                + UserManager.getVivoPushToken(app));

        startOn(app, "HUAWEI");
        waitFor(() -> !UserManager.getHuaweiPushToken(app).isEmpty());
        assertFalse(UserManager.getHuaweiPushToken(app).isEmpty());
        // At this point only the Huawei token is set, so the other two still join to the empty
        // string.
        assertEquals("", UserManager.getOppoPushToken(app) + UserManager.getVivoPushToken(app));
        startOn(app, "OPPO");
        waitFor(() -> !UserManager.getOppoPushToken(app).isEmpty());
        startOn(app, "vivo");
        waitFor(() -> !UserManager.getVivoPushToken(app).isEmpty());

        // The login request as it goes out.
        BlockingQueue<String> sent = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // base URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(out);
            }
            // A length of -1 sends headers with an empty body, and the request body is queued only
            // after the exchange is closed.
            ex.sendResponseHeaders(200, -1);
            ex.close();
            // The queue holds at most 4 bodies; add throws once it is full.
            sent.add(out.toString("UTF-8"));
        });
        http.start();
        String base = ApiConstants.API_BASE;
        // The old base is saved first and restored in finally, so later tests reach their usual
        // server even if an assertion fails.
        ApiConstants.API_BASE = "http://127.0.0.1:" + http.getAddress().getPort() + "/do";
        try {
            NetService.sendLoginRequest("13800138000", "123456", null);
            // poll gives null when no request arrives within 10 s, and parsing then fails the test
            // instead of hanging it.
            JSONObject push = new JSONObject(sent.poll(10, TimeUnit.SECONDS)).getJSONObject("pushInfo");
            String umeng = UserManager.getUmengPushDeviceToken(app);
            assertFalse(umeng.isEmpty());
            assertEquals(umeng, push.getString("deviceToken"));
            assertEquals(UserManager.getHuaweiPushToken(app), push.getString("huaweiTokenId"));
            assertEquals(UserManager.getOppoPushToken(app), push.getString("oppoTokenId"));
            assertEquals(UserManager.getVivoPushToken(app), push.getString("vivoTokenId"));
        } finally {
            ApiConstants.API_BASE = base;
            http.stop(0);
        }
    }
}
