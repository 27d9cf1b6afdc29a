/*
 * Shows a styled agreement/permission dialog with a title, a scrollable content text, agree and
 * disagree buttons, and two agreement links. Callers configure it before it is shown by chaining
 * setContentText, setSpanContentText and setOnClickListener. onCreate inflates the layout, looks
 * up the views, copies the stored text into the content view, and then wires the buttons. Agree
 * and disagree taps are handed to the caller's OnClickListener along with the dialog itself, so
 * the caller decides whether to dismiss.
 */
package com.huantansheng.easyphotos.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huantansheng.easyphotos.R;

public class EpCommonAgreementAppPermissionDialog extends Dialog {
    TextView mBtnAgree;
    TextView mBtnNotAgree;
    String mContentStr;
    TextView mContentText;
    TextView mOpenYonghuXieyi;
    TextView mOpenYinsiXieyi;
    ScrollView mScrollView;
    TextView mTitleView;
    SpannableStringBuilder mContentSpan;
    /**
     * Set only by the constructors; when true, a non-null span set through setSpanContentText
     * replaces the plain content text.
     */
    boolean doubleAgree;
    LinearLayout mAgreeInnerView;
    /**
     * Needs to be set before either button is tapped, because both click handlers call it
     * directly.
     */
    private OnClickListener mListener;

    public EpCommonAgreementAppPermissionDialog(Context context) {
        super(context, R.style.EpCommonDialogStyle);
        this.doubleAgree = false;
    }

    public EpCommonAgreementAppPermissionDialog(Context context, boolean doubleAgree) {
        super(context, R.style.EpCommonDialogStyle);
        this.doubleAgree = doubleAgree;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_dialog_common_agreement_apppermission_layout);
        // This order matters: initView must fill the view fields before setViewData and initAction
        // dereference them.
        initView();
        setViewData();
        initAction();
    }

    /**
     * Runs once, from onCreate, so text set through the setters after the dialog is created does
     * not reach the view. A null or empty mContentStr shows as an empty string.
     */
    private void setViewData() {
        CharSequence contentText;
        TextView textView = this.mContentText;
        String str = this.mContentStr;
        if (TextUtils.isEmpty(str)) {
            contentText = "";
        } else {
            contentText = this.mContentStr;
        }
        textView.setText(contentText);
        // Example: with doubleAgree false, a span passed to setSpanContentText is ignored and only
        // mContentStr is shown.
        if (this.doubleAgree && this.mContentSpan != null) {
            this.mContentText.setText(this.mContentSpan);
        }
    }

    private void initAction() {
        // Both button handlers only notify the listener and pass this dialog; neither dismisses
        // it.
        this.mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpCommonAgreementAppPermissionDialog.this.mListener.onAgreeClick(EpCommonAgreementAppPermissionDialog.this);
            }
        });
        this.mBtnNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpCommonAgreementAppPermissionDialog.this.mListener.onNotAgreeClick(EpCommonAgreementAppPermissionDialog.this);
            }
        });
        this.mOpenYinsiXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐私协议
            }
        });
        this.mOpenYonghuXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户协议
            }
        });
    }

    private void initView() {
        this.mBtnAgree = (TextView) findViewById(R.id.dialog_agreement_agree);
        this.mBtnNotAgree = (TextView) findViewById(R.id.dialog_agreement_not_agree);
        this.mContentText = (TextView) findViewById(R.id.dialog_agreement_content_text);
        this.mOpenYonghuXieyi = (TextView) findViewById(R.id.dialog_agreement_yonghuxieyi);
        this.mOpenYinsiXieyi = (TextView) findViewById(R.id.dialog_agreement_yinsixieyi);
        this.mScrollView = (ScrollView) findViewById(R.id.dialog_agreement_content_container);
        this.mTitleView = (TextView) findViewById(R.id.dialog_agreement_title);
        this.mAgreeInnerView = (LinearLayout) findViewById(R.id.inner_agreement_temp1);
    }

    /**
     * Changes the existing layout params object in place, setting height to wrap content (-2) and
     * width to match parent (-1).
     */
    private void setScrollViewParams() {
        ViewGroup.LayoutParams params = this.mScrollView.getLayoutParams();
        params.height = -2;
        params.width = -1;
    }

    /**
     * Uses a view found in onCreate, so it works only after the dialog has been created, for
     * example after show().
     */
    public void setInnerViewGone() {
        this.mAgreeInnerView.setVisibility(8);
    }

    /**
     * Like setInnerViewGone, this needs the views looked up in onCreate, so call it after the
     * dialog has been shown.
     */
    public void setTitleText(String title) {
        this.mTitleView.setText(title);
    }

    /**
     * Stored text is only read in onCreate, so call this before the first show(). It returns this
     * so calls can be chained.
     */
    public EpCommonAgreementAppPermissionDialog setContentText(String contentStr) {
        this.mContentStr = contentStr;
        return this;
    }

    public EpCommonAgreementAppPermissionDialog setSpanContentText(SpannableStringBuilder contentSpan) {
        this.mContentSpan = contentSpan;
        return this;
    }

    public EpCommonAgreementAppPermissionDialog setOnClickListener(OnClickListener onClickListener) {
        this.mListener = onClickListener;
        return this;
    }

    /**
     * Callback for the two decision buttons; each method receives the dialog that was tapped.
     */
    public interface OnClickListener {
        void onAgreeClick(Dialog dialog);

        void onNotAgreeClick(Dialog dialog);
    }
}
