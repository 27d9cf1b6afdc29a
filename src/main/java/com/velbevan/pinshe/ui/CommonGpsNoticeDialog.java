/*
 * Offers a cancel button and an ensure button and forwards each tap, with the dialog, to the
 * listener set through setOnClickListener, which must be set before a tap. Both handlers are
 * OnClickEvent subclasses, so taps reach the listener through singleClick.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.OnClickEvent;

/**      
 * 跳转GPS提示弹窗         
 */    

public class CommonGpsNoticeDialog extends Dialog {

    private OnClickListener mListener;

    TextView mBtnCancel, mBtnEnsure; // 取消 确定

    public CommonGpsNoticeDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_gps_notice);
        initView();
        initAction();
    }

    private void initAction() {

        mBtnEnsure.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View view) {
                mListener.onEnsureClick(CommonGpsNoticeDialog.this);
            }
        });

        mBtnCancel.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View view) {
                mListener.onCancelClick(CommonGpsNoticeDialog.this);
            }
        });
    }

    private void initView() {
        // Cancel is bound to the draft_cancel id and ensure to draft_save in this layout.
        mBtnCancel = (TextView) findViewById(R.id.draft_cancel);
        mBtnEnsure = (TextView) findViewById(R.id.draft_save);
    }

    public CommonGpsNoticeDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
