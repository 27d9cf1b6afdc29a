/*
 * Feeds a RecyclerView with maintenance orders from the public mListData list. It adds a trailing
 * footer row driven by mFooterStatus, or shows a single placeholder row when the list is empty.
 * getItemCount and getItemViewType divide positions into content, footer and placeholder rows;
 * onCreateViewHolder inflates a holder for each type and onBindViewHolder fills it. Content rows
 * show the goods image, category, maintenance number, brand and a colored status; no click
 * handling is attached to them.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageViewJianbian;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.MaintainOrder;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.List;

public class MyMaintainOrderAdapter extends RecyclerView.Adapter {
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Footer states: NORMAL hides the footer, LOADING_MORE shows the spinner, and any other value
     * shows the end text.
     */
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    /**
     * Null gives zero rows; an empty list gives one placeholder row.
     */
    public List<MaintainOrder> mListData;

    /**
     * Stable ids are on, but getItemId returns the position, so ids follow positions rather than
     * orders.
     */
    public MyMaintainOrderAdapter() {
        setHasStableIds(true);
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View view) {
            super(view);
        }
    }

    /**
     * Each show method sets both the spinner and the end text, so a recycled footer keeps no
     * earlier state.
     */
    static class ViewHolderFooter extends RecyclerView.ViewHolder {
        private TextView mEndTv;
        private ProgressBar mProgressBar;

        ViewHolderFooter(View view) {
            super(view);
            mProgressBar = (ProgressBar) view.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = (TextView) view.findViewById(R.id.common_list_toend_text);
        }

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
     * Keeps the parent's context to resolve the format strings and colors in bind.
     */
    static class ViewHolderContent extends RecyclerView.ViewHolder {
        private RelativeLayout mOrderView;
        private NetworkImageViewJianbian mOrderImage;
        private TextView mOrderBrand;
        private TextView mOrderNumber;
        private TextView mOrderType;
        private TextView mOrderStatus;

        private Context mContext;

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);

            mContext = context;

            mOrderView = itemView.findViewById(R.id.order_view);
            mOrderImage = itemView.findViewById(R.id.order_image);
            mOrderBrand = itemView.findViewById(R.id.order_brand);
            mOrderNumber = itemView.findViewById(R.id.order_number);
            mOrderType = itemView.findViewById(R.id.order_type);
            mOrderStatus = itemView.findViewById(R.id.order_status);
        }

        public void bind(MaintainOrder maintainOrder) {
            // logo_default is set as both the default and the error image before the URL goes to
            // the shared loader from GlobalUtil.
            mOrderImage.setDefaultImageResId(R.drawable.logo_default);
            mOrderImage.setErrorImageResId(R.drawable.logo_default);
            mOrderImage.setImageUrl(maintainOrder.goodsImage, GlobalUtil.getPublicImageLoader());

            // These reuse the my_repurchase_order format strings, each filled with one field of
            // the maintenance order.
            mOrderType.setText(mContext.getString(R.string.my_repurchase_order_type, maintainOrder.categoryName));
            mOrderNumber.setText(mContext.getString(R.string.my_repurchase_order_num, maintainOrder.maintainNum));
            mOrderBrand.setText(mContext.getString(R.string.my_repurchase_order_brand, maintainOrder.goodsBrand));
            // A base color is set first; each status branch below then sets its own color.
            mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_status_normal));

            // The status is matched with exact, case-sensitive strings. Evaluating and Maintaining
            // share one color but show different text.
            if ("Evaluating".equals(maintainOrder.status)) {
                mOrderStatus.setText(mContext.getString(R.string.my_maintain_order_status_evaluating));
                mOrderStatus.setTextColor(
                        mContext.getResources().getColor(R.color.maintain_order_status_evaluating_or_maintaining));

            } else if ("Maintaining".equals(maintainOrder.status)) {
                mOrderStatus.setText(mContext.getString(R.string.my_maintain_order_status_maintaining));
                mOrderStatus.setTextColor(
                        mContext.getResources().getColor(R.color.maintain_order_status_evaluating_or_maintaining));

            } else if ("Maintained".equals(maintainOrder.status)) {
                mOrderStatus.setText(mContext.getString(R.string.my_maintain_order_status_maintained));
                mOrderStatus.setTextColor(
                        mContext.getResources().getColor(R.color.my_maintain_order_status_maintained));

            } else {
                // Any other status, null included, shows the reject text and color.
                mOrderStatus.setText(mContext.getString(R.string.my_maintain_order_status_reject));

                mOrderStatus.setTextColor(
                        mContext.getResources().getColor(R.color.my_maintain_order_status_reject));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        Context context = parent.getContext();

        // Any type other than TYPE_NULL and TYPE_FOOTER builds a content row from
        // item_maintain_order.
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            viewHolder = new ViewHolderNull(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_list_common_footerview, parent, false);
            viewHolder = new ViewHolderFooter(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_maintain_order, parent, false);
            viewHolder = new ViewHolderContent(view, context);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so each cast matches the holder only
        // while mListData is unchanged since the holder was created.
        switch (getItemViewType(position)) {
            case TYPE_NULL:
                break;
            case TYPE_CONTENT:
                ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
                if (mListData != null) {
                    MaintainOrder maintainOrder = mListData.get(position);
                    viewHolderContent.bind(maintainOrder);
                }
                break;
            case TYPE_FOOTER:
            // An unknown type falls through to the footer branch and its cast.
            default:
                ViewHolderFooter viewHolderFooter = (ViewHolderFooter) holder;
                if (mFooterStatus == FLAG_LIST_NORMAL_STATUS) {
                    viewHolderFooter.showNormalView();
                } else if (mFooterStatus == FLAG_LIST_LOADING_MORE_STATUS) {
                    viewHolderFooter.showLoadingView();
                } else {
                    viewHolderFooter.showFinishView();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the footer. For example, 2 orders give 3 rows, and position 2
        // is the footer. With an empty list, that single row is the placeholder instead.
        return mListData == null ? 0 : (mListData.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
            // Only the position just past the last order is the footer.
            if (position == mListData.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_CONTENT;
        }
    }

    /**
     * These setters only store the state; the footer shows it the next time its row is bound.
     */
    public void setNormalFooterStatus() {
        mFooterStatus = FLAG_LIST_NORMAL_STATUS;
    }

    public void setLoadingFooterStatus() {
        mFooterStatus = FLAG_LIST_LOADING_MORE_STATUS;
    }

    public void setFinishFooterStatus() {
        mFooterStatus = FLAG_LIST_FINISH_STATUS;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }
}
