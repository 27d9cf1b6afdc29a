/*
 * Fills the server with six new maintenance applications for the logged-in user through
 * NetService.requestPublishMaintain, then opens MyMaintainOrdersActivity. The list shows five rows
 * a page plus one extra item, and it loads further pages as it is scrolled to the end.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The user's maintenance applications, five a page, the next page on scrolling to the end. */
@RunWith(RobolectricTestRunner.class)
public class MyMaintainOrdersActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        host.login("13800138000");
        String[] photos = {"a.png", "b.png", "c.png"};
        // The callbacks ignore every outcome. The settle after each request is what lets it reach
        // the server before the next request is sent.
        for (int i = 1; i <= 6; i++) {
            NetService.requestPublishMaintain(PublishMaintainActivityTest.BAGS, "Brand" + i, "托特包", "磨损",
                    Collections.singletonList("清洗保养"), photos, new NetworkUtil.HttpCallback() {
                        public void onServerError() {
                        }

                        public void onNetworkError() {
                        }

                        public void onApiResponse(String response) {
                        }
                    });
            host.settle(300);
        }
        MyMaintainOrdersActivity screen = host.open(MyMaintainOrdersActivity.class);
        RecyclerView list = screen.findViewById(R.id.show_data_view);
        // First page: five applications plus one extra adapter item.
        assertEquals(5 + 1, list.getAdapter().getItemCount());

        // Three long scrolls, each followed by a settle, give every page load time to finish
        // before the next scroll.
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 100000);
            host.settle(800);
        }
        // Seven rows: the six applications made above plus one already on the server for this
        // user, the Aurel one checked next. The +1 is the same extra item as on the first page.
        assertEquals(7 + 1, list.getAdapter().getItemCount());
        assertTrue(host.texts().toString().contains("品牌：Aurel"));
    }
}
