/*
 * Starts the app's services when the process is created. It stores the singleton, runs the
 * main-process setup (OAID lookup, one vendor push channel chosen by phone brand, the WeChat API,
 * location), then in every process starts the IM UI kit and Umeng push and adds chat listeners.
 * Vendor push tokens from Huawei and vivo go to ThirdPushTokenMgr, which forwards them to the IM
 * SDK, while the Umeng token and the OAID are stored through UserManager. A lifecycle callback
 * counts started activities to tell foreground from background, switching IM offline push mode
 * and, while in background, turning new messages into notifications and unread totals into a
 * launcher badge.
 */
package com.velbevan.pinshe;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.meizu.cloud.pushsdk.PushManager;
import com.velbevan.pinshe.activity.StartUpActivity;
import com.velbevan.pinshe.chat.ConfigHelper;
import com.velbevan.pinshe.chat.SupplyPicChatController;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ToastUtils;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.push.MyHuaweiPushService;
import com.velbevan.push.NotificationToast;
import com.velbevan.push.OppoPushService;
import com.velbevan.push.util.BrandUtil;
import com.velbevan.push.util.MessageNotification;
import com.velbevan.push.util.ThirdPushTokenMgr;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.UUID;

public class MyApplication extends Application {
    public static final String TAG = "MyApplication";

