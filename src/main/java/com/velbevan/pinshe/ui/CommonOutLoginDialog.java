/*
 * Shows a two-button confirmation dialog with a message and passes each button tap, along with the
 * dialog itself, to a caller-supplied listener. The dialog never dismisses itself; the listener
 * decides that.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonOutLoginDialog extends Dialog {
    TextView mBtnCancel;
    TextView mBtnEnsure;
    private TextView mContentText;

    public interface OnClickListener {
        void onCancelClick(Dialog dialog);

        void onEnsureClick(Dialog dialog);
    }

    private OnClickListener mListener;

    public CommonOutLoginDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_out_login_layout);
        initView();
        initAction();
    }

    private void initAction() {
        // Both handlers call mListener without a null check, so setOnClickListener must be called
        // before the user can tap either button.
        mBtnEnsure.setOnClickListener(view -> mListener.onEnsureClick(this));
        mBtnCancel.setOnClickListener(view -> mListener.onCancelClick(this));
    }

    private void initView() {
        mBtnCancel = findViewById(R.id.dialog_common_cancel);
        mBtnEnsure = findViewById(R.id.dialog_common_ensure);
        mContentText = findViewById(R.id.dialog_content_text);
    }

    public void setContent(String content) {
        // mContentText is looked up only in onCreate, so call this after show() has created the
        // dialog.
        mContentText.setText(content);
    }

    public CommonOutLoginDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

}
