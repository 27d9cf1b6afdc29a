/*
 * Publishes a rights-protection post from a completed order's "转发" button. The post needs at least
 * three photos, and publishing opens the post and hides the order's bottom buttons. A second
 * publish for the same order finishes with a network code result, and a rejected token keeps the
 * form open with a relogin message.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Publishing a rights-protection post from a completed order. */
@RunWith(RobolectricTestRunner.class)
public class PublishRightsProtectionActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.login("13800138000");
    }

    /**
     * Fills the title and a fixed message, presses publish and settles long enough for the server
     * answer.
     */
    private void publish(Activity screen, String title) {
        ((EditText) screen.findViewById(R.id.rights_protection_publish_title)).setText(title);
        ((EditText) screen.findViewById(R.id.rights_protection_publish_message)).setText("渠道购入，鉴定为假");
        screen.findViewById(R.id.rights_protection_publish).performClick();
        host.settle(1500);
    }

    private Activity openFor(String orderNum) {
        // Opens the form as the detail's button does, with the FAKE type and the order number as
        // extras.
        return host.open(PublishRightsProtectionActivity.class, "type", "FAKE", "appraisalOrderNum", orderNum);
    }

    @Test
    public void publishFromTheOrderOpensThePostAndHidesTheOrdersButton() throws Exception {
        Activity detail = host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100004");
        host.tap("转发");
        Activity screen = host.top();
        assertTrue(screen instanceof PublishRightsProtectionActivity);
        // Two photos keep the form on top and not finishing, and one more photo makes three,
        // enough to publish.
        host.pickPhotos(screen.findViewById(R.id.preview_add_img), 2);
        publish(screen, "专柜外购入的包");
        assertTrue("two photos are too few", host.top() == screen && !screen.isFinishing());
        host.pickPhotos(screen.findViewById(R.id.preview_add_img), 1);
        publish(screen, "专柜外购入的包");

        // The published post opens in CommunityDetailActivity with the title and the three photos.
        // The order detail underneath now hides its bottom button area.
        assertTrue(host.top() instanceof CommunityDetailActivity);
        assertTrue(host.texts().contains("专柜外购入的包"));
        assertEquals(3, ((android.widget.GridView) host.top().findViewById(R.id.community_detail_publish_images)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_button_area).getVisibility());

        // A second post for the same order finishes the form without opening a post. Its result
        // intent carries network_code 3001 from the server's answer.
        Activity again = openFor("JD100004");
        host.pickPhotos(again.findViewById(R.id.preview_add_img), 3);
        publish(again, "再发一次");
        assertTrue(again.isFinishing());
        assertEquals(3001, shadowOf(again).getResultIntent().getIntExtra("network_code", 0));
    }

    @Test
    public void aBadTokenAsksForReloginAndKeepsTheScreen() throws Exception {
        Activity mine = openFor("JD100003");
        host.pickPhotos(mine.findViewById(R.id.preview_add_img), 3);
        // The token is replaced after the photos are picked, so only the publish request meets the
        // stale token.
        UserManager.insertUserTokenAndId("stale-token", "u1");
        publish(mine, "我的订单");
        assertTrue(host.texts().contains("登录已失效，请重新登录"));
        assertTrue(!mine.isFinishing());
    }
}
