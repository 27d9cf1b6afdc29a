/*
 * Checks how pushes from the Umeng, Huawei HMS and OPPO push classes reach the app, and what the
 * app does with them. Outcomes are notifications posted to the shadowed NotificationManager,
 * screens opened from a tapped notification, tokens stored through UserManager and handed to the
 * IM SDK's offline push config, and a notification prompt on vivo. setUp fetches the
 * NotificationManager and logs out of the IM SDK before each test. HMS deliveries arrive as
 * started service intents that do nothing until runStartedServices runs them. brand sets the
 * device brand that the vendor-specific paths depend on.
 */
package com.velbevan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.push.HmsMessageService;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.activity.AppealResultActivity;
import com.velbevan.pinshe.activity.AppraisalOrderDetailActivity;
import com.velbevan.pinshe.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Pushes reaching the app through the push stand-ins, and the notifications they give. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppHost host = new AppHost();
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Logging out with a null callback clears any IM user left from an earlier test. This lets
        // tokenGoesToImOnceTheMainScreenLogsIn see the login happen.
        V2TIMManager.getInstance().logout(null);
    }

    /**
     * Sets both Build.BRAND and Build.MANUFACTURER, so a check on either one sees the same vendor.
     */
    private static void brand(String brand) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
    }

    /**
     * Builds a UMessage from JSON in the shape this test delivers: a msg_id, a display_type, and a
     * body parsed from the given JSON text.
     */
    private static UMessage umeng(String id, String displayType, String body) throws Exception {
        return new UMessage(new JSONObject().put("msg_id", id).put("display_type", displayType)
                .put("body", new JSONObject(body)));
    }

    /** A Umeng notification with a custom action arrives and the user taps it. */
    private void tapUmengAction(String id, String action) throws Exception {
        // Delivers a notification-type message whose after_open is go_custom with the given
        // activity URI. The test then fires the content intent of the notification posted under
        // id.hashCode(), just as a tap would.
        PushAgent.getInstance(host.app).deliver(umeng(id, "notification",
                "{\"title\":\"鉴定通知\",\"after_open\":\"go_custom\",\"activity\":\"" + action + "\"}"));
        shadowOf(nm).getNotification(id.hashCode()).contentIntent.send();
        host.settle(1500);
    }

    /** Runs the services that the app or a push stand-in started, as Android would. */
    private void runStartedServices() throws Exception {
        Intent intent;
        // Drains every service start the shadow application recorded. Each intent's component
        // class is built as a Service and run through create and one startCommand with flags 0 and
        // start id 1. Services started along the way are picked up by the same loop. Idling the
        // main looper afterwards runs whatever they posted.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void umengCustomActionOpensTheLinkedOrderOrAppeal() throws Exception {
        host.login("13800138000");
        // A logged-in user is needed before the order detail can load. The order number must then
        // show on the opened screen.
        tapUmengAction("m1", "pinshe://appraisaldetail.page.com?appraisalOrderNum=JD100003&from=push");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        host.waitFor(() -> host.texts().toString().contains("JD100003"));

        tapUmengAction("m2", "pinshe://appealdetail.page.com?appealId=AP1&from=push");
        assertTrue(host.top() instanceof AppealResultActivity);
        host.waitFor(() -> host.texts().contains("已复核，维持原鉴定结果"));

        // An action without the "&" after its id opens nothing.
        int screens = host.stack.size();
        tapUmengAction("m3", "pinshe://appraisaldetail.page.com?appraisalOrderNum=JD100001");
        // No screen is added: the stack size stays the same, and the appeal screen from the
        // previous tap stays on top.
        assertEquals(screens, host.stack.size());
        assertTrue(host.top() instanceof AppealResultActivity);
    }

    @Test
    public void umengCustomMessageIsShownAsNotificationAndCounted() throws Exception {
        ShadowLog.clear();
        // A custom-type message carries only its text. The app posts it as notification 10001 with
        // that text as the title, and something gets logged under the UTrack tag.
        PushAgent.getInstance(host.app).deliver(umeng("c1", UMessage.DISPLAY_TYPE_CUSTOM, "{\"custom\":\"鉴定结果已出\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(nm).getNotification(10001);
        assertEquals("鉴定结果已出", shown.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(ShadowLog.getLogsForTag("UTrack").isEmpty());
    }

    @Test
    public void huaweiAndOppoServicesStoreTokensAndHuaweiMessagesAreGathered() throws Exception {
        brand("HUAWEI");
        HmsMessageService.sendToApp(host.app, HmsMessageService.EXTRA_TOKEN, "hw-token-1");
        // An empty token follows the good one, and the stored token stays hw-token-1, so an empty
        // token does not overwrite it.
        HmsMessageService.sendToApp(host.app, HmsMessageService.EXTRA_TOKEN, "");
        runStartedServices();
        assertEquals("hw-token-1", UserManager.getHuaweiPushToken(host.app));

        // Two messages close together make one notification.
        HmsMessageService.sendToApp(host.app, HmsMessageService.EXTRA_MESSAGE, "{\"title\":\"鉴定师\",\"content\":\"请补充图片\"}");
        HmsMessageService.sendToApp(host.app, HmsMessageService.EXTRA_MESSAGE, "{\"title\":\"鉴定师\",\"content\":\"结果已出\"}");
        runStartedServices();
        // One second of looper time passes so that work the app delayed can run. The two messages
        // end as one notification: the shared title, then [2条] before the latest content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("鉴定师", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[2条]结果已出", shown.extras.getString(Notification.EXTRA_TEXT));

        // OPPO: a failed registration stores nothing, a good one the register id.
        brand("OPPO");
        OppoPushService oppo = new OppoPushService();
        // A nonzero code counts as a failed registration, so nothing is stored and the token reads
        // as "". Code 0 stores the register id.
        oppo.onRegister(-1, "OPPO_BAD");
        assertEquals("", UserManager.getOppoPushToken(host.app));
        oppo.onRegister(0, "OPPO_CN_1");
        assertEquals("OPPO_CN_1", UserManager.getOppoPushToken(host.app));
    }

    @Test
    public void tokenGoesToImOnceTheMainScreenLogsIn() throws Exception {
        brand("HUAWEI");
        HmsMessageService.sendToApp(host.app, HmsMessageService.EXTRA_TOKEN, "hw-token-2");
        runStartedServices();
        V2TIMOfflinePushConfig before = V2TIMManager.getOfflinePushManager().getOfflinePushConfig();
        // Before any IM login, the offline push config is either null or holds a different token.
        assertTrue(before == null || !"hw-token-2".equals(before.getToken()));

        host.main("13800138000");
        // waitFor polls until the main screen has logged the IM SDK in, here as user u1. By then,
        // the HMS token stored earlier is in the offline push config.
        host.waitFor(() -> V2TIMManager.getInstance().getLoginUser() != null);
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());
        assertEquals("hw-token-2", V2TIMManager.getOfflinePushManager().getOfflinePushConfig().getToken());

        // The main screen's observer asks HMS for a token; a new one reaches the push service.
        for (int i = 0; i < 50 && "hw-token-2".equals(UserManager.getHuaweiPushToken(host.app)); i++) {
            Thread.sleep(20);
            runStartedServices();
        }
        String token = UserManager.getHuaweiPushToken(host.app);
        assertNotEquals("hw-token-2", token);
        assertEquals(token, V2TIMManager.getOfflinePushManager().getOfflinePushConfig().getToken());
    }

    @Test
    public void vivoAsksForNotificationsOnceAndOpensTheirSettings() throws Exception {
        brand("vivo");
        // With notifications off on a vivo device, the main screen shows a prompt dialog when it
        // starts.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = host.main(null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(R.id.dialog_content_text));
        assertTrue(prompt.isShowing());
        // Confirming closes the dialog and starts the app notification settings screen, with this
        // package as the EXTRA_APP_PACKAGE extra.
        prompt.findViewById(R.id.dialog_common_ensure).performClick();
        assertFalse(prompt.isShowing());
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(host.app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Pausing and resuming the main screen must not prompt again. The latest dialog is still
        // the first one, and no further activity is started.
        host.stack.get(0).pause().resume();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
