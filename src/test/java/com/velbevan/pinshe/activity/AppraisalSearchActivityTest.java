/*
 * Searches appraisal orders by code from the appraisal home page and follows a found card to its
 * detail. query types into the search field, fires the send action that the keyboard would, and
 * settles before the result is read. An unknown code gives a toast and no card. Another user's
 * completed order shows its card and detail, but with the appeal hidden and no bottom buttons.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Lookup by code from the appraisal home page; a found card opens the detail "from search". */
@RunWith(RobolectricTestRunner.class)
public class AppraisalSearchActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    private void query(String text) {
        EditText input = host.top().findViewById(R.id.search_key_edt);
        input.setText(text);
        // Sending through onEditorAction with IME_ACTION_SEND starts the search without a search
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.settle(1500);
    }

    @Test
    public void unknownCodeSaysSoAndAFoundCardOpensTheDetail() throws Exception {
        host.main("13800138000");
        host.tap("鉴定查询");
        assertTrue(host.top() instanceof AppraisalSearchActivity);

        query("JD123456");
        assertEquals("未查询到该订单", host.toast());
        // No card is left on screen for a code that was not found.
        assertFalse(host.texts().contains("编号：JD123456"));

        // Another user's completed order: shown, but the detail offers no appeal and no post.
        query(" JD100007 ");
        assertTrue(host.texts().containsAll(List.of("编号：JD100007", "品类：腕表", "购买渠道：专柜")));
        host.tap("编号：JD100007");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        assertTrue(host.texts().contains("鉴定已完成"));
        // The appeal entry is INVISIBLE, so it keeps its place in the layout, while the bottom
        // area is GONE.
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.order_detail_appeal).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.bottom_button_area).getVisibility());
    }
}
