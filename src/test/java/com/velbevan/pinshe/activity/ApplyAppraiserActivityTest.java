package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Applying as an appraiser (the banner of the appraiser list opens it). */
@RunWith(RobolectricTestRunner.class)
public class ApplyAppraiserActivityTest {
    private AppHost host;
    private ApplyAppraiserActivity page;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    private void submit(String text) {
        ((EditText) page.findViewById(R.id.et_intro)).setText(text);
        page.findViewById(R.id.tv_appraise_now).performClick();
        host.settle(1000);
    }

    private void open() {
        page = host.launch(ApplyAppraiserActivity.class, new Intent(host.app, ApplyAppraiserActivity.class));
    }

    @Test
    public void applicationIsSent() throws Exception {
        host.login("13800138000");
        open();
        submit("十年箱包鉴定经验");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyTextLimitAndLoggedOut() {
        open();
        submit("   ");
        assertEquals("自我介绍不能为空", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longText.append('字');
        }
        ((EditText) page.findViewById(R.id.et_intro)).setText(longText);
        assertEquals("已超出字数限制", ShadowToast.getTextOfLatestToast());
        assertEquals("100/100", ((TextView) page.findViewById(R.id.tv_number)).getText().toString());
        // The server refuses a user who is not signed in: the page stays open.
        submit("自我介绍");
        assertFalse(page.isFinishing());
    }

    @Test
    public void copiesBusinessWeChatId() {
        open();
        host.tap("复制");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GlobalUtil.getConfigStringValue(page, "shangwuWechat"), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号，请到微信添加", ShadowToast.getTextOfLatestToast());
    }
}
