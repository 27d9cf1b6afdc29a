/*
 * Parses a rights-protection post from JSON: author, timing, text, an optional image list,
 * counters and viewer flags. Scalars get empty-string, zero or false defaults, and the image list
 * is the only field built from a JSON array.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightsProtectionInfo {
    public String rightsProtectionId;
    public String nickName;
    public String portrait;
    public String userId;
    public long publishTimeStamp;
    public String title;
    public String content;
    public List<String> images;
    public long likeNumber;
    public long commentNumber;
    public int imageNumber;
    public String appraisalResult;
    public boolean isLiked;
    public boolean isPaidAttention;

    public static RightsProtectionInfo fromJson(JSONObject json) {
        RightsProtectionInfo rightsProtectionInfo = new RightsProtectionInfo();
        rightsProtectionInfo.rightsProtectionId = json.optString("rightsProtectionId", "");
        rightsProtectionInfo.nickName = json.optString("nickName", "");
        rightsProtectionInfo.portrait = json.optString("portrait", "");
        rightsProtectionInfo.userId = json.optString("userId", "");
        rightsProtectionInfo.publishTimeStamp = json.optLong("publishTimeStamp", 0L);
        rightsProtectionInfo.title = json.optString("title", "");
        rightsProtectionInfo.content = json.optString("content", "");

        JSONArray imagesJSONArray = json.optJSONArray("images");

        // images is created only when the array exists and has entries, so a missing or empty
        // array leaves it null rather than an empty list; callers must null-check.
        if (null != imagesJSONArray && imagesJSONArray.length() > 0) {
            rightsProtectionInfo.images = new ArrayList<>();
            for (int i = 0; i != imagesJSONArray.length(); ++i) {
                // Each entry is read as text by position, so an array of two strings gives a list
                // of size two in the same order.
                String imageStr = imagesJSONArray.optString(i, "");
                rightsProtectionInfo.images.add(imageStr);
            }
        }

        rightsProtectionInfo.likeNumber = json.optLong("likeNumber", 0);
        rightsProtectionInfo.commentNumber = json.optLong("commentNumber", 0);

        // imageNumber is read from its own key and not derived from the images array, so the two
        // can disagree.
        rightsProtectionInfo.imageNumber = json.optInt("imageNumber", 0);
        rightsProtectionInfo.appraisalResult = json.optString("appraisalResult", "");
        rightsProtectionInfo.isLiked = json.optBoolean("isLiked", false);
        rightsProtectionInfo.isPaidAttention = json.optBoolean("isPaidAttention", false);

        return rightsProtectionInfo;
    }
}
