/*
 * Lets the user add more photos to an existing appraisal order and resubmit them, with an optional
 * note. The order comes in through the launching intent. Its category is matched against a locally
 * cached category list to fill the product header, and its required and optional photo slots fill
 * a four-column grid. A server request for the brand and category's sample slots can replace those
 * slots and rebuild the grid. Photos picked from the album are uploaded first. The returned URLs
 * either fill a chosen slot or are appended as extra items, and submit sends every uploaded URL
 * with the order number.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageViewJianbian;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.widget.PressedImageView;
import com.velbevan.httpmanagerv2.FilesUploader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.GlideEngine;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.bean.SeriesImage;
import com.velbevan.pinshe.ui.CommonContentBackEnsureDialog;
import com.velbevan.pinshe.ui.CommonExampleImageDialog;
import com.velbevan.pinshe.ui.CommonOutLoginDialog;
import com.velbevan.pinshe.ui.ItemDecoration;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementActivity extends BaseActivity {
    public static final String TAG = "SupplementActivity";
    /**
     * Upper bound on extra photos, counted beyond the slots that come from the order; the
     * add-button handler turns it into the album's selection count.
     */
    private static final int MAX_IMAGE_COUNT = 20;
    /**
     * Handle to the in-flight sample-slot request, kept so a repeat call or onDestroy can stop it
     * before it finishes.
     */
    NetworkUtil.AsyncHttpRequest mRequestGetShiliLogo;
    private AppraiserOrderData appraiserOrderData;
    private String orderNum;

    View mHeaderBack;
    View mHeaderContainer;
    TextView mHeaderTitle;
    ImageView mHeaderBackImg;
    View mHeaderLine;

    // 邀请返利布局
    View mInviteArea;

    //待发布商品信息
    NetworkImageViewJianbian mLogo;
    TextView mName;
    TextView mBrand;
    TextView mPrice;   // 隐藏接口
    View mShouxiCheckBoxAree; // 隐藏接口
    CheckBox mShouxiCheckBox;
    TextView mUserHelp;
    EditText mBeizhu;
    EditText mBuyFrom;
    EditText mBuyPrice;
    TextView mSubmitBtn;
    TextView mProtocal;

    // 底部布局
    TextView mInviteBtn;
    RelativeLayout mCouponArea; // 隐藏接口

    //预览图片
    RecyclerView mPreviewImgListView;
    /**
     * Filled by initData from the local category cache; stays null when the category id is empty
     * or not found, and then the header and grid are not bound.
     */
    ModelCategoryItem mCategoryItem = null;
    String mCategoryId = "";
    /**
     * Shared list of slots and uploaded images behind the grid; the submit handler, the upload
     * callbacks and the click listener all read and change its mDatas.
     */
    SelectedPhotoAdapter mPhotosAdapter = new SelectedPhotoAdapter();
    /**
     * Number of grid entries that came from the order's necessary and optional images, reset on
     * every rebuild; the add-button handler leaves these out of the selection limit.
     */
    int mShowImageCount = 0;

    /**
     * Request code handed to the invite page opener.
     */
    public static final int REQUEST_CODE_SELECT_INVITE = 10001;
    public static final int REQUEST_CODE_FROM_TUWEN_TO_VIP_PAGE = 10003;
    /**
     * Result code of the multi-photo album started from the add button; onActivityResult only
     * handles this code.
     */
    public static final int REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS = 10004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the order fields are set before any code in
        // the superclass's onCreate runs.
        handleIntent();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intView() {
        return R.layout.activity_jianding_publish;
    }

    @Override
    protected void initSubViews() {
        // The header is pushed down by the status bar height on API 23 and up, so a full-screen
        // layout does not draw the title under the status bar.
        setViewFullScreen();
        mHeaderBack = findViewById(R.id.header_back);
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderTitle.setText("补充图片");
        mHeaderBackImg = (ImageView) findViewById(R.id.header_back_img);
        mHeaderLine = findViewById(R.id.header_line);
        mHeaderContainer = findViewById(R.id.header_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            params.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        mInviteArea = findViewById(R.id.invite_area);
        mInviteArea.setVisibility(View.GONE);  //this interface is hidden
        mLogo = (NetworkImageViewJianbian) findViewById(R.id.shangpin_logo);
        mName = (TextView) findViewById(R.id.shangpin_title);
        mBrand = (TextView) findViewById(R.id.shangpin_message);
        mPrice = (TextView) findViewById(R.id.shangpin_jiage);
        mShouxiCheckBoxAree = findViewById(R.id.publish_shouxi_jianding_area);
        mShouxiCheckBox = (CheckBox) findViewById(R.id.public_select_shouxijianding_checkbox);
        mUserHelp = (TextView) findViewById(R.id.publish_user_help);
        mBeizhu = (EditText) findViewById(R.id.publish_input_beizhu);
        mBuyFrom = (EditText) findViewById(R.id.jianding_publish_shangpin_source);
        mBuyPrice = (EditText) findViewById(R.id.jianding_publish_shangpin_price);
        mSubmitBtn = (TextView) findViewById(R.id.publish_submit_btn);
        mProtocal = (TextView) findViewById(R.id.publish_protocal_url_online_jianding);

        mPreviewImgListView = (RecyclerView) findViewById(R.id.publish_add_img);
        mInviteBtn = (TextView) findViewById(R.id.invite_button);
        mCouponArea = (RelativeLayout) findViewById(R.id.bottom_coupon_area);

        //底部按钮
        mSubmitBtn.setText("提交");

        //隐藏不需要的内容
        mCouponArea.setVisibility(View.GONE);  //this interface is hidden
        // The price, the extra-service checkbox area, the invite area and the coupon area are
        // shared with the publish layout and hidden on this page.
        mPrice.setVisibility(View.GONE);
        mShouxiCheckBoxAree.setVisibility(View.GONE);

        // Four columns, to match the cell width the adapter computes as a quarter of the usable
        // screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mPreviewImgListView.setLayoutManager(layoutManager);
        ItemDecoration itemDecoration = new ItemDecoration(DensityUtil.dip2px(4));
        mPreviewImgListView.addItemDecoration(itemDecoration);
        mPreviewImgListView.setAdapter(mPhotosAdapter);
    }

    void handleIntent() {
        Intent data = getIntent();
        // The intent must carry a Serializable AppraiserOrderData under "appraiserOrderData",
        // because its categoryId is read on the next step; "orderNum" is sent back unchanged on
        // submit.
        appraiserOrderData = (AppraiserOrderData) data.getSerializableExtra("appraiserOrderData");
        orderNum = data.getStringExtra("orderNum");
        mCategoryId = appraiserOrderData.categoryId;
        ZLog.i(TAG, "orderNum is :" + mCategoryId + "appraiserOrderData: " + appraiserOrderData.toString());
    }

    @Override
    protected void initData() {
        // Order matters: the category must be resolved before inflateViewWithData, which returns
        // early without it; the later sample-slot request may call inflateViewWithData again.
        mCategoryItem = getCategoryItemFromLocal(mCategoryId);
        inflateViewWithData();
        requestShiliLogo();
    }

    @Override
    protected void initEvent() {
        // Leaving asks for confirmation first; cancel keeps the page, and only the ensure button
        // finishes the activity.
        mHeaderBack.setOnClickListener((View) -> {
            CommonOutLoginDialog commonOutLoginDialog = new CommonOutLoginDialog(this);
            commonOutLoginDialog.setOnClickListener(new CommonOutLoginDialog.OnClickListener() {
                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onEnsureClick(Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            commonOutLoginDialog.show();
        });

        mUserHelp.setOnClickListener((View) -> {
            GlobalUtil.openPageWebview(SupplementActivity.this, GlobalUtil.getConfigStringValue(this, "helpUrl"),
                    getString(R.string.title_user_help));
        });
        mProtocal.setOnClickListener((View) -> {
            GlobalUtil.openPageWebview(SupplementActivity.this, GlobalUtil.getConfigStringValue(this, "protocolUrlEvaluteService"),
                    getString(R.string.title_online_service));
        });

        mSubmitBtn.setOnClickListener((View) -> {
            // Collects only the entries whose image URL is set, meaning uploaded; empty
            // placeholder slots are skipped. For example, 8 grid entries with 5 uploaded give
            // realSize 5 and the submit goes ahead, while 4 uploaded stops it with a toast.
            String[] urls = new String[mPhotosAdapter.mDatas.size()];
            int realSize = 0;
            for (int i = 0; i < mPhotosAdapter.mDatas.size(); i++) {
                if (!TextUtils.isEmpty(mPhotosAdapter.mDatas.get(i).image)) {
                    urls[realSize] = mPhotosAdapter.mDatas.get(i).image + "";
                    realSize++;
                }
            }
            // At least five uploaded images are required before anything is sent.
            if (realSize < 5) {
                GlobalUtil.shortToast(this, getString(R.string.publish_tips_uploads_images_morethan_three_picture));
                return;
            }

            showLoadingDialog();
            // The note is trimmed before it is sent; the loading dialog is closed on every
            // callback path.
            NetService.renewImages(orderNum, Arrays.asList(urls), mBeizhu.getText().toString().trim(), new NetworkUtil.HttpCallback() {
                @Override
                public void onServerError() {
                    dismissDialog();
                    GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    dismissDialog();
                    GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onApiResponse(String result) {
                    dismissDialog();
                    ZLog.i(TAG, "renewImages: " + result);
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        JSONObject message = jsonResult.optJSONObject("message");
                        // A reply without a "message" object makes the next line throw, and the
                        // catch below turns that into the data-error toast; only code 1 counts as
                        // success.
                        int code = message.optInt("code", -1);
                        String userMsg = message.optString("userMsg", "");
                        if (code == 1) {
                            showSubmitSuccessDialog();
                        } else {
                            GlobalUtil.shortToast(SupplementActivity.this, userMsg);
                        }
                    } catch (Exception e) {
                        GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            });
        });
        mInviteBtn.setOnClickListener((View) -> {
            // 打开邀请返利页面
            GlobalUtil.openInviteRebateActivityWithCode(this, TAG, REQUEST_CODE_SELECT_INVITE);
        });
    }

    /**
     * Both dialog buttons finish the activity, and a touch outside cannot dismiss it, so after a
     * successful submit the user always leaves the page through this dialog.
     */
    void showSubmitSuccessDialog() {
        CommonContentBackEnsureDialog dlg = new CommonContentBackEnsureDialog(this);
        dlg.setCanceledOnTouchOutside(false);
        // The message differs between working hours and other times, as decided by isWorkTime.
        if (isWorkTime()) {
            dlg.setContentStr(getString(R.string.publish_submit_success_tip_for_common_time_of_select_jiandingshi));
        } else {
            dlg.setContentStr(getString(R.string.publish_submit_success_tip_for_notwork_time_of_select_jiandingshi));
        }
        dlg.setOnClickListener(new CommonContentBackEnsureDialog.OnClickListener() {
            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onEnsureClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dlg.show();

    }

    /**
     * Uses the device's default time zone; hours 7 through 22 count as working time. For example
     * 6:59 gives hour 6 and false, 22:30 gives hour 22 and true, and 23:05 gives false.
     */
    boolean isWorkTime() {
        // Dividing and multiplying by 1000 only drops the milliseconds; the hour read below is
        // unchanged.
        long timeStamp = System.currentTimeMillis() / 1000;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp * 1000);
        int hour = c.get(Calendar.HOUR_OF_DAY);  // 获取当前小时数(0~23)
        if (hour < 23 && hour > 6)
            return true;
        else
            return false;
    }

    //绑定商品信息
    void inflateViewWithData() {
        // Without a resolved category nothing is bound, including the photo grid.
        if (mCategoryItem == null) {
            return;
        }
        // inflate 配图预览界面
        mLogo.setDefaultImageResId(R.drawable.logo_default);
        mLogo.setErrorImageResId(R.drawable.logo_default);
        mLogo.setImageUrl(mCategoryItem.image, GlobalUtil.getPublicImageLoader());

        mName.setText(String.format(getString(R.string.publish_shangpin_name), mCategoryItem.name));

        mBrand.setText(appraiserOrderData.productBrandName);

        // Covers each state the adapter or its list may be in; in the normal case the list is
        // cleared so a second call, for example after the sample-slot refresh, rebuilds it from
        // scratch. Extra images appended by uploads are also dropped by that rebuild.
        if (mPhotosAdapter == null) {
            mPhotosAdapter = new SelectedPhotoAdapter();
        } else if (mPhotosAdapter.mDatas == null) {
            mPhotosAdapter.mDatas = new ArrayList<>();
        } else {
            mPhotosAdapter.mDatas.clear();
        }
        mShowImageCount = 0;
        // Necessary slots come before optional ones. An entry whose showImage contains ".mp4" is
        // skipped and not counted. For example 3 necessary and 2 optional with one video give 4
        // entries and mShowImageCount 4.
        if (appraiserOrderData.necessaryImages != null) {
            for (SeriesImage image : appraiserOrderData.necessaryImages) {
                if (!TextUtils.isEmpty(image.showImage) && image.showImage.contains(".mp4")) {
                    continue;
                }
                mShowImageCount++;
                mPhotosAdapter.mDatas.add(image);
            }
        }
        if (appraiserOrderData.optionalImages != null) {
            for (SeriesImage image : appraiserOrderData.optionalImages) {
                if (!TextUtils.isEmpty(image.showImage) && image.showImage.contains(".mp4")) {
                    continue;
                }
                mShowImageCount++;
                mPhotosAdapter.mDatas.add(image);
            }
        }
        mPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * Scans the cached "categories" array in order and returns the first entry whose "categoryId"
     * equals the argument; an empty id, no match or malformed cache JSON all give null.
     */
    ModelCategoryItem getCategoryItemFromLocal(String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        // 从本地读取类目列表
        String cacheStr = UserSettingsManager.getCategoryInfo(this);
        // 去缓存中取mCategoryId对应的类目信息
        try {
            JSONObject jsonObject = new JSONObject(cacheStr);
            JSONArray array = jsonObject.optJSONArray("categories");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJsonObject = array.optJSONObject(i);
                    String itemKey = itemJsonObject.optString("categoryId", "");
                    if (categoryId.equals(itemKey)) {
                        return ModelCategoryItem.fromJson(itemJsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the multi-photo album started from the add button; a cancelled album returns
        // another result code and is ignored.
        if (requestCode == REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS && resultCode == RESULT_OK) {// 若为自己拍摄回来，到时间调用上传接口
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                // Makes sure the adapter and its list exist before the upload callback appends to
                // them.
                if (mPhotosAdapter == null) {
                    mPhotosAdapter = new SelectedPhotoAdapter();
                }
                if (mPhotosAdapter.mDatas == null) {
                    mPhotosAdapter.mDatas = new ArrayList<>();
                }
                // Position -1 puts the upload in append mode: a loading dialog is shown and each
                // returned URL becomes a new grid entry. The list is copied before it is handed to
                // the task; run() is called directly on this thread, not posted to another one.
                UploadImageTask uploadImageTask = new UploadImageTask((ArrayList<Photo>) resultPhotos.clone(), -1);
                uploadImageTask.run();
            }
        }
    }

    /**
     * Fetches the sample photo slots for the order's category and brand. Both ids must be
     * non-empty, and any unfinished earlier request is stopped first so only one callback updates
     * the order.
     */
    void requestShiliLogo() {
        if (appraiserOrderData == null) {
            return;
        }
        if (TextUtils.isEmpty(appraiserOrderData.brandId) ||
                TextUtils.isEmpty(appraiserOrderData.categoryId)) {
            return;
        }
        if (mRequestGetShiliLogo != null && !mRequestGetShiliLogo.isFinished()) {
            mRequestGetShiliLogo.stopRequest();
        }
        mRequestGetShiliLogo = NetService.findSeriesImages(appraiserOrderData.categoryId, appraiserOrderData.brandId, new NetworkUtil.HttpCallback() {
            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject message = jsonObject.getJSONObject("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = message.optInt("code", -1);
                    if (code == 1) {
                        if (data != null) {
                            JSONArray necessaryImagesJson = data.optJSONArray("necessaryImages");
                            JSONArray optionalImagesJson = data.optJSONArray("optionalImages");
                            boolean isRefreshed = false;
                            // A slot list is replaced only when the server sends a non-empty array
                            // for it; an empty or missing array keeps the slots the order already
                            // had.
                            if (necessaryImagesJson != null && necessaryImagesJson.length() > 0) {
                                isRefreshed = true;
                                appraiserOrderData.necessaryImages = new ArrayList<>();
                                for (int j = 0; j < necessaryImagesJson.length(); j++) {
                                    JSONObject imageJson = necessaryImagesJson.optJSONObject(j);
                                    appraiserOrderData.necessaryImages.add(SeriesImage.fromJson(imageJson));
                                }
                            }
                            if (optionalImagesJson != null && optionalImagesJson.length() > 0) {
                                isRefreshed = true;
                                appraiserOrderData.optionalImages = new ArrayList<>();
                                for (int j = 0; j < optionalImagesJson.length(); j++) {
                                    JSONObject imageJson = optionalImagesJson.optJSONObject(j);
                                    appraiserOrderData.optionalImages.add(SeriesImage.fromJson(imageJson));
                                }
                            }
                            // 刷新界面
                            if (isRefreshed) {
                                inflateViewWithData();
                            }
                        }
                    } else {
                        String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            // Server and network failures are ignored here, so the grid keeps the slots from the
            // intent.
            @Override
            public void onServerError() {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops an unfinished sample-slot request so its callback does not rebuild views of a
        // destroyed activity.
        if (mRequestGetShiliLogo != null && !mRequestGetShiliLogo.isFinished()) {
            mRequestGetShiliLogo.stopRequest();
            mRequestGetShiliLogo = null;
        }
        super.onDestroy();
    }

    /**
     * Uploads local photo files and writes the returned URLs into the adapter's list. Position -1
     * means append mode with a blocking loading dialog; any other value is the grid index of the
     * slot the single photo fills.
     */
    class UploadImageTask implements Runnable {
        ArrayList<Photo> srcPhotos;
        int position;

        public UploadImageTask(ArrayList<Photo> photos, int position) {
            srcPhotos = photos;
            this.position = position;
        }

        @Override
        public void run() {
            // Each photo is sent by its file path; the + "" turns a null path into the text "null"
            // rather than a null entry.
            String photosParam[] = new String[srcPhotos.size()];
            for (int i = 0; i < srcPhotos.size(); i++) {
                photosParam[i] = srcPhotos.get(i).path + "";
            }
            ZLog.i(TAG, "开始上传");
            if (position == -1) {
                showLoadingDialog();
            }
            NetService.sendImagesToServer(photosParam, new FilesUploader.FileUploadCallback() {
                @Override
                public void onProcessing(long current, long total) {
                    ZLog.i(TAG, current + "," + total);
                }

                @Override
                public void onServerError() {
                    ZLog.i(TAG, "onServerError");
                    // In slot mode the slot's uri is cleared, so the cell goes back to showing its
                    // sample image instead of the spinner. The size check covers an entry removed
                    // while the upload was running.
                    if (position == -1) {
                        dismissDialog();
                    } else if (position < mPhotosAdapter.mDatas.size()) {
                        mPhotosAdapter.mDatas.get(position).uri = null;
                        mPhotosAdapter.notifyItemChanged(position);
                    }
                    GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG, "onNetworkError");
                    if (position == -1) {
                        dismissDialog();
                    } else if (position < mPhotosAdapter.mDatas.size()) {
                        mPhotosAdapter.mDatas.get(position).uri = null;
                        mPhotosAdapter.notifyItemChanged(position);
                    }
                    GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onResponse(String result) {
                    ZLog.i(TAG, result);
                    if (position == -1) {
                        dismissDialog();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        JSONObject message = resultObj.getJSONObject("message");
                        int code = message.optInt("code", -1);
                        String userMsg = message.optString("userMsg", "");
                        // Only code 1 with a "data" object is applied; any other code shows the
                        // server's userMsg, and a missing "data" shows the data-error toast.
                        if (code == 1) {
                            JSONObject data = resultObj.optJSONObject("data");
                            if (data != null) {
                                JSONArray array = data.optJSONArray("downloadUrls");
                                // Append mode adds one entry per returned URL with only image set.
                                // Having no seriesImageId, those entries later show a delete
                                // button and cannot open the sample dialog.
                                if (position == -1) {
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            String url = array.optString(i, "");
                                            SeriesImage image = new SeriesImage();
                                            image.image = url;
                                            mPhotosAdapter.mDatas.add(image);
                                        }
                                        mPhotosAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Slot mode uses only the first returned URL, and only if the
                                    // slot index is still inside the list.
                                    if (position < mPhotosAdapter.mDatas.size()) {
                                        if (array != null && array.length() > 0) {
                                            String url = array.optString(0, "");
                                            mPhotosAdapter.mDatas.get(position).image = url;
                                            mPhotosAdapter.notifyItemChanged(position);
                                        }
                                    }
                                }
                                mPhotosAdapter.notifyDataSetChanged();
                            } else {
                                GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_data_error));
                            }
                        } else {
                            GlobalUtil.shortToast(SupplementActivity.this, userMsg);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            });
        }
    }

    /**
     * Grid adapter over mDatas plus one trailing add-button cell. Item ids are the positions
     * themselves.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter {
        public List<SeriesImage> mDatas;
        private int itemWidth;
        /**
         * TYPE_NULL is used when the list is empty, so the grid then shows just the add cell; it
         * inflates the same layout as TYPE_IMAGE_ADD_BTN.
         */
        private static final int TYPE_IMAGE_ADD_BTN = 0;
        private static final int TYPE_IMAGE = 1;
        private static final int TYPE_NULL = 2;

        public SelectedPhotoAdapter() {
            ZLog.i(TAG, "SelectedPhotoAdapter is in");
            setHasStableIds(true);
            mDatas = new ArrayList<>();
            // Cells are square, a quarter of the screen width less a fixed margin. For example a
            // 1080 px screen where dip2px(78) returns 234 gives (1080 - 234) / 4 = 211 px.
            itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(78)) / 4;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_NULL) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                itemView.getLayoutParams().width = itemWidth;
                itemView.getLayoutParams().height = itemWidth;
                return new ViewHolderNullView(itemView);
            } else if (viewType == TYPE_IMAGE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_imageview, parent, false);
                itemView.getLayoutParams().width = itemWidth;
                itemView.getLayoutParams().height = itemWidth;
                return new ViewHolderPreviewImage(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                itemView.getLayoutParams().width = itemWidth;
                itemView.getLayoutParams().height = itemWidth;
                return new ViewHolderAddImage(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_NULL) {
                ViewHolderNullView viewHolder = (ViewHolderNullView) holder;
                viewHolder.bind(position);
            } else if (viewType == TYPE_IMAGE) {
                ViewHolderPreviewImage myViewHolder = (ViewHolderPreviewImage) holder;
                myViewHolder.bind(position);
            } else {
                ViewHolderAddImage myViewHolder = (ViewHolderAddImage) holder;
                myViewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size, for the trailing add cell; with an empty list this is
            // 1, and that single cell is TYPE_NULL.
            return mDatas == null ? 0 : mDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (mDatas == null || mDatas.size() == 0) {
                return TYPE_NULL;
            }
            // The position just past the last entry is the add cell.
            if (position == mDatas.size()) {
                return TYPE_IMAGE_ADD_BTN;
            }
            return TYPE_IMAGE;
        }


        class ViewHolderAddImage extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;

            ViewHolderAddImage(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = (ImageView) itemView.findViewById(R.id.preview_add_img);
            }

            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        class ViewHolderPreviewImage extends RecyclerView.ViewHolder {
            private TextView mPreviewText;
            private PressedImageView mPreviewImg;
            private ImageView mFrameImg;
            private ProgressBar mLoading;

            private ImageView mDeleteImg;
            private View mItemView;

            ViewHolderPreviewImage(@NonNull View itemView) {
                super(itemView);
                this.mItemView = itemView;
                mPreviewImg = (PressedImageView) itemView.findViewById(R.id.preview_img);
                mPreviewText = (TextView) itemView.findViewById(R.id.preview_desc);
                mFrameImg = (ImageView) itemView.findViewById(R.id.frame_img);

                mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
                mLoading = (ProgressBar) itemView.findViewById(R.id.common_image_loadingbar);
            }

            /**
             * Three states. No image and no uri is an empty slot showing its sample at two thirds
             * of the cell (211 becomes 140). No image with a uri is a picked photo being uploaded,
             * shown at full size with a spinner. A set image is uploaded, shown at full size with
             * the name on a translucent strip.
             */
            public void bind(int position) {
                SeriesImage image = mDatas.get(position);
                ZLog.i(TAG, "SeriesImage: " + image.toString());
                if (TextUtils.isEmpty(image.image)) {
                    mFrameImg.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(image.name)) {
                        mPreviewText.setVisibility(View.VISIBLE);
                        mPreviewText.setTextColor(Color.parseColor("#323334"));
                        mPreviewText.setText(image.name);
                    } else {
                        mPreviewText.setVisibility(View.GONE);
                    }

                    mDeleteImg.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(image.uri)) {
                        mLoading.setVisibility(View.GONE);
                        mPreviewImg.getLayoutParams().width = itemWidth * 2 / 3;
                        mPreviewImg.getLayoutParams().height = itemWidth * 2 / 3;
                        ImageLoaderManager.getInstance().displayImageForView(mPreviewImg, image.showImage);
                    } else {
                        mLoading.setVisibility(View.VISIBLE);
                        mPreviewImg.getLayoutParams().width = itemWidth;
                        mPreviewImg.getLayoutParams().height = itemWidth;
                        ImageLoaderManager.getInstance().displayImageForView(mPreviewImg, image.uri);
                    }
                } else {
                    mFrameImg.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(image.name)) {
                        mPreviewText.setVisibility(View.VISIBLE);
                        mPreviewText.setTextColor(Color.WHITE);
                        mPreviewText.setBackgroundResource(R.color.publish_preview_desc_translucent);
                        mPreviewText.setText(image.name);
                    } else {
                        mPreviewText.setVisibility(View.GONE);
                    }
                    // The delete button appears only on entries without a seriesImageId, which are
                    // the extras appended by uploads; slots from the order cannot be removed.
                    if (TextUtils.isEmpty(image.seriesImageId)) {
                        mDeleteImg.setVisibility(View.VISIBLE);
                    } else {
                        mDeleteImg.setVisibility(View.GONE);
                    }
                    mPreviewImg.getLayoutParams().width = itemWidth;
                    mPreviewImg.getLayoutParams().height = itemWidth;
                    // Uploaded images are loaded through the URL
                    // UserSettingsManager.getQuality15Url derives from the stored URL, not the raw
                    // URL.
                    ImageLoaderManager.getInstance().displayImageForView(mPreviewImg, UserSettingsManager.getQuality15Url(image.image));
                }
                // Each listener keeps the position it was bound with, so anything that shifts
                // entries must rebind the grid, as the delete branch does.
                mItemView.setOnClickListener(new OnClickListener(position));
                mDeleteImg.setOnClickListener(new OnClickListener(position));
            }
        }

        class ViewHolderNullView extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;

            ViewHolderNullView(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = (ImageView) itemView.findViewById(R.id.preview_add_img);
            }

            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        /**
         * Click handler shared by the add cell, grid items and delete buttons; the branch is
         * chosen by the clicked view's id, not by the holder type.
         */
        class OnClickListener implements View.OnClickListener {
            int mPosition;

            public OnClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.preview_add_img) {// 添加照片
                    // Remaining album picks are 20 minus the extras already appended beyond the
                    // order's slots, because mShowImageCount is added back. For example 6 slots
                    // and 10 entries give 20 - 10 + 6 = 16; at 0 or below a toast is shown and the
                    // album is not opened.
                    int selectCount = MAX_IMAGE_COUNT;
                    if (mPhotosAdapter != null && mPhotosAdapter.mDatas != null) {
                        selectCount = MAX_IMAGE_COUNT - mPhotosAdapter.mDatas.size() + mShowImageCount;
                    }
                    if (selectCount <= 0) {
                        GlobalUtil.shortToast(SupplementActivity.this, getString(R.string.publish_tips_uploads_images_outofindex));
                        return;
                    }
                    EasyPhotos.createAlbum(SupplementActivity.this, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.velbevan.shishang.easyphotos.sample.fileprovider")//参数说明：包名.fileprovider
                            .setCount(selectCount)//选择图片数量
                            .setVideo(false)//选择视频
                            .setPuzzleMenu(false).setCameraLocation(0)//相机位置
                            .setOriginalMenu(true, false, "清晰原图，查验更精细")
                            .start(REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS);
                } else if (v.getId() == R.id.rl_preview_img) {
                    SeriesImage image = mDatas.get(mPosition);
                    if (!TextUtils.isEmpty(image.seriesImageId)) {
                        CommonExampleImageDialog exampleImageDialog = new CommonExampleImageDialog(SupplementActivity.this);
                        exampleImageDialog.setImageStr(image.exampleImage).setNameStr(image.name);
                        exampleImageDialog.setOnClickListener(new CommonExampleImageDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog dialog) {
                                dialog.dismiss();
                                // 选择图片补充
                                EasyPhotos.createAlbum(SupplementActivity.this, true, GlideEngine.getInstance())
                                        .setFileProviderAuthority("com.velbevan.shishang.easyphotos.sample.fileprovider")//参数说明：包名.fileprovider
                                        .setCount(1)//选择图片数量
                                        .setVideo(false)//选择视频
                                        .setPuzzleMenu(false).setCameraLocation(0)//相机位置
                                        .setOriginalMenu(true, false, "清晰原图，查验更精细")
                                        .start(new SelectCallback() {
                                            @Override
                                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                                if (photos != null && photos.size() > 0) {
                                                    // The local uri is stored right away, so the cell
                                                    // switches to the spinner state before the upload
                                                    // starts; the upload then fills this slot's image
                                                    // URL or clears the uri on failure.
                                                    mDatas.get(mPosition).uri = photos.get(0).uri.toString();
                                                    notifyItemChanged(mPosition);
                                                    UploadImageTask uploadImageTask = new UploadImageTask((ArrayList<Photo>) photos.clone(), mPosition);
                                                    uploadImageTask.run();
                                                }
                                            }
                                        });
                            }
                        });
                        exampleImageDialog.show();
                    }
                } else if (v.getId() == R.id.delete_img) {
                    // Removing shifts every later entry, so the whole grid is refreshed to rebind
                    // the listeners with new positions.
                    mDatas.remove(mPosition);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
