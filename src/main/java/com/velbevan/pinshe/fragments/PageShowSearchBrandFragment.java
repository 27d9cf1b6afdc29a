/*
 * Lets the user search brands by name inside a SelectBrandActivity and pick one. Each text change
 * in the search field reposts a 300 ms delayed runnable on mHandler. The search runs only when
 * typing pauses, or at once when the IME send or Enter key is pressed. searchBrandData parses the
 * activity's brand JSON into mBrandList on first use, filters it into mSearchList, and switches
 * between the result list and the no-data message. The adapter reads mSearchList directly, so
 * every change to it must be followed by notifyDataSetChanged. Showing and hiding the keyboard is
 * deferred until the current thread's message queue goes idle.
 */
package com.velbevan.pinshe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.SelectBrandActivity;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.BrandByCategoryInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageShowSearchBrandFragment extends Fragment {

    /**
     * Read from the host activity in initData and passed to the publish screen when a brand is
     * picked outside the appraiser flow.
     */
    String mCategoryId;
    /**
     * Only the value 1 selects the appraiser order flow on click. Any other value, including the
     * default 0 when no arguments are set, opens the publish screen.
     */
    private int orderType;
    /**
     * Deserialized from the arguments. Under orderType 1 it is filled in place with the picked
     * brand before it is passed on. It stays null if no arguments were given.
     */
    private AppraiserOrderData appraiserOrderData;
    private String mSearchKey;
    private EditText mInputKeyEditText;
    private TextView mCancelBtn;
    private ImageView mDeleteKey;
    private RecyclerView mSearchDataView;
    private TextView mSearchNoDataView;
    private SearchBrandAdapter mSearchBrandAdapter;
    /**
     * Each instance has its own. onDestroy sets it to null and afterTextChanged creates a new one
     * when that happens.
     */
    private Handler mHandler = new Handler();
    /**
     * Full brand list, parsed once from the activity's JSON. If parsing yields nothing, it stays
     * empty and the next search parses again.
     */
    private List<BrandByCategoryInfo> mBrandList = new ArrayList<>();
    /**
     * Current matches and the adapter's only data source. It is cleared and refilled on each
     * search.
     */
    private List<BrandByCategoryInfo> mSearchList = new ArrayList<>();

    /**
     * The bundle keys here must match the ones read back in onCreate.
     */
    public static PageShowSearchBrandFragment newInstance(int orderType, AppraiserOrderData appraiserOrderData) {
        PageShowSearchBrandFragment fragment = new PageShowSearchBrandFragment();
        Bundle args = new Bundle();
        args.putInt("orderType", orderType);
        args.putSerializable("appraiserOrderData", appraiserOrderData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderType = bundle.getInt("orderType", 0);
            appraiserOrderData = (AppraiserOrderData) bundle.getSerializable("appraiserOrderData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_brand, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData and initEvent use the views that initSubViews looks up, so this order is
        // required.
        initSubViews(view);
        initData();
        initEvent();
    }

    protected void initSubViews(View view) {
        mInputKeyEditText = view.findViewById(R.id.search_key_edt);
        mDeleteKey = view.findViewById(R.id.delete_key);
        mCancelBtn = view.findViewById(R.id.cancel_search);
        mSearchDataView = view.findViewById(R.id.show_brand_view);
        mSearchNoDataView = view.findViewById(R.id.brand_no_data);
        mSearchDataView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mSearchBrandAdapter = new SearchBrandAdapter();
        mSearchDataView.setAdapter(mSearchBrandAdapter);
    }

    protected void initData() {
        mSearchNoDataView.setText(getString(R.string.select_brand_search_null));
        // Assumes the host is a SelectBrandActivity. Any other host throws ClassCastException
        // here.
        mCategoryId = ((SelectBrandActivity)getActivity()).getCategoryId();
        showSoftInputQueued();
    }

    protected void initEvent() {
        mCancelBtn.setOnClickListener((view)->{
            hideSoftInputQueued();
            ((SelectBrandActivity)getActivity()).goShowBrandPage();
        });

        mDeleteKey.setOnClickListener((view)->{
            // Emptying the text also fires afterTextChanged, so the debounced runnable later
            // notifies the adapter with the cleared list.
            mInputKeyEditText.setText("");
            mSearchList.clear();
            showNullView();
            showSoftInputQueued();
        });

        mInputKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input such as "  " counts as empty, so the delete icon hides.
                if (s.length() == 0 || s.toString().trim().length() == 0) {
                    mDeleteKey.setVisibility(View.GONE);
                } else{
                    mDeleteKey.setVisibility(View.VISIBLE);
                }
                // Debounce: search only after typing pauses
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                } else {
                    mHandler = new Handler();
                }
                // Each change cancels the pending search and reposts it. Typing "a" then "b"
                // within 300 ms runs one search, for "ab", 300 ms after the last key.
                mHandler.postDelayed(runnable, 300);
            }
        });

        mInputKeyEditText.setOnEditorActionListener(
                (TextView v, int actionId, KeyEvent event) -> {
                    // Send or Enter skips the debounce. An empty key is still consumed but runs no
                    // search and keeps the keyboard open.
                    if (actionId == EditorInfo.IME_ACTION_SEND ||
                            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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

    private void showNoDataView(){
        if (mSearchNoDataView.getVisibility() == View.GONE){
            mSearchNoDataView.setVisibility(View.VISIBLE);
        }
        mSearchDataView.setVisibility(View.GONE);
    }

    private void showDataView(){
        if (mSearchDataView.getVisibility() == View.GONE){
            mSearchDataView.setVisibility(View.VISIBLE);
        }
        mSearchNoDataView.setVisibility(View.GONE);
    }

    /**
     * Used for an empty query, where neither results nor the "nothing found" message should show.
     */
    private void showNullView(){
        mSearchDataView.setVisibility(View.GONE);
        mSearchNoDataView.setVisibility(View.GONE);
    }


    void showSoftInputQueued() {
        // The handler runs once, because returning false removes it. It skips the keyboard call
        // when GlobalUtil.isActivityExist rejects the current activity, which is null once the
        // fragment is detached.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (GlobalUtil.isActivityExist(PageShowSearchBrandFragment.this.getActivity())) {
                    KeyboardUtils.showSoftInput(mInputKeyEditText);
                }
                return false;
            }
        });
    }

    void hideSoftInputQueued() {
        // Same one-shot idle deferral as showSoftInputQueued, here hiding the keyboard.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (GlobalUtil.isActivityExist(PageShowSearchBrandFragment.this.getActivity())) {
                    KeyboardUtils.hideSoftInput(mInputKeyEditText);
                }
                return false;
            }
        });
    }

    /**
     * Renders mSearchList as rows of brand names, and each row's click listener acts on the brand
     * at that row's position.
     */
    class SearchBrandAdapter extends RecyclerView.Adapter {
        private static final int TYPE_NULL = 0;
        private static final int TYPE_CONTENT = 1;

        SearchBrandAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_NULL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listitem_null, parent, false);
                return new ViewHolderNull(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_real_brand, parent, false);
            return new ViewHolder(view, parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only content rows carry data. The null-type holder is left unbound.
            int viewType = getItemViewType(position);
            if (viewType != TYPE_NULL) {
                ((ViewHolder)holder).bind(
                        mSearchList.get(position), position
                );
            }
        }

        @Override
        public int getItemCount() {
            return mSearchList == null ? 0 : mSearchList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on whether the whole list is empty, not on the position, so every
            // row gets the same type.
            if (mSearchList == null || mSearchList.size() == 0) {
                return TYPE_NULL;
            } else {
                return TYPE_CONTENT;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            Context mContext;
            RelativeLayout mBrandView;
            TextView mBrandName;

            ViewHolder(@NonNull View itemView, Context context) {
                super(itemView);
                mContext = context;
                mBrandView = itemView.findViewById(R.id.brand_view);
                mBrandName = itemView.findViewById(R.id.brand_name);
            }

            void bind(BrandByCategoryInfo brandInfo, int position) {
                mBrandName.setText(brandInfo.brandName);
                // A new listener is made on each bind, capturing the position at that moment.
                mBrandView.setOnClickListener(new OnClickListener(mContext, position));
            }
        }


        class OnClickListener implements View.OnClickListener {
            Context mContext;
            int mPosition;

            public OnClickListener(Context context, int position) {
                mContext = context;
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.brand_view) {
                    if (mSearchList != null) {
                        // The brand is looked up in mSearchList at click time by the captured
                        // position. This relies on notifyDataSetChanged having rebound the rows
                        // after each list change.
                        BrandByCategoryInfo info = mSearchList.get(mPosition);
                        if (orderType == 1) {
                            // Overwrites the shared order data's brand fields in place before it
                            // is handed to the appraiser order screen.
                            appraiserOrderData.productBrandName = info.brandName;
                            appraiserOrderData.brandId = info.brandId;
                            appraiserOrderData.necessaryImages = info.necessaryImages;
                            appraiserOrderData.optionalImages = info.optionalImages;
                            GlobalUtil.openAppraiserOrderActivity(mContext, appraiserOrderData);
                        } else {
                            // The picked brand is serialized back to JSON for the publish screen,
                            // together with the category id from the host.
                            GlobalUtil.openPublishActivity(mContext, mCategoryId, BrandByCategoryInfo.toJson(info));
                        }
                    }
                }
            }
        }

        class ViewHolderNull extends RecyclerView.ViewHolder {
            public ViewHolderNull(@NonNull View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * Clearing the text also schedules the debounced runnable, which then empties the results and
     * hides both views.
     */
    public void clearData(){
        mInputKeyEditText.setText("");
        hideSoftInputQueued();
    }

    public void showData() {
        showSoftInputQueued();
    }

    /**
     * Debounced body posted from afterTextChanged. A trimmed empty key clears the results,
     * notifies the adapter and hides both the list and the no-data view.
     */
    private Runnable runnable = ()->{
        mSearchKey = mInputKeyEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(mSearchKey)) {
            searchBrandData(mSearchKey);
        } else {
            mSearchList.clear();
            mSearchBrandAdapter.notifyDataSetChanged();
            showNullView();
        }
    };

    private void searchBrandData(String key) {
        // The parse runs only while the cache is empty, so later searches filter in memory.
        if (mBrandList.size() == 0) {
            try {
                // Parsing a null string throws NullPointerException, which the catch below
                // handles.
                String jsonData = ((SelectBrandActivity) getActivity()).getBrandJson();
                JSONObject datas = new JSONObject(jsonData);
                JSONArray brands = datas.optJSONArray("brands");
                // A missing or empty "brands" array leaves the cache empty.
                if (brands != null && brands.length() > 0) {
                    for (int i = 0; i < brands.length(); i++) {
                        JSONObject brandObj = brands.optJSONObject(i);
                        BrandByCategoryInfo info = BrandByCategoryInfo.fromJson(brandObj);
                        mBrandList.add(info);
                    }
                }
            } catch (JSONException | NullPointerException e) {
                // A null JSON (brand list not loaded yet) finds nothing.
                e.printStackTrace();
            }
        }
        mSearchList.clear();
        for (BrandByCategoryInfo info : mBrandList) {
            // A case-insensitive substring match in the default locale. For example, the key "BC"
            // matches both "abcd" and "xbc". Every search rescans the whole cache.
            if (info.brandName.toLowerCase().contains(key.toLowerCase())) {
                mSearchList.add(info);
            }
        }
        if (mSearchList.size() == 0) {
            // With no matches only the no-data view shows. The adapter is still notified so the
            // list drops the rows it was showing.
            mSearchBrandAdapter.notifyDataSetChanged();
            showNoDataView();
        } else {
            // The list is made visible before the notify so the new rows lay out in a shown view.
            showDataView();
            mSearchBrandAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null){
            // Removing the pending search stops it from touching views after destruction. The
            // handler is nulled, and afterTextChanged makes a new one if text changes again.
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }
}
