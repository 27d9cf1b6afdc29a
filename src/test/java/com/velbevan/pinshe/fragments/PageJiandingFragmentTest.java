/*
 * Checks the appraisal tab of MainActivity: the home page's texts and the screens its entries
 * open, and how repeated taps on the bottom tab move the inner ViewPager and scroll its list. The
 * opened helper taps a visible text and returns the screen that host.opened caught. Login state
 * decides where the my-appraisals entry leads, so it is tapped once logged out and again after
 * host.login.
 */
package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The appraisal tab: its home page and what tapping the bottom tab again does. */
@RunWith(RobolectricTestRunner.class)
public class PageJiandingFragmentTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity main;

    private void open() {
        main = host.main(null);
        host.settle(1000);
    }

    /** Taps the text, returns the screen it opened and closes it again. */
    private Activity opened(String text) {
        return host.opened(() -> host.tap(text));
    }

    @Test
    public void homePageShowsConfigAndOpensItsScreens() throws Exception {
        // The first start stores the server's config; the page reads it on the next start.
        open();
        main.finish();
        open();
        // Six seconds of settling lets the page finish loading before its texts are checked.
        host.settle(6000);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("专业鉴定师在线鉴定，最快十分钟出结果",
                "123456", "已完成", "件名贵商品鉴定")));
        Activity publish = opened("发布鉴定");
        assertEquals("ProductCategoryActivity", publish.getClass().getSimpleName());
        // The publish entry opens the category screen with type jianding.
        assertEquals("jianding", publish.getIntent().getStringExtra("type"));
        // The help entry opens a web page whose url ends with the help path.
        assertTrue(opened("帮助").getIntent().getStringExtra("url").endsWith("/pages/help.html"));
        assertEquals("AppraisalSearchActivity", opened("鉴定查询").getClass().getSimpleName());
        Activity login = opened("我的鉴定");
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        // Logged out, the my-appraisals entry goes to LoginActivity and names this fragment in its
        // from extra.
        assertEquals("PageJiandingFragment", login.getIntent().getStringExtra("from"));
        host.login("13800138000");
        assertEquals("MyAppraisalOrdersActivity", opened("我的鉴定").getClass().getSimpleName());
    }

    @Test
    public void bottomTabAgainMovesBetweenPages() throws Exception {
        open();
        ViewPager pages = null;
        // The ViewPager is taken from the PageJiandingFragmentV1 among MainActivity's fragments;
        // if none is found, pages stays null and the first assert on it throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageJiandingFragmentV1) {
                pages = f.getView().findViewById(R.id.vp);
            }
        }
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(500);
        // After the first tap on the appraisal tab, the pager stands on page 1.
        assertEquals(1, pages.getCurrentItem());
        RecyclerView list = pages.findViewById(R.id.show_data_view);
        // Scrolling down 400 pixels leaves the list able to scroll up, the state the next tap acts
        // on.
        list.scrollBy(0, 400);
        host.settle(100);
        assertTrue(list.canScrollVertically(-1));
        // A tap while the list is scrolled keeps the page and brings the list back to its top.
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(1000);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(!list.canScrollVertically(-1));
        // A tap with the list already at its top moves the pager back to page 0.
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(500);
        assertEquals(0, pages.getCurrentItem());
    }
}
