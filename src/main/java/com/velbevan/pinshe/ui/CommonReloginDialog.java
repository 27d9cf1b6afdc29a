/*
 * Shows a themed dialog with a message, an ensure text button and a close image button. The caller
 * stores the message with setContentText and the listener with setOnClickListener before showing;
 * onCreate then inflates the layout, finds the three views, writes the message and routes the two
 * taps to onEnsureClick and onCloseClick with the dialog itself.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class CommonReloginDialog extends Dialog {
    ImageView mBtnClose;
    TextView mContent, mBtnEnsure;
    /**
     * Applied only in onCreate; changing it after the first show leaves the displayed message as
     * it was.
     */
    String mContentStr;

    private OnClickListener mListener;

    public CommonReloginDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_relogin);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // A null or empty message clears the text view instead of keeping the layout's text.
        mContent.setText(TextUtils.isEmpty(mContentStr) ? "" : mContentStr);
    }

    private void initAction() {
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEnsureClick(CommonReloginDialog.this);
            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCloseClick(CommonReloginDialog.this);
            }
        });
    }

    private void initView() {
        mContent = (TextView) findViewById(R.id.dialog_relogin_content);
        mBtnEnsure = (TextView) findViewById(R.id.dialog_relogin_ensure);
        mBtnClose = (ImageView) findViewById(R.id.dialog_relogin_close_btn);
    }

    public CommonReloginDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public CommonReloginDialog setContentText(String content) {
        this.mContentStr = content;
        return this;
    }

    public interface OnClickListener {
        void onEnsureClick(Dialog dialog);

        void onCloseClick(Dialog dialog);
    }
}
