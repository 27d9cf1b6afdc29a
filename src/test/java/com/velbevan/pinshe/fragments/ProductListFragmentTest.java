/*
 * Starts the main screen, opens the 商城 tab and checks the two shopping pages, with category ids
 * "2" and "3". It checks their brand logo rows, the first 12 products, paging by scrolling up to
 * the end-of-list text, pull-to-refresh, an error view after a failed request with recovery on
 * reload, and opening a product's detail. Each test begins with openMall. It then reaches a page's
 * root view through page and counts that page's list and logo rows.
 */
package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.ApiConstants;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.pinshe.activity.ProductDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The mall tab: brands and paged products of its two pages, the detail, refresh, errors. */
@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {
    /**
     * The rule supplies what the tests use: the application, the activity stack and the main,
     * settle, tap, texts and top helpers.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Looks in the first activity on the stack, which must be a MainActivity, for a
     * PageShoppingFragmentV1. It returns the view of the child fragment whose categoryId argument
     * matches, so a page is found by its id and not by its position. If no child matches, it
     * throws an AssertionError that names the id.
     */
    private View page(String categoryId) {
        for (Fragment f : ((MainActivity) host.stack.get(0).get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof PageShoppingFragmentV1) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (categoryId.equals(child.getArguments().getString("categoryId"))) {
                        return child.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + categoryId);
    }

    /**
     * Counts the items bound to the page's RecyclerView adapter, which is the number of products
     * loaded so far.
     */
    private static int rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.show_data_view)).getAdapter().getItemCount();
    }

    /**
     * Counts the logo views held in one line layout of the page, such as ll_line1.
     */
    private static int logos(View page, int line) {
        return ((ViewGroup) page.findViewById(line)).getChildCount();
    }

    /**
     * Starts the main screen with null as the argument and lets 1500 ms of work settle so the tabs
     * exist. It then taps the tab by its label.
     */
    private void openMall() {
        host.main(null);
        host.settle(1500);
        host.tap("商城");
    }

    @Test
    public void bothPagesShowBrandsAndFirstProductsAndAProductOpensItsDetail() {
        openMall();
        View used = page("2"), vintage = page("3");
        // 9 second-hand brands: eight logos in two rows; 7 vintage brands: 4 + 3.
        assertEquals(4, logos(used, R.id.ll_line1));
        assertEquals(4, logos(used, R.id.ll_line2));
        assertEquals(3, logos(vintage, R.id.ll_line2));
        // Each page starts with 12 products.
        assertEquals(12, rows(used));
        assertEquals(12, rows(vintage));
        // A product name and the price 1200 must both appear somewhere among the texts on screen.
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Fiora 中古包 1号", "1200")));

        // Tapping a product row opens the detail screen, and that screen's first log line under
        // its tag must contain the tapped product's name.
        host.tap("Aurel 手袋 1号");
        assertTrue(host.top() instanceof ProductDetailActivity);
        assertTrue(ShadowLog.getLogsForTag("ProductDetailActivity").get(0).msg.contains("Aurel 手袋 1号"));
    }

    @Test
    public void scrollingLoadsTenMoreUntilTheLastPageAndRefreshStartsOver() throws Exception {
        openMall();
        View used = page("2");
        RecyclerView list = used.findViewById(R.id.show_data_view);
        // A scroll far past the end loads the next page: 12 + 10 = 22. The second scroll finds
        // only 3 left, so 22 + 3 = 25. The third adds nothing, and the list_to_end text then
        // shows.
        list.scrollBy(0, 100000);
        host.settle(1500);
        assertEquals(22, rows(used));
        list.scrollBy(0, 100000);
        host.settle(1500);
        assertEquals(25, rows(used));
        list.scrollBy(0, 100000);
        host.settle(1500);
        assertEquals(25, rows(used));
        assertTrue(host.texts().contains(host.app.getString(R.string.list_to_end)));

        SwipeRefreshLayout swipe = used.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection and called as a pull-down would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.settle(1500);
        // The refresh drops the 25 loaded rows and starts over with the first page of 12.
        assertEquals(12, rows(used));
    }

    @Test
    public void aFailedBrandRequestShowsTheErrorViewAndReloadRecovers() {
        // The static base URL is kept in mall so it can be put back. Pointing it at port 1 on the
        // local machine makes the brand request fail.
        String mall = ApiConstants.MALL_BASE_URL;
        ApiConstants.MALL_BASE_URL = "http://127.0.0.1:1/";
        openMall();
        View used = page("2");
        assertEquals(View.VISIBLE, used.findViewById(R.id.network_error_area).getVisibility());
        // With the request failed, the error area shows and the list stays empty.
        assertEquals(0, rows(used));

        // The URL must be restored before the reload click, or the retry would fail again. After
        // it, the error area is gone and 12 rows load.
        ApiConstants.MALL_BASE_URL = mall;
        used.findViewById(R.id.reload).performClick();
        host.settle(1500);
        assertEquals(View.GONE, used.findViewById(R.id.network_error_area).getVisibility());
        assertEquals(12, rows(used));
    }
}
