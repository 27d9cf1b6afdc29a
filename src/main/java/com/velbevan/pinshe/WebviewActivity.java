/*
 * Shows one web page in a WebView, using the title and URL passed in the launching intent, behind
 * a header with a back button. Links with schemes other than http are handed to other apps, and
 * downloads are passed to DownloadManager once storage permission is granted. Page file-upload
 * requests open a single-photo picker after camera and storage permission, and the shrunk image is
 * returned to whichever WebView callback is waiting. The page can call jumpActivity through the
 * "js" bridge to close the activity after a short delay. A loading dialog appears at each page
 * start and is dismissed on a fixed timer.
 */
package com.velbevan.pinshe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velbevan.pinshe.activity.BaseActivity;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ImageUtils;
import com.velbevan.pinshe.util.ZLog;
import com.ixvivel.browser.download.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import me.iwf.photopicker.PhotoPicker;

/**
 * 根据intent参数加载url
 */
public class WebviewActivity extends BaseActivity {
    public static final String TAG = WebviewActivity.class.getSimpleName();

    public static final String KEY_TITLE = "title";

    public static final String KEY_URL = "url";

    public static final String KEY_MARGINTOP = "margintop";

    public static final String KEY_SHOW_RIGHTTEXT = "show_headerright";

    public static final String KEY_FINISH_OUT_QUICK = "finish_out_quick";

    public static final String KEY_USE_IOS_UA = "use_ios_ua";

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 202; // 写文件权限

