// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): offline push state. Nothing is sent anywhere;
// it keeps whether the app is in the foreground, the badge count given on going to the background
// and the push token config.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private boolean foreground = true;
    private int backgroundUnread;
    private V2TIMOfflinePushConfig config;

    V2TIMOfflinePushManager() {
    }

    /** Like the SDK's, it takes the token only once a user is logged in. */
    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            }
            return;
        }
        if (config == null || config.getToken() == null || config.getToken().isEmpty()) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "invalid push token");
            }
            return;
        }
        this.config = config;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void doForeground(V2TIMCallback callback) {
        foreground = true;
        backgroundUnread = 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        foreground = false;
        backgroundUnread = unreadCount;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public int getBackgroundUnread() {
        return backgroundUnread;
    }

    public V2TIMOfflinePushConfig getOfflinePushConfig() {
        return config;
    }
}
