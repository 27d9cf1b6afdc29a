/*
 * Shows a portrait full-screen and, in the user's own-portrait mode, lets them replace it. The
 * `imageUrl` extra, or the stored user portrait when that extra is empty, is downloaded and
 * decoded into the image view. With an explicit URL the change button is hidden, so the screen
 * only views the image. Otherwise a bottom popup offers camera or gallery. Each choice first walks
 * through the runtime permissions it needs, either directly or through
 * `onRequestPermissionsResult`. A successful pick or capture is handed to the clip screen, and
 * this screen closes. Tapping the background or the image also closes it.
 */
package com.velbevan.pinshe.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velbevan.httpmanagerv2.FileDownloader;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CommonContentDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.ZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChangePortraitActivity extends BaseActivity {

    public static String TAG = "ChangePortraitActivity";

    /**
     * Codes 100 and 101 are activity-result codes handled in `onActivityResult`. Codes 103 to 105
     * are permission codes handled in `onRequestPermissionsResult`. Each set must keep its values
     * distinct.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int CAMERA_REQUEST_CODE = 105;

    Button mChangePortrait;
    ImageView mPortraitImage;
    /**
     * Holds the one in-flight portrait download. `requestPortraitImg` reuses it to avoid parallel
     * downloads, and `onDestroy` stops it.
     */
    FileDownloader.AsyncFileDownloadRequest mDownloadImgRequest;

    View mContainer;

    /**
     * Normalised to "" rather than null, so the `isEmpty` checks in `initSubViews` and `initData`
     * choose between view-only mode and own-portrait mode.
     */
    String mImageUrl = "";

    void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            mImageUrl = intent.getStringExtra("imageUrl");
            if (mImageUrl == null) {
                mImageUrl = "";
            }
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_change_portrait;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before `super.onCreate` so `mImageUrl` is already set when any hook reached from
        // the base class reads it.
        handleIntent();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSubViews() {
        mContainer = findViewById(R.id.change_portrait_container);
        mPortraitImage = findViewById(R.id.portrait_iv);
        mChangePortrait = findViewById(R.id.change_portrait_btn);

        // A non-empty URL means someone else's image is being viewed, so the change action is
        // hidden.
        if (!TextUtils.isEmpty(mImageUrl)) {
            mChangePortrait.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The order of choice is the explicit URL, then the stored user portrait, then the bundled
        // logo when neither is available.
        if (!TextUtils.isEmpty(mImageUrl)) {
            requestPortraitImg(mImageUrl);
        } else {
            String portrait = UserManager.getPortrait();

            if (!TextUtils.isEmpty(portrait)) {
                requestPortraitImg(portrait);
            } else {
                mPortraitImage.setImageResource(R.drawable.icon_logo);
            }
        }
    }

    @Override
    protected void initEvent() {
        mChangePortrait.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                uploadHeadImage();
            }
        });
        // Both the container and the image close the screen on tap, which makes the whole view act
        // as a dismiss area.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPortraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a full-width popup from `popup_portrait_select` and anchors it to the bottom of
     * `mContainer`. While it is open, the window behind it is dimmed.
     */
    private void uploadHeadImage() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_portrait_select, null);
        TextView btnCamera = view.findViewById(R.id.btn_camera);
        TextView btnPhoto = view.findViewById(R.id.btn_photo);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with `setOutsideTouchable`, so a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(mContainer, Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        // Halves the activity window's alpha while the popup is shown. The dismiss listener
        // restores it to 1.0 however the popup is closed.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera path needs `WRITE_EXTERNAL_STORAGE` and then `CAMERA`, requested one
                // at a time. If write storage is granted later, `onRequestPermissionsResult` goes
                // on to check the camera.
                if (ContextCompat.checkSelfPermission(
                        ChangePortraitActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(
                                    ChangePortraitActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else if (ContextCompat.checkSelfPermission(
                        ChangePortraitActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangePortraitActivity.this,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                } else {
                    gotoCamera();
                }

                // The popup closes whether the camera opened or a permission request is still
                // pending.
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery path needs only `READ_EXTERNAL_STORAGE`. A grant arriving later
                // opens the gallery from `onRequestPermissionsResult`.
                if (ContextCompat.checkSelfPermission(
                        ChangePortraitActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat
                            .requestPermissions(
                                    ChangePortraitActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }

                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Routes each permission answer back to the action that asked for it. A denial shows a toast,
     * or a dialog leading to settings when the system will no longer show the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // 权限请求被取消时结果为空
        if (grantResults.length == 0) {
            return;
        }
        Log.i(TAG, "onRequestPermissionsResult: requestCode =" + requestCode
                + " grantResults[0]  = " + grantResults[0]);
        // Write-storage granted is only the first half of the camera chain, so the camera
        // permission is checked next and `gotoCamera` runs only when both are held.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean showToast = true;
                // `shouldShowRequestPermissionRationale` returns false after a "don't ask again"
                // denial, because the system will not prompt again. In that case the settings
                // dialog replaces the toast.
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permission)) {
                        showToast = false;
                        showPermissionDialog(getString(R.string.permission_portrait_error));
                        break;
                    }
                }
                if (showToast) {
                    GlobalUtil.shortToast(this,
                            getString(R.string.permission_portrait_error));
                }
            } else {

                if (ContextCompat.checkSelfPermission(
                        ChangePortraitActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangePortraitActivity.this,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean showToast = true;
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permission)) {
                        showToast = false;
                        showPermissionDialog(getString(R.string.permission_portrait_error));
                        break;
                    }
                }
                if (showToast) {
                    GlobalUtil.shortToast(this,
                            getString(R.string.permission_portrait_error));
                }
            } else {
                gotoPhoto();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // A camera denial uses its own message but the same rule for choosing between toast
            // and dialog.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean showToast = true;
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permission)) {
                        showToast = false;
                        showPermissionDialog(getString(R.string.permission_portrait_camera_error));
                        break;
                    }
                }
                if (showToast) {
                    GlobalUtil.shortToast(this,
                            getString(R.string.permission_portrait_camera_error));
                }
            } else {
                gotoCamera();
            }
        }
    }

    /**
     * 提示并打开设置页面
     */
    private void showPermissionDialog(String content) {
        CommonContentDialog dialog = new CommonContentDialog(this);
        dialog.setContentText(content).setEnsureText("去设置").show();

        // The listener is attached after `show()`. Cancel only closes the dialog, and the confirm
        // button opens this app's settings page before closing it.
        dialog.setOnClickListener(new CommonContentDialog.OnClickListener() {
            @Override
            public void onCancelClick(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onEnsureClick(Dialog dlg) {
                GlobalUtil.openSettingAppPage(ChangePortraitActivity.this);
                dlg.dismiss();
            }
        });

    }

    /**
     * 打开图库
     */
    private void gotoPhoto() {
        Log.d(TAG, "*****************打开图库********************");
        // `ACTION_PICK` on the external images collection asks a gallery app for one image. It is
        // wrapped in a chooser, and the result comes back under `REQUEST_PICK`.
        Intent getAlbum = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(
                        getAlbum,
                        "\u8bf7\u9009\u62e9\u56fe\u7247"),
                REQUEST_PICK);
    }

    /**
     * 打开相机
     */
    private void gotoCamera() {
        Log.d(TAG, "*****************打开相机********************");
        // No output `Uri` is supplied, so the camera app may return either a content `Uri` or a
        // small bitmap in the "data" extra. `onActivityResult` handles both.
        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only `RESULT_OK` results with usable data go on to the clip screen. A cancel, or a
        // result with neither a `Uri` nor a bitmap, leaves this screen open.
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {

                    if (null != data) {
                        // A content `Uri` is preferred. The clip screen receives either a `Uri` or
                        // a `Bitmap`, and the other argument is null.
                        if (null != data.getData()) {
                            // 由于intent带了目标uri，通过此获取图片
                            Uri source = data.getData();
                            // 开启ClipActivity进行剪切操作
                            GlobalUtil.openClipImageActivity(
                                    ChangePortraitActivity.this, source, null);
                            finish();
                        } else if (data.hasExtra("data")) {// 如果存在data,取里面的bitmap
                            // 获取摄像头返回的图片
                            Bitmap image = data.getParcelableExtra("data");
                            // Logs the returned bitmap's dimensions before it is passed on for
                            // clipping.
                            ZLog.i(TAG, "image size is " + image.getWidth()
                                    + "X" + image.getHeight());

                            // 开启ClipActivity进行剪切操作
                            GlobalUtil.openClipImageActivity(
                                    ChangePortraitActivity.this, null, image);
                            finish();
                        }
                    }
                }
                break;

            case REQUEST_PICK:
                // The gallery result is used only when it carries a `Uri`. This screen then
                // closes, so the clip screen takes over.
                if (resultCode == RESULT_OK && null != data
                        && null != data.getData()) {
                    Uri source = data.getData();

                    // 开启ClipActivity进行剪切操作
                    GlobalUtil.openClipImageActivity(
                            ChangePortraitActivity.this, source, null);

                    // 关闭当前页面
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Starts a new download only when none exists or the last one has finished, so repeated calls
     * while a download runs are ignored. Server and network errors are only logged and the current
     * image is left as it is.
     */
    private void requestPortraitImg(String imageUrl) {

        if (mDownloadImgRequest == null || mDownloadImgRequest.isFinished()) {
            mDownloadImgRequest = FileDownloader.startDownload(imageUrl,
                    new FileDownloader.FileDownloadCallback() {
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
                            // The downloaded file is decoded and shown. `decodeStream` returns
                            // null for data it cannot decode, which leaves the image view empty. A
                            // missing file is only printed.
                            ZLog.i(TAG, filePath);

                            try {
                                FileInputStream fis = new FileInputStream(filePath);
                                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                mPortraitImage.setImageBitmap(bitmap);

                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending download when the screen is destroyed.
        if (mDownloadImgRequest != null) {
            mDownloadImgRequest.stopRequest();
        }
    }

}
