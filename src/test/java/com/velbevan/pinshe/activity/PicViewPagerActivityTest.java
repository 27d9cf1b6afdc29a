/*
 * Opens a community appraisal's detail for JD100003 and taps one of its six pictures.
 * PicViewPagerActivity then pages through them with a "position/total" counter, and its save
 * button reports a finished download in a toast.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image pager that a community appraisal's pictures open; it saves the shown image. */
@RunWith(RobolectricTestRunner.class)
public class PicViewPagerActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void pagesAndSavesTheShownImage() throws Exception {
        host.open(ShequAppraisalDetailActivity.class, "appraisalOrderNum", "JD100003");
        GridView images = host.top().findViewById(R.id.community_detail_publish_images);
        // Position 2 is the third image, so the pager opens at "3/6". The counter is 1-based while
        // the pager positions are 0-based.
        images.performItemClick(images.getChildAt(2), 2, 2);
        host.settle(500);
        assertTrue(host.top() instanceof PicViewPagerActivity);
        assertTrue(host.texts().contains("3/6"));
        ((ViewPager) host.top().findViewById(R.id.viewpager)).setCurrentItem(0);
        assertTrue(host.texts().contains("1/6"));

        // The save runs in the background, so the test settles for two seconds before reading the
        // toast. On failure the toast text is the assertion message.
        host.top().findViewById(R.id.tv_save).performClick();
        host.settle(2000);
        assertTrue(host.toast(), host.toast().startsWith("下载成功："));
    }
}
