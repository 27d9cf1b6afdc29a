/*
 * Opens the appraiser profile page with an appraiser id and price, or with none, and checks what
 * it shows. open builds the intent, launches through the AppHost rule and settles before returning
 * the activity. The tests cover the avatar enlarging and closing, sharing with no WeChat
 * installed, the invite entry, the tag and title chosen by appraiser identity, and the missing or
 * unknown appraiser cases.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The appraiser's profile page. */
@RunWith(RobolectricTestRunner.class)
public class AppraiserDetailActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * A null id leaves out both extras, including the price of 88.0, which is passed as a double.
     */
    private Activity open(String appraiserId) {
        Intent intent = new Intent(host.app, AppraiserDetailActivity.class);
        if (appraiserId != null) {
            intent.putExtra("appraiserId", appraiserId).putExtra("price", 88.0);
        }
        Activity a = host.launch(AppraiserDetailActivity.class, intent);
        host.settle(1000);
        return a;
    }

    @Test
    public void profileAvatarInviteAndShare() {
        Activity detail = open("ap3");
        assertTrue(host.texts().containsAll(Arrays.asList("陈专家", "专家鉴定师", "平均用时：30分钟",
                "合作机构首席鉴定专家", "首席鉴定专家")));
        ImageView large = detail.findViewById(R.id.iv_avatar_large);
        detail.findViewById(R.id.iv_avatar).performClick();
        // Clicking the small avatar shows the large one, and clicking the large one hides it
        // again.
        assertEquals(View.VISIBLE, large.getVisibility());
        large.performClick();
        assertEquals(View.GONE, large.getVisibility());

        // No WeChat app: sharing sends nothing and the page stays.
        detail.findViewById(R.id.header_right_iv).performClick();
        host.settle(500);
        assertEquals(detail, host.top());

        host.tap("邀请返利");
        // The class is compared by simple name only.
        assertEquals("InviteRebateActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void identityChoosesTagAndTitle() {
        // Traced by index: ap1 is a platform appraiser with a transparent tag, ap2 is a platform
        // appraiser with the cooperation tag, and ap3 is an expert with the expert tag. Each id
        // also serves as the assertion message.
        String[] ids = {"ap1", "ap2", "ap3"}, titles = {"平台鉴定师", "平台鉴定师", "专家鉴定师"};
        int[] tags = {R.drawable.transparent, R.drawable.icon_cooperation_detail_tag, R.drawable.icon_expert_detail_tag};
        for (int i = 0; i < 3; i++) {
            Activity detail = open(ids[i]);
            assertEquals(titles[i], ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            ImageView tag = detail.findViewById(R.id.iv_tag);
            // getCreatedFromResId gives the resource id that the tag's drawable was loaded from.
            assertEquals(ids[i], tags[i], shadowOf(tag.getDrawable()).getCreatedFromResId());
            // Each page is finished before the next one is opened.
            detail.finish();
        }
    }

    @Test
    public void missingOrUnknownAppraiser() {
        Activity detail = open(null);
        // With no id the page shows its error area.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.network_error_area).getVisibility());
        open("nobody");
        // An unknown id gets a toast from the server's answer instead.
        assertEquals("鉴定师不存在", host.toast());
    }
}
