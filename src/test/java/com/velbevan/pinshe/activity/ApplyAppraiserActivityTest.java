/*
 * Drives the appraiser application page through its views on the AppHost rule: a submit while
 * signed in, the input checks, and copying a WeChat id. submit fills the intro field, clicks the
 * submit view and settles, and each step's message is read back through host.toast. Only
 * applicationIsSent signs in, so the other tests run as a signed-out user.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Applying as an appraiser (the banner of the appraiser list opens it). */
@RunWith(RobolectricTestRunner.class)
public class ApplyAppraiserActivityTest {
    @Rule
    public final AppHost host = new AppHost();
    private ApplyAppraiserActivity page;

    private void submit(String text) {
        ((EditText) page.findViewById(R.id.et_intro)).setText(text);
        page.findViewById(R.id.tv_appraise_now).performClick();
        // The toast and finishing checks that follow read the page only after this settle.
        host.settle(1000);
    }

    private void open() {
        page = host.open(ApplyAppraiserActivity.class);
    }

    @Test
    public void applicationIsSent() throws Exception {
        host.login("13800138000");
        open();
        submit("十年箱包鉴定经验");
        assertEquals("提交成功", host.toast());
        // After a successful submit the page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyTextLimitAndLoggedOut() {
        open();
        // Whitespace alone counts as an empty intro.
        submit("   ");
        assertEquals("自我介绍不能为空", host.toast());
        StringBuilder longText = new StringBuilder();
        // 101 characters is one past the limit of 100: the warning toast appears, and the counter
        // stops at 100/100.
        for (int i = 0; i < 101; i++) {
            longText.append('字');
        }
        ((EditText) page.findViewById(R.id.et_intro)).setText(longText);
        assertEquals("已超出字数限制", host.toast());
        assertEquals("100/100", ((TextView) page.findViewById(R.id.tv_number)).getText().toString());
        // The server refuses a user who is not signed in: the page stays open.
        submit("自我介绍");
        // Unlike the signed-in case, the page does not finish when the server refuses.
        assertFalse(page.isFinishing());
        assertEquals("请先登录", host.toast());
    }

    @Test
    public void copiesBusinessWeChatId() {
        open();
        host.tap("复制");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected id is read from the same config key, shangwuWechat, so the test does not
        // depend on the configured value.
        assertEquals(GlobalUtil.getConfigStringValue(page, "shangwuWechat"), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号，请到微信添加", host.toast());
    }
}
