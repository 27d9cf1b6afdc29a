/*
 * Builds a payment sheet that shows the amount due, an optional struck-through original price, an
 * optional coupon line and up to two payment channel rows, then reports the chosen channel id when
 * confirm is tapped. Callers set amounts, the channel list and the listener through chainable
 * setters, then show the dialog. onCreate reads those fields once, in the order initView,
 * setViewData, initAction, because the data and handler steps both need the views found first. The
 * selected channel lives in mPayChannelId; setViewData seeds it and row taps overwrite it.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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

public class CommonPayDialog extends Dialog {

    public interface OnClickListener {
        void onCloseListener(Dialog dialog);
        void onPayListener(Dialog dialog,int channelId);
    }
    /**
     * The click handlers do not null-check this, so it has to be set before the close or confirm
     * button is tapped.
     */
    OnClickListener onClickListener ;

    ImageView mClose;
    RelativeLayout mPaymentMethod1;
    ImageView mLogo1;
    TextView mPaymentTitle1;
    TextView mPaymentSubtitle1;
    ImageView mSelectIv1;
    RelativeLayout mPaymentMethod2;
    ImageView mLogo2;
    TextView mPaymentTitle2;
    TextView mPaymentSubtitle2;
    ImageView mSelectIv2;
    TextView mPaymentAmount;
    TextView mPaymentOldAmount;
    TextView mCouponAmount;
    RelativeLayout mCouponArea;
    TextView mPayConfirm;

    double mAmount;
    /**
     * Zero means there is no original price, and setViewData then hides the struck-through text.
     */
    double mOldAmount=0;
    double mCouponAmountNum = 0;

    //支付渠道为1时微信，2位支付宝
    int mPayChannelId;

    /**
     * Only the first two entries are ever displayed. setPayMethodList replaces this list reference
     * rather than adding to it.
     */
    List<PayChannelsBean> mPayMethodList = new ArrayList<>();

    public CommonPayDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_pay_layout);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {

        String payMoney = GlobalUtil.getPriceStrValue(mAmount);
        SpannableString spannableString = new SpannableString(payMoney);
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(16,true);
        spannableString.setSpan(textSize, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPaymentAmount.setText(payMoney);
        if (mOldAmount == 0){
            mPaymentOldAmount.setVisibility(View.GONE);
        }else{
            mPaymentOldAmount.setVisibility(View.VISIBLE);
            // ORing in the strike-through flag keeps whatever paint flags the view already has.
            mPaymentOldAmount.setPaintFlags(mPaymentOldAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mPaymentOldAmount.setText(GlobalUtil.getPriceStrValue(mOldAmount));
        }

        if (mCouponAmountNum == 0){
            mCouponArea.setVisibility(View.GONE);
        }else {
            mCouponArea.setVisibility(View.VISIBLE);
            mCouponAmount.setText(getContext().getString(R.string.dialog_coupon_amount,GlobalUtil.getPriceStrValue(mCouponAmountNum)));
        }

        // Both rows start hidden so that only the rows filled by the switch below become visible.
        // With an empty list, or with more than two entries, neither row is shown.
        mPaymentMethod1.setVisibility(View.GONE);
        mPaymentMethod2.setVisibility(View.GONE);

        switch (mPayMethodList.size()){
            // case 2 has no break, so it falls through into case 1: a two-entry list fills row 2
            // from index 1 and then row 1 from index 0. For example, [wechat, alipay] tags row 2
            // with 2, tags row 1 with 1 and leaves mPayChannelId at 1.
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
                if (mPayMethodList.get(0).subTitle == null || TextUtils.isEmpty(mPayMethodList.get(0).subTitle)){
                    mPaymentSubtitle1.setVisibility(View.GONE);
                }else{
                    mPaymentSubtitle1.setVisibility(View.VISIBLE);
                    mPaymentSubtitle1.setText(mPayMethodList.get(0).subTitle);
                }
                mPaymentTitle1.setText(mPayMethodList.get(0).title);
                // Channel names map to id 1 (wechat) or 2 (alipay), stored as the row's tag and,
                // for row 1 only, as the default mPayChannelId. Any other name leaves the tag
                // unset and the id at its earlier value, 0 unless it was changed.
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

    private void initAction() {
        mClose.setOnClickListener(v -> onClickListener.onCloseListener(CommonPayDialog.this));
        mPayConfirm.setOnClickListener(v -> onClickListener.onPayListener(CommonPayDialog.this,mPayChannelId));
        // Tapping a row swaps the two selection icons and copies that row's tag into
        // mPayChannelId. The confirm handler reads that field when it is tapped, not when it is
        // set up.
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
    }

    private void initView() {
        mClose = findViewById(R.id.dialog_close);
        mPaymentMethod1 = findViewById(R.id.payment_method1);
        mLogo1 = findViewById(R.id.logo1);
        mPaymentTitle1 = findViewById(R.id.payment_title1);
        mPaymentSubtitle1 = findViewById(R.id.subtitle1);
        mSelectIv1 = findViewById(R.id.select_iv1);
        mPaymentMethod2 = findViewById(R.id.payment_method2);
        mLogo2 = findViewById(R.id.logo2);
        mPaymentTitle2 = findViewById(R.id.payment_title2);
        mPaymentSubtitle2 = findViewById(R.id.subtitle2);
        mSelectIv2 = findViewById(R.id.select_iv2);
        mPaymentAmount = findViewById(R.id.payment_amount);
        mPaymentOldAmount = findViewById(R.id.payment_old_amount);
        mCouponAmount = findViewById(R.id.dialog_coupon_amount);
        mCouponArea = findViewById(R.id.dialog_coupon_area);
        mPayConfirm = findViewById(R.id.pay_confirm);
    }

    public CommonPayDialog setOnClickListener(OnClickListener listener){
        this.onClickListener=listener;
        return this;
    }

    public CommonPayDialog setAmount(double  amount){
        this.mAmount = amount;
        return this;
    }

    public CommonPayDialog setOldAmount(double  oldAmount){
        this.mOldAmount = oldAmount;
        return this;
    }

    /**
     * A value of 0 hides the coupon row.
     */
    public CommonPayDialog setCouponAmount(double couponAmount){
        this.mCouponAmountNum = couponAmount;
        return this;
    }

    /**
     * The list is read only in setViewData, so changes made after show() do not reach the rows.
     */
    public CommonPayDialog setPayMethodList(List<PayChannelsBean> methodList){
        this.mPayMethodList = methodList;
        return this;
    }
}
