/*
 * Lets the user edit either their nickname or their personal profile text, chosen by the
 * CHANGE_TYPE intent extra, and sends the edit to the server. initData picks the mode from the
 * extra, shows only the matching input and counter, and preloads the stored value from
 * UserManager. initEvent wires the complete button and the text watchers that keep the counters
 * current. requestModifyUserInfo checks the trimmed text, sends it through NetService, and on
 * success saves the server's returned value locally and closes the page. The pending request is
 * kept in a field so onDestroy can stop it.
 */
package com.velbevan.pinshe.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.ModifyUserInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.GsonUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.SoftInputUtil;
import com.velbevan.pinshe.util.ZLog;

public class ChangeProfileActivity extends BaseActivity {
    /**
     * Intent extra key whose int value selects TYPE_NICK_NAME or TYPE_PROFILE; any other value
     * matches neither branch in initData or requestModifyUserInfo.
     */
    public static final String CHANGE_TYPE = "change_type";
    public static final int TYPE_NICK_NAME = 1;
    public static final int TYPE_PROFILE = 2;

    public static String TAG = ChangeProfileActivity.class.getSimpleName();
    NetworkUtil.AsyncHttpRequest mModifyUserInfoRequest;

    TextView mHeaderTitle;
    RelativeLayout mHeaderComplete;
    EditText mChangeProfileContent;
    TextView mProfileWordCount;
    EditText mChangeNicknameContent;
    TextView mNicknameWordCount;

    /**
     * Nickname mode is used when the intent carries no CHANGE_TYPE extra.
     */
    int mPageType = TYPE_NICK_NAME;

    /**
     * Upper bound on the profile input's line count, enforced by the text watcher in initEvent
     * rather than by the EditText itself.
     */
    private int MAX_LINES = 12;

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mHeaderComplete = findViewById(R.id.header_complete);

        mChangeProfileContent = findViewById(R.id.edit_profile_edt);
        mProfileWordCount = findViewById(R.id.profile_count_tv);

