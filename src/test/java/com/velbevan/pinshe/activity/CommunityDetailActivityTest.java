/*
 * Robolectric tests for the rights-protection list on the main screen and for the detail of its
 * seeded post. Every helper reads from host.top(), so after any navigation it reads whichever
 * screen is now in front. click() follows each click with a 1500 ms settle. rows() and row() find
 * comment rows by their comment_content view. The tests check that likes and comments made on the
 * detail show up again on the list row. They also cover following, image viewing, the long-press
 * copy, delete and report menu, empty input, paging, and what happens when the token is missing or
 * stale.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.DialogReportUserBottom;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rights-protection list and a post's detail: likes, follows, comments. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    private View view(int id) {
        return host.top().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        host.settle(1500);
    }

    /** The community tab of the main screen, then the seeded post's detail. */
    private void openPost() {
        host.main(null);
        host.tap("维权");
        host.tap("二手平台买到假表");
        assertTrue(host.top() instanceof CommunityDetailActivity);
    }

    private void comment(String text) {
        ((EditText) view(R.id.comment_edit_input)).setText(text);
        click(R.id.comment_send);
    }

    /**
     * RecyclerView children are only the rows laid out right now, so the count reflects what has
     * been loaded and shown, which the paging check depends on.
     */
    private List<View> rows() {
        RecyclerView list = (RecyclerView) view(R.id.community_detail_comment_view);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a comment_content view are skipped, so only comment rows are
            // counted.
            if (list.getChildAt(i).findViewById(R.id.comment_content) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    /** The comment row that shows this text. */
    private View row(String text) {
        for (View r : rows()) {
            // contentEquals compares against the CharSequence directly, so no toString is needed
            // on the view's text.
            if (text.contentEquals(((TextView) r.findViewById(R.id.comment_content)).getText())) {
                return r;
            }
        }
        // Carries the missing text, so a failing test names the comment it could not find.
        throw new AssertionError(text);
    }

    private void longPress(String text) {
        // A long press on the row's info area opens the menu that offers copy, delete or report.
        row(text).findViewById(R.id.comment_info_view).performLongClick();
        host.settle(300);
    }

    @Test
    public void likeAndCommentFromTheListAndTheRowFollows() throws Exception {
        host.login("13800138000");
        openPost();
        // The seeded post starts with two comments.
        assertTrue(host.texts().containsAll(Arrays.asList("鉴友小王", "卖家声称专柜购入，鉴定为假，已申请退款。", "全部评论（2）")));

        click(R.id.community_detail_all_like_view);
        // The post's like count goes from 0 to 1.
        assertEquals("1", text(R.id.community_detail_all_liked));
        comment("同遇到过");
        // A new comment is placed first in the list.
        assertEquals("同遇到过", ((TextView) rows().get(0).findViewById(R.id.comment_content)).getText().toString());
        assertEquals("全部评论（3）", text(R.id.community_detail_all_comment));

        // Back on the list, the post's row shows the new like and the third comment without any
        // further reload step in the test.
        click(R.id.header_back);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("1", text(R.id.rights_protection_liked));
        assertEquals("3", text(R.id.rights_protection_comment));
    }

    @Test
    public void authorImagesAndFollow() throws Exception {
        host.login("13800138000");
        openPost();
        // The author starts out followed; tapping toggles the label to 关注 and a second tap
        // restores 已关注.
        host.tap("已关注");
        assertTrue(host.texts().contains("关注"));
        host.tap("关注");
        assertTrue(host.texts().contains("已关注"));

        GridView images = (GridView) view(R.id.community_detail_publish_images);
        assertEquals(3, images.getAdapter().getCount());
        // Clicks the second of the post's three images, which opens the picture viewer.
        images.performItemClick(images.getChildAt(1), 1, 1);
        host.settle(500);
        assertTrue(host.top() instanceof ViewPictureActivity);
        // Finishing the viewer brings the detail back to the top before the author area is
        // clicked.
        host.top().finish();
        host.settle(300);

        click(R.id.community_detail_user_info_view);
        assertTrue(host.top() instanceof UserInfoActivity);
        assertEquals("u2", host.top().getIntent().getStringExtra("userId"));
    }

    @Test
    public void longPressCopiesDeletesOwnAndReportsOthersAndLikesAComment() throws Exception {
        host.login("13800138000");
        openPost();
        // This comment is the signed-in user's own, so its menu includes delete; copy puts its
        // text on the system clipboard.
        longPress("支持维权！");
        host.tap("复制");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("支持维权！", clip.getPrimaryClip().getItemAt(0).getText().toString());

        longPress("谢谢大家关注");
        // Another user's comment offers no delete, only report, which opens the report dialog.
        assertFalse(host.texts().contains("删除"));
        host.tap("举报");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogReportUserBottom);
        ShadowDialog.getLatestDialog().dismiss();

        // Liking a comment raises that row's own count to 1; the row is looked up again after the
        // settle because views may have been rebound.
        row("谢谢大家关注").findViewById(R.id.comment_like_view).performClick();
        host.settle(1500);
        assertEquals("1", ((TextView) row("谢谢大家关注").findViewById(R.id.comment_like_text)).getText().toString());

        longPress("支持维权！");
        host.tap("删除");
        // Deleting the own comment leaves one row, and both the detail header and the list row
        // drop to 1.
        assertEquals(1, rows().size());
        assertEquals("全部评论（1）", text(R.id.community_detail_all_comment));
        click(R.id.header_back);
        assertEquals("1", text(R.id.rights_protection_comment));
    }

    @Test
    public void emptyCommentIsNotSentCommentsComeInPagesAndABadTokenAsksToLogInAgain() throws Exception {
        host.login("13800138000");
        openPost();
        // Empty and whitespace-only input sends nothing, so the count stays at 2.
        comment("");
        comment("   ");
        assertEquals("全部评论（2）", text(R.id.community_detail_all_comment));
        // Four more comments make six; after the post is reopened the first page shows five.
        for (int i = 1; i <= 4; i++) {
            comment("评论" + i);
        }
        host.top().finish();
        host.settle(300);
        host.tap("二手平台买到假表");
        assertEquals(5, rows().size());
        NestedScrollView scroll = (NestedScrollView) view(R.id.nest_scrollview);
        // Child height minus viewport height is the largest scroll offset, so this reaches the
        // bottom and loads the next page, giving 6 rows.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        host.settle(1500);
        assertEquals(6, rows().size());

        // A token the server rejects makes the like answer with the relogin message and leaves the
        // count at 0.
        UserManager.insertUserTokenAndId("stale-token", "u1");
        click(R.id.community_detail_all_like_view);
        assertTrue(host.texts().toString(), host.texts().contains("登录已失效，请重新登录"));
        assertEquals("0", text(R.id.community_detail_all_liked));
    }

    @Test
    public void loggedOutTheListsLikeAsksForLoginAndABadTokenForRelogin() throws Exception {
        // Not signed in: the list shows its category, percentage and post, and liking sends the
        // user to LoginActivity instead.
        host.main(null);
        host.tap("维权");
        assertTrue(host.texts().containsAll(Arrays.asList("电商平台", "42.5%", "二手平台买到假表")));
        click(R.id.rights_protection_like_view);
        assertTrue(host.top() instanceof LoginActivity);
        host.top().finish();
        host.settle(300);

        UserManager.insertUserTokenAndId("stale-token", "u1");
        click(R.id.rights_protection_like_view);
        assertTrue(host.texts().contains("登录已失效，请重新登录"));
        assertEquals("0", text(R.id.rights_protection_liked));
    }
}
