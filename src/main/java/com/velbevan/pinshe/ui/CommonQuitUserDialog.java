/*
 * Shows a themed confirm-or-cancel dialog with no variable text; each button reports to its own
 * listener method and passes the dialog along, leaving dismissal to the listener.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonQuitUserDialog extends Dialog {

    private TextView mQuitUserCancel, mQuitUserConfirm;
    private OnClickListener mListener;

    public CommonQuitUserDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quit_user_layout);
        initView();
        // initAction depends on the fields initView assigns, so the order cannot be swapped.
        initAction();
    }

    private void initAction() {
        // Both lambdas read mListener at tap time, so the listener may be set any time before the
        // first tap, even after show().
        mQuitUserConfirm.setOnClickListener(v -> mListener.onQuitUserConfirmClick(CommonQuitUserDialog.this));
        mQuitUserCancel.setOnClickListener(v -> mListener.onQuitUserCancelClick(CommonQuitUserDialog.this));
    }

    private void initView() {
        mQuitUserConfirm = (TextView) findViewById(R.id.dialog_quit_confirm);
        mQuitUserCancel = (TextView) findViewById(R.id.dialog_quit_cancel);
    }

    public CommonQuitUserDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onQuitUserConfirmClick(Dialog dialog);

        void onQuitUserCancelClick(Dialog dialog);
    }
}
