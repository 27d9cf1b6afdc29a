/*
 * Holds one comment with its ownership and like flags, like and reply counts, timestamp and
 * author, read from JSON by fromJson.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 评论
 */
public class CommunityCommentInfo {

    public String commentId;
    public boolean isOwn;
    public boolean isLiked;
    public String commentContent;
    public long likeNumber;
    public long childrenCount;
    public long commentTimestamp;

    public String userId;
    public String nickName;
    public String portrait;

    public static CommunityCommentInfo fromJson(JSONObject jsonObject) {
        CommunityCommentInfo bean = new CommunityCommentInfo();
        bean.commentId = jsonObject.optString("commentId", "");
        // Both flags are false when missing, so absent data shows the comment as not own and not
        // liked.
        bean.isOwn = jsonObject.optBoolean("isOwn", false);
        bean.isLiked = jsonObject.optBoolean("isLiked", false);
        bean.commentContent = jsonObject.optString("commentContent", "");
        // Counts and the timestamp are longs defaulting to 0, so a missing commentTimestamp reads
        // as time zero.
        bean.likeNumber = jsonObject.optLong("likeNumber", 0);
        bean.childrenCount = jsonObject.optLong("childrenCount", 0);
        bean.commentTimestamp = jsonObject.optLong("commentTimestamp", 0);
        bean.userId = jsonObject.optString("userId", "");
        bean.nickName = jsonObject.optString("nickName", "");
        bean.portrait = jsonObject.optString("portrait", "");
        return bean;
    }
}
