/*
 * Searches a locally stored brand catalogue by keyword and lists the matches with the matched text
 * highlighted. Tapping a match opens that brand's official site in a web page. Typing is
 * debounced: each edit reposts a runnable 300 ms later on mHandler, and that runnable either
 * searches the current trimmed text or clears the results. Pressing send or Enter searches at
 * once. When nothing matches, a tip is shown instead, and tapping it opens a feedback web page.
 * Showing and hiding the keyboard is deferred until the main message queue is idle.
 */
package com.velbevan.pinshe.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.BrandInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRealBrandActivity extends BaseActivity {

  EditText mInputKeyEditText;

  ImageView mDeleteKey;

  TextView mCancelBtn;

  RecyclerView mSearchDataView;

  TextView mSearchNoDataView;

  private SearchBrandAdapter mSearchBrandAdapter;

  /**
   * The full catalogue, parsed lazily on the first search and kept afterwards. It stays empty, and
   * is parsed again on the next search, if the stored JSON yields no brands.
   */
  private List<BrandInfo> mBrandList = new ArrayList<>();

  /**
   * The current matches, which back the adapter. It is cleared and refilled on each search.
   */
  private List<BrandInfo> mSearchList = new ArrayList<>();

  /**
   * Each instance has its own. onDestroy sets it to null, and the text watcher creates a
   * new one if it finds null.
   */
  private Handler mHandler = new Handler();

  /**
   * The last trimmed key. ViewHolder.bind reads it to place the highlight, so it must be set
   * before searchBrandData runs.
   */
  private String mSearchKey;

  @Override
  protected int intView() {
    return R.layout.activity_community_real_search;
  }

  @Override
  protected void initSubViews() {
    mInputKeyEditText = findViewById(R.id.search_key_edt);
    mDeleteKey = findViewById(R.id.delete_key);
    mCancelBtn = findViewById(R.id.cancel_search);
    mSearchDataView = findViewById(R.id.show_brand_view);
    mSearchNoDataView = findViewById(R.id.brand_no_data);

    mSearchDataView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    mSearchBrandAdapter = new SearchBrandAdapter();
    mSearchDataView.setAdapter(mSearchBrandAdapter);

  }

  @Override
  protected void initData() {
    String noDataTip = getString(R.string.community_real_brand_search_null);
    SpannableString spannableString = new SpannableString(noDataTip);
    // Colours the last three characters of the tip. The string needs at least three characters, or
    // the span start becomes negative and setSpan throws.
    int startIndex = noDataTip.length() - 3;
    int endIndex = spannableString.length();
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F2B20B")), startIndex, endIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    mSearchNoDataView.setText(spannableString);

    showSoftInputQueued();

  }

  @Override
  protected void initEvent() {

    mCancelBtn.setOnClickListener(v -> {
      hideSoftInputQueued();
      finish();
    });

    // Setting empty text also fires afterTextChanged. That schedules the runnable, which clears
    // the list again and notifies the adapter, so the missing notify here is made up for 300 ms
    // later.
    mDeleteKey.setOnClickListener(v -> {
      mInputKeyEditText.setText("");
      mSearchList.clear();
      showNullView();
      showSoftInputQueued();
    });

    mSearchNoDataView.setOnClickListener(v -> openFeedback());

    mInputKeyEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // A key made only of whitespace counts as empty, so the delete button hides for it too.
        if (s.length() == 0 || s.toString().trim().length() == 0) {
          mDeleteKey.setVisibility(View.GONE);
        } else {
          mDeleteKey.setVisibility(View.VISIBLE);

        }
        // Removing the pending runnable before reposting means only the last edit within 300 ms
        // searches. For example, typing "a" then "b" quickly posts once, then removes and reposts,
        // giving a single search for "ab". The handler is recreated if onDestroy has nulled it.
        if (mHandler != null) {
          mHandler.removeCallbacks(runnable);
        } else {
          mHandler = new Handler();
        }
        mHandler.postDelayed(runnable, 300);
      }
    });

    mInputKeyEditText.setOnEditorActionListener((v, actionId, event) -> {
      // Both the IME send action and a hardware Enter key are consumed (true is returned) even
      // when the key is empty, in which case nothing happens.
      if (actionId == EditorInfo.IME_ACTION_SEND
          || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
        mSearchKey = mInputKeyEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(mSearchKey)) {
          hideSoftInputQueued();
          searchBrandData(mSearchKey);
        }
        return true;
      }
      return false;

    });


  }

  /**
   * The three visibility helpers keep at most one of the results list and the no-data tip visible.
   * showNullView hides both, for the empty-key state.
   */
  private void showNoDataView() {
    if (mSearchNoDataView.getVisibility() == View.GONE) {
      mSearchNoDataView.setVisibility(View.VISIBLE);
    }
    mSearchDataView.setVisibility(View.GONE);
  }

  private void showDataView() {
    if (mSearchDataView.getVisibility() == View.GONE) {
      mSearchDataView.setVisibility(View.VISIBLE);
    }
    mSearchNoDataView.setVisibility(View.GONE);
  }

  private void showNullView() {
    mSearchDataView.setVisibility(View.GONE);
    mSearchNoDataView.setVisibility(View.GONE);
  }

  /**
   * This reads the field's current text when it runs, not the text at post time, so a debounced
   * search always uses the latest input.
   */
  private Runnable runnable = () -> {
    mSearchKey = mInputKeyEditText.getText().toString().trim();
    if (!TextUtils.isEmpty(mSearchKey)) {
      searchBrandData(mSearchKey);
    } else {
      mSearchList.clear();
      mSearchBrandAdapter.notifyDataSetChanged();
      showNullView();
    }
  };

  /**
   * The URL comes from the "urlFeedback" entry of the stored config, falling back to
   * Constants.FEEDBACK_URL. It is then passed through String.format with the base-info JSON (plus
   * system version and device model) as its argument. Any exception, such as config text that is
   * not JSON, is printed and no page opens.
   */
  private void openFeedback() {
    try {
      String configInfo = UserManager.getConfigInfo(this);
      JSONObject configJson = new JSONObject(configInfo);
      String feedbackUrl = configJson.optString("urlFeedback", Constants.FEEDBACK_URL);
      JSONObject baseInfoJson = NetService.newBaseInfoJson();
      baseInfoJson.put("systemVersion", GlobalUtil.getSystemVersion());
      baseInfoJson.put("deviceType", GlobalUtil.getPhoneModel());
      String content = baseInfoJson.toString();
      GlobalUtil.openPageWebview(this, String.format(feedbackUrl, content),
          getString(R.string.setting_itemtitle_info_feedback));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The idle handler runs once the main queue has no pending messages, so the keyboard request
   * comes after layout work. Returning false removes it after a single run, and the
   * isActivityExist check skips it if the screen is already gone.
   */
  void showSoftInputQueued() {
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      @Override
      public boolean queueIdle() {
        if (GlobalUtil.isActivityExist(SearchRealBrandActivity.this)) {
          KeyboardUtils.showSoftInput(mInputKeyEditText);
        }
        return false;
      }
    });
  }

  void hideSoftInputQueued() {
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      @Override
      public boolean queueIdle() {
        if (GlobalUtil.isActivityExist(SearchRealBrandActivity.this)) {
          KeyboardUtils.hideSoftInput(mInputKeyEditText);
        }
        return false;
      }
    });
  }

  /**
   * Matching is a case-insensitive substring test. For example, key "Ab" matches a brand named
   * "CABIN", because "cabin" contains "ab".
   */
  private void searchBrandData(String searchKey) {
    if (mBrandList.size() == 0) {
      // 初始化品牌数据
      try {
        String brandInfoJson = UserSettingsManager.getBrandInfo(this);
        JSONObject brandInfo = new JSONObject(brandInfoJson);
        JSONArray brandArray = brandInfo.optJSONArray("brands");
        // A missing or empty "brands" array leaves mBrandList empty. A JSONException is printed,
        // and the search then simply finds no matches.
        if (brandArray != null && brandArray.length() > 0) {
          for (int i = 0; i < brandArray.length(); i++) {
            JSONObject brandJson = brandArray.optJSONObject(i);
            BrandInfo brand = BrandInfo.fromJson(brandJson);
            mBrandList.add(brand);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    mSearchList.clear();

    for (BrandInfo brand : mBrandList) {
      if (brand.name.toLowerCase().contains(searchKey.toLowerCase())) {
        mSearchList.add(brand);
      }
    }

    if (mSearchList.size() == 0) {
      showNoDataView();
    } else {
      showDataView();
      // The adapter is notified only after the list is made visible. With no matches, only the tip
      // is shown.
      mSearchBrandAdapter.notifyDataSetChanged();

    }


  }

  /**
   * Cancels any pending debounced search so it cannot touch views after destruction. Nulling the
   * handler makes afterTextChanged build a fresh one if it fires later.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mHandler != null) {
      mHandler.removeCallbacks(runnable);
      mHandler = null;
    }
  }

  /**
   * Rows are the matches followed by one footer row, so the count is size + 1. With an empty list
   * the count is 1, and that single row uses the empty placeholder layout.
   */
  class SearchBrandAdapter extends RecyclerView.Adapter {
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;

    class ViewHolder extends RecyclerView.ViewHolder {
      Context mContext;
      RelativeLayout mBrandView;
      TextView mBrandName;

      ViewHolder(@NonNull View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;

        mBrandView = itemView.findViewById(R.id.brand_view);
        mBrandName = itemView.findViewById(R.id.brand_name);

      }

      void bind(BrandInfo brand, int position) {

        // When mSearchKey is empty, bind sets neither the name text nor the click listener.
        if (!TextUtils.isEmpty(mSearchKey)) {
          SpannableString spannableString = new SpannableString(brand.name);
          // The lowercase indexOf finds the first match. For example, name "Nike Air" with key
          // "air" gives start 5 and end 8. The same lowercase contains test picked this brand
          // during the search, so the match is found.
          int startIndex = brand.name.toLowerCase().indexOf(mSearchKey.toLowerCase());
          int endIndex = startIndex + mSearchKey.length();
          spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F2B20B")), startIndex, endIndex,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          mBrandName.setText(spannableString);

          // The listener keeps this adapter position, so a click opens the officialSite of
          // mSearchList.get(position).
          mBrandView.setOnClickListener(new OnClickListener(mContext, position));
        }


      }
    }


    class ViewHolderNull extends RecyclerView.ViewHolder {


      ViewHolderNull(View view) {
        super(view);
      }
    }

    class ViewHolderFootView extends RecyclerView.ViewHolder {

      ViewHolderFootView(View view) {
        super(view);
        mProgressBar = view.findViewById(R.id.common_list_end_loadingbar);
        mEndText = view.findViewById(R.id.common_list_toend_text);
      }

      private ProgressBar mProgressBar;

      private TextView mEndText;

      /**
       * The footer repeats the no-data tip, with its last three characters highlighted, hides the
       * loading bar, and opens feedback when tapped.
       */
      void showEndText() {

        String noDataTip = getString(R.string.community_real_brand_search_null);
        SpannableString spannableString = new SpannableString(noDataTip);
        int startIndex = noDataTip.length() - 3;
        int endIndex = spannableString.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F2B20B")), startIndex, endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEndText.setText(spannableString);
        mEndText.setTextColor(getResources().getColor(R.color.community_real_search_notice_color));

        mProgressBar.setVisibility(View.GONE);
        mEndText.setVisibility(View.VISIBLE);
        mEndText.setOnClickListener(new OnClickListener());

      }

    }

    /**
     * Dispatches on the clicked view's id. Brand rows use the context and position stored by the
     * two-argument constructor. The footer text needs neither, so it uses the empty constructor.
     */
    class OnClickListener implements View.OnClickListener {

      Context mContext;
      int mPosition;

      public OnClickListener() {

      }

      public OnClickListener(Context context, int position) {
        this.mContext = context;
        this.mPosition = position;
      }

      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.brand_view:
            if (mSearchList != null) {
              BrandInfo brand = mSearchList.get(mPosition);
              GlobalUtil.openPageWebview(mContext, brand.officialSite,
                  brand.name + mContext.getString(R.string.community_real_brand_web_title));
            }
            break;
          case R.id.common_list_toend_text:
            openFeedback();
            break;

        }
      }
    }


    /**
     * The position equal to the match count is the footer. For example, with 3 matches, positions
     * 0 to 2 are content and 3 is the footer. An empty list makes every position TYPE_NULL.
     */
    @Override
    public int getItemViewType(int position) {

      if (mSearchList == null || mSearchList.size() == 0) {
        return TYPE_NULL;
      } else {
        if (position == mSearchList.size()) {
          return TYPE_FOOTER;
        }
        return TYPE_CONTENT;
      }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      if (viewType == TYPE_NULL) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listitem_null, parent, false);
        return new ViewHolderNull(view);
      } else if (viewType == TYPE_FOOTER) {
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_common_footerview, parent, false);
        return new ViewHolderFootView(view);
      } else {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_community_real_search_brand, parent, false);
        return new ViewHolder(view, parent.getContext());
      }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      int type = getItemViewType(position);
      switch (type) {
        case TYPE_NULL:
          break;
        case TYPE_CONTENT:
          ((ViewHolder) holder).bind(mSearchList.get(position), position);
          break;
        case TYPE_FOOTER:
          ((ViewHolderFootView) holder).showEndText();
          break;
      }

    }

    @Override
    public int getItemCount() {
      return mSearchList == null ? 0 : mSearchList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }


  }

}
