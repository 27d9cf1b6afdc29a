/*
 * Shows a grid of category tiles and, once the user is logged in, opens the brand-selection screen
 * for the tapped tile's category. The lifecycle hooks split the work. `initSubViews` reads the
 * launch intent and binds the views, `initData` watches preference changes while logged out, and
 * `initEvent` wires the back button and the tiles. `mComeFrom`, filled from the intent, later
 * decides whether closing the screen must first bring up `MainActivity`. The preference listener
 * is created once and kept in `mPrefListener`, so `onDestroy` can unregister the same instance
 * that was registered.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;

public class CategoryActivity extends BaseActivity {

    public static final String TAG  = "CategoryActivity";

    public static final int REQUEST_CODE_FROM_TUWEN_TO_VIP_PAGE = 10003;

    View mFenleiBao;
    View mFenleiBiao;
    View mFenleiShoushi;
    View mFenleiXiexue;
    View mFenleiYanjing;
    View mFenleiFushi;
    View mFenleiWeijin;
    View mPeishi;
    View mHeaderBack;
    TextView mHeaderTitle;
    ImageView mHeaderBackImg;
    View mHeaderContainer;
    View mHeaderLine;
    View mNetworkErrorArea;
    View mReload;
    View mContentContainer;

    /**
     * Both start as empty strings, but `handleIntent` can overwrite them with null when a query
     * parameter or extra is absent.
     */
    String mProductId = "";
    String mComeFrom = ""; // 跳转来源标识

    /**
     * Created lazily by `getPrefListener`. A non-null value means it may have been registered, so
     * `onDestroy` removes it.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = null;

    @Override
    protected int intView() {
        return R.layout.activity_fenlei;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The entry counter is wrapped so that any exception it throws is only printed and
            // never stops the screen from being created.
            UserDatasManager.addGoinInfoActivityTimes(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener so the preference store no longer calls back into this activity
        // after it is gone.
        if (mPrefListener != null) {
            XMLPrefUtil
                    .removeChangeListener(MyApplication.getInstance(),
                            mPrefListener);
        }

    }

    /**
     * Switches the header to its plain style: transparent background, back button shown, themed
     * title colour, default back icon and no divider line. `showErrorArea` uses it.
     */
    void showBlackTitleHeader() {
        mHeaderContainer.setBackgroundResource(R.color.transparent);
        mHeaderBack.setVisibility(View.VISIBLE);
        mHeaderTitle.setTextColor(getResources().getColor(R.color.header_title_color));
        mHeaderBackImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        mHeaderLine.setVisibility(View.GONE);
    }

    @Override
    protected void initSubViews() {

        // Runs first, so `mProductId` and `mComeFrom` are filled before any click handler can call
        // `finishSelf`.
        handleIntent();

        setViewFullScreen();

        mFenleiBao = findViewById(R.id.fenlei_bao);
        mFenleiBiao = findViewById(R.id.fenlei_biao);
        mFenleiShoushi = findViewById(R.id.fenlei_shoushi);
        mFenleiXiexue = findViewById(R.id.fenlei_xiexue);
        mFenleiYanjing = findViewById(R.id.fenlei_yanjing);
        mFenleiFushi = findViewById(R.id.fenlei_fushi);
        mFenleiWeijin = findViewById(R.id.fenlei_weijin);
        mPeishi = findViewById(R.id.fenlei_peishi);

        mHeaderBack = findViewById(R.id.header_back);
        mHeaderTitle = findViewById(R.id.header_title);
        mHeaderTitle.setText(getString(R.string.title_fenlei));

        mHeaderBackImg = findViewById(R.id.header_back_img);
        mHeaderLine = findViewById(R.id.header_line);
        mHeaderContainer = findViewById(R.id.header_container);

        // From API 23 (M) on, adds a top margin equal to the status bar height to the header's
        // existing layout params, so the header sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                    .LayoutParams) mHeaderContainer.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this),
                    0, 0);
        }

    }

    /**
     * A deep-link `Uri` takes priority; extras are only a fallback. For example, a `Uri` ending in
     * "?from=push" with no `articleId` leaves `mProductId` null. `isEmpty(null)` is true, so both
     * fields are then replaced from the extras, and the `Uri`'s "push" is lost.
     */
    void handleIntent() {
        Intent intent = getIntent();

        Uri data = intent.getData();

        // 通过 Uri 跳转进来的
        if (null != data) {
            mProductId = data.getQueryParameter("articleId");
            mComeFrom = data.getQueryParameter("from");
            ZLog.i(TAG, data.toString());
        }

        // 应用内的跳转
        if (null != intent) {
            // The fallback overwrites `mComeFrom` as well, so the product id and its source always
            // come from the same place.
            if (TextUtils.isEmpty(mProductId)) {
                mProductId = intent.getStringExtra("articleId");
                mComeFrom = intent.getStringExtra("from");
            }
        }

        ZLog.i(TAG, "articleId is :" + mProductId + " come from :"
                + mComeFrom);

    }

    @Override
    protected void initData() {
        // The listener is registered only while logged out, so a later token change written by the
        // login flow can be observed.
        if (!UserManager.isUserLogin()) {
            XMLPrefUtil
                    .registerChangeListener(MyApplication.getInstance(),
                            getPrefListener());
        }
    }

    @Override
    protected void initEvent() {

        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelf();
            }
        });

        // Each tile repeats the same pattern: logged-out users get a toast and the login screen,
        // and logged-in users open brand selection with the tile's own fixed category id. The
        // tiles differ only in their view and id string.
        mFenleiBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The `return` stops here, so brand selection is never opened without a login.
                // `TAG` is passed so the login screen can tell where it was opened from.
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089303");
            }
        });
        mFenleiBiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089306");
            }
        });
        mFenleiShoushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089309");
            }
        });
        mFenleiXiexue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089312");
            }
        });
        mFenleiFushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089315");
            }
        });
        mPeishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089331");
            }
        });
        mFenleiWeijin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089336");
            }
        });
        mFenleiYanjing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(CategoryActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(CategoryActivity.this, TAG);
                    return;
                }
                GlobalUtil.openSelectBrandActivity(CategoryActivity.this, "1175459196837089339");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showErrorArea() {
        showBlackTitleHeader();
        mNetworkErrorArea.setVisibility(View.VISIBLE);
    }

    private void initAction() {

        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelf();
            }
        });
    }

    /**
     * Every path ends in `finish()`. The only extra step is for the sources "push" and
     * "contentpage", which may have opened this screen with no main screen underneath it.
     */
    private void finishSelf() {
        if (TextUtils.isEmpty(mComeFrom)) {
            finish();
        } else {
            if (mComeFrom.equals("push") || mComeFrom.equals("contentpage")) {

                // `MainActivity` is started only when its held instance no longer exists. This
                // keeps a second main screen off the stack while still leaving the user somewhere
                // to land after this one closes.
                if (!GlobalUtil.isActivityExist(MainActivity.mSelfHolder)) {
                    GlobalUtil.openMainActivity(CategoryActivity.this);
                }

                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the same listener object on every call, which lets the removal in `onDestroy` match
     * the registration in `initData`.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {

            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {
                    ZLog.i(TAG + XMLPrefUtil.TAG,
                            "onSharedPreferenceChanged key is :" + key);

                    // Changes can arrive after the activity has gone away. In that case the change
                    // is only logged and no UI work is done.
                    if (!GlobalUtil.isActivityExist(CategoryActivity.this)) {
                        ZLog.e(TAG,
                                "error: CategoryActivity not exist ,"
                                        + "but XML data changed to refresh UI ");
                        return;
                    }

                    // On a token change the login state is queried again, and the returned value
                    // is not used here.
                    if ("key_app_token".equals(key)) {
                        // 更换用户
                        UserManager.isUserLogin();
                    }

                }
            };
        }

        return mPrefListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
