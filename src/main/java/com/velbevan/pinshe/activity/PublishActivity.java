/*
 * Screen for submitting an item for appraisal. It gathers photos into a four-column grid, uploads
 * them, creates an appraisal order and then, for new orders, a pay order. Launch data comes from a
 * deep-link URI or intent extras; it sets the category and optional brand info, and resubmit mode
 * is on whenever an old order number is present. SelectedPhotoAdapter owns the list of SeriesImage
 * entries: brand slots, passed-in URLs and UploadImageTask results all write into it, and
 * submission reads the uploaded URLs back from it. Payment runs from the create-order reply to the
 * pay dialog, the pay order, the WeChat request, a delayed confirm dialog, a status check, and
 * then a success or failed dialog, with an optional coupon taken off the price along the way.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.GlideEngine;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.BrandByCategoryInfo;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.bean.PayChannelsBean;
import com.velbevan.pinshe.bean.PaymentDataBean;
import com.velbevan.pinshe.bean.SeriesImage;
import com.velbevan.pinshe.ui.CommonComeFromDialog;
import com.velbevan.pinshe.ui.CommonExampleImageDialog;
import com.velbevan.pinshe.ui.CommonPayDialogV2;
import com.velbevan.pinshe.ui.CommonPayFailedDialog;
import com.velbevan.pinshe.ui.CommonPayResultConfirmDialog;
import com.velbevan.pinshe.ui.CommonPaySubmitSuccessDialog;
import com.velbevan.pinshe.ui.ItemDecoration;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ShareWeChatUtil;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between lifecycle methods, network callbacks and the nested adapter.
 * Callbacks run later and read whatever these hold at that moment, such as the checkbox states or
 * the order numbers.
 */
public class PublishActivity extends BaseActivity {
    public static final String TAG = "PublishActivity";
    /**
     * Created anew for each pay order that carries WeChat data, using the app id from that
     * response, and used once to send the pay request.
     */
    IWXAPI mIWXApi;
    View mNetworkErrorArea;
    View mReload;
    TextView mUserHelp;
    TextView mProtocal;
    RecyclerView mPreviewImgListView;

    //sub views
    View mHeaderBack;
    View mHeaderContainer;
    View mHeaderLine;
    ImageView mHeaderBackImg;
    TextView mHeaderTitle;

    //商品头部
    NetworkImageViewJianbian mLogo;
    TextView mName;
    TextView mPrice;
    TextView mBrand;

    //首席鉴定选项
    View mShouxiCheckBoxAree;
    /**
     * Its checked state selects the three-appraiser price and the "threeAppraiser" pay type;
     * unchecked means the single-appraiser price and "singleAppraiser". The pay dialog can flip it
     * to match the type the user paid for.
     */
    CheckBox mShouxiCheckBox;

    //商品产生途径
    EditText mBuyFrom;
    EditText mBuyPrice;
    EditText mBeizhu;
    TextView mSubmitBtn;
    TextView mInviteBtn;

    //优惠券相关
    RelativeLayout mCouponArea;
    TextView mCouponAmount;
    TextView mCouponCount;
    /**
     * A coupon is taken off the shown price only while this box is ticked; the pay order also
     * needs the coupon area to be visible before it sends the coupon id.
     */
    CheckBox mCouponSelectCheckbox;
    ImageView mCouponHongbaoLogo;
    ImageView mCouponRightLogo;
    //models
    ModelCategoryItem mCategoryItem = null;
    /**
     * Set from the URI or extras, used to look up the cached category item, and sent with every
     * pay order.
     */
    String mCategoryId = "";
    /**
     * The values "push" and "contentpage" make finishSelf open the main screen first when it is
     * not already running.
     */
    String mComeFrom = "";
    //订单id,重新提交则需要
    String mOldOrderNumber = "";
    /**
     * Raw brand JSON, always read from extras. It is parsed twice: once for its brandId and once
     * into mBrandInfo for the header and the photo slots.
     */
    String mBrandInfoJson;
    String mBrandinfoId;
    /**
     * Null when no brand JSON was passed or it failed to parse. The header then shows no brand and
     * the grid gets no preset slots.
     */
    BrandByCategoryInfo mBrandInfo = null;

    //prefs
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = null;
    //网络
    NetworkUtil.AsyncHttpRequest mRequestCreateJiandingOrder;
    /**
     * Each request handle is kept so onDestroy can stop it. The create and status requests also
     * use it to cancel an unfinished earlier call before issuing a new one.
     */
    NetworkUtil.AsyncHttpRequest mRequestCreatePayOrder;
    NetworkUtil.AsyncHttpRequest mRequestCheckOrderStatus;
    NetworkUtil.AsyncHttpRequest mRequestSurvey;
    NetworkUtil.AsyncHttpRequest mRequestUsableCoupon;
    //图片预览
    SelectedPhotoAdapter mPhotosAdapter=new SelectedPhotoAdapter();
    /**
     * Image URLs passed at launch. Each becomes an entry with only image set, so it shows as an
     * uploaded photo that can be deleted.
     */
    List<String> mPhotosList;
    /**
     * Count of preset brand slots added to the grid. The add-photo limit adds it back, so slots do
     * not use up the 20 free picks.
     */
    int mShowImageCount=0;

    //选择图片
    private static final int MAX_IMAGE_COUNT=20;
    //支付对话框
    CommonPayResultConfirmDialog mConfirmDialog;
    //订单编号
    String mPayOrderNum;
    //临时订单号
    String mTempAppraisalOrderNum;
    //订单创建时间(秒)
    long mCreateOrderTime=0;

    //红包id/使用的优惠券
    String mUseCouponId="";
    //优惠的金额
    Double mUseCouponAmount = 0d;
    //是否是再次支付
    boolean mPayAgain=false;
    /**
     * handleIntent runs before super.onCreate, so the launch fields are already filled when the
     * base class does its own setup in onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads launch parameters in two passes. URI query values come first; only when they leave
     * categoryId empty are all fields re-read from extras, overwriting anything the URI gave.
     * brandInfo always comes from extras. Example: a URI with categoryId=12 and two images
     * parameters yields mCategoryId "12" and a two-item mPhotosList, and no extra except brandInfo
     * is read.
     */
    void handleIntent(){
        Intent intent=getIntent();
        Uri uri = intent.getData();
        if(uri!=null){
            //解析url参数
            mCategoryId=uri.getQueryParameter("categoryId");
            mComeFrom=uri.getQueryParameter("from");
            mOldOrderNumber=uri.getQueryParameter("oldOrderNum");
            mBrandInfoJson=intent.getStringExtra("brandInfo");
            mPhotosList=uri.getQueryParameters("images");
            ZLog.i(TAG,uri.toString());
        }
        if(intent!=null&& TextUtils.isEmpty(mCategoryId)){
            //app内部跳转
            mCategoryId=intent.getStringExtra("categoryId");
            mComeFrom=intent.getStringExtra("from");
            mOldOrderNumber=intent.getStringExtra("oldOrderNum");
            mBrandInfoJson=intent.getStringExtra("brandInfo");
            mPhotosList=intent.getStringArrayListExtra("images");
        }
        parseBrandId();
        ZLog.i(TAG,"mCategoryId is :"+mCategoryId+" come from :"+mComeFrom+" mOldOrderNumber is :"+mOldOrderNumber+" mBrandInfoJson: "+mBrandInfoJson);
    }

