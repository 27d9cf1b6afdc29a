/*
 * Appraiser detail mapped by Gson, with each field bound to the JSON key of the same name.
 */
package com.velbevan.pinshe.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 鉴定师详情的bean
 */
public class AppraiserDetail {
    @SerializedName("appraiserId")
    public String appraiserId;

    @SerializedName("portrait")
    public String portrait;

    @SerializedName("description")
    public String description;   //鉴定师介绍

    @SerializedName("feature")
    public String feature;

    @SerializedName("identity")
    public String identity;

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("qualification")
    public String qualification;    //资质认证

    @SerializedName("avgTimes")
    public String avgTimes;     //平均鉴定时长

    /**
     * categoryNames arrives as one string while categoryIds is a list of ids, so the two are not
     * matched element by element here.
     */
    @SerializedName("categoryNames")
    public String categoryNames;     //品类名称
    @SerializedName("categoryIds")
    public List<String> categoryIds;     //所有品类的id
}
