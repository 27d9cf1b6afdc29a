/*
 * Covers the mine tab's appraisal order list: what each row opens for its order's state, paging on
 * scroll, and the supplement screen. setUp leaves MyAppraisalOrdersActivity on top for every test.
 * Rows for JD100006, JD100001 and JD100002 open, in turn, a contact dialog, the order detail and
 * SupplementActivity. The supplement tests then check the five-image minimum, the confirm dialog
 * on submit and on back, and that the renewed order later opens its detail with the images.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** My appraisal orders (mine tab) and the supplement screen that a processing order without images opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAppraisalOrdersActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in with the order list open, reached by the same taps a user
        // makes.
        host.main("13800138000");
        host.tap("我的");
        host.tap("我的鉴定");
    }

    @Test
    public void rowsOpenWhatTheOrderStateNeeds() {
        assertTrue(host.top() instanceof MyAppraisalOrdersActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("订单号：JD100001", "订单号：JD100002", "订单号：JD100006")));

        // This order's row opens a dialog rather than a screen. Its copy button puts the shown
        // WeChat id on the system clipboard, and the clipboard read just after checks that exact
        // text.
        host.tap("订单号：JD100006");
        assertTrue(host.texts().containsAll(Arrays.asList("添加司法鉴定微信", "sifa_helper")));
        host.tap("复制");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sifa_helper", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // After "返回" the dialog's text must be gone from the visible texts, which proves the
        // dialog was dismissed.
        host.tap("返回");
        assertFalse(host.texts().contains("添加司法鉴定微信"));

        host.tap("订单号：JD100001");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        assertTrue(host.texts().contains("等待鉴定中"));
        // Back and a short settle return to the list, so the next row tap lands on it again.
        host.top().onBackPressed();
        host.settle(300);

        host.tap("订单号：JD100002");
        assertTrue(host.top() instanceof SupplementActivity);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        RecyclerView list = host.top().findViewById(R.id.show_data_view);
        // The first page holds fifteen orders plus one extra adapter item beyond the order rows.
        assertEquals(15 + 1, list.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next load. It brings only one more order (16 +
        // 1), and a further scroll then shows the last order JD100110 along with "没有更多了".
        list.scrollBy(0, 50000);
        host.settle(1000);
        assertEquals(16 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 50000);
        host.settle(300);
        assertTrue(host.texts().containsAll(Arrays.asList("订单号：JD100110", "没有更多了")));
    }

    @Test
    public void supplementNeedsFiveImagesThenRenewsAndTheOrderOpensItsDetail() throws Exception {
        host.tap("订单号：JD100002");
        Activity supplement = host.top();
        // The slots come from findSeriesImage for the order's category (watches).
        assertTrue(host.texts().containsAll(Arrays.asList("补充图片", "表盘", "表背", "保卡")));

        // Submitting with no photos shows the minimum-count toast, and the supplement screen stays
        // on top.
        host.tap("提交");
        assertEquals("请至少上传5张图片", host.toast());
        assertTrue(host.top() == supplement);

        // The add button sits in the grid's last cell. Picking five photos there adds five cells,
        // so the count goes from cells to cells + 5.
        RecyclerView grid = supplement.findViewById(R.id.publish_add_img);
        int cells = grid.getAdapter().getItemCount();
        host.pickPhotos(grid.findViewHolderForAdapterPosition(cells - 1).itemView.findViewById(R.id.preview_add_img), 5);
        assertEquals(cells + 5, grid.getAdapter().getItemCount());

        // Submit now passes the check and asks for confirmation. Only "确定" finishes the screen.
        host.tap("提交");
        assertTrue(host.texts().contains("确定"));
        host.tap("确定");
        assertTrue(supplement.isFinishing());

        // The order has images now: its row (the list opened again) opens the detail, which shows them.
        host.top().onBackPressed();
        host.settle(300);
        host.tap("我的鉴定");
        host.tap("订单号：JD100002");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        android.widget.GridView images = host.top().findViewById(R.id.order_default_product_image);
        assertEquals(5, images.getCount());
    }

    /**
     * The header's back button asks first. "取消" keeps the screen open, and only a second back
     * followed by "确定" finishes it.
     */
    @Test
    public void supplementBackAsksFirst() {
        host.tap("订单号：JD100002");
        Activity supplement = host.top();
        supplement.findViewById(R.id.header_back).performClick();
        host.settle(300);
        host.tap("取消");
        assertFalse(supplement.isFinishing());
        supplement.findViewById(R.id.header_back).performClick();
        host.settle(300);
        host.tap("确定");
        assertTrue(supplement.isFinishing());
    }
}
