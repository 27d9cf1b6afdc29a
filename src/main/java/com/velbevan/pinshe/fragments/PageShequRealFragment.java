/*
 * Shows the brand list in a RecyclerView, grouped under letter headings, with a side letter ruler
 * that jumps to the first brand under a letter. Loading sends the "version" field of the locally
 * cached brand JSON to NetService.getBrands. A non-empty "data" reply replaces both the cache and
 * the list. An empty reply or any failure falls back to the cache, but only while the adapter has
 * no list yet. Parsing refills the adapter's mDataList and mRecommendList in place, gives each
 * brand a sort letter, sorts, then notifies. Loading starts from setUserVisibleHint when the page
 * becomes visible with no data, or from pull-to-refresh or the reload button, and onDestroy stops
 * the pending request.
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
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.adapter.RealBrandAdapter;
import com.velbevan.pinshe.bean.BrandInfo;
import com.velbevan.pinshe.ui.RealBrandListTitleDecoration;
import com.velbevan.pinshe.ui.RulerWidget;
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

public class PageShequRealFragment extends Fragment {

    public static final String TAG = "PageShequRealFragment";

    private boolean isVisibleToUser = false;
    private RecyclerView mBrandRecycleView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * The adapter's mDataList stays null until the first parse, and the rest of the class treats
     * null as meaning nothing has been loaded yet.
     */
    private RealBrandAdapter mBrandAdapter = new RealBrandAdapter();
    private LinearLayout mSearchView;
    private RulerWidget mBarList;
    private TextView mWord;
    /**
     * Posted on the UI handler to hide the letter bubble after the ruler stops changing.
     */
    private final Runnable mHideWordRunnable = new Runnable() {
        @Override
        public void run() {
            mWord.setVisibility(View.GONE);
        }
    };
    /**
     * Kept so that onDestroy can stop the request still in flight.
     */
    private NetworkUtil.AsyncHttpRequest mBrandsRequest;
    private RelativeLayout mNetworkError;
    private TextView mReload;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_real, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initSubViews(view);
        initEvent();
    }

    private void initSubViews(View view) {
        mSearchView  = (LinearLayout) view.findViewById(R.id.search_key_area);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mBrandRecycleView = (RecyclerView) view.findViewById(R.id.show_brand_view);
        mBarList = (RulerWidget) view.findViewById(R.id.bar_list);
        mWord = (TextView) view.findViewById(R.id.word);
        mNetworkError = (RelativeLayout) view.findViewById(R.id.network_error_area);
        mReload = (TextView) view.findViewById(R.id.reload);

        mBrandRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mBrandRecycleView.addItemDecoration(new RealBrandListTitleDecoration(getContext()));
        mBrandRecycleView.setAdapter(mBrandAdapter);
        // The error area stays hidden until a load fails with no cached brand JSON to fall back
        // on.
        mNetworkError.setVisibility(View.GONE);
    }

    private void initEvent() {
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestBrands();
        });
        // Reload takes the same path as pull-to-refresh; every request callback turns the spinner
        // off again.
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestBrands();
        });
        mSearchView.setOnClickListener(view -> {
            GlobalUtil.openSearchRealBrandActivity(getContext());
        });
        mBarList.setOnTouchingLetterChangedListener(new RulerWidget.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Pull-to-refresh stays disabled while the ruler is being dragged, and
                // onTouchingLetterStop turns it back on.
                mSwipeRefresh.setEnabled(false);
                mWord.setText(s);
                mWord.setVisibility(View.VISIBLE);
                // The letter bubble is hidden 1000 ms after the last change. Each change replaces
                // the pending hide.
                GlobalUtil.getUIHandler().removeCallbacks(mHideWordRunnable);
                GlobalUtil.getUIHandler().postDelayed(mHideWordRunnable, 1000);
                //该字母首次出现的位置
                int position = mBrandAdapter.getSortLettersFirstPosition(s);
                // -1 means no brand has that letter, so the list stays where it is.
                if (position != -1) {
                    // An offset of 0 puts the first brand of the letter at the top of the list,
                    // while scrollToPosition only brings it into view.
                    if(mBrandRecycleView.getLayoutManager() instanceof  LinearLayoutManager) {
                        ((LinearLayoutManager)mBrandRecycleView.getLayoutManager()).scrollToPositionWithOffset(position,0);
                    }else {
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

    private void showContentView(){
        if(mNetworkError.getVisibility() == View.VISIBLE){
            mNetworkError.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the lists in place rather than replacing them, because the adapter reads these same
     * fields. If the JSON breaks partway, the brands parsed so far are kept and still sorted and
     * shown. Unparsable input, such as an empty string, ends with two empty lists. After any call
     * mDataList is non-null, so the cache fallbacks in requestBrands will not run again.
     */
    private void getBrandItemFromJson(String apiMsg){

        if(mBrandAdapter.mDataList == null) {
            mBrandAdapter.mDataList = new ArrayList<>();
        }else {
            mBrandAdapter.mDataList.clear();
        }
        if(mBrandAdapter.mRecommendList == null){
            mBrandAdapter.mRecommendList = new ArrayList<>();
        }else{
            mBrandAdapter.mRecommendList.clear();
        }


        try {
            JSONObject brandApiMsg = new JSONObject(apiMsg);
            JSONArray dataList = brandApiMsg.optJSONArray("brands");
            // A missing or empty "brands" array leaves the list empty.
            if(dataList != null && dataList.length() > 0){
                int dataLength = dataList.length();
                for (int i = 0; i < dataLength; i++){
                    JSONObject item = dataList.optJSONObject(i);
                    mBrandAdapter.mDataList.add(BrandInfo.fromJson(item));
                }
            }
            //解析热门品牌
            JSONArray hotBrands = brandApiMsg.optJSONArray("hotBrands");
            if(hotBrands != null && hotBrands.length() > 0){
                int dataLength = hotBrands.length();
                for (int i = 0; i < dataLength; i++){
                    JSONObject item = hotBrands.optJSONObject(i);
                    mBrandAdapter.mRecommendList.add(BrandInfo.fromJson(item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sort letters must be set before sorting, because LettersComparator reads only
        // mSortLetters.
        fillData(mBrandAdapter.mDataList);
        Collections.sort(mBrandAdapter.mDataList, new LettersComparator());
        mBrandAdapter.setHeaderRefreshStatus();
        mBrandAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the first character of the pinyin of the name and upper-cases it. If that character is
     * A to Z it becomes the sort letter; anything else, for example a pinyin string starting with
     * '3', becomes "#".
     */
    private void fillData(List<BrandInfo> data){
        for (BrandInfo brandInfo : data) {
            String letters = PinyinUtils.getPingYin(brandInfo.name);
            letters = letters.substring(0,1).toUpperCase();
            if (letters.matches("[A-Z]"))
            {
                brandInfo.mSortLetters = letters.toUpperCase();
            }
            else
            {
                brandInfo.mSortLetters = "#";
            }
        }
    }

    /**
     * Orders "@" first, "#" last and all other letters alphabetically. For example, "#" against
     * "B" returns 1, so "#" goes after "B". Equal letters return 0, and Collections.sort is
     * stable, so brands under one letter keep their JSON order.
     */
    public static class LettersComparator implements Comparator<BrandInfo> {

        @Override
        public int compare(BrandInfo lhs, BrandInfo rhs) {

            if (lhs.mSortLetters.equals(rhs.mSortLetters)) {
                return 0;
            } else if (lhs.mSortLetters.equals("@")
                    || rhs.mSortLetters.equals("#")) {
                return -1;
            } else if (lhs.mSortLetters.equals("#")
                    || rhs.mSortLetters.equals("@")) {
                return 1;
            } else {
                return lhs.mSortLetters.compareTo(rhs.mSortLetters);
            }
        }
    }

    private void requestBrands(){
        String localBrandInfo = UserSettingsManager.getBrandInfo(getContext());
        // Version 0 is sent when nothing is cached or when the cached JSON cannot be parsed.
        int brandCollectionInfoVersion = 0;
        if (!TextUtils.isEmpty(localBrandInfo)) {
            try {
                JSONObject brandListInfo = new JSONObject(localBrandInfo);
                brandCollectionInfoVersion = brandListInfo.optInt("version", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ZLog.i(TAG, "本地分类信息版本：" + brandCollectionInfoVersion + "本地保存的品牌列表信息为 ：\n" + localBrandInfo);
        }
        mBrandsRequest = NetService.getBrands(brandCollectionInfoVersion, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                // With no cache the error view is shown. With a cache, it is parsed only if no
                // list has been shown yet, so a failed refresh keeps the list that is already on
                // screen.
                if(TextUtils.isEmpty(localBrandInfo)){
                    showNetworkErrorView();
                }else if(mBrandAdapter.mDataList == null){
                    getBrandItemFromJson(localBrandInfo);
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if(TextUtils.isEmpty(localBrandInfo)){
                    showNetworkErrorView();
                }else if(mBrandAdapter.mDataList == null){
                    getBrandItemFromJson(localBrandInfo);
                }
            }

            @Override
            public void onApiResponse(String response) {

                ZLog.i(TAG, response);
                mSwipeRefresh.setRefreshing(false);
                try {
                    JSONObject responseData = new JSONObject(response);
                    JSONObject msg = responseData.optJSONObject("message");
                    JSONObject data = responseData.optJSONObject("data");

                    // If "message" is missing, msg is null and this call throws; the catch below
                    // then applies the same fallback as an error code.
                    int returnCode = msg.optInt("code", -1);
                    String userMsg = msg.optString("userMsg", "");
                    if (returnCode == 1) {
                        // success
                        if (data == null || data.length() == 0) {
                            if(mBrandAdapter.mDataList == null) {
                                getBrandItemFromJson(localBrandInfo);
                            }
                        } else {//数据有更新 使用新的数据
                            // The new data is stored before parsing, so the next request reads its
                            // "version" field from the cache.
                            UserSettingsManager.insertBrandInfo(getContext(),data.toString());
                            getBrandItemFromJson(data.toString());
                        }
                        // The error area is hidden only on a successful reply; on failure it stays
                        // as it was.
                        showContentView();
                    } else {
                        ZLog.e(TAG, "error to get brand info ,api response msg is " + userMsg);
                        if(TextUtils.isEmpty(localBrandInfo)){
                            showNetworkErrorView();
                        }else if(mBrandAdapter.mDataList == null){
                            getBrandItemFromJson(localBrandInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(TextUtils.isEmpty(localBrandInfo)){
                        showNetworkErrorView();
                    }else if(mBrandAdapter.mDataList == null){
                        getBrandItemFromJson(localBrandInfo);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        //可见且尚无数据时，就刷新数据
        if(isVisibleToUser && mBrandAdapter.mDataList == null && GlobalUtil.isActivityExist(getActivity())
                && !mSwipeRefresh.isRefreshing()){
            mSwipeRefresh.setRefreshing(true);
            GlobalUtil.postOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if(GlobalUtil.isActivityExist(getActivity())) {
                        requestBrands();
                    }
                }
            },300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending brand request and drops the reference when the fragment is destroyed.
        if(mBrandsRequest != null){
            mBrandsRequest.stopRequest();
            mBrandsRequest = null;
        }
    }
}
