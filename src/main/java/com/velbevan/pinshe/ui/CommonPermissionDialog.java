/*
 * Shows a themed two-button dialog, ensure and cancel, with a text body, and reports each tap to a
 * listener together with the dialog. Unlike setters that store a string for onCreate, setContent
 * writes straight into the text view.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonPermissionDialog extends Dialog {

    TextView mBtnCancel;
    TextView mBtnEnsure;
    private TextView mContentText;
    private OnClickListener mListener;

    public CommonPermissionDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_layout);
        initView();
        initAction();
    }

    private void initAction() {
        // Neither button dismisses the dialog; the listener gets it and decides.
        mBtnEnsure.setOnClickListener(v -> mListener.onEnsureClick(CommonPermissionDialog.this));
        mBtnCancel.setOnClickListener(v -> mListener.onCancelClick(CommonPermissionDialog.this));
    }

    private void initView() {
        mBtnCancel = (TextView) findViewById(R.id.dialog_common_cancel);
        mBtnEnsure = (TextView) findViewById(R.id.dialog_common_ensure);
        mContentText = (TextView) findViewById(R.id.dialog_content_text);
    }

    /**
     * mContentText is assigned only in initView, which runs from onCreate, so this must be called
     * after the dialog has been created, for example after show().
     */
    public void setContent(String content) {
        mContentText.setText(content);
    }

    public CommonPermissionDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
