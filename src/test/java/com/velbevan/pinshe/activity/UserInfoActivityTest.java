/*
 * Opens UserInfoActivity for a given userId through AppHost and checks the profile for another
 * user, for the logged-in user's own id, and when logged out. Two helpers read a TextView on the
 * top screen and click a view by id, then wait. The edit_profile view serves as the follow button:
 * when logged in each tap flips its label, when logged out it leads to LoginActivity, and on one's
 * own profile it is hidden.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile, and the follows and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Reads from whatever activity is on top at the call, so it must run before another screen
     * opens.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * The settle gives whatever the click starts time to finish before the caller checks the
     * screen.
     */
    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.settle(1500);
    }

    @Test
    public void otherUsersProfileCopiesTheIdAndUnfollowsAndFollows() throws Exception {
        host.login("13800138000");
        host.open(UserInfoActivity.class, "userId", "u2");
        assertTrue(host.texts().contains("鉴友小王"));
        // Server data for u2: one fan, and already followed by the logged-in user.
        assertEquals("1", text(R.id.fans_num));
        assertEquals("已关注", text(R.id.edit_profile));

        click(R.id.portrait_image);
        assertTrue(host.top() instanceof ChangePortraitActivity);
        // The portrait screen opens for another user too, but its change button stays hidden.
        assertFalse("another's portrait is only shown", host.top().findViewById(R.id.change_portrait_btn).isShown());
        host.top().finish();
        host.settle(300);

        click(R.id.login_fanhao);
        // Tapping the number copies it; the clip must be all digits and appear within the label.
        String psNum = ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(psNum, psNum.matches("\\d+") && text(R.id.login_fanhao).contains(psNum));

        // Two taps flip the follow state off and back on, so u2 ends followed as it started.
        click(R.id.edit_profile);
        assertEquals("关注", text(R.id.edit_profile));
        click(R.id.edit_profile);
        assertEquals("已关注", text(R.id.edit_profile));
    }

    @Test
    public void ownProfileHidesFollowAndLoggedOutFollowAsksForLogin() throws Exception {
        host.open(UserInfoActivity.class, "userId", "u2");
        // No login yet, so the follow tap sends the user to LoginActivity.
        click(R.id.edit_profile);
        assertTrue(host.top() instanceof LoginActivity);
        host.top().finish();
        host.settle(300);

        host.login("13800138000");
        host.open(UserInfoActivity.class, "userId", "u1");
        // u1 is the logged-in user here, so the follow button is hidden on this profile.
        assertFalse(host.top().findViewById(R.id.edit_profile).isShown());
    }

    @Test
    public void anotherUsersFollowsAndFansListOpenAUser() throws Exception {
        host.login("13800138000");
        host.open(UserInfoActivity.class, "userId", "u2");
        click(R.id.fans_view);
        assertTrue(host.top() instanceof AttentionAndFansActivity);
        // u2's fans list contains the logged-in user, and that row opens a profile with userId u1.
        assertTrue(host.texts().contains("演示用户"));
        host.tap("演示用户");
        assertTrue(host.top() instanceof UserInfoActivity);
        assertEquals("u1", host.top().getIntent().getStringExtra("userId"));
    }
}
