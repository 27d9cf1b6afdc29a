/*
 * Shows a themed dialog with a subtitle and two buttons, close and go-to-detail. Callers chain
 * setPayResultSubTitle and setOnClickListener before showing; onCreate inflates the layout, finds
 * the views, fills the subtitle and wires each button to the listener, which receives the dialog
 * and must dismiss it itself.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonPaySubmitSuccessDialog extends Dialog {

    TextView mPayResultSubTitle, mBtnGotoDetailPage, mBtnClose;
    /**
     * Read only once, in onCreate, so it must be set before the dialog is first shown.
     */
    String mPayResultSubTitleStr;

    private OnClickListener mListener;

    public CommonPaySubmitSuccessDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_pay_success_layout);
        // initView must run first, since the two later steps use the view fields it assigns.
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // Both null and an empty string show as an empty line.
        String title = TextUtils.isEmpty(mPayResultSubTitleStr) ? "" : mPayResultSubTitleStr;
        mPayResultSubTitle.setText(title);
    }

    private void initAction() {
        // The listener is called without a null check, so it must be set before any tap.
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCloseDialog(CommonPaySubmitSuccessDialog.this);
            }
        });
        mBtnGotoDetailPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGotoDetailPage(CommonPaySubmitSuccessDialog.this);
            }
        });
    }

    private void initView() {
        mBtnClose = (TextView) findViewById(R.id.btn_close);
        mBtnGotoDetailPage = (TextView) findViewById(R.id.btn_goto_detaipage);
        mPayResultSubTitle = (TextView) findViewById(R.id.message);
    }

    public CommonPaySubmitSuccessDialog setPayResultSubTitle(String payResultSubTitle) {
        this.mPayResultSubTitleStr = payResultSubTitle;
        return this;
    }

    public CommonPaySubmitSuccessDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onCloseDialog(Dialog dialog);

        void onGotoDetailPage(Dialog dialog);

    }
}
