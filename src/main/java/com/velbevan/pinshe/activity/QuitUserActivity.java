/*
 * Screen for cancelling the user's account after a confirmation dialog. The header back button and
 * the cancel button just close the screen, while the quit button opens CommonQuitUserDialog.
 * Confirming in that dialog sends the cancellation request through NetService behind a loading
 * dialog. On success, every locally stored user and article record is wiped and the screen closes.
 * Otherwise a toast explains the failure.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CommonQuitUserDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONObject;

public class QuitUserActivity extends BaseActivity {

  public static final String TAG = "QuitUserActivity";

  private View mCancelQuitUser;
  private View mQuitUser;

  @Override
  protected int intView() {
    return R.layout.activity_quit_user;
  }

  View mHeaderBack;
  TextView mHeaderTitle;

  @Override
  protected void initSubViews() {
    this.mCancelQuitUser = findViewById(R.id.quit_user_cancel_btn);
    this.mQuitUser = findViewById(R.id.quit_user_quit_btn);

    mHeaderBack = findViewById(R.id.header_back);
    // The cast to TextView is needed because initData sets the page title text on this view.
    mHeaderTitle = (TextView) findViewById(R.id.header_title);

  }

  @Override
  protected void initData() {
    mHeaderTitle.setText(getString(R.string.quit_user_page_title));
  }

  /**
   * Both dialog buttons dismiss the dialog first. Cancel then closes the whole screen, not just
   * the dialog, and confirm starts the account request. Because canceled-on-touch-outside is set,
   * tapping outside the dialog also dismisses it.
   */
  private void showEnsureDialog() {
    CommonQuitUserDialog dialog = new CommonQuitUserDialog(this);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnClickListener(new CommonQuitUserDialog.OnClickListener() {
      @Override
      public void onQuitUserCancelClick(Dialog dialog) {
        dialog.dismiss();
        QuitUserActivity.this.finish();
      }

      @Override
      public void onQuitUserConfirmClick(Dialog dialog) {
        dialog.dismiss();
        requestCancelAccount();
      }
    });
    dialog.show();
  }

  @Override
  protected void initEvent() {
    mHeaderBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QuitUserActivity.this.finish();
      }
    });

    mQuitUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showEnsureDialog();

      }
    });
    mCancelQuitUser.setOnClickListener(v -> finish());
  }

  /**
   * Keeps the in-flight cancellation request, so a repeated confirm can stop the previous request
   * before starting a new one.
   */
  NetworkUtil.AsyncHttpRequest mCancelAccountRequest;

  void requestCancelAccount() {
    if (mCancelAccountRequest != null && !mCancelAccountRequest.isFinished()) {
      mCancelAccountRequest.stopRequest();
    }
    // Every callback path below calls dismissDialog first, so the loading dialog shown here is
    // always taken down whatever the result.
    showLoadingDialog();
    mCancelAccountRequest =
        NetService.requestCancelAccount(new NetworkUtil.HttpCallback() {
          @Override
          public void onServerError() {
            dismissDialog();
            GlobalUtil.shortToast(QuitUserActivity.this,
                QuitUserActivity.this.getString(R.string.common_tip_server_error));
          }

          @Override
          public void onNetworkError() {
            dismissDialog();
            GlobalUtil.shortToast(QuitUserActivity.this,
                QuitUserActivity.this.getString(R.string.common_tip_network_error));
          }

          @Override
          public void onApiResponse(String body) {
            dismissDialog();
            ZLog.i(TAG, body);
            try {
              // The body is expected to look like {"message":{"code":...,"userMsg":...}}. A
              // non-JSON body or a missing "message" object throws here, and the outer catch shows
              // the unknown-error toast.
              JSONObject message = new JSONObject(body).optJSONObject("message");
              int code = message.optInt("code", -1);
              String userMsg = message.optString("userMsg", "");
              // Only code 1 counts as success. Any other value, including -1 when "code" is
              // absent, shows userMsg, which is empty if the server sent none.
              if (code == 1) {
                // The token and id are reset to empty strings rather than removed. An exception
                // here skips the remaining clear steps, but the success toast and finish still
                // run.
                try {
                  UserManager.clearUser();
                  UserManager.insertUserTokenAndId("", "");
                  UserManager.putInviteUserId(QuitUserActivity.this, "");
                  UserManager.putLinkChannel(QuitUserActivity.this, "");
                  UserManager.clearLettersId();
                  UserDatasManager.clearLocalCollectedArticles(QuitUserActivity.this);
                  UserDatasManager.clearLocalPurchasedArticles(QuitUserActivity.this);
                  UserDatasManager.clearLocalPublishedArticles(QuitUserActivity.this);
                } catch (Exception e) {
                }
                GlobalUtil.shortToast(QuitUserActivity.this,
                    QuitUserActivity.this.getString(R.string.quit_user_success));
                QuitUserActivity.this.finish();
              } else {
                GlobalUtil.shortToast(QuitUserActivity.this, userMsg);
              }
            } catch (Exception e) {
              e.printStackTrace();
              GlobalUtil.shortToast(QuitUserActivity.this,
                  QuitUserActivity.this.getString(R.string.common_tip_unknown_error));
            }
          }
        });
  }
}
