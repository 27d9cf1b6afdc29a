/*
 * Shows one rights-protection post with its author, follow and like state, images and a paged
 * comment list. It also lets the user comment on the post, like it, follow its author, and copy,
 * delete, report or like single comments. initSubViews binds every view and adapter, and initData
 * and initEvent use those fields, so it has to run before them. Each request goes through
 * NetService with a callback that parses a JSON reply whose "message" object carries a code, where
 * 1 means success. The handlers update mRightsProtectionInfo and the comment adapter's list, and
 * every view helper reads those two. Like and comment-count changes go out as local broadcasts,
 * and onDestroy stops every request handle that was set.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageViewCircleJianbian;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.adapter.CommunityCommentAdapter;
import com.velbevan.pinshe.bean.CommunityCommentInfo;
import com.velbevan.pinshe.bean.RightsProtectionInfo;
import com.velbevan.pinshe.fragments.PageWeiquanShequFragment;
import com.velbevan.pinshe.ui.CommonCommentsLongClickDialog;
import com.velbevan.pinshe.ui.CommonReloginDialog;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loaded post lives in mRightsProtectionInfo and the comments in mCommentAdapter.mListData.
 * Both are null until their first successful reply, and most failure handlers use that null to
 * choose between a full error view and a short toast.
 */
public class CommunityDetailActivity extends BaseActivity {
    public static final String TAG = "CommunityDetailActivity";

    /**
     * Pull-to-refresh container. The refresh listener, the reload button and initData turn its
     * spinner on, and every detail callback turns it off. Comment callbacks leave the spinner
     * alone.
     */
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Scroll container for the whole page. Its scroll listener starts loading the next comment
     * page at the bottom, and addCommentRefreshCommentsView scrolls it back to the top after a new
     * comment is inserted.
     */
    private NestedScrollView mNestedScrollView;

    private TextView mHeaderTitle;

    private RelativeLayout mUserInfoView;
    private NetworkImageViewCircleJianbian mUserPortrait;
    private TextView mUserNickName;
    private TextView mPublishTime;

    /**
     * Follow button. showFollowedView and showUnFollowView switch its background and which of
     * mFollowTv and mFollowedTv is visible so they match isPaidAttention.
     */
    private LinearLayout mFollowView;
    private TextView mFollowTv;
    private TextView mFollowedTv;

    private TextView mDetailTitle;

    private TextView mDetailContent;
    private GridView mDetailImages;
    /**
     * Adapter for the post's image grid. showRightsProtectionDetailView replaces its list with the
     * post's image URLs each time a detail reply is shown.
     */
    private MyGridViewImageAdapter mImageAdapter;

    private TextView mCommentNum;
    private LinearLayout mLikeView;
    private ImageView mLikeIv;
    private TextView mLikeTv;

    /**
     * Placeholder shown in place of the comment list when there are no comments or the first page
     * failed. Its text also serves as state, because a tap retries only while it shows the
     * network-error string.
     */
    private TextView mCommentNoData;
    private RecyclerView mCommentsView;
    /**
     * Comment list adapter. Its mListData is created on the first successful page or on the first
     * posted comment. Comment error handlers show the error placeholder only while mListData is
     * still null.
     */
    private CommunityCommentAdapter mCommentAdapter;

    private EditText mInputComment;
    private ImageView mSendComment;

    /**
     * Holds the whole post and comment area. It is swapped with mNetworkError, which holds the
     * reload button.
     */
    private LinearLayout mShowContentView;
    private RelativeLayout mNetworkError;
    private TextView mReload;

    /**
     * Post id read from the launching intent. If the extra is absent it stays null, and
     * requestRightsProtectionDetails then sends nothing.
     */
    private String mRightsProtectionId;
    /**
     * Parsed post, null until the first successful detail reply. Author, follow and like taps are
     * ignored while it is null. Detail failures show the full error view only in that state and
     * otherwise just toast, so old content stays visible.
     */
    private RightsProtectionInfo mRightsProtectionInfo;

    /**
     * Handles of the latest request of each kind, kept so onDestroy can stop them. Each field is
     * overwritten when a new request of that kind starts.
     */
    private NetworkUtil.AsyncHttpRequest mRightsProtectionDetailsRequest;
    private NetworkUtil.AsyncHttpRequest mCommentsRequest;
    private NetworkUtil.AsyncHttpRequest mRequestFollowOrCancelAttentionUsers;
    private NetworkUtil.AsyncHttpRequest mGiveOrCancelRPLikeRequest;
    private NetworkUtil.AsyncHttpRequest mSendCommentRequest;
    private NetworkUtil.AsyncHttpRequest mRemoveCommentRequest;
    private NetworkUtil.AsyncHttpRequest mGiveOrCancelCommentLikeRequest;

    /**
     * Cursor sent with the next comment request. "0" marks a first-page load, whose reply replaces
     * the list instead of appending to it.
     */
    private String mStartIndex = "0"; // 该页的开始位置

