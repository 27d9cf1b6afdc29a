/*
 * Builds GET request URLs for mall home-page data by joining a shared base URL, a path constant
 * and any query values. Each public method then hands its URL, a listener and a model class to one
 * private helper. That helper sends the request through a shared client and wraps the listener and
 * class in a DisposeDataHandle.
 */
package com.velbevan.httpmanagerv2;

import com.velbevan.httpmanagerv2.model.BrandList;
import com.velbevan.httpmanagerv2.model.ProductCateList;
import com.velbevan.httpmanagerv2.model.RecommendProductList;
import com.velbevan.network.listener.DisposeDataHandle;
import com.velbevan.network.listener.DisposeDataListener;
import com.velbevan.network.request.CommonRequest;
import com.velbevan.network.request.RequestParams;

public class ShoppingRequestManager {

    //首页商品分类
    public static void requestProductCateList(DisposeDataListener listener) {
        ShoppingRequestManager.getRequest(ApiConstants.MALL_BASE_URL + HttpConstants.PRODUCTCATELIST, null, listener, ProductCateList.class);
    }

    public static void requestRecommendProductList(int cateId, int pageNum, int pageSize, DisposeDataListener listener) {
        // For cateId 3, pageNum 1 and pageSize 10, the URL ends
        // "recommendProductList?cateId=3&pageNum=1&pageSize=10"; the constant's trailing "?"
        // starts the query.
        ShoppingRequestManager.getRequest(ApiConstants.MALL_BASE_URL + HttpConstants.RECOMMENDPRODUCTLIST + "cateId=" +cateId +
        "&pageNum=" + pageNum + "&pageSize=" + pageSize,null, listener, RecommendProductList.class);
    }

    public static void requestBrandList(int cateId, DisposeDataListener listener) {
        // cateId is appended directly after the constant's "cateId=".
        ShoppingRequestManager.getRequest(ApiConstants.MALL_BASE_URL + HttpConstants.BRAND_LIST + cateId, null, listener, BrandList.class);

    }

    /**
     * Every caller here passes null params, because the query values are already in the URL.
     */
    private static void getRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        ShoppingOkHttpClient.get(CommonRequest.createGetRequest(url, params), new DisposeDataHandle(listener, clazz));
    }

    static class HttpConstants {

        /**
         * Ends in the fixed segment "0", so this request takes no arguments.
         */
        public static final String PRODUCTCATELIST = "home/productCateList/0";

        public static final String RECOMMENDPRODUCTLIST = "home/recommendProductList?";

        public static final String BRAND_LIST = "home/recommendBrandList?cateId=";
    }
}
