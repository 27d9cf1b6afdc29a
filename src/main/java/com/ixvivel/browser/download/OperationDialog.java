/*
 * Shows the download-list action dialog, made of a title and a share area. A click on the share
 * area is handed to an Operation callback together with the dialog. The setters only store the
 * title and callback; the views are looked up and the listener attached in onCreate.
 */
package com.ixvivel.browser.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.R;

public class OperationDialog extends Dialog {
    private Operation op;
    String mTitle;
    TextView mTitleView;
    View mShareArea;
    public OperationDialog(Context context, Operation op) {
        this(context);
        setOperationCallback(op);
    }

    public OperationDialog(Context context) {
        super(context, R.style.ThemeDownloadDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list_operation_dialog);
        initView();
        initAction();
    }

    private void initAction() {
        mShareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so it can be set after the dialog is shown;
                // with none set, the click does nothing.
                if(op != null){
                    op.onShare(OperationDialog.this);
                }
            }
        });
    }

    private void initView() {
        mShareArea = findViewById(R.id.download_list_dialog_share_resource);
        mTitleView = findViewById(R.id.download_list_title);
        // The title is read only when the view is first created, so setTitle must come before the
        // first show to take effect.
        if(mTitle != null && mTitle.length() != 0){
            mTitleView.setText(mTitle);
        }
    }

    public void setOperationCallback(Operation op){
        this.op = op;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) for String arguments; it does not set the
     * window title and only stores text for mTitleView.
     */
    public void setTitle(String title){
        mTitle = title;
    }
    public interface Operation{
        /**
         * Receives the dialog so that the callback can dismiss it.
         */
        public void onShare(Dialog dialog);
    }
}
