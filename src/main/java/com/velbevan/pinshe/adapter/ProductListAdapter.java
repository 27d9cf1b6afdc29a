/*
 * Shows products in a grid: a brand header row first, then one cell per product, then a footer row
 * whose look follows a status flag. Nothing appears until both the brand list and the product list
 * are non-empty. addCategoryList resets the brands and empties the products, and addProductList
 * appends products; each triggers a full refresh. onAttachedToRecyclerView makes the header and
 * the footer span the whole grid width while each product takes one column. The brand header is
 * rebuilt only on its first bind after addCategoryList, tracked by the needUpdateBrand flag that
 * the adapter and its CategoryViewHolder share.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.httpmanagerv2.model.AllProductList;
import com.velbevan.httpmanagerv2.model.BrandList;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.ProductDetailActivity;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {
    public static final String TAG = "ProductListAdapter";
    public static final int TYPE_NULL = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CATEGORY = 3;
    public static final int TYPE_BAIYI = 4;
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;

    /**
     * Read only when the footer is bound: loading shows the spinner, normal shows nothing, and any
     * other value shows the end text.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    private List<BrandList.Data> brandList = new ArrayList<>();
    private List<AllProductList.Data.Products> productList = new ArrayList<>();
    /**
     * Set by addCategoryList and cleared by CategoryViewHolder.bind, so the brand views are built
     * once per brand update rather than on every rebind.
     */
    private boolean needUpdateBrand = true;

    public ProductListAdapter() {
        super();
        setHasStableIds(true);
    }

    /**
     * This replaces the brands, drops all products and notifies. The list stays empty,
     * because getItemCount is 0, until addProductList supplies products and calls
     * notifyDataSetChanged.
     */
    public void addCategoryList(List<BrandList.Data> data){
        brandList.clear();
        productList.clear();
        brandList.addAll(data);
        needUpdateBrand = true;
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so pages loaded one after another accumulate; rows appear only
     * once brands are also present.
     */
    public void addProductList(List<AllProductList.Data.Products> data){
        productList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_NULL){
            View view  = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            return new ViewHolderNull(view);
        }else if (viewType == TYPE_FOOTER){
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_list_common_footerview, parent, false);
            return new ViewHolderFooter(view);
        }else if (viewType == TYPE_CONTENT){
            View view = LayoutInflater.from(context).inflate(R.layout.item_productlist, parent, false);
            return new ViewHolderContent(view,context);
        }else if (viewType == TYPE_CATEGORY){
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_category, parent, false);
            return new CategoryViewHolder(view,context);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NULL:
                break;
            case TYPE_FOOTER:
                ViewHolderFooter footHolder = (ViewHolderFooter) holder;
                if (mFooterStatus == FLAG_LIST_LOADING_MORE_STATUS) {
                    footHolder.showLoadingView();
                } else if (mFooterStatus == FLAG_LIST_NORMAL_STATUS) {
                    footHolder.showNormalView();
                } else {
                    footHolder.showFinishView();
                }
                break;
            case TYPE_CATEGORY:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.bind(brandList);
                break;
            case TYPE_BAIYI:
                break;
            case TYPE_CONTENT:
                ViewHolderContent content = (ViewHolderContent)holder;
                // Guards the empty product list. Otherwise position 1 maps to the first product,
                // because position 0 is the brand header.
                if (productList.size() == 0) break;
                // Example: with 4 products, positions 1 to 4 read productList indices 0 to 3.
                AllProductList.Data.Products products = productList.get(position - 1);
                content.bind(products);
                break;
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Header plus products plus footer, so 4 products give 6 rows; if either list is empty
        // there are no rows at all.
        if (brandList.size() == 0 || productList.size() == 0) return 0;
        return 1 + productList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NULL;
        if (brandList.size() == 0 || productList.size() == 0) {
            type = TYPE_NULL;
        }else {
            // Position 0 is the header; the brandList check is already guaranteed by the branch
            // above.
            if (position == 0 && brandList.size() > 0){
                type = TYPE_CATEGORY;
            } else if (position == productList.size() + 1) {
                type = TYPE_FOOTER;
            } else {
                type = TYPE_CONTENT;
            }
        }
        return type;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Span sizes are set only for a GridLayoutManager; the lookup reads productList on each
        // call, so it keeps up with later additions.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            GridLayoutManager gridManager = (GridLayoutManager)layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header and the footer take every column; product cells take one column
                    // each.
                    if (position == 0){
                        return gridManager.getSpanCount();
                    } else if (position == productList.size() + 1){
                        return gridManager.getSpanCount();
                    }else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * These setters change only the flag; the footer's look changes once it is rebound.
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

    static class ViewHolderNull extends RecyclerView.ViewHolder{
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    static class ViewHolderFooter extends RecyclerView.ViewHolder{
        private ProgressBar mProgressBar;
        private TextView mEndTv;
        ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = (TextView) itemView.findViewById(R.id.common_list_toend_text);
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

    static class ViewHolderContent extends RecyclerView.ViewHolder{
        private Context mContext;
        private ImageView mProductLogo;
        private TextView mProductName;
        private TextView mProductPrice;
        private TextView mProductInfo;

        private int itemWidth, itemHeight;


        ViewHolderContent(@NonNull View itemView, Context mContext) {
            super(itemView);
            this.mContext = mContext;
            mProductLogo = itemView.findViewById(R.id.iv_logo);
            mProductName = itemView.findViewById(R.id.tv_title);
            mProductPrice = itemView.findViewById(R.id.tv_price);
            mProductInfo = itemView.findViewById(R.id.tv_info);

            //设置view大小
            itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(44)) / 2;
            // Two cells per row: the screen width minus 44dp of spacing is halved, and the image
            // height is 85% of that width, truncated. Example: on a 1080px screen where 44dp is
            // 132px, the width is 474 and the height is 402.
            itemHeight = (int)(itemWidth * 0.85);
            // The image's existing LinearLayout params are edited in place, so its parent must be
            // a LinearLayout for this cast to hold.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mProductLogo.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }

        public void bind(AllProductList.Data.Products products) {
            // The image goes through the shared loader's round-image call; the click listener is
            // replaced on each bind so a tap opens the detail screen for the bound product's
            // skuId.
            ImageLoaderManager.getInstance().displayRoundImageForView(mProductLogo, products.image, 50);
            mProductPrice.setText(String.valueOf(products.price));
            mProductName.setText(products.name);
            itemView.setOnClickListener((view)->{
                ProductDetailActivity.launch(mContext, products.skuId);
            });
        }
    }

    /**
     * Non-static so that bind can read and clear the adapter's needUpdateBrand flag.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconMore;
        private LinearLayout lineOne, lineTwo;
        private Context context;
        private int itemWidth, itemHeight;


        public CategoryViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            lineOne = itemView.findViewById(R.id.ll_line1);
            lineTwo = itemView.findViewById(R.id.ll_line2);
            iconMore = itemView.findViewById(R.id.iv_more);

            // Four logos per line with 40dp of total spacing, and the height is 63.8% of the
            // width. Example: on a 1080px screen where 40dp is 120px, each logo is 240 by 153.
            itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(8 * 5)) / 4;
            itemHeight = (int) (itemWidth * 0.638);
        }

        public void bind(List<BrandList.Data> brandList) {
            // Skipping keeps the brand views already added when the header is merely rebound.
            if (!needUpdateBrand){
                ZLog.i(TAG, "not needUpdateBrand");
                return;
            }
            // Old logos are removed first, so a rebuild does not stack new ones after them.
            lineOne.removeAllViews();
            lineTwo.removeAllViews();

            // Brands 0 to 3 fill the first line and 4 to 7 the second, with a 6dp gap before every
            // logo except the first on each line; brands from index 8 on are not shown.
            for (int i = 0 ; i < brandList.size(); i ++){
                BrandList.Data brand = brandList.get(i);
                if (i <= 3){
                    int left = 0;
                    if (i != 0){
                        left = 6;
                    }
                    ImageView imageView = createBrandView(brand, left);
                    lineOne.addView(imageView);
                }else if (i <= 7) {
                    int left = i == 4 ? 0 : 6;
                    ImageView imageView = createBrandView(brand, left);
                    lineTwo.addView(imageView);
                }else {
                    break;
                }
            }

            iconMore.setOnClickListener((view)->{
                GlobalUtil.shortToast(context, "more");
            });

            // Cleared only after building, so later binds do nothing until addCategoryList sets
            // the flag again.
            needUpdateBrand = false;
        }

        /**
         * Builds one fixed-size, center-cropped logo view with the given left margin in dp;
         * tapping it shows the brand's toString in a short toast.
         */
        private ImageView createBrandView(BrandList.Data brand, int left) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.setMargins(DensityUtil.dip2px(left), 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderManager.getInstance().displayImageForView(imageView, brand.logo);
            imageView.setOnClickListener((view)->{
                GlobalUtil.shortToast(context, brand.toString());
            });
            return imageView;
        }
    }

    /**
     * Click listener that opens the appraisal detail screen for the order number given at
     * construction.
     */
    static class OnClickListener implements View.OnClickListener{
        String mAppraisalOrderNum;
        Context mContext;
        public OnClickListener(Context context, String appraisalOrderNum) {
            mContext = context;
            mAppraisalOrderNum = appraisalOrderNum;
        }

        @Override
        public void onClick(View v) {
            GlobalUtil.openShequAppraisalDetailActivity(mContext, mAppraisalOrderNum);
        }
    }

    /**
     * Ids equal positions, matching setHasStableIds in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
