/*
 * Opens MainActivity on the mine tab through AppHost and checks the profile figures shown for the
 * logged-in user, the red dot on the message centre, nickname editing through EditProfileActivity
 * and ChangeProfileActivity, and the follow count after unfollowing from the list. The helpers
 * look up PageMyFragment's view among MainActivity's fragments on each call, so they read the
 * current view after screens on top close. The last case lets a direct server call and a
 * pull-to-refresh both answer before a row's unfollow tap, then checks that the tap's later answer
 * leaves the pulled list as it was.
 */
package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.activity.AttentionAndFansActivity;
import com.velbevan.pinshe.activity.ChangeProfileActivity;
import com.velbevan.pinshe.activity.EditProfileActivity;
import com.velbevan.pinshe.activity.LoginActivity;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.pinshe.activity.MessageInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The mine tab and editing one's nickname and profile text. */
@RunWith(RobolectricTestRunner.class)
public class PageMyFragmentTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity main;

    /**
     * Searches on every call instead of caching, and throws if no PageMyFragment is present.
     */
    private View mine() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageMyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    private String mine(int id) {
        return ((TextView) mine().findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then waits 1.5 seconds so the screen it opens or the request it starts can finish.
     */
    private void click(View v) {
        v.performClick();
        host.settle(1500);
    }

    private void openMine() {
        main = host.main(null);
        // Switches tabs by tapping the tab's visible text.
        host.tap("我的");
    }

    @Test
    public void mineTabShowsTheServersProfileAndFollowsAnEditedNickname() throws Exception {
        host.login("13800138000");
        openMine();
        // Nickname, profile text and counts come from the server's profile for the logged-in user.
        assertEquals("演示用户", mine(R.id.login_nickname));
        assertEquals("喜欢收藏中古包", mine(R.id.profile_content));
        assertEquals("1", mine(R.id.follow_num));
        assertEquals("1", mine(R.id.fans_num));
        assertTrue("a new letter shows the red dot", mine().findViewById(R.id.img_red_circular).isShown());
        click(mine().findViewById(R.id.message_center_view));
        assertTrue(host.top() instanceof MessageInfoActivity);
        host.top().finish();
        host.settle(300);
        // Visiting the message centre and coming back hides the red dot.
        assertFalse(mine().findViewById(R.id.img_red_circular).isShown());

        click(mine().findViewById(R.id.edit_profile));
        assertTrue(host.top() instanceof EditProfileActivity);
        click(host.top().findViewById(R.id.nick_name_view));
        assertTrue(host.top() instanceof ChangeProfileActivity);
        EditText nick = host.top().findViewById(R.id.edit_nickname_edt);
        // A nickname of two spaces is refused, so the change screen stays on top.
        nick.setText("  ");
        click(host.top().findViewById(R.id.header_complete));
        assertTrue("empty refused", host.top() instanceof ChangeProfileActivity);
        nick.setText("新昵称");
        // The counter shows the length of the text, 3 for this nickname.
        assertEquals("已输入3字", ((TextView) host.top().findViewById(R.id.nickname_count_tv)).getText().toString());
        click(host.top().findViewById(R.id.header_complete));
        assertTrue(host.top() instanceof EditProfileActivity);
        assertEquals("新昵称", ((TextView) host.top().findViewById(R.id.nick_name_tv)).getText().toString());
        host.top().finish();
        host.settle(500);
        assertEquals("新昵称", mine(R.id.login_nickname));
        // Back on the mine tab the new nickname shows, and UserManager holds it too.
        assertEquals("新昵称", UserManager.getNickName());
    }

    @Test
    public void loggedOutTapsAskForLoginAndUnfollowingFromTheListMovesTheCount() throws Exception {
        openMine();
        // Logged out, the follow view leads to LoginActivity.
        click(mine().findViewById(R.id.follow_view));
        assertTrue(host.top() instanceof LoginActivity);
        host.top().finish();
        host.settle(300);

        host.login("13800138000");
        // Settling after login gives the mine tab time to reload the profile.
        host.settle(1500);
        assertEquals("演示用户", mine(R.id.login_nickname));
        click(mine().findViewById(R.id.follow_view));
        assertTrue(host.top() instanceof AttentionAndFansActivity);
        host.tap("已关注");
        // Tapping the followed label in the list unfollows that user, and the stored attention
        // count falls to 0.
        assertEquals(0, UserManager.getAttentionNumber());
        host.top().finish();
        host.settle(500);
        // After the list closes, the mine tab shows the new count.
        assertEquals("0", mine(R.id.follow_num));
    }

    @Test
    public void anUnfollowAnsweredAfterAPullHasEmptiedTheListLeavesTheListAsPulled() throws Exception {
        host.login("13800138000");
        openMine();
        click(mine().findViewById(R.id.follow_view));
        RecyclerView rows = host.top().findViewById(R.id.users_list_result);
        // The first row's unfollow view is taken before the list changes, so the click below acts
        // on a row the pull will remove.
        View follow = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.personal_follow);
        // Meanwhile the user stops following u2 on another phone, and pulls the list: its answer
        // waits in the queue ahead of the tap's.
        host.call("payOrCancelAttention", "{\"baseInfo\":{\"token\":\"" + UserManager.getUserToken()
                + "\"},\"body\":{\"isPaidAttention\":false,\"specifiedUserId\":\"u2\"}}");
        SwipeRefreshLayout pull = host.top().findViewById(R.id.swipe_refresh);
        // The listener is read from the layout's private field and called directly, the same
        // listener a pull gesture calls.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Waiting for the network lets the direct call and the pull both answer before the tap, so
        // the tap's answer comes last.
        AppHost.awaitNetwork();
        follow.performClick();
        host.settle(500);
        // Only the end row is left: the late unfollow answer does not bring back the row the pull
        // removed.
        assertEquals("the end row alone", 1, rows.getAdapter().getItemCount());
    }
}
