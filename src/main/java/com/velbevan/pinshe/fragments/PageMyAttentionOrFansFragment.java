/*
 * Shows one page of users tied to a given user, either the users they follow or their fans
 * depending on the page argument, loaded from the server in chunks of Constants.PAGE_NUMBER. The
 * first load is started either by setUserVisibleHint or by an idle handler registered in initView,
 * each after an 800 ms delay. Pull-to-refresh, the reload button and scrolling to the bottom all
 * route to the request for the current page. The two list requests share one paging cursor
 * (mStartIndex, mHasNext), the last parsed response and the adapter's listData, which they clear
 * or append to. A row's follow button sends the opposite of its current follow state, then updates
 * that row and the stored attention count.
 */
package com.velbevan.pinshe.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.adapter.PersonalInfoAdapter;
import com.velbevan.pinshe.bean.AttentionUsers;
import com.velbevan.pinshe.bean.PersonInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageMyAttentionOrFansFragment extends Fragment {
    private static final String TAG = PageMyAttentionOrFansFragment.class.getSimpleName();
    /**
     * Handles for the requests in flight. A new list request stops an unfinished one of its kind
     * through these, and onDestroy stops all three.
     */
    private NetworkUtil.AsyncHttpRequest mAttentionUsersRequest;
    private NetworkUtil.AsyncHttpRequest mFollowOrCancelAttentionUsersRequest;
    private NetworkUtil.AsyncHttpRequest mFansUsersRequest;

    SwipeRefreshLayout mSwipeRefresh;
    RecyclerView mUserInfoRecyclerView;
    TextView mUsersListReLoadTv;
    RelativeLayout mUsersListNoDataLl;
    RelativeLayout mNetworkErrorArea;
    ImageView mNoDataImage;
    TextView mNoDataContent;
    /**
     * Last parsed response from either list request. It stays null until the first success, and
     * while it is null a failure shows the full-page error area instead of only a toast;
     * setUserVisibleHint also auto-loads only while it is null.
     */
    AttentionUsers mAttentionUsers;
    PersonalInfoAdapter mPersonalInfoAdapter;

    /**
     * Paging cursor sent with the next request. "0" means the first page, which makes the response
     * handler clear listData and redraw everything. After a successful response it becomes the
     * server's startIndex if more pages exist, otherwise "0" again. For example, if the first
     * reply returns startIndex "20" with hasNext true, the next scroll sends "20".
     */
    String mStartIndex = "0";
    String mNextStartIndex = "0";
    /**
     * Set from each successful response; load-more does nothing while it is false.
     */
    boolean mHasNext = false;

    /**
     * Copy of the last visibility hint, read later by the idle handler set up in initView.
     */
    boolean isVisibleToUser = false;

    /**
     * Only ATTENTION_PAGE is tested; any other page value, including FANS_PAGE or null, takes the
     * fans request.
     */
    public final static String ATTENTION_PAGE = "attention_page";
    public final static String FANS_PAGE = "fans_page";
    private String page = ATTENTION_PAGE;
    private String mSpecifiedUserId = "";

    /**
     * The values go both into the fields and into the argument Bundle, so an instance rebuilt
     * through the no-argument constructor gets the same page and user back in onCreate.
     */
    public PageMyAttentionOrFansFragment(String page, String specifiedUserId) {
        this.page = page;
        this.mSpecifiedUserId = specifiedUserId;
        Bundle args = new Bundle();
        args.putString("page", page);
        args.putString("specifiedUserId", specifiedUserId);
        setArguments(args);
    }

    /**
     * For the system, which rebuilds the fragment after a configuration change or process death;
     * onCreate takes page and user back from the arguments.
     */
    public PageMyAttentionOrFansFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, ATTENTION_PAGE and an empty user id.
        if (getArguments() != null) {
            page = getArguments().getString("page");
            mSpecifiedUserId = getArguments().getString("specifiedUserId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attention_users, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initEvent attaches listeners to the views and the
        // adapter that initView creates.
        initView(view);
        initEvent();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // The auto-load starts only when the page turns visible, nothing has loaded yet, the
        // activity still exists and no refresh is already running. It reads mSwipeRefresh, which
        // initView assigns.
        if (isVisibleToUser && mAttentionUsers == null && GlobalUtil.isActivityExist(getActivity()) && !mSwipeRefresh.isRefreshing()) {
            // 触发自动刷新动画
            mSwipeRefresh.setRefreshing(true);
            // The request runs 800 ms later on the UI thread. The activity is checked again
            // because it may be gone by then; onDestroy also removes pending runnables from that
            // handler.
            GlobalUtil.postOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GlobalUtil.isActivityExist(getActivity())) {
                        if (ATTENTION_PAGE.equals(page)) {
                            requestAttentionUsers();
                        } else {
                            requestFansPersonal();
                        }
                    }
                }
            }, 800);
        }
    }

    /**
     * Wires pull-to-refresh, the reload button, load-more on scroll and the row callbacks. Every
     * list trigger calls requestAttentionUsers or requestFansPersonal according to page.
     */
    private void initEvent() {
        mSwipeRefresh.setOnRefreshListener(() -> {
            // Resetting the cursor to "0" makes the response replace the list instead of appending
            // to it.
            mStartIndex = "0";
            if (ATTENTION_PAGE.equals(page)) {
                requestAttentionUsers();
            } else {
                requestFansPersonal();
            }
        });
        // 服务器或网络错误的重新加载按钮监听事件
        mUsersListReLoadTv.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The cursor is not reset here, so the same page is sent again; after a failed
                // first load it is still "0".
                mSwipeRefresh.setRefreshing(true);
                if (ATTENTION_PAGE.equals(page)) {
                    requestAttentionUsers();
                } else {
                    requestFansPersonal();
                }
            }
        });

        // RecyclerView滚动事件
        mUserInfoRecyclerView.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The cursor was already moved forward by the previous response, so this fetches
                // the next chunk. A repeated scroll while a request is running restarts that
                // request instead of adding a second one.
                if (mHasNext) {
                    if (ATTENTION_PAGE.equals(page)) {
                        requestAttentionUsers();
                    } else {
                        requestFansPersonal();
                    }
                }
            }

            @Override
            protected void onCheckTouchEnd() {
            }
        });

        // 点击头像或名称跳转至个人界面和FollowButton点击事件
        mPersonalInfoAdapter.setListener(new PersonalInfoAdapter.onClickListener() {

            @Override
            public void onItemClick(PersonInfo info) {
                // Opens the profile of the tapped row's user.
                GlobalUtil.openOtherUserInfoActivity(getContext(), info.userId);
            }

            @Override
            public void onFollowButtonClick(int position) {
                // 判断用户是否已登录
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext(), TAG);
                    return;
                }
                // Only reached when logged in; otherwise the login screen opens with TAG and
                // nothing is sent.
                requestFollowOrCancelAttentionUsers(position);
            }

        });
    }

    /**
     * Looks up the views, hides the no-data text and the error area, attaches a vertical
     * LinearLayoutManager and a new adapter, and schedules a one-time check for the first load.
     */
    private void initView(View view) {
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mUserInfoRecyclerView = view.findViewById(R.id.users_list_result);
        mNetworkErrorArea = view.findViewById(R.id.network_error_area);
        mUsersListReLoadTv = view.findViewById(R.id.reload);
        mUsersListNoDataLl = view.findViewById(R.id.list_no_data);
        mNoDataImage = view.findViewById(R.id.list_no_data_iv);
        mNoDataContent = view.findViewById(R.id.no_data_tv);
        mNoDataContent.setVisibility(View.GONE);
        mNetworkErrorArea.setVisibility(View.GONE);

        mNoDataImage.setImageResource(R.drawable.industry_no_data);

        mPersonalInfoAdapter = new PersonalInfoAdapter();
        mUserInfoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mUserInfoRecyclerView.setAdapter(mPersonalInfoAdapter);
        mPersonalInfoAdapter.setShowListNullEndFlag();
        // Runs once when the main thread's message queue next goes idle. It starts the first load
        // for a page already marked visible when its view is built. Unlike setUserVisibleHint, it
        // does not check whether data was loaded before.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Post process may occurs before fragment resumed!
                if (isVisibleToUser && GlobalUtil.isActivityExist(getActivity()) && !mSwipeRefresh.isRefreshing()) {
                    // 触发自动刷新动画
                    mSwipeRefresh.setRefreshing(true);
                    GlobalUtil.postOnUIThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GlobalUtil.isActivityExist(getActivity())) {
                                if (ATTENTION_PAGE.equals(page)) {
                                    requestAttentionUsers();
                                } else {
                                    requestFansPersonal();
                                }
                            }
                        }
                    }, 800);
                }
                // Returning false removes the idle handler after this single run.
                return false;
            }
        });
    }

    /**
     * Fetches one chunk of followed users at mStartIndex for mSpecifiedUserId and merges it into
     * the adapter. It also switches between the list, the no-data layout and the error area.
     */
    private void requestAttentionUsers() {
        // Stops an unfinished earlier request first, so at most one followed-users request is in
        // flight.
        if (mAttentionUsersRequest != null && !mAttentionUsersRequest.isFinished()) {
            mAttentionUsersRequest.stopRequest();
        }
        mAttentionUsersRequest = NetService.getPaidAttentionUsers(mStartIndex, Constants.PAGE_NUMBER, "", mSpecifiedUserId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                // On a server or network error the spinner stops. The full-page error area
                // replaces the no-data layout only when nothing has loaded yet; otherwise the
                // current list stays and only a toast appears.
                mSwipeRefresh.setRefreshing(false);
                if (mAttentionUsers == null) {
                    mUsersListNoDataLl.setVisibility(View.GONE);
                    mNetworkErrorArea.setVisibility(View.VISIBLE);
                }
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAttentionUsers == null) {
                    mUsersListNoDataLl.setVisibility(View.GONE);
                    mNetworkErrorArea.setVisibility(View.VISIBLE);
                }
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.e(TAG, response);
                try {
                    // Expected shape: a "message" object with code and userMsg, plus a "data"
                    // object; code 1 is success. If "message" is absent, optJSONObject returns
                    // null and the resulting exception is handled by the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject message = jsonObject.optJSONObject("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = message.optInt("code", -1);
                    // userMsg falls back to the generic data-error text when the key is absent.
                    String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                    if (code == 1) {
                        // Assigned before the list is merged, so later failures no longer show the
                        // full-page error area.
                        mAttentionUsers = AttentionUsers.fromJson(data);

                        // 如果重新加载成功则隐藏错误提示Layout界面
                        mNetworkErrorArea.setVisibility(View.GONE);
                        // 清空原有的数据
                        if ("0".equals(mStartIndex)) {
                            if (mPersonalInfoAdapter.listData != null) {
                                mPersonalInfoAdapter.listData.clear();
                            }
                        }
                        // 保存从服务器回传的数据
                        mNextStartIndex = mAttentionUsers.startIndex;
                        mHasNext = mAttentionUsers.hasNext;
                        if (mHasNext) {
                            mPersonalInfoAdapter.setShowListLoadingAnimationFlag();
                        } else {
                            mPersonalInfoAdapter.setShowListEndTextFlag();
                        }
                        // The size is taken after a first-page clear and before appending, so it
                        // is where the new rows start. For example, with 20 rows shown and 20 more
                        // arriving, rows are inserted at 20 with count 20; on a first page it is
                        // 0.
                        int oldPosition = 0;
                        oldPosition = mPersonalInfoAdapter.listData == null ? 0 : mPersonalInfoAdapter.listData.size();
                        if (mPersonalInfoAdapter.listData == null) {
                            mPersonalInfoAdapter.listData = new ArrayList<>();
                        }
                        int size = 0;
                        if (mAttentionUsers.paidAttentionUsers != null) {
                            mPersonalInfoAdapter.listData.addAll(mAttentionUsers.paidAttentionUsers);
                            size = mAttentionUsers.paidAttentionUsers.size();
                        }

                        // An adapter count of exactly 1 is handled as having no users: the list is
                        // hidden and the no-data layout shown.
                        if (mPersonalInfoAdapter.getItemCount() - 1 == 0) {
                            mUserInfoRecyclerView.setVisibility(View.GONE);
                            mUsersListNoDataLl.setVisibility(View.VISIBLE);
                        } else {
                            mUserInfoRecyclerView.setVisibility(View.VISIBLE);
                            mUsersListNoDataLl.setVisibility(View.GONE);
                            // If the chunk added no rows, the adapter is not notified.
                            if (size > 0) {
                                // 重新加载时刷新整个列表，加载更多时只刷新新增的部分
                                if (mStartIndex.equals("0")) {
                                    mPersonalInfoAdapter.notifyDataSetChanged();
                                } else {
                                    mPersonalInfoAdapter.notifyItemRangeInserted(oldPosition, size);
                                }
                            }
                        }
                        // Moves the cursor forward, or wraps it to "0" on the last page, so a
                        // later load-more or reload starts from there.
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // 如果当前没有数据，就显示Layout错误提示界面
                        if (mAttentionUsers == null) {
                            mNetworkErrorArea.setVisibility(View.VISIBLE);
                            mUsersListNoDataLl.setVisibility(View.GONE);
                        }
                        // The server's userMsg is shown when present; an empty one falls back to
                        // the generic text.
                        if (!TextUtils.isEmpty(userMsg)) {
                            GlobalUtil.shortToast(getActivity(), userMsg);
                        } else {
                            GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLog.e(TAG, e.getMessage());
                    // 如果当前没有数据，就显示Layout错误提示界面
                    if (mAttentionUsers == null) {
                        mNetworkErrorArea.setVisibility(View.VISIBLE);
                        mUsersListNoDataLl.setVisibility(View.GONE);
                    }
                    // In debug mode the toast shows the raw exception message instead of the
                    // generic text.
                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(getActivity(), e.getMessage());
                    } else {
                        GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestAttentionUsers, but it calls getFansList, reads the fans field and keeps
     * the list view visible when empty. It shares the cursor, mAttentionUsers and the adapter with
     * that flow; an instance uses only the one matching its page.
     */
    private void requestFansPersonal() {
        // Stops an unfinished earlier fans request before starting a new one.
        if (mFansUsersRequest != null && !mFansUsersRequest.isFinished()) {
            mFansUsersRequest.stopRequest();
        }
        mFansUsersRequest = NetService.getFansList(mStartIndex, Constants.PAGE_NUMBER, mSpecifiedUserId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAttentionUsers == null) {
                    mUsersListNoDataLl.setVisibility(View.GONE);
                    mNetworkErrorArea.setVisibility(View.VISIBLE);
                }
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAttentionUsers == null) {
                    mUsersListNoDataLl.setVisibility(View.GONE);
                    mNetworkErrorArea.setVisibility(View.VISIBLE);
                }
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject message = jsonObject.optJSONObject("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = message.optInt("code", -1);
                    String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                    if (code == 1) {
                        mAttentionUsers = AttentionUsers.fromJson(data);

                        // 如果重新加载成功则隐藏错误提示Layout界面
                        mNetworkErrorArea.setVisibility(View.GONE);
                        // 清空原有的数据
                        if ("0".equals(mStartIndex)) {
                            if (mPersonalInfoAdapter.listData != null) {
                                mPersonalInfoAdapter.listData.clear();
                            }
                        }
                        // 保存从服务器回传的数据
                        mNextStartIndex = mAttentionUsers.startIndex;
                        mHasNext = mAttentionUsers.hasNext;
                        if (mHasNext) {
                            mPersonalInfoAdapter.setShowListLoadingAnimationFlag();
                        } else {
                            mPersonalInfoAdapter.setShowListEndTextFlag();
                        }
                        int oldPosition = 0;
                        oldPosition = mPersonalInfoAdapter.listData == null ? 0 : mPersonalInfoAdapter.listData.size();
                        if (mPersonalInfoAdapter.listData == null) {
                            mPersonalInfoAdapter.listData = new ArrayList<>();
                        }
                        int size = 0;
                        if (mAttentionUsers.fans != null) {
                            mPersonalInfoAdapter.listData.addAll(mAttentionUsers.fans);
                            size = mAttentionUsers.fans.size();
                        }

                        // When empty, the whole list is redrawn so rows removed by a first-page
                        // clear disappear, and the no-data layout is shown over it.
                        if (mPersonalInfoAdapter.getItemCount() - 1 == 0) {
                            mPersonalInfoAdapter.notifyDataSetChanged();
                            mUsersListNoDataLl.setVisibility(View.VISIBLE);
                        } else {
                            mUsersListNoDataLl.setVisibility(View.GONE);
                            if (size > 0) {
                                // 重新加载时刷新整个列表，加载更多时只刷新新增的部分
                                if (mStartIndex.equals("0")) {
                                    mPersonalInfoAdapter.notifyDataSetChanged();
                                } else {
                                    mPersonalInfoAdapter.notifyItemRangeInserted(oldPosition, size);
                                }
                            }
                        }
                        // Same cursor rule as the followed-users flow: the server's startIndex
                        // while more pages exist, otherwise "0".
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // 如果当前没有数据，就显示Layout错误提示界面
                        if (mAttentionUsers == null) {
                            mNetworkErrorArea.setVisibility(View.VISIBLE);
                            mUsersListNoDataLl.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(userMsg)) {
                            GlobalUtil.shortToast(getActivity(), userMsg);
                        } else {
                            GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLog.e(TAG, e.getMessage());
                    // 如果当前没有数据，就显示Layout错误提示界面
                    if (mAttentionUsers == null) {
                        mNetworkErrorArea.setVisibility(View.VISIBLE);
                        mUsersListNoDataLl.setVisibility(View.GONE);
                    }
                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(getActivity(), e.getMessage());
                    } else {
                        GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * Sends the opposite of the row's current isPaidAttention for its user. The earlier toggle
     * request is not stopped; the field keeps only the newest one, for onDestroy.
     */
    private void requestFollowOrCancelAttentionUsers(int position) {
        // position comes from the adapter callback and indexes the same listData the adapter
        // draws.
        PersonInfo info = mPersonalInfoAdapter.listData.get(position);
        mFollowOrCancelAttentionUsersRequest = NetService.requestFollowOrCancelAttentionUsers(info.userId, !info.isPaidAttention, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);

                // A refresh may have replaced the list since the tap, so the row is found again by
                // its object; a row that is gone is left alone.
                int row = mPersonalInfoAdapter.listData.indexOf(info);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONObject throws JSONException when "message" is missing, which leads to
                    // the data-error toast below.
                    JSONObject message = jsonObject.getJSONObject("message");
                    int code = message.optInt("code", -1);
                    String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));

                    if (code == 1) {
                        // 更新关注总数量
                        long number = UserManager.getAttentionNumber();
                        number = info.isPaidAttention ? number - 1 : number + 1;
                        UserManager.saveAttentionNumber(getContext(), number);
                        // 更新关注按钮状态
                        info.isPaidAttention = !info.isPaidAttention;
                        mPersonalInfoAdapter.notifyItemChanged(row);
                    } else if (code == 6000) {
                        info.isPaidAttention = true;
                        mPersonalInfoAdapter.notifyItemChanged(row);
                    } else if (code == 6001) {
                        info.isPaidAttention = false;
                        mPersonalInfoAdapter.notifyItemChanged(row);
                    } else {
                        // Any other code leaves the row as it was and shows the server's userMsg.
                        GlobalUtil.shortToast(getActivity(), userMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    /**
     * Stops every request started here. It then drops every pending callback and message on the
     * shared UI handler, including the delayed first-load runnables and anything else posted to
     * that handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFansUsersRequest != null) {
            mFansUsersRequest.stopRequest();
        }
        if (mAttentionUsersRequest != null) {
            mAttentionUsersRequest.stopRequest();
        }
        if (mFollowOrCancelAttentionUsersRequest != null) {
            mFollowOrCancelAttentionUsersRequest.stopRequest();
        }
        // 清空所有的Message和Callbacks
        GlobalUtil.getUIHandler().removeCallbacksAndMessages(null);
    }
}
