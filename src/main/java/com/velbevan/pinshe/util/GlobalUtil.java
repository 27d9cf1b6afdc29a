/*
 * Static helpers whose only state is a lazily built image loader and the time of the last location
 * attempt. Most values come from a Context or MyApplication's instance, and failures of system
 * services, reflection, JSON or I/O are caught and turned into fallbacks such as "", "none",
 * "official" or false. The screen routes build an Intent with named extras and go through
 * startPage, which adds FLAG_ACTIVITY_NEW_TASK when the context is no Activity; the routes that
 * take an Activity start it from that Activity themselves.
 */
package com.velbevan.pinshe.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.LruImageCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixvivel.browser.download.DownloadActivity;
import com.velbevan.pinshe.DialogReportUserBottom;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.WebviewActivity;
import com.velbevan.pinshe.activity.AboutActivity;
import com.velbevan.pinshe.activity.AppealActivity;
import com.velbevan.pinshe.activity.AppealResultActivity;
import com.velbevan.pinshe.activity.AppraisalOrderDetailActivity;
import com.velbevan.pinshe.activity.AppraisalReportActivity;
import com.velbevan.pinshe.activity.AppraisalSearchActivity;
import com.velbevan.pinshe.activity.AppraiserDetailActivity;
import com.velbevan.pinshe.activity.AppraiserOrderActivity;
import com.velbevan.pinshe.activity.AttentionAndFansActivity;
import com.velbevan.pinshe.activity.CategoryActivity;
import com.velbevan.pinshe.activity.ChangePortraitActivity;
import com.velbevan.pinshe.activity.ChangeProfileActivity;
import com.velbevan.pinshe.activity.ClipImageActivity;
import com.velbevan.pinshe.activity.CommunityDetailActivity;
import com.velbevan.pinshe.activity.ContactCustomerServiceActivity;
import com.velbevan.pinshe.activity.EditProfileActivity;
import com.velbevan.pinshe.activity.HelpAndCustomerServiceActivity;
import com.velbevan.pinshe.activity.InviteRebateActivity;
import com.velbevan.pinshe.activity.LoginActivity;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.pinshe.activity.MessageInfoActivity;
import com.velbevan.pinshe.activity.MyAppraisalOrdersActivity;
import com.velbevan.pinshe.activity.MyCouponsActivity;
import com.velbevan.pinshe.activity.ProductCategoryActivity;
import com.velbevan.pinshe.activity.ProductCategoryAppraiserActivity;
import com.velbevan.pinshe.activity.PublishActivity;
import com.velbevan.pinshe.activity.PublishMaintainActivity;
import com.velbevan.pinshe.activity.PublishRepurchaseActivity;
import com.velbevan.pinshe.activity.PublishRightsProtectionActivity;
import com.velbevan.pinshe.activity.QuitUserActivity;
import com.velbevan.pinshe.activity.SearchRealBrandActivity;
import com.velbevan.pinshe.activity.SelectBrandActivity;
import com.velbevan.pinshe.activity.SettingActivity;
import com.velbevan.pinshe.activity.ShequAppraisalDetailActivity;
import com.velbevan.pinshe.activity.SupplementActivity;
import com.velbevan.pinshe.activity.UserInfoActivity;
import com.velbevan.pinshe.activity.ViewPictureActivity;
import com.velbevan.pinshe.bean.AppraiserOrderData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App-wide helpers: device facts, config values, toasts, the UI thread, location, and the
 * routes that open the screens.
 */
public class GlobalUtil {
    public static final String TAG = "GlobalUtil";

    /**
     * Built on the first getPublicImageLoader call and reused by every later one.
     */
    private static ImageLoader sImageLoader;

    // ---------- UI thread ----------

    public static Handler getUIHandler() {
        // Whatever Handler MyApplication hands out; postOnUIThreadDelayed and the location timeout
        // queue their Runnables on it.
        return MyApplication.getUIHandler();
    }

    public static void postOnUIThreadDelayed(Runnable runnable, long delayMillis) {
        getUIHandler().postDelayed(runnable, delayMillis);
    }

