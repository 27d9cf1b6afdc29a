/*
 * Shows an alphabetized brand list in a RecyclerView, optionally preceded by one header row whose
 * four-column grid of recommended brands is driven by HotBrandAdapter. getItemCount recomputes
 * mHeaderNum from mRecommendList, and binding and the sort-letter lookups all shift by that
 * offset, so getItemCount must have run after mRecommendList changes before positions are trusted.
 * The header grid reloads only when setHeaderRefreshStatus was called before the header is bound.
 * Tapping a row passes the brand's officialSite and a title to GlobalUtil.openPageWebview.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.BrandInfo;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class RealBrandAdapter extends RecyclerView.Adapter {
    private final static int TYPE_NULL = 0;
    private final static int TYPE_CONTENT = 1;
    private final static int TYPE_HOT = 2;

    /**
     * Header state values. Only HEADER_REFRESH_VIEW makes a bind of the header reload its inner
     * grid, and the header resets the flag afterwards, so repeated binds while scrolling leave the
     * grid alone.
     */
    private final int HEADER_REFRESH_VIEW = 1002;
    private final int HEADER_NORMAL_VIEW = 1001;
    private int mHeaderFlag = HEADER_NORMAL_VIEW;

    public List<BrandInfo> mDataList;
    /**
     * Number of rows before the brand list: 1 when mRecommendList has entries, otherwise 0. It is
     * overwritten on every getItemCount call.
     */
    public int mHeaderNum = 1;
    public List<BrandInfo> mRecommendList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listitem_null, parent, false);
            holder = new ViewHolderNull(view);
        } else if (viewType == TYPE_HOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_real_header, parent, false);
            holder = new ViewHolderHeaderView(view);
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
            // Converts the adapter position to a list index. With one header row, position 3 binds
            // mDataList item 2, and that index is what the click listener later uses.
            viewHolder.bind(mDataList.get(position - mHeaderNum), position - mHeaderNum);
        }
    }

    /**
     * Expects a content-row adapter position, at least mHeaderNum, and returns that item's sort
     * letters, or null when there is no data.
     */
    public String getSortLetters(int position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(position-mHeaderNum).mSortLetters;
    }

    /**
     * Scans from the start for the first item with matching letters and returns its adapter
     * position (list index plus mHeaderNum), or -1 when it is absent or the list is empty.
     * Example: letters A,A,B,B,C with one header row; "B" is found at index 2 and returned as 3.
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
     * Takes a list index, not an adapter position, and returns the adapter position of the first
     * later item whose letters differ, or -1 if position is the last index or no later letter
     * differs. Example: letters A,A,B, one header, position 0 gives 3.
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
        // Recomputed here so the offset follows the current mRecommendList; the other methods use
        // whatever value the latest call left.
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
        // An empty list still counts mHeaderNum rows, so one placeholder row appears only when
        // recommendations exist; a null list yields no rows.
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
        private HotBrandAdapter mHotBrandAdapter;
        ViewHolderHeaderView(@NonNull View itemView) {
            super(itemView);
            mHotBrandRecycleView = (RecyclerView)itemView.findViewById(R.id.show_recommend_data);
            // Four columns, with vertical scrolling turned off so the grid never scrolls
            // vertically inside the outer list.
            mHotBrandRecycleView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mHotBrandAdapter = new HotBrandAdapter();
            mHotBrandRecycleView.setAdapter(mHotBrandAdapter);
        }

        void notifyData() {
            // Assigns the same list object, not a copy, then redraws the grid.
            mHotBrandAdapter.mRecommendList = mRecommendList;
            mHotBrandAdapter.notifyDataSetChanged();
            // Clearing the flag means later binds skip the reload until setHeaderRefreshStatus is
            // called again.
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

        void bind(BrandInfo item, int position) {
            mBrandName.setText(item.name);
            // A new listener on each bind captures this row's current list index, so a recycled
            // view does not keep its previous brand.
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
                BrandInfo brandInfo = mDataList.get(mPosition);
                // The title is the brand name followed by the community_real_brand_web_title
                // string.
                String title = brandInfo.name + mContext.getString(R.string.community_real_brand_web_title);
                GlobalUtil.openPageWebview(mContext, brandInfo.officialSite, title);
            }
        }
    }
}
