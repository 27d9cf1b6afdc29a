/*
 * Shows a fixed-text themed dialog with a single confirm button whose tap is passed, with the
 * dialog, to the listener's onConfirmClick.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonSubmitAppealDialog extends Dialog {

    private TextView mConfirm;
    private OnClickListener mListener;

    public CommonSubmitAppealDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appeal_result_layout);
        initView();
        // initView must come first so mConfirm is set when the click handler is attached.
        initAction();
    }

    private void initAction() {
        // Nothing closes the dialog here; the listener must dismiss it, and must be set before the
        // tap since there is no null check.
        mConfirm.setOnClickListener(v -> mListener.onConfirmClick(CommonSubmitAppealDialog.this));
    }

    private void initView() {
        mConfirm = (TextView) findViewById(R.id.dialog_confirm);
    }

    public CommonSubmitAppealDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onConfirmClick(Dialog dialog);
    }
}