    String mDownloadUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and URL are read before super.onCreate, so they are already set for any setup
        // hooks that run during creation. The activity closes only when there is no intent at all.
        if (!handleIntent()) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWebview.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, the first picked photo is scaled with ImageUtils.ratio using 950 and 1280,
        // saved again, turned into a content Uri, and passed to whichever upload callback is
        // pending. That callback is then cleared.
        if (resultCode == Activity.RESULT_OK) {
            // 选择调用相机或者图库成功
            if (requestCode == PhotoPicker.REQUEST_CODE
                    || requestCode == 666) {
                if (data != null) {
                    List<String> photos = data
                            .getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Without a photo list, the pending callbacks get null so the page is not left
                    // waiting.
                    if (photos == null) {
                        GlobalUtil.shortToast(this, "没有获取到照片");
                        new ReOnCancelListener().onCancel(null);
                        return;
                    }
                    String imgpath = photos.get(0);
                    Log.d("imagepath", imgpath);
                    Bitmap bitmap = ImageUtils.ratio(imgpath, 950, 1280);
                    String newpath = ImageUtils.saveMyBitmap(bitmap);
                    if (newpath == null) {
                        GlobalUtil.shortToast(this, "没有获取到照片");
                        new ReOnCancelListener().onCancel(null);
                        return;
                    }
                    Log.d("imagepathnewfilepath", newpath);

                    File file = new File(newpath);
                    Uri uri = ImageUtils.getImageContentUri(this, file);

                    Log.d("uri:", uri + "---data:" + data);
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[] {
                            uri
                        });
                        mUploadCallbackAboveL = null;
                    }
                    else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }
                mUploadMessage = null;
            }
        }
        // Runs for these request codes whatever the result. After a successful delivery the
        // callbacks are already null, so nothing is sent twice. After a cancel or failure it sends
        // null, which ends the page's pending file request.
        if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) {
            new ReOnCancelListener().onCancel(null);
        }

    }

    /**
     * On API 23 and up, the picker is not opened here: PermissionGen asks for camera and storage
     * under request code 100, and the result reaches camera_success or camera_fail through
     * onRequestPermissionsResult. Older versions open the picker at once.
     */
    public void showOptions() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
            return;
        }
        try {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .start(this);
        } catch (Exception e) {
            GlobalUtil.shortToast(this, "请打开相机拍照及读写内存卡的权限");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWebview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the finish runnable that jumpActivity may have posted, so it can't run after
        // destruction. The null assignment makes a later jumpActivity create a new handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mWebview.destroy();
    }

    @Override
    protected int intView() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initSubViews() {

        initView();
        initWebview();
    }

    @Override
    public void initData() {

        mTitle.setText(mTitleStr);
    }

    @Override
    protected void initEvent() {
        initAction();
        startLoading();
    }

    private void startLoading() {
        // Called from initEvent, after initWebview has set up the WebView and initAction has
        // attached its clients, so the first page already gets the URL handling and loading
        // dialog.
        mWebview.loadUrl(mUrl);
    }

    private void initWebview() {
        WebSettings settings = mWebview.getSettings();
        settings.setUserAgentString(Constants.UA_ANDROID);

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setLightTouchEnabled(true);

        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        syncStaticSettings(settings);

        // Exposes PayJavaScriptInterface to page scripts under the name "js"; only its
        // @JavascriptInterface method jumpActivity can be called.
        mWebview.addJavascriptInterface(new PayJavaScriptInterface(), "js");
    }

    private void syncStaticSettings(WebSettings webSettings) {
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);

        // Catching both Exception and Error means a failure of this one call, even a missing
        // method, doesn't stop the settings that follow.
        try {
            webSettings.setEnableSmoothTransition(true);
        } catch (Exception e) {
        } catch (Error e) {
        }

        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The app cache, database and geolocation stores each use their own app-private directory
        // from getDir, where mode 0 is Context.MODE_PRIVATE.
        webSettings.setAppCachePath(getAppCachePath());

        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());

        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
    }

    String mAppCachePath;

    /**
     * Computed once and cached, so repeated calls return the same path string.
     */
    private String getAppCachePath() {
        if (mAppCachePath == null) {
            mAppCachePath = this.getDir("appcache", 0).getPath();
        }
        return mAppCachePath;
    }

    /**
     * Returns false only for a null intent. Missing extras leave the title and URL null.
     */
    private boolean handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mTitleStr = intent.getStringExtra(KEY_TITLE);
        mUrl = intent.getStringExtra(KEY_URL);
        return true;
    }

    Handler mUIHandler;

    private Handler getUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new Handler();
        }
        return mUIHandler;
    }

    /**
     * Posted 1400 ms after the loading dialog appears and dismisses it if the activity still
     * exists. It doesn't wait for the page to finish loading.
     */
    Runnable mProgressDismiss = new Runnable() {
        @Override
        public void run() {
            try {
                if (GlobalUtil.isActivityExist(WebviewActivity.this)) {

                    if (newLoadingDialog().isShowing()) {
                        newLoadingDialog().dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * If the dialog is already showing, this returns early, so overlapping page starts don't post
     * extra dismiss timers.
     */
    private void showWebLoadingDialog() {
        if (newLoadingDialog().isShowing())
            return;

        newLoadingDialog().show();
        getUIHandler().postDelayed(mProgressDismiss, 1400);
    }

    private void initAction() {
        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.this.finish();
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                ZLog.i("urltrace", url);
                // 对于不是Universal的链接(如支付宝客户端协议等)
                if (null != url && !url.toLowerCase().startsWith("http")
                        && !url.toLowerCase().startsWith("https")) {
                    Uri paymenturi = Uri.parse(url);
                    try {
                        Intent paymentintent = new Intent(Intent.ACTION_VIEW,
                                paymenturi);
                        paymentintent.addCategory(Intent.CATEGORY_BROWSABLE);
                        paymentintent.setComponent(null);
                        paymentintent.setSelector(null);
                        paymentintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(paymentintent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // 支付宝离开app-1

                Map<String, String> map = new HashMap<String, String>();
                // http(s) links are loaded by the WebView itself, with a Referer header taken from
                // the current page's original URL.
                map.put("Referer", mWebview.getOriginalUrl());
                // 支付宝离开app-2
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    view.loadUrl(url);
                }
                else {
                    view.loadUrl(url, map);
                }
                return false;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (GlobalUtil.isActivityExist(WebviewActivity.this)) {
                    showWebLoadingDialog();

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mWebview.getSettings().setMixedContentMode(
                            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                // Cancelling the handler aborts the load whenever there is a certificate error;
                // the mixed-content setting above doesn't change that outcome.
                handler.cancel();

            }

        });
        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                // The dialog can't be dismissed without a choice. The last false in each invoke
                // means the answer isn't remembered, so the page will ask again next time.
                new AlertDialog.Builder(WebviewActivity.this)
                        .setMessage("是否允许该网页获取您的位置？\n" + origin)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            // These overloads have no @Override because they are not part of the public
            // WebChromeClient API; they only run on WebView versions that call them by name. Each
            // stores the single-Uri callback and starts the photo flow.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                showOptions();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                mUploadMessage = uploadMsg;

                showOptions();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means the app will answer filePathCallback later.
                // onActivityResult, ReOnCancelListener or camera_fail does this.
                mUploadCallbackAboveL = filePathCallback;
                showOptions();
                return true;

            }
        });

        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Kept so the download can start from onRequestPermissionsResult if storage
                // permission first has to be requested.
                mDownloadUrl = url;

                if (checkWriteExtStoragePermission()) {
                    GlobalUtil.openDownloadActivity(WebviewActivity.this);
                    DownloadManager.instance(MyApplication.getInstance()).startDownload(WebviewActivity.this, url, "", "", "");
                }

            }
        });
    }

    /**
     * Returns true only when write permission is already held. Otherwise it starts the request and
     * returns false, and the result comes back under REQUEST_CODE_WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkWriteExtStoragePermission() {

        boolean hasPermission = false;

        if (!GlobalUtil
                .hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
        else {
            hasPermission = true;
        }
        return hasPermission;
    }

    private void initView() {
        mHeaderBack = findViewById(R.id.header_back);
        mTitle = (TextView) findViewById(R.id.header_title);
        mWebview = (WebView) findViewById(R.id.page_webview);
        mHeaderBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // nowhere to go back.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    // Data
    String mUrl;

    String mTitleStr;

    // View
    TextView mTitle;

    WebView mWebview;

    View mHeaderBack;

    private Handler handler = new Handler();

    public Runnable runnable = new Runnable() {
        public void run() {
           WebviewActivity.this.finish();
        }
    };

    /**
     * Page scripts call this object through the "js" name set up in initWebview.
     */
    private class PayJavaScriptInterface {
        @JavascriptInterface
        public void jumpActivity(String jsonstr) {

            // Each call cancels a pending finish and posts a new one 800 ms later, so repeated
            // calls keep pushing the close back. The jsonstr argument is not read.
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            else {
                handler = new Handler();
            }

            handler.postDelayed(runnable, 800);

        }
    }

    private ValueCallback<Uri> mUploadMessage;

    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Sends null to every pending upload callback and clears it, which tells the WebView the
     * selection was cancelled.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    LoadingDialog mLoadingDialog;

    /**
     * Created once and reused. Back or a touch outside cancels it; the cancel listener does
     * nothing.
     */
    private LoadingDialog newLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

        }
        return mLoadingDialog;
    }

    /**
     * Reached through PermissionGen when both permissions for request code 100 are granted; only
     * then is the single-photo picker opened.
     */
    @PermissionSuccess(requestCode = 100)
    public void camera_success() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .start(this);
    }

    /**
     * If permission is denied, the waiting upload callback gets null before the toast appears.
     */
    @PermissionFail(requestCode = 100)
    private void camera_fail() {
        new ReOnCancelListener().onCancel(null);
        GlobalUtil.shortToast(this, "请打开相机拍照及读写内存卡的权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {

        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (permissions.length >= 1 && grantResults.length >= 1) {
                // 0 is PackageManager.PERMISSION_GRANTED. On a grant, the URL saved in
                // onDownloadStart is downloaded; on a denial, a toast is shown.
                if (grantResults[0] == 0) {
                    if (!TextUtils.isEmpty(mDownloadUrl)) {
                        GlobalUtil.openDownloadActivity(WebviewActivity.this);
                        DownloadManager.instance(WebviewActivity.this)
                                .startDownload(WebviewActivity.this, mDownloadUrl, "", "", "");
                    }
                } else {
                    GlobalUtil.shortToast(WebviewActivity.this, getString(R.string.contentpage_tip_download_start));
                }
            }
        }

        // Always forwarded, so PermissionGen can route request code 100 to camera_success or
        // camera_fail.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
