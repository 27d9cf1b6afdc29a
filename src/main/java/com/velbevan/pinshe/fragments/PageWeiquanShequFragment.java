/*
 * Shows a pull-to-refresh, paged RecyclerView of rights-protection posts and lets the user like or
 * unlike each one. A refresh resets the paging cursor, and scrolling to the end fetches the next
 * page, both through requestRightsProtections, which appends parsed items to the adapter's
 * mListData. The code treats a null mListData as "nothing loaded yet": failures then show a full
 * error area instead of a toast. Like changes from a detail screen arrive by local broadcast and
 * patch the item at the adapter's last clicked position. Like toggles go through
 * requestGiveOrCancelRPLike, whose failure codes are routed to handleErrorCode.
 */
package com.velbevan.pinshe.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.CommunityRightsProtectionAdapter;
import com.velbevan.pinshe.bean.RightsProtectionInfo;
import com.velbevan.pinshe.ui.CommonReloginDialog;
import com.velbevan.pinshe.ui.ZFSwipeRefreshLayout;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageWeiquanShequFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = "PageWeiquanShequFragment";

	private RelativeLayout mHeaderBack;
	private TextView mHeaderTitle;

	private RelativeLayout mNetworkErrorArea, mNoDataArea;
	private TextView mReload, mNoDataText;
	private RecyclerView mRightsProtectionsArea;
	private ZFSwipeRefreshLayout mSwipeLayout;
	private ImageView mNoDataImage;
	/**
	 * Paging cursor sent with the next list request; "0" marks a first-page load, which clears the
	 * list and resets the header.
	 */
	private String mStartIndex = "0";
	/**
	 * Cursor returned by the server for the page after the one just loaded; it is copied into
	 * mStartIndex only while hasNext is true.
	 */
	private String mNextStartIndex = "0";
	/**
	 * Number of items asked for per page.
	 */
	private int mPageSize = 8;
	/**
	 * Set from the server's hasNext flag; load-more requests are only made while it is true, and
	 * onRefresh sets it back to true.
	 */
	private boolean mHasNext = true;
	private NetworkUtil.AsyncHttpRequest mGiveOrCancelRPLikeRequest;

	/**
	 * Receives like and comment counts changed on a detail screen. It only patches the item at the
	 * adapter's clicked position, and only when that item's id matches the broadcast id, so a
	 * stale position cannot overwrite an unrelated row.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (TextUtils.equals(action, "com.velbevan.communitydetail_liked")) {

				String id = intent.getStringExtra("id");

				boolean isLiked = intent.getBooleanExtra("isLiked", false);

				long likeNumber = intent.getLongExtra("num", 0);

				if (mRightsProtectionAdapter != null) {
					// Position recorded by the adapter when a row was opened; the bounds check
					// below guards against the list having shrunk or been refreshed since.
					int pos = mRightsProtectionAdapter.getClickPos();
					List<RightsProtectionInfo> listData = mRightsProtectionAdapter.mListData;
					if (listData == null || pos < 0 || pos >= listData.size()) {
						return;
					}

					RightsProtectionInfo item = mRightsProtectionAdapter.mListData.get(pos);
					if (!TextUtils.equals(item.rightsProtectionId, id)) {
						return;
					}
					// 修改数据源并更新页面
					item.isLiked = isLiked;
					item.likeNumber = likeNumber;
					mRightsProtectionAdapter.notifyDataSetChanged();
				}
			} else if (TextUtils.equals(action, "com.velbevan.communitydetail_comments")) {
				String id = intent.getStringExtra("id");

				long likeNumber = intent.getLongExtra("commentNumber", 0);

				if (mRightsProtectionAdapter != null) {

					int pos = mRightsProtectionAdapter.getClickPos();
					if (mRightsProtectionAdapter.mListData == null || pos < 0 || pos >= mRightsProtectionAdapter.mListData.size()) {
						return;
					}

					RightsProtectionInfo item = mRightsProtectionAdapter.mListData.get(pos);
					if (!TextUtils.equals(item.rightsProtectionId, id)) {
						return;
					}
					// 修改数据源并更新页面
					item.commentNumber = likeNumber;
					mRightsProtectionAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	private NetworkUtil.AsyncHttpRequest mRightsProtectionsRequest;
	/**
	 * Built with this fragment so the adapter can call back into it, for example for like toggles.
	 */
	private CommunityRightsProtectionAdapter mRightsProtectionAdapter = new CommunityRightsProtectionAdapter(this);
	private View mHeaderTitleArea;

	public PageWeiquanShequFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return (LayoutInflater.from(getActivity()).inflate(R.layout.fragment_weiquan_shequ, container, false));
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initAction();
	}

	private void initAction() {
		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the spinner at once, then refreshes after 800 ms, and only if the activity
				// still exists when the delayed task runs.
				mSwipeLayout.setRefreshing(true);

				GlobalUtil.postOnUIThreadDelayed(new Runnable() {
					public void run() {
						if (GlobalUtil.isActivityExist(getActivity())) {
							onRefresh();
						}
					}
				}, 800);
			}
		});
		// Fetches the next page when the list is scrolled to its end, unless the last response
		// said there are no more pages.
		mRightsProtectionsArea.addOnScrollListener(new onLoadMoreListener() {
			@Override
			protected void onLoading(int countItem, int lastItem) {
				if (mHasNext) {
					requestRightsProtections();
				}
			}

			@Override
			protected void onCheckTouchEnd() {
			}
		});

		// 注册点赞和评论广播
		IntentFilter intentFilter = new IntentFilter("com.velbevan.communitydetail_liked");
		intentFilter.addAction("com.velbevan.communitydetail_comments");
		// Registered with the application context's LocalBroadcastManager and unregistered in
		// onDestroyView, so each view creation pairs with one unregister.
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, intentFilter);
	}

	private void checkListTouchEnd() {
		ZLog.i(TAG, "checkListTouchEnd is in");
		if (mRightsProtectionsArea == null || mRightsProtectionAdapter == null) {
			return;
		}

		LinearLayoutManager layoutManager = (LinearLayoutManager) mRightsProtectionsArea.getLayoutManager();
		int mItemCount = layoutManager.getItemCount();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		// 如果mHasNext为true,说明还能加载数据
		if (lastVisibleItem == (mItemCount - 1) && mHasNext) {
			if (mRightsProtectionsRequest == null || mRightsProtectionsRequest.isFinished()) {
				requestRightsProtections();
			}

		}
	}

	private void showErrorArea() {
		if (mNetworkErrorArea.getVisibility() != View.VISIBLE) {
			mNetworkErrorArea.setVisibility(View.VISIBLE);
		}
		mNoDataArea.setVisibility(View.GONE);
		mRightsProtectionsArea.setVisibility(View.GONE);
	}

	private void showDataArea() {
		mNetworkErrorArea.setVisibility(View.GONE);
		mNoDataArea.setVisibility(View.GONE);
		if (mRightsProtectionsArea.getVisibility() != View.VISIBLE) {
			mRightsProtectionsArea.setVisibility(View.VISIBLE);
		}
	}

	private void showNoDataArea() {
		mNetworkErrorArea.setVisibility(View.GONE);
		if (mNoDataArea.getVisibility() != View.VISIBLE) {
			mNoDataArea.setVisibility(View.VISIBLE);
		}
		mRightsProtectionsArea.setVisibility(View.GONE);
	}

	private void initView(View view) {
		mHeaderTitleArea = view.findViewById(R.id.header_title_area);
		mHeaderTitle = (TextView) view.findViewById(R.id.header_title);
		mHeaderTitle.setText(R.string.weiquan_shequ_title);
		mHeaderBack = (RelativeLayout) view.findViewById(R.id.header_back);
		mHeaderBack.setVisibility(View.GONE);

		mNetworkErrorArea = (RelativeLayout) view.findViewById(R.id.network_error_area);
		mNetworkErrorArea.setVisibility(View.GONE);
		mRightsProtectionsArea = (RecyclerView) view.findViewById(R.id.rights_protections_view);
		mSwipeLayout = (ZFSwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mReload = (TextView) view.findViewById(R.id.reload);
		mNoDataArea = (RelativeLayout) view.findViewById(R.id.no_data_view);
		mNoDataImage = (ImageView) view.findViewById(R.id.no_data_iv);
		mNoDataImage.setVisibility(View.INVISIBLE);
		mNoDataText = (TextView) view.findViewById(R.id.data_tv);
		mNoDataText.setText(R.string.weiquan_shequ_no_data);

		// From Android M on, the title bar gets a top margin equal to the status bar height so it
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) mHeaderTitleArea.getLayoutParams());
			int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
			params.setMargins(0, statusBarHeight, 0, 0);
		}

		mRightsProtectionsArea.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		mRightsProtectionsArea.setAdapter(mRightsProtectionAdapter);
	}

	@Override
	public View getContentView() {
		return null;
	}

	boolean isVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisible = isVisibleToUser;
		// Starts the first load when the page becomes visible and no data has been loaded yet;
		// later visibility changes with data present do nothing here.
		if (isVisibleToUser && mRightsProtectionAdapter.mListData == null) {
			// 可见时
			if (GlobalUtil.isActivityExist(getActivity())) {
				mSwipeLayout.setRefreshing(true);
			}

			GlobalUtil.postOnUIThreadDelayed(new Runnable() {
				public void run() {
					if (GlobalUtil.isActivityExist(getActivity())) {
						onRefresh();
					}
				}
			}, 800);

		}

	}

	private void requestRightsProtections() {
		// Any unfinished list request is stopped first, so a refresh supersedes a pending
		// load-more and only the newest response updates the list.
		if (mRightsProtectionsRequest != null && !mRightsProtectionsRequest.isFinished()) {
			ZLog.i(TAG, "stopRequest");
			mRightsProtectionsRequest.stopRequest();
		}

		mRightsProtectionsRequest = NetService.getRightsProtections(mStartIndex, mPageSize, new NetworkUtil.HttpCallback() {
			@Override
			public void onServerError() {
				ZLog.i(TAG, "onServerError");
				mSwipeLayout.setRefreshing(false);
				if (mRightsProtectionAdapter.mListData == null) {
					showErrorArea();
				} else {
					GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_server_error));
				}
			}

			@Override
			public void onNetworkError() {
				ZLog.i(TAG, "onNetworkError");
				mSwipeLayout.setRefreshing(false);
				if (mRightsProtectionAdapter.mListData == null) {
					showErrorArea();
				} else {
					GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_network_error));
				}
			}

			@Override
			public void onApiResponse(String result) {
				mSwipeLayout.setRefreshing(false);
				ZLog.i(TAG,result);

				try {
					JSONObject resultObj = new JSONObject(result);
					JSONObject message = resultObj.optJSONObject("message");
					JSONObject data = resultObj.optJSONObject("data");
					int code = message.optInt("code", -1);
					// Only code 1 is treated as success. A missing "message" or "data" object
					// throws and ends in the catch block below.
					if (code == 1) {
						// 有下一页
						mHasNext = data.optBoolean("hasNext", false);
						// 记录下次start值
						mNextStartIndex = data.optString("startIndex", "0");
						if (mRightsProtectionAdapter.mListData == null) {
							mRightsProtectionAdapter.mListData = new ArrayList<>();
						}

						// 下拉刷新时，清除原始数据
						if ("0".equals(mStartIndex)) {
							mRightsProtectionAdapter.mListData.clear();
						}

						// 记录刷新前的数量，参与页面更新
						int oldCount = mRightsProtectionAdapter.mListData.size();
						int appendLength = 0;
						// 填充数据源:
						JSONArray rightsProtections = data.optJSONArray("rightsProtections");
						for (int i = 0; i < rightsProtections.length(); i++) {
							RightsProtectionInfo rightsProtectionInfo = RightsProtectionInfo.fromJson(rightsProtections.optJSONObject(i));
							mRightsProtectionAdapter.mListData.add(rightsProtectionInfo);
							appendLength++;
						}

						// A loading footer is shown while more pages exist, and a finish footer
						// otherwise.
						if (mHasNext) {
							mRightsProtectionAdapter.setLoadingFooterStatus();
						} else {
							// 设置无数据
							mRightsProtectionAdapter.setFinishFooterStatus();
							mRightsProtectionAdapter.notifyDataSetChanged();
						}
						//下拉刷新重置页面
						if ("0".equals(mStartIndex)) {
							mRightsProtectionAdapter.setHeaderRefreshStatus();
						}
						// 根据数量显示数据/无数据页面
						if (mRightsProtectionAdapter.mListData.size() == 0) {
							showNoDataArea();
						} else {
							showDataArea();

							if (appendLength > 0) {
								// 非下拉刷新时，只更新新增的条目
								if ("0".equals(mStartIndex)) {
									mRightsProtectionAdapter.notifyDataSetChanged();
								} else {
									// The adapter's header rows come before the data, so the
									// offset includes mHeaderNum; e.g. with 8 items, 1 header and
									// 8 new items, the range inserted is 8 rows starting at
									// adapter position 9.
									mRightsProtectionAdapter.notifyItemRangeInserted(oldCount + mRightsProtectionAdapter.mHeaderNum, appendLength);
								}
							}
						}

						// Advances the cursor for the next load-more; with no next page it falls
						// back to "0", and mHasNext then blocks further load-more requests.
						mStartIndex = mHasNext ? mNextStartIndex : "0";
					} else {
						// The server's userMsg is preferred, with a generic data-error text as
						// fallback.
						String errorMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
						if (mRightsProtectionAdapter.mListData == null) {
							showErrorArea();
						} else {
							GlobalUtil.shortToast(getContext(), errorMsg);
						}
					}

				} catch (Exception e) {
					// Parse failures show the error area on an empty list; a toast is shown either
					// way, with the raw exception message in debug mode.
					ZLog.e(TAG, e.getMessage());
					if (mRightsProtectionAdapter.mListData == null) {
						showErrorArea();
					}
					if (Constants.IS_DEBUG_MODE) {
						GlobalUtil.shortToast(getContext(), e.getMessage());
					} else {
						GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_data_error));
					}
				}
			}

		});

	}
	/**
	 * Sends the opposite of the item's current like state for the row at position. The row's state
	 * is changed only after the server confirms.
	 */
	public void requestGiveOrCancelRPLike(final int position) {
		if (mRightsProtectionAdapter == null || mRightsProtectionAdapter.mListData == null) {
			return;
		}

		// Success updates this captured object directly. The error codes are handled at the
		// captured object's current position when the response arrives.
		final RightsProtectionInfo info = mRightsProtectionAdapter.mListData.get(position);
		// The handle is kept so onDestroy can stop a request still in flight.
		mGiveOrCancelRPLikeRequest = NetService.requestGiveOrCancelRPLike(info.rightsProtectionId, !info.isLiked, new NetworkUtil.HttpCallback() {
			@Override
			public void onServerError() {
				GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_server_error));
			}

			@Override
			public void onNetworkError() {
				GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_network_error));
			}
			//点赞列表数据变化
			@Override
			public void onApiResponse(String result) {
				ZLog.e(TAG, result);

				try {
					JSONObject resultObj = new JSONObject(result);
					JSONObject message = resultObj.optJSONObject("message");
					int code = message.optInt("code", -1);
					if (code == 1) {
						// Flips the like and adjusts the count by one in the matching direction;
						// e.g. a liked item with 5 likes becomes unliked with 4.
						if (info.isLiked) {
							info.likeNumber -= 1;
						} else {
							info.likeNumber += 1;
						}
						info.isLiked = !info.isLiked;
						mRightsProtectionAdapter.notifyDataSetChanged();
					} else {
						String errorMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
						// indexOf yields -1 if the item is no longer in the list, for example
						// after a refresh replaced it, and handleErrorCode then skips its list
						// changes.
						int currentPos = mRightsProtectionAdapter.mListData == null ? -1 : mRightsProtectionAdapter.mListData.indexOf(info);
						handleErrorCode(code, errorMsg, currentPos);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps a failed like response to a UI action: codes 1000 and 1002 open the re-login dialog,
	 * 3000 removes the item, 4002 and 4001 force the item's like flag to false and true
	 * respectively, and any other code shows msg. Position is the item's index in mListData, or -1
	 * to skip the list edits.
	 */
	private void handleErrorCode(int code, String msg, int position) {
		switch (code) {
			case 1000:
			case 1002:
				showReLoginDialog(msg);
				break;
			case 3000:
				// 更新数据源,显示列表
				if (position >= 0) {
					mRightsProtectionAdapter.mListData.remove(position);
					mRightsProtectionAdapter.notifyDataSetChanged();
				}
				break;
			case 4002:
				if (position >= 0) {
					mRightsProtectionAdapter.mListData.get(position).isLiked = false;
					// notifyItemChanged takes an adapter position, so the header count is added to
					// the list index.
					mRightsProtectionAdapter.notifyItemChanged(position + mRightsProtectionAdapter.mHeaderNum);
				}
				GlobalUtil.shortToast(getContext(), msg);
				break;
			case 4001:
				// 更新数据源
				if (position >= 0) {
					mRightsProtectionAdapter.mListData.get(position).isLiked = true;
					mRightsProtectionAdapter.notifyItemChanged(position + mRightsProtectionAdapter.mHeaderNum);
				}
				GlobalUtil.shortToast(getContext(), msg);
				break;
			default:
				GlobalUtil.shortToast(getContext(), msg);
				break;
		}
	}

	private void showReLoginDialog(String msg) {
		// Confirming opens the login screen and dismisses the dialog; closing only dismisses it.
		new CommonReloginDialog(getContext()).setContentText(msg).setOnClickListener(new CommonReloginDialog.OnClickListener() {
			@Override
			public void onEnsureClick(Dialog dialog) {
				GlobalUtil.openLoginActivity(getContext());
				dialog.dismiss();
			}

			@Override
			public void onCloseClick(Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops any list or like request still in flight so their callbacks cannot touch this
		// fragment after it is destroyed.
		if (mRightsProtectionsRequest != null) {
			mRightsProtectionsRequest.stopRequest();
			mRightsProtectionsRequest = null;
		}
		if (mGiveOrCancelRPLikeRequest != null) {
			mGiveOrCancelRPLikeRequest.stopRequest();
			mGiveOrCancelRPLikeRequest = null;
		}

	}

	@Override
	public void onBottomTabReClick() {
		// On a repeated tap of the bottom tab, scrolls smoothly to the top, but only when there is
		// data and the list is not already showing the first item.
		if (mRightsProtectionsArea != null && mRightsProtectionAdapter != null && mRightsProtectionAdapter.mListData != null
				&& mRightsProtectionAdapter.mListData.size() != 0) {
			LinearLayoutManager layoutManager = ((LinearLayoutManager) mRightsProtectionsArea.getLayoutManager());
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			if (firstVisibleItem > 0) {
				mRightsProtectionsArea.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so the next response is treated as a first page: the list is cleared and
		// the header refresh state is restored.
		mStartIndex = "0";
		mHasNext = true;
		requestRightsProtections();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in initAction, which runs from onViewCreated.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
		}
	}
}
