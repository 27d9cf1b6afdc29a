/*
 * Checks that storing a token marks the user as logged in, both in UserManager and in the UI kit's
 * SpUtil, and that storing an empty token marks them as logged out in both.
 */
package com.velbevan.pinshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qcloud.tim.uikit.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginStateFollowsTheStoredTokenInBothStores() {
        assertFalse(UserManager.isUserLogin());
        assertFalse(SpUtil.getInstace().isLogin());

        UserManager.insertUserTokenAndId("tok-1", "u-1");
        assertTrue(UserManager.isUserLogin());
        assertTrue(SpUtil.getInstace().isLogin());
        assertEquals("u-1", UserManager.getUserId());

        // An empty token is what signs the user out in both stores.
        UserManager.insertUserToken(MyApplication.getInstance(), "");
        assertFalse(UserManager.isUserLogin());
        assertFalse(SpUtil.getInstace().isLogin());
    }
}
