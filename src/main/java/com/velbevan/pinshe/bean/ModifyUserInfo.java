/*
 * Gson target of the profile-update reply; its payload type is DataBean.
 */
package com.velbevan.pinshe.bean;

import com.velbevan.pinshe.base.BaseNetworkResponse;

/**
 * Reply of modifyUserInfo: the user's profile as stored now.
 */
public class ModifyUserInfo extends BaseNetworkResponse<ModifyUserInfo.DataBean> {

    /**
     * Gson fills these private fields by reflection; with no setters the values are read-only to
     * callers.
     */
    public static class DataBean {
        private String portrait;
        private String nickName;
        private String personalProfile;

        public String getPortrait() {
            return portrait;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPersonalProfile() {
            return personalProfile;
        }
    }
}
