/*
 * Drives one classic case through AppHost: from the community tab it opens the case's detail, then
 * the brand picker from its submit button and the owner's profile, finishing each new screen to
 * return to the detail. After each tap it calls settle so queued work and answers land before the
 * top activity is checked. Finally it clears the stored token and repeats the profile tap, which
 * must then reach LoginActivity.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classic cases: the grid of completed appraisals and a case's detail. */
@RunWith(RobolectricTestRunner.class)
public class ShequAppraisalDetailActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aCaseOpensItsDetailTheBrandPickerAndTheOwnersProfile() throws Exception {
        host.main("13800138000");
        host.tap("社区");
        View cell = host.top().findViewById(R.id.appraisal_view);
        // The message is the screen's visible text, so a missing cell shows what was shown
        // instead.
        assertTrue(host.texts().toString(), cell != null && cell.isShown());
        cell.performClick();
        host.settle(1500);
        assertTrue(host.top() instanceof ShequAppraisalDetailActivity);

        host.top().findViewById(R.id.tv_submit).performClick();
        host.settle(1500);
        assertTrue(host.top() instanceof SelectBrandActivity);
        assertTrue(host.top().getIntent().getStringExtra("categoryId").length() > 0);
        host.top().finish();
        host.settle(300);

        host.top().findViewById(R.id.community_appraisal_user_info_view).performClick();
        host.settle(1500);
        assertTrue(host.top() instanceof UserInfoActivity);
        // Checks that an owner id of two characters is passed, not which id it is.
        assertEquals(2, host.top().getIntent().getStringExtra("userId").length());

        host.top().finish();
        host.settle(300);
        UserManager.insertUserToken(host.app, "");
        // The detail is still on top here, because the profile screen was finished above.
        host.top().findViewById(R.id.community_appraisal_user_info_view).performClick();
        host.settle(1500);
        assertTrue("logged out, the owner asks for login", host.top() instanceof LoginActivity);
    }
}
