/*
 * Robolectric tests that MainActivity's bottom tabs each bring up their own page in the ViewPager.
 * TABS, PAGES and SHOWS are parallel arrays: clicking TABS[i] should show a fragment of class
 * PAGES[i], and of all SHOWS entries only SHOWS[i] should be visible. start() opens the main
 * screen and lets it settle before switching host.shownPagesOnly on, so the text checks look only
 * at the page in front. shown() picks the fragment whose view is a direct pager child placed at
 * the pager's current scroll offset. The tests also cover rebuilding the screen and tapping the
 * tab that is already shown.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.fragments.PageJiandingFragmentV1;
import com.velbevan.pinshe.fragments.PageMessageFragment;
import com.velbevan.pinshe.fragments.PageMyFragment;
import com.velbevan.pinshe.fragments.PageShequFragmentV1;
import com.velbevan.pinshe.fragments.PageShoppingFragmentV1;
import com.velbevan.pinshe.fragments.PageWeiquanShequFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's six bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    @Rule
    public final AppHost host = new AppHost();

    private static final int[] TABS = {R.id.ll_appraisal, R.id.ll_rights, R.id.ll_shopping, R.id.ll_community,
            R.id.ll_message, R.id.ll_mine};
    private static final Class<?>[] PAGES = {PageJiandingFragmentV1.class, PageWeiquanShequFragment.class,
            PageShoppingFragmentV1.class, PageShequFragmentV1.class, PageMessageFragment.class, PageMyFragment.class};
    /** A text that only that page shows. */
    private static final String[] SHOWS = {"发布鉴定", "近一月曝光排行", "二手包", "经典案例", "消息通知", "立即登录"};

    private MainActivity start() {
        MainActivity main = host.main(null);
        host.settle(1500);
        host.shownPagesOnly = true;
        return main;
    }

    /** The fragment whose page the pager shows. */
    private static Fragment shown(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // ViewPager lays its pages side by side, so the one whose left edge equals scrollX is
            // on screen; the parent check excludes fragments nested inside a page.
            if (f.getView() != null && f.getView().getParent() == pager && f.getView().getLeft() == pager.getScrollX()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsOwnPage() {
        MainActivity main = start();
        // Going from the last tab back to the first means every click switches away from the tab
        // that was shown, starting from the default first tab; a repeat tap has its own test.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            host.settle(800);
            assertEquals(PAGES[i], shown(main).getClass());
            for (int j = 0; j < SHOWS.length; j++) {
                // The message names the text and the tab so a failure shows which pair broke.
                assertEquals(SHOWS[j] + " on tab " + i, i == j, host.texts().contains(SHOWS[j]));
            }
        }
    }

    @Test
    public void thePagesComeBackWhenTheSystemMakesTheScreenAgain() {
        start();
        // The first entry of the stack is the MainActivity controller; recreate() rebuilds the
        // activity, and get() then returns the new instance.
        host.stack.get(0).recreate();
        host.settle(1500);
        MainActivity main = (MainActivity) host.stack.get(0).get();
        main.findViewById(R.id.ll_shopping).performClick();
        host.settle(800);
        assertEquals(PageShoppingFragmentV1.class, shown(main).getClass());
    }

    @Test
    public void tappingTheShownTabAgainReachesItsPage() {
        MainActivity main = start();
        // The appraisal page holds its own inner pager, which starts on item 0 and moves to item 1
        // when the tab is tapped again.
        ViewPager inner = shown(main).getView().findViewById(R.id.vp);
        assertEquals(0, inner.getCurrentItem());
        // the appraisal page answers a second tap by turning to its appraiser list
        main.findViewById(R.id.ll_appraisal).performClick();
        host.settle(800);
        assertEquals(PageJiandingFragmentV1.class, shown(main).getClass());
        assertEquals(1, inner.getCurrentItem());
    }
}
