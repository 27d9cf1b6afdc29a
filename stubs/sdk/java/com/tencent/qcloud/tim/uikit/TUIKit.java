// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): init keeps the app context and passes the IM
// messages that arrive, and the "kicked offline" notice, to the app's IMEventListeners; login /
// logout go to the in-memory V2TIMManager.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKit {
    private static Context appContext;
    private static TUIKitConfigs configs;
    private static final List<IMEventListener> imEventListeners = new CopyOnWriteArrayList<>();

    private static final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            for (IMEventListener listener : imEventListeners) {
                listener.onNewMessage(msg);
            }
        }
    };

    private static final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onKickedOffline() {
            for (IMEventListener listener : imEventListeners) {
                listener.onForceOffline();
            }
        }
    };

    /**
     * In this stub sdkAppID is ignored and no SDK is set up, while the library's init hands the
     * app id to the IM SDK's initialisation.
     */
    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TUIKit.configs = configs;
        V2TIMManager.getInstance().addAdvancedMsgListener(msgListener);
        V2TIMManager.getInstance().addIMSDKListener(sdkListener);
    }

    /** Stops passing IM events to the app until the next init. */
    public static void unInit() {
        V2TIMManager.getInstance().removeAdvancedMsgListener(msgListener);
        V2TIMManager.getInstance().removeIMSDKListener(sdkListener);
        imEventListeners.clear();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        V2TIMManager.getInstance().addAdvancedMsgListener(msgListener);
        V2TIMManager.getInstance().login(userid, usersig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !imEventListeners.contains(listener)) {
            imEventListeners.add(listener);
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        imEventListeners.remove(listener);
    }
}
