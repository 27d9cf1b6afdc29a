/*
 * Shows the user's appraisal orders as a paged RecyclerView list with a loading footer, and sends
 * a tapped order to the screen or message its type calls for. Content rows come from the public
 * mListData, and when it has entries one extra footer row follows them. The footer's look comes
 * from mFooterStatus, which the three footer setters change. Binding fills each row from the
 * order's type, status and images, and attaches a listener that stores the row position. On a
 * click, the listener looks the order up again in mListData by that position.
 */
package com.velbevan.pinshe.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.ui.AddSifaWechatDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.List;

public class MyAppraisalOrdersAdapter extends RecyclerView.Adapter {

    /**
     * Footer states: normal hides both the spinner and the end text, loading shows only the
     * spinner, and finish shows only the end-of-list text.
     */
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;
    /**
     * Starts in the normal state and changes only through the set...FooterStatus methods.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_NULL = 0;
    public List<AppraisalOrder> mListData;

    /**
     * Stable ids are on and getItemId returns the position, so ids follow row indexes, the footer
     * included.
     */
    public MyAppraisalOrdersAdapter() {
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            return new ViewHolderNull(view);
        } else if (viewType == TYPE_FOOTER) {
            // The footer layout holds the loading bar and the end-of-list text that
            // ViewHolderFooter switches between.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_list_common_footerview, parent, false);
            return new ViewHolderFooter(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_appraisal_order, parent, false);
            return new ViewHolderContent(view, context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from position so that each cast below matches the holder
        // onCreateViewHolder built for that type.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NULL:
                break;
            case TYPE_FOOTER:
                ViewHolderFooter viewHolderFooter = (ViewHolderFooter) holder;
                // Any status value other than the first two falls through to the finish view.
                switch (mFooterStatus) {
                    case FLAG_LIST_NORMAL_STATUS:
                        viewHolderFooter.showNormalView();
                        break;
                    case FLAG_LIST_LOADING_MORE_STATUS:
                        viewHolderFooter.showLoadingView();
                        break;
                    case FLAG_LIST_FINISH_STATUS:
                    default:
                        viewHolderFooter.showFinishView();
                }
                break;
            case TYPE_CONTENT:
            default:
                ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
                if (mListData != null) {
                    // Content positions run from 0 to size minus 1 and match list indexes
                    // directly, because the footer comes after them.
                    viewHolderContent.bind(mListData.get(position), position);
                }
        }
    }

