package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The appraisal tab: its home page and what tapping the bottom tab again does. */
@RunWith(RobolectricTestRunner.class)
public class PageJiandingFragmentTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    private void open() {
        main = host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.settle(1000);
    }

    /** Taps the text, returns the screen it opened and closes it again. */
    private Activity opened(String text) {
        host.tap(text);
        Activity a = host.top();
        a.finish();
        host.settle(100);
        return a;
    }

    @Test
    public void homePageShowsConfigAndOpensItsScreens() throws Exception {
        // The first start stores the server's config; the page reads it on the next start.
        open();
        main.finish();
        open();
        host.settle(6000);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("专业鉴定师在线鉴定，最快十分钟出结果",
                "123456", "已完成", "件名贵商品鉴定")));
        Activity publish = opened("发布鉴定");
        assertEquals("ProductCategoryActivity", publish.getClass().getSimpleName());
        assertEquals("jianding", publish.getIntent().getStringExtra("type"));
        assertTrue(opened("帮助").getIntent().getStringExtra("url").endsWith("/pages/help.html"));
        assertEquals("AppraisalSearchActivity", opened("鉴定查询").getClass().getSimpleName());
        Activity login = opened("我的鉴定");
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertEquals("PageJiandingFragment", login.getIntent().getStringExtra("from"));
        host.login("13800138000");
        assertEquals("MyAppraisalOrdersActivity", opened("我的鉴定").getClass().getSimpleName());
    }

    @Test
    public void bottomTabAgainMovesBetweenPages() throws Exception {
        open();
        ViewPager pages = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageJiandingFragmentV1) {
                pages = f.getView().findViewById(R.id.vp);
            }
        }
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(500);
        assertEquals(1, pages.getCurrentItem());
        RecyclerView list = pages.findViewById(R.id.show_data_view);
        list.scrollBy(0, 400);
        host.settle(100);
        assertTrue(list.canScrollVertically(-1));
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(1000);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(!list.canScrollVertically(-1));
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(500);
        assertEquals(0, pages.getCurrentItem());
    }
}
