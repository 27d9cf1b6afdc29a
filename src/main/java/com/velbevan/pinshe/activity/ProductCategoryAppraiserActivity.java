/*
 * Shows a two-column grid of the product categories an appraiser is versed in, loaded from the
 * server for the appraiser carried in the launching intent. initSubViews reads the intent, builds
 * the grid with its spacing and an adapter given the order data, and initData hides the step image
 * and starts the request. The request callback parses the reply, appends each category to the
 * adapter's list and refreshes the grid. initData uses the views and adapter created in
 * initSubViews, so initSubViews must run first.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.CategoryAppraiserAdapter;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryAppraiserActivity extends BaseActivity {

    public static final String TAG = "ProductCategoryAppraiserActivity";

    TextView mHeaderTitle;
    RecyclerView mCategoryView;
    ImageView mStepIntroduce;

    /**
     * Stays null when the intent or its order data is missing, and the request is then sent with
     * null.
     */
    String appraiserId;
    AppraiserOrderData appraiserOrderData;

    CategoryAppraiserAdapter mCategoryAdapter;

    @Override
    protected int intView() {
        return R.layout.activity_repurchase_category;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleIntent(){
        Intent data = getIntent();
        if(data == null){
            return;
        }
        // Reads the order data under the key "appraiserData"; the adapter below receives this
        // object even when it is null.
        appraiserOrderData = (AppraiserOrderData) data.getSerializableExtra("appraiserData");
        if(appraiserOrderData != null){
            appraiserId = appraiserOrderData.appraiserId;
        }
    }

    @Override
    protected void initSubViews() {
        handleIntent();
        // 控件初始化
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderTitle.setText("选择类目");
        mCategoryView = (RecyclerView) findViewById(R.id.category_view);
        mStepIntroduce = findViewById(R.id.inner);

        mCategoryAdapter = new CategoryAppraiserAdapter(appraiserOrderData);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mCategoryView.setLayoutManager(manager);
        // The gap from DensityUtil.dip2px(9.0F) is split between neighbouring columns and used in
        // full below each item.
        final int itemOffsets = DensityUtil.dip2px(9.0F);
        mCategoryView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // With two columns, even adapter positions sit on the left and odd ones on the
                // right. The left item gets half the gap on its right and the right item half on
                // its left, so together they make one full gap; for a gap of 27 each side gets 13,
                // since integer division drops the remainder. A view with no adapter position
                // gives -1 % 2 == -1, so neither branch runs and the offsets from super stay.
                int iPos = parent.getChildAdapterPosition(view) % 2;
                if(iPos == 0){
                    outRect.set(0, 0, itemOffsets / 2, itemOffsets);
                }
                if(iPos == 1){
                    outRect.set(itemOffsets / 2, 0, 0, itemOffsets);
                }
            }
        });
        mCategoryView.setAdapter(mCategoryAdapter);
    }

    @Override
    protected void initData() {
        mStepIntroduce.setVisibility(View.GONE);
        getCategoryItem();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
    }

    /**
     * 获取类目列表
     */
    private void getCategoryItem(){
        NetService.findAppraiserVersedCategories(appraiserId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                GlobalUtil.shortToast(ProductCategoryAppraiserActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                GlobalUtil.shortToast(ProductCategoryAppraiserActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String json) {
                ZLog.i(TAG, json);
                // Stays null if the reply is not valid JSON, which leads to the data error toast
                // below.
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(object == null){
                    GlobalUtil.shortToast(ProductCategoryAppraiserActivity.this, getString(R.string.common_tip_data_error));
                    return;
                }

                JSONObject msgObject = object.optJSONObject("message");
                // A missing "message" object or "code" counts as -1; only code 1 is treated as
                // success.
                int errorCode = msgObject == null ? -1 : msgObject.optInt("code", -1);
                if(errorCode != 1){
                    GlobalUtil.shortToast(ProductCategoryAppraiserActivity.this, "数据异常，请重试");
                    return;
                }

                JSONObject dataObject = object.optJSONObject("data");
                // Categories are appended to whatever the list already holds rather than replacing
                // it; a missing "data" object or "categories" array adds nothing.
                JSONArray data = dataObject == null ? null : dataObject.optJSONArray("categories");
                if(data != null && data.length() > 0){
                    for(int i=0; i<data.length(); i++){
                        ModelCategoryItem model = ModelCategoryItem.fromJson(data.optJSONObject(i));
                        mCategoryAdapter.mListData.add(model);
                    }
                }
                // Runs even when nothing was added, so the grid is redrawn after every successful
                // reply.
                mCategoryAdapter.notifyDataSetChanged();
            }
        });
    }
}
