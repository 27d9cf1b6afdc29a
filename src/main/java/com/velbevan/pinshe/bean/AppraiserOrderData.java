/*
 * Collects the product, chosen appraiser, fee, and required and optional photo lists for one
 * appraisal order. It implements Serializable, so Java serialization writes every field, including
 * the image lists.
 */
package com.velbevan.pinshe.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 鉴定师订单信息
 */
public class AppraiserOrderData implements Serializable {

    public String appraiserId;
    public String productImageUrl;
    public String productName;
    public String productBrandName;
    public String appraiserName;
    public String appraiserIcon;
    public double appraiserFee; //鉴定师费用
    public String categoryId;
    public String brandId;

    /**
     * When these lists are non-null, their SeriesImage elements must be Serializable too, or
     * serializing this object fails.
     */
    public List<SeriesImage> necessaryImages;
    public List<SeriesImage> optionalImages;

    /**
     * Lists the scalar fields only; the two image lists are left out.
     */
    @Override
    public String toString() {
        return "AppraiserOrderData{" +
                "appraiserId='" + appraiserId + '\'' +
                ", productImageUrl='" + productImageUrl + '\'' +
                ", productName='" + productName + '\'' +
                ", productBrandName='" + productBrandName + '\'' +
                ", appraiserName='" + appraiserName + '\'' +
                ", appraiserIcon='" + appraiserIcon + '\'' +
                ", appraiserFee=" + appraiserFee +
                ", categoryId='" + categoryId + '\'' +
                ", brandId='" + brandId + '\'' +
                '}';
    }
}
