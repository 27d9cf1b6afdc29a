/*
 * Looks up the views of PaymentVipActivity's layout by id and stores them in the activity's
 * fields, then clears them again on unbind. The one-argument constructor searches the window's
 * decor view, while the two-argument one searches any given root. Each lookup fails when the id is
 * absent or the view has a different type, and the quoted field description names the field in
 * that error.
 */
package com.velbevan.pinshe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velbevan.pinshe.R;

public class PaymentVipActivity_ViewBinding implements Unbinder {
  private PaymentVipActivity target;

  @UiThread
  public PaymentVipActivity_ViewBinding(PaymentVipActivity target) {
    // Searches the whole window, so the activity's content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentVipActivity_ViewBinding(PaymentVipActivity target, View source) {
    this.target = target;

    // Every one of these views is required; a missing view throws here instead of leaving a null
    // field.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNetworkErrorArea = Utils.findRequiredViewAsType(source, R.id.network_error_area, "field 'mNetworkErrorArea'", RelativeLayout.class);
    target.mReload = Utils.findRequiredViewAsType(source, R.id.reload, "field 'mReload'", TextView.class);
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mHeaderTitle'", TextView.class);
    target.mPrivilegesDesc = Utils.findRequiredViewAsType(source, R.id.privileges_desc, "field 'mPrivilegesDesc'", TextView.class);
    target.mMorePriceView = Utils.findRequiredViewAsType(source, R.id.more_price_ll, "field 'mMorePriceView'", LinearLayout.class);
    target.mMoreText = Utils.findRequiredViewAsType(source, R.id.more_text, "field 'mMoreText'", TextView.class);
    target.mMoreArrowDown = Utils.findRequiredViewAsType(source, R.id.more_arrow_down, "field 'mMoreArrowDown'", ImageView.class);
    target.mMoreArrowUp = Utils.findRequiredViewAsType(source, R.id.more_arrow_up, "field 'mMoreArrowUp'", ImageView.class);
    target.mOpenVipBtn = Utils.findRequiredViewAsType(source, R.id.open_vip_btn, "field 'mOpenVipBtn'", Button.class);
    target.mAgreeDeal = Utils.findRequiredViewAsType(source, R.id.agreement_cb, "field 'mAgreeDeal'", CheckBox.class);
    target.mPriceListLayout = Utils.findRequiredViewAsType(source, R.id.price_item_layout, "field 'mPriceListLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentVipActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target marks the binding as used up. Every view field is then nulled so the
    // activity no longer holds references to its views.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mNetworkErrorArea = null;
    target.mReload = null;
    target.mHeaderTitle = null;
    target.mPrivilegesDesc = null;
    target.mMorePriceView = null;
    target.mMoreText = null;
    target.mMoreArrowDown = null;
    target.mMoreArrowUp = null;
    target.mOpenVipBtn = null;
    target.mAgreeDeal = null;
    target.mPriceListLayout = null;
  }
}
