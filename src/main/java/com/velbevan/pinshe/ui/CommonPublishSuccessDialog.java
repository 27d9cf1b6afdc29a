/*
 * Shows a themed dialog with a content line and one confirm button, whose tap goes to the
 * listener's onConfirmClick along with the dialog. Text set through setContentText is stored and
 * only applied during onCreate, after the views are found.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonPublishSuccessDialog extends Dialog {

    private TextView mConfirm;
    private TextView mContent;
    private OnClickListener mListener;
    /**
     * Must be set before the dialog is first shown; onCreate reads it once.
     */
    private String mContentStr;

    public CommonPublishSuccessDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_submit_repurchase_layout);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // On null or empty text the view is left alone, so whatever text the layout defines stays
        // shown, unlike the dialogs here that clear it to an empty string.
        if (!TextUtils.isEmpty(mContentStr)) {
            mContent.setText(mContentStr);
        }
    }

    private void initAction() {
        mConfirm.setOnClickListener(v -> mListener.onConfirmClick(CommonPublishSuccessDialog.this));
    }

    private void initView() {
        mConfirm = (TextView) findViewById(R.id.dialog_confirm);
        mContent = (TextView) findViewById(R.id.dialog_content_text);
    }

    public CommonPublishSuccessDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public CommonPublishSuccessDialog setContentText(String content) {
        mContentStr = content;
        return this;
    }

    public interface OnClickListener {

        void onConfirmClick(Dialog dialog);
    }
}