    /**
     * Cursor the server returned for the page after the one just loaded. It is copied into
     * mStartIndex only when that reply said hasNext.
     */
    private String mNextStartIndex = "0"; // 下一页的开始位置
    private int mPageSize = 5; // 每页个数（默认）
    private boolean mHasNext = false; // 表示是否有下一页数据
    /**
     * Set by the scroll listener before it asks for the next page, and cleared first thing in
     * every comment callback. This stops repeated bottom-of-page scroll events from starting the
     * same page twice.
     */
    private boolean mIsLoadingMore = false;

    @Override
    protected int intView() {
        return R.layout.activity_community_detail_info_detail;
    }

    /**
     * Reads the post id if the extra is present, and otherwise leaves mRightsProtectionId
     * unchanged.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("rightsProtectionId")) {
            mRightsProtectionId = intent.getStringExtra("rightsProtectionId");
        }
    }

    @Override
    protected void initSubViews() {
        // The id is read before any view is bound, so it is set by the time this activity's hooks
        // start requests.
        handleIntent();
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nest_scrollview);
        mHeaderTitle = (TextView) findViewById(R.id.header_title);

        mUserInfoView = (RelativeLayout) findViewById(R.id.community_detail_user_info_view);
        mUserPortrait = (NetworkImageViewCircleJianbian) findViewById(R.id.community_detail_user_portrait);
        mUserNickName = (TextView) findViewById(R.id.community_detail_user_nickname);
        mPublishTime = (TextView) findViewById(R.id.community_detail_publish_time);

        mFollowView = (LinearLayout) findViewById(R.id.community_detail_follow_view);
        mFollowTv = (TextView) findViewById(R.id.community_detail_follow_tv);
        mFollowedTv = (TextView) findViewById(R.id.community_detail_followed_tv);

        mDetailTitle = (TextView) findViewById(R.id.community_detail_publish_title);
        mDetailContent = (TextView) findViewById(R.id.community_detail_publish_message);
        mDetailImages = (GridView) findViewById(R.id.community_detail_publish_images);

        mCommentNum = (TextView) findViewById(R.id.community_detail_all_comment);
        mLikeView = (LinearLayout) findViewById(R.id.community_detail_all_like_view);
        mLikeIv = (ImageView) findViewById(R.id.community_detail_all_liked_iv);
        mLikeTv = (TextView) findViewById(R.id.community_detail_all_liked);

        mCommentNoData = (TextView) findViewById(R.id.community_detail_comment_null_view);
        mCommentsView = (RecyclerView) findViewById(R.id.community_detail_comment_view);

        mInputComment = (EditText) findViewById(R.id.comment_edit_input);
        mSendComment = (ImageView) findViewById(R.id.comment_send);

        mShowContentView = (LinearLayout) findViewById(R.id.show_content_area);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);

        // The image adapter starts with a null list, so the grid has no cells until the first
        // detail reply fills it.
        mImageAdapter = new MyGridViewImageAdapter();
        mDetailImages.setAdapter(mImageAdapter);
        mCommentAdapter = new CommunityCommentAdapter();
        // The comment list lays out vertically inside the NestedScrollView. Scrolling and paging
        // are therefore driven by the outer scroll view, not by the RecyclerView.
        mCommentsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCommentsView.setAdapter(mCommentAdapter);
        ((SimpleItemAnimator) mCommentsView.getItemAnimator()).setSupportsChangeAnimations(false); // 让点赞无闪烁
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.community_detail_title);
        // Hides the error area and shows the spinner, then starts the detail and comment requests
        // side by side. They finish independently, so one part of the page can fail while the
        // other still shows.
        mNetworkError.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(true);
        requestRightsProtectionDetails();
        requestComments();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        // A pull resets the comment cursor to "0" so the reply replaces the comment list instead
        // of appending to it. The post detail is fetched again too.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            mStartIndex = "0";
            requestRightsProtectionDetails();
            requestComments();
        });
        // Unlike the pull-to-refresh listener, this leaves mStartIndex as it is, so the comment
        // request uses whatever cursor the last reply left.
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestRightsProtectionDetails();
            requestComments();
        });
        // The picture viewer receives the whole URL list and the tapped index as its starting
        // position. The cast requires mListData to be an ArrayList, and taps do nothing while the
        // grid has no list.
        mDetailImages.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mImageAdapter == null || mImageAdapter.mListData == null) {
                return;
            }
            GlobalUtil.openViewPictureActivity(this, (ArrayList<String>) mImageAdapter.mListData, position);
        });
        mUserInfoView.setOnClickListener(view -> {
            // The author's profile opens only for logged-in users. The click also reads
            // mRightsProtectionInfo.userId, so it is ignored until a detail response has arrived.
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(this, PageWeiquanShequFragment.TAG);
                return;
            }
            if (mRightsProtectionInfo == null) {
                return;
            }
            GlobalUtil.openOtherUserInfoActivity(this, mRightsProtectionInfo.userId);
        });
        // Logged-out users are sent to login with PageWeiquanShequFragment.TAG passed along.
        // Logged-in taps send the follow toggle, which itself waits for a loaded post.
        mFollowView.setOnClickListener(view -> {
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(this, PageWeiquanShequFragment.TAG);
            } else {
                requestFollowOrCancelAttentionUsers();
            }
        });
        // Same login gate as the follow button. The like toggle also does nothing until a post is
        // loaded.
        mLikeView.setOnClickListener(view -> {
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(this, PageWeiquanShequFragment.TAG);
            } else {
                requestGiveOrCancelRPLike();
            }
        });
        mCommentNoData.setOnClickListener(view -> {
            // Retry happens only while the placeholder shows the network-error string, compared by
            // text with the current resource. While it shows the no-comments text, a tap does
            // nothing.
            if (getString(R.string.common_tip_network_error).equals(mCommentNoData.getText().toString())) {
                requestComments();
            }
        });
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 子View的高度减去NestedScrollView的高度，即可滚动的最大距离
                int diff = nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight();
                // Bottom test with an example: a child 2400 px tall in a container 1800 px tall
                // gives diff 600, so only scrollY exactly 600 counts. The next page is requested
                // only if the last reply said hasNext and no page request is pending.
                if (scrollY == diff) {
                    ZLog.e("到底了");
                    //布局高度一样时意味着到底了
                    if (mHasNext && !mIsLoadingMore) {
                        // Set before the request so the burst of scroll events at the bottom
                        // cannot start a second request for the same cursor.
                        mIsLoadingMore = true;
                        requestComments();
                    }
                }
            }
        });
        mInputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the send icon changes here. Any text that is non-empty after trimming gets
                // the active drawable, while empty or whitespace-only text gets the disabled one.
                try {
                    if (s != null) {
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            mSendComment.setImageResource(R.drawable.comment_send);
                        } else {
                            mSendComment.setImageResource(R.drawable.comment_cannotsend);
                        }
                    } else {
                        mSendComment.setImageResource(R.drawable.comment_cannotsend);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mSendComment.setImageResource(R.drawable.comment_cannotsend);
                }
            }
        });
        // This check uses the untrimmed text, so any non-empty input passes. The loading dialog
        // opened here is closed by requestSendComment, both on its empty-text exit and in each of
        // its callbacks.
        mSendComment.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(mInputComment.getText().toString())) {
                KeyboardUtils.hideSoftInput(mInputComment);
                showLoadingDialog();
                requestSendComment();
            }
        });
    }

    /**
     * 显示网络错误提示视图
     */
    private void showNetworkErrorView() {
        // Hides the whole content area, comments included. Every caller shows it only while
        // mRightsProtectionInfo is still null.
        mShowContentView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * 显示主体内容视图
     */
    private void showContentView() {
        // Called on each successful detail reply. After a reload this also hides the error area
        // again.
        mShowContentView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * 显示权益投诉详情页面
     */
    private void showRightsProtectionDetailView() {
        // 显示用户信息
        mUserPortrait.setDefaultImageResId(R.drawable.logo_default);
        // Needs mRightsProtectionInfo to be set, and it is called only right after a successful
        // parse. The default and error drawables are set before the URL, so they are in place when
        // the load starts.
        mUserPortrait.setErrorImageResId(R.drawable.logo_default);
        mUserPortrait.setImageUrl(mRightsProtectionInfo.portrait, GlobalUtil.getPublicImageLoader());
        mUserNickName.setText(mRightsProtectionInfo.nickName);
        // 显示内容信息
        mDetailTitle.setText(mRightsProtectionInfo.title);
        mDetailContent.setText(mRightsProtectionInfo.content);
        // 显示评论信息

        mCommentNum.setText(getString(R.string.community_detail_all_comment, mRightsProtectionInfo.commentNumber));

        // 显示关注信息
        if (mRightsProtectionInfo.isPaidAttention) {
            showFollowedView();
        } else {
            showUnFollowView();
        }
        // 显示点赞数据视图
        changeLikedDataView();
        // 显示图片信息
        mImageAdapter.mListData = mRightsProtectionInfo.images;
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * 显示关注视图
     */
    private void showFollowedView() {
        mFollowView.setBackgroundResource(R.drawable.community_followed_button);
        mFollowTv.setVisibility(View.GONE);
        mFollowedTv.setVisibility(View.VISIBLE);
    }

    /**
     * 显示取关视图
     */
    private void showUnFollowView() {
        mFollowView.setBackgroundResource(R.drawable.community_follow_button);
        mFollowTv.setVisibility(View.VISIBLE);
        mFollowedTv.setVisibility(View.GONE);
    }

    /**
     * 改变点赞数据视图
     */
    private void changeLikedDataView() {
        // Reads the count and flag only from mRightsProtectionInfo. Callers therefore change those
        // fields first and then call this to redraw the number, icon and text color together.
        mLikeTv.setText(String.valueOf(mRightsProtectionInfo.likeNumber));
        if (mRightsProtectionInfo.isLiked) {
            mLikeIv.setImageResource(R.drawable.icon_all_comment_liked);
            mLikeTv.setTextColor(getResources().getColor(R.color.community_detail_liked));
        } else {
            mLikeIv.setImageResource(R.drawable.icon_all_comment_unlike);
            mLikeTv.setTextColor(getResources().getColor(R.color.community_detail_unlike));
        }
    }

    /**
     * 请求获取权益维权详情
     */
    private void requestRightsProtectionDetails() {
        // Without an id, nothing is sent and none of the callbacks below run.
        if (TextUtils.isEmpty(mRightsProtectionId)) {
            return;
        }
        mRightsProtectionDetailsRequest = NetService.requestRightsProtectionDetails(mRightsProtectionId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                // All three outcomes stop the spinner first. A failure before any post has loaded
                // shows the full-page error. After that, failures only toast, so the old post
                // stays on screen.
                mSwipeRefresh.setRefreshing(false);
                if (null == mRightsProtectionInfo) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (null == mRightsProtectionInfo) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.e(TAG, response);
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject message = root.getJSONObject("message");
                    // A missing "message" object throws JSONException on the line above, and the
                    // handler below reports it like any unreadable reply.
                    // A code of 1 means success.
                    int code = message.optInt("code", -1);
                    if (code == 1) {
                        showContentView();
                        // The new object replaces the old one completely, so local changes such as
                        // a toggled like or a counted comment are replaced by the server's values.
                        mRightsProtectionInfo = RightsProtectionInfo.fromJson(root.getJSONObject("data"));
                        showRightsProtectionDetailView();
                    } else {
                        // userMsg falls back to the generic data-error text when the reply has
                        // none. It is used only as a toast once a post is showing.
                        String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (null == mRightsProtectionInfo) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null == mRightsProtectionInfo) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * 请求关注/取关用户
     */
    private void requestFollowOrCancelAttentionUsers() {
        // The request asks for the opposite of the current follow state. As with the like
        // request, taps are ignored until a detail response has arrived.
        if (mRightsProtectionInfo == null) {
            return;
        }
        mRequestFollowOrCancelAttentionUsers = NetService.requestFollowOrCancelAttentionUsers(mRightsProtectionInfo.userId, !mRightsProtectionInfo.isPaidAttention,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        ZLog.i(TAG, response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject message = root.getJSONObject("message");
                            int code = message.optInt("code", -1);
                            String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                            if (code == 1) {
                                // Success case: the stored attention count moves by one in the
                                // direction of the change. For example, following someone while
                                // the count is 7 saves 8, and the button switches to match.
                                long attentionNumber = UserManager.getAttentionNumber();
                                if (mRightsProtectionInfo.isPaidAttention) {
                                    attentionNumber -= 1;
                                    showUnFollowView();
                                } else {
                                    attentionNumber += 1;
                                    showFollowedView();
                                }
                                UserManager.saveAttentionNumber(CommunityDetailActivity.this, attentionNumber);
                                // The flag is flipped last because the branch above reads its old
                                // value to choose between decrement and increment.
                                mRightsProtectionInfo.isPaidAttention = !mRightsProtectionInfo.isPaidAttention;
                            } else if (code == 6000) { // 用户已经被关注了
                                // Codes 6000 and 6001 mean the server state already differed from
                                // the local flag. The flag and button are set to match, and the
                                // stored attention count is left unchanged.
                                mRightsProtectionInfo.isPaidAttention = true;
                                showFollowedView();
                            } else if (code == 6001) { // 用户已经取消过关注了
                                mRightsProtectionInfo.isPaidAttention = false;
                                showUnFollowView();
                            } else {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                        }
                    }
                });
    }

    /**
     * 请求单条维权点赞或取消点赞
     */
    private void requestGiveOrCancelRPLike() {
        if (mRightsProtectionInfo == null) {
            return;
        }
        // The request asks for the opposite of the current isLiked. The earlier null check means
        // taps are ignored until a post is loaded.
        mGiveOrCancelRPLikeRequest = NetService.requestGiveOrCancelRPLike(mRightsProtectionInfo.rightsProtectionId, !mRightsProtectionInfo.isLiked,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        ZLog.e(TAG, response);
                        try {
                            JSONObject root = new JSONObject(response);
                            // optJSONObject returns null when "message" is missing. The next line
                            // then throws NullPointerException, which the catch of Exception below
                            // turns into a toast.
                            JSONObject message = root.optJSONObject("message");
                            int code = message.optInt("code", -1);
                            if (code == 1) {
                                // The count moves against the old flag before the flag flips. For
                                // example, liked with 10 likes becomes unliked with 9, and then
                                // the view redraws and a broadcast goes out.
                                if (mRightsProtectionInfo.isLiked) {
                                    mRightsProtectionInfo.likeNumber -= 1;
                                } else {
                                    mRightsProtectionInfo.likeNumber += 1;
                                }
                                mRightsProtectionInfo.isLiked = !mRightsProtectionInfo.isLiked;
                                changeLikedDataView();
                                postDetailLikedData();
                            } else {
                                String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                                handleErrorRPLikeCode(code, userMsg);
                            }
                        } catch (Exception e) {
                            ZLog.e(TAG, e.getMessage());
                            // In debug builds the toast shows the exception message, and otherwise
                            // it shows the generic data-error text. The same pattern recurs in the
                            // send, remove and comment-like handlers.
                            if (Constants.IS_DEBUG_MODE) {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, e.getMessage());
                            } else {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                            }
                        }
                    }
                });
    }



    /**
     * 刷新点赞详情
     */
    private void postDetailLikedData() {
        // Local broadcast carrying the post id with its new like count and flag, all read from
        // mRightsProtectionInfo after the toggle. Any receiver registered for this action can
        // update its copy of the same post.
        Intent intent = new Intent("com.velbevan.communitydetail_liked");
        intent.putExtra("num", mRightsProtectionInfo.likeNumber);
        intent.putExtra("isLiked", mRightsProtectionInfo.isLiked);
        intent.putExtra("id", mRightsProtectionInfo.rightsProtectionId);
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    /**
     * 转换原始点赞结果
     */
    private void handleErrorRPLikeCode(int code, String userMsg) {
        // Codes 1000 and 1002 open the re-login dialog with the server's text. Code 3000 toasts
        // and then closes this screen. Every unlisted code just toasts.
        switch (code) {
            case 1000:
            case 1002:
                showReLoginDialog(userMsg);
                break;
            case 3000:
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                finish();
                break;
            case 4001: // 点赞已经被点过
                // Only the flag is corrected here. likeNumber keeps its local value, and the
                // redraw shows that value.
                mRightsProtectionInfo.isLiked = true;
                changeLikedDataView();
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            case 4002: // 点赞已经被取消
                mRightsProtectionInfo.isLiked = false;
                changeLikedDataView();
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            default:
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
        }
    }

    /**
     * 网络错误评论视图
     */
    private void showNetworkErrorCommentView() {
        // This text is what the mCommentNoData click listener compares against before retrying.
        mCommentNoData.setVisibility(View.VISIBLE);
        mCommentNoData.setText(R.string.common_tip_network_error);
        mCommentsView.setVisibility(View.GONE);
    }

    /**
     * 无评论时显示视图
     */
    private void showNoCommentsView() {
        // Replacing the error text with this one also turns off tap-to-retry on the placeholder.
        mCommentNoData.setVisibility(View.VISIBLE);
        mCommentNoData.setText(R.string.community_detail_comment_null);
        mCommentsView.setVisibility(View.GONE);
    }

    /**
     * 包含评论视图
     */
    private void showCommentContentView() {
        mCommentNoData.setVisibility(View.GONE);
        mCommentsView.setVisibility(View.VISIBLE);
    }

    /**
     * 添加评论，刷新评论视图
     */
    private void addCommentRefreshCommentsView(CommunityCommentInfo commentInfo) {
        // Creates the list if no comment page has loaded yet, so a comment posted before the first
        // comment reply still appears.
        if (mCommentAdapter.mListData == null) {
            mCommentAdapter.mListData = new ArrayList<>();
        }
        // When this is the first row, the placeholder is swapped for the list.
        if (mCommentAdapter.mListData.size() == 0) {
            showCommentContentView();
        }
        // The comment count and its broadcast change only while a post is loaded. The row itself
        // is added either way.
        if (mRightsProtectionInfo != null) {
            mRightsProtectionInfo.commentNumber += 1; // 评论数加1
            mCommentNum.setText(getString(R.string.community_detail_all_comment, mRightsProtectionInfo.commentNumber));
            // 刷新评论数据
            postCommentsData();
        }
        // The new comment goes in at index 0 and the input is cleared. The whole list is redrawn
        // because every existing row shifts down by one.
        mCommentAdapter.mListData.add(0, commentInfo);
        mInputComment.setText("");
        mCommentAdapter.notifyDataSetChanged();
        mNestedScrollView.fling(0);// 防止顶到底直接跳过顶部
        mNestedScrollView.smoothScrollTo(0, 0);// 滚动到顶部
    }

    /**
     * 刷新评论数据
     */
    private void postCommentsData() {
        // Local broadcast with the post id and its new comment count, sent after each local add or
        // remove.
        Intent intent = new Intent("com.velbevan.communitydetail_comments");
        intent.putExtra("id", mRightsProtectionInfo.rightsProtectionId);
        intent.putExtra("commentNumber", mRightsProtectionInfo.commentNumber);
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    /**
     * 删除评论时，评论数组和相应页面都要刷新
     */
    private void removeCommentRefreshCommentsView(int position) {
        // position is the row's index in the list as it stands now. A negative position means the
        // row is no longer in the list.
        if (position < 0) {
            return;
        }
        // Removes by index, so position must be the row's current index. All three call paths pass
        // a value from indexOf on the live list.
        mCommentAdapter.mListData.remove(position);
        mCommentAdapter.notifyDataSetChanged();
        // The shown count drops by one only while a post is loaded, and the new count is
        // broadcast.
        if (mRightsProtectionInfo != null) {
            mRightsProtectionInfo.commentNumber -= 1; // 评论数减1
            mCommentNum.setText(getString(R.string.community_detail_all_comment, mRightsProtectionInfo.commentNumber));
            postCommentsData();
        }

        // Removing the last row brings back the no-comments placeholder.
        if (mCommentAdapter.mListData.size() == 0) {
            showNoCommentsView();
        }
    }

    /**
     * 弹出长按评论选择框
     */
    public void showLongClickView(final int position) {
        // Does nothing when there is no list or the position is past its end.
        if (mCommentAdapter.mListData == null || position >= mCommentAdapter.mListData.size()) {
            return;
        }
        CommonCommentsLongClickDialog dialog = new CommonCommentsLongClickDialog(this, position);
        CommunityCommentInfo info = mCommentAdapter.mListData.get(position);
        // The delete button is hidden unless the comment's userId equals the current user's id.
        // Only the user's own comments offer delete here.
        if (!UserManager.getUserId().equals(info.userId)) {
            dialog.hidenDeleteBtn();
        }
        // The dialog hands back the position it was created with. Copy and delete check it against
        // the list again, so a row removed while the dialog was open cannot push the index past
        // the end.
        dialog.setOnClickListener(new CommonCommentsLongClickDialog.OnClickListener() {

            @Override
            public void onCopyClick(Dialog dialog, int position) {
                if (mCommentAdapter.mListData == null || position >= mCommentAdapter.mListData.size()) {
                    return;
                }
                String text = mCommentAdapter.mListData.get(position).commentContent;
                if (!GlobalUtil.clipTextData(CommunityDetailActivity.this, text)) {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_clip_failed));
                } else {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_clip_success));
                }
                dialog.dismiss();
            }

            @Override
            public void onDeleteClick(Dialog dialog, int position) {
                if (mCommentAdapter.mListData == null || position >= mCommentAdapter.mListData.size()) {
                    return;
                }
                // The delete request reads the row at this position at once. The dialog then
                // closes without waiting for the reply.
                requestRemoveComment(position);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onReportClick(Dialog dialog) {
                dialog.dismiss();
                // Report uses the comment captured when the dialog opened, not the position.
                GlobalUtil.openReportCommentActivity(CommunityDetailActivity.this, info.commentId);
            }
        });
        dialog.show();
    }

