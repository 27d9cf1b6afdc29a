/*
 * Opens the order detail page for different order numbers on the server used by the AppHost rule,
 * and checks what each status shows and where each button leads. setUp signs in and opens the main
 * screen first, because the publish screens read the categories that the main screen stores. Tests
 * find screens by their visible texts and follow taps through host.top. They cover the picture
 * viewer, the report, the appeal, resubmission, and the result codes that the rights-protection
 * post screen returns.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The order detail and what it opens: pictures, report, appeal, the bottom button and its result codes. */
@RunWith(RobolectricTestRunner.class)
public class AppraisalOrderDetailActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.login("13800138000");
        // The main screen stores the categories that the publish screens read.
        host.main(null);
    }

    @Test
    public void completedOrderShowsImagesReportAndAppeal() {
        Activity detail = host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100003");
        assertTrue(host.texts().containsAll(List.of("鉴定已完成", "订单号：JD100003", "鉴定报告", "申诉", "评论")));

        GridView images = detail.findViewById(R.id.order_default_product_image);
        // A click on the second cell, position 1, opens the viewer at that picture, so its counter
        // reads 2/6; moving the pager to index 4 gives 5/6.
        images.performItemClick(images.getChildAt(1), 1, 1);
        host.settle(500);
        assertTrue(host.top() instanceof ViewPictureActivity);
        assertTrue(host.texts().contains("2/6"));
        ((ViewPager) host.top().findViewById(R.id.show_image_viewpager)).setCurrentItem(4);
        assertTrue(host.texts().contains("5/6"));
        // Going back returns to the detail, so the next tap finds its report button.
        host.top().findViewById(R.id.header_back).performClick();
        host.settle(300);

        host.tap("鉴定报告");
        Activity report = host.top();
        assertTrue(report instanceof AppraisalReportActivity);
        // The report counts as loaded when its image view has a drawable and the error area is
        // hidden.
        assertNotNull(((ImageView) report.findViewById(R.id.report_img)).getDrawable());
        assertFalse(report.findViewById(R.id.network_error_area).isShown());
        // The report is finished directly so that the detail is on top again for the appeal tap.
        report.finish();
        host.settle(300);

        host.tap("申诉");
        assertTrue(host.top() instanceof AppealActivity);
    }

    @Test
    public void statusNoticesAndBottomButtons() {
        host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100001");
        List<String> waiting = host.texts();
        assertTrue(waiting.contains("等待鉴定中"));
        // A waiting order shows none of the report, appeal or comment entries.
        assertFalse(waiting.contains("鉴定报告") || waiting.contains("申诉") || waiting.contains("评论"));

        host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100004");
        assertTrue(host.texts().contains("转发"));

        // Another user's order that already has a rights-protection post: no bottom button.
        host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100007");
        assertFalse(host.texts().contains("转发"));

        Activity returned = host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100005");
        assertTrue(host.texts().containsAll(List.of("订单已退回，请补充资料", "照片不清晰，请重新拍摄内标", "重新提交")));
        assertFalse(host.texts().contains("鉴定报告"));
        // Resubmitting a returned order opens the publish screen with the old order number and its
        // 5 pictures passed as extras.
        host.tap("重新提交");
        assertTrue(host.top() instanceof PublishActivity);
        assertEquals("JD100005", host.top().getIntent().getStringExtra("oldOrderNum"));
        assertEquals(5, host.top().getIntent().getStringArrayListExtra("images").size());

        // An order number the server does not know leaves the page on its retry prompt.
        host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD999999");
        assertTrue(host.texts().contains("加载失败，点击重试"));
    }

    @Test
    public void rightsProtectionResultCodes() {
        Activity detail = host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100004");
        // Each code goes through the same forward, publish and return steps. With 7003 the forward
        // button stays. With 1 the bottom area is hidden, and the test shows it again so the next
        // round can tap. With 7000 the detail finishes, which the check after the loop confirms.
        for (int code : new int[]{7003, 1, 7000}) {
            host.tap("转发");
            Activity publish = host.top();
            assertTrue(publish instanceof PublishRightsProtectionActivity);
            // The result is set before finish so that it reaches the detail's result handling.
            publish.setResult(Activity.RESULT_OK, new Intent().putExtra("network_code", code));
            publish.finish();
            host.settle(1000);
            if (code == 7003) {
                assertTrue(host.texts().contains("转发"));
            } else if (code == 1) {
                assertEquals(View.GONE, detail.findViewById(R.id.bottom_button_area).getVisibility());
                detail.findViewById(R.id.bottom_button_area).setVisibility(View.VISIBLE);
            }
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reportNeedsACompletedOrderAndANumber() {
        // A waiting order has no report, so the report page shows its error area.
        Activity report = host.open(AppraisalReportActivity.class, "appraisalOrderNum", "JD100001");
        assertTrue(report.findViewById(R.id.network_error_area).isShown());
        Activity empty = host.open(AppraisalReportActivity.class, "appraisalOrderNum", "");
        // An empty order number closes the report page at once; either finishing or already
        // destroyed passes.
        assertTrue(empty.isFinishing() || empty.isDestroyed());
    }

    @Test
    public void appealRefusesEmptyTextThenSubmitsAndRefusesForeignOrders() {
        Activity appeal = host.open(AppealActivity.class, "appraisalOrderNum", "JD100003");
        host.tap("提交");
        assertEquals("请填写申诉内容", host.toast());
        // An empty appeal stops at the toast, with no confirmation dialog.
        assertFalse(host.texts().contains("确定"));

        ((EditText) appeal.findViewById(R.id.free_appeal_content)).setText("专柜购买，有发票");
        host.tap("提交");
        assertTrue(host.texts().contains("申诉已提交，请耐心等待处理结果。"));
        host.tap("确定");
        // Confirming the dialog closes the appeal page.
        assertTrue(appeal.isFinishing() || appeal.isDestroyed());

        Activity foreign = host.open(AppealActivity.class, "appraisalOrderNum", "JD100007");
        ((EditText) foreign.findViewById(R.id.free_appeal_content)).setText("专柜购买");
        host.tap("提交");
        assertEquals("不是您的订单", host.toast());
        // An order that belongs to another user is refused and the appeal page closes.
        assertTrue(foreign.isFinishing() || foreign.isDestroyed());

        // The new appeal reaches the message center as a letter that opens its result.
        host.open(MessageInfoActivity.class, "", "");
        host.tap("申诉已提交");
        assertTrue(host.top() instanceof AppealResultActivity);
        assertTrue(host.texts().containsAll(List.of("订单号：JD100003", "专柜购买，有发票")));
    }
}
