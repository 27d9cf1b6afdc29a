/*
 * Shows a category's brands as a letter-sorted list beside a letter ruler, loaded from the server
 * as soon as the view is built. requestBrands picks one of two endpoints, depending on whether the
 * order data carries a non-empty appraiserId. A successful reply is handed to the hosting
 * activity, then parsed into the adapter's brand and hot lists. Each brand gets a sort letter from
 * its pinyin, and names with two parts under different letters also get a copy, before the list is
 * sorted and redrawn. Failures show the retry panel while the adapter's data list is null, and a
 * toast after that. Several calls cast the host to SelectBrandActivity, so the fragment must live
 * in that activity.
 */
package com.velbevan.pinshe.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.SelectBrandActivity;
import com.velbevan.pinshe.adapter.SelectBrandAdapter;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.BrandByCategoryInfo;
import com.velbevan.pinshe.ui.RulerWidget;
import com.velbevan.pinshe.ui.SelectBrandListTitleDecoration;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.PinyinUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageShowBrandFragment extends Fragment{

    /**
     * Tag passed to ZLog with each raw response body.
     */
    public static final String TAG = "PageShowBrandFragment";
    private LinearLayout mSearchView;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mBrandRecycleView;
    private View mHotRecommend;
    private RulerWidget mBarList;
    private TextView mWord;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private SelectBrandAdapter mBrandAdapter;
    /**
     * Holds the second-letter copies made by fillData, which are appended to the adapter's list
     * after parsing; each parse reuses and clears it.
     */
    private List<BrandByCategoryInfo> mCopyData;
    /**
     * Posted on the shared UI handler by the ruler listener to hide the letter overlay.
     */
    private final Runnable mHideWordRunnable = new Runnable() {
        @Override
        public void run() {
            mWord.setVisibility(View.GONE);
        }
    };

    /**
     * Holds the most recently started request, which onDestroy stops.
     */
    private NetworkUtil.AsyncHttpRequest mBrandsRequest;
    private AppraiserOrderData appraiserOrderData;
    private int orderType;


    /**
     * The arguments set here are read back in onCreate; the adapter built here is replaced by the
     * one made in initSubViews.
     */
    public static PageShowBrandFragment newInstance(int orderType,AppraiserOrderData data){
        Bundle args = new Bundle();
        args.putInt("orderType",orderType);
        args.putSerializable("data",data);
        PageShowBrandFragment fragment = new PageShowBrandFragment();
        fragment.mBrandAdapter=new SelectBrandAdapter(orderType,data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orderType stays 0 and appraiserOrderData stays null, which sends
        // requestBrands to the general endpoint.
        Bundle arguments=getArguments();
        if(arguments!=null){
            orderType=arguments.getInt("orderType",0);
            appraiserOrderData=(AppraiserOrderData)arguments.getSerializable("data");
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_brand, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initSubViews must run first: initEvent attaches listeners to the views that it looks up.
        initSubViews(view);
        initEvent();
    }

    private void initSubViews(View view){
        mSearchView = (LinearLayout) view.findViewById(R.id.search_key_area);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mBrandRecycleView = (RecyclerView) view.findViewById(R.id.show_brand_view);
        mHotRecommend = view.findViewById(R.id.hot_recommend);
        mBarList = (RulerWidget) view.findViewById(R.id.bar_list);
        mWord = (TextView) view.findViewById(R.id.word);
        mNetworkError=(RelativeLayout) view.findViewById(R.id.network_error_area);
        mReload=(TextView)view.findViewById(R.id.reload);
        // A LinearLayoutManager lets the ruler listener call scrollToPositionWithOffset.
        mBrandRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mBrandRecycleView.addItemDecoration(new SelectBrandListTitleDecoration(getContext()));
        mBrandAdapter=new SelectBrandAdapter(orderType,appraiserOrderData);
        mBrandRecycleView.setAdapter(mBrandAdapter);

        // The first load starts here with the spinner showing and the error panel hidden.
        mNetworkError.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(true);
        requestBrands();
    }

    private void initEvent(){
        // Pull-to-refresh and the reload button both rerun the same request with the spinner
        // shown.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestBrands();
        });
        mReload.setOnClickListener(v->{
            mSwipeRefresh.setRefreshing(true);
            requestBrands();
        });

        mSearchView.setOnClickListener(v->{
            ((SelectBrandActivity)getActivity()).goSearchBrandPage();
        });

        // Jumps back to adapter position 0.
        mHotRecommend.setOnClickListener(v -> {
            mBrandRecycleView.getLayoutManager().scrollToPosition(0);
        });
        mBarList.setOnTouchingLetterChangedListener(new RulerWidget.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Pull-to-refresh stays off from the first letter change until
                // onTouchingLetterStop turns it back on.
                mSwipeRefresh.setEnabled(false);
                mWord.setText(s);
                mWord.setVisibility(View.VISIBLE);
                // Each letter change replaces the pending hide with a new one after 1000 ms, so the
                // letter overlay disappears one second after the last change.
                GlobalUtil.getUIHandler().removeCallbacks(mHideWordRunnable);
                GlobalUtil.getUIHandler().postDelayed(mHideWordRunnable, 1000);
                // A result of -1 means no brand carries that letter, and the list stays where it
                // is. An offset of 0 puts the group's first row at the top, whereas
                // scrollToPosition only scrolls far enough to bring it into view.
                int position = mBrandAdapter.getSortLettersFirstPosition(s);
                if (position != -1) {
                    if (mBrandRecycleView.getLayoutManager() instanceof LinearLayoutManager){
                        ((LinearLayoutManager)mBrandRecycleView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    } else {
                        mBrandRecycleView.getLayoutManager().scrollToPosition(position);
                    }
                }
            }

            @Override
            public void onTouchingLetterStop() {
                mSwipeRefresh.setEnabled(true);
            }
        });
    }


    private void showNetworkErrorView(){
        mNetworkError.setVisibility(View.VISIBLE);
    }
    /**
     * Only hides the error panel; the list itself is never hidden, so nothing else needs
     * restoring.
     */
    private void showContentView() {
        if (mNetworkError.getVisibility() == View.VISIBLE) {
            mNetworkError.setVisibility(View.GONE);
        }
    }

    /**
     * Orders by sort letter, with "@" before everything and "#" after everything. For example,
     * "#", "B", "@", "A" sort to "@", "A", "B", "#". Both mSortLetters must be non-null.
     */
    public static class LettersComparator implements Comparator<BrandByCategoryInfo> {

        @Override
        public int compare(BrandByCategoryInfo lhs, BrandByCategoryInfo rhs) {
            if (lhs.mSortLetters.equals(rhs.mSortLetters)) {
                return 0;
            } else if (lhs.mSortLetters.equals("@") || rhs.mSortLetters.equals("#")) {
                return -1;
            } else if (lhs.mSortLetters.equals("#") || rhs.mSortLetters.equals("@")) {
                return 1;
            } else {
                int r = lhs.mSortLetters.compareTo(rhs.mSortLetters);
                return r;
            }
        }
    }

    // 数据源
    private void getBrandItemFromJson(String json){
        // Writes straight into the adapter's lists and clears all three lists first, so a refresh
        // replaces the old rows rather than adding to them. If the string is not valid JSON, the
        // lists stay empty and the adapter is still refreshed.
        if (mBrandAdapter.mDataList == null) {
            mBrandAdapter.mDataList = new ArrayList<>();
        } else {
            mBrandAdapter.mDataList.clear();
        }

        if (mBrandAdapter.mRecommendList == null) {
            mBrandAdapter.mRecommendList = new ArrayList<>();
        } else {
            mBrandAdapter.mRecommendList.clear();
        }

        if (mCopyData == null) {
            mCopyData = new ArrayList<>();
        } else {
            mCopyData.clear();
        }

        try {
            JSONObject response = new JSONObject(json);

            // A missing or empty "brands" or "hotBrands" array simply leaves that list empty.
            JSONArray dataArray = response.optJSONArray("brands");
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);

                    mBrandAdapter.mDataList.add(BrandByCategoryInfo.fromJson(obj));
                }
            }

            JSONArray hotArray = response.optJSONArray("hotBrands");
            if (hotArray != null && hotArray.length() > 0) {
                for (int i = 0; i < hotArray.length(); i++) {
                    JSONObject obj = hotArray.optJSONObject(i);
                    mBrandAdapter.mRecommendList.add(BrandByCategoryInfo.fromJson(obj));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copies are collected into mCopyData while fillData walks the list and are added only
        // afterwards. Adding them during the for-each would throw ConcurrentModificationException.
        // The copies already carry their letter, so they are not processed again.
        fillData(mBrandAdapter.mDataList);
        if (mCopyData.size() > 0) {
            mBrandAdapter.mDataList.addAll(mCopyData);
        }
        // Sorting runs after every item has a letter. Collections.sort is stable, so brands under
        // the same letter keep their server order.
        Collections.sort(mBrandAdapter.mDataList, new LettersComparator());
        mBrandAdapter.setHeaderRefreshStatus();
        mBrandAdapter.notifyDataSetChanged();
    }

    /**
     * Sets mSortLetters on every item. A name split by "/" uses its first two parts. For
     * "Alpha/Beta" the item is filed under "A" and a copy with the same id, name and images under
     * "B", so the brand is listed under both letters. If both parts share a letter, no copy is
     * made.
     */
    private void fillData(List<BrandByCategoryInfo> list) {
        for (BrandByCategoryInfo item : list) {
            String[] titles = item.brandName.split("/");
            if (titles.length > 1) { // 名称含两部分
                String firstLetter = getSortLetters(titles[0]);
                String secondLetter = getSortLetters(titles[1]);
                if (!firstLetter.equals(secondLetter)) { // 两部分首字母不同，则自己一份，副本一份
                    BrandByCategoryInfo info = new BrandByCategoryInfo();
                    info.brandName = item.brandName;
                    info.brandId = item.brandId;
                    info.mSortLetters = secondLetter;
                    info.necessaryImages = item.necessaryImages;
                    info.optionalImages = item.optionalImages;
                    mCopyData.add(info);
                }
                item.mSortLetters = firstLetter;
            } else {
                item.mSortLetters = getSortLetters(item.brandName);
            }
        }
    }

    private String getSortLetters(String text) {
        // Takes the first character of the pinyin form in upper case; anything outside A–Z, such
        // as a leading digit, is filed under "#".
        String letter = PinyinUtils.getPingYin(text).substring(0, 1).toUpperCase();
        if (letter.matches("[A-Z]")) {
            return letter.toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Takes the general endpoint when there is no order data or its appraiserId is empty, and
     * otherwise the appraiser endpoint with that id. Both callbacks handle results the same way.
     */
    private void requestBrands(){
        String categoryId=((SelectBrandActivity)getActivity()).getCategoryId();
        if(appraiserOrderData==null||TextUtils.isEmpty(appraiserOrderData.appraiserId)){
            mBrandsRequest=NetService.getBrandByCategory(categoryId, new NetworkUtil.HttpCallback() {
                @Override
                public void onServerError() {
                    // Each callback stops the spinner first, whatever the outcome.
                    mSwipeRefresh.setRefreshing(false);
                    // The full-screen error panel appears only while the adapter's data list is
                    // null; otherwise a toast is shown and the current rows remain.
                    if(mBrandAdapter.mDataList==null){
                        showNetworkErrorView();
                    }else{
                        GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_server_error));
                    }
                }

                @Override
                public void onNetworkError() {
                    mSwipeRefresh.setRefreshing(false);
                    if(mBrandAdapter.mDataList==null){
                        showNetworkErrorView();
                    }else{
                        GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_network_error));
                    }
                }

                @Override
                public void onApiResponse(String responseStr) {
                    ZLog.i(TAG,responseStr);
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject json=new JSONObject(responseStr);
                        JSONObject message=json.optJSONObject("message");
                        JSONObject data=json.optJSONObject("data");
                        // Success requires message.code == 1, and a missing code reads as -1,
                        // which takes the error branch. A missing "message" object makes message
                        // null, and the resulting exception takes the catch branch.
                        if(message.optInt("code",-1)==1){
                            ((SelectBrandActivity)getActivity()).saveBrandJson(data.toString());
                            getBrandItemFromJson(data.toString());
                            showContentView();
                        }else{
                            // The server's userMsg is shown when present, and the generic
                            // data-error text otherwise.
                            String errorTip=message.optString("userMsg",getString(R.string.common_tip_data_error));
                            if(mBrandAdapter.mDataList==null){
                                showNetworkErrorView();
                            }else{
                                GlobalUtil.shortToast(getContext(),errorTip);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mBrandAdapter.mDataList==null){
                            showNetworkErrorView();
                        }else{
                            GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_data_error));
                        }
                    }
                }
            });
        }else{
            // Same handling as the general endpoint, with the appraiser id added to the request.
            mBrandsRequest=NetService.getAppraiserBrandByCategory(categoryId,appraiserOrderData.appraiserId, new NetworkUtil.HttpCallback() {
                @Override
                public void onServerError() {
                    mSwipeRefresh.setRefreshing(false);
                    if(mBrandAdapter.mDataList==null){
                        showNetworkErrorView();
                    }else{
                        GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_server_error));
                    }
                }

                @Override
                public void onNetworkError() {
                    mSwipeRefresh.setRefreshing(false);
                    if(mBrandAdapter.mDataList==null){
                        showNetworkErrorView();
                    }else{
                        GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_network_error));
                    }
                }

                @Override
                public void onApiResponse(String responseStr) {
                    ZLog.i(TAG,responseStr);
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject json=new JSONObject(responseStr);
                        JSONObject message=json.optJSONObject("message");
                        JSONObject data=json.optJSONObject("data");
                        // A code other than 1 falls back to userMsg or the generic data-error
                        // text, as above.
                        if(message.optInt("code",-1)==1){
                            ((SelectBrandActivity)getActivity()).saveBrandJson(data.toString());
                            getBrandItemFromJson(data.toString());
                            showContentView();
                        }else{
                            String errorTip=message.optString("userMsg",getString(R.string.common_tip_data_error));
                            if(mBrandAdapter.mDataList==null){
                                showNetworkErrorView();
                            }else{
                                GlobalUtil.shortToast(getContext(),errorTip);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mBrandAdapter.mDataList==null){
                            showNetworkErrorView();
                        }else{
                            GlobalUtil.shortToast(getContext(),getString(R.string.common_tip_data_error));
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last started request and drops the reference.
        if(mBrandsRequest!=null){
            mBrandsRequest.stopRequest();
            mBrandsRequest=null;
        }
    }

}
