/*
 * Singleton wrapper over one private SharedPreferences file. getInstace opens the file on its
 * first call. Because the constructor is private, getInstace is the only way to reach the other
 * methods, so mSp is set before they use it. Login state is read from a different preferences
 * file.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class SpUtil {

    private static SpUtil instace= new SpUtil();
    private SpUtil(){}
    private static final String SP = "sharedpreference";
    private static SharedPreferences mSp = null;

    public static SpUtil getInstace(){
        if(mSp == null){
            mSp = TUIKit.getAppContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
        }
        return instace;
    }


    /**
     * Writes only String, Boolean or Integer values and commits synchronously; any other type or
     * null is silently dropped.
     */
    public void save(String key,Object value){
        if(value instanceof String){
            mSp.edit().putString(key,(String)value).commit();
        }else if(value instanceof Boolean){
            mSp.edit().putBoolean(key,(Boolean) value).commit();
        }else if(value instanceof Integer){
            mSp.edit().putInt(key,(Integer)value).commit();
        }
    }

    public String getString(String key,String def){
        return mSp.getString(key,def);
    }

    public boolean getBoolean(String key,boolean def){
        return mSp.getBoolean(key,def);
    }

    public int getInt(String key,int def){
        return mSp.getInt(key,def);
    }

    public boolean isLogin(){
        String token = TUIKit.getAppContext().getSharedPreferences("NormalSetting", Context.MODE_PRIVATE).getString("key_app_token", "");
        if(TextUtils.isEmpty(token)){
            return false;
        }
        return true;
    }
}
