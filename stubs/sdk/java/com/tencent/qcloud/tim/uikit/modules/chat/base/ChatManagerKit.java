// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): chat actions on the in-memory IM store.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMManager;

public class ChatManagerKit {
    /** Marks every message of the C2C conversation with userId read. */
    public static void c2cReadReport(String userId) {
        V2TIMManager.getInstance().markC2CMessageAsRead(userId);
    }
}
