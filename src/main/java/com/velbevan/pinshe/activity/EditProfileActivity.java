/*
 * Shows the signed-in user's nick name, profile text, phone and portrait, reading each from
 * UserManager, and opens other screens to change them. initData fills the views. It starts a
 * portrait download when a URL is stored, and otherwise shows the app logo. A preference listener,
 * registered when the views are bound and removed in onDestroy, reruns initData whenever
 * "key_userinfo_json" changes, so edits made on the other screens show up here. onDestroy also
 * stops the last portrait download.
 */
package com.velbevan.pinshe.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.FileDownloader;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CircleImageView;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 个人信息
 */
public class EditProfileActivity extends BaseActivity {
    public static String TAG = "EditProfileActivity";

    private TextView mHeaderTitle;
    private CircleImageView mPortraitImage;
    private CircleImageView mCameraImage;
    private TextView mChangePortraitTv;
    private RelativeLayout mChangeNickName;
    private RelativeLayout mChangeProfile;
    private RelativeLayout mChangePhoneNumber;

    private TextView mNickNameContent;
    private TextView mProfileContent;
    private TextView mPhoneContent;

    @Override
    protected int intView() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mPortraitImage = findViewById(R.id.portrait_iv);
        mCameraImage = findViewById(R.id.camera_iv);
        mChangePortraitTv = findViewById(R.id.change_portrait_tv);
        mChangeNickName = findViewById(R.id.nick_name_view);
        mChangeProfile = findViewById(R.id.profile_view);
        mChangePhoneNumber = findViewById(R.id.phone_view);
        mNickNameContent = findViewById(R.id.nick_name_tv);
        mProfileContent = findViewById(R.id.profile_tv);
        mPhoneContent = findViewById(R.id.phone_tv);

        mHeaderTitle.setText(R.string.edit_profile_title);

        // The listener is registered against the application instance, so it must be removed
        // explicitly in onDestroy; getPrefListener caches it so that both calls get the same
        // object.
        XMLPrefUtil.registerChangeListener(MyApplication.getInstance(), getPrefListener());
    }

    @Override
    protected void initData() {
        // The nick name is always set, even when empty. The profile and phone are set only when
        // non-empty, so when initData reruns after one of them is cleared, that view keeps its
        // previous text.
        mNickNameContent.setText(UserManager.getNickName());
        if (!TextUtils.isEmpty(UserManager.getPersonalProfile())) {
            mProfileContent.setText(UserManager.getPersonalProfile());
        }

        String portrait = UserManager.getPortrait();
        if (!TextUtils.isEmpty(portrait)) {
            requestPortraitImg(portrait);
        } else {
            mPortraitImage.setImageResource(R.drawable.icon_logo);
        }
        if (!TextUtils.isEmpty(UserManager.getPhone())) {
            mPhoneContent.setText(UserManager.getPhone());
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        // The change-portrait text and the camera icon open the same screen.
        mChangePortraitTv.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openChangePortraitActivity(EditProfileActivity.this);
            }
        });
        mCameraImage.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openChangePortraitActivity(EditProfileActivity.this);
            }
        });
        mChangeNickName.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The nick-name row passes 1 and the profile row passes 2 to the same
                // profile-changing screen.
                GlobalUtil.openChangeProfileActivity(EditProfileActivity.this, 1);
            }
        });
        mChangeProfile.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openChangeProfileActivity(EditProfileActivity.this, 2);
            }
        });
        // The phone row opens no edit screen; it only shows the show_phone_can_not_change_tip
        // toast.
        mChangePhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalUtil.shortToast(EditProfileActivity.this, getString(R.string.show_phone_can_not_change_tip));
            }
        });
    }

    /**
     * Kept in a field so that registration and removal use one instance; getPrefListener creates
     * it on its first call.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {
            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    ZLog.i(TAG + XMLPrefUtil.TAG, "onSharedPreferenceChanged key is :" + key);
                    // If the activity no longer exists, refreshing would touch dead views, so the
                    // change is only logged.
                    if (!GlobalUtil.isActivityExist(EditProfileActivity.this)) {
                        ZLog.e(TAG, "error: MainActivity not exist ,but XML data changed to refresh UI ");
                        return;
                    }

                    // Only the user-info key triggers a refresh; initData rereads every field and
                    // may start a new portrait download.
                    if ("key_userinfo_json".equals(key)) {
                        initData();
                    }
                }
            };
        }
        return mPrefListener;
    }

    FileDownloader.AsyncFileDownloadRequest mDownloadImgRequest;
    private void requestPortraitImg(String url) {
        // A new download starts only when none exists or the last one has finished. A call while
        // one is still running is dropped, even for a different URL, so a portrait changed
        // mid-download is not fetched until initData runs again.
        if (mDownloadImgRequest == null || mDownloadImgRequest.isFinished()) {
            mDownloadImgRequest = FileDownloader.startDownload(url, new FileDownloader.FileDownloadCallback() {
                @Override
                public void onServerError() {
                    ZLog.i(TAG, "onServerError");
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG, "onNetworkError");
                }

                @Override
                public void onResponse(String filePath) {
                    ZLog.i(TAG, filePath);
                    // The stream is closed in finally whether decoding ran or the file was
                    // missing; a FileNotFoundException is only logged, and the current portrait
                    // stays.
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(filePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        mPortraitImage.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest request is tracked, so this is the one stopped; any earlier request had
        // already finished before it was replaced.
        if (mDownloadImgRequest != null) {
            mDownloadImgRequest.stopRequest();
        }
        if (mPrefListener != null) {
            XMLPrefUtil.removeChangeListener(MyApplication.getInstance(), mPrefListener);
        }
    }
}
