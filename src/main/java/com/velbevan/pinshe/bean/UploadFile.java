package com.velbevan.pinshe.bean;

import com.velbevan.pinshe.base.BaseNetworkResponse;

/**
 * Reply of uploadFile: where the uploaded file can be fetched.
 */
public class UploadFile extends BaseNetworkResponse<UploadFile.DataBean> {

    public static class DataBean {
        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
