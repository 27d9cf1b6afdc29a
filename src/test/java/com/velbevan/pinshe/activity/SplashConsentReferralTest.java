/*
 * Launches StartUpActivity through AppHost and checks three things: the config it fetches from the
 * host's server and stores through UserManager, the two consent dialogs shown before agreement,
 * and the referral link it reads from the clipboard when it resumes. The consent tests tap buttons
 * by their visible text and follow the dialogs through host.texts(). The referral test keeps the
 * splash's controller so it can pause and resume it after each change of clip.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash's config, the disagree path of the consent dialogs, and referral from the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class SplashConsentReferralTest {
    /**
     * The first dialog's text; whether host.texts() contains it tells which of the two dialogs is
     * showing.
     */
    private static final String FIRST = "欢迎使用。请阅读并同意用户协议和隐私政策后开始使用。";
    @Rule
    public final AppHost host = new AppHost();

    private void launch() {
        host.launch(StartUpActivity.class, new Intent(Intent.ACTION_MAIN).setClass(host.app, StartUpActivity.class));
    }

    @Test
    public void theSplashStoresTheServersConfig() throws Exception {
        launch();
        host.settle(1000);
        JSONObject config = new JSONObject(UserManager.getConfigInfo(host.app));
        // The expected protocol URL is built from the server's API base by swapping the /do path
        // for the protocol page, so the check holds for whatever base the server reports.
        assertEquals(host.server.apiBase().replace("/do", "/pages/protocol-user.html"), config.getString("protocolUrlUser"));
        assertEquals("kefu_helper", config.getString("kefuWechat"));
    }

    @Test
    public void disagreeingShowsASecondDialogWhoseLinkReopensTheFirst() {
        launch();
        // Three seconds lets the splash finish before the first dialog is looked for.
        host.settle(3000);
        assertTrue(host.texts().contains(FIRST));
        host.tap("不同意");
        String second = host.app.getString(R.string.agreement_privalicy);
        assertTrue(host.texts().contains(second));
        assertFalse(host.texts().contains(FIRST));

        // The link is a ClickableSpan inside the second dialog's content text, so the first span
        // is taken from the Spanned text and clicked directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView link = dialog.findViewById(R.id.dialog_agreement_content_text);
        ((Spanned) link.getText()).getSpans(0, second.length(), ClickableSpan.class)[0].onClick(link);
        host.settle(300);
        assertTrue(host.texts().contains(FIRST));
        // Reopening the first dialog does not count as consent.
        assertFalse(UserDatasManager.isAgreedAgreement(host.app));

        host.tap("不同意");
        // The agree tap after the second disagree stores consent and moves on to MainActivity.
        host.tap("同意");
        assertTrue(UserDatasManager.isAgreedAgreement(host.app));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void exitingOnTheSecondDialogLeavesWithoutConsent() {
        launch();
        host.settle(3000);
        host.tap("不同意");
        host.tap(host.app.getString(R.string.exit_app));
        assertFalse(UserDatasManager.isAgreedAgreement(host.app));
        // Exiting from the second dialog closes the splash, which empties the host's activity
        // stack.
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aCopiedReferralLinkIsStoredAndSent() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "see www.example.com?linkChannel=x&inviteUserId=u9"));
        launch();
        @SuppressWarnings("unchecked")
        ActivityController<StartUpActivity> splash = (ActivityController<StartUpActivity>) host.stack.get(0);
        // The clip set before launch, a web link with the same query parameters, stores no
        // channel.
        assertEquals("", UserManager.getLinkChannel(host.app));

        // A link with the channel host stores its linkChannel but not its inviteUserId, as the
        // next two asserts show.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "zhuanfanapp://channel.clip.com?linkChannel=xhs&inviteUserId=u9"));
        // Pausing and resuming the kept controller makes the splash read the clipboard again
        // without a relaunch.
        splash.pause().resume();
        host.settle(300);
        assertEquals("xhs", UserManager.getLinkChannel(host.app));
        assertEquals("", UserManager.getInviteUserId(host.app));

        // A link with the invite host stores both values, replacing the earlier channel.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "zhuanfanapp://invite.clip.com?linkChannel=wx&inviteUserId=u2"));
        splash.pause().resume();
        host.settle(300);
        assertEquals("wx", UserManager.getLinkChannel(host.app));
        assertEquals("u2", UserManager.getInviteUserId(host.app));
        // NetService's base-info JSON reads the stored channel, so later requests carry it.
        assertEquals("wx", NetService.newBaseInfoJson().getString("linkChannel"));
    }
}
