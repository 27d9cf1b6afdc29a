/*
 * Fills UserInfoActivity's @BindView fields by looking up each id in a source view, then clears
 * them again on unbind. The one-argument constructor uses the window's decor view as the source.
 * Each lookup fails with an exception if the view is missing or has the wrong type. unbind nulls
 * the same fields and works only once per instance.
 */
package com.velbevan.pinshe.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.ui.CircleImageView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Using the decor view lets ids resolve anywhere in the window, so this constructor must run
    // after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    // The string in each lookup names the field for the error message when the view is missing.
    // mReload and mPersonInfoContainer use the untyped findRequiredView because they are declared
    // as plain View.
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.userinfo_content_container, "field 'mContentContainer'", RelativeLayout.class);
    target.mNetworkErrorArea = Utils.findRequiredViewAsType(source, R.id.network_error_area, "field 'mNetworkErrorArea'", RelativeLayout.class);
    target.mReload = Utils.findRequiredView(source, R.id.reload, "field 'mReload'");
    target.mHeaderTitleView = Utils.findRequiredViewAsType(source, R.id.header_title_view_for_userinfoactivity, "field 'mHeaderTitleView'", RelativeLayout.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.header_back_for_userinfoactivity, "field 'mBack'", RelativeLayout.class);
    target.mPersonInfoContainer = Utils.findRequiredView(source, R.id.personal_info_content, "field 'mPersonInfoContainer'");
    target.mPortraitImage = Utils.findRequiredViewAsType(source, R.id.portrait_image, "field 'mPortraitImage'", CircleImageView.class);
    target.mLoginNickname = Utils.findRequiredViewAsType(source, R.id.login_nickname, "field 'mLoginNickname'", TextView.class);
    target.mLoginFanHao = Utils.findRequiredViewAsType(source, R.id.login_fanhao, "field 'mLoginFanHao'", TextView.class);
    target.mEditProfileView = Utils.findRequiredViewAsType(source, R.id.edit_profile_view, "field 'mEditProfileView'", RelativeLayout.class);
    target.mEditProfile = Utils.findRequiredViewAsType(source, R.id.edit_profile, "field 'mEditProfile'", TextView.class);
    target.mProfileContent = Utils.findRequiredViewAsType(source, R.id.profile_content, "field 'mProfileContent'", TextView.class);
    target.mProfileNullTv = Utils.findRequiredViewAsType(source, R.id.profile_tv_null, "field 'mProfileNullTv'", TextView.class);
    target.mLikedNum = Utils.findRequiredViewAsType(source, R.id.liked_num, "field 'mLikedNum'", TextView.class);
    target.mFollowView = Utils.findRequiredViewAsType(source, R.id.follow_view, "field 'mFollowView'", LinearLayout.class);
    target.mAttentionNum = Utils.findRequiredViewAsType(source, R.id.follow_num, "field 'mAttentionNum'", TextView.class);
    target.mFansView = Utils.findRequiredViewAsType(source, R.id.fans_view, "field 'mFansView'", LinearLayout.class);
    target.mFansNum = Utils.findRequiredViewAsType(source, R.id.fans_num, "field 'mFansNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // target is read and then cleared before the fields are nulled, so a second unbind throws
    // IllegalStateException instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields listed here must match the ones assigned in the constructor, so a new @BindView
    // field in the activity needs a line in both places.
    target.mContentContainer = null;
    target.mNetworkErrorArea = null;
    target.mReload = null;
    target.mHeaderTitleView = null;
    target.mBack = null;
    target.mPersonInfoContainer = null;
    target.mPortraitImage = null;
    target.mLoginNickname = null;
    target.mLoginFanHao = null;
    target.mEditProfileView = null;
    target.mEditProfile = null;
    target.mProfileContent = null;
    target.mProfileNullTv = null;
    target.mLikedNum = null;
    target.mFollowView = null;
    target.mAttentionNum = null;
    target.mFansView = null;
    target.mFansNum = null;
  }
}
