package com.velbevan.pinshe.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevan.pinshe.LoadingDialog;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. onCreate sets the layout from intView(), binds the @BindView
 * fields, then runs initSubViews → initData → initEvent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(intView());
        // Finds the committed <Class>_ViewBinding by name; classes without one bind nothing.
        ButterKnife.bind(this);
        initSubViews();
        initData();
        initEvent();
    }

    /**
     * @return the layout id of this screen
     */
    protected abstract int intView();

    protected abstract void initSubViews();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * A click on the view closes this screen.
     */
    protected void addFinishActionTo(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    protected void setViewFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
