/*
 * Hosts the help page in a WebView built in code, loading a URL taken from the stored config JSON
 * with a constant as fallback, and links to the contact-customer-service screen. initData
 * configures the WebView, reads the config and then loads the page. The URL that readConfig stores
 * also decides which origin may use geolocation. Http(s) links open in a separate page screen,
 * links starting with "zhuanfanapp" go to the system, and other schemes are blocked. Downloads
 * need the write-storage permission; once it is granted, the download resumes from the URL saved
 * in mDownloadUrl.
 */
package com.velbevan.pinshe.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.ixvivel.browser.download.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助与投诉
 */
public class HelpAndCustomerServiceActivity extends BaseActivity {
    public static final String TAG = "HelpAndCustomerServiceActivity";

    private TextView mHeaderTitle;
    private LinearLayout mWebViewContainer;
    private LinearLayout mContactCustomerService;

    private WebView mShowWebView;
    private String mProblemAndHelpUrl = Constants.PROBLEM_AND_HELP_URL;

    @Override
    protected int intView() {
        return R.layout.activity_help_and_customer_service;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mWebViewContainer = findViewById(R.id.show_webview_container);
        mContactCustomerService = findViewById(R.id.contact_customer_service);

        // The WebView is built with the application context, not the activity, and added to the
        // container with full width and wrapped height; onDestroy removes and destroys it.
        mShowWebView = new WebView(MyApplication.getInstance());
        mWebViewContainer.addView(mShowWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mShowWebView.setHorizontalScrollBarEnabled(false);
        mShowWebView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void initData() {
        initWebview();
        mHeaderTitle.setText(R.string.help_and_customer_service);

        // readConfig must run before loadUrl so that the configured address, not the constant, is
        // loaded; if the config is not valid JSON, the constant stays.
        readConfig();
        mShowWebView.loadUrl(mProblemAndHelpUrl);
    }

    @Override
    protected void initEvent() {
        initWebviewAction();
        addFinishActionTo(R.id.header_back);
        mContactCustomerService.setOnClickListener(view -> GlobalUtil.openContactCustomerServiceActivity(HelpAndCustomerServiceActivity.this));
    }

    private void readConfig() {
        String configInfo = UserManager.getConfigInfo(HelpAndCustomerServiceActivity.this);
        try {
            JSONObject jsonObject = new JSONObject(configInfo);
            mProblemAndHelpUrl = jsonObject.optString("problemAndHelpUrl", Constants.PROBLEM_AND_HELP_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on JavaScript, DOM storage, zoom, plugins and geolocation and sets the Android user
     * agent from Constants; the storage paths are set in syncStaticSettings.
     */
    private void initWebview() {
        // webview初始化
        WebSettings settings = mShowWebView.getSettings();
        settings.setUserAgentString(Constants.UA_ANDROID);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setGeolocationEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        syncStaticSettings(settings);
    }

    private void syncStaticSettings(WebSettings settings) {
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);

        // Any Exception or Error thrown here is ignored so that the remaining settings below still
        // apply.
        try {
            settings.setEnableSmoothTransition(true);
        } catch (Exception | Error e) {
        }
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        // The cache, database and geolocation paths are private app directories from getDir with
        // mode 0 (MODE_PRIVATE), which creates them if they are missing.
        settings.setAppCachePath(getAppCachePath());
        settings.setDatabasePath(getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
    }

    private boolean isHelpPageOrigin(String origin) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(mProblemAndHelpUrl)) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri pageUri = Uri.parse(mProblemAndHelpUrl);
        return originUri.getScheme() != null && originUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && originUri.getHost() != null && originUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && originUri.getPort() == pageUri.getPort();
    }

    private String mAppCachePath;
    private String getAppCachePath() {
        if (mAppCachePath == null) {
            mAppCachePath = getDir("appcache", 0).getPath();
        }
        return mAppCachePath;
    }

    private void initWebviewAction() {
        // webview事件
        mShowWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                super.shouldOverrideUrlLoading(webView, url);
                ZLog.i("webtrace" + TAG, url);
                // An empty URL returns true and loads nothing. A non-http URL starting with
                // "zhuanfanapp" goes to an ACTION_VIEW intent, and any failure to start it is only
                // logged. Any other non-http URL also returns true, so it is blocked. An http(s)
                // URL ending in ".apk" returns false so this WebView handles it. Every other
                // http(s) URL opens in a new page screen, and this view stays on the help page.
                // The checks are case-insensitive.
                if (!TextUtils.isEmpty(url)) {
                    if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                        if (url.toLowerCase().startsWith("zhuanfanapp")) {
                            Uri uri = Uri.parse(url);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    } else {
                        if (url.toLowerCase().trim().endsWith(".apk")) {
                            return false;
                        }

                        GlobalUtil.openPageWebview(HelpAndCustomerServiceActivity.this, url, getString(R.string.xiangqing_title));
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if (GlobalUtil.isActivityExist(HelpAndCustomerServiceActivity.this)) {
                    showWebLoadingDialog();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

        mShowWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            // 允许网页定位
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to the help page's own origin, and the false retain
                // flag keeps the answer from being remembered, so each request is decided again.
                callback.invoke(origin, isHelpPageOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return true;
            }
        });

        mShowWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The URL is saved before the permission check so that onRequestPermissionsResult
                // can start the same download once access is granted; only the latest URL is kept.
                mDownloadUrl = url;
                ZLog.i(TAG, "下载地址：" + mDownloadUrl);
                // With the permission already held, the download screen opens and the download
                // starts at once; otherwise only the permission request is made here.
                if (checkWriteExtStoragePermission()) {
                    GlobalUtil.openDownloadActivity(HelpAndCustomerServiceActivity.this);
                    DownloadManager.instance(MyApplication.getInstance()).startDownload(HelpAndCustomerServiceActivity.this, url, "", "", "");
                }
            }
        });
    }

    /**
     * Runs 1400 ms after the loading dialog appears and dismisses it regardless of page progress,
     * but only while the activity exists and the dialog is still showing; exceptions are logged.
     */
    Runnable mProgressDismiss = new Runnable() {
        @Override
        public void run() {
            try {
                if (GlobalUtil.isActivityExist(HelpAndCustomerServiceActivity.this)
                        && mLoadingDialog.isShowing()) {
                    dismissDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showWebLoadingDialog() {
        // While a dialog is showing, repeated page starts neither show another nor post another
        // dismissal.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            showLoadingDialog();
            GlobalUtil.getUIHandler().postDelayed(mProgressDismiss, 1400);
        }
    }

    private String mDownloadUrl = null;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 202;

    // 外部存储写入权限
    private boolean checkWriteExtStoragePermission() {
        boolean success = true;
        if (!GlobalUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            success = false;
            // requestPermissions is asynchronous, so false here means the answer arrives later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
        return success;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both result arrays are checked before index 0 is read, because they can be empty when
        // the request is cancelled.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE && permissions.length >= 1 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(mDownloadUrl)) {
                    GlobalUtil.openDownloadActivity(HelpAndCustomerServiceActivity.this);
                    DownloadManager.instance(HelpAndCustomerServiceActivity.this).startDownload(this, mDownloadUrl, "", "", "");
                }
            } else {
                GlobalUtil.shortToast(this, getString(R.string.contentpage_tip_download_start));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container and emptied before destroy(), and the field is
        // nulled so that nothing touches the destroyed instance.
        mWebViewContainer.removeAllViewsInLayout();
        mShowWebView.removeAllViews();
        mShowWebView.destroy();
        mShowWebView = null;
    }
}
