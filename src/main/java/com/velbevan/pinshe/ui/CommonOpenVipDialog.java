/*
 * Prompts the user to open a membership, with a title and body text set by chained setters before
 * showing, an ensure button and a close icon. onCreate binds the views, writes both strings once,
 * then attaches handlers that pass taps, with the dialog, to the caller's listener. Text set after
 * showing is therefore not displayed, and the listener must exist before a tap.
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

/**      
 * 开通会员弹窗         
 */    

public class CommonOpenVipDialog extends Dialog {

    private OnClickListener mListener;

    TextView mBtnEnsure;

    ImageView mBtnClose;

    TextView mContent;

    String mContentStr;

    String mTitleStr;

    TextView mTitle;

    public CommonOpenVipDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_openvip);
        initView();
        setViewData();
        initAction();
    }

    private void setViewData() {
        // Both values overwrite the layout text, so a null or empty title or content leaves that
        // view blank rather than keeping a default.
        mContent.setText(TextUtils.isEmpty(mContentStr) ? "": mContentStr);
        mTitle.setText(!TextUtils.isEmpty(mTitleStr) ? mTitleStr: "");
    }

    private void initAction() {

        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEnsureClick(CommonOpenVipDialog.this);
            }
        });

        // The close control is an image, not a text view, but it reports through onCloseClick just
        // as the ensure button reports through onEnsureClick.
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCloseClick(CommonOpenVipDialog.this);
            }
        });
    }

    private void initView() {
        mContent = (TextView) findViewById(R.id.dialog_openvip_subcontent);
        mTitle = (TextView) findViewById(R.id.dialog_openvip_title_tip);
        mBtnEnsure = (TextView) findViewById(R.id.dialog_openvip_ensure);
        mBtnClose = (ImageView) findViewById(R.id.dialog_openvip_close_btn);
    }

    public CommonOpenVipDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public CommonOpenVipDialog setContentText(String content) {
        this.mContentStr = content;
        return this;
    }

    public CommonOpenVipDialog setTitleText(String title) {
        this.mTitleStr = title;
        return this;
    }

    public interface OnClickListener {

        void onEnsureClick(Dialog dialog);

        void onCloseClick(Dialog dialog);
    }
}
