/*
 * Shows a themed dialog with a subtitle and a single ensure button; the caller sets the subtitle
 * and listener by chained calls before showing it. onCreate inflates the layout, finds the two
 * views, copies the stored subtitle in and routes the button tap to onEnsureClick, passing the
 * dialog so the listener can dismiss it.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonPaySuccessDialog extends Dialog {

    TextView mPayResultSubTitle, mBtnEnsure;
    /**
     * Copied to the view only during onCreate; later calls to setPayResultSubTitle do not update a
     * dialog already shown.
     */
    String mPayResultSubTitleStr;

    private OnClickListener mListener;

    public CommonPaySuccessDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_pay_submit_success_layout);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        String title = TextUtils.isEmpty(mPayResultSubTitleStr) ? "" : mPayResultSubTitleStr;
        mPayResultSubTitle.setText(title);
    }

    private void initAction() {
        // mListener has no null check here, so setOnClickListener must come before the user can
        // tap.
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEnsureClick(CommonPaySuccessDialog.this);
            }
        });
    }

    private void initView() {
        mBtnEnsure = (TextView) findViewById(R.id.pay_result_confirm);
        mPayResultSubTitle = (TextView) findViewById(R.id.message);
    }

    public CommonPaySuccessDialog setPayResultSubTitle(String payResultSubTitle) {
        this.mPayResultSubTitleStr = payResultSubTitle;
        return this;
    }


    public CommonPaySuccessDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

    }
}