    /**
     * 请求获取权益维权评论列表
     */
    private void requestComments() {
        // One method serves the first load, refresh, retry and next page. They differ only in
        // mStartIndex, where "0" means the reply replaces the list.
        mCommentsRequest = NetService.getComments(mRightsProtectionId, mStartIndex, mPageSize, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                // Each callback clears mIsLoadingMore first so the scroll listener can try again.
                // Errors show the comment error placeholder only while no page has ever loaded.
                // After that they toast and keep the current list.
                mIsLoadingMore = false;
                if (mCommentAdapter.mListData == null) {
                    showNetworkErrorCommentView();
                } else {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mIsLoadingMore = false;
                if (mCommentAdapter.mListData == null) {
                    showNetworkErrorCommentView();
                } else {
                    GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mIsLoadingMore = false;
                ZLog.i(TAG, response);
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    JSONObject message = root.getJSONObject("message");
                    int code = message.optInt("code", -1);
                    if (code == 1) {
                        // hasNext defaults to false and the next cursor to "0" when the data
                        // object lacks them.
                        mHasNext = data.optBoolean("hasNext", false);
                        mNextStartIndex = data.optString("startIndex", "0");
                        if (mCommentAdapter.mListData == null) {
                            mCommentAdapter.mListData = new ArrayList<>();
                        }
                        // A cursor of "0" marks a first page, so old rows, including locally added
                        // comments, are dropped before the new ones go in.
                        if ("0".equals(mStartIndex)) {
                            mCommentAdapter.mListData.clear();
                        }
                        // Records where the appended rows start. For example, with 5 rows shown
                        // and 5 arriving, the inserted range is positions 5 through 9.
                        int startPosition = mCommentAdapter.mListData.size();
                        JSONArray jsonArray = data.optJSONArray("comments");
                        int count = 0;
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            CommunityCommentInfo Info = CommunityCommentInfo.fromJson(jsonArray.getJSONObject(i));
                            mCommentAdapter.mListData.add(Info);
                            count++;
                        }

                        // Footer choice: loading while more pages exist. With none left, a first
                        // page with fewer rows than Constants.PAGE_NUMBER gets the normal footer,
                        // and any other final page gets the finished footer.
                        if (mHasNext) {
                            mCommentAdapter.setLoadingFooterStatus();
                        } else {
                            if ("0".equals(mStartIndex) && count < Constants.PAGE_NUMBER) {
                                mCommentAdapter.setNormalFooterStatus();
                            } else {
                                mCommentAdapter.setFinishFooterStatus();
                            }
                        }
                        if (mCommentAdapter.mListData.size() == 0) {
                            showNoCommentsView();
                        } else {
                            showCommentContentView();
                            // A first page redraws everything because it replaced the list. A
                            // later page only announces its inserted range, so existing rows are
                            // not rebound. An empty page notifies nothing.
                            if (count > 0){
                                if ("0".equals(mStartIndex)){
                                    mCommentAdapter.notifyDataSetChanged();
                                }else {
                                    mCommentAdapter.notifyItemRangeInserted(startPosition, count);
                                }
                            }
                        }
                        // The cursor advances only when more pages exist and otherwise returns to
                        // "0". For example, hasNext with startIndex "15" sends "15" next, and the
                        // final page resets it so the next request starts over.
                        mStartIndex = mHasNext ? mNextStartIndex : "0"; // 更新下载信息
                    } else {
                        String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                        // A refused first load shows the error placeholder. Once rows exist, the
                        // server's message is only toasted.
                        if (mCommentAdapter.mListData == null) {
                            showNetworkErrorCommentView();
                        } else {
                            GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mCommentAdapter.mListData == null) {
                        showNetworkErrorCommentView();
                    } else {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * 请求发送评论
     */
    private void requestSendComment() {
        // The text is read again at send time. An empty box closes the loading dialog opened by
        // the click handler and sends nothing.
        String comment = mInputComment.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            dismissDialog();
            return;
        }
        mSendCommentRequest = NetService.getSendComment(mRightsProtectionId, comment, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                // The loading dialog closes first, before the reply is parsed, so it closes
                // whatever the outcome.
                dismissDialog();
                ZLog.e(TAG, response);
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    JSONObject message = root.optJSONObject("message");
                    int code = message.optInt("code", -1);
                    if (code == 1) {
                        // The reply's data object is parsed as the new comment and placed at the
                        // top of the list. The input box is cleared only on this success path.
                        CommunityCommentInfo commentInfo = CommunityCommentInfo.fromJson(data);
                        addCommentRefreshCommentsView(commentInfo);
                    } else {
                        String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                        handleErrorSendCommentCode(code, userMsg);
                    }
                } catch (Exception e) {
                    ZLog.e(TAG, e.getMessage());
                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, e.getMessage());
                    } else {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * 转换原始评论结果
     */
    private void handleErrorSendCommentCode(int code, String userMsg) {
        // Only 1000 and 1002 get special handling, the re-login dialog. Every other code just
        // toasts the server's message.
        switch (code) {
            case 1000:
            case 1002:
                showReLoginDialog(userMsg);
                break;
            default:
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
        }
    }

    /**
     * 请求删除自己的评论
     */
    private void requestRemoveComment(final int position) {
        // Without a list there is nothing to remove, so it returns without sending a request.
        if (mCommentAdapter == null || mCommentAdapter.mListData == null) {
            dismissDialog();
            return;
        }
        // The row's comment is captured here, and the success and 4000 handlers look up its
        // current index to remove the row.
        final CommunityCommentInfo info = mCommentAdapter.mListData.get(position);
        mRemoveCommentRequest = NetService.requestRemoveComment(info.commentId,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        dismissDialog();
                        ZLog.e(TAG, response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject message = root.optJSONObject("message");
                            int code = message.optInt("code", -1);
                            if (code == 1) {
                                // The row's index is looked up again when the reply arrives, so
                                // earlier inserts or removals do not shift which row goes. -1
                                // means the row is already gone, and the removal then does
                                // nothing.
                                removeCommentRefreshCommentsView(mCommentAdapter.mListData.indexOf(info));
                            } else {
                                String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                                handleErrorRemoveCommentCode(code, userMsg, mCommentAdapter.mListData.indexOf(info));
                            }
                        } catch (Exception e) {
                            ZLog.e(TAG, e.getMessage());
                            if (Constants.IS_DEBUG_MODE) {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, e.getMessage());
                            } else {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                            }
                        }
                    }
                });
    }

    /**
     * 转换原始删除评论结果
     */
    private void handleErrorRemoveCommentCode(int code, String userMsg, int position) {
        // position is the row's current index or -1. On 4000 the row leaves the list and the count
        // drops, and a -1 position is ignored by removeCommentRefreshCommentsView.
        switch (code) {
            case 1000:
            case 1002:
                showReLoginDialog(userMsg);
                break;
            case 4000: // 该评论已经被删除，所以前端即时刷新
                removeCommentRefreshCommentsView(position);
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            default:
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
        }
    }

    /**
     * 请求维权评论点赞或取消点赞
     */
    public void requestGiveOrCancelCommentLike(final int position) {
        // Returns without a request when there is no list. The request asks for the opposite of
        // the comment's current isLiked.
        if (mCommentAdapter == null || mCommentAdapter.mListData == null) {
            return;
        }
        // The info object is captured now. The success handler updates this object, and the
        // handlers look up its current row when the response arrives.
        final CommunityCommentInfo info = mCommentAdapter.mListData.get(position);
        mGiveOrCancelCommentLikeRequest = NetService.requestGiveOrCancelCommentLike(info.commentId, !info.isLiked,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        ZLog.e(TAG, response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject message = root.optJSONObject("message");
                            int code = message.optInt("code", -1);
                            // The index is looked up once, before branching, so the success path
                            // and the error handler both act on the row's current position. -1
                            // skips any redraw or removal.
                            int currentPos = mCommentAdapter.mListData.indexOf(info);
                            if (code == 1) {
                                // The count moves against the old flag. For example, an unliked
                                // comment with 4 likes becomes liked with 5. The captured object
                                // is updated even if its row has since left the list.
                                if (info.isLiked) {
                                    info.likeNumber -= 1;
                                } else {
                                    info.likeNumber += 1;
                                }
                                info.isLiked = !info.isLiked;
                                if (currentPos >= 0) {
                                    mCommentAdapter.notifyItemChanged(currentPos);
                                }
                            } else {
                                String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                                handleErrorCommentLikeCode(code, userMsg, currentPos);
                            }
                        } catch (Exception e) {
                            ZLog.e(TAG, e.getMessage());
                            if (Constants.IS_DEBUG_MODE) {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, e.getMessage());
                            } else {
                                GlobalUtil.shortToast(CommunityDetailActivity.this, getString(R.string.common_tip_data_error));
                            }
                        }
                    }
                });
    }

    /**
     * 转换原始评论点赞结果
     */
    private void handleErrorCommentLikeCode(int code, String userMsg, int position) {
        switch (code) {
            case 1000:
            case 1002:
                showReLoginDialog(userMsg);
                break;
            case 4000: // 该评论已经被删除，所以前端即时刷新
                removeCommentRefreshCommentsView(position);
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            case 4001: // 点赞已经被点过
                // Codes 4001 and 4002 correct only the flag, and only while the row is still
                // listed. Just that row is redrawn, and its like count stays as it was.
                if (position >= 0) {
                    mCommentAdapter.mListData.get(position).isLiked = true;
                    mCommentAdapter.notifyItemChanged(position);
                }
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            case 4002: // 点赞已经被取消
                if (position >= 0) {
                    mCommentAdapter.mListData.get(position).isLiked = false;
                    mCommentAdapter.notifyItemChanged(position);
                }
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
            default:
                GlobalUtil.shortToast(CommunityDetailActivity.this, userMsg);
                break;
        }
    }

    /**
     * 重新登录提示对话框
     */
    private void showReLoginDialog(String content) {
        // A new dialog is built on each call. Ensure opens login through the overload without a
        // tag and then dismisses, and close only dismisses.
        new CommonReloginDialog(this).setContentText(content).setOnClickListener(new CommonReloginDialog.OnClickListener() {
            @Override
            public void onEnsureClick(Dialog dialog) {
                GlobalUtil.openLoginActivity(CommunityDetailActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops each request handle that was ever set. The fields are never cleared, so handles of
        // requests that already finished are passed to stopRequest as well.
        if (mRightsProtectionDetailsRequest != null) {
            mRightsProtectionDetailsRequest.stopRequest();
        }
        if (mCommentsRequest != null) {
            mCommentsRequest.stopRequest();
        }
        if (mRequestFollowOrCancelAttentionUsers != null) {
            mRequestFollowOrCancelAttentionUsers.stopRequest();
        }
        if (mGiveOrCancelRPLikeRequest != null) {
            mGiveOrCancelRPLikeRequest.stopRequest();
        }
        if (mCommentsRequest != null) {
            mCommentsRequest.stopRequest();
        }
        if (mSendCommentRequest != null) {
            mSendCommentRequest.stopRequest();
        }
        if (mRemoveCommentRequest != null) {
            mRemoveCommentRequest.stopRequest();
        }
        if (mGiveOrCancelCommentLikeRequest != null) {
            mGiveOrCancelCommentLikeRequest.stopRequest();
        }
    }

    /**
     * Static, so it holds no reference to the activity. It gets its URLs through the public
     * mListData field and draws each cell as a square sized from the screen width.
     */
    static class MyGridViewImageAdapter extends BaseAdapter {
        public List<String> mListData;

        /**
         * Cell side = (screen width − 48 dp) / 3, truncated by integer division. For example, if
         * dip2px(48) returns 144 on a 1080 px wide screen, each cell is (1080 − 144) / 3 = 312 px.
         * It is computed once, when the adapter is created.
         */
        private int itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(48.0F)) / 3;

        public MyGridViewImageAdapter() {

        }

        @Override
        public int getCount() {
            // A null list reports zero cells, so the grid stays empty before the first detail
            // reply.
            return null == mListData ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mListData ? null : mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == mListData) {
                return null;
            }

            // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each
            // row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only
            // inflate a new View when the
            // convertView supplied by ListView is null.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_grid_view_image,
                        parent, false);
                holder.mGridViewImage = (ImageView) convertView.findViewById(R.id.grid_view_image);
                // Hang onto this ViewHolder for later re-use. If convertView is not null and the cached view is
                // returned, this step can be skipped.
                convertView.setTag(holder);
            } else {
                // Skip all the expensive inflation/findViewById and just get the holder you already made
                holder = (ViewHolder) convertView.getTag();
            }

            // The square layout params are set on every bind, recycled views included, so each
            // cell keeps the computed size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(params);

            String gridViewImageUrl = mListData.get(position);
            // The image at this position is loaded through the shared ImageLoaderManager instance
            // into the holder's ImageView, which may be a recycled cell's.
            ImageLoaderManager.getInstance().displayImageForView(holder.mGridViewImage, gridViewImageUrl);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView mGridViewImage;
    }
}
