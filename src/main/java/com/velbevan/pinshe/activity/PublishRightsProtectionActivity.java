/*
 * Lets the user write a title and a message, attach pictures, and submit them against the
 * appraisal order named in the launching Intent. Photos picked in the EasyPhotos album come back
 * through onActivityResult and are uploaded at once by UploadImageTask. Only when the server
 * returns download URLs are they added to the adapter's list, each Photo then carrying both its
 * local uri and its serverUrl. The publish button validates the form and sends the order number,
 * server URLs, title and message; on success it opens the community detail screen and finishes
 * with RESULT_OK. The photo list and order number survive recreation as parallel string arrays in
 * the saved state.
 */
package com.velbevan.pinshe.activity;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.widget.PressedImageView;
import com.velbevan.httpmanagerv2.FilesUploader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.GlideEngine;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.RightsProtectionInfo;
import com.velbevan.pinshe.ui.CommonReloginDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData reads mType, which handleIntent sets from initSubViews, so initSubViews must run before
 * initData for the labels to match the order type.
 */
public class PublishRightsProtectionActivity extends BaseActivity {
    public static final String TAG = "PublishRightsProtectionActivity";

    /**
     * Passed to the album's start call and matched in onActivityResult, so both sides must use
     * this same value.
     */
    public static final int REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS = 1000;
    /**
     * Upper bound on pictures per post; the add-cell click passes 9 minus the number already held
     * as the album's selection count, e.g. 4 held leaves 5.
     */
    private static final int MAX_SELECT_PIC_NUM = 9;

    private TextView mHeaderTitle;
    private EditText mPublishTitle;
    private TextView mPublishCount;
    private TextView mPublishMessage;
    private RecyclerView mPublishImages;
    private SelectedPhotoAdapter mSelectImagesAdapter;
    private TextView mPublishButton;
    private TextView mPublishUploadImagesDesc;
    /**
     * Comes from the Intent or from restored state, and is sent as the order identifier in the
     * publish request.
     */
    private String mAppraisalOrderNum;
    /**
     * Compared with AppraisalOrder.REAL to choose comment labels over forward labels; any other
     * value, null included, takes the forward branch.
     */
    private String mType;

    /**
     * Kept so onDestroy can stop the publish request if it is still in flight.
     */
    private NetworkUtil.AsyncHttpRequest mPublishRightsProtectionRequest;

    /**
     * Each extra is copied only when present, so a missing key leaves the field unchanged (null on
     * first creation).
     */
    private void handleIntent() {
        Intent intent=getIntent();
        if(intent.hasExtra("type"))
            mType=intent.getStringExtra("type");
        if(intent.hasExtra("appraisalOrderNum"))
            mAppraisalOrderNum=intent.getStringExtra("appraisalOrderNum");
    }

    @Override
    protected void initSubViews() {
        // Runs first so mType and mAppraisalOrderNum are set before initData picks labels.
        handleIntent();
        mHeaderTitle=findViewById(R.id.header_title);
        mPublishTitle=findViewById(R.id.rights_protection_publish_title);
        mPublishCount=findViewById(R.id.rights_protection_publish_title_count);
        mPublishMessage=findViewById(R.id.rights_protection_publish_message);
        mPublishImages=findViewById(R.id.rights_protection_upload);
        mPublishButton=findViewById(R.id.rights_protection_publish);
        mPublishUploadImagesDesc=findViewById(R.id.rights_protection_upload_desc);

        // The adapter starts with an empty list, so the grid first shows a single add-button cell.
        mSelectImagesAdapter=new SelectedPhotoAdapter();
        // Four columns; nine photos plus the trailing add cell make ten cells over three rows.
        GridLayoutManager gridLayoutManager=
                new GridLayoutManager(this,4);
        mPublishImages.setLayoutManager(gridLayoutManager);
        mPublishImages.setAdapter(mSelectImagesAdapter);
    }

