/*
 * Checks that config values and the category list come from bundled defaults until a config string
 * is stored, and that storing an empty string afterwards leaves the stored config in place.
 */
package com.velbevan.pinshe;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velbevan.pinshe.util.GlobalUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = MyApplication.getInstance();
        // The manager keeps the prefs of the first application it saw; each test has a new one.
        Field pref = UserSettingsManager.class.getDeclaredField("mSharedPref");
        pref.setAccessible(true);
        // Clearing the static prefs field through reflection makes the manager load its prefs
        // again from this test's application instead of from one left by an earlier test.
        pref.set(null, null);
    }

    @Test
    public void configAndCategoriesFallBackToAssetsUntilStored() throws Exception {
        assertEquals("13800000000", GlobalUtil.getConfigStringValue(context, "sifaWechat"));
        JSONObject categories = new JSONObject(UserSettingsManager.getCategoryInfo(context));
        // The bundled category list has 8 entries, and its first id is compared as a string
        // because it is too long for an int.
        assertEquals(8, categories.getJSONArray("categories").length());
        assertEquals("1175459196837089303", categories.getJSONArray("categories").getJSONObject(0).getString("categoryId"));

        UserManager.insertConfigInfo(context, "{\"sifaWechat\":\"wx-judicial\"}");
        // The empty string is stored second; the next assertion shows that the value stored just
        // before it is still read.
        UserManager.insertConfigInfo(context, "");
        assertEquals("wx-judicial", GlobalUtil.getConfigStringValue(context, "sifaWechat"));
        // helpUrl is absent from the stored config, so reading it is expected to give the empty
        // string.
        assertEquals("", GlobalUtil.getConfigStringValue(context, "helpUrl"));
    }
}
