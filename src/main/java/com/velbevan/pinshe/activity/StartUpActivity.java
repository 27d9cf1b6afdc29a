/*
 * Runs the app's splash screen. onCreate counts the launch, stores a device UUID and screen
 * metrics on first use, and asks the server for config newer than the locally stored version.
 * After 2.8 seconds it either opens the main screen, if the user agreement was already accepted,
 * or shows the agreement dialog. Declining that dialog leads to a second dialog, whose decline
 * finishes the activity and whose highlighted text reopens the first dialog. Each onResume reads
 * the clipboard and stores a link channel and an inviter ID from app-scheme text, and a two-page
 * ViewPager guide asks for coarse location on its second page.
 */
package com.velbevan.pinshe.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.secure.android.common.util.LogsUtil;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CommonAgreementDialog;
import com.velbevan.pinshe.ui.CommonGpsNoticeDialog;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpActivity extends FragmentActivity{
    /**
     * Besides logging, TAG is passed as the source argument to GlobalUtil.openLoginActivity and is
     * used as the prefix of the report log tag.
     */
    public static final String TAG = "StartUpActivity";

    ImageView mStartUpTitle;
    /**
     * The splash page and the guide page share one layout. showFirstPage shows this one and hides
     * the guide, and showHuadongPage swaps them with slide animations.
     */
    View mFirstPageContainer;
    View mHuadongPageContainer;

    ViewPager mHuadongViewPager;
    ImageView mImgNav1;
    ImageView mImgNav2;

    /**
     * onRequestPermissionsResult matches this code (201) to recognise the answer to the
     * coarse-location request made on guide page 1.
     */
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 201;

    /**
     * Preference key that receives mCurrentHuadongVersion when the user leaves the last guide
     * page.
     */
    private static String KEY_HUADONG_PAGE_LASTSHOW_VERSION = "key_startup_huadongpage_lastshow_version";
    /**
     * Version number written under KEY_HUADONG_PAGE_LASTSHOW_VERSION when the guide is completed;
     * it is 1 here.
     */
    private int mCurrentHuadongVersion = 1;

    /**
     * A Handler built without a Looper binds to the looper of the thread constructing the
     * activity, which is the main thread, so runnables posted to it run on the UI thread.
     * handleMessage only calls super; this handler is used for postDelayed.
     */
    Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before the delayed report, which reads the use count that addUseTime updates
        // here, so the first launch reads 1.
        checkFirstUseAndInitData();

        setContentView(R.layout.activity_startup);
        initView();

        // After 2800 ms the splash either navigates or shows the agreement dialog. The
        // isActivityExist check skips both if the activity has already gone.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reporting failures are swallowed so they cannot prevent the navigation below.
                try {
                    reportUserActionOfGoinStartup();
                }catch (Exception e){

                }
                if(GlobalUtil.isActivityExist(StartUpActivity.this)) {
                    // The flag is set by UserDatasManager.setAgreementIsAgreed when agree is
                    // tapped in either dialog, so later launches go straight to the main screen
                    // after the delay.
                    boolean isAgreed = UserDatasManager.isAgreedAgreement(StartUpActivity.this);
                    if(isAgreed) {
                        GlobalUtil.openMainActivity(StartUpActivity.this);
                        finish();
                    }else{
                        //弹出用户协议
                        showAgreementDialog();
                    }
                }
            }
        }, 2800L);
    }

    /**
     * Shows the first agreement dialog, with text taken from the mainPageFirstShowDialogContent
     * field of the stored config. Agree stores the flag, opens the main screen and finishes;
     * disagree opens doubleAgreeDialog. TextAgreementClick also calls this method to return from
     * the second dialog.
     */
    private void showAgreementDialog() {
        CommonAgreementDialog dialog = new CommonAgreementDialog(StartUpActivity.this);
        // The config read here is whatever is stored when the delay ends. If the request started
        // in checkFirstUseAndInitData has not answered yet, the older stored copy is used.
        String configInfo = UserManager.getConfigInfo(StartUpActivity.this);
        String content = "";
        // An unparsable stored config makes JSONObject throw (an empty one reads as the bundled
        // default config). In that case the method returns without showing any dialog, and the
        // user stays on the splash screen.
        try {
            JSONObject obj = new JSONObject(configInfo);
            content =  obj.optString("mainPageFirstShowDialogContent","");
            if(TextUtils.isEmpty(content)) {
                content = "";
            }
        }catch (Exception e) {
            e.printStackTrace();
            ZLog.e(TAG,e.getMessage());
            return;
        }
        dialog.setContentText(content);

        // With both flags off, neither the back key nor an outside touch can close the dialog, so
        // only its two buttons end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnClickListener(new CommonAgreementDialog.OnClickListener() {
            @Override
            public void onAgreeClick(Dialog dialog1) {
                if (dialog != null)
                    dialog.dismiss();
                //已读
                UserDatasManager.setAgreementIsAgreed(StartUpActivity.this);
                GlobalUtil.openMainActivity(StartUpActivity.this);
                finish();
            }

            @Override
            public void onNotAgreeClick(Dialog dialog1) {
                //不同意 弹二次弹窗
                doubleAgreeDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 二次弹窗
     */
    private void doubleAgreeDialog() {
        // Second-chance dialog. Agree does the same as in the first dialog. Disagree finishes the
        // activity without storing agreement, so the next launch shows the first dialog again
        // after the splash delay.
        CommonAgreementDialog dialog = new CommonAgreementDialog(StartUpActivity.this, true);
        String str = getResources().getString(R.string.agreement_privalicy);
        SpannableStringBuilder spStr = new SpannableStringBuilder(str);
        // Characters from index 3 up to, but not including, 11 (eight characters) become
        // clickable. The agreement_privalicy string must therefore be at least 11 characters long,
        // or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // span.
        spStr.setSpan(new TextAgreementClick(dialog), 3, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setSpanContentText(spStr);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnClickListener(new CommonAgreementDialog.OnClickListener() {
            @Override
            public void onAgreeClick(Dialog dialog1) {
                if (dialog != null)
                    dialog.dismiss();
                //已读
                UserDatasManager.setAgreementIsAgreed(StartUpActivity.this);
                GlobalUtil.openMainActivity(StartUpActivity.this);
                finish();
            }

            @Override
            public void onNotAgreeClick(Dialog dialog1) {
                if (dialog != null)
                    dialog.dismiss();
                //不同意 退出
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        // This runs on every return to the foreground, not only the first, so clipboard links
        // copied while the app was in the background are read too.
        super.onResume();

        //200毫秒后读取粘贴板
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(GlobalUtil.isActivityExist(StartUpActivity.this)) {
                    getPasteString();
                }
            }

        }, 200);


    }

    /**
     * Counts this launch. On first use it keeps any UUID already stored, otherwise creates a
     * random one, and saves screen height, width and density. It then sends the stored config's
     * latestVersion so the server can return only newer config.
     */
    void checkFirstUseAndInitData(){
        boolean isFirst = UserManager.isFirstUseApp(this,true);
        UserManager.addUseTime(this);

        if(isFirst){
            //如果是第一次启动apk，就生成uuid，并写入
            String uuid = UserManager.getUUID(this);
            if(TextUtils.isEmpty(uuid)){
                uuid = UUID.randomUUID().toString();

                UserManager.putUUID(this,uuid);
            }

            //保存设备信息
            UserManager.putDeviceHeight(this, GlobalUtil.getScreenHeight(this));
            UserManager.putDeviceWidth(this, GlobalUtil.getScreenWidth(this));
            UserManager.putScreenDensity(this, GlobalUtil.getScreenDensity(this));
        }

        String configInfo = UserManager.getConfigInfo(this);
        // latestVersion stays 0 when no config is stored, when the stored text is not valid JSON,
        // or when the field is absent; the request is still sent.
        int lastVersionId = 0;
        if(!TextUtils.isEmpty(configInfo)){
            try {
                JSONObject obj = new JSONObject(configInfo);
                lastVersionId = obj.optInt("latestVersion",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ZLog.i(TAG,"本地保存的配置文件信息为 ：\n" + configInfo);
        }

        // The callback is asynchronous and may arrive after the splash has already navigated away.
        // For that reason the config is written through MyApplication's instance rather than this
        // activity.
        NetService.getConfigInfo(lastVersionId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG,"error to get config info");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG,"error to get config info");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG,response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    JSONObject message = respObj.optJSONObject("message");
                    JSONObject data = respObj.optJSONObject("data");
                    int code = message.optInt("code",-1);
                    String userMsg = message.optString("userMsg","");
                    // Success requires message.code equal to 1 and a data object; any other code
                    // only logs userMsg.
                    if(code == 1 && data != null) {
                        // An empty data object means nothing newer than lastVersionId exists, so
                        // the local copy is kept; a non-empty one replaces it. For example, a
                        // stored latestVersion of 3 with a reply of code 1 and data {} leaves the
                        // version-3 config in place.
                        if(data.length() != 0) {
                            ZLog.i(TAG,"insert config info to local xml,config info is " + data.toString());
                            //保存在本地
                            UserManager.insertConfigInfo(MyApplication.getInstance(), data.toString());
                        }else {
                            ZLog.i(TAG,"config version info is {} because no version change to local");
                        }
                    }else {
                        ZLog.e(TAG,"error to get config info ,api response msg is " + userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the splash and guide views and starts with the splash page visible and the guide
     * hidden.
     */
    private void initView() {
        mStartUpTitle = (ImageView) findViewById(R.id.startup_inner_title);
        mFirstPageContainer = findViewById(R.id.startup_first_page);
        mHuadongPageContainer = findViewById(R.id.startup_huadong_page);

        mHuadongViewPager = (ViewPager)findViewById(R.id.startup_huadong_viewpager);
        mImgNav1 = (ImageView)findViewById(R.id.huadong_nav_1);
        mImgNav2 = (ImageView)findViewById(R.id.huadong_nav_2);

        showFirstPage();
    }

    //显示第一个页面
    private void showFirstPage(){
        mFirstPageContainer.setVisibility(View.VISIBLE);
        mHuadongPageContainer.setVisibility(View.INVISIBLE);
    }

    //从第一个页面滑动到引导页面
    private void showHuadongPage(){
        // The splash page slides out to the left while the guide slides in from the right, and
        // then the ViewPager is set up.
        Animation animationLeft = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
        animationLeft.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){
            }

            @Override
            public void onAnimationEnd(Animation animation){
                // Listeners can fire after the activity has finished, so they return early instead
                // of touching its views.
                if(!GlobalUtil.isActivityExist(StartUpActivity.this)){
                    return;
                }
                if(mFirstPageContainer != null){
                    // Without fillAfter, a view returns to its layout position when its animation
                    // ends. Hiding it here keeps the splash page from reappearing over the guide.
                    mFirstPageContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation){

            }
        });
        // clearAnimation stops any animation still running on the view, so a repeated call
        // restarts from the beginning.
        mFirstPageContainer.clearAnimation();
        mFirstPageContainer.startAnimation(animationLeft);

        Animation animationRight = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        animationRight.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){
                // Making the guide visible at the start, and not only at the end, lets it be drawn
                // while it slides in.
                mHuadongPageContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation){
                if(!GlobalUtil.isActivityExist(StartUpActivity.this)){
                    return;
                }
                if(mHuadongPageContainer != null) {
                    mHuadongPageContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation){
            }
        });
        mHuadongPageContainer.clearAnimation();
        mHuadongPageContainer.startAnimation(animationRight);

        initHuadongPage();
    }

    private void initHuadongPage(){
        // The adapter is created once and reused if the guide is set up again.
        if(mViewPagerAdapter == null) {
            mViewPagerAdapter = new ViewPagerAdapter();
        }

        mHuadongViewPager.setAdapter(mViewPagerAdapter);
        //设置ViewPager的速度
        GlobalUtil.changeSpeed(this,mHuadongViewPager,800);

        // Page 0 highlights the first dot. Selecting page 1 resyncs config, highlights the second
        // dot and handles location; this runs on every return to page 1, not only the first. When
        // location is already granted, locating starts and the HeytapPushManager notification
        // prompt is requested right away. Otherwise the permission request is made, and the
        // notification prompt waits for onRequestPermissionsResult.
        mHuadongViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageSelected(int position){
                if(position == 0){
                    selectNav1();
                }else{
                    //同步配置文件
                    UserManager.syncConfigInfoAgain();

                    selectNav2();
                    //申请定位权限
                    if (ContextCompat.checkSelfPermission(StartUpActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ZLog.i(TAG,"申请网络定位权限");
                        ActivityCompat.requestPermissions(StartUpActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSION_REQUEST_CODE_LOCATION);
                    } else {
                        ZLog.i(TAG,"已获得网络定位权限");
                        GlobalUtil.startLocateWithPeriodProtect();


                        try {
                            if(HeytapPushManager.isSupportPush()) {
                                HeytapPushManager.requestNotificationPermission();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state){
            }
        });
    }

    /**
     * Page indicator: selected drawable on the first dot, unselected on the second.
     */
    private void selectNav1(){
        mImgNav1.setImageResource(R.drawable.huadong_nav_selected);
        mImgNav2.setImageResource(R.drawable.huadong_nav_unselected);
    }

    /**
     * Page indicator: selected drawable on the second dot, unselected on the first.
     */
    private void selectNav2(){
        mImgNav1.setImageResource(R.drawable.huadong_nav_unselected);
        mImgNav2.setImageResource(R.drawable.huadong_nav_selected);
    }

    private void selectNav3(){
        mImgNav1.setImageResource(R.drawable.huadong_nav_unselected);
        mImgNav2.setImageResource(R.drawable.huadong_nav_unselected);
    }

    private void selectNav4(){
        mImgNav1.setImageResource(R.drawable.huadong_nav_unselected);
        mImgNav2.setImageResource(R.drawable.huadong_nav_unselected);
    }

    /**
     * Locating starts only when the first result is granted. The length checks cover the empty
     * arrays returned when a request is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
            if(permissions.length >= 1 && grantResults.length >= 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //进行相应操作
                    GlobalUtil.startLocateWithPeriodProtect();
                }
            }
        }

        // This runs for any request code and whether location was granted or denied, so the
        // notification prompt always follows the location answer.
        try {
            if(HeytapPushManager.isSupportPush()) {
                HeytapPushManager.requestNotificationPermission();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Explains the need for location. Ensure opens this app's system settings page so the user can
     * grant location, then dismisses; cancel only dismisses.
     */
    private void showGPSPermissionDialog(){
        CommonGpsNoticeDialog dialog = new CommonGpsNoticeDialog(this);
        dialog.setOnClickListener(new CommonGpsNoticeDialog.OnClickListener(){
            @Override
            public void onCancelClick(Dialog dialog){
                dialog.dismiss();
            }

            @Override
            public void onEnsureClick(Dialog dialog){
                //去开启定位权限
                GlobalUtil.openSettingAppPage(StartUpActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Created lazily in initHuadongPage and kept for reuse.
     */
    ViewPagerAdapter mViewPagerAdapter;
    /**
     * Fixed two-page adapter. Position 0 inflates huadong_page_1 and position 1 inflates
     * huadong_page_4. Each page has a next_step button.
     */
    class ViewPagerAdapter extends PagerAdapter{
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container,int position){
            View view = null;
            if(position == 0){
                view = View.inflate(StartUpActivity.this,R.layout.huadong_page_1,null);
            }else if(position == 1){
                view = View.inflate(StartUpActivity.this,R.layout.huadong_page_4,null);
            }
            // The click reads the pager's current item, not the position the page was built for.
            // On page 1 it stores the guide version, opens the main screen if a user is logged in
            // or the login screen otherwise, and finishes. On page 0 it smooth-scrolls to
            // currentItem + 1, so 0 becomes 1.
            view.findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    //最后一页点击时关闭启动页面，否则翻到下一页
                    int currentItem = mHuadongViewPager.getCurrentItem();
                    if(currentItem == 1){
                        //保存已经显示过该版本信息
                        XMLPrefUtil.putInt(StartUpActivity.this,KEY_HUADONG_PAGE_LASTSHOW_VERSION,mCurrentHuadongVersion);

                        //关闭启动页面，进入首页面
                        if(UserManager.isUserLogin()) {
                            GlobalUtil.openMainActivity(StartUpActivity.this);
                        }else {
                            GlobalUtil.openLoginActivity(StartUpActivity.this,TAG);
                        }
                        finish();
                    }else{
                        mHuadongViewPager.setCurrentItem(currentItem + 1,true);
                    }
                }
            });
            // The inflated view is both added to the container and returned as the page key.
            // isViewFromObject matches it by identity, and destroyItem removes that same view.
            container.addView(view,ViewPager.LayoutParams.MATCH_PARENT,ViewPager.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container,int position,@NonNull Object object){
            container.removeView((View) object);
            ZLog.i(TAG,"viewpager destroyitem position" + position);
        }

        @Override
        public int getCount(){
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view,@NonNull Object object){
            return view == (View) object;
        }
    }

    /**
     * Sends ENTER_START_PAGE only when the stored use count is exactly 1. A first launch after
     * install reports; a second launch reads 2, logs and returns. The callbacks only log, and
     * later launches never send it again.
     */
    void reportUserActionOfGoinStartup(){
        //只有新设备第一次才会上报
        int useTime = UserManager.getUseTime(this);
        if(useTime != 1) {
            ZLog.e(TAG + "reportUserAction", "非首次进入，不上报数据");
            return;
        }
        String action = "ENTER_START_PAGE";

        NetService.sendUserActionToZhuanfan(action, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG + "reportUserAction", "上报首次进入启动页失败");

            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG + "reportUserAction", "上报首次进入启动页失败");

            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG,response);
                ZLog.e(TAG + "reportUserAction", "上报首次进入启动页成功");
            }
        });
    }

    /**
     * Back presses are ignored, so this screen closes only through its own finish calls.
     */
    @Override
    public void onBackPressed() {
        //启动页不允许返回
    }

    /**
     * Reads the first item of the primary clip. Only text containing "zhuanfanapp:" is parsed as a
     * Uri, and its host selects the action. With the channel host, linkChannel is stored. With the
     * invite host, both linkChannel and inviteUserId are stored, for example a query of
     * linkChannel=a&inviteUserId=42 stores "a" and "42". Empty query values are not stored.
     */
    private void getPasteString() {
        try{
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null){
                return;
            }
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData == null){
                return;
            }
            ClipData.Item itemAt = null;
            // getItemAt(0) can throw for a clip with no items. The catch leaves itemAt null, so
            // the empty-clipboard branch logs it.
            try{
                itemAt = clipData.getItemAt(0);
            }catch(Exception e){
                e.printStackTrace();
            }
            if (itemAt == null || TextUtils.isEmpty(itemAt.getText())) {
                ZLog.i(TAG, "粘贴板无内容");
            } else {
                String clipContent = itemAt.getText().toString();
                // The marker may appear anywhere in the text. If parsing yields no host, the
                // method returns without storing anything.
                if (clipContent.contains("zhuanfanapp:")) {
                    final Uri uri = Uri.parse(clipContent);
                    String host = uri.getHost();
                    ZLog.i(TAG, "粘贴板内容 :" + uri.toString());
                    if (TextUtils.isEmpty(host)){
                        return;
                    }
                    if(host.equals("channel.clip.com")){//linkChannel
                        String linkChannel = uri.getQueryParameter("linkChannel");
                        ZLog.i(TAG, "粘贴板linkChannel is :" + linkChannel);
                        if (!TextUtils.isEmpty(linkChannel)){
                            UserManager.putLinkChannel(StartUpActivity.this,linkChannel);
                        }
                    }
                    if (host.equals("invite.clip.com")){
                        String linkChannel = uri.getQueryParameter("linkChannel");
                        String inviteUserId = uri.getQueryParameter("inviteUserId");
                        ZLog.i(TAG, "粘贴板linkChannel is :" + linkChannel);
                        ZLog.i(TAG, "粘贴板inviteUserId is :" + inviteUserId);
                        if (!TextUtils.isEmpty(linkChannel)){
                            UserManager.putLinkChannel(StartUpActivity.this,linkChannel);
                        }
                        if (!TextUtils.isEmpty(inviteUserId)){
                            UserManager.putInviteUserId(StartUpActivity.this,inviteUserId);
                        }
                    }
                    if (host.equals("sharedetail.clip.com")){
                        String articleId = uri.getQueryParameter("articleId");
                        String inviteUserId = uri.getQueryParameter("inviteUserId");

                    }
                } else {
                    ZLog.i(TAG, "粘贴板内容：" + clipContent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //获取UserSig
    private void requestUserSigAndLogin() {
        NetService.tencentIMGenSig(new NetworkUtil.HttpCallback() {
            @Override
            public void onApiResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject object = obj.optJSONObject("message");
                    if(object == null){
                        return;
                    }
                    int code = object.optInt("code");
                    if (code != 1)
                        return;
                    JSONObject data = obj.optJSONObject("data");
                    String userSig = data.optString("userSig");
                    //存入
                    XMLPrefUtil.putString(MyApplication.getInstance(), "userSig", userSig);
                    loginIM();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onServerError() {

            }
        });

    }

    //登录IM账号
    private void loginIM() {
        // Logs in to the IM kit only when both the user ID and the signature are non-empty.
        String userId = UserManager.getUserId();
        String userSig = UserManager.getUserSig();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            ZLog.i(TAG, "loginIM userInfo is null");
            return;
        }
        //执行IM登陆
        TUIKit.login(userId, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                ZLog.i(TAG, "loginIM onSuccess userId:" + userId);
                // On success, a local broadcast with this action is sent so other components can
                // react to the IM login. On failure, a long toast shows the error code and
                // message.
                Intent intent = new Intent("com.velbevan.pinse.login.im.success");
                BroadcastUtil.sendLocalBroadcast(intent);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage("用户消息 登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
            }
        });
    }
    /**
     * Clickable span inside the second agreement dialog. It draws its text in #FF8D3D without an
     * underline. A tap closes the second dialog and shows the first one again, so the user can
     * move back and forth between them.
     */
    class TextAgreementClick extends ClickableSpan {

        private CommonAgreementDialog dialog;

        public TextAgreementClick(CommonAgreementDialog dialog) {
            this.dialog = dialog;

        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // super applies the default link color and underline first. The two calls below
            // override them, so their order matters.
            super.updateDrawState(textPaint);
            textPaint.setColor(Color.parseColor("#FF8D3D"));
            textPaint.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            LogsUtil.i(TAG, "onClickxxx");
            if (dialog != null) {
                dialog.dismiss();
            }
            showAgreementDialog();
        }
    }
}
