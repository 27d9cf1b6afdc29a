// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): IM events handed to the app (TUIKit.addIMEventListener).
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

public abstract class IMEventListener {
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onNewMessage(V2TIMMessage msg) {
    }
}
