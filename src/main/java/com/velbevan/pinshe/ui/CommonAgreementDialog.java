/*
 * Shows a two-button agreement dialog whose body text and listener are supplied through chained
 * setters before it is shown, then read once in onCreate. onCreate binds the views, copies the
 * stored text into them, and only then attaches click handlers, so setters called after show do
 * not update the body. Agree and disagree taps go to the caller's listener along with the dialog
 * itself. The two protocol links open a web page whose address is read from config. The
 * constructor flag switches to a single-notice mode with another title, a hidden inner block and a
 * clickable span body.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

/**      
 * 包含是否同意的弹窗         
 */    

public class CommonAgreementDialog extends Dialog {

    /**
     * Caller's handler for the agree and disagree buttons. It must be set before either button is
     * tapped, because the click handlers call it without a check.
     */
    private OnClickListener mListener;

    TextView mBtnAgree, mBtnNotAgree; // 同意 不同意

    TextView mContentText, mOpenYonghuXieyi, mOpenYinsiXieyi; // 三个内容，用户协议和隐私协议可跳转WebView

    LinearLayout mAgreeInnerView;

    TextView mTitleView;

    ScrollView mScrollView;         // 兼容两种

    String mContentStr;

    SpannableStringBuilder mContentSpan;

    /**
     * Read only in initView and setViewData during onCreate, so it takes effect only when passed
     * to the constructor.
     */
    boolean doubleAgree = false;        // 双层协议

    public CommonAgreementDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public CommonAgreementDialog(Context context, boolean doubleNotice) {
        super(context, R.style.CommonDialogStyle);
        this.doubleAgree = doubleNotice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_agreement_layout);
        initView();
        setViewData();
        initAction();
    }

    /**
     * Always writes the plain string first, turning null or empty into an empty text. The span
     * replaces it only in double mode with a non-null span, so outside double mode a span given to
     * setSpanContentText is not shown.
     */
    private void setViewData() {
        mContentText.setText(TextUtils.isEmpty(mContentStr) ? "": mContentStr);
        if (doubleAgree && mContentSpan != null) {
            mContentText.setText(mContentSpan);
        }
    }

    private void initAction() {

        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAgreeClick(CommonAgreementDialog.this);
            }
        });

        mBtnNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNotAgreeClick(CommonAgreementDialog.this);
            }
        });

        mOpenYinsiXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each protocol link looks up its address under a config key at tap time rather
                // than once at creation.
                String url = GlobalUtil.getConfigStringValue(getContext(), "protocolUrlPrivate");
                GlobalUtil.openPageWebview(getContext(), url, getContext().getString(R.string.login_url_yinsi_header_title));
            }
        });

        mOpenYonghuXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = GlobalUtil.getConfigStringValue(getContext(), "protocolUrlUser");
                GlobalUtil.openPageWebview(getContext(), url, getContext().getString(R.string.login_url_fuwu_header_title));
            }
        });
    }

    private void initView() {
        mBtnAgree = (TextView) findViewById(R.id.dialog_agreement_agree);
        mBtnNotAgree = (TextView) findViewById(R.id.dialog_agreement_not_agree);
        mContentText = (TextView) findViewById(R.id.dialog_agreement_content_text);
        mOpenYonghuXieyi = (TextView) findViewById(R.id.dialog_agreement_yonghuxieyi);
        mOpenYinsiXieyi = (TextView) findViewById(R.id.dialog_agreement_yinsixieyi);
        mScrollView = (ScrollView) findViewById(R.id.dialog_agreement_content_container);
        mTitleView = (TextView) findViewById(R.id.dialog_agreement_title);
        mAgreeInnerView = (LinearLayout) findViewById(R.id.inner_agreement_temp1);

        // In double mode the link movement method is what lets clickable spans inside mContentSpan
        // react to taps; without it the span would render but ignore touches.
        if (doubleAgree) {
            setTitleText(getContext().getString(R.string.privalicy_tips));
            setInnerViewGone();
            setScrollViewParams();
            mContentText.setMovementMethod(LinkMovementMethod.getInstance());
            mBtnNotAgree.setText(R.string.exit_app);
        }
    }

    private void setScrollViewParams() {
        // Edits the params object the scroll view already holds, giving it wrap-content height and
        // full width.
        ViewGroup.LayoutParams lp = mScrollView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * setInnerViewGone and setTitleText use views found in initView, so they need onCreate to have
     * run first or they hit null fields.
     */
    public void setInnerViewGone() {
        mAgreeInnerView.setVisibility(View.GONE);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public CommonAgreementDialog setContentText(String content) {
        this.mContentStr = content;
        return this;
    }

    public CommonAgreementDialog setSpanContentText(SpannableStringBuilder content) {
        this.mContentSpan = content;
        return this;
    }

    public CommonAgreementDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onAgreeClick(Dialog dialog);

        void onNotAgreeClick(Dialog dialog);
    }
}
