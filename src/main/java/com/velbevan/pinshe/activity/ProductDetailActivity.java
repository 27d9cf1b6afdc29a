/*
 * Opens a product detail screen for one SKU id: launch stores the id in the intent, and initData
 * reads it back and requests the product detail, logging the response on success.
 */
package com.velbevan.pinshe.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbevan.httpmanagerv2.NodeRequestManager;
import com.velbevan.network.listener.DisposeDataListener;
import com.velbevan.pinshe.R;

public class ProductDetailActivity extends BaseActivity {
    private static final String TAG = "ProductDetailActivity";

    public static void launch(Context context, int skuId) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("skuId", skuId);
        context.startActivity(intent);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Falls back to -1 when the extra is absent; launch always sets it.
        skuId = intent.getIntExtra("skuId", -1);
    }

    private int skuId;

    @Override
    protected int intView() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initSubViews() {

    }

    @Override
    protected void initData() {
        // The id is read here, just before the request that needs it.
        handleIntent();

        NodeRequestManager.detailForOldMesoid(skuId, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Logs the response's string form; nothing else is done with the result.
                Log.i(TAG, "detailForOldMesoid: " + responseObj.toString());
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }
}
