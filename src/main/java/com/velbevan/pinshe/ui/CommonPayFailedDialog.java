/*
 * Shows a payment-failure message with cancel and pay-again buttons whose labels can be
 * overridden. The text setters only store strings, and setViewData copies them into the views
 * during onCreate, so they must be called before show(). Each button tap goes through an
 * OnClickEvent's singleClick to the matching listener method, which receives this dialog. The
 * dialog never dismisses itself.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.OnClickEvent;

public class CommonPayFailedDialog extends Dialog {
    TextView mBtnCancel;
    TextView mBtnEnsure;
    TextView mPayResultSubTitle;
    String mPayResultSubTitleStr;
    String mCancelStr;
    String mEnsureStr;

    public interface OnClickListener {
        void onCancelClick(Dialog dialog);

        void onPayAgainClick(Dialog dialog);
    }

    private OnClickListener mListener;

    public CommonPayFailedDialog(Context context) {
        super(context,R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_pay_fail_layout);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // A null or empty subtitle sets the message to an empty string, replacing any text the
        // layout supplies.
        mPayResultSubTitle.setText(TextUtils.isEmpty(mPayResultSubTitleStr) ? "":mPayResultSubTitleStr);
        // Empty or null labels keep whatever text the layout defines, so callers only pass the
        // labels they want to change.
        if (!TextUtils.isEmpty(mCancelStr)){
            mBtnCancel.setText(mCancelStr);
        }
        if (!TextUtils.isEmpty(mEnsureStr)){
            mBtnEnsure.setText(mEnsureStr);
        }
    }

    private void initAction() {
        // mListener is not null-checked, so setOnClickListener must be called before any tap. The
        // ensure button maps to onPayAgainClick rather than an ensure callback.
        mBtnEnsure.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                mListener.onPayAgainClick(CommonPayFailedDialog.this);
            }
        });
        mBtnCancel.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                mListener.onCancelClick(CommonPayFailedDialog.this);
            }
        });

    }

    private void initView() {
        mBtnCancel = findViewById(R.id.pay_result_cancel);
        mBtnEnsure = findViewById(R.id.pay_result_retry);
        mPayResultSubTitle = findViewById(R.id.message);
    }

    public CommonPayFailedDialog setPayResultSubTitle(String payResultSubTitle){
        this.mPayResultSubTitleStr= payResultSubTitle;
        return this;
    }

    public CommonPayFailedDialog setCancelStr(String cancelStr) {
        this.mCancelStr = cancelStr;
        return this;
    }

    public CommonPayFailedDialog setEnsureStr(String ensureStr) {
        this.mEnsureStr = ensureStr;
        return this;
    }

    public CommonPayFailedDialog setOnClickListener(OnClickListener listener){
        this.mListener=listener;
        return this;
    }
}