        mChangeNicknameContent = findViewById(R.id.edit_nickname_edt);
        mNicknameWordCount = findViewById(R.id.nickname_count_tv);
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra(CHANGE_TYPE)) {
            mPageType = getIntent().getIntExtra(CHANGE_TYPE, TYPE_NICK_NAME);
        }

        // Each branch hides the other mode's input and counter, so only one EditText is visible,
        // and the counter starts at the length of the preloaded text.
        if (mPageType == TYPE_NICK_NAME) {
            mHeaderTitle.setText(R.string.nickname_title);

            mChangeNicknameContent.setText(UserManager.getNickName());

            mChangeProfileContent.setVisibility(View.GONE);
            mProfileWordCount.setVisibility(View.GONE);

            mChangeNicknameContent.setVisibility(View.VISIBLE);
            mNicknameWordCount.setVisibility(View.VISIBLE);
            mNicknameWordCount.setText(getString(R.string.nickname_word_count
                    , mChangeNicknameContent.getText().length()));

            // The keyboard is opened for whichever field this mode shows.
            SoftInputUtil.showSoftInputFromWindow(ChangeProfileActivity.this, mChangeNicknameContent);
        } else if (mPageType == TYPE_PROFILE) {
            mHeaderTitle.setText(R.string.profile_title);

            mChangeProfileContent.setText(UserManager.getPersonalProfile());

            mChangeProfileContent.setVisibility(View.VISIBLE);
            mProfileWordCount.setVisibility(View.VISIBLE);

            mChangeNicknameContent.setVisibility(View.GONE);
            mNicknameWordCount.setVisibility(View.GONE);

            mProfileWordCount.setText(getString(R.string.profile_word_count
                    , mChangeProfileContent.getText().length()));

            SoftInputUtil.showSoftInputFromWindow(ChangeProfileActivity.this, mChangeProfileContent);
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        // Validation happens inside requestModifyUserInfo, so the button itself is always
        // clickable.
        mHeaderComplete.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                requestModifyUserInfo();
            }
        });

        /**
         * 个人简介最多支持12行。限制方法：监听输入框文字变化，如果行数超过最大值则删去刚输入的字符
         */
        mChangeProfileContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // getLineCount comes from the laid-out EditText, so wrapped lines count as well as
                // explicit newlines.
                int lineCount = mChangeProfileContent.getLineCount();
                if (lineCount > MAX_LINES) {
                    String str = editable.toString();
                    String newStr;
                    // When the cursor is a plain caret strictly inside the text, the character
                    // just before it is removed; e.g. "abcdefg" with the caret at 5 becomes "abcd"
                    // + "fg". A caret at position 0 or at the end, or a selected range, instead
                    // drops the last character.
                    final int selStartIndex = mChangeProfileContent.getSelectionStart();
                    if (selStartIndex == mChangeProfileContent.getSelectionEnd() && selStartIndex < str.length() && selStartIndex >= 1) {
                        newStr = str.substring(0, selStartIndex - 1) + str.substring(selStartIndex);
                    } else {
                        newStr = str.substring(0, editable.length() - 1);
                    }
                    // setText fires this watcher again, so if the text still exceeds MAX_LINES
                    // another character is removed, repeating until it fits; each pass then moves
                    // the caret to the end.
                    mChangeProfileContent.setText(newStr);
                    mChangeProfileContent.setSelection(mChangeProfileContent.getText().length());
                }
                // Runs on every change and after any trimming, so the counter shows the final
                // length.
                mProfileWordCount.setText(getString(R.string.profile_word_count, mChangeProfileContent.getText().length()));
            }
        });

        mChangeNicknameContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The nickname has no line limit; only its counter is refreshed.
                mNicknameWordCount.setText(getString(R.string.nickname_word_count, editable.length()));
            }
        });
    }

    /**
     * 更新用户信息
     */
    public void requestModifyUserInfo() {
        // Only the current mode's field is filled, so the request carries an empty string for the
        // portrait and for the other field.
        String nickName = "";
        String personalProfile = "";

        if (mPageType == TYPE_NICK_NAME) {
            nickName = mChangeNicknameContent.getText().toString().trim();

            // Blank or whitespace-only input shows a hint toast and sends nothing.
            if (TextUtils.isEmpty(nickName)) {
                GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.setting_hint_nick_name));
                return;
            }
        } else if (mPageType == TYPE_PROFILE) {
            personalProfile = mChangeProfileContent.getText().toString().trim();

            if (TextUtils.isEmpty(personalProfile)) {
                GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.setting_hint_profile));
                return;
            }
        }

        // Each callback below dismisses this dialog before doing anything else.
        showLoadingDialog();
        mModifyUserInfoRequest = NetService.modifyUserInfo("", nickName, personalProfile, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.change_profile_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.change_profile_error));
            }

            @Override
            public void onApiResponse(String response) {
                dismissDialog();
                ZLog.e(TAG, response);

                try {
                    ModifyUserInfo modifyUserInfo = GsonUtil.create().fromJson(response, ModifyUserInfo.class);
                    if (modifyUserInfo != null) {
                        if (modifyUserInfo.isSuccessful()) {

                            // Stores the value the server returns in data, not the local input, so
                            // UserManager matches the server.
                            if (mPageType == TYPE_NICK_NAME) {
                                UserManager.saveNickName(ChangeProfileActivity.this, modifyUserInfo.data.getNickName());
                            } else if (mPageType == TYPE_PROFILE) {
                                UserManager.savePersonalProfile(ChangeProfileActivity.this, modifyUserInfo.data.getPersonalProfile());
                            }

                            finish();
                        } else {
                            // The server's user message is shown when present; otherwise a generic
                            // error string.
                            if (modifyUserInfo.message != null) {
                                GlobalUtil.shortToast(ChangeProfileActivity.this, modifyUserInfo.message.userMsg);
                            } else {
                                GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.change_profile_error));
                            }
                        }
                    } else {
                        GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.change_profile_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLog.e(TAG, e.getMessage());

                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(ChangeProfileActivity.this, e.getMessage());
                    } else {
                        GlobalUtil.shortToast(ChangeProfileActivity.this, getString(R.string.change_profile_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stays null when the user never submitted, hence the check.
        if (mModifyUserInfoRequest != null) {
            mModifyUserInfoRequest.stopRequest();
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_person_profile;
    }
}
