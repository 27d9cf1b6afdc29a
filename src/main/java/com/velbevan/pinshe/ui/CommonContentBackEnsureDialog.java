/*
 * Asks whether to save before going back, offering a save button and a back button whose taps go
 * to the caller's listener. The message set by setContentStr is read only in initView during
 * onCreate, so it must be set before the dialog is first shown.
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
 * 公共返回保存的弹窗         
 */    

public class CommonContentBackEnsureDialog extends Dialog {

    private OnClickListener mListener;

    TextView mBtnEnsure, mBtnBack; // 保存 返回

    TextView mContent;

    String mContentStr;

    public void setContentStr(String contentStr) {
        mContentStr = contentStr;
    }

    public CommonContentBackEnsureDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_content_back_ensure);
        initView();
        initAction();
    }

    private void initAction() {
        // Both handlers call the listener directly, so it must be set before the first tap.
        mBtnEnsure.setOnClickListener(v -> mListener.onEnsureClick(CommonContentBackEnsureDialog.this));

        mBtnBack.setOnClickListener(view -> mListener.onCancelClick(CommonContentBackEnsureDialog.this));
    }

    private void initView() {
        mBtnBack = (TextView) findViewById(R.id.dialog_common_back);
        mBtnEnsure = (TextView) findViewById(R.id.dialog_common_ensure);
        mContent = (TextView) findViewById(R.id.dialog_content_text);
        // A null or empty message leaves the layout's own text in place instead of clearing it.
        if (!TextUtils.isEmpty(mContentStr)) {
            mContent.setText(mContentStr);
        }
    }

    public CommonContentBackEnsureDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
