/*
 * Lets the user choose between two appraisal options, each with its own price, and a payment
 * channel. setViewData first preselects an option from isChiefJianding, then fills both prices,
 * with the coupon applied when one is set, and finally fills up to two channel rows. initAction
 * wires taps that update appraisalType and mPayChannelId, the two fields the confirm handler reads
 * when tapped. setPaywayState is the only place that changes the option highlight and
 * appraisalType, so the look and the reported type stay in step.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.PayChannelsBean;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Appraisal payment sheet where the user picks a normal or chief appraisal type and a payment
 * channel, and both are passed to onPayListener. Call the setters before
 * show(), because onCreate reads them only once.
 */
public class CommonPayDialogV2 extends Dialog {

    public interface OnClickListener {
        void onCloseListener(Dialog dialog);
        void onPayListener(Dialog dialog,int channelId, String appraisaType);
    }
    /**
     * The close and confirm handlers use this without a null check.
     */
    OnClickListener onClickListener ;

    ImageView mClose;
    RelativeLayout mPaymentMethod1;
    ImageView mLogo1;
    TextView mPaymentTitle1;
    ImageView mSelectIv1;
    RelativeLayout mPaymentMethod2;
    ImageView mLogo2;
    TextView mPaymentTitle2;
    TextView mPaymentSubtitle2;
    ImageView mSelectIv2;
    TextView mPayConfirm;
    TextView mTvNormalPrice;
    TextView mTvChiefPrice;
    TextView titleNormal,titleChief;
    RelativeLayout mRlNormalView,mChiefView;

    TextView mCouponAmountTextView;
    RelativeLayout mCouponArea;

    double mCouponAmountNum = 0;
    //正常金额
    double mNormalAmount = 0;
    //首席鉴定金额
    double mChiefAmount = 0;

    //支付渠道为1时微信，2位支付宝
    int mPayChannelId;
    /**
     * Holds "singleAppraiser" or "threeAppraiser". setViewData always assigns it through
     * setPaywayState, so it is set before confirm can be tapped.
     */
    String appraisalType;//鉴定类型

    List<PayChannelsBean> mPayMethodList = new ArrayList<>();

    boolean isChiefJianding = false;//是否是首席鉴定进来的

    public CommonPayDialogV2(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_pay_layoutv2);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        //根据入口默认选中鉴定类型
        if (isChiefJianding){
            // The three views of the option to highlight come first and those of the option to
            // reset second. Swapping the groups while keeping the type would highlight one option
            // but report the other's type.
            setPaywayState(mChiefView,titleChief,mTvChiefPrice,mRlNormalView,titleNormal,mTvNormalPrice,"threeAppraiser");
        }else {
            setPaywayState(mRlNormalView,titleNormal,mTvNormalPrice,mChiefView,titleChief,mTvChiefPrice,"singleAppraiser");
        }


        // With no coupon, the raw prices are shown by concatenating a double, so 99 becomes
        // "¥99.0".
        if (mCouponAmountNum == 0){
            mCouponArea.setVisibility(View.GONE);
            mTvNormalPrice.setText("¥"+mNormalAmount);
            mTvChiefPrice.setText("¥"+mChiefAmount);
        }else {
            mCouponArea.setVisibility(View.VISIBLE);
            mCouponAmountTextView.setText(getContext().getString(R.string.dialog_coupon_amount, GlobalUtil.getPriceStrValue(mCouponAmountNum)));
            // Only a positive coupon changes the prices. A negative value shows the coupon row but
            // leaves both price texts as the layout had them.
            if (mCouponAmountNum > 0) {
                double normalAmount = GlobalUtil.getPriceMinusCoupon(mNormalAmount, mCouponAmountNum);
                // A result of zero or below is shown as "¥0.0", so a large coupon never displays a
                // negative total.
                if (normalAmount > 0){
                    mTvNormalPrice.setText("¥"+normalAmount);
                }else{
                    mTvNormalPrice.setText("¥0.0");
                }
                double chiefAmount = GlobalUtil.getPriceMinusCoupon(mChiefAmount, mCouponAmountNum);
                if (chiefAmount > 0) {
                    mTvChiefPrice.setText("¥"+chiefAmount);
                }else{
                    mTvChiefPrice.setText("¥0.0");
                }
            }
        }

        // Both rows start hidden, and case 2 falls through into case 1. A two-entry list therefore
        // fills row 2 from index 1 and row 1 from index 0; any other size leaves both rows hidden.
        mPaymentMethod1.setVisibility(View.GONE);
        mPaymentMethod2.setVisibility(View.GONE);

