/*
 * Lists a category's brands, sorted by letters, in a RecyclerView after an optional header whose
 * recommended brands wrap across rows through FlexboxLayoutManager and SelectHotBrandAdapter. Row
 * positions shift by mHeaderNum, which getItemCount recomputes from mRecommendList. orderType and
 * appraiserOrderData from the constructor are also handed to the header's inner adapter, so a tap
 * in either place takes the same branch. orderType 1 fills the shared order data and opens the
 * appraiser order screen. Any other value opens the publish screen with the host activity's
 * category id and the brand as JSON.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.SelectBrandActivity;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.BrandByCategoryInfo;
import com.velbevan.pinshe.ui.CommonSpacesItemDecoration;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectBrandAdapter extends RecyclerView.Adapter {
    private final static int TYPE_NULL = 0;
    private final static int TYPE_CONTENT = 1;
    private final static int TYPE_HOT = 2;

    private final int HEADER_REFRESH_VIEW = 1002;
    private final int HEADER_NORMAL_VIEW = 1001;
    /**
     * One-shot flag: setHeaderRefreshStatus makes the header's next bind push mRecommendList into
     * its inner adapter, after which the header switches the flag back to normal.
     */
    private int mHeaderFlag = HEADER_NORMAL_VIEW;

    public List<BrandByCategoryInfo> mDataList;
    /**
     * Rows before the brand list: 1 when mRecommendList has entries and 0 otherwise, reset on each
     * getItemCount call.
     */
    public int mHeaderNum = 1;
    public List<BrandByCategoryInfo> mRecommendList = new ArrayList<>();
    private int orderType;
    /**
     * Order draft written in place by taps and shared with the header's adapter, so selections
     * from either list land in the same object.
     */
    private AppraiserOrderData appraiserOrderData;

    public SelectBrandAdapter(int orderType,AppraiserOrderData appraiserOrderData) {
        this.orderType = orderType;
        this.appraiserOrderData = appraiserOrderData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listitem_null, parent, false);
            holder = new ViewHolderNull(view);
        } else if (viewType == TYPE_HOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_brand_header, parent, false);
            holder = new ViewHolderHeaderView(view, parent.getContext());
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_real_brand, parent, false);
            holder = new ViewHolder(view, parent.getContext());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NULL) {
            return;
        }

        if (type == TYPE_HOT) {
            ViewHolderHeaderView viewHolderHeaderView = (ViewHolderHeaderView)holder;
            if (mHeaderFlag == HEADER_REFRESH_VIEW) {
                viewHolderHeaderView.notifyData();
            }
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Subtracts the header offset. With one header row, adapter position 1 is mDataList
            // index 0, and that index is stored for the click.
            viewHolder.bind(mDataList.get(position - mHeaderNum), position - mHeaderNum);
        }
    }

    /**
     * Expects a content-row adapter position (at least mHeaderNum); returns null when there is no
     * data.
     */
    public String getSortLetters(int position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(position-mHeaderNum).mSortLetters;
    }

    /**
     * Returns the adapter position of the first item carrying these letters, or -1. For example,
     * letters A,B,B with no header give 1 for "B".
     */
    public int getSortLettersFirstPosition(String sortLetters) {
        if (mDataList == null || mDataList.isEmpty()) {
            return -1;
        }
        int sortLettersPosition = -1;
        for (int i=0;i<mDataList.size(); i++) {
            if (mDataList.get(i).mSortLetters.equals(sortLetters)) {
                sortLettersPosition = i;
                break;
            }
        }
        if (sortLettersPosition != -1) {
            sortLettersPosition += mHeaderNum;
        }
        return sortLettersPosition;
    }

    /**
     * The input is a list index while the result is an adapter position, or -1 when nothing
     * follows with different letters.
     */
    public int getNextSortLetterPosition(int  position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return -1;
        }
        if (mDataList.size() <= position +1) {
            return -1;
        }
        int sortLetterPosition = -1;
        for (int i=position+1; i<mDataList.size(); i++) {
            // Each later item is compared with the starting item, so the whole run of equal
            // letters is skipped. Letters A,A,B from index 0 stop at index 2.
            if (mDataList.get(position).mSortLetters.equals(mDataList.get(i).mSortLetters)) {
                continue;
            }
            sortLetterPosition = i;
            break;
        }
        if (sortLetterPosition != -1) {
            sortLetterPosition += mHeaderNum;
        }
        return sortLetterPosition;
    }

    @Override
    public int getItemCount() {
        // Keeps the offset aligned with mRecommendList; binding and the lookups read the value set
        // by the latest call.
        if (mRecommendList.size() > 0) {
            mHeaderNum = 1;
        } else {
            mHeaderNum = 0;
        }
        int size = 0;
        if (mDataList == null) {
            size = 0;
        } else {
            size = mDataList.size() + mHeaderNum;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Null or empty data makes every position a placeholder. With an empty list the count is
        // mHeaderNum, so one placeholder shows only when recommendations exist.
        if (mDataList == null ||mDataList.size() == 0) {
            return TYPE_NULL;
        } else {
            if (mRecommendList.size() > 0 && position == 0) {
                return TYPE_HOT;
            }
            return TYPE_CONTENT;
        }
    }

    public void setHeaderRefreshStatus() {
        mHeaderFlag = HEADER_REFRESH_VIEW;
    }

    public void setHeaderNormalStatus() {
        mHeaderFlag = HEADER_NORMAL_VIEW;
    }

    class ViewHolderHeaderView extends RecyclerView.ViewHolder {
        private RecyclerView mHotBrandRecycleView;
        private SelectHotBrandAdapter mHotBrandAdapter;
        ViewHolderHeaderView(@NonNull View itemView, Context context) {
            super(itemView);
            mHotBrandRecycleView = (RecyclerView)itemView.findViewById(R.id.show_recommend_data);
            // Both spacings are read through the application's resources and passed to
            // CommonSpacesItemDecoration for the gaps between wrapped items.
            int repurchase_status_right = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_right);
            int repurchase_status_bottom = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.repurchase_status_bottom);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            // Row direction with wrapping lets items of different widths flow onto as many lines
            // as needed, instead of a fixed column count.
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            mHotBrandRecycleView.addItemDecoration(new CommonSpacesItemDecoration(0, repurchase_status_bottom, 0, repurchase_status_right));
            mHotBrandRecycleView.setLayoutManager(layoutManager);
            mHotBrandAdapter = new SelectHotBrandAdapter(orderType,appraiserOrderData);
            mHotBrandRecycleView.setAdapter(mHotBrandAdapter);
        }

        void notifyData() {
            // Passes the same list object, not a copy, then redraws the inner list.
            mHotBrandAdapter.mRecommendList = mRecommendList;
            mHotBrandAdapter.notifyDataSetChanged();
            setHeaderNormalStatus();
        }
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View view) {
            super(view);
        }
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

        void bind(BrandByCategoryInfo item, int position) {
            mBrandName.setText(item.brandName);
            // A fresh listener per bind captures the current list index, so recycled rows act on
            // their new brand.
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
            if (mDataList != null) {
                BrandByCategoryInfo brandInfo = mDataList.get(mPosition);
                if (orderType == 1) {
                    // The chosen brand's name, id and required and optional image lists are copied
                    // into the shared draft before it is passed to the order screen.
                    appraiserOrderData.productBrandName = brandInfo.brandName;
                    appraiserOrderData.brandId = brandInfo.brandId;
                    appraiserOrderData.necessaryImages = brandInfo.necessaryImages;
                    appraiserOrderData.optionalImages = brandInfo.optionalImages;
                    GlobalUtil.openAppraiserOrderActivity(mContext, appraiserOrderData);
                } else {
                    // The cast requires the list to be hosted by SelectBrandActivity, which
                    // supplies the category id; the brand travels as JSON from
                    // BrandByCategoryInfo.toJson.
                    GlobalUtil.openPublishActivity(mContext, ((SelectBrandActivity) mContext).getCategoryId(), BrandByCategoryInfo.toJson(brandInfo));
                }
            }
        }
    }
}
