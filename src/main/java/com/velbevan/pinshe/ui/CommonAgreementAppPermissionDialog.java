/*
 * Shows the agreement/permission dialog for this app: a title, scrollable content text, agree and
 * disagree buttons, and links to the privacy and service agreements. Callers store content and a
 * listener through chained setters before showing it. onCreate then inflates the layout, finds the
 * views, applies the stored text and wires the clicks. When the dialog is built in double-agree
 * mode, initView also reshapes the layout at creation: it sets a fixed title, hides the inner
 * block, lets the content span's links be tapped, and relabels the disagree button as an exit
 * action. The link taps open an in-app web page with a URL from Constants.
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

import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

public class CommonAgreementAppPermissionDialog extends Dialog {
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
     * Taken from the constructor's must flag. It drives both the layout changes in initView and
     * whether the span replaces the plain text in setViewData.
     */
    boolean doubleAgree;
    LinearLayout mAgreeInnerView;
    /**
     * Both buttons call this without checking, so it must be set before the user can tap them.
     */
    private OnClickListener mListener;

    public CommonAgreementAppPermissionDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        this.doubleAgree = false;
    }

    public CommonAgreementAppPermissionDialog(Context context, boolean must) {
        super(context, R.style.CommonDialogStyle);
        this.doubleAgree = must;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_agreement_apppermission_layout);
        // initView has to run first, since setViewData and initAction read the view fields it
        // fills. It also reads doubleAgree, which the constructor already set.
        initView();
        setViewData();
        initAction();
    }

    /**
     * Reads the stored fields once, during onCreate. A null or empty mContentStr becomes an empty
     * string, and in double-agree mode a non-null span then overwrites it.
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
        // Example: new CommonAgreementAppPermissionDialog(ctx, true).setSpanContentText(span)
        // shows the span, and with its clickable parts active because of initView. With the
        // one-argument constructor, the span is ignored.
        if (this.doubleAgree && this.mContentSpan != null) {
            this.mContentText.setText(this.mContentSpan);
        }
    }

    private void initAction() {
        // The agree and disagree handlers forward the dialog to the listener and leave dismissing
        // or exiting to the caller.
        this.mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAgreementAppPermissionDialog.this.mListener.onAgreeClick(CommonAgreementAppPermissionDialog.this);
            }
        });
        this.mBtnNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAgreementAppPermissionDialog.this.mListener.onNotAgreeClick(CommonAgreementAppPermissionDialog.this);
            }
        });
        this.mOpenYinsiXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.getConfigStringValue(getContext(), "protocolUrlPrivate");
                // Opens the privacy agreement page with the fixed Constants URL and a localized
                // header title taken from the dialog's context.
                GlobalUtil.openPageWebview(CommonAgreementAppPermissionDialog.this.getContext(), Constants.URL_AGREE_YINSI, CommonAgreementAppPermissionDialog.this.getContext().getString(R.string.login_url_yinsi_header_title));
            }
        });
        this.mOpenYonghuXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.getConfigStringValue(getContext(), "protocolUrlUser");
                // Opens the service agreement page in the same way, using its own Constants URL
                // and header title.
                GlobalUtil.openPageWebview(CommonAgreementAppPermissionDialog.this.getContext(), Constants.URL_AGREE_FUWUXIEYI, CommonAgreementAppPermissionDialog.this.getContext().getString(R.string.login_url_fuwu_header_title));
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
        // In this mode the layout is adjusted before any text is set, so the title set here can
        // still be replaced later by calling setTitleText.
        if (this.doubleAgree) {
            setTitleText(getContext().getString(R.string.privalicy_tips));
            setInnerViewGone();
            setScrollViewParams();
            // Needed so that clickable spans inside mContentSpan respond to taps; without it, the
            // links in the span would render but do nothing.
            this.mContentText.setMovementMethod(LinkMovementMethod.getInstance());
            // In this mode the disagree button is relabeled with the exit string, but it still
            // calls onNotAgreeClick, so the caller must handle the exit.
            this.mBtnNotAgree.setText(R.string.exit_app);
        }
    }

    /**
     * Called only in double-agree mode. It edits the existing params object so that the scroll
     * area wraps its content height (-2) and fills the width (-1).
     */
    private void setScrollViewParams() {
        ViewGroup.LayoutParams params = this.mScrollView.getLayoutParams();
        params.height = -2;
        params.width = -1;
    }

    /**
     * Public, but it touches a view found in onCreate, so outside callers may use it only after
     * the dialog has been created.
     */
    public void setInnerViewGone() {
        this.mAgreeInnerView.setVisibility(8);
    }

    public void setTitleText(String title) {
        this.mTitleView.setText(title);
    }

    /**
     * Must be called before the first show(), because the value is copied into the view only in
     * onCreate. It returns this for chaining.
     */
    public CommonAgreementAppPermissionDialog setContentText(String contentStr) {
        this.mContentStr = contentStr;
        return this;
    }

    /**
     * Takes effect only for a dialog built with must set to true; otherwise setViewData ignores
     * it.
     */
    public CommonAgreementAppPermissionDialog setSpanContentText(SpannableStringBuilder contentSpan) {
        this.mContentSpan = contentSpan;
        return this;
    }

    public CommonAgreementAppPermissionDialog setOnClickListener(OnClickListener onClickListener) {
        this.mListener = onClickListener;
        return this;
    }

    /**
     * Reports which decision button was tapped and passes the dialog, so the receiver can dismiss
     * it or close the app.
     */
    public interface OnClickListener {
        void onAgreeClick(Dialog dialog);

        void onNotAgreeClick(Dialog dialog);
    }
}
