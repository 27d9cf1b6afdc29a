/*
 * Shows a two-button dialog and passes each tap, along with the dialog itself, to a listener
 * through OnClickEvent's singleClick. The dialog never dismisses itself; the listener decides
 * that.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.OnClickEvent;

public class CommonPayResultConfirmDialog extends Dialog {
    private TextView incompleteBtn, completeBtn;

    public interface OnClickListener {
        void onCompleteBtnClick(Dialog dialog);

        void onPayAgainBtnClick(Dialog dialog);
    }

    private OnClickListener mListener;

    public CommonPayResultConfirmDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commit_pay_notice);
        initView();
        initAction();
    }

    private void initAction() {
        // Both handlers call mListener directly, so setOnClickListener must be called before the
        // dialog is shown.
        completeBtn.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                mListener.onCompleteBtnClick(CommonPayResultConfirmDialog.this);
            }
        });
        // The incomplete button reports onPayAgainBtnClick, and there is no separate incomplete
        // callback. Callers therefore handle that answer as a pay-again request.
        incompleteBtn.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                mListener.onPayAgainBtnClick(CommonPayResultConfirmDialog.this);
            }
        });

    }

    private void initView() {
        incompleteBtn = findViewById(R.id.incomplete_btn);
        completeBtn = findViewById(R.id.complete_btn);
    }

    public CommonPayResultConfirmDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

}
