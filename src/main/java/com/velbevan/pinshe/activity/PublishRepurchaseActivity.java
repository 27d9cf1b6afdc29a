/*
 * Collects a repurchase application: category, brand, model, expected price, description, at least
 * three photos, one quality option and one or more parts, then submits them in a single request.
 * Photos are picked from the EasyPhotos album and uploaded as soon as they come back, and each
 * Photo keeps its server URL in SelectedPhotoAdapter.mDatas, which validation, saving state and
 * submission all read. The quality and parts chip lists share SelectStatusAdapter, which draws its
 * highlight from the activity's mQualitySelect and mPartsSelect fields, so each tap updates that
 * state first and then redraws the list. Submitting runs checkPublishContent and then
 * requestPublishRepurchase. The reply leads to a success dialog, a re-login dialog or a toast.
 */
package com.velbevan.pinshe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.widget.PressedImageView;
import com.velbevan.httpmanagerv2.FilesUploader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.GlideEngine;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.ui.CommonPublishSuccessDialog;
import com.velbevan.pinshe.ui.CommonReloginDialog;
import com.velbevan.pinshe.ui.CommonSpacesItemDecoration;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上架回购申请
 *
 */
public class PublishRepurchaseActivity extends BaseActivity {

    public static final String TAG = "PublishRepurchaseActivity";

    /**
     * Passed to the album's start call and matched in onActivityResult, so the two must stay equal
     * for picked photos to reach the upload step.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS = 1000;
    //-------- 请求参数 -----------
    private String mCategoryId;         //商品类别Id
    /**
     * Stays null until a quality chip is tapped; validation rejects null, and the single-select
     * chip list compares each label with it to decide the highlight.
     */
    private String mQualitySelect;      //质量选项
    /**
     * Holds part labels in the order they were tapped; the list is sent to the server in that
     * order and the multi-select chip list checks membership in it.
     */
    private List<String> mPartsSelect = new ArrayList<>();        //部件选项(可多选)

    //发布页内控件
    private TextView mHeaderTitle;
    /**
     * Kept so that onDestroy can stop a submit request that is still pending.
     */
    private NetworkUtil.AsyncHttpRequest mPublishRepurchaseRequest;
    private TextView mPublishCategory;      //商品类别
    private EditText mPublishBrand;        //品牌
    private EditText mPublishType;         //型号
    private EditText mPublishExpectedPrice;//期望价格
    private EditText mPublishDesc;         //描述
    private TextView mPublishDescCount;    //文描字数显示
    private TextView mNewerGuide;          //新人入门
    private RecyclerView mPublishImages;     //多图展示
    private RecyclerView mQualityView;
    /**
     * Built with Arrays.asList over a string resource array, so it is fixed-size and its indexes
     * match the chip positions used in the click handler.
     */
    private List<String> mQuality;          //质量选项
    private RecyclerView mPartsView;
    private List<String> mParts;             //部件选项
    private LinearLayout mCustomerService;  //联系客服
    private TextView mPublishRepurchase;   //提交申请

    /**
     * Its mDatas list is the single record of uploaded photos; only photos whose upload succeeded
     * are added, each carrying both its local uri and its serverUrl.
     */
    private SelectedPhotoAdapter mSelectImagesAdapter;
    private SelectStatusAdapter mSelectQualityAdapter;
    private SelectStatusAdapter mSelectPartsAdapter;

