/*
 * Shows the installed app version and, from the stored configuration JSON, whether a newer build
 * can be downloaded. initData reads the version and calls getUpdateVersion, which sets needUpdate,
 * mUpdateContent and mDownloadUrl. A tap on the update row checks needUpdate and opens a dialog
 * showing mUpdateContent. Confirming the dialog downloads mDownloadUrl through DownloadManager if
 * write-storage permission is held; otherwise it requests the permission, and
 * onRequestPermissionsResult starts the same download once the permission is granted.
 */
package com.velbevan.pinshe.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CommonContentDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.ixvivel.browser.download.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @BindView(R.id.version_tv)
    TextView versionTv;

    @BindView(R.id.update_tv)
    TextView updateTv;
    @BindView(R.id.update_ll)
    LinearLayout updateLl;
    @BindView(R.id.header_title)
    TextView titleTv;
    @BindView(R.id.new_version)
    TextView newVersion;
    @BindView(R.id.need_update_iv)
    ImageView needUpdateIv;

    /**
     * Update text and download link, filled by getUpdateVersion whenever the config has an update
     * object, even when no update ends up being offered.
     */
    String mUpdateContent;
    String mDownloadUrl;
    /**
     * True only when getUpdateVersion found a newer build that has a download link; it decides
     * both the indicators and whether the update row reacts to taps.
     */
    boolean needUpdate = false;

    @Override
    protected void initSubViews() {
        titleTv.setText(R.string.about_title);
    }

    @Override
    protected void initData() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the exception is only printed and the version text
            // keeps whatever the layout gave it.
            versionTv.setText(new StringBuffer("Version  ").append(pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        needUpdate = getUpdateVersion();
        // A pending update hides the new_version text and shows the need_update_iv image; no
        // update does the reverse.
        if (needUpdate) {
            newVersion.setVisibility(View.GONE);
            needUpdateIv.setVisibility(View.VISIBLE);
        } else {
            newVersion.setVisibility(View.VISIBLE);
            needUpdateIv.setVisibility(View.GONE);
        }
    }

    /**
     * Example: {"androidUpdateConfig":{"normalUpdate":true,"versionCode":13,"downloadUrl":"u"}}
     * returns true. A versionCode of 12, normalUpdate false or an empty downloadUrl returns false,
     * as does a missing update object or config that fails to parse. Missing fields fall back to
     * false, 0 and "".
     */
    private boolean getUpdateVersion(){
        String configInfo = UserManager.getConfigInfo(this);
        try {
            JSONObject jsonObject = new JSONObject(configInfo);
            JSONObject updateObj = jsonObject.optJSONObject("androidUpdateConfig");
            if (updateObj != null){
                boolean hasNew = updateObj.optBoolean("normalUpdate", false);
                int newVersionCode = updateObj.optInt("versionCode", 0);
                mUpdateContent = updateObj.optString("updateContent", "");
                mDownloadUrl = updateObj.optString("downloadUrl", "");
                // 12 is the version code of this build
                if(hasNew && newVersionCode > 12){
                    return !TextUtils.isEmpty(mDownloadUrl);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        // Taps do nothing when no update was found.
        updateLl.setOnClickListener(v -> {
            if(needUpdate){
                showUpdateDialog();
            }
        });
    }

    private void showUpdateDialog(){
        CommonContentDialog commonContentDialog = new CommonContentDialog(this);
        commonContentDialog.setContentText(mUpdateContent);
        // The dialog closes only through its buttons, not by touching outside it.
        commonContentDialog.setCanceledOnTouchOutside(false);
        commonContentDialog.setEnsureText(getString(R.string.update_dialog_ensurebtn_text));
        commonContentDialog.setOnClickListener(new CommonContentDialog.OnClickListener() {
            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onEnsureClick(Dialog dialog) {
                // Without the permission the dialog stays open, and the download is started from
                // onRequestPermissionsResult instead.
                if(checkWriteExtStoragePermission()){
                    GlobalUtil.openDownloadActivity(AboutActivity.this);
                    DownloadManager.instance(AboutActivity.this).startDownload(AboutActivity.this, mDownloadUrl, "", "", "");
                    dialog.dismiss();
                }
            }
        });
        commonContentDialog.show();
    }

    private boolean checkWriteExtStoragePermission() {
        boolean hasPermission = GlobalUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasPermission) {
            return true;
        }
        // The request code must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 202;
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The length checks skip results with empty arrays, which Android delivers when the
        // permission request is interrupted.
        if(requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE && permissions.length >= 1 && grantResults.length >= 1){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The download starts only if a link is present; a denial shows a tip instead.
                if (!TextUtils.isEmpty(mDownloadUrl)) {
                    GlobalUtil.openDownloadActivity(this);
                    DownloadManager.instance(this).startDownload(this, mDownloadUrl, "", "", "");
                }
    
            } else {
                GlobalUtil.shortToast(this, getString(R.string.update_dialog_write_ext_permission_tip));
            }
        }
    
        // super is called for every request code, so the base class still receives results it
        // handles itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int intView() {
        return R.layout.activity_about;
    }
}
