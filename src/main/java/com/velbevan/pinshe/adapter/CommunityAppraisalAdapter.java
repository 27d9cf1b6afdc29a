/*
 * Shows community appraisal orders as a list or grid, followed by a footer row that reflects
 * loading state, and opens an order's detail page when its row is tapped. getItemCount adds one
 * row past the data, and getItemViewType maps each position to a placeholder, content, or footer
 * row. onBindViewHolder either fills a ViewHolderContent or sets the footer's look from
 * mFooterStatus, which the owner changes through three setters. In a grid,
 * onAttachedToRecyclerView installs a span lookup so the row after the data fills the whole width.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.List;

/**
 * 社区鉴定适配器。
 */

public class CommunityAppraisalAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Footer states. They are read only when the footer row is bound.
     */
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;

    /**
     * Current footer state. It is set only through the three setters below and starts as normal.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    /**
     * Null until the owner assigns it. While it is null, getItemCount reports zero rows.
     */
    public List<AppraisalOrder> mListData;

    public CommunityAppraisalAdapter() {
        // Ids come from getItemId, which returns the position, so each id is tied to a place in
        // the list rather than to a particular order.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        Context context = viewGroup.getContext();

        if (viewType == TYPE_NULL) {
            view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, viewGroup, false);
            viewHolder = new ViewHolderNull(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_list_common_footerview, viewGroup, false);
            viewHolder = new ViewHolderFooter(view);
        } else {   // 内容部分。
            view = LayoutInflater.from(context).inflate(R.layout.item_shequ_appraisal, viewGroup, false);
            viewHolder = new ViewHolderContent(view, context);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_NULL) {

        } else if (viewType == TYPE_FOOTER) {
            ViewHolderFooter footerViewHolder = (ViewHolderFooter) viewHolder;

            // Uses the status last set. Calling a setter alone does not rebind, so the footer
            // shows a new status only after its position is notified or the list is refreshed.
            switch (mFooterStatus) {
                case FLAG_LIST_NORMAL_STATUS:
                    footerViewHolder.showNormalView();
                    break;
                case FLAG_LIST_LOADING_MORE_STATUS:
                    footerViewHolder.showLoadingView();
                    break;
                case FLAG_LIST_FINISH_STATUS:
                    footerViewHolder.showFinishView();
                    break;
            }
        } else {    // 内容部分。
            ViewHolderContent viewHolderContent = (ViewHolderContent) viewHolder;
            if (mListData != null) {
                // A content position is always below mListData.size(), so this get stays in range.
                viewHolderContent.bind(mListData.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer. For example, 3 orders give 4 rows: content at 0 to 2 and
        // the footer at 3. An empty list gives 1 row, which getItemViewType turns into the
        // placeholder.
        return mListData == null ? 0 : mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check runs first, so on an empty list position 0, which equals size 0, is the
        // placeholder and not the footer.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else if (position == mListData.size()){
            return TYPE_FOOTER;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only a GridLayoutManager gets a span lookup; other layout managers are left unchanged.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // A position equal to the list size is the footer, or the placeholder when the
                // list is empty, so either one takes the whole row. With a span count of 2 and 5
                // orders, positions 0 to 4 take one cell each and position 5 spans 2.
                @Override
                public int getSpanSize(int position) {
                    // Footer占满一整行，其余条目各占一格。
                    return (position == mListData.size()) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 设置正常的列表状态。
     */
    public void setNormalFooterStatus() {
        // Each setter only changes mFooterStatus. To redraw the footer, the owner must notify the
        // footer position, which equals the list size.
        mFooterStatus = FLAG_LIST_NORMAL_STATUS;
    }

    /**
     * 设置正在加载更多的状态。
     */
    public void setLoadingFooterStatus() {
        mFooterStatus = FLAG_LIST_LOADING_MORE_STATUS;
    }

    /**
     * 设置列表结束的状态。
     */
    public void setFinishFooterStatus() {
        mFooterStatus = FLAG_LIST_FINISH_STATUS;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, matching the stable ids turned on in the constructor.
        return position;
    }

    /**
     * 列表数据为空时的ViewHolder。
     */
    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer部分的ViewHolder。
     */
    static class ViewHolderFooter extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per holder; the show methods below only toggle their
         * visibility.
         */
        private ProgressBar mProgressBar;
        private TextView mEndTv;

        ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = itemView.findViewById(R.id.common_list_toend_text);
            // The end-of-list text is set here once per holder and overrides whatever the layout
            // defines.
            mEndTv.setText("只能显示这么多...");
        }

        /**
         * Normal state hides both the progress bar and the end text, leaving an empty footer row.
         */
        void showNormalView() {
            mProgressBar.setVisibility(View.GONE);
            mEndTv.setVisibility(View.GONE);
        }

        void showLoadingView() {
            mProgressBar.setVisibility(View.VISIBLE);
            mEndTv.setVisibility(View.GONE);
        }

        void showFinishView() {
            mProgressBar.setVisibility(View.GONE);
            mEndTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 鉴定列表子项内容。
     */
    static class ViewHolderContent extends RecyclerView.ViewHolder {

        private Context mContext;

        private RelativeLayout mAppraisalView;   // 整个鉴定条目视图。
        private ImageView mAppraisalImage;  // 鉴定图片。
        private TextView mAppraisalType;    // 鉴定品类。
        private ImageView mAppraisalResult;  // 鉴定结果图标。

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;

            mAppraisalView = itemView.findViewById(R.id.appraisal_view);
            mAppraisalImage = itemView.findViewById(R.id.appraisal_picture);
            mAppraisalType = itemView.findViewById(R.id.appraisal_type);
            mAppraisalResult = itemView.findViewById(R.id.appraisal_result);
        }

        /**
         * Loads model.image through UserSettingsManager.getQuality15Url with the top-right-corner
         * display, formats categoryName into a string resource, and ties the click to the order
         * number rather than to the row position.
         */
        public void bind(AppraisalOrder model, int position) {
            // 鉴定图片。
            ImageLoaderManager.getInstance().displayTopRightCornerImageForView(mAppraisalImage,
                    UserSettingsManager.getQuality15Url(model.image));
            // 鉴定品类。
            mAppraisalType.setText(mContext.getString(R.string.community_appraisal_item_type, model.categoryName));
            // 鉴定结果。
            if (AppraisalOrder.REAL.equals(model.appraisalResult)) {
                // AppraisalOrder.REAL is the receiver of equals, so a null appraisalResult does
                // not throw. Null and any value other than REAL both show the fake icon.
                mAppraisalResult.setImageResource(R.drawable.icon_item_appraisal_real);
            } else {
                mAppraisalResult.setImageResource(R.drawable.icon_item_appraisal_fake);
            }

            // 整个鉴定条目的点击事件。
            mAppraisalView.setOnClickListener(new OnClickListener(mContext, model.appraisalOrderNum));
        }
    }

    /**
     * Static and not tied to the adapter's list. It carries the order number captured at bind
     * time, so a click opens that same order even if the list changes afterwards.
     */
    static class OnClickListener implements View.OnClickListener {

        Context mContext;
        String mAppraisalOrderNum;

        public OnClickListener(Context context, String appraisalOrderNum) {
            mContext = context;
            mAppraisalOrderNum = appraisalOrderNum;
        }

        @Override
        public void onClick(View v) {
            GlobalUtil.openShequAppraisalDetailActivity(mContext, mAppraisalOrderNum);
        }
    }
}