    /**
     * Set at the start of onCreate, before any setup step, so callbacks and helpers that call
     * getInstance() see it from then on; it is null until the system creates the Application.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    // 在主线程创建Handler
    private static Handler mUIHandler;

    /**
     * Builds one Handler on the main looper on the first call and reuses it afterwards; runnables
     * posted to it run on the UI thread whichever thread posts them.
     */
    public static Handler getUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new Handler(Looper.getMainLooper());
        }
        return mUIHandler;
    }

    private static IWXAPI mWXApi;

    /**
     * Returns the API object built by initWX; it stays null until initWX runs, which onCreate only
     * reaches through the main-process setup.
     */
    public static IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * Handles taps on Umeng notifications: the first three overrides keep the library's default
     * action and only log, while custom actions are parsed here to open an in-app screen.
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void openActivity(Context context, UMessage uMessage) {
            super.openActivity(context, uMessage);
            ZLog.i(TAG, "openActivity: " + uMessage.activity);
        }

        @Override
        public void openUrl(Context context, UMessage uMessage) {
            super.openUrl(context, uMessage);
            ZLog.i(TAG, "openUrl: " + uMessage.activity);
        }

        @Override
        public void launchApp(Context context, UMessage uMessage) {
            super.launchApp(context, uMessage);
            ZLog.i(TAG, "launchApp: " + uMessage.activity);
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            String activity = uMessage.activity;
            ZLog.i(TAG, "dealWithCustomAction: " + activity);
            if (TextUtils.isEmpty(activity)) {
                return;
            }

            if (activity.contains("appraisaldetail.page.com")) {
                // 跳转鉴定详情
                String[] strings = activity.split("=");
                if (strings.length <= 2) {
                    return;
                }
                String[] strings1 = strings[1].split("&");
                if (strings1.length <= 1) {
                    return;
                }
                String idStr = strings1[0];
                ZLog.i(TAG, "detailId: " + idStr);

                GlobalUtil.openAppraisalOrderDetailActivity(MyApplication.getInstance(), idStr, "umeng");
            } else if (activity.contains("appealdetail.page.com")) {
                // 跳转申诉结果界面
                String[] strings = activity.split("=");
                if (strings.length <= 2) {
                    return;
                }
                String[] strings1 = strings[1].split("&");
                if (strings1.length <= 1) {
                    return;
                }
                // Same extraction as the appraisal branch; here the value is passed on as the
                // message id for the appeal result screen, again with the application instance as
                // context.
                String idStr = strings1[0];
                ZLog.i(TAG, "messageId: " + idStr);

                GlobalUtil.openAppealResultActivityFromUmeng(MyApplication.getInstance(), idStr);
            }
        }
    };

    /**
     * Receives Umeng payloads: custom pass-through messages are shown in-app, while notification
     * messages are logged and then left to the library's default display.
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            ZLog.i(TAG, msg.custom);
            // Tracking and the toast are posted to the main looper so they run on the UI thread
            // whatever thread delivered the callback; the toast shows the custom text under the
            // fixed id 10001.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 友盟消息点击统计
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    NotificationToast.show(10001, msg.custom, "");
                }
            });
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            ZLog.i(TAG, "dealWithNotificationMessage " + uMessage.getRaw().toString());
            super.dealWithNotificationMessage(context, uMessage);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Only the process named exactly "com.velbevan.pinshe.uniqueflag" gets the main-process setup.
        // A null name is handled as the main process.
        String processName = GlobalUtil.getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            if (processName.equals("com.velbevan.pinshe.uniqueflag")) {
                // 主进程中执行onCreate
                initAppForMainProcess();
                ZLog.e(TAG, "main process onCreate is in");
            } else {
                initAppForOtherProcess();
                ZLog.e(TAG, "other process onCreate is in");
            }
        } else {
            // 无法获取进程名时按主进程处理
            initAppForMainProcess();
            ZLog.e(TAG, "main process onCreate is in");
        }

        // These run after the process branch, so the IM kit and Umeng push are set up in every
        // process of the app, not only the main one.
        initChat();
        initUmengPushSDK();

        // Called after initChat, so TUIKit is already initialised when its listener manager
        // receives the chat and conversation listeners.
        registerCustomListeners();

        // Registered last; from here on every activity start and stop feeds the foreground counter
        // that drives IM offline push mode.
        registerActivityLifecycleCallbacks(new StatisticActivityLifecycleCallback());
    }

    public static final int SDKAPPID = 1400489222;    // 腾讯云IM的SDKAppID

    private void initChat() {
        // Starts the IM UI kit with SDKAPPID and the settings built by ConfigHelper; the TUIKit,
        // V2TIMManager and ConversationManagerKit calls later in this class depend on this having
        // run.
        TUIKit.init(this, SDKAPPID, new ConfigHelper().getConfigs());
    }

    void initAppForOtherProcess() {

    }

    /**
     * Main-process setup. Most SDK steps are wrapped in try/catch so a failure is logged or
     * ignored and the steps after it still run.
     */
    void initAppForMainProcess() {
        //在调试的时候将对应的isShowLog标记为true
        MobclickAgent.setDebugMode(Constants.IS_DEBUG_MODE);

        // Any exception while styling toasts is swallowed so it cannot abort startup.
        try {
            // 修改Toast的设置
            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.setBgResource(R.drawable.shape_common_toast_bg);
            ToastUtils.setMsgColor(ContextCompat.getColor(this, R.color.white));
        } catch (Exception e) {

        }

        // A random UUID is generated only when none is stored yet, so once written the same id is
        // kept across launches.
        if (TextUtils.isEmpty(UserManager.getUUID(this))) {
            UserManager.putUUID(this, UUID.randomUUID().toString());
        }

        // 主线程Looper已存在时会抛出异常，忽略即可
        try {
            Looper.prepareMainLooper();
        } catch (Exception e) {
        }
        // Creates the shared main-thread handler now rather than waiting for its first use.
        getUIHandler();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        };

        // Starts the OAID lookup before the push SDKs; its result arrives later through the
        // listener, not as a return value.
        initEntry();

        BrandUtil.printBrand();
        // The first matching brand check picks exactly one vendor push SDK; devices of any other
        // brand get no vendor push here and only have the Umeng push set up in onCreate.
        if (BrandUtil.isBrandXiaoMi()) {
            // 小米手机
            initXiaomiPush();
        } else if (BrandUtil.isBrandHuawei()) { // 华为手机
            initHuaweiPush();
        } else if (BrandUtil.isBrandOppo()) {
            // OPPO手机
            initOppoPush();
        } else if (BrandUtil.isBrandVivo()) {
            // VIVO手机
            initVivoPush();
        }

        initWX();

        try {
            // Location start failures are printed and do not stop startup.
            GlobalUtil.startLocateWithPeriodProtect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JLibrary.InitEntry is called before MdidSdkHelper.InitSdk. The OAID is stored only when both
     * the supplier and its OAID are non-null. The code returned by InitSdk is only logged, and any
     * code not matched below falls into the success log.
     */
    private void initEntry() {
        try {
            JLibrary.InitEntry(this);
            int err = MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    if (supplier == null) {
                        return;
                    }
                    String oaid = supplier.getOAID();
                    if (oaid == null) {
                        return;
                    }
                    UserManager.putOAID(MyApplication.this, oaid);
                    ZLog.i(TAG, "OAID is :" + oaid);
                }
            });

            // The returned code is compared with these literal values as they stand; only one
            // branch uses the SDK's named constant.
            if (err == 1008612) {
                // 不支持的设备
                ZLog.e(TAG, "获取OAID：不支持的设备");
            } else if (err == MdidSdkHelper.INIT_ERROR_LOAD_CONFIGFILE) {
                 // 加载的配置文件有问题，请检查配置文件
                ZLog.e(TAG, "获取OAID：加载配置文件出错");
            } else if (err == 1008611) {
                // 不支持的手机厂商
                ZLog.e(TAG, "获取OAID：不支持的设备厂商");
            } else if (err == 1008614) {
                ZLog.e(TAG, "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (err == 1008615) {
                ZLog.e(TAG, "获取OAID：反射调用出错");
            } else {
                ZLog.e(TAG, "获取OAID：获取成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded; from Lollipop on the runtime loads them itself.
        super.attachBaseContext(base);
        // 解决5.0 以下classNOtFoundException
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(base);
        }
    }

    /**
     * UMConfigure.init has to come before PushAgent is used; the channel comes from
     * GlobalUtil.getChannel. register reports the device token asynchronously, and every
     * successful callback overwrites the stored token. The message and click handlers are attached
     * after registering.
     */
    private void initUmengPushSDK() {
        /**
         * 初始化common库
         * 参数1:上下文，必须的参数，不能为空
         * 参数2:【友盟+】 AppKey，非必须参数，建议在常量文件中预定义，
         *          如果为空，可在后台创建应用，拿到AppKey和Umeng Secret在另行配置
         * 参数3:【友盟+】 Channel，非必须参数，
         *          参数为空则默认获取“Umeng”作为渠道名
         * 参数4:设备类型，必须参数，
         *          传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；
         *          传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；
         *          默认为手机
         * 参数5:【友盟+】 Message Secret，非必须参数，
         *          如果集成的友盟推推送，传入相应的AppKey和Umeng Secret
         */
        UMConfigure.init(this, "YOUR_UMENG_APPKEY"
                , GlobalUtil.getChannel(MyApplication.getInstance())
                , UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Sets the package name the push SDK uses when it looks up resources.
        mPushAgent.setResourcePackageName("com.velbevan.pinshe");

        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                ZLog.i(TAG, "友盟推送注册成功 Token is ：" + deviceToken);
                UserManager.putUmengPushDeviceToken(getInstance(), deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                ZLog.e(TAG, "友盟推送注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private static final String MEIZU_PUSH_APPID = "YOUR_MEIZU_PUSH_APPID";
    private static final String MEIZU_PUSH_APPKEY = "YOUR_MEIZU_PUSH_APPKEY";

    /**
     * Registers with Meizu push using the id and key above; any exception is printed and
     * swallowed.
     */
    void initMeizuPush() {
        try {
            PushManager.register(instance, MEIZU_PUSH_APPID, MEIZU_PUSH_APPKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String VIVO_PUSH_APPID = "YOUR_VIVO_PUSH_APPID";
    private static final String VIVO_PUSH_APPKEY = "YOUR_VIVO_PUSH_APPKEY";
    private static final String VIVO_PUSH_TOPIC = "zhuanfan_all";

    /**
     * Runs only when the device reports vivo push support: initialize, then turnOnPush, then
     * subscribe to VIVO_PUSH_TOPIC, whose result callback does nothing.
     */
    private void initVivoPush() {
        ZLog.i(TAG, "VIVO initVivoPush ：");
        try {
            //判断该设备是否支持VIVO推送
            if (PushClient.getInstance(instance).isSupport()) {
                //初始化VIVO推送
                PushClient.getInstance(instance).initialize();
                PushClient.getInstance(instance).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        ZLog.i(TAG, "VIVO onStateChanged ：" + state);
                        // 返回状态与初始化成功状态码相同则代表初始化成功
                        if (state == 0 || state == 1) {
                            // Reached for states 0 and 1, both treated as success. The reg id is
                            // stored in ThirdPushTokenMgr first and then forwarded with
                            // setPushTokenToTIM, the same two-step hand-off the Huawei path uses.
                            ZLog.i(TAG, "vivo推送开启成功 ：" + state);
                            final String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                            ZLog.i(TAG, "vivopush open vivo push success regId = " + regId);
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        } else {
                            //初始化失败处理逻辑
                            ZLog.i(TAG, "vivo推送开启失败 状态码：" + state);
                        }
                    }
                });

                PushClient.getInstance(instance).setTopic(VIVO_PUSH_TOPIC, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {

                    }
                });
            } else {
                Log.e(TAG, "VIVO消息推送：该设备不支持VIVO推送");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String XIAOMI_PUSH_APPID = "YOUR_XIAOMI_PUSH_APPID";
    private static final String XIAOMI_PUSH_APPKEY = "YOUR_XIAOMI_PUSH_APPKEY";
    private static final String XIAOMI_PUSH_TOPIC = "shishang_xiaomi";

    /**
     * Registers with Xiaomi push and subscribes to XIAOMI_PUSH_TOPIC with a null category; any
     * exception is printed and swallowed.
     */
    private void initXiaomiPush() {
        try {
            MiPushClient.registerPush(instance, XIAOMI_PUSH_APPID, XIAOMI_PUSH_APPKEY);
            MiPushClient.subscribe(instance, XIAOMI_PUSH_TOPIC, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final static String OPPO_PUSH_APPID = "YOUR_OPPO_PUSH_APPID";
    private final static String OPPO_PUSH_APPKEY = "YOUR_OPPO_PUSH_APPKEY";
    private final static String OPPO_PUSH_APPSECRET = "YOUR_OPPO_PUSH_APPSECRET";
    private final ICallBackResultService mPushCallback = new ICallBackResultService() {  //回调监听
        @Override
        public void onRegister(int code, String registerId) {
            if (code == 0) {
                ZLog.i(TAG, "OPPO推送注册成功" + "registerId is :" + registerId);
                if (registerId != null) {
                    UserManager.putOppoPushToken(MyApplication.getInstance(), registerId);
                }
            } else {
                ZLog.e(TAG, "OPPO推送注册失败" + "code=" + code + ",msg=" + registerId);
            }
        }

        @Override
        public void onUnRegister(int i) {
            ZLog.i(TAG, "onUnRegister code=" + i);
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            ZLog.i(TAG, "OPPO onGetPushStatus code=" + code + ",status=" + status);
        }

        @Override
        public void onGetNotificationStatus(final int code, int status) {
            ZLog.i(TAG, "oppo push onGetNotificationStatus code=" + code + ",status=" + status);
        }

        @Override
        public void onSetPushTime(int i, String s) {
        }
    };


    /**
     * Creates the notification channel first, then initialises Heytap push. It registers and asks
     * for notification permission only if push is supported; oppoPushService receives the
     * registration callbacks.
     */
    private void initOppoPush() {
        try {
            OppoPushService oppoPushService = new OppoPushService();
            oppoPushService.createNotificationChannel(this);
            HeytapPushManager.init(instance, true);
            if (HeytapPushManager.isSupportPush()) {
                HeytapPushManager.register(instance, OPPO_PUSH_APPKEY, OPPO_PUSH_APPSECRET, oppoPushService);
                HeytapPushManager.requestNotificationPermission();
            } else {
                ZLog.e(TAG, "不支持OPPO PUSH 组件");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String HUAWEI_APPID = "YOUR_HUAWEI_APPID";
    private static final String HUAWEI_PUSH_TOPIC = "zhuanfan_all";

    /**
     * Huawei setup here consists only of fetching the push token; topic subscription is done
     * separately through subscribeForHuawei.
     */
    public void initHuaweiPush() {
        getToken();
    }

    /**
     * HmsInstanceId.getToken blocks, so it runs on a new thread. The app id is read from the
     * agconnect config under client/app_id. Only ApiException is caught, and an empty token is
     * dropped without being forwarded.
     */
    private void getToken() {
        // 申请华为Push Token
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(MyApplication.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(MyApplication.this).getToken(appId, "HCM");
                    ZLog.i(TAG, "get token:" + token);
                    if (!TextUtils.isEmpty(token)) {
                        sendRegTokenToServer(token);
                    }
                } catch (ApiException e) {
                    ZLog.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * The token is stored in ThirdPushTokenMgr and then forwarded to the IM SDK; storing comes
     * before the forward so setPushTokenToTIM sends the new token.
     */
    private void sendRegTokenToServer(String token) {
        ZLog.i(TAG, "sending token to server. token:" + token);
        ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    /**
     * The subscribe outcome arrives asynchronously in the listener, while exceptions thrown while
     * starting the call are caught here and logged separately.
     */
    public void subscribeForHuawei(String topic) {
        try {
            HmsMessaging.getInstance(instance).subscribe(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                ZLog.i(TAG, "huawei push subscribe Complete");
                            } else {
                                ZLog.e(TAG, "huawei push subscribe failed: ret=" + task.getException().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            ZLog.e(TAG, "huawei push subscribe failed: exception=" + e.getMessage());
        }
    }

    /**
     * Creates the WeChat API with signature checking on and registers the app id. The receiver
     * then registers it again whenever the refresh action is broadcast; it is bound to the
     * application context and is never unregistered.
     */
    public void initWX() {
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APPID", true);
        mWXApi.registerApp("YOUR_WX_APPID");
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                mWXApi.registerApp("YOUR_WX_APPID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Adds one chat listener and one conversation listener to the shared TUIKit listener manager;
     * each onCreate adds a new pair.
     */
    private void registerCustomListeners() {
        TUIKitListenerManager.getInstance().addChatListener(new SupplyPicChatController());
        TUIKitListenerManager.getInstance().addConversationListener(new SupplyPicChatController.SupplyPicConversationController());
    }

    /**
     * Counts started activities to detect whole-app foreground and background changes. Example: A
     * starts (1, foreground), B starts (2), A stops (1), B stops (0, background). On rotation the
     * stop sees isChangingConfigurations true, so no background is reported, and the flag makes
     * the following start skip the foreground step.
     */
    class StatisticActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        private int foregroundActivities = 0;
        /**
         * True when the last stop came from a configuration change, so the restart that follows is
         * not taken as a return to foreground.
         */
        private boolean isChangingConfiguration;

        /**
         * Added only while the app is in background; each new IM message is then passed to
         * MessageNotification.
         */
        private IMEventListener mIMEventListener = new IMEventListener() {
            @Override
            public void onNewMessage(V2TIMMessage msg) {
                MessageNotification.getInstance().notify(msg);
            }
        };

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ZLog.i(TAG, "onActivityCreated bundle: " + savedInstanceState);
            // A non-null bundle means the activity is being recreated from saved state.
            // StartUpActivity is launched in a new task because startActivity is called on the
            // Application, not on the activity; the recreated activity itself is not finished
            // here.
            if (savedInstanceState != null) {
                // 界面内存不足时被系统动态回收重建，此时走启动页重新初始化，否则可能出现异常
                Intent intent = new Intent(activity, StartUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            foregroundActivities++;
            // Runs only for the first start after a real background. It sets foreground mode in
            // the IM offline push manager, removes the background-only message listener and unread
            // watcher, and cancels any pending notification timeout.
            if (foregroundActivities == 1 && !isChangingConfiguration) {
                ZLog.i(TAG, "application enter foreground");
                V2TIMManager.getOfflinePushManager().doForeground(new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        ZLog.e(TAG, "doForeground err = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        ZLog.i(TAG, "doForeground success");
                    }
                });
                TUIKit.removeIMEventListener(mIMEventListener);
                ConversationManagerKit.getInstance().removeUnreadWatcher(mUnreadWatcher);
                MessageNotification.getInstance().cancelTimeout();
            }
            // Cleared after every start, so only the start right after a configuration-change stop
            // is skipped.
            isChangingConfiguration = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            foregroundActivities--;
            // Reaching zero outside a configuration change means no activity is visible. The
            // current unread total is passed to the offline push manager.
            if (foregroundActivities == 0 && !activity.isChangingConfigurations()) {
                ZLog.i(TAG, "application enter background");

                int unreadCount = ConversationManagerKit.getInstance().getUnreadTotal();
                V2TIMManager.getOfflinePushManager().doBackground(unreadCount, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        ZLog.e(TAG, "doBackground err = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        ZLog.i(TAG, "doBackground success");
                    }
                });

                // From here until the next foreground start, new messages raise notifications and
                // unread changes update the badge.
                TUIKit.addIMEventListener(mIMEventListener);
                ConversationManagerKit.getInstance().addUnreadWatcher(mUnreadWatcher);
            }
            // Recorded after the count check so that the next onActivityStarted can skip the
            // restart caused by this configuration change.
            isChangingConfiguration = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * Registered only while the app is in background, so the badge follows the unread total
         * only during that time.
         */
        private ConversationManagerKit.MessageUnreadWatcher mUnreadWatcher = new ConversationManagerKit.MessageUnreadWatcher() {
            @Override
            public void updateUnread(int total) {
                // 未读数变化时更新桌面角标
                MyHuaweiPushService.updateBadge(MyApplication.this, total);
            }
        };
    }
}
