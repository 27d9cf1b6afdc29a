/*
 * Robolectric tests for the help screen, the contact-customer-service screen and WebviewActivity,
 * all reading their data from the stored config. setUp syncs the config again before each test.
 * The help screen's WebView loads the config's problemAndHelpUrl, and its button leads to the
 * contact screen. The contact screen shows the phone and id from the config, copies the id, and
 * dials the phone; built-in constants take over when the config lacks them. WebviewActivity hands
 * non-web schemes to the system and is closed from page script through its "js" bridge. It also
 * returns a picked picture to a page's file input, both when permissions are already granted and
 * when a prompt comes first.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.WebviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Help and customer service, Contact customer service, and the in-app page they open. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndCustomerServiceActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Re-syncs so the stored config holds the server's values, which the help URL and the
        // contact ids below are read from.
        UserManager.syncConfigInfoAgain();
        host.settle(500);
    }

    @Test
    public void theHelpPageLoadsAndItsButtonOpensContact() throws Exception {
        HelpAndCustomerServiceActivity a = host.open(HelpAndCustomerServiceActivity.class);
        // The WebView is the first child of a container rather than a view with its own id.
        WebView page = (WebView) ((LinearLayout) a.findViewById(R.id.show_webview_container)).getChildAt(0);
        // The expected URL comes from the stored config, so the check follows whatever the
        // server's config holds.
        assertEquals(new JSONObject(UserManager.getConfigInfo(host.app)).getString("problemAndHelpUrl"),
                shadowOf(page).getLastLoadedUrl());
        host.tap(host.app.getString(R.string.help_contact_customer_service));
        assertTrue(host.top() instanceof ContactCustomerServiceActivity);
    }

    @Test
    public void contactShowsTheConfigsIdsCopiesAndDials() throws Exception {
        ContactCustomerServiceActivity a = host.open(ContactCustomerServiceActivity.class);
        // Both the phone and the customer-service id shown here come from the synced config.
        assertTrue(host.texts().contains("4008001234"));
        assertTrue(host.texts().contains("kefu_helper"));
        host.tap(host.app.getString(R.string.contact_customer_service_copy));
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu_helper", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.contact_customer_service_phone).performClick();
        // getNextStartedActivity reads the intent the click started; dialing uses ACTION_DIAL with
        // a tel: URI of the config phone.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void withoutConfigIdsTheBuiltInOnesAreUsed() throws Exception {
        // Config JSON without the contact fields, so the screen falls back to the built-in phone
        // number.
        UserManager.insertConfigInfo(host.app, "{\"latestVersion\":1}");
        host.open(ContactCustomerServiceActivity.class);
        assertTrue(host.texts().contains(Constants.CUSTOMER_SERVICE_PHONE));
    }

    @Test
    public void theInAppPageShowsHandsOtherSchemesOnAndTheBridgeClosesIt() throws Exception {
        String url = host.server.mallBase() + "pages/help.html";
        WebviewActivity a = host.open(WebviewActivity.class, WebviewActivity.KEY_URL, url, WebviewActivity.KEY_TITLE, "帮助");
        WebView web = a.findViewById(R.id.page_webview);
        assertTrue(host.texts().contains("帮助"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Returning true means the WebView does not load the weixin: URL itself; the activity
        // instead starts an ACTION_VIEW intent for it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://dl/business", out.getDataString());

        // The bridge is the object registered under the name "js"; its method is called by
        // reflection, and setAccessible lets the call through even if the bridge class is not
        // public.
        Object bridge = shadowOf(web).getJavascriptInterface("js");
        java.lang.reflect.Method jump = bridge.getClass().getMethod("jumpActivity", String.class);
        jump.setAccessible(true);
        jump.invoke(bridge, "{}");
        host.settle(1000);
        // Either state counts, since the bridge's close may have run to destroy within the settle
        // or only begun finishing.
        assertTrue(a.isFinishing() || a.isDestroyed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePagesFileInputGetsThePickedPictureFromTheAppsProvider() throws Exception {
        WebviewActivity a = host.open(WebviewActivity.class, WebviewActivity.KEY_URL, host.server.mallBase() + "pages/help.html");
        WebView web = a.findViewById(R.id.page_webview);
        // Granting camera and storage up front lets the chooser go straight to the picker with no
        // prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Uri[]> given = new ArrayList<>();
        // The file-path callback collects each Uri array the page would receive; one photo is
        // picked from the picker the chooser opens.
        host.pickPhotosOpenedBy(() -> shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, null), 1);
        assertEquals(1, given.size());
        assertEquals(1, given.get(0).length);
        try (InputStream in = host.app.getContentResolver().openInputStream(given.get(0)[0])) {
            // The picked Uri must resolve through the app's content provider; native graphics mode
            // makes BitmapFactory decode the real 8-pixel-wide picture.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePermissionPromptBeforeThePickerLeavesThePagesFileInputWaiting() throws Exception {
        WebviewActivity a = host.open(WebviewActivity.class, WebviewActivity.KEY_URL, host.server.mallBase() + "pages/help.html");
        WebView web = a.findViewById(R.id.page_webview);
        List<Uri[]> given = new ArrayList<>();
        // Without granted permissions the chooser asks for them first, and the page's callback has
        // to stay pending through that request.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, null);
        // the system's prompt pauses the page and resumes it once answered
        host.stack.get(host.stack.size() - 1).pause().resume();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        shadowOf(host.app).grantPermissions(asked);
        // Answering the request with both grants then opens the picker, and the waiting callback
        // gets exactly one Uri.
        host.pickPhotosOpenedBy(() -> a.onRequestPermissionsResult(code, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}), 1);
        assertEquals(1, given.size());
        assertEquals(1, given.get(0).length);
    }
}
