/*
 * Shows a message with cancel and confirm buttons, with the message and the confirm label set
 * through chained setters before showing. onCreate binds the views, copies both strings into them
 * once, then attaches handlers that pass each tap, with the dialog, to the caller's listener.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;

/**      
 * 只包含取消和确定的弹窗请使用这个地方         
 */    

public class CommonContentDialog extends Dialog {

    private OnClickListener mListener;

    TextView mBtnEnsure, mBtnCancel; // 确定 取消

    TextView mContent;

    String mContentStr;

    String mEnsureText;

    public CommonContentDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_content_layout);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // Both values replace the layout text. A null or empty message gives an empty body, and a
        // null or empty ensure text leaves the confirm button with no label, so setEnsureText is
        // needed for visible button text. Cancel keeps its layout text because it is not set here.
        mContent.setText(TextUtils.isEmpty(mContentStr) ? "": mContentStr);
        mBtnEnsure.setText(!TextUtils.isEmpty(mEnsureText) ? mEnsureText: "");
    }

    private void initAction() {

        // The listener is called without a check, so setOnClickListener must come before the first
        // tap.
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEnsureClick(CommonContentDialog.this);
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelClick(CommonContentDialog.this);
            }
        });
    }

    private void initView() {
        mContent = (TextView) findViewById(R.id.dialog_content_text);
        mBtnCancel = (TextView) findViewById(R.id.dialog_common_cancel);
        mBtnEnsure = (TextView) findViewById(R.id.dialog_common_ensure);
    }

    public CommonContentDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public CommonContentDialog setContentText(String content) {
        this.mContentStr = content;
        return this;
    }

    public CommonContentDialog setEnsureText(String ensure) {
        this.mEnsureText = ensure;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