        switch (mPayMethodList.size()){
            case 2:{
                if (mPayMethodList.get(1).subTitle == null || TextUtils.isEmpty(mPayMethodList.get(1).subTitle)){
                    mPaymentSubtitle2.setVisibility(View.GONE);
                }else{
                    mPaymentSubtitle2.setVisibility(View.VISIBLE);
                    mPaymentSubtitle2.setText(mPayMethodList.get(1).subTitle);
                }
                mPaymentTitle2.setText(mPayMethodList.get(1).title);
                if ("wechat".equals(mPayMethodList.get(1).payChannelName)){
                    mLogo2.setImageResource(R.drawable.icon_wechat);
                    mPaymentMethod2.setTag(1);
                } else if("alipay".equals(mPayMethodList.get(1).payChannelName)){
                    mLogo2.setImageResource(R.drawable.icon_ali);
                    mPaymentMethod2.setTag(2);
                }
                mPaymentMethod2.setVisibility(View.VISIBLE);
            }
            case 1:{
                // Row 1 has no subtitle view here, so only the title and logo come from index 0.
                // Its channel also becomes the default mPayChannelId (1 for wechat, 2 for alipay),
                // which stays 0 if the name matches neither.
                mPaymentTitle1.setText(mPayMethodList.get(0).title);
                if ("wechat".equals(mPayMethodList.get(0).payChannelName)){
                    mLogo1.setImageResource(R.drawable.icon_wechat);
                    mPaymentMethod1.setTag(1);
                    mPayChannelId = 1;
                } else if("alipay".equals(mPayMethodList.get(0).payChannelName)){
                    mLogo1.setImageResource(R.drawable.icon_ali);
                    mPaymentMethod1.setTag(2);
                    mPayChannelId = 2;
                }
                mPaymentMethod1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the first row, title and price as selected with the selected background and gold text.
     * It resets the other three to a transparent background and black text, and records type as
     * the value passed to onPayListener.
     */
    private void setPaywayState(RelativeLayout selectview, TextView seltitle, TextView selprice, RelativeLayout btn, TextView btntitle, TextView btnprice,String type) {

        selectview.setBackgroundResource(R.drawable.bg_item_pay_selected);
        seltitle.setTextColor(Color.parseColor("#BCA064"));
        selprice.setTextColor(Color.parseColor("#BCA064"));


        btn.setBackgroundResource(R.drawable.transparent);
        btntitle.setTextColor(Color.BLACK);
        btnprice.setTextColor(Color.BLACK);

        appraisalType = type;
    }

    private void initAction() {
        mClose.setOnClickListener(v -> onClickListener.onCloseListener(CommonPayDialogV2.this));
        mPayConfirm.setOnClickListener(v -> onClickListener.onPayListener(CommonPayDialogV2.this,mPayChannelId,appraisalType));
        // Channel rows work apart from the option rows: tapping one swaps the selection icons and
        // copies that row's tag into mPayChannelId.
        mPaymentMethod1.setOnClickListener(v -> {
            mSelectIv1.setImageResource(R.drawable.dialog_pay_select);
            mSelectIv2.setImageResource(R.drawable.dialog_pay_normal);
            mPayChannelId = (int) mPaymentMethod1.getTag();
        });
        mPaymentMethod2.setOnClickListener(v -> {
            mSelectIv2.setImageResource(R.drawable.dialog_pay_select);
            mSelectIv1.setImageResource(R.drawable.dialog_pay_normal);
            mPayChannelId = (int) mPaymentMethod2.getTag();
        });
        // Each option row passes itself to setPaywayState first, so tapping the option that is
        // already selected just reapplies the same state.
        mRlNormalView.setOnClickListener(view -> setPaywayState(mRlNormalView,titleNormal,mTvNormalPrice,mChiefView,titleChief,mTvChiefPrice,"singleAppraiser"));
        mChiefView.setOnClickListener(view -> setPaywayState(mChiefView,titleChief,mTvChiefPrice,mRlNormalView,titleNormal,mTvNormalPrice,"threeAppraiser"));
    }

    private void initView() {
        mClose = findViewById(R.id.dialog_close);
        mPaymentMethod1 = findViewById(R.id.payment_method1);
        mLogo1 = findViewById(R.id.logo1);
        mPaymentTitle1 = findViewById(R.id.payment_title1);
        mSelectIv1 = findViewById(R.id.select_iv1);
        mPaymentMethod2 = findViewById(R.id.payment_method2);
        mLogo2 = findViewById(R.id.logo2);
        mPaymentTitle2 = findViewById(R.id.payment_title2);
        mPaymentSubtitle2 = findViewById(R.id.subtitle2);
        mSelectIv2 = findViewById(R.id.select_iv2);
        mCouponAmountTextView = findViewById(R.id.dialog_coupon_amount);
        mCouponArea = findViewById(R.id.dialog_coupon_area);
        mPayConfirm = findViewById(R.id.pay_confirm);

        mTvNormalPrice = findViewById(R.id.tv_normal_price);
        mTvChiefPrice = findViewById(R.id.tv_cheif_price);
        mRlNormalView = findViewById(R.id.ll_normal_jianding);
        mChiefView = findViewById(R.id.ll_cheif_jianding);
        titleNormal = findViewById(R.id.tv_title_normal);
        titleChief = findViewById(R.id.tv_title_cheif);
    }

    public CommonPayDialogV2 setOnClickListener(OnClickListener listener){
        this.onClickListener=listener;
        return this;
    }

    public CommonPayDialogV2 setNormalAmount(double  amount){
        this.mNormalAmount = amount;
        return this;
    }

    public CommonPayDialogV2 setChiefAmount(double  amount){
        this.mChiefAmount = amount;
        return this;
    }

    public CommonPayDialogV2 setCouponAmount(double couponAmount){
        this.mCouponAmountNum = couponAmount;
        return this;
    }

    /**
     * Stored by reference and read only during onCreate.
     */
    public CommonPayDialogV2 setPayMethodList(List<PayChannelsBean> methodList){
        this.mPayMethodList = methodList;
        return this;
    }

    /**
     * Passing true preselects the chief ("threeAppraiser") option.
     */
    public void setChiefJianding(boolean isChief){
        // Only setViewData reads this, during onCreate, so setting it after show() does not move
        // the highlight. This setter returns nothing, so it cannot be chained with the others.
        this.isChiefJianding = isChief;
    }
}
