/*
 * Dialog showing the contact ID stored under the config key "sifaWechat", or a fixed placeholder
 * when that value is empty. The copy button puts the same value on the clipboard and shows a
 * toast. The back button passes the dialog to the caller's OnClickListener. The back button calls
 * mListener directly, so setOnClickListener must have been called before it is tapped.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

public class AddSifaWechatDialog extends Dialog {

    private OnClickListener mListener;
    TextView mSifaWechatId;
    TextView mBtnCopy;
    TextView mBtnBack;
    String mSifaWechat;

    public AddSifaWechatDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_sifa_wechat_layout);
        // initView must run before setViewData and initAction, because both use the views it looks
        // up.
        initView();
        setViewData();
        initAction();

    }

    private void setViewData(){
        String sifaWechat =  GlobalUtil.getConfigStringValue(getContext(), "sifaWechat");
        String value = TextUtils.isEmpty(sifaWechat)?"example_wechat_id":sifaWechat;
        mSifaWechatId.setText(value);


    }

    private void initAction(){

        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read again at click time, so the copied value follows the current
                // config rather than the text shown when the dialog was created.
                String copyWechat =
                        GlobalUtil.getConfigStringValue(getContext(), "sifaWechat");
                if(TextUtils.isEmpty(copyWechat)){
                    copyWechat = "example_wechat_id";
                }
                GlobalUtil.clipTextData(getContext(), copyWechat);
                GlobalUtil.shortToast(getContext(),  getContext().getString(R.string.tips_goto_add_wechat));
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelClick(AddSifaWechatDialog.this);
            }
        });
    }

    private void initView(){
        mSifaWechatId = findViewById(R.id.dialog_add_sifa_wechatid);
        mBtnCopy = findViewById(R.id.dialog_add_sifa_copybtn);
        mBtnBack = findViewById(R.id.dialog_add_sifa_dialog_back);
    }

    public interface OnClickListener{
        void onCancelClick(Dialog dialog);
    }

    /**
     * Returns the dialog so the call can be chained after the constructor.
     */
    public AddSifaWechatDialog setOnClickListener(OnClickListener listener){
        mListener = listener;
        return this;
    }
}
