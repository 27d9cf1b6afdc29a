// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the SDK's events; V2TIMManager.kickOffline
// delivers the "kicked offline" one.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onKickedOffline() {
    }
}
