// Stand-in for Huawei HMS push: getToken hands back a token made once on the device (nothing is
// sent anywhere) and delivers a newly made one to the app's HmsMessageService through onNewToken.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (!"HCM".equals(scope)) {
            throw new ApiException(907135000, "scope not supported: " + scope);
        }
        SharedPreferences sp = context.getSharedPreferences("hms_push_stub", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
            HmsMessageService.sendToApp(context, HmsMessageService.EXTRA_TOKEN, token);
        }
        return token;
    }
}
