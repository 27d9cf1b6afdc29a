/*
 * Shows a menu of copy, delete, report and cancel actions for one item. It keeps the item's
 * position from the constructor and passes it back on copy and delete. The two hide methods only
 * set flags, which initView reads once during onCreate, so they must be called before the dialog
 * is first shown. Each tap goes to the listener set through setOnClickListener, which must be
 * present before any button is tapped.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;

/**      
 * 长按点击弹窗         
 */    

public class CommonCommentsLongClickDialog extends Dialog {

    private OnClickListener mListener;

    TextView mBtnCopy, mBtnCancel, mBtnDelete, mBtnReport; // 复制 取消 删除 举报

    View mLine, mReportLine; // 分界线

    /**
     * Position given by the caller and returned unchanged in the copy and delete callbacks, so the
     * caller can find the item without keeping its own state.
     */
    int mDataPosition;

    boolean mHidenDeleteBtn = false; // 是否隐藏掉删除按钮默认是不隐藏的

    boolean mHiddenReport = false;

    public CommonCommentsLongClickDialog(Context context, int dataPosition) {
        super(context, R.style.CommonDialogStyle);
        this.mDataPosition = dataPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_long_click_selector_layout);
        initView();
        initAction();
    }

    private void initAction() {
        mBtnCopy.setOnClickListener(view -> mListener.onCopyClick(CommonCommentsLongClickDialog.this, mDataPosition));

        mBtnDelete.setOnClickListener(view -> mListener.onDeleteClick(CommonCommentsLongClickDialog.this, mDataPosition));

        mBtnCancel.setOnClickListener(view -> mListener.onCancelClick(CommonCommentsLongClickDialog.this));

        mBtnReport.setOnClickListener(view -> mListener.onReportClick(CommonCommentsLongClickDialog.this));
    }

    private void initView() {
        mBtnCopy = (TextView) findViewById(R.id.dialog_comment_selector_copy);
        mBtnDelete = (TextView) findViewById(R.id.dialog_comment_selector_delete);
        mLine = (View) findViewById(R.id.line);
        // Hiding the delete button also hides its divider line so no stray separator is left; the
        // report pair below follows the same rule.
        if (mHidenDeleteBtn) {
            mBtnDelete.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        mBtnReport = (TextView) findViewById(R.id.dialog_comment_selector_report);
        mReportLine = (View) findViewById(R.id.report_line);
        if (mHiddenReport) {
            mBtnReport.setVisibility(View.GONE);
            mReportLine.setVisibility(View.GONE);
        }
        mBtnCancel = (TextView) findViewById(R.id.dialog_comment_selector_cancel);
    }

    /**
     * Has no effect once onCreate has run, since the views are already set up by then.
     */
    public void hidenDeleteBtn() {
        this.mHidenDeleteBtn = true;
    }

    public void hidenReport() {
        this.mHiddenReport = true;
    }

    public CommonCommentsLongClickDialog setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnClickListener {

        void onCopyClick(Dialog dialog, int dataPosition);

        void onCancelClick(Dialog dialog);

        void onDeleteClick(Dialog dialog, int dataPosition);

        void onReportClick(Dialog dialog);
    }
}
