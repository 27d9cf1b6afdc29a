/*
 * Lets the user crop an image and makes the crop their profile portrait. The source comes from the
 * intent as either a data Uri, which is preferred, or a Bitmap under "data", and the clip type
 * from the TYPE extra; onResume loads it into ClipViewLayout. Confirming runs a chain: clip the
 * bitmap, write it as a JPEG in the cache directory, upload the file with FileUploader, pass the
 * returned download URL to NetService.modifyUserInfo, save the portrait in UserManager and finish
 * with RESULT_OK. Both requests are held in fields so onDestroy can stop them.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.FileUploader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.ModifyUserInfo;
import com.velbevan.pinshe.bean.UploadFile;
import com.velbevan.pinshe.ui.ClipViewLayout;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.GsonUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.ZLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends BaseActivity {

    public static final int REQ_CLIP_AVATAR = 50;

    public static final String TAG = ClipImageActivity.class.getSimpleName();
    private TextView mBtnCancel;
    private TextView mBtnOk;
    private ClipViewLayout mClipViewLayout;
    /**
     * Clip type forwarded to ClipViewLayout; 2 is used when the TYPE extra is missing.
     */
    private int mType = 2;
    private Uri mImgFileUri = null;
    private Bitmap mImgBitmap = null;

    public static final String TYPE = "type";

    FileUploader.AsyncUploadRequest mFileUploadRequest;
    NetworkUtil.AsyncHttpRequest mModifyUserInfoRequest;

    @Override
    protected void initSubViews() {
        mClipViewLayout = findViewById(R.id.clipViewLayout);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnOk = findViewById(R.id.bt_ok);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra(TYPE, 2);
            // Either of these may be null; onResume tries the Uri first and falls back to the
            // bitmap.
            mImgFileUri = intent.getData();
            mImgBitmap = intent.getParcelableExtra("data");
        }

        Log.i(TAG, "onCreate: mType =" + mType);
        mClipViewLayout.setClipType(mType);
    }

    @Override
    protected void initEvent() {
        mBtnCancel.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                finish();
            }
        });

        mBtnOk.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                clipImgAndUpload();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the image is loaded again each time the activity returns to the
        // foreground.
        mClipViewLayout.setVisibility(View.VISIBLE);
        mClipViewLayout.setClipType(mType);

        if (mImgFileUri != null) {
            mClipViewLayout.setImageSrc(mImgFileUri, new ClipViewLayout.OnBitmapLoadErrorCallback() {
                @Override
                public void onBitmapLoadError() {
                    // A Uri that cannot be decoded closes the page after a toast instead of
                    // leaving an empty crop area.
                    GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.common_tip_file_format_error));
                    finish();
                }
            });
        } else if (mImgBitmap != null) {
            mClipViewLayout.setImageSrc(mImgBitmap);
        }
    }

    /**
     * 对Bitmap进行裁切->压缩->保存->上传
     */
    private String clipImgAndUpload() {
        // 获取裁切后的Bitmap
        Bitmap zoomedCropBitmap = mClipViewLayout.clip();

        // A null clip ends the chain before any file is written or request sent; the method
        // returns null and the click handler ignores the return value.
        if (zoomedCropBitmap == null) {
            ZLog.e(TAG, "zoomedCropBitmap == null");
            return null;
        }

        // 保存到缓存目录中的临时文件
        Uri uri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (uri != null) {
            OutputStream outputStream = null;

            try {
                // 将文件保存到Uri中
                outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // 保存图片
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException e) {
                ZLog.e(TAG, "Cannot open file: " + uri + e);
            } finally {
                // The stream is closed in finally so it is released even when opening or
                // compressing throws.
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The upload starts only after the stream is closed, so the uploader reads the
            // finished JPEG.
            uploadFile(uri.getPath());
            return uri.getPath();
        }

        return null;
    }

    private void uploadFile(String cropedPath) {
        showLoadingDialog();

        // Progress callbacks are left empty; only the final response drives the next step.
        mFileUploadRequest = FileUploader.startUpload("uploadFile"
                , 1
                , cropedPath
                , new FileUploader.FileUploadCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                    }

                    @Override
                    public void onProcessing(long current, long total) {
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        ZLog.e(TAG, response);

                        try {
                            UploadFile uploadFile = GsonUtil.create().fromJson(response, UploadFile.class);
                            if (uploadFile != null && uploadFile.isSuccessful()) {
                                // Only a successful response with a non-empty download URL moves
                                // on to the profile update, which shows the loading dialog again.
                                if (!TextUtils.isEmpty(uploadFile.data.getDownloadUrl())) {
                                    requestModifyUserInfo(uploadFile.data.getDownloadUrl());
                                }
                            } else {
                                if (uploadFile != null && uploadFile.message != null) {
                                    GlobalUtil.shortToast(ClipImageActivity.this, uploadFile.message.userMsg);
                                } else {
                                    GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (Constants.IS_DEBUG_MODE) {
                                GlobalUtil.shortToast(ClipImageActivity.this, "uploadFile" + e.getMessage());
                            } else {
                                GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                            }
                        }
                    }
                });
    }

    /**
     * 更新用户信息
     */
    public void requestModifyUserInfo(String portraitUrl) {
        showLoadingDialog();

        // Only the portrait is filled here; nickname and profile go out as empty strings.
        mModifyUserInfoRequest = NetService.modifyUserInfo(portraitUrl, "", "", new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
            }

            @Override
            public void onApiResponse(String response) {
                dismissDialog();
                ZLog.e(TAG, response);

                try {
                    ModifyUserInfo modifyUserInfo = GsonUtil.create().fromJson(response, ModifyUserInfo.class);
                    if (modifyUserInfo != null) {
                        if (modifyUserInfo.isSuccessful()) {
                            // Saves the portrait URL the server returns, not the upload URL passed
                            // in.
                            UserManager.savePortrait(ClipImageActivity.this, modifyUserInfo.data.getPortrait());

                            // The result intent carries no data; the new portrait is read from
                            // UserManager.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (modifyUserInfo.message != null) {
                                GlobalUtil.shortToast(ClipImageActivity.this, modifyUserInfo.message.userMsg);
                            } else {
                                GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                            }
                        }
                    } else {
                        GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLog.e(TAG, e.getMessage());

                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(ClipImageActivity.this, e.getMessage());
                    } else {
                        GlobalUtil.shortToast(ClipImageActivity.this, getString(R.string.change_profile_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Either request may still be null if the chain never reached that step.
        if (mFileUploadRequest != null) {
            mFileUploadRequest.stopRequest();
        }

        if (mModifyUserInfoRequest != null) {
            mModifyUserInfoRequest.stopRequest();
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_clip_image;
    }
}
