/*
 * Feeds a RecyclerView with the user's coupons from the public mListData list. It adds one
 * trailing footer row whose look follows mFooterStatus, or shows a single placeholder row when the
 * list is empty. getItemCount and getItemViewType split positions into content, footer and
 * placeholder rows; onCreateViewHolder inflates a holder for each type and onBindViewHolder fills
 * it, with content rows going through ViewHolderContent.bind. Tapping a coupon that is still to be
 * used calls back into the hosting MyCouponsActivity with that coupon's position.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MyCouponsActivity;
import com.velbevan.pinshe.bean.CouponInfo;
import com.velbevan.pinshe.util.ZLog;

import java.util.List;

public class MyCouponsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MyCouponsAdapter";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Footer states: onBindViewHolder hides the footer for NORMAL, shows the spinner for
     * LOADING_MORE, and shows the end text for anything else, FINISH included.
     */
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;
    /**
     * Starts at NORMAL, so a new adapter shows an empty footer until a setter is called.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    /**
     * Null gives zero rows. An empty list still gives one placeholder row.
     */
    public List<CouponInfo> mListData;

    /**
     * Stable ids are on, but getItemId returns the position, so an item's id changes whenever rows
     * shift.
     */
    public MyCouponsAdapter() {
        setHasStableIds(true);
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View view) {
            super(view);
        }
    }

    /**
     * Each show method sets both views, so a recycled footer never keeps the state it had before.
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
     * Non-static because bind creates the inner OnClickListener, which needs the enclosing adapter
     * to read mListData.
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {
        private Context mContext;

        private LinearLayout mCouponView;
        private TextView mCouponAmount;
        private TextView mCouponValidity;
        private TextView mCouponTitle;
        private TextView mCouponDesc;
        private TextView mCouponStatus;

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);

            mContext = context;

            mCouponView = itemView.findViewById(R.id.coupon_view);
            mCouponAmount = itemView.findViewById(R.id.coupon_amount);
            mCouponValidity = itemView.findViewById(R.id.coupon_validity);
            mCouponTitle = itemView.findViewById(R.id.coupon_title);
            mCouponDesc = itemView.findViewById(R.id.coupon_desc);
            mCouponStatus = itemView.findViewById(R.id.coupons_status);
        }

        /**
         * Every status branch sets the same text, colors and background, so a recycled holder
         * keeps nothing from the coupon it showed before.
         */
        public void bind(CouponInfo couponInfo, int position) {
            ZLog.i(TAG, "amount: " + couponInfo.amount + " pos: " + position);

            // The money_unit string is put directly in front of the amount, with no separator.
            mCouponAmount.setText(mContext.getString(R.string.money_unit) + couponInfo.amount);

            // Both times are formatted as yyyy.MM.dd and joined with a hyphen to form the validity
            // range.
            String createTime = DateFormat.format(
                    "yyyy.MM.dd", couponInfo.createTime).toString();
            String validTime = DateFormat.format(
                    "yyyy.MM.dd", couponInfo.validTime).toString();
            mCouponValidity.setText(createTime + "-" + validTime);

            if (CouponInfo.TO_BE_USED.equals(couponInfo.status)) {
                mCouponStatus.setText(mContext.getString(R.string.my_coupons_item_use));
                mCouponStatus.setTextColor(mContext.getResources().getColor(R.color.coupon_use));
                mCouponTitle.setTextColor(mContext.getResources().getColor(R.color.coupon_use_title));
                mCouponDesc.setTextColor(mContext.getResources().getColor(R.color.coupon_use_desc));
                mCouponValidity.setTextColor(mContext.getResources().getColor(R.color.coupon_use_validity));
                mCouponAmount.setBackgroundResource(R.drawable.coupon_normal_left_bg);

            } else if (CouponInfo.USED.equals(couponInfo.status)) {
                mCouponStatus.setText(mContext.getString(R.string.my_coupons_item_used));
                mCouponStatus.setTextColor(mContext.getResources().getColor(R.color.coupon_used));
                mCouponTitle.setTextColor(mContext.getResources().getColor(R.color.coupon_used_title));
                mCouponDesc.setTextColor(mContext.getResources().getColor(R.color.coupon_used_desc));
                mCouponValidity.setTextColor(mContext.getResources().getColor(R.color.coupon_used_validity));
                mCouponAmount.setBackgroundResource(R.drawable.coupon_used_left_bg);

            } else {
                // Any status other than TO_BE_USED or USED, null included, gets the expired text,
                // colors and background.
                mCouponStatus.setText(mContext.getString(R.string.my_coupons_item_expired));
                mCouponStatus.setTextColor(mContext.getResources().getColor(R.color.coupon_expired));
                mCouponTitle.setTextColor(mContext.getResources().getColor(R.color.coupon_expired_title));
                mCouponDesc.setTextColor(mContext.getResources().getColor(R.color.coupon_expired_desc));
                mCouponValidity.setTextColor(mContext.getResources().getColor(R.color.coupon_expired_validity));
                mCouponAmount.setBackgroundResource(R.drawable.coupon_expired_left_bg);
            }

            // Each bind replaces the previous listener, so a recycled view acts on the position it
            // was last bound to.
            mCouponView.setOnClickListener(new OnClickListener(mContext, position));
        }
    }

    /**
     * Keeps only the position from bind time and reads the coupon from mListData when clicked, so
     * the click acts on whatever the list holds at that index at that moment.
     */
    class OnClickListener implements View.OnClickListener {
        Context mContext;
        int mPosition;
        public OnClickListener(Context context, int position) {
            mContext = context;
            mPosition = position;
        }
        @Override
        public void onClick(View v) {
            // The size check stops a position from an earlier bind from indexing past the end if
            // the list has since shrunk.
            if (mListData != null && mListData.size() > mPosition) {
                // The context is the RecyclerView parent's context, so the cast below requires the
                // list to live in MyCouponsActivity.
                CouponInfo couponInfo = mListData.get(mPosition);

                // Only coupons that are still usable can be selected
                if (CouponInfo.TO_BE_USED.equals(couponInfo.status)) {
                    ((MyCouponsActivity) mContext).selectCoupon(mPosition);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each holder keeps the parent's context, which later supplies strings, colors and the
        // activity for the click callback.
        Context context = parent.getContext();

        // Any type other than TYPE_NULL and TYPE_FOOTER builds a content row.
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            viewHolder = new ViewHolderNull(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_list_common_footerview, parent, false);
            viewHolder = new ViewHolderFooter(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_coupons, parent, false);
            viewHolder = new ViewHolderContent(view, context);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so the casts below match the holder only
        // while mListData is unchanged since the holder was created.
        switch (getItemViewType(position)) {
            case TYPE_NULL:
                break;
            case TYPE_CONTENT:
                ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
                if (mListData != null) {
                    CouponInfo couponInfo = mListData.get(position);
                    viewHolderContent.bind(couponInfo, position);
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
        // One extra row is added past the data. For example, 3 coupons give 4 rows: positions 0 to
        // 2 are content and 3 is the footer. With an empty list, the single extra row becomes the
        // placeholder.
        return mListData == null ? 0 : (mListData.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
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
        return position;
    }
}
