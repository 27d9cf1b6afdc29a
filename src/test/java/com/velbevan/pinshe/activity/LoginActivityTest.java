/*
 * Robolectric tests for phone and SMS-code sign-in on LoginActivity. requestCode() types the
 * phone, clicks the get-code button and captures System.out while the request runs. It reads the
 * code back from a line of the form "phone: digits" and restores the original stream in a finally
 * block. enterCode() types a code and submits it. Both helpers are static and package-visible so
 * MainActivityTest can sign in through the real screen. The tests cover a refused phone, a wrong
 * then a right code, an expired code, and which user id each phone maps to.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Phone + SMS-code sign-in on LoginActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Types the phone, taps "get code"; returns the code the server printed, or null. */
    static String requestCode(AppHost host, LoginActivity a, String phone) throws Exception {
        ((EditText) a.findViewById(R.id.login_input_shoujihaoma)).setText(phone);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make sure everything printed during the click is in the buffer and
        // decodes correctly.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            a.findViewById(R.id.login_get_phone_code).performClick();
            host.settle(1500);
        } finally {
            // Restoring in finally keeps later output on the real stdout even if the click or
            // settle throws.
            System.setOut(out);
        }
        // The pattern is keyed to this phone and takes the first digit run after it; when the
        // server printed nothing for the phone the result is null.
        Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(buf.toString("UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    static void enterCode(AppHost host, LoginActivity a, String code) {
        ((EditText) a.findViewById(R.id.input_code_codenumber)).setText(code);
        a.findViewById(R.id.input_code_login).performClick();
        host.settle(2000);
    }

    @Test
    public void phoneAndCodeSignInFromTheSplash() throws Exception {
        // A one-element array lets the anonymous receiver increment a count the test can read
        // afterwards.
        int[] loginBroadcasts = {0};
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginBroadcasts[0]++;
            }
        }, new IntentFilter("com.velbevan.pinse.login.success"));
        // The "from" extra marks the splash as the caller; after sign-in the test expects
        // MainActivity on top.
        LoginActivity a = host.open(LoginActivity.class, "from", StartUpActivity.TAG);

        // A ten-digit number gets no code, only the invalid-phone toast.
        assertNull(requestCode(host, a, "2380013800"));
        assertEquals(a.getString(R.string.common_tip_input_right_phonenum), host.toast());

        String code = requestCode(host, a, "13800138000");
        assertNotNull(code);
        // A wrong code that can never equal the real one: for a real code of 0000 it sends 1111,
        // and for anything else, such as 4821, it sends 0000.
        enterCode(host, a, code.equals("0000") ? "1111" : "0000");
        assertFalse(UserManager.isUserLogin());
        assertTrue(host.top() instanceof LoginActivity);

        enterCode(host, a, code);
        assertEquals("u1", UserManager.getUserId());
        assertFalse(UserManager.getUserToken().isEmpty());
        // Exactly one login-success broadcast, even though a failed attempt came first.
        assertEquals(1, loginBroadcasts[0]);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void anExpiredCodeIsRefused() throws Exception {
        // A code life of 0 makes every issued code already expired when it is entered.
        host.server.api.codeLifeMillis = 0;
        LoginActivity a = host.open(LoginActivity.class);
        enterCode(host, a, requestCode(host, a, "13900139000"));
        assertEquals("验证码已过期，请重新获取", host.toast());
        assertFalse(UserManager.isUserLogin());
    }

    @Test
    public void aNewPhoneMakesANewUserTheSamePhoneTheSameUser() throws Exception {
        // login returns the signed-in user id: a new phone gets an id other than u1 or u2, signing
        // in with it again gives the same id, and 13800138000 maps to u1.
        String fresh = host.login("13700137000");
        assertFalse(fresh.equals("u1") || fresh.equals("u2"));
        assertEquals(fresh, host.login("13700137000"));
        assertEquals("u1", host.login("13800138000"));
    }
}
