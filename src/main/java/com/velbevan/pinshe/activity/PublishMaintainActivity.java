/*
 * Runs the screen where a user files a repair request for one product category: brand, model, a
 * description, at least three photos and one or more repair options, then submits it. The category
 * id comes from the launching intent or from saved state, and its display name is looked up in
 * locally cached category JSON. Photos picked in the album come back through onActivityResult.
 * UploadImageTask uploads them and, on success, appends each one with its server URL to
 * SelectedPhotoAdapter.mDatas. That list is the only photo store, read by the grid, by validation,
 * by save/restore and by the submit request; mOptionSelect is likewise shared between the chip
 * click handler and SelectStatusAdapter's rendering. initSubViews must run before initData and
 * initEvent, because they use the views and category id it sets.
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
 * 维修申请界面
 */
public class PublishMaintainActivity extends BaseActivity {
    public static final String TAG = "PublishMaintainActivity";
    /**
     * Cap on the total number of photos. The album is opened with the remaining allowance, so with
     * 5 photos already attached it lets the user pick 15 more.
     */
    private static final int MAX_SELECT_PIC_NUM = 20;             //最多只能选择20张照片
    /**
     * Passed to the album's start call and matched in onActivityResult to recognise the album's
     * returned selection.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS = 1000;

    private TextView mHeaderTitle;                                 //标题
    private TextView mPublishCategory;                             //维修申请商品类别
    private EditText mPublishBrand;                                //维修申请商品品牌
    private EditText mPublishType;                                 //维修申请商品型号
    private EditText mPublishDesc;                                 //维修申请商品描述
    private TextView mPublishDescCount;                            //维修申请商品描述字数统计
    private TextView mNewerGuide;                                  //新手指南
    private RecyclerView mPublishImages;                           //选择图片容器
    /**
     * Its public mDatas list holds only photos whose upload succeeded or that were restored from
     * saved state, so every entry should carry a server URL.
     */
    private SelectedPhotoAdapter mSelectImagesAdapter;             //选择图片Adapter

    private RecyclerView mMaintainOptionView;                       //维修选项
    /**
     * Labels in the same order as the chip list, so a clicked position maps straight to its label.
     */
    private List<String> mOption;                                   //维修选项备用数据
    /**
     * Labels the user has toggled on. Membership is tested by string equality, so two identical
     * labels in the array would toggle and render together.
     */
    private List<String> mOptionSelect = new ArrayList<>();         //维修选项选择列表
    private SelectStatusAdapter mSelectMaintainOptionAdapter;       //维修选项选择Adapter

    private LinearLayout mCustomerService;                          //联系客服
    private TextView mPublishMaintain;                            //发布按钮

    /**
     * Kept only so onDestroy can stop the publish request; image uploads get no handle here.
     */
    private NetworkUtil.AsyncHttpRequest mPublishMaintainRequest;       //发布申请
    /**
     * Null when the intent had no extra, and "" after a restore without one; either way
     * checkPublishContent refuses to submit.
     */
    private String mCategoryId;                                          //商品类别

    @Override
    protected int intView() {
        return R.layout.activity_apply_maintains;
    }

    /**
     * Reads the "category" extra only when present, leaving mCategoryId untouched otherwise.
     */
    private void handleIntent() {
        Intent  intent = getIntent();
        if(intent.hasExtra("category"))
        {
            mCategoryId = intent.getStringExtra("category");
        }
    }

