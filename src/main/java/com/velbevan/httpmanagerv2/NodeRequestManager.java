/*
 * Builds mall API requests from ApiConstants.MALL_BASE_URL plus the HttpConstants paths and hands
 * them to ShoppingOkHttpClient. Each public method fills in a query string, a path segment or a
 * JSON body, then calls getRequest or postRequest, which wrap the listener and a model class in a
 * DisposeDataHandle. Nothing is returned; results arrive only through the listener.
 */
package com.velbevan.httpmanagerv2;

import com.velbevan.httpmanagerv2.model.AllProductList;
import com.velbevan.httpmanagerv2.model.BrandList;
import com.velbevan.httpmanagerv2.model.ProductCateList;
import com.velbevan.httpmanagerv2.model.RecommendProductList;
import com.velbevan.httpmanagerv2.model.RequestAllProducts;
import com.velbevan.network.listener.DisposeDataHandle;
import com.velbevan.network.listener.DisposeDataListener;
import com.velbevan.network.request.CommonRequest;
import com.velbevan.network.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeRequestManager {
    /**
     * Every caller here passes null params, because the query values are already part of the url.
     */
    private static void getRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        ShoppingOkHttpClient.get(CommonRequest.createGetRequest(url, params),
                new DisposeDataHandle(listener, clazz));
    }

    private static void postRequest(String url, String json, DisposeDataListener listener, Class<?> clazz) {
        ShoppingOkHttpClient.post(CommonRequest.createPostJsonRequest(url, json),
                new DisposeDataHandle(listener, clazz));
    }

    //首页推荐分页列表
    public static void requestRecommendProductList(String cateId, int pageNum, int pageSize, DisposeDataListener listener) {
        String url = ApiConstants.MALL_BASE_URL + HttpConstants.RECOMMENDPRODUCTLIST;
        // RECOMMENDPRODUCTLIST ends in "?", so cateId "5", pageNum 1 and pageSize 10 give base +
        // "home/recommendProductList?cateId=5&pageNum=1&pageSize=10"; values are appended without
        // encoding, and a null cateId becomes "cateId=null".
        url += "cateId=" + cateId + "&";
        url += "pageNum=" + pageNum + "&pageSize=" + pageSize;
        getRequest(url, null, listener, RecommendProductList.class);
    }

    //首页品牌列表
    public static void requestBrandList(String productType, DisposeDataListener listener) {
        // BRAND_LIST ends in "productType=", so passing CategoryId.NEW_PRODUCT gives
        // "...home/recommendBrandList?productType=NEW_PRODUCT".
        String url = ApiConstants.MALL_BASE_URL + HttpConstants.BRAND_LIST + productType;
        getRequest(url, null, listener, BrandList.class);
    }

    //品类ID
    public static class CategoryId {
        /**
         * Each value is identical to its constant's name.
         */
        public static final String OLD_PRODUCT = "OLD_PRODUCT";
        public static final String NEW_PRODUCT = "NEW_PRODUCT";
        public static final String MESOID = "MESOID";
    }

    //首页品类导航列表
    public static void requestProductCateList(DisposeDataListener listener) {
        String productCateList = ApiConstants.MALL_BASE_URL + HttpConstants.PRODUCTCATELIST;
        getRequest(productCateList, null, listener, ProductCateList.class);
    }

    public static void findAppraisers() {
    }

    //新老品分页列表
    public static void findAllProducts(RequestAllProducts products, DisposeDataListener listener) {
        String url = ApiConstants.MALL_BASE_URL + HttpConstants.FINDALLPRODUCTS;
        // JSONObject.put removes the key when the value is null, so null fields are left out of
        // the body; if a put throws, the keys added before it are still posted.
        JSONObject json = new JSONObject();
        try {
            json.put("brandId", products.brandId);
            json.put("categoryId", products.categoryId);
            json.put("pageNum", products.pageNum);
            json.put("pageSize", products.pageSize);
            json.put("productName", products.productName);
            json.put("productType", products.productType);
            json.put("sort", products.sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, json.toString(), listener, AllProductList.class);
    }

    //新老品详情
    public static void detailForOldMesoid(int productId, DisposeDataListener listener) {
        // productId 42 gives base + "oldOrMesoid/detail/42"; Object.class is passed as the model
        // class.
        getRequest(ApiConstants.MALL_BASE_URL + HttpConstants.OLDORMESOID_DETAIL + productId, null, listener, Object.class);
    }

    /**
     * Every path is relative to ApiConstants.MALL_BASE_URL, which ends in "/", so no path may start with "/".
     */
    static class HttpConstants {
        /**
         * detailForOldMesoid appends the product id directly after this path, which is why it ends
         * in "/".
         */
        public static final String OLDORMESOID_DETAIL = "oldOrMesoid/detail/";
        //首页推荐分页列表
        public static final String RECOMMENDPRODUCTLIST = "home/recommendProductList?";
        //首页品牌列表
        public static final String BRAND_LIST = "home/recommendBrandList?productType=";
        //首页品类导航列表
        public static final String PRODUCTCATELIST = "home/productCateList/0";

        //新老品分页列表
        public static final String FINDALLPRODUCTS = "oldOrMesoid/findAllProducts";
        //可推荐商品分页列表
        public static final String FINDRECOMMENDABLEPRODUCTS = "oldOrMesoid/findRecommendableProducts";

    }
}
