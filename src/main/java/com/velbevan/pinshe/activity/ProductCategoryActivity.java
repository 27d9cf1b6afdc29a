/*
 * Shows a two-column grid of product categories read from locally stored category JSON, with a
 * step-introduction image above it chosen by the "type" extra. handleIntent reads the type before
 * the views are set up. initData then sizes and picks the image for the maintain, repurchase or
 * jianding types, or hides it for message. It then fills the adapter's list from
 * UserSettingsManager's category info and refreshes the grid. A missing or unknown type leaves the
 * layout's own image in place.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.adapter.CategoryAdapter;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryActivity extends BaseActivity {
    public static final String TAG = ProductCategoryActivity.class.getSimpleName();

    /**
     * Accepted values of the "type" extra; each one selects the header image handling in initData.
     */
    public static final String GOTO_MAINTAIN_PAGE = "maintain";
    public static final String GOTO_REPURCHASE_PAGE = "repurchase";
    public static final String GOTO_JIANDING_PAGE = "jianding";
    public static final String GOTO_MESSAGE_PAGE = "message";
    TextView mHeaderTitle;
    RecyclerView mCategoryView;
    ImageView mStepIntroduce;
    /**
     * Stays null when the intent has no "type" extra. The constant-first equals checks then match
     * no branch.
     */
    public String mType;
    CategoryAdapter mCategoryAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int intView() {
        return R.layout.activity_repurchase_category;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("type")) {
            mType = intent.getStringExtra("type");
        }
    }

    @Override
    protected void initSubViews() {
        handleIntent();
        mHeaderTitle = findViewById(R.id.header_title);
        mCategoryView = findViewById(R.id.category_view);
        mStepIntroduce = findViewById(R.id.inner);

        mCategoryAdapter = new CategoryAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mCategoryView.setLayoutManager(gridLayoutManager);

        // A 9dp gap is split between the two columns: each cell gets half of it on its inner side
        // and the full gap below.
        final int itemOffsets = DensityUtil.dip2px(9f);
        mCategoryView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The column comes from adapter position modulo 2, matching the two spans.
                // Position 5 gives 1, the right column, with a left inset of itemOffsets/2. A
                // position of -1 matches neither case and keeps the offsets set by super.
                int pos = parent.getChildAdapterPosition(view) % 2;
                if (pos == 0) {
                    outRect.set(0, 0, itemOffsets / 2, itemOffsets);
                }
                if (pos == 1) {
                    outRect.set(itemOffsets / 2, 0, 0, itemOffsets);
                }
            }
        });
        mCategoryView.setAdapter(mCategoryAdapter);
    }

    @Override
    protected void initData() {
        // Jianding image size is the screen width minus 32dp, with a height of 0.265 of that
        // width. For example, a 1080px screen at density 3 gives 984 by 260.
        int screenWidth = GlobalUtil.getScreenWidth(MyApplication.getInstance());
        int itemWidth = screenWidth - DensityUtil.dip2px(32f);
        int itemHeight = (int) ((double) itemWidth * 0.265);

        mHeaderTitle.setText("选择类目");
        if (GOTO_MAINTAIN_PAGE.equals(mType)) {
            mStepIntroduce.setImageResource(R.drawable.common_maintain_step);
        } else if (GOTO_REPURCHASE_PAGE.equals(mType)) {
            mStepIntroduce.setImageResource(R.drawable.common_repurchase_step);
        } else if (GOTO_JIANDING_PAGE.equals(mType)) {
            ViewGroup.LayoutParams layoutParams = mStepIntroduce.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            mStepIntroduce.setLayoutParams(layoutParams);
            mStepIntroduce.setImageResource(R.drawable.common_jianding_liucheng);
        } else if (GOTO_MESSAGE_PAGE.equals(mType)) {
            mStepIntroduce.setVisibility(View.GONE);
        }

        // Items are appended to the adapter's existing list without clearing it, and the grid is
        // refreshed afterwards.
        getCategoryItemFromLocal();
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
    }

    private void getCategoryItemFromLocal() {
        String categoryInfo = UserSettingsManager.getCategoryInfo(this);
        try {
            JSONObject categoryObject = new JSONObject(categoryInfo);
            JSONArray categories = categoryObject.optJSONArray("categories");
            // A missing or empty categories array leaves the grid empty. Stored text that is not
            // valid JSON throws on parsing, is caught below, and also adds nothing.
            if (categories != null && categories.length() > 0) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject item = categories.optJSONObject(i);
                    ModelCategoryItem modelCategoryItem = ModelCategoryItem.fromJson(item);
                    mCategoryAdapter.mListData.add(modelCategoryItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