    @Override
    public int getItemCount() {
        // One row is added for the footer. Three orders give 4 rows, an empty list gives 1 row
        // (which getItemViewType marks as TYPE_NULL), and a null list gives 0.
        return mListData == null ? 0 : (mListData.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list has only the single extra row, and it becomes the empty-list view instead
        // of a footer.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
            // The position just past the last order is the footer, for example position 3 in a
            // list of 3.
            if (position == mListData.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_CONTENT;
        }
    }

    /**
     * These setters only store the state and do not notify the adapter; the footer shows the new
     * state the next time it is bound.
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

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the footer's spinner and end text; the show methods make at most one of them visible.
     */
    static class ViewHolderFooter extends RecyclerView.ViewHolder {
        private ProgressBar mProgressBar;
        private TextView mEndTv;
        ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = itemView.findViewById(R.id.common_list_toend_text);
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

    class ViewHolderContent extends RecyclerView.ViewHolder {
        private Context mContext;

        private RelativeLayout mIdentificationOrderView;
        private ImageView mOrderImage;
        private TextView mOrderCategory;
        private TextView mOrderNumber;
        private TextView mOrderTime;
        private TextView mOrderStatus;
        private TextView mOrderType;
        private ImageView mOrderFinishResult;

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;

            mIdentificationOrderView = itemView.findViewById(R.id.identification_order_view);
            mOrderImage = (ImageView) itemView.findViewById(R.id.order_image);
            mOrderCategory = (TextView) itemView.findViewById(R.id.order_category);
            mOrderNumber = (TextView) itemView.findViewById(R.id.order_number);
            mOrderTime = (TextView) itemView.findViewById(R.id.order_time);
            mOrderStatus = (TextView) itemView.findViewById(R.id.order_status);
            mOrderType = (TextView) itemView.findViewById(R.id.order_type);
            mOrderFinishResult = (ImageView) itemView.findViewById(R.id.order_finish_result);
        }

        /**
         * Fills the image, category, number, time, status, result icon and type label from the
         * order, then attaches the click listener. Each view is set on every call because the
         * holder is reused for different orders.
         */
        public void bind(AppraisalOrder appraisalOrder, int position) {
            // Image source: judicial orders use judicialAppraisalImage. Other orders use image, or
            // categoryImage when image is null or empty, and every URL is passed through
            // getQuality15Url first.
            if ("JUDICIAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                ImageLoaderManager.getInstance().displayImageForView(mOrderImage, UserSettingsManager.getQuality15Url(appraisalOrder.judicialAppraisalImage));
            } else if (TextUtils.isEmpty(appraisalOrder.image)) {
                ImageLoaderManager.getInstance().displayImageForView(mOrderImage, UserSettingsManager.getQuality15Url(appraisalOrder.categoryImage));
            } else {
                ImageLoaderManager.getInstance().displayImageForView(mOrderImage, UserSettingsManager.getQuality15Url(appraisalOrder.image));
            }
            if ("JUDICIAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderCategory.setText(mContext.getString(R.string.order_item_sifa_title_name));
            } else {
                mOrderCategory.setText(appraisalOrder.categoryName);
            }
            // The order number is placed into a formatted string resource.
            mOrderNumber.setText(mContext.getString(R.string.appraisal_order_number, appraisalOrder.appraisalOrderNum));
            // createTime uses the same month-day, two spaces, 24-hour time pattern, with no year.
            mOrderTime.setText(DateFormat.format("MM-dd  HH:mm", appraisalOrder.createTime));

            // The result icon is reset to GONE first so a reused row never keeps the icon from an
            // earlier completed order; the branches below may show it again.
            mOrderFinishResult.setVisibility(View.GONE);

            // Status rules: judicial orders show a blank status and an invisible icon. The two
            // matter types map four known statuses, show processing for anything else, and keep
            // the icon invisible but taking up layout space. Every other type shows finished with
            // a result icon, returned, or waiting for any other status.
            if ("JUDICIAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderStatus.setText(" ");
                mOrderFinishResult.setVisibility(View.INVISIBLE);
            } else if ("SHISHANG_MATTER_APPRAISAL".equals(appraisalOrder.orderType) || "MATTER_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderFinishResult.setVisibility(View.INVISIBLE);
                if (AppraisalOrder.APPRAISAL_COMPLETED.equals(appraisalOrder.orderStatus)) {
                    mOrderStatus.setText(mContext.getString(R.string.order_status_finish));
                } else if (AppraisalOrder.RETURNED.equals(appraisalOrder.orderStatus)) {
                    mOrderStatus.setText(mContext.getString(R.string.order_status_backed));
                } else if (AppraisalOrder.TOBE_APPRAISAL.equals(appraisalOrder.orderStatus)) {
                    mOrderStatus.setText(mContext.getString(R.string.order_status_tobe_appraisal));
                } else if (AppraisalOrder.APPRAISAL_PROCESSING.equals(appraisalOrder.orderStatus)) {
                    mOrderStatus.setText(mContext.getString(R.string.order_status_processing));
                } else {
                    mOrderStatus.setText(mContext.getString(R.string.order_status_processing));
                }
            } else if (AppraisalOrder.APPRAISAL_COMPLETED.equals(appraisalOrder.orderStatus)) {
                mOrderStatus.setText(mContext.getString(R.string.order_status_finish));
                mOrderFinishResult.setVisibility(View.VISIBLE);
                // Any appraisalResult other than REAL, including null, shows the counterfeit icon.
                if (AppraisalOrder.REAL.equals(appraisalOrder.appraisalResult)) {
                    mOrderFinishResult.setImageResource(R.drawable.icon_order_certified_products);
                } else {
                    mOrderFinishResult.setImageResource(R.drawable.icon_order_counterfeit);
                }
            } else if (AppraisalOrder.RETURNED.equals(appraisalOrder.orderStatus)) {
                mOrderStatus.setText(mContext.getString(R.string.order_status_backed));
            } else {
                mOrderStatus.setText(mContext.getString(R.string.order_status_waiting));
            }

            // Each known orderType maps to its own label string, and an unknown or null type gets
            // a single space.
            if ("NORMAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderType.setText(mContext.getString(R.string.order_normal));
            } else if ("APPRAISAL_BEFORE_PURCHASE".equals(appraisalOrder.orderType)) {
                mOrderType.setText(mContext.getString(R.string.order_before));
            } else if ("APPRAISAL_AFTER_PURCHASE".equals(appraisalOrder.orderType)) {
                mOrderType.setText(mContext.getString(R.string.order_after));
            } else if ("MATTER_APPRAISAL".equals(appraisalOrder.orderType)) {
                ZLog.i("xiaoming", "" + appraisalOrder.orderStatus);
                mOrderType.setText(mContext.getString(R.string.order_zhongjian));
            } else if ("SHISHANG_MATTER_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderType.setText(mContext.getString(R.string.order_shishang_shiwu));
            } else if ("JUDICIAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                mOrderType.setText(mContext.getString(R.string.order_sifa));
            } else {
                mOrderType.setText(" ");
            }
            // The listener stores this row's position for the click handler below.
            mIdentificationOrderView.setOnClickListener(new OnClickListener(mContext, position));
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
            // The order is fetched by the position stored at bind time.
            AppraisalOrder appraisalOrder = mListData.get(mPosition);
            // Both matter types only show a short toast saying the action is not supported, and
            // open nothing.
            if ("MATTER_APPRAISAL".equals(appraisalOrder.orderType)) {
                GlobalUtil.shortToast(mContext, mContext.getString(R.string.order_zhongjian_not_support_tip));
            } else if ("SHISHANG_MATTER_APPRAISAL".equals(appraisalOrder.orderType)) {
                GlobalUtil.shortToast(mContext, mContext.getString(R.string.order_zhongjian_not_support_tip));
            } else if ("JUDICIAL_APPRAISAL".equals(appraisalOrder.orderType)) {
                // Judicial orders open a dialog whose cancel action dismisses it; a touch outside
                // the dialog also closes it.
                AddSifaWechatDialog dialog = new AddSifaWechatDialog(mContext);
                dialog.setOnClickListener(new AddSifaWechatDialog.OnClickListener() {
                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else if ("NORMAL_APPRAISAL".equals(appraisalOrder.orderType)
                && AppraisalOrder.APPRAISAL_PROCESSING.equals(appraisalOrder.orderStatus)
                    && !appraisalOrder.hasImages) {
                // Reached only by a normal appraisal that is still processing and has no images.
                // It goes to the supplement screen with category id, brand name and brand id, plus
                // the order number.
                AppraiserOrderData appraiserOrderData = new AppraiserOrderData();
                appraiserOrderData.categoryId = appraisalOrder.categoryId;
                appraiserOrderData.productBrandName = appraisalOrder.brandName;
                appraiserOrderData.brandId =appraisalOrder.brandId;
                GlobalUtil.openSupplementActivity(mContext, appraiserOrderData, appraisalOrder.appraisalOrderNum);
            } else {
                // Every other case, including normal orders in other states, opens the order
                // detail by order number.
                GlobalUtil.openAppraisalOrderDetailActivity(mContext, appraisalOrder.appraisalOrderNum);
            }
        }
    }
}