    /**
     * Pulls brandId out of the brand JSON with optString, which gives "" when the key is absent.
     * Empty JSON leaves mBrandinfoId untouched, and so does unparseable JSON once its stack trace
     * is printed.
     */
    private void parseBrandId() {
        if(!TextUtils.isEmpty(mBrandInfoJson)){
            try {
                JSONObject brandObj = new JSONObject(mBrandInfoJson);
                mBrandinfoId = brandObj.optString("brandId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_jianding_publish;
    }

    /**
     * Removes the preference listener if one was registered, then stops every pending request and
     * nulls each handle, so no callback keeps working on this screen after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPrefListener!=null){
            XMLPrefUtil.removeChangeListener(MyApplication.getInstance(),mPrefListener);
        }
        if(mRequestCreateJiandingOrder!=null){
            mRequestCreateJiandingOrder.stopRequest();
            mRequestCreateJiandingOrder=null;
        }
        if(mRequestCreatePayOrder!=null){
            mRequestCreatePayOrder.stopRequest();
            mRequestCreatePayOrder=null;
        }
        if(mRequestCheckOrderStatus!=null){
            mRequestCheckOrderStatus.stopRequest();
            mRequestCheckOrderStatus=null;
        }
        if(mRequestSurvey!=null){
            mRequestSurvey.stopRequest();
            mRequestSurvey=null;
        }
        if(mRequestUsableCoupon!=null){
            mRequestUsableCoupon.stopRequest();
            mRequestUsableCoupon=null;
        }
    }

    /**
     * Saves only non-empty strings. A field that was empty is absent from the bundle and comes
     * back as "" through the defaults in onRestoreInstanceState. The photo list is stored as one
     * JSON string per entry under mImgServerUrl.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(outState!=null){
            if(!TextUtils.isEmpty(mTempAppraisalOrderNum)){
                outState.putString("mTempAppraisalOrderNum", mTempAppraisalOrderNum);
            }
            if(!TextUtils.isEmpty(mPayOrderNum)) {
                outState.putString("mPayOrderNum", mPayOrderNum);
            }
            if (!TextUtils.isEmpty(mCategoryId)) {
                outState.putString("mCategoryId", mCategoryId);
            }
            if(!TextUtils.isEmpty(mComeFrom)){
                outState.putString("mComeFrom", mComeFrom);
            }
            if(!TextUtils.isEmpty(mOldOrderNumber)){
                outState.putString("mOldOrderNumber", mOldOrderNumber);
            }
            if(!TextUtils.isEmpty(mBrandInfoJson)){
                outState.putString("mBrandInfoJson", mBrandInfoJson);
            }
            // The boolean result is not needed here; nothing is written when the photo list is
            // empty.
            saveImgServerUrlToInstanceState("mImgServerUrl",outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds state after recreation. It restores the launch strings and order numbers, parses
     * brandId and the brand info again, then replaces the adapter list with the saved entries. An
     * entry whose JSON fails to parse is dropped and the rest are kept. If a pay order number
     * survived, its status is checked, so an order that has already succeeded still leads to the
     * success dialog.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ZLog.i(TAG,"onRestoreInstanceState"+(mPhotosAdapter.mDatas==null?"null":mPhotosAdapter.mDatas.size()));
        mTempAppraisalOrderNum = savedInstanceState.getString("mTempAppraisalOrderNum", "");
        mPayOrderNum = savedInstanceState.getString("mPayOrderNum", "");
        mCategoryId = savedInstanceState.getString("mCategoryId", "");
        mComeFrom = savedInstanceState.getString("mComeFrom", "");
        mOldOrderNumber = savedInstanceState.getString("mOldOrderNumber", "");
        mBrandInfoJson = savedInstanceState.getString("mBrandInfoJson", "");
        parseBrandId();
        // An absent key gives null, which leaves the current adapter list as it is.
        String[] array = savedInstanceState.getStringArray("mImgServerUrl");
        analysisJsonToData();
        if (array != null&&array!=null&&array.length>0) {
            if(mPhotosAdapter.mDatas==null){
                mPhotosAdapter.mDatas=new ArrayList<>();
            }else{
                mPhotosAdapter.mDatas.clear();
            }
            for (int i = 0; i < array.length; i++) {
                try {
                    JSONObject obj = new JSONObject(array[i]);
                    SeriesImage seriesImage = SeriesImage.fromJson(obj);
                    mPhotosAdapter.mDatas.add(seriesImage);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            mPhotosAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(mPayOrderNum)) {
            requestCheckOrderStatusAndShowSuccess();
        }
    }
    /**
     * Serialises each adapter entry through SeriesImage.toJson into a string array stored under
     * key. Returns true when something was written; with a null or empty list it writes nothing
     * and returns false.
     */
    boolean saveImgServerUrlToInstanceState(String key,Bundle outState){
        if(mPhotosAdapter!=null&&mPhotosAdapter.mDatas!=null&&mPhotosAdapter.mDatas.size()>0) {
            String[] imgJson=new String[mPhotosAdapter.mDatas.size()];
            for(int i=0;i<mPhotosAdapter.mDatas.size();i++){
                imgJson[i]= new String(SeriesImage.toJson(mPhotosAdapter.mDatas.get(i)).toString());
            }
            outState.putStringArray(key, imgJson);
            return true;
        }
        return false;
    }
    /**
     * Switches the header to the plain style: transparent background, visible back button, dark
     * title and back icon, and no divider line.
     */
    void showBlackTitleHeader() {
        mHeaderContainer.setBackgroundResource(R.color.transparent);
        mHeaderBack.setVisibility(View.VISIBLE);
        mHeaderTitle.setTextColor(getResources().getColor(R.color.header_title_color));
        mHeaderBackImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        mHeaderLine.setVisibility(View.GONE);
    }

    /**
     * Binds views and sets up the photo grid. On API 23 and above the header is pushed down by the
     * status bar height because the view is laid out full screen. Resubmissions hide the chief
     * option and the price, since they finish without payment. The come-from dialog shows only
     * while the visit counter is still 0, and the counter is raised afterwards, so later visits
     * skip it.
     */
    @Override
    protected void initSubViews() {
        setViewFullScreen();
        mHeaderBack=findViewById(R.id.header_back);
        mHeaderTitle=findViewById(R.id.header_title);
        mHeaderTitle.setText(getString(R.string.title_jianding_publish));
        mHeaderBackImg=findViewById(R.id.header_back_img);
        mHeaderLine=findViewById(R.id.header_line);
        mHeaderContainer=findViewById(R.id.header_container);
        if(Build.VERSION.SDK_INT>=23){
            ((RelativeLayout.LayoutParams)mHeaderContainer.getLayoutParams()).setMargins(0,StatusBarUtils.getStatusBarHeight(this),0,0);
        }
        mLogo=findViewById(R.id.shangpin_logo);
        mName=findViewById(R.id.shangpin_title);
        mBrand=findViewById(R.id.shangpin_message);
        mPrice=findViewById(R.id.shangpin_jiage);
        mShouxiCheckBoxAree=findViewById(R.id.publish_shouxi_jianding_area);
        mShouxiCheckBox=findViewById(R.id.public_select_shouxijianding_checkbox);
        mUserHelp=findViewById(R.id.publish_user_help);
        mBeizhu =findViewById(R.id.publish_input_beizhu);
        mBuyFrom =findViewById(R.id.jianding_publish_shangpin_source);
        mBuyPrice =findViewById(R.id.jianding_publish_shangpin_price);
        mSubmitBtn=findViewById(R.id.publish_submit_btn);
        mProtocal=findViewById(R.id.publish_protocal_url_online_jianding);
        mPreviewImgListView=findViewById(R.id.publish_add_img);
        mInviteBtn=findViewById(R.id.invite_button);
        mCouponArea=findViewById(R.id.bottom_coupon_area);
        mCouponAmount=findViewById(R.id.coupon_amount);
        mCouponCount=findViewById(R.id.coupon_count);
        mCouponSelectCheckbox=findViewById(R.id.select_coupon);
        mCouponHongbaoLogo = findViewById(R.id.coupon_hongbao_logo);
        mCouponRightLogo = findViewById(R.id.coupon_count_right_logo);
        // Four columns with 4dp spacing; the adapter sizes each cell from the same four-way split.
        GridLayoutManager manager=new GridLayoutManager(this,4);
        mPreviewImgListView.setLayoutManager(manager);
        ItemDecoration itemDecoration = new ItemDecoration(DensityUtil.dip2px(4));
        mPreviewImgListView.addItemDecoration(itemDecoration);
        mPreviewImgListView.setAdapter(mPhotosAdapter);
        if(isReSubmit()){
            mShouxiCheckBoxAree.setVisibility(View.GONE);
            mPrice.setVisibility(View.GONE);
        }
        if(UserDatasManager.getGoinPublishActivityTimes(this)==0){
            showComeFromDialog();
        }
        UserDatasManager.addGoinPublishActivityTimes(this);
    }

    /**
     * Order matters. The category item and brand info must be loaded before inflateViewWithData
     * reads them, and the coupon request comes last because its reply rewrites the price text that
     * method sets. The preference listener is registered only when the user is not logged in.
     */
    @Override
    protected void initData() {
        if(!UserManager.isUserLogin()){
            XMLPrefUtil.registerChangeListener(MyApplication.getInstance(),getPrefListener());
        }
        mCategoryItem = getCategoryItemFromLocal(mCategoryId);
        analysisJsonToData();
        inflateViewWithData();
        requestRequestUsableCoupon();
    }
    /**
     * Fills mBrandInfo from the brand JSON; an empty or unparseable string leaves the previous
     * value.
     */
    private void analysisJsonToData() {
        try {
            if (!TextUtils.isEmpty(mBrandInfoJson)) {
                mBrandInfo = BrandByCategoryInfo.fromJson(new JSONObject(mBrandInfoJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wires the header, help and protocol links, submit, invite and coupon controls. Both
     * checkboxes refresh the price text through getCurrentPrice. The larger tap areas only toggle
     * their checkbox, so the same listener runs. The coupon count and arrow open the coupon list
     * for a result handled in onActivityResult.
     */
    @Override
    protected void initEvent() {
        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });
        mUserHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL is read from app config under helpUrl and opened in a web view
                // titled with the user-help string.
                String helpUrl = GlobalUtil.getConfigStringValue(PublishActivity.this,"helpUrl");
                GlobalUtil.openPageWebview(PublishActivity.this,helpUrl,getString(R.string.title_user_help));
            }
        });
        mProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String proctolUrl = GlobalUtil.getConfigStringValue(PublishActivity.this,"protocolUrlEvaluteService");
                GlobalUtil.openPageWebview(PublishActivity.this,proctolUrl,getString(R.string.title_online_service));
            }
        });
        mShouxiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrice.setText("¥ "+ GlobalUtil.getPriceStrValue(getCurrentPrice()));
            }
        });
        mShouxiCheckBoxAree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShouxiCheckBox.setChecked(!mShouxiCheckBox.isChecked());
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubmitBtnAction();
            }
        });
        mInviteBtn.setOnClickListener(v -> {
            GlobalUtil.openInviteRebateActivityWithCode(PublishActivity.this,TAG,REQUEST_CODE_SELECT_INVITE);
        });
        mCouponSelectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrice.setText("¥ "+ GlobalUtil.getPriceStrValue(getCurrentPrice()));
            }
        });
        mCouponAmount.setOnClickListener(v -> mCouponSelectCheckbox.setChecked(!mCouponSelectCheckbox.isChecked()));
        mCouponHongbaoLogo.setOnClickListener(v -> mCouponSelectCheckbox.setChecked(!mCouponSelectCheckbox.isChecked()));
        mCouponArea.setOnClickListener(v -> mCouponSelectCheckbox.setChecked(!mCouponSelectCheckbox.isChecked()));
        mCouponCount.setOnClickListener(v -> GlobalUtil.openMyCouponsActivityWithCode(PublishActivity.this,TAG,REQUEST_CODE_SELECT_COUPON));
        mCouponRightLogo.setOnClickListener(v -> GlobalUtil.openMyCouponsActivityWithCode(PublishActivity.this,TAG,REQUEST_CODE_SELECT_COUPON));
    }
    /**
     * Price shown on the page. The chief checkbox picks threeAppraiserPrice, otherwise
     * singleAppraiserPrice. The coupon is subtracted only when its amount is above zero and its
     * checkbox is ticked. The result never goes below zero: a price of 39 with a coupon of 50
     * shows 0. Without a category item it returns 0.
     */
    double getCurrentPrice(){
        double price=0;
        if(mCategoryItem==null){
            return price;
        }
        if(mShouxiCheckBox.isChecked()){
            price=mCategoryItem.threeAppraiserPrice;
        }else{
            price= mCategoryItem.singleAppraiserPrice;
        }
        if(mUseCouponAmount >0&& mCouponSelectCheckbox.isChecked()){
            price -= mUseCouponAmount;
        }
        return price>=0?price:0;
    }

    /**
     * Validates and sends the appraisal order. Text fields are trimmed, the old order number is
     * sent only for resubmits, and only entries that already have an uploaded image URL count. On
     * success the returned temporary order number is stored; resubmits then go straight to the
     * success dialog, while new orders move on to the pay dialog.
     */
    void clickSubmitBtnAction() {
        String beizhu = "";
        String souce = "";
        String price = "";
        try {
            beizhu = mBeizhu.getText().toString().trim();
            price = mBuyPrice.getText().toString().trim();
            souce = mBuyFrom.getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isChief = mShouxiCheckBox.isChecked();
        boolean isNewRequest = !isReSubmit();
        //重新提交需要旧订单id
        String oldOrder = "";
        if (isReSubmit()) {
            oldOrder = mOldOrderNumber;
        }
        // The array is sized to the whole list but filled from the front with uploaded URLs only.
        // With 8 entries of which 5 have URLs, indices 0 to 4 hold those URLs and 5 to 7 stay
        // null.
        String[] imgArray = new String[mPhotosAdapter.mDatas.size()];
        int index=0;
        for(int i=0;i<mPhotosAdapter.mDatas.size();i++){
            if(!TextUtils.isEmpty(mPhotosAdapter.mDatas.get(i).image)){
                imgArray[index++]=new String(mPhotosAdapter.mDatas.get(i).image);
            }
        }
        // Fewer than five uploaded images stops the submit with a toast before any request is
        // made.
        if(index<5){
            GlobalUtil.shortToast(this, getString(R.string.publish_tips_uploads_images_morethan_three_picture));
            return;
        }
        // An unfinished earlier create request is stopped, so only the latest tap's response
        // drives the dialogs.
        if (mRequestCreateJiandingOrder != null) {
            if (!mRequestCreateJiandingOrder.isFinished()) {
                mRequestCreateJiandingOrder.stopRequest();
            }
        }
        showLoadingDialog();
        // isNewRequest is the inverse of resubmit mode; the brand id is sent as it stands, which
        // is null when no brand JSON was given.
        mRequestCreateJiandingOrder = NetService.requestCreateAppraisalOrder(isNewRequest, oldOrder,
                imgArray, price, souce, beizhu, mBrandinfoId, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String result) {
                        dismissDialog();
                        ZLog.i(TAG, result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONObject dataObj = obj.optJSONObject("data");
                            JSONObject msgObj = obj.optJSONObject("message");
                            // Code 1 is success, 1000 and 1002 send the user to log in, and any
                            // other code shows the server's userMsg. A reply without a message
                            // object throws inside the try and ends as the data-error toast.
                            int code = msgObj.optInt("code", -1);
                            if (code == 1) {
                                // The temporary order number is stored before branching because
                                // the pay order, the retries and the detail page all use it.
                                mTempAppraisalOrderNum = dataObj.optString("appraisalOrderNum","");
                                if (isReSubmit()) {
                                    showPayAndSubmitSuccessDialog();
                                } else {
                                    showPriceAndPayWayDialog();
                                }
                            } else if (code == 1000 || code == 1002) {
                                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_login_first));
                                GlobalUtil.openLoginActivity(PublishActivity.this, TAG);
                            } else {
                                String msg = msgObj.optString("userMsg", getString(R.string.common_tip_data_error));
                                GlobalUtil.shortToast(PublishActivity.this, msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_data_error));
                        }
                    }
                }
        );
    }
    /**
     * Fills the header from the category item and rebuilds the grid list in a fixed order:
     * necessary brand slots, optional brand slots, then launch URLs. Slots whose showImage
     * contains .mp4 are skipped. Example: 4 necessary slots with one video plus 2 optional slots
     * add 5 entries and raise mShowImageCount by 5. Does nothing without a category item.
     */
    void inflateViewWithData() {
        if (mCategoryItem == null) {
            return;
        }
        mLogo.setDefaultImageResId(R.drawable.logo_default);
        mLogo.setErrorImageResId( R.drawable.logo_default);
        mLogo.setImageUrl(mCategoryItem.image, GlobalUtil.getPublicImageLoader());
        mName.setText(String.format(getString(R.string.publish_shangpin_name), mCategoryItem.name));
        if(mBrandInfo!=null) {
            mBrand.setText(mBrandInfo.brandName);
        }
        // The first price shown is always the single-appraiser price; checkbox and coupon changes
        // later replace it through getCurrentPrice.
        String priceStr = GlobalUtil.getPriceStrValue(mCategoryItem.singleAppraiserPrice);
        mPrice.setText("¥ " + priceStr);
        // The list is cleared rather than replaced, so the adapter attached to the grid keeps the
        // same list object.
        if(mPhotosAdapter==null){
            mPhotosAdapter=new SelectedPhotoAdapter();
        }else{
            if(mPhotosAdapter.mDatas==null){
                mPhotosAdapter.mDatas=new ArrayList<>();
            }else{
                mPhotosAdapter.mDatas.clear();
            }
        }
        if(mBrandInfo!=null){
            if(mBrandInfo.necessaryImages!=null) {
                for(SeriesImage seriesImage:mBrandInfo.necessaryImages){
                    if(!TextUtils.isEmpty(seriesImage.showImage)&&seriesImage.showImage.contains(".mp4")){
                        continue;
                    }
                    mShowImageCount++;
                    mPhotosAdapter.mDatas.add(seriesImage);
                }
            }
            if(mBrandInfo.optionalImages!=null){
                for(SeriesImage seriesImage:mBrandInfo.optionalImages){
                    if(!TextUtils.isEmpty(seriesImage.showImage)&&seriesImage.showImage.contains(".mp4")){
                        continue;
                    }
                    mShowImageCount++;
                    mPhotosAdapter.mDatas.add(seriesImage);
                }
            }
        }
        // Launch URLs become plain entries with only image set; having no seriesImageId, they show
        // a delete button.
        if(mPhotosList!=null){
            for(String url:mPhotosList){
                SeriesImage seriesImage=new SeriesImage();
                seriesImage.image=url;
                mPhotosAdapter.mDatas.add(seriesImage);
            }
            mPhotosAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Scans the cached category JSON's categories array and returns the first entry whose
     * categoryId equals the argument, as a ModelCategoryItem. Returns null for an empty id, no
     * match, a missing or empty array, or unparseable JSON.
     */
    ModelCategoryItem getCategoryItemFromLocal(String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        String categoryJsonArry = UserSettingsManager.getCategoryInfo(this);
        try {
            JSONObject categoryJson = new JSONObject(categoryJsonArry);
            JSONArray categories = categoryJson.optJSONArray("categories");
            if (categories != null && categories.length() > 0) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject obj = categories.optJSONObject(i);
                    String id = obj.optString("categoryId", "");
                    if (categoryId.equals(id)) {
                        return ModelCategoryItem.fromJson(obj);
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
    private void showErrorArea() {
        showBlackTitleHeader();
        mNetworkErrorArea.setVisibility(View.VISIBLE);
    }
    /**
     * Closes the screen. When it was opened from "push" or "contentpage" and the main activity is
     * not running, the main activity is opened first; every other case just finishes.
     */
    private void finishSelf() {
        if (TextUtils.isEmpty(mComeFrom)) {
            finish();
        } else if(mComeFrom.equals("push")||mComeFrom.equals("contentpage")){
            if (!GlobalUtil.isActivityExist(MainActivity.mSelfHolder)) {
              GlobalUtil.openMainActivity(this);
            }
            finish();
        }else {
            finish();
        }
    }
    /**
     * Creates the preference listener once and returns that same instance afterwards, which
     * onDestroy needs in order to unregister it. The listener ignores changes once this activity
     * no longer exists. On a key_app_token change it calls UserManager.isUserLogin and discards
     * the result.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {
            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    ZLog.i(TAG + XMLPrefUtil.TAG, "onSharedPreferenceChanged key is :" + key);
                    if (!GlobalUtil.isActivityExist(PublishActivity.this)) {
                        ZLog.e(TAG, "error: CategoryActivity not exist ,but XML data changed to refresh UI ");
                        return;
                    }
                    if ("key_app_token".equals(key)) {
                        UserManager.isUserLogin();
                    }
                }
            };
        }
        return mPrefListener;
    }

    /**
     * Handles three results. Album picks are uploaded and appended. A coupon pick stores its id
     * and amount, ticks the coupon box and refreshes the price. Returning from the invite page
     * refetches the usable coupons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS&&resultCode==RESULT_OK){
            // A missing or empty photo list ends handling of the album result.
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos == null || photos.size() <= 0) {
                return;
            }
            if(mPhotosAdapter==null){
                mPhotosAdapter=new SelectedPhotoAdapter();
            }
            if(mPhotosAdapter.mDatas==null){
                mPhotosAdapter.mDatas=new ArrayList<>();
            }
            // The list is cloned before it is handed over, and position -1 selects append mode.
            // run() is called directly, so no separate thread is started here; results arrive
            // through the upload callback.
            new UploadImageTask((ArrayList<Photo>) photos.clone(),-1).run();
        }
        if(requestCode==REQUEST_CODE_SELECT_COUPON&&resultCode==RESULT_OK&&data!=null){
             mUseCouponId = data.getStringExtra("couponId");
             // The amount defaults to 0 when the extra is absent, and getCurrentPrice subtracts
             // nothing for 0.
             mUseCouponAmount = data.getDoubleExtra("amount", 0);
             mCouponAmount.setText(getString(R.string.coupon_amount, GlobalUtil.getPriceStrValue(mUseCouponAmount)));
             mCouponSelectCheckbox.setChecked(true);
             mPrice.setText("¥ "+ GlobalUtil.getPriceStrValue(getCurrentPrice()));
        }
        if(requestCode==REQUEST_CODE_SELECT_INVITE&&resultCode==RESULT_OK){
            //刷新优惠券信息
          requestRequestUsableCoupon();
        }
    }

    /**
     * Builds the pay dialog with one channel, id 1 named wechat, and both prices, since the dialog
     * reports back which pay type was chosen. The coupon amount is passed only when it is above
     * zero and its box is ticked. The window width is set after show(), at 80.2% of the screen: a
     * 1080 px screen gives (int) 866.16 = 866 px.
     */
    private void showPriceAndPayWayDialog() {
        boolean bUseCoupon = mUseCouponAmount >0&& mCouponSelectCheckbox.isChecked();
        List<PayChannelsBean> payChannels = new ArrayList<>();
        PayChannelsBean weChatPay = new PayChannelsBean();
        weChatPay.payChannelId = 1;
        weChatPay.payChannelName = "wechat";
        weChatPay.title = "微信支付";
        weChatPay.subTitle = "随机立减";
        payChannels.add(weChatPay);
        double screenWidth = GlobalUtil.getScreenWidth(MyApplication.getInstance());
        double dialogWidth = screenWidth * 0.802;
        CommonPayDialogV2 commonPayDialogV2 = new CommonPayDialogV2(this);
        commonPayDialogV2.setNormalAmount(mCategoryItem.singleAppraiserPrice);
        commonPayDialogV2.setChiefAmount(mCategoryItem.threeAppraiserPrice);
        commonPayDialogV2.setChiefJianding(mShouxiCheckBox.isChecked());
        if(bUseCoupon){
            commonPayDialogV2.setCouponAmount(mUseCouponAmount);
        }
        commonPayDialogV2.setPayMethodList(payChannels);
        commonPayDialogV2.setOnClickListener(new CommonPayDialogV2.OnClickListener() {
            @Override
            public void onCloseListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPayListener(Dialog dialog, int selectPayChannelId, String payTypeFor) {
                String payMethod = null;
                if(selectPayChannelId==2){
                    payMethod = "alipay";
                }else{
                    //默认微信支付
                    payMethod="wechat";
                }
                if(TextUtils.equals(payTypeFor,"singleAppraiser")){
                    mShouxiCheckBox.setChecked(false);
                }else if(TextUtils.equals(payTypeFor,"threeAppraiser")){
                    mShouxiCheckBox.setChecked(true);
                }
                requestCreateOrder(payMethod, mCategoryId, payTypeFor, mTempAppraisalOrderNum);
                dialog.dismiss();
            }
        });
        commonPayDialogV2.show();
        Window dialogWindow = commonPayDialogV2.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) dialogWidth; // 宽度
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Creates the pay order, first stopping an unfinished earlier request. The coupon id is sent
     * only when the coupon area is visible and its box ticked, otherwise "". When the server says
     * no payment is needed, the success dialog shows directly and the temporary order number stays
     * as it is. Otherwise the trade number is stored for the status checks.
     */
    void requestCreateOrder(String payMethod, String categoryId, String payType, String tempAppraisalOrderNum) {
        if (mRequestCreatePayOrder != null) {
            if (!mRequestCreatePayOrder.isFinished()) {
                mRequestCreatePayOrder.stopRequest();
            }
        }
        String couponId="";
        if(mCouponArea.getVisibility()==View.VISIBLE&& mCouponSelectCheckbox.isChecked()){
            couponId = mUseCouponId;
        }
        showLoadingDialog();
        mRequestCreatePayOrder = NetService.requestCreatePayOrder(payMethod, categoryId,
                payType, tempAppraisalOrderNum,couponId, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String result) {
                        dismissDialog();
                        ZLog.i(TAG, result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONObject msgObj = obj.optJSONObject("message");
                            JSONObject dataObj = obj.optJSONObject("data");
                            int code = msgObj.optInt("code", -1);
                            if (code == 1) {
                                PaymentDataBean paymentDataBean=PaymentDataBean.fromJson(dataObj);
                                if(!paymentDataBean.needToPay){
                                    //不需要支付直接跟支付成功流程一样 临时订单号保存不变
                                    showPayAndSubmitSuccessDialog();
                                    return;
                                }
                                mPayOrderNum=paymentDataBean.tradeNo;
                                // Only WeChat data starts a payment; without it the trade number
                                // is stored and nothing further happens.
                                if(paymentDataBean.orderInfoForWeChat!=null){
                                    PaymentDataBean.OrderInfoForWeChat wechatPayInfo=paymentDataBean.orderInfoForWeChat;
                                    //弹框关闭后都需要查询订单支付状态
                                    try{
                                        // The WeChat timestamp is taken as seconds and dates the
                                        // order for isWorkTime; if it does not parse, the current
                                        // time in seconds is used instead.
                                        mCreateOrderTime=Long.valueOf(wechatPayInfo.timestamp);
                                        ZLog.i(TAG,"微信支付订单创建时间："+mCreateOrderTime);
                                    } catch (Exception e)  {
                                        mCreateOrderTime= System.currentTimeMillis()/1000;
                                    }
                                    // Without WeChat installed the flow stops after a toast.
                                    // mPayOrderNum is already set at this point, so a later
                                    // restore still checks that order.
                                    if (!ShareWeChatUtil.isWechatInstall(PublishActivity.this)) {
                                        GlobalUtil.shortToast(PublishActivity.this,getString(R.string.wechat_uninstall));
                                        return;
                                    }
                                    // The app id from this response is written to the shared
                                    // Constants field, then the API object is created and
                                    // registered with it, and the same id goes into the request.
                                    Constants.WECHAT_APP_ID = wechatPayInfo.appid;
                                    mIWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WECHAT_APP_ID);
                                    mIWXApi.registerApp(Constants.WECHAT_APP_ID);
                                    PayReq request = new PayReq();
                                    request.appId = Constants.WECHAT_APP_ID; //应用的id
                                    request.partnerId = wechatPayInfo.partnerid;
                                    request.prepayId = wechatPayInfo.prepayid;
                                    request.packageValue = wechatPayInfo.packageMsg;
                                    request.nonceStr = wechatPayInfo.noncestr;
                                    request.timeStamp = wechatPayInfo.timestamp;
                                    request.sign = wechatPayInfo.sign;
                                    mIWXApi.sendReq(request);
                                    // The confirm dialog appears three seconds after the request
                                    // is sent, and its dismissal triggers the status check.
                                    showPayresultConfirmDialog();
                                }
                            } else if (code == 1000 || code == 1002) {
                                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_login_first));
                                GlobalUtil.openLoginActivity(PublishActivity.this, TAG);
                            } else {
                                String msg = msgObj.optString("userMsg", getString(R.string.common_tip_data_error));
                                GlobalUtil.shortToast(PublishActivity.this, msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Prepares the confirm dialog and shows it after 3000 ms, but only if the activity still
     * exists then. Any dismissal runs requestCheckOrderStatus. The two buttons set mPayAgain
     * before dismissing, so the check sees the choice; a dismissal that does not come from a
     * button leaves mPayAgain as it was.
     */
    void showPayresultConfirmDialog() {
        mConfirmDialog = new CommonPayResultConfirmDialog(PublishActivity.this);
        mConfirmDialog.setOnDismissListener(dialog -> requestCheckOrderStatus());
        mConfirmDialog.setOnClickListener(new CommonPayResultConfirmDialog.OnClickListener() {
            @Override
            public void onCompleteBtnClick(Dialog dialog) {
                mPayAgain=false;
                dialog.dismiss();
            }

            @Override
            public void onPayAgainBtnClick(Dialog dialog) {
                mPayAgain=true;
                dialog.dismiss();
            }
        });
        GlobalUtil.postOnUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(GlobalUtil.isActivityExist(PublishActivity.this)&&mConfirmDialog!=null){
                    mConfirmDialog.show();
                }
            }
        },3000);
    }

    /**
     * Quiet status check used after a restore. It shows no loading dialog and ignores network and
     * server errors, and only a code 1 reply with orderStatus SUCCESS shows the success dialog.
     * Does nothing without a pay order number.
     */
    private void requestCheckOrderStatusAndShowSuccess() {
        if (TextUtils.isEmpty(mPayOrderNum)) {
            return;
        }
        if (mRequestCheckOrderStatus != null) {
            if (!mRequestCheckOrderStatus.isFinished()) {
                mRequestCheckOrderStatus.stopRequest();
            }
        }
        mRequestCheckOrderStatus = NetService.checkOrderInfo(mPayOrderNum, new NetworkUtil.HttpCallback() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onServerError() {

            }

            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject msgObj = obj.optJSONObject("message");
                    JSONObject dataObj = obj.optJSONObject("data");
                    int code = msgObj.optInt("code", -1);
                    if (code == 1) {
                        String orderStatus = dataObj.optString("orderStatus","");
                        if("SUCCESS".equals(orderStatus)){
                            showPayAndSubmitSuccessDialog();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Status check after the confirm dialog closes, with a loading dialog and error toasts.
     * SUCCESS shows the success dialog. Any other status with mPayAgain set clears the flag and
     * creates a new wechat pay order for the same temporary order, taking the type from the chief
     * checkbox. Without the flag, the failed dialog shows.
     */
    private void requestCheckOrderStatus() {
        if (TextUtils.isEmpty(mPayOrderNum)) {
            return;
        }
        // Shares its handle with the quiet check, so starting either one stops an unfinished call
        // of the other.
        if (mRequestCheckOrderStatus != null) {
            if (!mRequestCheckOrderStatus.isFinished()) {
                mRequestCheckOrderStatus.stopRequest();
            }
        }
        showLoadingDialog();
        mRequestCheckOrderStatus = NetService.checkOrderInfo(mPayOrderNum, new NetworkUtil.HttpCallback() {
            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onApiResponse(String result) {
                dismissDialog();
                ZLog.i(TAG, result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject msgObj = obj.optJSONObject("message");
                    JSONObject dataObj = obj.optJSONObject("data");
                    int code = msgObj.optInt("code", -1);
                    if (code == 1) {
                        String orderStatus = dataObj.optString("orderStatus","");
                        if("SUCCESS".equals(orderStatus)){
                            showPayAndSubmitSuccessDialog();
                        }else if(mPayAgain){
                            mPayAgain=false;
                            String payType;
                            if(mShouxiCheckBox.isChecked()){
                                payType="threeAppraiser";
                            }else{
                                payType="singleAppraiser";
                            }
                            requestCreateOrder("wechat",mCategoryId,payType,mTempAppraisalOrderNum);
                         }else{
                            showPayFailedDialog();
                        }
                    }else{
                        String msg = msgObj.optString("userMsg", getString(R.string.common_tip_data_error));
                        GlobalUtil.shortToast(PublishActivity.this, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    /**
     * Shows the final dialog for a paid or resubmitted order. Its subtitle depends on isWorkTime,
     * and touching outside does not cancel it. The detail button opens the order by its temporary
     * order number, and closing the dialog also finishes this screen through finishSelf.
     */
    void showPayAndSubmitSuccessDialog(){
        CommonPaySubmitSuccessDialog commonPaySubmitSuccessDialog = new CommonPaySubmitSuccessDialog(this);
        //根据时间段显示提示词
        if(isWorkTime()) {
            commonPaySubmitSuccessDialog.setPayResultSubTitle(getString(R.string.publish_submit_success_tip_for_common_time));
        }else{
            commonPaySubmitSuccessDialog.setPayResultSubTitle(getString(R.string.publish_submit_success_tip_for_notwork_time));
        }
        commonPaySubmitSuccessDialog.setCanceledOnTouchOutside(false);
        commonPaySubmitSuccessDialog.setOnClickListener(new CommonPaySubmitSuccessDialog.OnClickListener() {
            @Override
            public void onGotoDetailPage(Dialog dialog) {
                GlobalUtil.openAppraisalOrderDetailActivity(PublishActivity.this,mTempAppraisalOrderNum,TAG);
            }

            @Override
            public void onCloseDialog(Dialog dialog) {
                dialog.dismiss();
                finishSelf();
             }
        });
        commonPaySubmitSuccessDialog.show();
    }

    /**
     * Shows the failure dialog, with a subtitle for chief or normal appraisal. Paying again always
     * uses the wechat channel and reads the pay type from the chief checkbox at click time.
     */
    void showPayFailedDialog(){
        CommonPayFailedDialog commonPayFailedDialog = new CommonPayFailedDialog(this);
         commonPayFailedDialog.setPayResultSubTitle(getString(mShouxiCheckBox.isChecked()?R.string.pay_result_fail_desc_for_shouxi:R.string.pay_result_fail_desc)).show();
        commonPayFailedDialog.setCanceledOnTouchOutside(false);
        commonPayFailedDialog.setOnClickListener(new CommonPayFailedDialog.OnClickListener() {
            @Override
            public void onPayAgainClick(Dialog dialog) {
                dialog.dismiss();
                String payType;
                if(mShouxiCheckBox.isChecked()){
                    payType="threeAppraiser";
                }else{
                    payType="singleAppraiser";
                }
                 requestCreateOrder("wechat",mCategoryId,payType,mTempAppraisalOrderNum);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
               dialog.dismiss();
             }
        });
        commonPayFailedDialog.show();
    }

    /**
     * Asks where the user came from. Confirming sends the answer through requestSurvey; closing
     * only dismisses.
     */
    private void showComeFromDialog(){
        CommonComeFromDialog commonComeFromDialog = new CommonComeFromDialog(this);
        commonComeFromDialog.show();
        commonComeFromDialog.setOnClickListener(new CommonComeFromDialog.OnClickListener() {
            @Override
            public void onCloseListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirmListener(Dialog dialog, String comeFrom) {
                requestSurvey(comeFrom);
                dialog.dismiss();
            }
        });
    }
    /**
     * Posts the survey answer behind a loading dialog. Code 1 shows the come_from_submit_success
     * toast, other codes are silent, and errors show the usual toasts.
     */
    private void requestSurvey(String comeFrom) {
        showLoadingDialog();
        mRequestSurvey = NetService.requestSurvey(comeFrom, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String result) {
                dismissDialog();
                ZLog.i(TAG, result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject msgObj = obj.optJSONObject("message");
                    int code = msgObj.optInt("code", -1);
                    if (code == 1) {
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.come_from_submit_success));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the usable coupon summary; network and server errors hide the coupon area. On code 1
     * the server's default coupon id and amount replace the current ones, with missing values
     * becoming "" and 0, and a count of 0 hides the area. Other codes leave the area and the
     * values unchanged.
     */
    private void requestRequestUsableCoupon() {
        mRequestUsableCoupon = NetService.getUsableCoupon(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
                mCouponArea.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
                mCouponArea.setVisibility(View.GONE);
            }

            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject msgObj = obj.optJSONObject("message");
                    JSONObject dataObj = obj.optJSONObject("data");
                    int code = msgObj.optInt("code", -1);
                    if (code == 1) {
                        int usableCouponCount = dataObj.optInt("usableCouponCount", 0);
                        mUseCouponId = dataObj.optString("couponId","");
                        mUseCouponAmount = dataObj.optDouble("amount", 0);
                        if(usableCouponCount==0){
                            mCouponArea.setVisibility(View.GONE);
                        }else{
                            // The price is refreshed because a default coupon may now apply if the
                            // box is ticked. A refetch after inviting shows an area hidden before.
                            mCouponArea.setVisibility(View.VISIBLE);
                            mPrice.setText("¥ "+ GlobalUtil.getPriceStrValue(getCurrentPrice()));
                            mCouponAmount.setText(getString(R.string.coupon_amount, GlobalUtil.getPriceStrValue(mUseCouponAmount)));
                            mCouponCount.setText(getString(R.string.coupon_count,usableCouponCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Chooses which subtitle the success dialog uses, from the order time in seconds. With no
     * order time yet it stores the current time first, so later calls use that same moment.
     */
    boolean isWorkTime(){
        if(mCreateOrderTime==0){
            mCreateOrderTime=System.currentTimeMillis()/1000;
        }
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(mCreateOrderTime*1000);
        // HOUR_OF_DAY is read in the default time zone. The result is true only for hours 7 to 22:
        // 06:30 gives hour 6 and false, 22:59 gives 22 and true, and 23:00 gives false.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //23点到6点 需要提示
        if(hour<23&&hour>6){
            return true;
        }else{
            return false;
        }
    }
    //有旧订单号时为重新提交
    boolean isReSubmit(){
        // Resubmit mode hides the chief option and the price, sends the old order number, and
        // skips payment once the order is created.
        return !TextUtils.isEmpty(mOldOrderNumber);
    }
    /**
     * Request codes tell apart the screens this activity starts for a result; three of the four
     * are matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_INVITE = 10001;
    public static final int REQUEST_CODE_SELECT_COUPON = 10002;
    public static final int REQUEST_CODE_FROM_TUWEN_TO_VIP_PAGE=10003;
    public static final int REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS = 10004;

    /**
     * Grid adapter over mDatas plus one trailing add button. Entries are either preset brand
     * slots, which carry a seriesImageId, or user photos; an entry without an image URL is still
     * waiting for a photo. Item ids are positions, so ids shift when an entry is removed.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter {
        private static final int TYPE_IMAGE = 1;
        public List<SeriesImage> mDatas;
        private static final int TYPE_IMAGE_ADD_BTN = 0;
        private static final int TYPE_NULL = 2;
        private int itemWidth;
        public SelectedPhotoAdapter() {
            ZLog.i(TAG,"SelectedPhotoAdapter is in");
            setHasStableIds(true);
            mDatas=new ArrayList<>();
            // Cell side in pixels: a quarter of what remains of the screen width after 78dp. If
            // 78dp is 234 px on a 1080 px screen, each cell is (1080 - 234) / 4 = 211 px after
            // integer division.
            itemWidth=(GlobalUtil.getScreenWidth(MyApplication.getInstance())- DensityUtil.dip2px(78))/4;
        }
        /**
         * Inflates the layout for the view type and forces each cell to a square of itemWidth. The
         * empty state and the add button share the add-button layout but use different holders.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_NULL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                view.getLayoutParams().width=itemWidth;
                view.getLayoutParams().height=itemWidth;
                viewHolder = new ViewHolderNullView(view);
            }
            else if (viewType == TYPE_IMAGE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_imageview, parent, false);
                view.getLayoutParams().width=itemWidth;
                view.getLayoutParams().height=itemWidth;
                viewHolder = new ViewHolderPreviewImage(view);
            } else if (viewType == TYPE_IMAGE_ADD_BTN) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_preview_addimage_btn_view, parent, false);
                view.getLayoutParams().width=itemWidth;
                view.getLayoutParams().height=itemWidth;
                viewHolder = new ViewHolderAddImage(view);
            }
            return viewHolder;
        }

        /**
         * The type is worked out again from the current list, and the matching holder binds with
         * this position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_NULL) {
                ViewHolderNullView vh = ((ViewHolderNullView) holder);
                vh.bind(position);
            }
            else if (viewType == TYPE_IMAGE) {
                ViewHolderPreviewImage vh = ((ViewHolderPreviewImage) holder);
                vh.bind(position);
            }else if (viewType == TYPE_IMAGE_ADD_BTN) {
                ViewHolderAddImage vh = ((ViewHolderAddImage) holder);
                vh.bind(position);
            }
        }

        /**
         * One extra item is counted for the add button; with an empty list that single item is the
         * TYPE_NULL cell. Only a null list gives 0.
         */
        @Override
        public int getItemCount() {
            return mDatas==null?0:mDatas.size()+1;
        }

        /**
         * For an empty list, position 0 is TYPE_NULL. Otherwise the position equal to the list
         * size is the add button and all others are images: with 3 entries, positions 0 to 2 are
         * images and 3 is the add button.
         */
        @Override
        public int getItemViewType(int position) {
            if(mDatas==null||mDatas.size()==0){
                return TYPE_NULL;
            }
            if (position == mDatas.size()) {
                return TYPE_IMAGE_ADD_BTN;
            } else {
                return TYPE_IMAGE;
            }
          }

        class ViewHolderAddImage extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;

            ViewHolderAddImage(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);
            }

            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }

        class ViewHolderPreviewImage extends RecyclerView.ViewHolder {
            private View mItemView;
            private PressedImageView mPreviewImg;
            private TextView mPreviewText;
            private ImageView mFrameImg;
            private ImageView mDeleteImg;
            private ProgressBar mLoading;
            ViewHolderPreviewImage(@NonNull View itemView) {
                super(itemView);
                mItemView=itemView;
                mPreviewImg = itemView.findViewById(R.id.preview_img);
                mPreviewText = itemView.findViewById(R.id.preview_desc);
                mFrameImg = itemView.findViewById(R.id.frame_img);
                mDeleteImg = itemView.findViewById(R.id.delete_img);
                mLoading = itemView.findViewById(R.id.common_image_loadingbar);
            }
            /**
             * Binds one entry in one of three looks. With no image URL and no local uri, it is a
             * slot showing its example showImage at two thirds of the cell (211 px gives 140),
             * dark name text and no delete. With no image URL but a local uri, it shows the picked
             * photo at full size with the loading bar while the upload runs. With an image URL, it
             * shows the getQuality15Url version at full size, with the name on a translucent
             * strip.
             */
            public void bind(int position) {
                SeriesImage seriesImage=mDatas.get(position);
                ZLog.i(TAG,"SeriesImage: "+seriesImage.toString());
                if(TextUtils.isEmpty(seriesImage.image)){
                    mFrameImg.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(seriesImage.name)){
                        mPreviewText.setVisibility(View.VISIBLE);
                        mPreviewText.setTextColor(Color.parseColor("#323334"));
                        mPreviewText.setBackgroundResource(R.color.transparent);
                        mPreviewText.setText(seriesImage.name);
                    }else {
                        mPreviewText.setVisibility(View.GONE);
                    }
                    mDeleteImg.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(seriesImage.uri)) {
                        mLoading.setVisibility(View.GONE);
                        mPreviewImg.getLayoutParams().width = 2 * itemWidth / 3;
                        mPreviewImg.getLayoutParams().height = 2 * itemWidth / 3;
                        ImageLoaderManager.getInstance().displayImageForView(mPreviewImg,seriesImage.showImage);
                    }else{
                        mLoading.setVisibility(View.VISIBLE);
                        mPreviewImg.getLayoutParams().width = itemWidth;
                        mPreviewImg.getLayoutParams().height = itemWidth;
                        ImageLoaderManager.getInstance().displayImageForView(mPreviewImg, seriesImage.uri);
                    }
                }else{
                    mFrameImg.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(seriesImage.name)){
                        mPreviewText.setVisibility(View.VISIBLE);
                        mPreviewText.setTextColor(Color.WHITE);
                        mPreviewText.setBackgroundResource(R.color.publish_preview_desc_translucent);
                        mPreviewText.setText(seriesImage.name);
                    }else {
                        mPreviewText.setVisibility(View.GONE);
                    }
                    // Preset slots keep their place, so only entries without a seriesImageId can
                    // be deleted.
                    if(TextUtils.isEmpty(seriesImage.seriesImageId)){
                        mDeleteImg.setVisibility(View.VISIBLE);
                    }else{
                        //不需要删除预留的固定位置
                        mDeleteImg.setVisibility(View.GONE);
                    }
                    mPreviewImg.getLayoutParams().width = itemWidth;
                    mPreviewImg.getLayoutParams().height = itemWidth;
                    ImageLoaderManager.getInstance().displayImageForView(mPreviewImg, UserSettingsManager.getQuality15Url(seriesImage.image));
                }
                // New listeners carry the bound position; they must be rebound whenever positions
                // change, which the full refreshes after deletion and upload do.
                mItemView.setOnClickListener(new OnClickListener(position));
                mDeleteImg.setOnClickListener(new OnClickListener(position));
            }
        }
        class ViewHolderNullView extends RecyclerView.ViewHolder {
            private ImageView mPreviewAddImg;
            ViewHolderNullView(@NonNull View itemView) {
                super(itemView);
                mPreviewAddImg = itemView.findViewById(R.id.preview_add_img);
             }
            public void bind(int position) {
                mPreviewAddImg.setOnClickListener(new OnClickListener(position));
            }
        }
        /**
         * Routes taps by the id of the tapped view. The add button opens the album, a view with id
         * rl_preview_img opens a slot's example dialog, and the delete icon removes the entry at
         * the captured position.
         */
        class OnClickListener implements View.OnClickListener{
            int mPosition;
            public OnClickListener(int position) {
                mPosition=position;
            }

            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.preview_add_img){
                    //选择新图片
                    int max=MAX_IMAGE_COUNT;
                    // Free picks are the cap of 20 minus the entries that are not preset slots.
                    // With 6 slots and 3 extra photos, max is 20 - 9 + 6 = 17; once 20 extra
                    // photos are in, max reaches 0 and the toast shows instead.
                    if(mPhotosAdapter!=null&&mPhotosAdapter.mDatas!=null){
                        max=MAX_IMAGE_COUNT-mPhotosAdapter.mDatas.size()+mShowImageCount;
                    }
                    if(max<=0){
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.publish_tips_uploads_images_outofindex));
                    }else{
                        // The album allows the camera, no video and no puzzle, and at most max
                        // pictures; it returns through onActivityResult with
                        // REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS.
                        EasyPhotos.createAlbum(PublishActivity.this, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                                .setFileProviderAuthority("com.velbevan.shishang.easyphotos.sample.fileprovider")
                                .setCount(max)//参数说明：最大可选数
                                .setVideo(false)
                                .setPuzzleMenu(false)
                                .setCameraLocation(0)
                                .setOriginalMenu(true, false, "清晰原图，查验更精细")
                                .start(REQUEST_CODE_TAKEPHOTO_WITH_EASYPHOTOS);
                    }
                }else if(v.getId()==R.id.rl_preview_img){
                    //编辑指定图片
                    SeriesImage seriesImage=mDatas.get(mPosition);
                    // Only preset slots react to this tap; user photos do nothing here. The slot's
                    // example image and name are shown, and confirming opens a single-pick album
                    // that reports through a callback instead of onActivityResult.
                    if(!TextUtils.isEmpty(seriesImage.seriesImageId)){
                        //服务器图片
                        new CommonExampleImageDialog(PublishActivity.this).setImageStr(seriesImage.exampleImage)
                                .setNameStr(seriesImage.name).setOnClickListener(new CommonExampleImageDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick(Dialog dialog) {
                                dialog.dismiss();
                                EasyPhotos.createAlbum(PublishActivity.this, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                                        .setFileProviderAuthority("com.velbevan.shishang.easyphotos.sample.fileprovider")
                                        .setCount(1)//参数说明：最大可选数
                                        .setVideo(false)
                                        .setPuzzleMenu(false)
                                        .setCameraLocation(0)
                                        .setOriginalMenu(true, false, "清晰原图，查验更精细")
                                        .start(new SelectCallback() {
                                            @Override
                                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                                if (photos != null && photos.size() > 0) {
                                                    // The local uri is set first so the cell shows the
                                                    // picked photo with its loading bar; then the upload
                                                    // replaces the slot's image at this position.
                                                    mDatas.get(mPosition).uri=photos.get(0).uri.toString();
                                                     notifyItemChanged(mPosition);
                                                    new UploadImageTask((ArrayList<Photo>) photos.clone(),mPosition).run();
                                                }
                                            }
                                        });
                            }
                        }).show();
                    }
                }else if(v.getId()==R.id.delete_img){
                    //删除指定图片
                    mDatas.remove(mPosition);
                    // A full refresh is used because every later entry moves down one place and
                    // its listener's position has to be rebound.
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Ids equal positions, matching setHasStableIds(true) in the constructor.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * Uploads picked photos by file path. Position -1 appends each returned URL as a new user
     * entry behind a loading dialog. Any other position writes the first returned URL into that
     * entry's image, with only the cell's loading bar as feedback. On a network or server error in
     * replace mode, the entry's uri is cleared so the cell falls back to the slot's example image.
     */
    class  UploadImageTask implements Runnable{
        ArrayList<Photo> srcPhotos;
        int position;
        //position 为-1时追加图片，否则替换第几个照片
        public UploadImageTask(ArrayList<Photo> photos,int position) {
            srcPhotos=photos;
            this.position=position;
        }
        @Override
        public void run() {
            String[] uris = new String[srcPhotos.size()];
            for(int i=0;i<srcPhotos.size();i++){
                uris[i]=new String(srcPhotos.get(i).path);
            }
            ZLog.i(TAG,"开始上传");
            // Only append mode shows the loading dialog; replace mode relies on the loading bar
            // set during binding.
            if(position==-1) {
                showLoadingDialog();
            }
            NetService.sendImagesToServer(uris, new FilesUploader.FileUploadCallback() {
                @Override
                public void onServerError() {
                    ZLog.i(TAG,"onServerError");
                    if(position==-1) {
                        dismissDialog();
                    }else if(position<mPhotosAdapter.mDatas.size()){
                        mPhotosAdapter.mDatas.get(position).uri=null;
                        mPhotosAdapter.notifyItemChanged(position);
                    }
                    GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG,"onNetworkError");
                    if(position==-1) {
                        dismissDialog();
                    }else if(position<mPhotosAdapter.mDatas.size()){
                        mPhotosAdapter.mDatas.get(position).uri=null;
                        mPhotosAdapter.notifyItemChanged(position);
                    }
                    GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onProcessing(long completeSize, long totalSize) {
                    ZLog.i(TAG,completeSize+","+totalSize);
                }

                @Override
                public void onResponse(String result) {
                    ZLog.i(TAG,result);
                    if(position==-1) {
                        dismissDialog();
                    }
                    try{
                        JSONObject obj = new JSONObject(result);
                        // getJSONObject throws when message is absent, which lands in the catch
                        // and shows the data-error toast; in append mode the loading dialog has
                        // already been dismissed above.
                        JSONObject msgObj = obj.getJSONObject("message");
                        int code = msgObj.optInt("code", -1);
                        String message = msgObj.optString("userMsg", "");
                        if (code == 1) {
                            JSONObject data=obj.optJSONObject("data");
                            if(data!=null){
                                JSONArray downloadUrls = data.optJSONArray("downloadUrls");
                                // Append mode adds one entry per returned URL in reply order,
                                // while replace mode uses only the first URL and ignores the rest.
                                if(position==-1){
                                    if(downloadUrls!=null){
                                        for(int i=0;i<downloadUrls.length();i++){
                                            String url=downloadUrls.optString(i,"");
                                            SeriesImage seriesImage=new SeriesImage();
                                            seriesImage.image=url;
                                            mPhotosAdapter.mDatas.add(seriesImage);
                                        }
                                        mPhotosAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    if(position<mPhotosAdapter.mDatas.size()) {
                                        if (downloadUrls != null&&downloadUrls.length()>0) {
                                            mPhotosAdapter.mDatas.get(position).image = downloadUrls.optString(0,"");
                                            mPhotosAdapter.notifyItemChanged(position);
                                         }
                                    }
                                }
                                // This full refresh after either branch rebinds every cell,
                                // including the positions captured by the click listeners.
                                mPhotosAdapter.notifyDataSetChanged();
                            }else{
                                GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_data_error));
                            }
                        }else{
                            GlobalUtil.shortToast(PublishActivity.this, message);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        GlobalUtil.shortToast(PublishActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            });
        }
    }
}
