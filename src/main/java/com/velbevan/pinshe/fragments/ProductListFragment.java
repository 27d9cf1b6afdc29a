/*
 * Shows one category's brands and products in a two-column grid: brands are loaded first, and only
 * a non-empty brand reply starts the paged product requests. onViewCreated reads the category,
 * builds the grid and sends the brand request. Each product reply adds its page to the adapter and
 * sets mCurrentPage and mHasNext. The scroll listener reads mHasNext to ask for the next page.
 * Swipe-to-refresh and the reload button resend the brand request. The three show helpers switch
 * the error and empty overlays, and each callback stops the refresh spinner.
 */
package com.velbevan.pinshe.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NodeRequestManager;
import com.velbevan.httpmanagerv2.model.AllProductList;
import com.velbevan.httpmanagerv2.model.BrandList;
import com.velbevan.httpmanagerv2.model.RequestAllProducts;
import com.velbevan.network.exception.OkHttpException;
import com.velbevan.network.listener.DisposeDataListener;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.ProductListAdapter;
import com.velbevan.pinshe.ui.SpaceItemDecoration;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.List;

public class ProductListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ProductListFragment.class.getName();
    /**
     * Page size sent with every product request, for page 1 and for each load-more page.
     */
    public static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private ProductListAdapter productListAdapter;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;

    private String categoryId;

    private BrandList mBrandList;
    private AllProductList mAllProductList;
    /**
     * The last page number reported by the server, not the one requested; load-more asks for this
     * plus one.
     */
    private int mCurrentPage = 1;
    /**
     * True only while the server reports a later page and no request for it is pending; load-more
     * clears it before sending, so repeated scroll events cannot send the same page twice.
     */
    private boolean mHasNext = false;

    /**
     * The category id travels in the arguments Bundle so that it survives the system recreating
     * the fragment; initView reads it back, and if it is absent, categoryId stays null.
     */
    public static ProductListFragment newInstance(String categoryId) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_productlist, container, false);
        return super.createView(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before requestCategoryData, because the request callbacks use the
        // spinner, the adapter and the overlay views it looks up.
        initView(view);
        requestCategoryData();
        initEvent();
    }

    private void initView(View view){

        Bundle bundle = getArguments();
        if (bundle != null){
            categoryId = bundle.getString("categoryId");
        }

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.show_data_view);

        mNetworkError = (RelativeLayout)view.findViewById(R.id.network_error_area);
        mReload = (TextView)view.findViewById(R.id.reload);

        mNoDataView = (RelativeLayout)view.findViewById(R.id.no_data_view);
        mNoDataImage = (ImageView)view.findViewById(R.id.no_data_iv);
        mNoDataText = (TextView)view.findViewById(R.id.data_tv);

        mNetworkError.setVisibility(View.GONE);
        // INVISIBLE hides the empty-state image but keeps its space, so only the text shows when
        // the no-data view appears.
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText("商品为空");

        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView.ItemDecoration itemDecoration;
        // Below Lollipop no divider decoration is added; from Lollipop up, a 1dp
        // SpaceItemDecoration draws the gaps between grid cells.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            itemDecoration = null;
        } else {
            itemDecoration = new SpaceItemDecoration(DensityUtil.dip2px(1.0F), Color.parseColor("#EFEFF2"));
        }
        if (itemDecoration != null) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }

        productListAdapter = new ProductListAdapter();
        mRecyclerView.setAdapter(productListAdapter);

    }

    private void initEvent(){
        mSwipeRefresh.setOnRefreshListener(()->{
            // The spinner is turned off again in the success and failure callbacks of both
            // requests.
            mSwipeRefresh.setRefreshing(true);
            requestCategoryData();
        });

        // The reload button sits inside the network-error area; that overlay stays visible until a
        // callback calls one of the show helpers.
        mReload.setOnClickListener((v)->{
            mSwipeRefresh.setRefreshing(true);
            requestCategoryData();
        });

        mRecyclerView.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Example: after a reply with pageNum 2 and totalPage 5, mHasNext is true, so
                // reaching the end of the list requests page 3 with a page size of 10.
                if (mHasNext){
                    // Asks for the page after the current one; load-more stays off until the reply.
                    mHasNext = false;
                    requestAllProductList(mCurrentPage + 1, PAGE_SIZE);
                }

            }
            @Override
            protected void onCheckTouchEnd() {

            }
        });

    }

    /**
     * 添加需要展示的品牌数据
     */
    private void requestCategoryData(){
        // The brand reply decides the screen: a non-empty list goes to the adapter, starts the
        // page-1 product request and shows the content; a null or empty list shows the no-data
        // view.
        NodeRequestManager.requestBrandList(categoryId, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                mSwipeRefresh.setRefreshing(false);
                mBrandList = (BrandList) responseObj;
                List<BrandList.Data> brandLists = mBrandList.data;
                ZLog.i(TAG, "requestProductList: " + mBrandList.toString());

                if (brandLists != null && brandLists.size() != 0) {
                    productListAdapter.addCategoryList(brandLists);
                    requestAllProductList(1,PAGE_SIZE);
                    showContentView();
                } else {
                    showNoDataView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                mSwipeRefresh.setRefreshing(false);
                OkHttpException exception = (OkHttpException)reasonObj;
                // A network error shows the overlay with the reload button, and a JSON or other
                // error shows the no-data view; any other code leaves the overlays unchanged.
                if (exception.getEcode() == OkHttpException.NETWORK_ERROR){
                    showNetworkErrorView();
                }else if (exception.getEcode() == OkHttpException.JSON_ERROR || exception.getEcode() == OkHttpException.OTHER_ERROR){
                    showNoDataView();
                }
                ZLog.i(TAG, "requestBrandList: " + reasonObj);
            }
        });
    }

    /**
     * 添加所有的商品数据
     * @param pageNum
     * @param pageSize
     */
    private void requestAllProductList(int pageNum, int pageSize){
        RequestAllProducts requestAllProducts = new RequestAllProducts();
        requestAllProducts.pageNum = pageNum;
        requestAllProducts.pageSize = pageSize;

        // Any other categoryId, including null, leaves productType at whatever RequestAllProducts
        // sets by default.
        if (TextUtils.equals(categoryId, "2")){
            requestAllProducts.productType = "OLD_PRODUCT"; //categoryId = 2, productType传"OLD_PRODUCT"
        }else if (TextUtils.equals(categoryId, "3")){
            requestAllProducts.productType = "MESOID"; //categoryId = 3, productType传"MESOID"
        }

        NodeRequestManager.findAllProducts(requestAllProducts, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                mSwipeRefresh.setRefreshing(false);
                mAllProductList = (AllProductList) responseObj;
                List<AllProductList.Data.Products> productLists = mAllProductList.data.products;
                productListAdapter.addProductList(productLists);
                ZLog.i(TAG, "requestProductList: " + mAllProductList.data.toString());

                // Example: pageNum 1 with totalPage 4 sets mHasNext and the loading footer;
                // pageNum 4 with totalPage 4 clears mHasNext and shows the finish footer.
                mCurrentPage = mAllProductList.data.pageNum;
                // totalPage must be non-null here, because intValue() is called on it.
                if (mCurrentPage < mAllProductList.data.totalPage.intValue()){
                    mHasNext = true;
                    productListAdapter.setLoadingFooterStatus();
                }else {
                    mHasNext = false;
                    productListAdapter.setFinishFooterStatus();
                }
                showContentView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed page stops the spinner and, after page 1, lets load-more retry it; the
                // views and the adapter keep their state.
                mSwipeRefresh.setRefreshing(false);
                // mCurrentPage is not changed on failure. So if page 3 fails, the next scroll to
                // the end asks for mCurrentPage + 1, which is page 3 again. A failed page 1 leaves
                // mHasNext as it was.
                if (pageNum > 1) {
                    mHasNext = true;
                }
                ZLog.i(TAG, "requestAllProductList: " + reasonObj);
            }
        });

    }

    @Override
    public void onBottomTabReClick() {

    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void onRefresh() {
        // Unlike the swipe and reload listeners, this path sends the brand request without first
        // turning the spinner on.
        requestCategoryData();
    }

    /**
     * The show helpers only toggle the two overlays; none of them hides the RecyclerView itself.
     */
    private void showNetworkErrorView() {
        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showNoDataView() {
        mNoDataView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    private void showContentView() {
        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.GONE);
    }

}