    public static boolean isActivityExist(Activity activity) {
        // True only for a non-null activity that is neither finishing nor destroyed, the state in
        // which its views and dialogs can still be used.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void shortToast(Context context, String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding an Activity; a null context falls
        // back to MyApplication's instance.
        Context ctx = context != null ? context.getApplicationContext() : MyApplication.getInstance();
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies text to the clipboard; false when the clipboard can't be had.
     */
    public static boolean clipTextData(Context context, String text) {
        // Any failure, including the NullPointerException of a null context, is caught and
        // reported as false.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            // "text" is only the clip's label; the text itself is what gets pasted.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the ViewPager's page change take the given duration (ms).
     */
    public static void changeSpeed(Context context, ViewPager viewPager, final int duration) {
        try {
            // ViewPager offers no public setter for its scroll duration, so its private mScroller
            // field is replaced by reflection; if a field is not found the exception is caught and
            // the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Keeps ViewPager's own interpolator, read from its static sInterpolator, and replaces
            // only the duration: whatever duration the pager computes for a page change, every
            // startScroll runs for the given duration ms instead.
            Scroller scroller = new Scroller(context, (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            };
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system settings page of this app (to grant permissions).
     */
    public static void openSettingAppPage(Context context) {
        // Uri.fromParts builds a package: Uri of this app's package name, which tells the details
        // screen which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------- sizes ----------

    public static int getScreenWidth(Context context) {
        // Raw pixels, not dp; divide by getScreenDensity to get dp, e.g. 1080 px at density 3.0 is
        // 360 dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The comment sheet takes 70% of the screen height. */
    public static int getBottomSheetHeight(Context context) {
        // A 2340 px screen height gives 2340 * 0.7 = 1638 px; the cast drops any fraction.
        return (int) (getScreenHeight(context) * 0.7);
    }

    /** The report sheet takes half of the screen height. */
    public static int getReporUserBottomSheetHeight(Context context) {
        // A 2340 px screen height gives 1170 px; an odd height such as 2341 gives 1170 as well
        // after the cast.
        return (int) (getScreenHeight(context) * 0.5);
    }

    /** The user's font scale (1.0 = normal). */
    public static float getSystemTextSize(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    // ---------- config, assets, prices ----------

    /**
     * A string of the app config (stored, else the assets default); "" when absent.
     */
    public static String getConfigStringValue(Context context, String key) {
        try {
            // UserManager.getConfigInfo supplies the config JSON text; text that does not parse as
            // an object throws and yields "", a missing key yields optString's default "", and a
            // non-string value such as 12 comes back as the text "12".
            return new JSONObject(UserManager.getConfigInfo(context)).optString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The text of an assets file (UTF-8); "" when it can't be read.
     */
    public static String getDataFromAssets(String fileName) {
        // try-with-resources closes the asset stream on every path, including a failed read.
        try (InputStream in = MyApplication.getInstance().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 4 KB chunks until read returns -1, copying only the n bytes each read actually
            // filled.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once after the loop, so a multibyte UTF-8 character split
            // across two chunks stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing file or a decode failure is logged with the file name and turned into "".
            ZLog.e(TAG, "read assets file failed: " + fileName);
            return "";
        }
    }

    /**
     * A price with at most two decimals and no trailing zeros: 46.0 gives "46", 9.90 gives "9.9".
     */
    public static String getPriceStrValue(double price) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 rounds
        // HALF_UP to 2.68; toPlainString keeps 100 as "100", where stripTrailingZeros alone would
        // print 1E+2.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * price minus coupon in decimal arithmetic, so 99.9 - 10.1 gives 89.8 and not
     * 89.80000000000001.
     */
    public static double getPriceMinusCoupon(double price, double coupon) {
        // No floor is applied: a price of 5 with a coupon of 10 gives -5.0.
        return BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(coupon)).doubleValue();
    }

    /**
     * One Volley image loader for the whole app, over the shared bitmap cache.
     */
    public static ImageLoader getPublicImageLoader() {
        if (sImageLoader == null) {
            // The request queue is created with the application context, so it lives as long as
            // the process, not as long as the screen that first asked for it.
            sImageLoader = new ImageLoader(Volley.newRequestQueue(MyApplication.getInstance()),
                    LruImageCache.instance());
        }
        return sImageLoader;
    }

    // ---------- device ----------

    public static String getProcessName(Context context, int pid) {
        // Scans the running processes for the given pid; null when the service or its list is
        // unavailable or no entry matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The install channel, from the manifest meta-data UMENG_CHANNEL ("official" when none).
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed, or ApplicationInfo.metaData stays null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                // Any non-null value is taken through toString, so a numeric meta-data value 123
                // becomes "123"; an empty value falls through to "official".
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "official";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reflects runtime grants, so the answer can change while the app runs, for example after the
     * user revokes a permission in settings.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile", or "none" when offline.
     */
    @SuppressLint("MissingPermission")
    public static String getNetMode(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected yet, reports "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // The connection type is checked before the subtype; every non-Wi-Fi connection goes
            // on to the subtype switch.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Each listed subtype maps to the generation named; any subtype not listed, including
            // unknown, becomes "mobile".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            // A thrown exception, such as a SecurityException without the network-state
            // permission, also reports "none".
            return "none";
        }
    }

    /**
     * The IMEI where the phone permission allows it to be read, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE the id calls would throw, so "" is returned before them.
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (O); older releases use getDeviceId. A call the system
            // refuses throws and lands in the catch, giving "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The default device id (first slot) where allowed, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDefaultIMEI(Context context) {
        try {
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Calls getDeviceId on every API level, unlike getIMEI, which switches to getImei from
            // API 26.
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MAC address of wlan0, "" when unknown.
     */
    public static String macAddress() {
        try {
            // Only the interface named wlan0, in any letter case, is read; the first such
            // interface decides the result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // getHardwareAddress gives null when the interface has no address or it cannot be
                // read; that returns "" at once.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Two upper-case hex digits per byte, joined by colons: bytes 0x0A and 0x1B
                    // give "0A:1B"; %X prints a byte as unsigned, so -1 gives "FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first non-loopback IPv4 address of the device, "" when none.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so with
            // Wi-Fi and cellular both up, that order decides which address is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback (127.x) and every IPv6 address.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Settings.Secure can return null; that becomes "" so callers get a non-null string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // ---------- location ----------

    private static final long LOCATE_PERIOD = 10 * 60 * 1000L;
    /**
     * Wall-clock time of the last attempt that got past the checks; 0 until then, which lets the
     * first call through.
     */
    private static long sLastLocateTime;

    /**
     * Locates the device at most once per 10 minutes, where a location permission is granted,
     * and stores {latitude, longitude} for the requests' locationInfo. Does nothing without a
     * permission or a location provider.
     */
    @SuppressLint("MissingPermission")
    public static void startLocateWithPeriodProtect() {
        final Context context = MyApplication.getInstance();
        long now = System.currentTimeMillis();
        // Within 10 minutes of the last recorded attempt the call does nothing: a call 9 minutes
        // after one returns at once, one 11 minutes after goes on.
        if (context == null || (sLastLocateTime != 0 && now - sLastLocateTime < LOCATE_PERIOD)) {
            return;
        }
        // Either fine or coarse permission is enough; the providers below are picked by what is
        // enabled, not by which permission was granted.
        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ZLog.i(TAG, "no location permission, skip locating");
            return;
        }
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        // The time is recorded before any provider is tried, so a call that finds no enabled
        // provider still starts a new 10-minute period.
        sLastLocateTime = now;
        // getProviders(true) lists only enabled providers; the first cached fix found is saved at
        // once, so a location is stored before any fresh one arrives.
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                saveLocation(context, last);
                break;
            }
        }
        // The network provider is preferred when both are enabled; with neither, only the cached
        // fix above, if one was found, is stored.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            return;
        }
        // Keeps the first fresh fix it receives and then unregisters itself.
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                saveLocation(context, location);
                lm.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // minTime and minDistance 0 ask for updates as soon as they come; callbacks run on the
        // main looper, so saveLocation runs on the main thread.
        lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        // Unregisters the listener 10 minutes later; this runs even when the listener already
        // removed itself after a fix.
        postOnUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                lm.removeUpdates(listener);
            }
        }, LOCATE_PERIOD);
    }

    /**
     * Writes {"latitude": ..., "longitude": ...} as JSON text through
     * UserManager.insertUserLocationInfo; a non-finite coordinate makes put throw, and that
     * location is skipped.
     */
    private static void saveLocation(Context context, Location location) {
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            UserManager.insertUserLocationInfo(context, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------- screen routes ----------

    /**
     * Starts a screen; a context that is no Activity (the Application in the push handlers)
     * needs a new task.
     */
    private static void startPage(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * For screens that take no extras.
     */
    private static void startPage(Context context, Class<?> page) {
        startPage(context, new Intent(context, page));
    }

    /** Back to the main tabs: an existing MainActivity comes to the front, the screens above close. */
    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity; SINGLE_TOP hands it
        // this intent through onNewIntent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startPage(context, intent);
    }

    public static void openLoginActivity(Context context) {
        openLoginActivity(context, null);
    }

    /** from: the caller's tag, read by LoginActivity (StartUpActivity.TAG opens Main after login). */
    public static void openLoginActivity(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A null from is stored as a null extra, which reads back the same as no extra.
        intent.putExtra("from", from);
        startPage(context, intent);
    }

    public static void openPageWebview(Context context, String url, String title) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(WebviewActivity.KEY_URL, url);
        intent.putExtra(WebviewActivity.KEY_TITLE, title);
        startPage(context, intent);
    }

    public static void openDownloadActivity(Context context) {
        startPage(context, DownloadActivity.class);
    }

    public static void openAboutActivity(Context context) {
        startPage(context, AboutActivity.class);
    }

    public static void openSettingActivity(Context context) {
        startPage(context, SettingActivity.class);
    }

    public static void openQuitUserActivity(Context context) {
        startPage(context, QuitUserActivity.class);
    }

    public static void openEditProfileActivity(Context context) {
        startPage(context, EditProfileActivity.class);
    }

    public static void openMessageInfoActivity(Context context) {
        startPage(context, MessageInfoActivity.class);
    }

    public static void openHelpAndCustomerService(Context context) {
        startPage(context, HelpAndCustomerServiceActivity.class);
    }

    public static void openContactCustomerServiceActivity(Context context) {
        startPage(context, ContactCustomerServiceActivity.class);
    }

    public static void openAppraisalSearchActivity(Context context) {
        startPage(context, AppraisalSearchActivity.class);
    }

    public static void openSearchRealBrandActivity(Context context) {
        startPage(context, SearchRealBrandActivity.class);
    }

    /** The category grid (layout activity_fenlei). */
    public static void openFenleiActivity(Context context) {
        startPage(context, CategoryActivity.class);
    }

    /** The category picker of the appraisal flow. */
    public static void openPublishCategoryActivity(Context context) {
        Intent intent = new Intent(context, ProductCategoryActivity.class);
        // The type extra sets ProductCategoryActivity's mode; this route always passes
        // GOTO_JIANDING_PAGE.
        intent.putExtra("type", ProductCategoryActivity.GOTO_JIANDING_PAGE);
        startPage(context, intent);
    }

    /** The categories that the appraiser in data appraises; a tap goes on to the brand picker. */
    public static void findAppraiserVersedCategories(Context context, AppraiserOrderData data) {
        Intent intent = new Intent(context, ProductCategoryAppraiserActivity.class);
        // Passed as a putExtra value, so AppraiserOrderData travels as a Serializable or
        // Parcelable extra and is read back as a copy on the other screen.
        intent.putExtra("appraiserData", data);
        startPage(context, intent);
    }

    public static void openSelectBrandActivity(Context context, String categoryId) {
        // The plain picker: no appraiser data and NORMAL_ORDER_TYPE.
        openSelectBrandActivity(context, categoryId, null, SelectBrandActivity.NORMAL_ORDER_TYPE);
    }

    /** orderType 1 (APPRAISER_ORDER_TYPE) goes on to the appraiser's checkout with data. */
    public static void openSelectBrandActivity(Context context, String categoryId, AppraiserOrderData data, int orderType) {
        Intent intent = new Intent(context, SelectBrandActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("data", data);
        intent.putExtra("orderType", orderType);
        startPage(context, intent);
    }

    /** A new appraisal: the category and the chosen brand's JSON. */
    public static void openPublishActivity(Context context, String categoryId, String brandInfo) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("brandInfo", brandInfo);
        startPage(context, intent);
    }

    /** A returned order sent again with its images. */
    public static void openPublishActivity(Context context, String categoryId, String oldOrderNum, String from, ArrayList<String> images) {
        // Unlike the brand overload, no brandInfo is passed; the old order number, origin tag and
        // image list take its place.
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("oldOrderNum", oldOrderNum);
        intent.putExtra("from", from);
        intent.putStringArrayListExtra("images", images);
        startPage(context, intent);
    }

    public static void openPublishMaintainActivity(Context context, String categoryId) {
        Intent intent = new Intent(context, PublishMaintainActivity.class);
        // These two screens read the category under the key "category", not "categoryId" as
        // PublishActivity and SelectBrandActivity do.
        intent.putExtra("category", categoryId);
        startPage(context, intent);
    }

    public static void openPublishRepurchaseActivity(Context context, String categoryId) {
        Intent intent = new Intent(context, PublishRepurchaseActivity.class);
        intent.putExtra("category", categoryId);
        startPage(context, intent);
    }

    /** type: the order's appraisalResult. */
    public static void openPublishSafeguardRightsActivityWithCode(Activity activity, String appraisalResult, String appraisalOrderNum, int requestCode) {
        Intent intent = new Intent(activity, PublishRightsProtectionActivity.class);
        // The result is stored under "type", so the screen reads appraisalResult under that key.
        intent.putExtra("type", appraisalResult);
        intent.putExtra("appraisalOrderNum", appraisalOrderNum);
        // Started for a result, so the caller's onActivityResult gets requestCode; this needs an
        // Activity, and no NEW_TASK flag is added.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAppraiserDetail(Context context, String appraiserId, double price) {
        Intent intent = new Intent(context, AppraiserDetailActivity.class);
        intent.putExtra("appraiserId", appraiserId);
        // price goes in as a double extra, so the screen has to read it with getDoubleExtra.
        intent.putExtra("price", price);
        startPage(context, intent);
    }

    public static void openAppraiserOrderActivity(Context context, AppraiserOrderData data) {
        Intent intent = new Intent(context, AppraiserOrderActivity.class);
        intent.putExtra("data", data);
        startPage(context, intent);
    }

    public static void openSupplementActivity(Context context, AppraiserOrderData data, String orderNum) {
        Intent intent = new Intent(context, SupplementActivity.class);
        // Here the order data uses the key "appraiserOrderData", not "data" as in
        // openAppraiserOrderActivity.
        intent.putExtra("appraiserOrderData", data);
        intent.putExtra("orderNum", orderNum);
        startPage(context, intent);
    }

    public static void openAppraisalOrderDetailActivity(Context context, String appraisalOrderNum) {
        // Passes a null from, so the screen sees no origin tag.
        openAppraisalOrderDetailActivity(context, appraisalOrderNum, null);
    }

    public static void openAppraisalOrderDetailActivity(Context context, String appraisalOrderNum, String from) {
        Intent intent = new Intent(context, AppraisalOrderDetailActivity.class);
        intent.putExtra("appraisalOrderNum", appraisalOrderNum);
        intent.putExtra("from", from);
        startPage(context, intent);
    }

    public static void openAppraisalReportActivity(Context context, String appraisalOrderNum) {
        Intent intent = new Intent(context, AppraisalReportActivity.class);
        intent.putExtra("appraisalOrderNum", appraisalOrderNum);
        startPage(context, intent);
    }

    public static void openAppealActivity(Context context, String appraisalOrderNum) {
        Intent intent = new Intent(context, AppealActivity.class);
        intent.putExtra("appraisalOrderNum", appraisalOrderNum);
        startPage(context, intent);
    }

    public static void openAppealResultActivity(Context context, String appealId) {
        Intent intent = new Intent(context, AppealResultActivity.class);
        intent.putExtra("appealId", appealId);
        startPage(context, intent);
    }

    /** From a push click: context is the Application, so the screen gets a new task. */
    public static void openAppealResultActivityFromUmeng(Context context, String appealId) {
        openAppealResultActivity(context, appealId);
    }

    public static void openShequAppraisalDetailActivity(Context context, String appraisalOrderNum) {
        Intent intent = new Intent(context, ShequAppraisalDetailActivity.class);
        intent.putExtra("appraisalOrderNum", appraisalOrderNum);
        startPage(context, intent);
    }

    public static void openCommunityDetailActivity(Context context, String rightsProtectionId) {
        Intent intent = new Intent(context, CommunityDetailActivity.class);
        intent.putExtra("rightsProtectionId", rightsProtectionId);
        startPage(context, intent);
    }

    /**
     * The report sheet (DialogReportUserBottom) is the app's only report screen; it takes no
     * comment id.
     */
    public static void openReportCommentActivity(Context context, String commentId) {
        new DialogReportUserBottom(context).show();
    }

    public static void openViewPictureActivity(Context context, ArrayList<String> images, int position) {
        Intent intent = new Intent(context, ViewPictureActivity.class);
        // position is the index into images of the picture shown first.
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        startPage(context, intent);
    }

    public static void openOtherUserInfoActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userId", userId);
        startPage(context, intent);
    }

    /** Your own follows (tab 0) or fans (tab 1). */
    public static void openFollowAndFansActivity(Context context, int tab) {
        // Own lists are asked for with userId and nickName null and both counts -1.
        openFollowAndFansActivity(context, null, null, -1, -1, tab);
    }

    /** Another user's follows or fans, with the counts shown in their header. */
    public static void openFollowAndFansActivity(Context context, String userId, String nickName, long fansNumber, long attentionNumber, int tab) {
        Intent intent = new Intent(context, AttentionAndFansActivity.class);
        // The tab index goes under "follow_fans"; the other keys carry the header's name and
        // counts.
        intent.putExtra("follow_fans", tab);
        intent.putExtra("specifiedUserId", userId);
        intent.putExtra("headerTitle", nickName);
        intent.putExtra("fansNumber", fansNumber);
        intent.putExtra("attentionNumber", attentionNumber);
        startPage(context, intent);
    }

    public static void openChangePortraitActivity(Context context) {
        openChangePortraitActivity(context, null);
    }

    /** imageUrl empty: your own portrait, which can be changed there. */
    public static void openChangePortraitActivity(Context context, String imageUrl) {
        Intent intent = new Intent(context, ChangePortraitActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        startPage(context, intent);
    }

    /** changeType: ChangeProfileActivity.TYPE_NICK_NAME or TYPE_PROFILE. */
    public static void openChangeProfileActivity(Context context, int changeType) {
        Intent intent = new Intent(context, ChangeProfileActivity.class);
        intent.putExtra(ChangeProfileActivity.CHANGE_TYPE, changeType);
        startPage(context, intent);
    }

    /** The image to crop comes as a Uri (preferred) or as a camera thumbnail. */
    public static void openClipImageActivity(Activity activity, Uri uri, Bitmap bitmap) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        // The Uri goes in as the intent data and the bitmap as the "data" extra; this route
        // accepts null for either.
        intent.setData(uri);
        intent.putExtra("data", bitmap);
        // Started straight from the Activity, so no NEW_TASK flag is added.
        activity.startActivity(intent);
    }

    public static void openMyAppraisalOrdersActivity(Context context) {
        openMyAppraisalOrdersActivity(context, null);
    }

    /** appraiserId set: the orders with that appraiser (from the chat). */
    public static void openMyAppraisalOrdersActivity(Context context, String appraiserId) {
        Intent intent = new Intent(context, MyAppraisalOrdersActivity.class);
        intent.putExtra("appraiserId", appraiserId);
        startPage(context, intent);
    }

    public static void openMyCouponsActivity(Context context) {
        startPage(context, MyCouponsActivity.class);
    }

    /** Picking a coupon: from PublishActivity/AppraiserOrderActivity the result carries couponId and amount. */
    public static void openMyCouponsActivityWithCode(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, MyCouponsActivity.class);
        intent.putExtra("from", from);
        // The picked coupon comes back to the caller's onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openInviteRebateActivity(Context context) {
        startPage(context, InviteRebateActivity.class);
    }

    public static void openInviteRebateActivityWithCode(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, InviteRebateActivity.class);
        // Same pattern as the coupon picker: the caller's from tag, and a result under
        // requestCode.
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }
}