    /**
     * A cap on the total number of photos, not per pick: the album is opened with the remaining
     * capacity, 20 minus the photos already held.
     */
    private static final int MAX_SELECT_PIC_NUM = 20;
    /**
     * Leaves mCategoryId unchanged when the extra is absent, so a value restored from saved state
     * is not cleared.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("category")) {
            mCategoryId = intent.getStringExtra("category");
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_repurchase_application;
    }

    /**
     * Calls handleIntent first because initData reads mCategoryId; initData and initEvent also use
     * the views and adapters created here, so this must run before either of them.
     */
    @Override
    protected void initSubViews() {
        handleIntent();
        //标题
        mHeaderTitle = findViewById(R.id.header_title);
        //商品分类
        mPublishCategory = findViewById(R.id.repurchase_application_product_category);
        //品牌
        mPublishBrand = findViewById(R.id.repurchase_application_brand);
        //型号
        mPublishType = findViewById(R.id.repurchase_application_type);
        //期望价格
        mPublishExpectedPrice = findViewById(R.id.repurchase_application_expected_price);
        //描述
        mPublishDesc = findViewById(R.id.repurchase_application_describe);
        //字数展示
        mPublishDescCount = findViewById(R.id.repurchase_application_describe_count);
        //新人指南
        mNewerGuide = findViewById(R.id.repurchase_application_guide);
        //照片
        mPublishImages = findViewById(R.id.repurchase_application_pictures);
        //质量
        mQualityView = findViewById(R.id.repurchase_application_quality);
        //部件
        mPartsView = findViewById(R.id.repurchase_application_parts);
        //联系客服
        mCustomerService = findViewById(R.id.repurchase_application_customer_service);
        //提交申请(上架回购)
        mPublishRepurchase = findViewById(R.id.repurchase_application_submit);
        mSelectImagesAdapter = new SelectedPhotoAdapter();
        // Four photo cells per row; the grid includes the extra add-photo cell that the adapter
        // appends after the photos.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(PublishRepurchaseActivity.this, 4);
        mPublishImages.setLayoutManager(gridLayoutManager);
        mPublishImages.setAdapter(mSelectImagesAdapter);

        // The same right and bottom spacing is reused as the item decoration for both chip lists.
        int horizontal_16 = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_right);
        int bottom_16 = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_bottom);
        mQuality = Arrays.asList(getResources().getStringArray(R.array.repurchase_application_quality_item));
        // True makes this adapter compare labels with mQualitySelect, which gives single-choice
        // highlighting.
        mSelectQualityAdapter = new SelectStatusAdapter(mQuality, true);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(PublishRepurchaseActivity.this);
        // Row direction with wrapping lets chips of different widths flow onto new lines instead
        // of scrolling sideways.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mQualityView.setLayoutManager(flexboxLayoutManager);
        mQualityView.setAdapter(mSelectQualityAdapter);
        mQualityView.addItemDecoration(new CommonSpacesItemDecoration(0, bottom_16, 0, horizontal_16));

        mParts = Arrays.asList(getResources().getStringArray(R.array.repurchase_application_parts_item));
        // False makes this adapter highlight every label contained in mPartsSelect, which gives
        // multi-choice behaviour.
        mSelectPartsAdapter = new SelectStatusAdapter(mParts, false);
        FlexboxLayoutManager flexboxLayoutManager2 = new FlexboxLayoutManager(PublishRepurchaseActivity.this);
        flexboxLayoutManager2.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager2.setFlexWrap(FlexWrap.WRAP);
        mPartsView.setLayoutManager(flexboxLayoutManager2);
        mPartsView.setAdapter(mSelectPartsAdapter);
        mPartsView.addItemDecoration(new CommonSpacesItemDecoration(0, bottom_16, 0, horizontal_16));
    }

    @Override
    protected void initData() {
        //标题
        mHeaderTitle.setText(R.string.repurchase_application_title);
        //商品分类
        String categoryId = mCategoryId;
        // Returns null when the id is empty or not found in the locally stored category list, and
        // the label then shows an empty category name.
        ModelCategoryItem modelCategoryItem = getCategoryItemFromLocal(categoryId);
        String categoryText = modelCategoryItem == null ? "" : modelCategoryItem.name;
        mPublishCategory.setText(getString(R.string.repurchase_application_product_category,categoryText));
        //文描字数显示
        mPublishDescCount.setText(getString(R.string.repurchase_application_describe_count, 0));
        // Opens the keyboard on the brand field, the first text input of the form.
        KeyboardUtils.showSoftInput(mPublishBrand);
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        //查看新手指南
        mNewerGuide.setOnClickListener(view -> {
            // The help page address comes from the app's config values under the key helpUrl and
            // opens in an in-app web page.
            String helpUrl = GlobalUtil.getConfigStringValue(PublishRepurchaseActivity.this, "helpUrl");
            GlobalUtil.openPageWebview(this, helpUrl, getString(R.string.title_user_help));
        });
        //选择质量
        mSelectQualityAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Tapping the already-selected quality changes nothing, so once a quality is picked it
            // can be switched but never cleared back to null.
            if (!mQuality.get(position).equals(mQualitySelect)) {
                mQualitySelect = mQuality.get(position);
            }
            // The whole list is redrawn because the old and the new selection can sit at any two
            // positions.
            mSelectQualityAdapter.notifyDataSetChanged();
        });

        //选择部件
        mSelectPartsAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            String selectItem = mParts.get(position);
            // String equality decides membership, so tapping a part once adds it and tapping it
            // again removes it; for example, tapping A, B, then A leaves only B.
            if (mPartsSelect.contains(selectItem)) {
                mPartsSelect.remove(selectItem);
            } else {
                mPartsSelect.add(selectItem);
            }
            mSelectPartsAdapter.notifyDataSetChanged();
        });

        //顾客中心
        mCustomerService.setOnClickListener(v -> {
            GlobalUtil.openContactCustomerServiceActivity(PublishRepurchaseActivity.this);
        });

        //提交申请(上架回购)
        mPublishRepurchase.setOnClickListener(v -> {
            // The loading dialog shown here is closed by whichever request callback fires, so an
            // invalid form never shows it.
            if (checkPublishContent()) {
                showLoadingDialog();
                requestPublishRepurchase();
            }
        });

        //文描字数显示
        mPublishDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, including surrounding spaces that the submit step trims
                // away.
                mPublishDescCount.setText(getString(R.string.repurchase_application_describe_count, s.length()));
            }
        });

        //期望价格金额
        mPublishExpectedPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A value starting with a dot is replaced by the amount_zero format applied to the
                // typed text, and the cursor moves to the end; setText fires this watcher again,
                // and that second pass finds nothing left to change.
                if (s.toString().startsWith(".")) {
                    mPublishExpectedPrice.setText(getString(R.string.amount_zero, s.toString()));
                    mPublishExpectedPrice.setSelection(mPublishExpectedPrice.length());
                } else if (s.toString().startsWith("0") && s.length() > 1 && !s.toString().startsWith("0.")) {
                    // Drops one leading zero when no decimal point follows, e.g. "05" becomes "5";
                    // "005" loses one zero per pass through the re-fired watcher, ending as "5",
                    // while "0.5" is kept.
                    mPublishExpectedPrice.setText(s.toString().substring(1));
                    mPublishExpectedPrice.setSelection(mPublishExpectedPrice.length());
                }
                // Keeps at most two digits after the point: for "1.234" the length 5 minus 1 minus
                // the dot index 1 gives 3, which is more than 2, so it is cut to subSequence(0,
                // 4), which is "1.23".
                if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    mPublishExpectedPrice.setText(s);
                    mPublishExpectedPrice.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the album request is handled; a cancelled pick leaves the
        // photo list unchanged.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                // Re-creates the adapter or its list if missing so the upload callback has a list
                // to append to.
                if (mSelectImagesAdapter == null)
                    mSelectImagesAdapter = new SelectedPhotoAdapter();
                if (mSelectImagesAdapter.mDatas == null)
                    mSelectImagesAdapter.mDatas = new ArrayList<>();
                //上传所选图片
                UploadImageTask uploadImageTask = new UploadImageTask((ArrayList<Photo>)resultPhotos.clone());
                // run() is called directly rather than on a new thread, so the task starts on the
                // calling thread and hands the transfer to sendImagesToServer with a callback.
                uploadImageTask.run();
            }
        }
    }

    /**
     * 检查所输入的内容
     */
    private boolean checkPublishContent() {
        //检查商品分类信息
        if (TextUtils.isEmpty(mCategoryId)) {
            // The category comes only from the intent or saved state and cannot be edited here, so
            // a missing id can only be reported.
            GlobalUtil.shortToast(this, getString(R.string.rights_protection_publish_title_hint));
            return false;
        }
        //如果品牌为空
        if (TextUtils.isEmpty(mPublishBrand.getText().toString().trim())) {
            // The animation is cleared before it starts again so that repeated taps on submit
            // replay the shake from the beginning.
            mPublishBrand.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishBrand.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_brand_hint));
            return false;
        }
        //如果型号为空
        if (TextUtils.isEmpty(mPublishType.getText().toString().trim())) {
            mPublishType.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishType.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_type_hint));
            return false;
        }
        //如果期望价格为空
        if (TextUtils.isEmpty(mPublishExpectedPrice.getText().toString().trim())) {
            mPublishExpectedPrice.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishExpectedPrice.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_expected_price_hint));
            return false;
        }
        //如果描述为空
        if (TextUtils.isEmpty(mPublishDesc.getText().toString().trim())) {
            mPublishDesc.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishDesc.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_describe_hint));
            return false;
        }
        //如果照片数量为空或小于3
        if (mSelectImagesAdapter == null ||
                mSelectImagesAdapter.mDatas == null ||
                mSelectImagesAdapter.mDatas.size() == 0) {
            // Checks stop at the first failure, in screen order, so the user sees one message at a
            // time; an empty list and a list of one or two photos get different messages.
            mPublishImages.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishImages.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_pictures_null));
            return false;
        } else if (mSelectImagesAdapter.mDatas.size() < 3) {
            mPublishImages.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPublishImages.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_pictures_size));
            return false;
        }
        //如果质量选项为空
        if (TextUtils.isEmpty(mQualitySelect)) {
            // Tested after the photo checks, so a missing quality is reported only once the text
            // fields and photos are valid.
            mQualityView.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mQualityView.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_quality_null));
            return false;
        }
        //如果部件为空
        if (mPartsSelect == null || mPartsSelect.size() == 0) {
            // At least one part must be selected; the null check guards the list even though the
            // field is initialised at declaration.
            mPartsView.clearAnimation();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim);
            mPartsView.startAnimation(shake);
            GlobalUtil.shortToast(this, getString(R.string.repurchase_application_parts_null));
            return false;
        }
        // Every field has passed, so requestPublishRepurchase can rely on mCategoryId,
        // mQualitySelect, at least one part and at least three uploaded photos.
        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The category is written only when non-empty, and the photo arrays only when at least one
        // photo exists, so restore must accept missing keys.
        if (outState != null) {
            if (!TextUtils.isEmpty(mCategoryId)) {
                outState.putString("category", mCategoryId);
            }
            // 存储已展示图片 LocalUri
            saveImgLocalUriToInstanceState("mImgLocalUri", outState);
            // 存储已展示图片 ServerUrl
            saveImgServerUrlToInstanceState("mImgServerUrl", outState);
        }
        // The activity's own keys are added before the superclass saves its state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // initSubViews has already created the adapter by this point, which is why mDatas is read
        // here without a null check on the adapter.
        super.onRestoreInstanceState(savedInstanceState);
        ZLog.i(TAG, "onRestoreInstanceState" + (mSelectImagesAdapter.mDatas == null ? "null" : mSelectImagesAdapter.mDatas.size()));
        // 重绘 所展示的图片
        mCategoryId = savedInstanceState.getString("category", "");
        // Local uris and server URLs travel as two parallel arrays that are rebuilt by index into
        // Photo objects.
        String[] strArrayLocal = savedInstanceState.getStringArray("mImgLocalUri");
        String[] strArrayServer = savedInstanceState.getStringArray("mImgServerUrl");
        // Nothing is restored unless both arrays are present; for example, with no photos saved,
        // neither key exists and the list stays as it is.
        if (strArrayLocal != null && strArrayServer != null) {
            if (strArrayLocal.length > 0) {
                if (mSelectImagesAdapter.mDatas == null)
                    mSelectImagesAdapter.mDatas = new ArrayList<>();
                // Index i of the local array is paired with index i of the server array, which
                // matches the order in which the two save methods wrote them.
                for (int i = 0; i < strArrayLocal.length; i++) {
                    Photo srcPhoto = new Photo();
                    srcPhoto.uri = Uri.parse(strArrayLocal[i]);
                    srcPhoto.serverUrl = strArrayServer[i];
                    mSelectImagesAdapter.mDatas.add(srcPhoto);
                }
                mSelectImagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true only when it wrote an array; the caller ignores the result and relies on the
     * missing key on restore instead.
     */
    boolean saveImgServerUrlToInstanceState(String key, Bundle outData) {
        if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String[] strArray = new String[mSelectImagesAdapter.mDatas.size()];
            for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++) {
                // Each entry copies serverUrl into a new String built by StringBuilder, at the
                // same index as the matching local uri.
                strArray[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).serverUrl).toString(); // deep copy
            }
            outData.putStringArray(key, strArray);
            return true;
        }
        return false;
    }

    /**
     * Written in the same order as the server URLs so that restore can pair them by position.
     */
    boolean saveImgLocalUriToInstanceState(String key, Bundle outData) {
        if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String[] strArray = new String[mSelectImagesAdapter.mDatas.size()];
            for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++) {
                // Stores the uri in text form, because the Bundle holds a string array and restore
                // parses it back with Uri.parse.
                strArray[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).uri.toString()).toString(); // deep copy
            }
            outData.putStringArray(key, strArray);
            return true;
        }
        return false;
    }

    /**
     * 发布上架回购申请请求
     */
    private void requestPublishRepurchase() {
        //品牌
        String brand = mPublishBrand.getText().toString().trim();
        //型号
        String model = mPublishType.getText().toString().trim();
        //期望价格
        String expectPrice = mPublishExpectedPrice.getText().toString().trim();
        //描述
        String describe = mPublishDesc.getText().toString().trim();
        // Sized from mDatas without null checks, relying on checkPublishContent having already
        // confirmed at least three photos.
        String[] pictureUrls = new String[mSelectImagesAdapter.mDatas.size()];
        for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++) {
            pictureUrls[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).serverUrl).toString();
        }

        // The returned handle replaces any earlier one, and only the latest request is stopped in
        // onDestroy.
        mPublishRepurchaseRequest = NetService.requestPublishRepurchase(
                mCategoryId,
                brand, model,
                expectPrice,
                describe,
                mQualitySelect,
                mPartsSelect,
                pictureUrls,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        // Each of the three callbacks dismisses the loading dialog first, so it
                        // closes on server error, network error and any reply.
                        dismissDialog();
                        GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String body) {
                        dismissDialog();
                        ZLog.e(TAG, body);
                        try {
                            JSONObject json = new JSONObject(body);
                            JSONObject dataObj = json.optJSONObject("data");
                            // getJSONObject throws when message is missing, which sends the reply
                            // to the data-error toast in the catch block.
                            JSONObject messageObj = json.getJSONObject("message");
                            int code = messageObj.optInt("code", -1);
                            // Code 1 is success; the counterPurchaseNum is read from data with an
                            // empty default, and data is read with optJSONObject, so it is null
                            // when the reply lacks it.
                            if (code == 1) {    //成功
                                //获取到回购订单ID
                                String mCounterPurchaseNum = dataObj.optString("counterPurchaseNum", "");
                                //显示回购申请已提交对话框
                                showRepurchaseDialog(mCounterPurchaseNum);
                            } else {
                                // Falls back to the generic data-error text when the reply has no
                                // userMsg.
                                String codeMsg = messageObj.optString("userMsg", getString(R.string.common_tip_data_error)); // 错误提示
                                handleErrorCode(code, codeMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Covers unparseable bodies and a missing message object alike with
                            // the same generic toast.
                            GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_data_error));
                        }
                    }
                }
        );
    }

    /**
     * 错误码输出
     */
    private void handleErrorCode(int code, String errMessage) {
        // Codes 1000 and 1002 both ask the user to log in again; any other non-success code only
        // shows its message.
        switch (code) {
            case 1000:
            case 1002:
                // The relogin dialog shows the server's message and offers to open the login
                // screen.
                showReLoginDialog(errMessage);
                break;
            default:
                GlobalUtil.shortToast(this, errMessage);
                break;
        }
    }

    /**
     * 展示回购申请已提交对话框
     */
    private void showRepurchaseDialog(String mCounterPurchaseNum) {
        CommonPublishSuccessDialog alertDialog = new CommonPublishSuccessDialog(this);
        // Confirming dismisses the dialog and opens the main activity, which takes the user away
        // from this form.
        alertDialog.setOnClickListener(dialog -> {
            dialog.dismiss();
            GlobalUtil.openMainActivity(PublishRepurchaseActivity.this);
        }).show();
    }

    private void showReLoginDialog(String errMessage) {
        CommonReloginDialog alertDialog = new CommonReloginDialog(this);
        // Ensure opens the login screen and then dismisses; close only dismisses and leaves the
        // form as it was.
        alertDialog.setContentText(errMessage).setOnClickListener(new CommonReloginDialog.OnClickListener() {
            @Override
            public void onEnsureClick(Dialog dialog) {
                GlobalUtil.openLoginActivity(PublishRepurchaseActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 查询本地存储的品类列表
     */
    ModelCategoryItem getCategoryItemFromLocal(String categoryId) {
        ModelCategoryItem appCompatTextView = null;
        // Returns null before reading storage when the id is empty, and the caller then shows an
        // empty category name.
        if (TextUtils.isEmpty(categoryId))
            return null;
        // 获取手机内部本地储存的品类列表
        String localsaveCategories = UserSettingsManager.getCategoryInfo(PublishRepurchaseActivity.this);
        // A stored value that is not valid JSON is caught below and gives null, the same result as
        // no match.
        try {
            JSONObject jsonData = new JSONObject(localsaveCategories);
            JSONArray categories = jsonData.optJSONArray("categories");
            if (categories != null && categories.length() > 0) {
                // A linear scan that stops at the first entry whose categoryId equals the given
                // id, so a duplicate id later in the array is never reached.
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.optJSONObject(i);
                    String categoryIdLocal = category.optString("categoryId", "");
                    if (categoryId.equals(categoryIdLocal)) {
                        appCompatTextView = ModelCategoryItem.fromJson(category);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null unless a matching entry was found and converted by ModelCategoryItem.fromJson.
        return appCompatTextView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending submit so its callbacks do not run against a destroyed activity.
        if (mPublishRepurchaseRequest != null)
            mPublishRepurchaseRequest.stopRequest();
    }

    /**
     * Shows the uploaded photos plus one trailing add cell; with no photos it shows a single
     * placeholder cell that opens the album in the same way.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter {
        public List<Photo> mDatas;

        /**
         * TYPE_IMAGE_ADD_BTN and TYPE_NULL inflate the same layout; they differ only in whether
         * any photos exist.
         */
        private static final int TYPE_IMAGE_ADD_BTN = 0;
        private static final int TYPE_IMAGE = 1;
        private static final int TYPE_NULL = 2;

        public SelectedPhotoAdapter() {
            ZLog.i(TAG, "SelectedPhotoAdapter is in");
            // Ids are positions (see getItemId), so an id follows its slot, not a particular
            // photo.
            setHasStableIds(true);
            mDatas = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type chosen by getItemViewType picks the holder class, and onBindViewHolder
            // casts using the same type.
            if (viewType == TYPE_NULL) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                return new ViewHolderNullView(itemView);
            } else if (viewType == TYPE_IMAGE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_imageview, parent, false);
                return new ViewHolderPreviewImage(itemView);
            } else {
                // Any type other than TYPE_NULL and TYPE_IMAGE falls here, which in practice is
                // TYPE_IMAGE_ADD_BTN.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                return new ViewHolderAddImage(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position so that the cast always matches the holder
            // made for that type.
            int viewType = getItemViewType(position);
            if(viewType == TYPE_NULL) {
                ((ViewHolderNullView)holder).bind(position);
            } else if (viewType == TYPE_IMAGE) {
                ((ViewHolderPreviewImage)holder).bind(position);
            } else {
                ((ViewHolderAddImage)holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the photo count for the trailing cell; with 3 photos there are 4 items
            // and with none there is 1.
            return mDatas == null ? 0 : mDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With an empty list the single slot at position 0 is the placeholder.
            if (mDatas == null || mDatas.size() == 0) {
                return TYPE_NULL;
            }
            // The slot just past the last photo is the add cell; with 3 photos, positions 0 to 2
            // are images and position 3 is the add cell.
            if (position == mDatas.size()) {
                return TYPE_IMAGE_ADD_BTN;
            } else {
                return TYPE_IMAGE;
            }
        }

        @Override
        public long getItemId(int position) {
            // Position-based ids are unique because each position appears once in the list.
            return position;
        }

        class ViewHolderAddImage extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;

            ViewHolderAddImage(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);
            }

            public void bind(int i) {
                // The listener ignores the position it receives; every instance opens the album.
                mPreviewAddImg.setOnClickListener(new OnClickListener(i));
            }
        }

        class ViewHolderPreviewImage extends RecyclerView.ViewHolder {
            private PressedImageView mPreviewImg;
            ViewHolderPreviewImage(@NonNull View itemView) {
                super(itemView);
                mPreviewImg = itemView.findViewById(R.id.preview_img);
            }

            public void bind(int i) {
                // The index is a photo position, which getItemViewType guarantees is smaller than
                // mDatas.size().
                Photo srcPhoto = mDatas.get(i);
                // Glide loads from the local uri, not from the server URL, and cross-fades the
                // image into the cell.
                Glide.with(PublishRepurchaseActivity.this).load(srcPhoto.uri).transition(DrawableTransitionOptions.withCrossFade()).into(mPreviewImg);
                // Tapping a preview opens the album to add more photos, the same action as the add
                // cell.
                mPreviewImg.setOnClickListener(new OnClickListener(i));
            }
        }

        /**
         * Shared by all three cell types; the photo count at tap time decides how many more photos
         * the album may return.
         */
        class OnClickListener implements View.OnClickListener {

            int mPosition;

            public OnClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // Remaining capacity is the cap minus the current count; for example, with 17
                // photos the album allows 3 more.
                int capacity = MAX_SELECT_PIC_NUM;
                if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null) {
                    capacity = MAX_SELECT_PIC_NUM - mSelectImagesAdapter.mDatas.size();
                }
                // Once 20 photos are held, a toast is shown and the album is not opened.
                if (capacity <= 0) {
                    GlobalUtil.shortToast(PublishRepurchaseActivity.this,  getString(R.string.publish_tips_uploads_images_outofindex));
                    return;
                }
                // Video and puzzle are off, the album starts with the camera option, and the
                // original-image option is offered; the result returns to onActivityResult under
                // the shared request code.
                EasyPhotos
                        .createAlbum(PublishRepurchaseActivity.this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.velbevan.pinshe.easyphotos.sample.fileprovider")
                        .setCount(capacity)
                        .setVideo(false)
                        .setPuzzleMenu(false)
                        .setCameraLocation(0)
                        .setOriginalMenu(true, false, "清晰原图，查验更精细")
                        .start(REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS);
                // Hides the keyboard so it does not stay over the form when the user returns from
                // the album.
                KeyboardUtils.hideSoftInput(PublishRepurchaseActivity.this);
            }
        }

        class ViewHolderNullView extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;

            ViewHolderNullView(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);
            }

            /**
             * Used only while the photo list is empty; it opens the album with the full capacity
             * of 20.
             */
            public void bind(int i) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(i));
            }
        }
    }

    /**
     * Holds no selection itself; convert reads the activity's fields, so callers must update
     * mQualitySelect or mPartsSelect before notifying the adapter.
     */
    class SelectStatusAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private boolean isSingleSelect;
        SelectStatusAdapter(List<String> items, boolean isSingleSelect) {
            // Both chip lists use the same item layout and text view id.
            super(R.layout.item_repurchase_application_quality, items);
            this.isSingleSelect = isSingleSelect;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String s) {
            baseViewHolder.setText(R.id.item_repurchase_quality, s);
            // Single-select compares the label with mQualitySelect, which is null until the first
            // tap, so no chip starts highlighted.
            if (isSingleSelect) {
                if (s.equals(mQualitySelect)) {
                    baseViewHolder.setBackgroundRes(R.id.item_repurchase_quality, R.drawable.shape_common_black_button);
                    baseViewHolder.setTextColor(R.id.item_repurchase_quality, getResources().getColor(R.color.white));
                } else {
                    baseViewHolder.setBackgroundRes(R.id.item_repurchase_quality, R.drawable.shape_common_repurchase_quality_button);
                    baseViewHolder.setTextColor(R.id.item_repurchase_quality, getResources().getColor(R.color.repurchase_order_quality_normal));
                }
            } else {
                // Multi-select highlights each label found in mPartsSelect, so any number of chips
                // can be highlighted at once.
                if (mPartsSelect.contains(s)) {
                    baseViewHolder.setBackgroundRes(R.id.item_repurchase_quality, R.drawable.shape_common_black_button);
                    baseViewHolder.setTextColor(R.id.item_repurchase_quality, getResources().getColor(R.color.white));
                } else {
                    baseViewHolder.setBackgroundRes(R.id.item_repurchase_quality, R.drawable.shape_common_repurchase_quality_button);
                    baseViewHolder.setTextColor(R.id.item_repurchase_quality, getResources().getColor(R.color.repurchase_order_quality_normal));
                }
            }
        }
    }

    /**
     * Uploads one batch of photos and appends each photo to the adapter only after the server
     * returns its URL.
     */
    class UploadImageTask implements Runnable {
        ArrayList<Photo> srcPhotos;

        public UploadImageTask(ArrayList<Photo> srcPhotos) {
            this.srcPhotos = srcPhotos;
        }

        @Override
        public void run() {
            // Upload uses each photo's file path, while the preview uses its uri.
            String[] strArray = new String[srcPhotos.size()];
            for (int i = 0; i < srcPhotos.size(); i++) {
                strArray[i] = new StringBuilder(srcPhotos.get(i).path).toString();
            }
            ZLog.i(TAG, "开始上传");
            // Shown before sending and dismissed in every callback that ends the upload; progress
            // callbacks only log.
            showLoadingDialog();
            // The server's downloadUrls are expected in the same order as the paths sent here.
            NetService.sendImagesToServer(strArray, new FilesUploader.FileUploadCallback() {
                @Override
                public void onServerError() {
                    ZLog.i(TAG, "onServerError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG, "onNetworkError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onProcessing(long sendBytes, long totalBytes) {
                    ZLog.i(TAG, String.valueOf(sendBytes) + "," + String.valueOf(totalBytes));
                }

                @Override
                public void onResponse(String body) {
                    ZLog.i(TAG, body);
                    dismissDialog();
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONObject messageObj = json.getJSONObject("message");
                        int code = messageObj.optInt("code", -1);
                        String codeMsg = messageObj.optString("userMsg", "");    // 错误提示

                        // Photos are added only on code 1; on any other code the whole batch is
                        // dropped and userMsg is shown, or an empty string when it is missing.
                        if (code == 1) {
                            // 成功
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                // Pairs URLs with photos by index: 3 photos and 3 URLs add all
                                // three, while 3 photos and 2 URLs add only the first two.
                                JSONArray downloadUrlArr = dataObj.optJSONArray("downloadUrls");
                                for (int i = 0; i < downloadUrlArr.length(); i++) {
                                    String mImageServiceUrl = downloadUrlArr.optString(i, ""); // 服务器路径
                                    // Surplus URLs beyond the photos sent are ignored.
                                    if (i < srcPhotos.size()) {
                                        Photo photo = srcPhotos.get(i);
                                        photo.serverUrl = mImageServiceUrl;
                                        mSelectImagesAdapter.mDatas.add(photo);
                                    }
                                }
                                // Redraws the whole grid so the add cell moves to the new end of
                                // the list.
                                mSelectImagesAdapter.notifyDataSetChanged();
                            } else {
                                GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_data_error)); // 错误提示
                            }
                        } else {
                            //显示错误信息
                            GlobalUtil.shortToast(PublishRepurchaseActivity.this, codeMsg); // 错误提示
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or has no message object, ends here and no
                        // photos are added.
                        GlobalUtil.shortToast(PublishRepurchaseActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            });
        }
    }
}
