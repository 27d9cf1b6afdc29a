/*
 * Lets the user pick a brand by switching between two fragments in R.id.show_data_view: a brand
 * list and a brand search. It swaps them with hide and show, and tracks which one is showing in
 * page. A "categoryId" extra is required; without it the screen shows an error toast and closes.
 * Back, from the header or the system, returns from search to the list and from the list closes
 * the screen. Both fragments receive orderType and the AppraiserOrderData extra, and the activity
 * exposes the category id and an in-memory brands JSON for other code to read.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.fragments.PageShowBrandFragment;
import com.velbevan.pinshe.fragments.PageShowSearchBrandFragment;
import com.velbevan.pinshe.util.GlobalUtil;

public class SelectBrandActivity extends BaseActivity {

  private RelativeLayout mHeaderBack;

  private TextView mHeaderTitle;

  private PageShowSearchBrandFragment mSearchBrandFragment;

  private PageShowBrandFragment mShowBrandFragment;

  private String mCategoryId;

  private String mBrandsJson;

  /**
   * Set to 0 while the list shows and 1 while search shows; backPage decides from it.
   */
  private int page = 0;

  public static final int NORMAL_ORDER_TYPE = 0;
  public static final int APPRAISER_ORDER_TYPE = 1;
  private int orderType = NORMAL_ORDER_TYPE;
  private AppraiserOrderData appraiserOrderData;

  @Override
  protected int intView() {
    return R.layout.activity_select_brand;
  }

  void handleIntent() {
    Intent intent = getIntent();
    // The "data" extra is read whether or not a category is given. orderType is read only
    // alongside categoryId and otherwise stays NORMAL_ORDER_TYPE.
    appraiserOrderData = (AppraiserOrderData) intent.getSerializableExtra("data");
    if (intent != null && intent.hasExtra("categoryId")) {
      mCategoryId = intent.getStringExtra("categoryId");
      orderType = intent.getIntExtra("orderType", NORMAL_ORDER_TYPE);
    }
  }

  @Override
  protected void initSubViews() {
    // This fills mCategoryId and orderType, which initData's check and both fragment factories
    // read.
    handleIntent();
    mHeaderTitle = findViewById(R.id.header_title);
    mHeaderBack = findViewById(R.id.header_back);
  }

  @Override
  protected void initData() {
    mHeaderTitle.setText(R.string.select_brand_title);
    if (TextUtils.isEmpty(mCategoryId)) {
      GlobalUtil.shortToast(this, getString(R.string.common_tip_unknown_error));
      finish();
      return;
    }
    goShowBrandPage();
  }

  @Override
  protected void initEvent() {
    mHeaderBack.setOnClickListener(v -> backPage());
  }

  @Override
  public void onBackPressed() {
    backPage();
  }

  public void backPage() {
    if (page != 1) {
      finish();
    } else {
      goShowBrandPage();
    }
  }

  public void goSearchBrandPage() {
    page = 1;
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    // Each fragment is created and added only once, then reused through hide and show, so it keeps
    // its state between switches.
    if (mSearchBrandFragment == null) {
      mSearchBrandFragment = PageShowSearchBrandFragment.newInstance(orderType, appraiserOrderData);
      transaction.add(R.id.show_data_view, mSearchBrandFragment);
    }

    if (mShowBrandFragment != null) {
      transaction.hide(mShowBrandFragment);
    }

    // showData is called before the transaction commits and the fragment becomes visible.
    mSearchBrandFragment.showData();
    transaction.show(mSearchBrandFragment).commit();
  }

  public void goShowBrandPage() {
    page = 0;
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    if (mShowBrandFragment == null) {
      mShowBrandFragment = PageShowBrandFragment.newInstance(orderType, appraiserOrderData);
      transaction.add(R.id.show_data_view, mShowBrandFragment);
    }

    if (mSearchBrandFragment != null) {
      // The search fragment's data is cleared as it is hidden, so the next visit to search starts
      // empty.
      mSearchBrandFragment.clearData();
      transaction.hide(mSearchBrandFragment);
    }

    transaction.show(mShowBrandFragment).commit();
  }

  public String getCategoryId() {
    return mCategoryId;
  }

  /**
   * Holds the brands JSON in memory only. getBrandJson returns null until this has been called.
   */
  public void saveBrandJson(String brandsJson) {
    mBrandsJson = brandsJson;
  }

  public String getBrandJson() {
    return mBrandsJson;
  }

}
