/*
 * Shows an example picture with a notice naming it and one confirm button. The image address and
 * the name are stored by chained setters and applied once in onCreate, after the views are bound
 * and before the click handler is attached. The confirm tap goes to the caller's listener, which
 * must be set before the tap.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;

/**      
 * 示例图片弹窗         
 */    

public class CommonExampleImageDialog extends Dialog {

    private OnClickListener mListener;

    private ImageView mExampleImage;

    private TextView mName;

    private TextView mConfirm; // 确定按钮

    private String mImageStr;

    private String mNameStr;

    public CommonExampleImageDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_example_image_layout);
        initView();
        initData();
        initAction();
    }

    private void initData() {

        // The name is inserted into the publish_image_notice format string; a null or empty name
        // leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(mNameStr)) {
            mName.setText(getContext().getString(R.string.publish_image_notice, mNameStr));
        }

        // Loading is skipped for a null or empty address, so the image view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(mImageStr)) {
            ImageLoaderManager.getInstance().displayImageForView(mExampleImage, mImageStr);
        }
    }

    private void initAction() {
        mConfirm.setOnClickListener(view -> mListener.onConfirmClick(CommonExampleImageDialog.this));
    }

    private void initView() {
        mExampleImage = (ImageView) findViewById(R.id.example_image);
        mName = (TextView) findViewById(R.id.dialog_notice_message);
        mConfirm = (TextView) findViewById(R.id.dialog_confirm);
    }

    public CommonExampleImageDialog setImageStr(String url) {
        this.mImageStr = url;
        return this;
    }

    public CommonExampleImageDialog setNameStr(String name) {
        this.mNameStr = name;
        return this;
    }

    public CommonExampleImageDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onConfirmClick(Dialog dialog);
    }
}
