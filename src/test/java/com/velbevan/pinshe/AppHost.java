package com.velbevan.pinshe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velbevan.httpmanagerv2.ApiConstants;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.httpmanagerv2.ShoppingOkHttpClient;
import com.velbevan.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

/**
 * The host's part for the tests and the start: runs the app as Android would under Robolectric
 * (the activities that the app starts are started, finished ones are destroyed, the main looper
 * runs while real threads answer), against the server replacement, and reads and taps screens.
 */
public class AppHost {
    public final StubServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Prints each screen that is reached, when set. */
    public boolean print;
    /** When set, texts() and tap() skip the pages of a ViewPager that are not on screen. */
    public boolean shownPagesOnly;
    private String lastScreen = "";

    public AppHost() throws Exception {
        // Each test is a fresh install: drop the preferences and the user that the app's managers
        // keep in static fields, which would otherwise still hold an earlier test's data.
        for (Class<?> c : new Class<?>[]{UserSettingsManager.class, UserDatasManager.class, UserManager.class,
                com.tencent.qcloud.tim.uikit.utils.SpUtil.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getName().equals("mUserInfo")
                        || f.getType() == android.content.SharedPreferences.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = StubServer.start();
        ApiConstants.API_BASE = server.apiBase();
        ApiConstants.MALL_BASE_URL = server.mallBase();
    }

    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        server.stop();
    }

    /** Starts an activity as the launcher or another app would, then lets the app settle. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        settle(300);
        return controller.get();
    }

    /** Logs a user in as the login screen would (the code the server prints) and stores the token. */
    public String login(String phone) throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true, "UTF-8"));
        try {
            call("sendVerificationCode", "{\"phone\":\"" + phone + "\"}");
        } finally {
            System.setOut(out);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(phone + ": (\\d+)").matcher(buf.toString("UTF-8"));
        m.find();
        com.google.gson.JsonObject data = call("loginOrReg",
                "{\"phone\":\"" + phone + "\",\"verificationCode\":\"" + m.group(1) + "\"}").getAsJsonObject("data");
        UserManager.insertUserTokenAndId(data.get("token").getAsString(), data.get("userId").getAsString());
        return data.get("userId").getAsString();
    }

    private com.google.gson.JsonObject call(String action, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.apiBase()).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("action", action);
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"body\":" + body + "}").getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Lets virtual time pass (ms) while real threads work; starts and ends activities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settle(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            try {
                Thread.sleep(25);
                // The app's requests run on real threads: let them answer however busy the machine.
                for (int wait = 0; wait < 400 && networkBusy(); wait++) {
                    Thread.sleep(25);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Class cls = activityClass(next);
                if (cls != null) {
                    ActivityController controller = Robolectric.buildActivity(cls, next).setup();
                    stack.add(controller);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                }
            }
        }
        Activity top = top();
        String screen = top == null ? "" : top.getClass().getSimpleName() + ": " + texts();
        if (print && !screen.equals(lastScreen)) {
            System.out.println("[screen] " + screen);
        }
        lastScreen = screen;
    }

    private static boolean networkBusy() {
        ThreadPoolExecutor api = (ThreadPoolExecutor) NetworkUtil.mThreadPoolExecutor;
        OkHttpClient mall = ReflectionHelpers.getStaticField(ShoppingOkHttpClient.class, "sClient");
        return api.getActiveCount() > 0 || !api.getQueue().isEmpty()
                || mall.dispatcher().runningCallsCount() > 0;
    }

    private Class<?> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The visible texts of the top activity and of the dialogs shown over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collect(top.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private void collect(View view, List<String> out) {
        if (!view.isShown() || offPage(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the visible view that shows this text (dialogs first), then lets the app settle. */
    public void tap(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        Collections.reverse(roots);
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) {
                while (!found.isClickable() && found.getParent() instanceof View) {
                    found = (View) found.getParent();
                }
                found.performClick();
                settle(1500);
                return;
            }
        }
        throw new AssertionError("no visible \"" + text + "\" on " + texts());
    }

    private boolean offPage(View view) {
        return shownPagesOnly && view.getParent() instanceof ViewPager
                && view.getLeft() != ((View) view.getParent()).getScrollX();
    }

    private View find(View view, String text) {
        if (!view.isShown() || offPage(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
