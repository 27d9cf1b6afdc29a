package com.velbevan.pinshe.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velbevan.pinshe.Constants;

/**
 * WeChat helpers over the WeChat OpenSDK.
 */
public class ShareWeChatUtil {

    /**
     * Whether the WeChat app is on the device (sharing and paying need it).
     */
    public static boolean isWechatInstall(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.WECHAT_APP_ID);
        return api.isWXAppInstalled();
    }
}
