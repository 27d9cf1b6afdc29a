/*
 * Shows a count banner and shortcut buttons whose figures and texts come from a config JSON string
 * stored by UserManager. initData fills the texts and starts a five-second count-up from a base
 * number to a total, and pull-to-refresh restarts that count. getConfigJSONObject parses the
 * stored config once and caches it in mConfig, so later calls reuse the first successful parse.
 * onCreate builds a Volley queue and image loader; onDestroy cancels the animator and stops the
 * queue.
 */
package com.velbevan.pinshe.fragments;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.LruImageCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.ModelCommonListItem;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageJiandingFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    final String TAG = PageJiandingFragment.class.getSimpleName();
    int mBaseNum;/*基础鉴定数值，开始滚动的时候的数值*/
    int mTotalNum;/*最终鉴定总数*/
    ArrayList<ModelCommonListItem> mDatas;
    int mStartIndex = 0;
    int mNextStartIndex = 0;
    int mPageSize = 10;
    boolean mHasNext = true;
    ValueAnimator mAnim;

    TextView mJiandingNum;
    TextView mJiandingTips;
    ProgressBar mListLoading;
    TextView mListEndText;
    TextView mUserHelp;
    TextView mJiandingPublish;
    TextView mFaceToFace;
    SwipeRefreshLayout mSwipeLayout;
    View mMineJiandingRecord;
    View mJiandingSearch;

    private final int MESSAGE_CHECK_LIST_TOUCH_END = 10001;
    NetworkUtil.AsyncHttpRequest mHttpRequest;

    private RequestQueue mQueue;
    ImageLoader mImageLoader;
    LruImageCache mLruImageCache;

    JSONObject mConfig = null;
    SwipeRefreshLayout.OnRefreshListener mfreshListener;
    View mSearchIv;
    private TextView jiandingContent1;
    private TextView jiandingContent2;

    public PageJiandingFragment() {
        super();
    }

    /**
     * Last value passed to setUserVisibleHint; it stays false until the first hint arrives.
     */
    boolean isVisible = false;


    /**
     * Each created instance builds its own Volley queue on the application context; onDestroy
     * stops it. An instance that is never added builds none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(MyApplication.getInstance());
        mLruImageCache = LruImageCache.instance();
        mImageLoader = new ImageLoader(mQueue, mLruImageCache);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The view is not passed through createView, so BaseFragment never marks it prepared and
        // its lazyLoad and loadWhenVisible hooks do not fire for this page.
        View root = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_jianding, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData writes into the text views it looks up and
        // starts the animation on mJiandingNum.
        initView(view);
        initData();
        initAction();
    }

    private void initAction() {
        mSearchIv.setOnClickListener(v -> {
        });
        mFaceToFace.setOnClickListener(v -> {
        });
        mJiandingPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.openPublishCategoryActivity(getContext());
            }
        });
        mUserHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored config again on each tap rather than using the cached mConfig,
                // so the help page follows the latest stored value. An empty or missing helpUrl
                // does nothing, and a parse failure only prints its stack trace.
                String configJson = UserManager.getConfigInfo(getContext());
                JSONObject configRoot = null;
                try {
                    configRoot = new JSONObject(configJson);
                    String helpUrl = configRoot.optString("helpUrl", "");
                    if (!TextUtils.isEmpty(helpUrl)) {
                        GlobalUtil.openPageWebview(getContext(), helpUrl, getString(R.string.title_user_help));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mMineJiandingRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go to their appraisal orders; others are sent to login, with TAG
                // passed along.
                if (UserManager.isUserLogin()) {
                    GlobalUtil.openMyAppraisalOrdersActivity(getContext());
                } else {
                    GlobalUtil.openLoginActivity(getContext(), TAG);
                }
            }
        });

        mJiandingSearch.setOnClickListener(v -> {
            GlobalUtil.openAppraisalSearchActivity(getContext());
        });

    }

    void initData() {
        JSONObject configRoot = getConfigJSONObject();
        // Two fallbacks apply. With no parsed config the labels become empty strings, while a
        // parsed config lacking a key uses the built-in texts; the base number falls back to 10000
        // either way.
        String mainTips = configRoot == null ? "" : configRoot.optString("mainPageTopTips", "");
        int baseNum = configRoot == null ? 10000 : configRoot.optInt("mainPageBaseNumber", 10000);
        String content1 = configRoot == null ? "" : configRoot.optString("mainPageContent1", "已完成");
        String content2 = configRoot == null ? "" : configRoot.optString("mainPageContent2", "件名贵商品鉴定");
        jiandingContent1.setText(content1);
        jiandingContent2.setText(content2);
        mJiandingTips.setText(mainTips);
        // The base number is shown straight away, before the count-up starts from it.
        mJiandingNum.setText(baseNum + "");
        startNumRollingAnimation();
    }


    void startNumRollingAnimation() {
        // Stopping the spinner here is what ends a pull-to-refresh, since onRefresh does no
        // network work.
        mSwipeLayout.setRefreshing(false);
        JSONObject configRoot = getConfigJSONObject();
        mBaseNum = configRoot == null ? 10000 : configRoot.optInt("mainPageBaseNumber", 10000);
        mTotalNum = configRoot == null ? 10000 : configRoot.optInt("mainPageTotalNumber", 10000);
        // Example: a base of 10000 and a total of 12500 give rollingNum 2500. The animator then
        // runs from 0 to 2500 over five seconds and the label climbs from 10000 to 12500, slowing
        // toward the end. With neither key set, both values are 10000 and the label stays at
        // 10000.
        final int rollingNum = mTotalNum - mBaseNum;
        // Any earlier view animation and running animator are stopped first, so two count-ups
        // never write to the same label at once.
        mJiandingNum.clearAnimation();
        if (mAnim != null && mAnim.isRunning()) {
            mAnim.cancel();
        }
        mAnim = ValueAnimator.ofInt(0, rollingNum);
        mAnim.setDuration(5 * 1000);
        mAnim.setInterpolator(new DecelerateInterpolator());
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int addValue = (int) animation.getAnimatedValue();
                int value = mBaseNum + addValue;
                if (mJiandingNum == null) {
                    return;
                }
                mJiandingNum.setText(String.valueOf(value));
            }
        });
        mAnim.start();
        // A separate view animation from resources runs on the label alongside the number
        // count-up; onPause and onDestroy clear it.
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.common_y_repeat_anim);
        mJiandingNum.startAnimation(animation);
    }


    JSONObject getConfigJSONObject() {
        // On a parse failure mConfig stays null, so callers get null and the next call tries
        // again.
        if (mConfig == null) {
            try {
                String json = UserManager.getConfigInfo(getContext());
                mConfig = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mConfig;
    }

    private void initView(View view) {
        RelativeLayout mRemenTop = view.findViewById(R.id.remen_top);
        // From API 23 the top area's top margin is set to the status bar height, pushing the area
        // below the status bar. The params object is changed in place before the first layout.
        if (Build.VERSION.SDK_INT >= 23) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRemenTop.getLayoutParams();
            layoutParams.setMargins(0,
                    StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        mFaceToFace = view.findViewById(R.id.face_to_face);
        mSwipeLayout = view.findViewById(R.id.id_swipe_ly);
        // The fragment itself is the refresh listener, so pull-to-refresh calls onRefresh below.
        mSwipeLayout.setOnRefreshListener(this);
        mSearchIv = view.findViewById(R.id.search_iv);

        mJiandingPublish = view.findViewById(R.id.jianding_start_publish_btn);
        mUserHelp = view.findViewById(R.id.jianding_userhelp);
        mJiandingTips = view.findViewById(R.id.jianding_tips);
        mJiandingNum = view.findViewById(R.id.jianding_number);
        mMineJiandingRecord = view.findViewById(R.id.jianding_page_my_jianding);
        mJiandingSearch = view.findViewById(R.id.jianding_page_my_chaxun);
        jiandingContent1 = view.findViewById(R.id.jianding_content1);
        jiandingContent2 = view.findViewById(R.id.jianding_content2);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the flag. The base class call does nothing further here, because the view
        // was never marked prepared.
        isVisible = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mJiandingNum != null) {
            // Only the label's view animation is cleared on pause. The ValueAnimator is left
            // running and is cancelled only in onDestroy.
            mJiandingNum.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: any pending HTTP request, then the label animation, the animator and
        // finally the Volley queue built in onCreate.
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }

        if (mJiandingNum != null) {
            mJiandingNum.clearAnimation();
        }
        if (mAnim != null) {
            mAnim.cancel();
        }
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging to the first page and shows the list loading indicator when those views
        // exist. It then restarts the count-up, which also stops the spinner.
        mStartIndex = 0;
        mHasNext = true;
        showListEndLoading();
        startNumRollingAnimation();
    }

    private void showListEndLoading() {
        if (mListEndText != null) {
            mListEndText.setVisibility(View.INVISIBLE);
        }

        if (mListLoading != null) {
            mListLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the end text and the loading indicator; each one is touched only when its view is
     * set.
     */
    private void hideListEnd() {
        if (mListEndText != null) {
            mListEndText.setVisibility(View.INVISIBLE);
        }

        if (mListLoading != null) {
            mListLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void onBottomTabReClick() {
        //do nothing
    }
}
