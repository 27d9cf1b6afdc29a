/*
 * Binds the fragment's view fields with ButterKnife: the constructor finds each view by id in the
 * given root and assigns it to the matching field, and unbind nulls those fields again.
 * Utils.findRequiredViewAsType throws if a view is missing or has the wrong type, naming the field
 * in its message.
 */
package com.velbevan.pinshe.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.ui.CircleImageView;
import com.velbevan.pinshe.ui.ZFSwipeRefreshLayout;

public class PageMyFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. Clearing it marks the binding as finished.
   */
  private PageMyFragment target;

  /**
   * Must run on the UI thread, with source being the inflated fragment layout (PageMyFragment
   * passes the view from initView). Every field is required, so a layout without one of these ids
   * fails here.
   */
  @UiThread
  public PageMyFragment_ViewBinding(PageMyFragment target, View source) {
    this.target = target;

    // Each cast is checked against the class given, so CircleImageView and ZFSwipeRefreshLayout
    // must be the exact view types in the layout.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.person_center_swipe_refresh, "field 'mSwipeRefresh'", ZFSwipeRefreshLayout.class);
    target.mHeaderTitleView = Utils.findRequiredViewAsType(source, R.id.header_title_view, "field 'mHeaderTitleView'", RelativeLayout.class);
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mPortraitImage = Utils.findRequiredViewAsType(source, R.id.portrait_image, "field 'mPortraitImage'", CircleImageView.class);
    target.mLoginNickname = Utils.findRequiredViewAsType(source, R.id.login_nickname, "field 'mLoginNickname'", TextView.class);
    target.mLoginFanHao = Utils.findRequiredViewAsType(source, R.id.login_fanhao, "field 'mLoginFanHao'", TextView.class);
    target.mEditProfile = Utils.findRequiredViewAsType(source, R.id.edit_profile, "field 'mEditProfile'", TextView.class);
    target.mProfileContent = Utils.findRequiredViewAsType(source, R.id.profile_content, "field 'mProfileContent'", TextView.class);
    target.mProfileNullTv = Utils.findRequiredViewAsType(source, R.id.profile_tv_null, "field 'mProfileNullTv'", TextView.class);
    target.mLikedView = Utils.findRequiredViewAsType(source, R.id.liked_view, "field 'mLikedView'", LinearLayout.class);
    target.mLikedNum = Utils.findRequiredViewAsType(source, R.id.liked_num, "field 'mLikedNum'", TextView.class);
    target.mFollowView = Utils.findRequiredViewAsType(source, R.id.follow_view, "field 'mFollowView'", LinearLayout.class);
    target.mFollowNum = Utils.findRequiredViewAsType(source, R.id.follow_num, "field 'mFollowNum'", TextView.class);
    target.mFansView = Utils.findRequiredViewAsType(source, R.id.fans_view, "field 'mFansView'", LinearLayout.class);
    target.mFansNum = Utils.findRequiredViewAsType(source, R.id.fans_num, "field 'mFansNum'", TextView.class);
    target.mIdentificationView = Utils.findRequiredViewAsType(source, R.id.my_identification_view, "field 'mIdentificationView'", LinearLayout.class);
    target.mMessageCenterView = Utils.findRequiredViewAsType(source, R.id.message_center_view, "field 'mMessageCenterView'", RelativeLayout.class);
    target.mImgCircular = Utils.findRequiredViewAsType(source, R.id.img_red_circular, "field 'mImgCircular'", ImageView.class);
    target.mHelpAndCustomerServiceView = Utils.findRequiredViewAsType(source, R.id.help_and_customer_service_view, "field 'mHelpAndCustomerServiceView'", LinearLayout.class);
    target.mSettingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'mSettingView'", LinearLayout.class);
    target.mCouponsView = Utils.findRequiredViewAsType(source, R.id.my_coupons_view, "field 'mCouponsView'", LinearLayout.class);
  }

  /**
   * Called from PageMyFragment.onDestroyView. Any later use of these fields sees null.
   */
  @Override
  @CallSuper
  public void unbind() {
    PageMyFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any repeat call.
    this.target = null;

    // Nulls each bound field so the fragment no longer refers to views from the destroyed layout.
    target.mSwipeRefresh = null;
    target.mHeaderTitleView = null;
    target.mHeaderTitle = null;
    target.mPortraitImage = null;
    target.mLoginNickname = null;
    target.mLoginFanHao = null;
    target.mEditProfile = null;
    target.mProfileContent = null;
    target.mProfileNullTv = null;
    target.mLikedView = null;
    target.mLikedNum = null;
    target.mFollowView = null;
    target.mFollowNum = null;
    target.mFansView = null;
    target.mFansNum = null;
    target.mIdentificationView = null;
    target.mMessageCenterView = null;
    target.mImgCircular = null;
    target.mHelpAndCustomerServiceView = null;
    target.mSettingView = null;
    target.mCouponsView = null;
  }
}