    @Override
    protected void initSubViews() {
        // Runs before initData needs mCategoryId to resolve the category label.
        handleIntent();
        mHeaderTitle = findViewById(R.id.header_title);
        mPublishCategory = findViewById(R.id.apply_maintain_product_category);
        mPublishBrand = findViewById(R.id.apply_maintain_brand);
        mPublishType = findViewById(R.id.apply_maintain_type);
        mPublishDesc = findViewById(R.id.apply_maintain_describe);
        mPublishDescCount = findViewById(R.id.apply_maintain_describe_count);
        mNewerGuide = findViewById(R.id.apply_maintain_guide);
        mPublishImages = findViewById(R.id.apply_maintain_pictures);
        mMaintainOptionView = findViewById(R.id.apply_maintain_option);
        mCustomerService = findViewById(R.id.apply_maintain_customer_service);
        mPublishMaintain = findViewById(R.id.apply_maintain_submit);

        // Even with no photos the grid shows one cell, because getItemCount adds one slot for the
        // add button.
        mSelectImagesAdapter = new SelectedPhotoAdapter();
        GridLayoutManager manager = new GridLayoutManager(this,4);
        mPublishImages.setLayoutManager(manager);
        mPublishImages.setAdapter(mSelectImagesAdapter);


        // Pixel offsets from dimension resources, passed to the spacing decoration added to the
        // option chips below.
        int rightOffset = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_right);
        int bottomOffset = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_bottom);


        //设置维修选项数据
        mOption = Arrays.asList(getResources().getStringArray(R.array.apply_maintain_maintain_option_item));
        // Arrays.asList gives a fixed-size list; the labels are only read, never added or removed.
        mSelectMaintainOptionAdapter = new SelectStatusAdapter(mOption);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        // Row direction with wrapping lets chips of different widths flow onto new lines.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        mMaintainOptionView.setLayoutManager(layoutManager);
        mMaintainOptionView.setAdapter(mSelectMaintainOptionAdapter);
        //添加选项之间的间距
        mMaintainOptionView.addItemDecoration(new CommonSpacesItemDecoration(0,
                bottomOffset, 0, rightOffset));
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.apply_maintain_title);

        // A missing id, missing cache entry or unreadable cache yields null, and the label is then
        // filled with an empty name.
        ModelCategoryItem item = getCategoryItemFromLocal(mCategoryId);
        String categoryName = item == null ? "" : item.name;
        //设置维修申请商品类别
        mPublishCategory.setText(
                getString(R.string.repurchase_application_product_category,
                        categoryName)
        );
        //设置维修申请商品描述字数统计
        mPublishDescCount.setText(getString(R.string.repurchase_application_describe_count,0));
        //打开键盘
        KeyboardUtils.showSoftInput(mPublishBrand);
    }

    @Override
    protected void initEvent() {
        //返回
        addFinishActionTo(R.id.header_back);
        //申请指南
        mNewerGuide.setOnClickListener(v -> {
            // The guide URL is read from app config under "helpUrl" each time the link is clicked.
            String url = GlobalUtil.getConfigStringValue(this,"helpUrl");
            GlobalUtil.openPageWebview(PublishMaintainActivity.this, url,
                    getString(R.string.title_user_help));
        });
        //切换维修选项的选中状态
        mSelectMaintainOptionAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Toggles the clicked label in or out of mOptionSelect, then rebinds every chip so
            // convert repaints its colours from the updated list.
            String status = mOption.get(position);
            if(mOptionSelect.contains(status)) {
                mOptionSelect.remove(status);
            }else {
                mOptionSelect.add(status);
            }
            mSelectMaintainOptionAdapter.notifyDataSetChanged();
        });
        //联系客服
        mCustomerService.setOnClickListener(v -> GlobalUtil.openContactCustomerServiceActivity(this));
        //发布按钮
        mPublishMaintain.setOnClickListener(v -> {
            // The loading dialog appears only once validation passes; each of the three request
            // callbacks dismisses it.
            if(checkPublishContent()) {
                showLoadingDialog();
                requestPublishMaintain();
            }
        });
        //统计输入字数
        mPublishDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw length including spaces, while validation trims, so a description of
                // only spaces shows a non-zero count yet is still rejected.
                mPublishDescCount.setText(getString(R.string.repurchase_application_describe_count, s.length()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled album, is ignored.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS && resultCode == Activity.RESULT_OK) {
            //获取 resultPhotos 返回的已选图片
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // An empty or missing selection leaves the current photos unchanged.
            if (resultPhotos != null && resultPhotos.size() > 0) {
                // Guards so the upload callback always has a list to append to.
                if (mSelectImagesAdapter == null) {
                    mSelectImagesAdapter = new SelectedPhotoAdapter();
                }
                if (mSelectImagesAdapter.mDatas == null) {
                    mSelectImagesAdapter.mDatas = new ArrayList<>();
                }
                // ArrayList.clone gives the task its own list while sharing the Photo objects,
                // which the callback then fills with server URLs. run() is called directly on this
                // thread rather than handed to an executor.
                Runnable task = new UploadImageTask((ArrayList<Photo>) resultPhotos.clone());
                task.run();
            }
        }
    }

    /**
     * 检测上传的维修申请发布内容
     */
    private boolean checkPublishContent() {
        // Checks run in a fixed order, and only the first failure is reported: the offending view
        // shakes, a toast explains, and false is returned.
        if(TextUtils.isEmpty(mCategoryId)) {
            GlobalUtil.shortToast(this,getString(R.string.rights_protection_publish_title_hint));
            return false;
        }

        // Brand, model and description are trimmed first, so input made only of whitespace counts
        // as empty.
        if(TextUtils.isEmpty(mPublishBrand.getText().toString().trim())) {
            mPublishBrand.clearAnimation();
            mPublishBrand.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.repurchase_application_brand_hint));
            return false;
        }else if(TextUtils.isEmpty(mPublishType.getText().toString().trim())) {
            mPublishType.clearAnimation();
            mPublishType.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.repurchase_application_type_hint));
            return false;
        } else if(TextUtils.isEmpty(mPublishDesc.getText().toString().trim())) {
            mPublishDesc.clearAnimation();
            mPublishDesc.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.apply_maintain_describe_hint));
            return false;
        }else if((mSelectImagesAdapter == null ||
                (mSelectImagesAdapter.mDatas == null || mSelectImagesAdapter.mDatas.size() ==0) )) {
            // No photos at all gets its own message, separate from the too-few case.
            mPublishImages.clearAnimation();
            mPublishImages.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.repurchase_application_pictures_null));
            return false;
        }else if(mSelectImagesAdapter.mDatas.size() < 3) {
            // Minimum of three photos: with 2 uploaded this branch fails; with 3 it passes on to
            // the option check.
            mPublishImages.clearAnimation();
            mPublishImages.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.repurchase_application_pictures_size));
            return false;
        }
        else if(mOptionSelect == null || mOptionSelect.size() == 0) {
            // At least one repair option chip must be selected.
            mMaintainOptionView.clearAnimation();
            mMaintainOptionView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.apply_maintain_maintain_option_null));
            return false;
        }else {
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the category plus two arrays built from mDatas in the same order, so index i in
        // both arrays describes the same photo. With no photos neither array is written.
        if (outState != null) {
            if(!TextUtils.isEmpty(mCategoryId)) {
                outState.putString("category",mCategoryId);
            }
            // Both keys must match the ones read back in onRestoreInstanceState.
            saveImgLocalUriToInstanceState("mImgLocalUri", outState);
            saveImgServerUrlToInstanceState("mImgServerUrl", outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after initSubViews, so mSelectImagesAdapter already exists here.
        super.onRestoreInstanceState(savedInstanceState);
        ZLog.i(TAG,"onRestoreInstanceState" +
                (mSelectImagesAdapter.mDatas == null
                        ? "null"
                        : mSelectImagesAdapter.mDatas.size()));
        // Defaults to "" when nothing was saved, which still fails validation.
        mCategoryId = savedInstanceState.getString("category","");
        String[] localUris = savedInstanceState.getStringArray("mImgLocalUri");
        String[] serverUris = savedInstanceState.getStringArray("mImgServerUrl");
        // The arrays exist only if photos were saved. The loop walks localUris and indexes
        // serverUris at the same position, relying on both being written from the same list.
        if (localUris != null && serverUris != null && localUris.length > 0) {
            // 从Bundle恢复图片数据
            if (mSelectImagesAdapter.mDatas == null) {
                // Restored photos are appended to whatever the list already holds.
                mSelectImagesAdapter.mDatas = new ArrayList<>();
            }
            for (int i = 0; i < localUris.length; i++) {
                // Only uri and serverUrl are rebuilt; that is enough to preview the photo and to
                // submit it, since neither needs the local path.
                Photo tmp = new Photo();
                tmp.uri = Uri.parse(localUris[i]);
                tmp.serverUrl = serverUris[i];
                mSelectImagesAdapter.mDatas.add(tmp);
            }
            // 重新加载图片资源
            mSelectImagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 上传的服务器上Url序列保存到Bundle中
     * */
    boolean saveImgServerUrlToInstanceState(String key, Bundle outState) {
        // Returns false and writes nothing when there are no photos; the caller ignores the
        // result, and restore then finds no array.
        boolean retval = true;
        if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String[] paths = new String[mSelectImagesAdapter.mDatas.size()];
            for(int i = 0; i< mSelectImagesAdapter.mDatas.size(); i++) {
                paths[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).serverUrl).toString();
            }
            outState.putStringArray(key, paths);
        } else {
            retval = false;
        }
        return retval;
    }
    /**
     * 将本地Uri序列保存到Bundle中
     * */
    boolean saveImgLocalUriToInstanceState(String key, Bundle outState) {
        // Same rule as the server URL variant. Each Uri is stored as its string form and rebuilt
        // with Uri.parse on restore.
        boolean retval = true;
        if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String[] paths = new String[mSelectImagesAdapter.mDatas.size()];
            for(int i = 0; i< mSelectImagesAdapter.mDatas.size(); i++) {
                paths[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).uri.toString()).toString();
            }
            outState.putStringArray(key, paths);
        } else {
            retval = false;
        }
        return retval;
    }

    /**
     * 后台发布申请
     */
    private void requestPublishMaintain() {
        // The same trimmed values validation checked are the ones sent.
        String brand = mPublishBrand.getText().toString().trim();
        String type = mPublishType.getText().toString().trim();
        String description = mPublishDesc.getText().toString().trim();
        // The request carries server URLs in grid order, never local files, so photos must already
        // be uploaded before submitting.
        String[] ImageUrl = new String[mSelectImagesAdapter.mDatas.size()];
        for(int i = 0; i< mSelectImagesAdapter.mDatas.size(); i++) {
            ImageUrl[i] = new StringBuilder(mSelectImagesAdapter.mDatas.get(i).serverUrl).toString();
        }

        //后台请求发布维修申请
        mPublishMaintainRequest = NetService.requestPublishMaintain(mCategoryId,brand,type,description,
                mOptionSelect,ImageUrl,new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        // Every outcome dismisses the loading dialog shown by the submit click.
                        dismissDialog();
                        GlobalUtil.shortToast(PublishMaintainActivity.this,
                                getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishMaintainActivity.this,
                                getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String apiResponse) {
                        // The response holds a "message" object whose "code" equals 1 on success;
                        // any other code goes to handleErrorCode with the server's userMsg, or a
                        // generic data-error text when that is absent.
                        dismissDialog();
                        ZLog.e(TAG,apiResponse);
                        JSONObject jRoot = null;
                        try
                        {
                            jRoot = new JSONObject(apiResponse);
                            JSONObject jData = jRoot.optJSONObject("data");
                            // getJSONObject throws when "message" is missing, which lands in the
                            // catch and shows the data-error toast.
                            JSONObject jMsg = jRoot.getJSONObject("message");
                            int code = jMsg.optInt("code", -1);
                            if (code == 1)
                            {
                                // counterPurchaseNum falls back to "" when the field is absent.
                                String counterNum = jData.optString("counterPurchaseNum", "");
                                showPublishSuccessDialog(counterNum);
                            } else
                            {
                                String msg = jMsg.optString("userMsg", getString(R.string.common_tip_data_error));
                                handleErrorCode(code, msg);
                            }
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                            GlobalUtil.shortToast(PublishMaintainActivity.this,
                                    getString(R.string.common_tip_data_error));
                        }
                    }
                });
    }

    private void handleErrorCode(int code, String msg) {
        // Codes 1000 and 1002 open the re-login dialog with the server's text; every other code is
        // only toasted.
        if (code == 1000 || code == 1002)
        {//需要重新登录
            showReLoginDialog(msg);
        } else
        {
            GlobalUtil.shortToast(this, msg);
        }
    }

    /**
     * 显示发布成功对话框
     */
    private void showPublishSuccessDialog(String counterNum) {
        // Confirming dismisses the dialog and opens the main screen.
        new CommonPublishSuccessDialog(this)
                .setContentText(getString(R.string.dialog_maintain_message))
                .setOnClickListener(dialog -> {
                    dialog.dismiss();
                    GlobalUtil.openMainActivity(this);
                }).show();
    }

    /**
     * 显示重新登录对话框
     */
    private void showReLoginDialog(String msg) {
        // Confirm opens login, then dismisses. Close only dismisses, leaving the user on the form
        // with everything entered still in place.
        new CommonReloginDialog(this)
                .setContentText(msg)
                .setOnClickListener(new CommonReloginDialog.OnClickListener() {
                    @Override
                    public void onEnsureClick(Dialog dialog) {
                        GlobalUtil.openLoginActivity(PublishMaintainActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCloseClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * 从本地获取商品类别
     */
    ModelCategoryItem getCategoryItemFromLocal (String id) {
        // An empty id returns null at once, without reading the cache.
        if(TextUtils.isEmpty(id)) {
            return null;
        }
        ModelCategoryItem item = null;
        // Cached JSON with a "categories" array; a parse failure is caught and null is returned.
        String jsonStr = UserSettingsManager.getCategoryInfo(this);
        try
        {
            JSONObject jRoot = new JSONObject(jsonStr);
            JSONArray jCategory = jRoot.optJSONArray("categories");
            if (jCategory != null && jCategory.length() > 0)
            {
                for (int i = 0; i < jCategory.length(); i++)
                {
                    JSONObject jTemp = jCategory.optJSONObject(i);
                    // Linear scan that stops at the first entry whose categoryId string equals the
                    // id.
                    if (id.equals(jTemp.optString("categoryId", "")))
                    {
                        item = ModelCategoryItem.fromJson(jTemp);
                        break;
                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return item;

    }


    /**
     * Renders one chip per repair option. A chip's selected look is not stored per item; convert
     * decides it from mOptionSelect on each bind.
     */
    class SelectStatusAdapter extends BaseQuickAdapter<String ,BaseViewHolder> {


        SelectStatusAdapter(List<String> messages) {
            super(R.layout.item_maintain_content,messages);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            holder.setText(R.id.item_maintain,item);
            // Selected chips get the black background with white text, and unselected ones the
            // quality-button style.
            if(mOptionSelect.contains(item)) {
                holder.setBackgroundRes(R.id.item_maintain,R.drawable.shape_common_black_button);
                holder.setTextColor(R.id.item_maintain,getResources().getColor(R.color.white));
            }else {
                holder.setBackgroundRes(R.id.item_maintain,R.drawable.shape_common_repurchase_quality_button);
                holder.setTextColor(R.id.item_maintain,
                        getResources().getColor(R.color.repurchase_order_quality_normal));
            }
        }
    }

    /**
     * 图片选择列表适配器
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter{
        /**
         * Three view types: the trailing add button, a photo preview, and the lone add button
         * shown while no photos exist.
         */
        private final static int TYPE_IMAGE_ADD_BTN = 0; //图片选择添加按钮
        private final static int TYPE_IMAGE = 1; //预览图片
        private final static int TYPE_NULL = 2; //空View

        /**
         * Public and written directly by the activity, both on upload success and on restore; it
         * is the single source the grid, validation and submit all read.
         */
        public List<Photo> mDatas; //图片数据


        public SelectedPhotoAdapter(){
            ZLog.i(TAG,"SelectedPhotoAdapter is in");
            // Stable ids are simply positions, per getItemId.
            setHasStableIds(true);
            mDatas = new ArrayList<>();
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The empty-state cell uses the same add-button layout as the trailing add cell, but
            // through its own holder type.
            if(viewType == TYPE_NULL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                RecyclerView.ViewHolder vh = new ViewHolderNullView(view);

                return vh;
            }else if (viewType == TYPE_IMAGE) {
                //创建预览图片的布局
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_imageview, parent, false);
                RecyclerView.ViewHolder vh = new ViewHolderPreviewImage(view);

                return vh;
            } else {
                //创建"添加图片"按钮的布局
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                RecyclerView.ViewHolder vh = new ViewHolderAddImage(view);

                return vh;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder is cast by the view type for this position, which matches the type
            // onCreateViewHolder built it for.
            int type = getItemViewType(position);
            if (type == TYPE_NULL) {
                ViewHolderNullView nullViewHolder = (ViewHolderNullView) holder;
                nullViewHolder.bind(position);

            }else if (type == TYPE_IMAGE){
                //显示预览图片
                ViewHolderPreviewImage previewViewHolder = (ViewHolderPreviewImage) holder;
                previewViewHolder.bind(position);

            } else {
                //显示添加图片按钮
                ViewHolderAddImage addImageViewHolder = (ViewHolderAddImage) holder;
                addImageViewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // One cell per photo plus one for the add button: 3 photos give 4 cells, positions 0
            // to 2 previews and 3 the add button. An empty list gives 1 cell of TYPE_NULL.
            return mDatas == null ? 0 : mDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The empty check comes first, so position 0 of an empty list is TYPE_NULL rather than
            // TYPE_IMAGE_ADD_BTN.
            if(mDatas == null || mDatas.size() == 0){
                return TYPE_NULL;
            }else if (position == mDatas.size()) {
                //最后一个位置显示"添加图片"按钮
                return TYPE_IMAGE_ADD_BTN;
            }else {
                return TYPE_IMAGE;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids follow position, so a photo's id changes if items before it move.
            return position;
        }

        /**
         * 尚未选择图片时显示"添加图片"按钮的ViewHolder
         */

        class ViewHolderNullView extends RecyclerView.ViewHolder{
            private ImageView mPreviewAddImg; // 添加图片 按钮


            ViewHolderNullView(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);

            }

            public void bind(int position) {
                // Tapping the empty-state button opens the album with the full allowance.
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        /**
         * 点击图片项时打开相册的监听器
         */
        class OnClickListener implements View.OnClickListener{
            int mPosition;

            public OnClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // Remaining allowance is 20 minus photos already attached: with 18 attached the
                // album allows 2, and at 20 or more it only shows a toast.
                int maxSelectNum = MAX_SELECT_PIC_NUM;
                if (mSelectImagesAdapter != null && mSelectImagesAdapter.mDatas != null) {
                    maxSelectNum = maxSelectNum - mSelectImagesAdapter.mDatas.size();
                }
                if (maxSelectNum <= 0) {
                    GlobalUtil.shortToast(PublishMaintainActivity.this,
                            getString(R.string.publish_tips_uploads_images_outofindex));
                } else {
                    //打开手机相册
                    EasyPhotos.createAlbum(PublishMaintainActivity.this, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.velbevan.pinshe.easyphotos.sample.fileprovider")
                            .setCount(maxSelectNum)
                            .setVideo(false)
                            .setPuzzleMenu(false)
                            .setCameraLocation(0)
                            .setOriginalMenu(true, false, "清晰原图，查验更精细")
                            .start(REQUEST_CODE_TAKE_PHOTO_WITH_EASY_PHOTOS);
                    // The keyboard is hidden so it does not cover the screen when the album
                    // returns.
                    KeyboardUtils.hideSoftInput(PublishMaintainActivity.this);
                }
            }
        }

        /**
         * 显示"添加图片"按钮的ViewHolder
         */
        class ViewHolderAddImage extends RecyclerView.ViewHolder{
            private ImageView mPreviewAddImg; // 添加图片 按钮


            ViewHolderAddImage(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);

            }

            public void bind(int position) {
                // Tapping the trailing add cell opens the album with the remaining allowance.
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        /**
         * 显示"预览"图片的ViewHolder
         */
        class ViewHolderPreviewImage extends RecyclerView.ViewHolder{
            private PressedImageView mPreviewImg;   //显示图片

            ViewHolderPreviewImage(@NonNull View itemView) {
                super(itemView);
                mPreviewImg = itemView.findViewById(R.id.preview_img);

            }

            public void bind(int position) {
                // Safe indexing, because TYPE_IMAGE is only returned for positions below
                // mDatas.size().
                Photo photo = mDatas.get(position);

                Glide
                        .with(PublishMaintainActivity.this)
                        .load(photo.uri)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mPreviewImg);

                // Tapping a preview also opens the album to add more photos; it does not open a
                // full preview.
                mPreviewImg.setOnClickListener(new OnClickListener(position));
            }
        }
    }
    /**
     * 上传所选图片，成功后加入图片列表
     */
    class UploadImageTask implements Runnable {
        /**
         * The cloned selection; each Photo here gets its serverUrl filled in and is then added to
         * the grid.
         */
        ArrayList<Photo> srcPhotos;

        public UploadImageTask(ArrayList<Photo> photos) {
            srcPhotos = photos;
        }

        @Override
        public void run() {
            // Uploads use each photo's local file path, so only freshly picked photos can be
            // uploaded.
            String [] files = new String[srcPhotos.size()];
            for(int i = 0; i< srcPhotos.size(); i++) {
                files[i] = new StringBuilder(srcPhotos.get(i).path).toString();
            }
            ZLog.i(TAG,"开始上传");
            // The loading dialog stays up until one of the three terminal callbacks dismisses it.
            showLoadingDialog();
            NetService.sendImagesToServer(files, new FilesUploader.FileUploadCallback() {
                @Override
                public void onProcessing(long uploadedBytes, long totalBytes) {
                    // Progress is logged only; the UI shows nothing but the loading dialog.
                    ZLog.i(TAG,uploadedBytes + "," + totalBytes);
                }

                @Override
                public void onServerError() {
                    ZLog.i(TAG,"onServerError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishMaintainActivity.this,
                            getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG,"onNetworkError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishMaintainActivity.this,
                            getString(R.string.common_tip_network_error));
                }

                @Override
                public void onResponse(String result) {
                    ZLog.i(TAG,result);
                    dismissDialog();
                    try {
                        JSONObject root = new JSONObject(result);

                        // Success is "message.code" equal to 1; any other code toasts userMsg,
                        // which may be "".
                        JSONObject message = root.getJSONObject("message");
                        int code = message.optInt("code", -1);
                        String userMsg = message.optString("userMsg","");
                        if(code == 1) {
                            //上传成功
                            JSONObject data = root.optJSONObject("data");
                            if(data == null) {
                                GlobalUtil.shortToast(PublishMaintainActivity.this,
                                        getString(R.string.common_tip_data_error));
                            }else {
                                // URLs are matched to photos by index, so the server is assumed to
                                // return them in upload order. With 3 photos and 2 URLs only the
                                // first two are added; URLs beyond the photo count are ignored.
                                JSONArray jsonArray = data.optJSONArray("downloadUrls");
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    String url = jsonArray.optString(i,"");
                                    if(i < srcPhotos.size()) {
                                        Photo photo = srcPhotos.get(i);
                                        photo.serverUrl = url;
                                        // Appends to the existing list, so photos from earlier
                                        // uploads are kept.
                                        mSelectImagesAdapter.mDatas.add(photo);
                                    }
                                }
                                // A full refresh is used because the trailing add cell shifts
                                // position as photos are added.
                                mSelectImagesAdapter.notifyDataSetChanged();
                            }
                        }else {
                            //上传失败
                            GlobalUtil.shortToast(PublishMaintainActivity.this,userMsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        GlobalUtil.shortToast(PublishMaintainActivity.this,
                                getString(R.string.common_tip_data_error));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the publish request is stopped here; any image upload still in progress is left
        // running.
        if(mPublishMaintainRequest != null) {
            mPublishMaintainRequest.stopRequest();
        }
    }
}
