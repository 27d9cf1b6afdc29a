package com.velbevan.pinshe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.velbevan.httpmanagerv2.ApiConstants;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.httpmanagerv2.ShoppingOkHttpClient;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * The host's part for the tests and the start: runs the app as Android would under Robolectric
 * (the activities that the app starts are started, finished ones are destroyed, the main looper
 * runs while real threads answer), against the server replacement, and reads and taps screens.
 * As a test's @Rule it is made fresh for each test and closed after it.
 */
public class AppHost extends ExternalResource {
    public final StubServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Prints each screen that is reached, when set. */
    public boolean print;
    /** When set, texts() and tap() skip the pages of a ViewPager that are not on screen. */
    public boolean shownPagesOnly;
    private String lastScreen = "";
    /** The screens started for a result, and the screens that asked. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();

    public AppHost() {
        // Each test is a fresh install: drop the preferences and the user that the app's managers
        // keep in static fields, which would otherwise still hold an earlier test's data.
        for (Class<?> c : new Class<?>[]{UserSettingsManager.class, UserDatasManager.class, UserManager.class,
                com.tencent.qcloud.tim.uikit.utils.SpUtil.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getName().equals("mUserInfo")
                        || f.getType() == android.content.SharedPreferences.class)) {
                    ReflectionHelpers.setStaticField(f, null);
                }
            }
        }
        // FileProvider keeps each authority's folders, which would still be an earlier test's.
        ReflectionHelpers.<Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        try {
            server = StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ApiConstants.API_BASE = server.apiBase();
        ApiConstants.MALL_BASE_URL = server.mallBase();
    }

    @Override
    protected void after() {
        close();
    }

    public void close() {
        // Requests still on their way would otherwise answer into the next test's app.
        awaitNetwork();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts this screen by its class, with these string extras (key, value, ...). */
    public <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(cls, intent);
    }

    /** The main screen, with this phone's user logged in first unless it is null. */
    public MainActivity main(String phone) {
        if (phone != null) {
            login(phone);
        }
        return launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Taps add, and in the album picker that it opens chooses n new pictures and taps "完成". */
    public void pickPhotos(View add, int n) throws Exception {
        pickPhotosOpenedBy(add::performClick, n);
    }

    /** The same for the album picker that open opens. */
    public void pickPhotosOpenedBy(Runnable open, int n) throws Exception {
        open.run();
        settle(300);
        Activity album = top();
        assertTrue(album instanceof EasyPhotosActivity);
        List<Photo> selected = ReflectionHelpers.getField(album, "selected");
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("photo", ".png", app.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            selected.add(new Photo(Uri.fromFile(f), f.getPath()));
        }
        tap("完成");
    }

    /** Runs tap, and returns the screen that it opened, which is closed again. */
    public Activity opened(Runnable tap) {
        tap.run();
        settle(1000);
        Activity a = top();
        a.finish();
        settle(100);
        return a;
    }

    /** Lets the app settle until done holds (up to 10 s), and fails with the screen's texts if it never does. */
    public void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle(100);
        }
        assertTrue(texts().toString(), done.getAsBoolean());
    }

    /** The text of the latest toast, also of one that shows its own TextView. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Logs a user in as the login screen would (the code the server prints) and stores the token. */
    public String login(String phone) {
        com.google.gson.JsonObject data = signUp(phone, "");
        UserManager.insertUserTokenAndId(data.get("token").getAsString(), data.get("userId").getAsString());
        return data.get("userId").getAsString();
    }

    /** Signs the phone's user up or in with the code that the server prints, as any phone would; the answer's data. */
    public com.google.gson.JsonObject signUp(String phone, String moreBody) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            call("sendVerificationCode", "{\"body\":{\"phone\":\"" + phone + "\"}}");
        } finally {
            System.setOut(out);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(phone + ": (\\d+)").matcher(buf.toString(StandardCharsets.UTF_8));
        m.find();
        return call("loginOrReg", "{\"body\":{\"phone\":\"" + phone + "\",\"verificationCode\":\"" + m.group(1) + "\""
                + moreBody + "}}").getAsJsonObject("data");
    }

    /** Posts this request to the server as the app's requests go; its answer. */
    public com.google.gson.JsonObject call(String action, String request) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.apiBase()).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("action", action);
            c.setDoOutput(true);
            c.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            try (java.io.InputStream in = c.getInputStream()) {
                return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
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

    /**
     * Lets virtual time pass (ms) while real threads work; starts the activities that the app
     * started, in order, and ends finished ones, handing their results to the screens that asked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settle(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            awaitNetwork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric hands the started intents back newest first; the screen on top started them.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            Activity asker = top();
            for (Intent next : started) {
                Class cls = activityClass(next);
                if (cls != null && !toExisting(cls, next)) {
                    ActivityController controller = Robolectric.buildActivity(cls, next).setup();
                    stack.add(controller);
                    if (asker != null && requestCode(next) >= 0) {
                        resultTo.put((Activity) controller.get(), asker);
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    Activity to = resultTo.remove(a);
                    if (to != null && !to.isFinishing()) {
                        shadowOf(to).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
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

    /** With CLEAR_TOP and SINGLE_TOP, a screen of this class in the stack gets the intent and the ones above it finish. */
    private boolean toExisting(Class<?> cls, Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if ((intent.getFlags() & flags) != flags) {
            return false;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.getClass() == cls && !a.isFinishing()) {
                for (int j = i + 1; j < stack.size(); j++) {
                    stack.get(j).get().finish();
                }
                stack.get(i).newIntent(intent);
                return true;
            }
        }
        return false;
    }

    /** The request code that the intent was started with (-1: no result asked for). */
    private static int requestCode(Intent intent) {
        Object instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        Map<Intent.FilterComparison, Object> asked = ReflectionHelpers.getField(Shadow.extract(instrumentation), "intentRequestCodeMap");
        Object target = asked.get(new Intent.FilterComparison(intent));
        return target == null ? -1 : ReflectionHelpers.<Integer>getField(target, "requestCode");
    }

    /**
     * The app's requests run on real threads: lets them answer however busy the machine is. Their
     * answers then wait in the main thread's queue.
     */
    public static void awaitNetwork() {
        try {
            Thread.sleep(25);
            for (int wait = 0; wait < 400 && networkBusy(); wait++) {
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