    @Override
    protected void initData() {
        // A REAL order uses comment strings throughout; checkPublishContent repeats the same
        // choice for its missing-picture toast.
        if(AppraisalOrder.REAL.equals(mType)){
            mHeaderTitle.setText(R.string.order_detail_comment);
            mPublishButton.setText(R.string.order_detail_comment);
            mPublishUploadImagesDesc.setText(R.string.rights_protection_upload_images_comment);
        }else{
            mHeaderTitle.setText(R.string.order_detail_forward);
            mPublishButton.setText(R.string.rights_protection_publish);
            mPublishUploadImagesDesc.setText(R.string.rights_protection_upload_images);
        }
        // Starts the counter at zero; afterTextChanged keeps it equal to the title length from
        // then on.
        mPublishCount.setText(getString(R.string.rights_protection_publish_title_word_num,0));

        KeyboardUtils.showSoftInput(mPublishTitle);
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        // The loading dialog is shown only when validation passes, and every callback of the
        // publish request dismisses it.
        mPublishButton.setOnClickListener((v)->{
            if (checkPublishContent()){
                showLoadingDialog();
                requestPublishRightsProtection();
            }
        });

        mPublishTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters including spaces, while validation trims, e.g. a title of
                // two spaces and "a" shows 3 yet passes as "a".
                mPublishCount.setText(getString(R.string.rights_protection_publish_title_word_num,s.length()));
            }
        });
    }


    @Override
    protected int intView() {
        return R.layout.activity_publish_rights_protection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if(requestCode == REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS && resultCode==RESULT_OK)  {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if(resultPhotos != null && resultPhotos.size()>0) {
                if(mSelectImagesAdapter == null)
                    mSelectImagesAdapter = new SelectedPhotoAdapter();

                if (mSelectImagesAdapter.mDatas == null)
                    mSelectImagesAdapter.mDatas = new ArrayList<>();
                // The clone is shallow, so the task gets its own list but shares the Photo
                // objects, whose serverUrl it sets later. run() is called directly, so the upload
                // is started from this thread. Photos are not shown here; they appear only after
                // the upload response adds them.
                UploadImageTask uploadImageTask = new UploadImageTask((ArrayList<Photo>) resultPhotos.clone());
                uploadImageTask.run();
            }
        }

    }

    /**
     * Checks title, message, picture presence and picture count in that order, and stops at the
     * first failure with a shake and a toast; whitespace-only text counts as empty because of
     * trim.
     */
    private boolean checkPublishContent(){
        if(TextUtils.isEmpty(mPublishTitle.getText().toString().trim())){
            // Clearing first restarts the shake if an earlier one is still playing.
            mPublishTitle.clearAnimation();
            mPublishTitle.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.rights_protection_publish_title_hint));
            return false;
        }
        if(TextUtils.isEmpty(mPublishMessage.getText().toString().trim())){
            mPublishMessage.clearAnimation();
            mPublishMessage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.rights_protection_publish_message_hint));
            return false;
        }
        if(mSelectImagesAdapter==null || mSelectImagesAdapter.mDatas==null || mSelectImagesAdapter.mDatas.size()==0){
            mPublishImages.clearAnimation();
            mPublishImages.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            if(AppraisalOrder.REAL.equals(mType))
                GlobalUtil.shortToast(this,getString(R.string.rights_protection_upload_images_comment));
            else
                GlobalUtil.shortToast(this,getString(R.string.rights_protection_upload_images));
            return false;
        }
        // At least three pictures are required, e.g. two uploaded photos fail here and three pass;
        // with the album cap this gives a range of 3 to 9.
        if(mSelectImagesAdapter.mDatas.size()<3){
            mPublishImages.clearAnimation();
            mPublishImages.startAnimation(AnimationUtils.loadAnimation(this,R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this,getString(R.string.rights_protection_upload_images_count));
            return false;
        }
        return true;
    }

    /**
     * mDatas holds only photos that finished uploading; one extra cell after them is the add
     * button. Item ids are positions because stable ids are enabled.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter {
        public List<Photo> mDatas;
        private static final int TYPE_IMAGE=1;
        private static final int TYPE_IMAGE_ADD_BTN=0;
        private static final int TYPE_NULL=2;
        public SelectedPhotoAdapter() {
            ZLog.i(TAG, "SelectedPhotoAdapter is in");
            setHasStableIds(true);
            mDatas=new ArrayList<>();
        }

        /**
         * An empty list gives its single cell TYPE_NULL; otherwise positions 0 to size-1 are
         * images and position size is the add button, e.g. with 2 photos cells 0 and 1 are images
         * and cell 2 is the add button.
         */
        @Override
        public int getItemViewType(int position) {
            if(mDatas==null || mDatas.size()==0) {
                return TYPE_NULL;
            }

            if(position == mDatas.size())
                return TYPE_IMAGE_ADD_BTN;
            else
                return TYPE_IMAGE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // TYPE_NULL inflates the same add-button layout as TYPE_IMAGE_ADD_BTN but wraps it in
            // its own holder.
            if (viewType==TYPE_NULL){
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view,parent,false);
                return new ViewHolderNullView(view);
            }
            if(viewType == TYPE_IMAGE) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_imageview,parent,false);
                return new ViewHolderPreviewImage(view);
            }else {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view,parent,false);
                return new ViewHolderAddImage(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if(viewType==TYPE_NULL){
                ((ViewHolderNullView)holder).bind(position);
            } else if(viewType == TYPE_IMAGE) {
                ((ViewHolderPreviewImage)holder).bind(position);
            } else {
                ((ViewHolderAddImage)holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // Always one cell more than the photos, so an empty list still shows the add cell; at
            // nine photos the add cell remains and its click shows the limit toast.
            return mDatas==null?0:(mDatas.size()+1);
        }

        @Override
        public long getItemId(int position) {
            // The id follows the slot, not the photo, so a photo that moves slots gets a new id.
            return position;
        }

        class ViewHolderPreviewImage extends RecyclerView.ViewHolder {
            private PressedImageView mPreviewImg;
            ViewHolderPreviewImage(@NonNull View view) {
                super(view);
                mPreviewImg=view.findViewById(R.id.preview_img);
            }
            public void bind(int position) {
                // getItemViewType picks TYPE_IMAGE only for positions below the list size, so this
                // get stays in range.
                Photo photo = mDatas.get(position);
                Glide.with(PublishRightsProtectionActivity.this).load(photo.uri).transition(DrawableTransitionOptions.withCrossFade()).into(mPreviewImg);
                // Tapping an existing picture opens the album just like the add cell does.
                mPreviewImg.setOnClickListener(new OnClickListener(position));
            }
        }

        class ViewHolderAddImage extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;
            ViewHolderAddImage(@NonNull View view) {
                super(view);
                mPreviewAddImg=view.findViewById(R.id.preview_add_img);
            }
            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));

            }
        }

        class ViewHolderNullView extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;
            ViewHolderNullView(@NonNull View view) {
                super(view);
                mPreviewAddImg=view.findViewById(R.id.preview_add_img);
            }
            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        /**
         * Every cell type uses this listener to open the album for the slots still free.
         */
        class OnClickListener implements View.OnClickListener {
            int mPosition;
            public OnClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // Free slots are 9 minus the photos held, e.g. 7 held leaves 2; with no adapter or
                // list all 9 are free.
                int maxSelectedNum=(mSelectImagesAdapter !=null && mSelectImagesAdapter.mDatas!=null)?
                        (MAX_SELECT_PIC_NUM -mSelectImagesAdapter.mDatas.size()): MAX_SELECT_PIC_NUM;
                if(maxSelectedNum <=0){
                    GlobalUtil.shortToast(PublishRightsProtectionActivity.this, getString(R.string.publish_tips_uploads_images_outofindex));
                    return;
                }

                // The album is limited to the free slots, with video and puzzle off, and its
                // result returns through onActivityResult under the request code. The authority
                // string must match a FileProvider declared for the app, or the camera cannot hand
                // back a file.
                EasyPhotos.createAlbum(PublishRightsProtectionActivity.this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.velbevan.pinshe.easyphotos.sample.fileprovider")
                        .setCount(maxSelectedNum)
                        .setVideo(false)
                        .setPuzzleMenu(false)
                        .setCameraLocation(0)
                        .setOriginalMenu(true, false, "清晰原图，查验更精细")
                        .start(REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS);
                // Hides the keyboard that initData opened for the title.
                KeyboardUtils.hideSoftInput(PublishRightsProtectionActivity.this);
            }
        }
    };

    /**
     * Stores the order number only when non-empty, and writes the photo data before calling super.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (!TextUtils.isEmpty(mAppraisalOrderNum))
                outState.putString("appraisalOrderNum", mAppraisalOrderNum);

            // Both arrays are built from the same list in the same order, so index i of one
            // matches index i of the other.
            saveImgLocalUriToInstanceState("mImgLocalUri", outState);
            saveImgServerUrlToInstanceState("mImgServerUrl", outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ZLog.i(TAG, "onRestoreInstanceState" + (
                (mSelectImagesAdapter.mDatas == null) ? "null" :
                        mSelectImagesAdapter.mDatas.size()));

        // Falls back to an empty string when the key is absent.
        mAppraisalOrderNum = savedInstanceState.getString("appraisalOrderNum", "");
        String[] mImgLocalUri = savedInstanceState.getStringArray("mImgLocalUri");
        String[] mImgServerUrl = savedInstanceState.getStringArray("mImgServerUrl");
        // Restores only when both arrays exist and the first is non-empty, pairing entry i of each
        // into one Photo. Only uri and serverUrl are set, the two fields binding and publishing
        // read. Restored photos are appended to whatever the list holds already.
        if (mImgLocalUri != null && mImgServerUrl != null && mImgLocalUri.length > 0) {
            if (mSelectImagesAdapter.mDatas == null)
                mSelectImagesAdapter.mDatas = new ArrayList<Photo>();
            for (int i = 0; i < mImgLocalUri.length; i++) {
                Photo photo = new Photo();
                photo.uri = Uri.parse(mImgLocalUri[i]);
                photo.serverUrl = mImgServerUrl[i];
                mSelectImagesAdapter.mDatas.add(photo);
            }
            mSelectImagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the array was written; when it returns false the key is absent and
     * the restore step skips the photos. Callers do not use the result.
     */
    boolean saveImgServerUrlToInstanceState(String key, Bundle outState) {
        if(mSelectImagesAdapter == null)
            return false;
        if (mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String mImgLocalUri[] = new String[mSelectImagesAdapter.mDatas.size()];
            for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++ ) {
                mImgLocalUri[i] = new String(mSelectImagesAdapter.mDatas.get(i).serverUrl);
            }
            outState.putStringArray(key, mImgLocalUri);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same as the server-URL save, but stores each photo's uri as a string for Uri.parse on
     * restore.
     */
    boolean saveImgLocalUriToInstanceState(String key, Bundle outState) {
        if(mSelectImagesAdapter == null)
            return false;
        if (mSelectImagesAdapter.mDatas != null && mSelectImagesAdapter.mDatas.size() > 0) {
            String mImgLocalUri[] = new String[mSelectImagesAdapter.mDatas.size()];
            for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++ ) {
                mImgLocalUri[i] = new String(mSelectImagesAdapter.mDatas.get(i).uri.toString());
            }
            outState.putStringArray(key, mImgLocalUri);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gathers the trimmed title and message and each photo's serverUrl in list order; validation
     * has already made sure 3 to 9 photos are held.
     */
    private void requestPublishRightsProtection(){
        String title=mPublishTitle.getText().toString().trim();
        String comment=mPublishMessage.getText().toString().trim();
        String mImgServerUrl[] = new String[mSelectImagesAdapter.mDatas.size()];
        for (int i = 0; i < mSelectImagesAdapter.mDatas.size(); i++ ) {
            mImgServerUrl[i] = new String(mSelectImagesAdapter.mDatas.get(i).serverUrl);
        }
        // The handle is kept so onDestroy can stop the request.
        mPublishRightsProtectionRequest= NetService.requestPublishRightsProtection(mAppraisalOrderNum, mImgServerUrl, title, comment, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishRightsProtectionActivity.this,getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishRightsProtectionActivity.this,getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                // The dialog is dismissed first on every callback path, whatever the outcome.
                dismissDialog();
                ZLog.e(TAG,response);
                JSONObject json;
                try {
                    json=new JSONObject(response);
                    JSONObject data= json.optJSONObject("data");
                    // A missing "message" object throws and ends in the data-error toast; a
                    // missing code becomes -1, which handleErrorCode treats as a plain toast.
                    JSONObject status=json.getJSONObject("message");
                    int code = status.optInt("code", -1);
                    // Code 1 parses the data into RightsProtectionInfo, opens its detail page,
                    // returns RESULT_OK with network_code 1, and closes this screen.
                    if(code == 1) {
                        RightsProtectionInfo info = RightsProtectionInfo.fromJson(data);
                        GlobalUtil.openCommunityDetailActivity(PublishRightsProtectionActivity.this,info.rightsProtectionId);
                        Intent intent = new Intent();
                        intent.putExtra("network_code", code);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        // Without a server message the generic data-error text is shown.
                        String userMsg = status.optString("userMsg", getString(R.string.common_tip_data_error));
                        handleErrorCode(code, userMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(PublishRightsProtectionActivity.this,getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    /**
     * Codes 1000 and 1002 open the re-login dialog and keep the screen; 3001, 7000 and 7003 toast,
     * return RESULT_OK with the code in network_code and finish; any other code only toasts. The
     * caller can tell success from these by network_code being 1.
     */
    private void handleErrorCode(int code, String userMsg) {
        if(code == 1000 || code == 1002) {
            showReLoginDialog(userMsg);
        } else if(code == 3001 || code == 7000 ||
                code == 7003) {
            GlobalUtil.shortToast(PublishRightsProtectionActivity.this, userMsg);
            Intent intent = new Intent();
            intent.putExtra("network_code", code);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            GlobalUtil.shortToast(PublishRightsProtectionActivity.this, userMsg);
        }
    }

    /**
     * Confirming opens the login screen and dismisses; closing only dismisses; this screen stays
     * open either way.
     */
    private void showReLoginDialog(String userMsg) {
        CommonReloginDialog commonReloginDialog = new CommonReloginDialog(this);
        commonReloginDialog.setContentText(userMsg)
                .setOnClickListener(new CommonReloginDialog.OnClickListener() {
                    @Override
                    public void onEnsureClick(Dialog dialog) {
                        GlobalUtil.openLoginActivity(PublishRightsProtectionActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCloseClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Stops the publish request only if one was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPublishRightsProtectionRequest != null)
            mPublishRightsProtectionRequest.stopRequest();
    }

    /**
     * Uploads one batch of picked photos and, on success, gives each its server URL and appends it
     * to the adapter list.
     */
    class UploadImageTask implements Runnable {
        ArrayList<Photo> srcPhotos;
        public UploadImageTask(ArrayList<Photo> srcPhotos) {
            this.srcPhotos = srcPhotos;
        }

        @Override
        public void run() {
            // Collects each Photo's file path in pick order; the reply's URLs are matched back by
            // the same index.
            String srcPhotoPath[] = new String[srcPhotos.size()];
            for (int i = 0; i < srcPhotos.size(); i++ ) {
                srcPhotoPath[i] = new String(srcPhotos.get(i).path);
            }
            ZLog.i(TAG, "开始上传");
            // Every callback except onProcessing dismisses this dialog.
            showLoadingDialog();
            NetService.sendImagesToServer(srcPhotoPath, new FilesUploader.FileUploadCallback() {
                @Override
                public void onServerError() {
                    ZLog.i(TAG, "onServerError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishRightsProtectionActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG, "onNetworkError");
                    dismissDialog();
                    GlobalUtil.shortToast(PublishRightsProtectionActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onProcessing(long bytesWritten, long totalSize) {
                    // Progress is only logged; no progress is shown to the user.
                    ZLog.i(TAG, bytesWritten + "," + totalSize);
                }

                @Override
                public void onResponse(String response) {
                    ZLog.i(TAG, response);
                    dismissDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject status=json.getJSONObject("message");
                        int code = status.optInt("code", -1);
                        String userMsg = status.optString("userMsg", "");
                        // URLs are paired with photos by index; extra URLs are skipped, and when
                        // fewer URLs arrive the trailing photos are never added, e.g. 3 photos and
                        // 2 URLs add two.
                        if (code == 1 ) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONArray downladUrls = data.optJSONArray("downloadUrls");
                                for (int i = 0; i < downladUrls.length(); i++) {
                                    String url = downladUrls.optString(i, "");
                                    if (i < srcPhotos.size()) {
                                        Photo photo = srcPhotos.get(i);
                                        photo.serverUrl = url;
                                        mSelectImagesAdapter.mDatas.add(photo);
                                    }
                                }
                                mSelectImagesAdapter.notifyDataSetChanged();

                            } else {
                                GlobalUtil.shortToast(PublishRightsProtectionActivity.this, getString(R.string.common_tip_data_error));
                            }
                        } else {
                            // A non-1 code shows the server's userMsg, which is empty when absent.
                            GlobalUtil.shortToast(PublishRightsProtectionActivity.this, userMsg);
                        }


                    } catch (JSONException e) {
                        // Malformed JSON or a missing "message" object shows the data-error toast,
                        // and no photos are added.
                        e.printStackTrace();
                        GlobalUtil.shortToast(PublishRightsProtectionActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            });
        }
    }
}
