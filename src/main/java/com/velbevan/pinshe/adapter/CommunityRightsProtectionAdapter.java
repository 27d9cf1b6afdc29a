/*
 * Feeds a RecyclerView with a ranking header, one row per RightsProtectionInfo in mListData, and a
 * loading footer. The owning fragment assigns mListData, changes the footer and header flags
 * through the setters, and then has to trigger a rebind, because the flags only take effect in
 * onBindViewHolder. The header reads a channel ranking from the stored config JSON and draws up to
 * four bars, each scaled against the first entry. Each content row passes its data index to click
 * listeners, which either open the detail screen and record clickPos or hand a like toggle back to
 * the fragment.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageViewCircleJianbian;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.FakeChannel;
import com.velbevan.pinshe.bean.RightsProtectionInfo;
import com.velbevan.pinshe.fragments.PageWeiquanShequFragment;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRightsProtectionAdapter extends RecyclerView.Adapter {

    private static final String TAG = "CommunityRightsProtectionAdapter";

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_HEADER = 3;

    //末尾状态：正常显示加载更多（默认）
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    //末尾状态：正在打开加载更多
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    //末尾状态：已打开所有信息
    private static final int FLAG_LIST_FINISH_STATUS = 1002;
    /**
     * Current footer state; onBindViewHolder maps it to one of the footer's three views, and any
     * value other than normal or loading is shown as finished.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    private final int HEADER_REFRESH_VIEW = 1002;
    private final int HEADER_NORMAL_VIEW = 1001;
    /**
     * The header redraws only while this is HEADER_REFRESH_VIEW; ViewHolderHeader.bind resets it
     * to normal, so each setHeaderRefreshStatus call buys exactly one redraw.
     */
    private int mHeaderFlag = HEADER_NORMAL_VIEW;

    /**
     * Rows placed before the data; content rows subtract it from the adapter position to get the
     * index into mListData.
     */
    public int mHeaderNum = 1;

    /**
     * Assigned directly by the owner: null gives no rows at all, while an empty list gives two
     * placeholder rows.
     */
    public List<RightsProtectionInfo> mListData;

    private PageWeiquanShequFragment mFragment;

    /**
     * Data index of the last row opened through its item view, or -1 until one is opened; read
     * back through getClickPos.
     */
    private int clickPos = -1;


    public CommunityRightsProtectionAdapter(PageWeiquanShequFragment fragment) {
        mFragment = fragment;
        // Ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // Picks a layout per view type; any type other than null, footer or header is inflated as
        // a content row.
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, 
                    viewGroup, false);
            return new ViewHolderNull(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_list_common_footerview, 
                    viewGroup, false);
            return new ViewHolderFooter(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_weiquan_header_view, viewGroup, false);
            return new ViewHolderHeader(view, context);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_community_rights_protection,
                    viewGroup, false);
            return new ViewHolderContent(view, context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the casts below rely on getItemViewType
        // giving the same answer it gave when the holder was created.
        int viewType = getItemViewType(position);
        ZLog.i(TAG, "onBindViewHolder: " + position + " viewType:" + viewType + 
                " mFooterStatus: " + mFooterStatus);
        if (viewType == TYPE_NULL) {
            //nothing to do
        } else if (viewType == TYPE_FOOTER) {
            ViewHolderFooter viewHolder = (ViewHolderFooter) holder;
            switch (mFooterStatus) {
                case FLAG_LIST_NORMAL_STATUS: viewHolder.showNormalView(); break;
                case FLAG_LIST_LOADING_MORE_STATUS: viewHolder.showLoadingView(); break;
                default: viewHolder.showFinishView(); break;
            }
        } else if (viewType == TYPE_HEADER) {
            ViewHolderHeader header = (ViewHolderHeader) holder;
            // Skipped unless a refresh was requested, so ordinary rebinds, such as scrolling back
            // to the top, leave the bars as drawn and do not replay their animation.
            if (mHeaderFlag == HEADER_REFRESH_VIEW) {
                header.bind();
            }
        } else {
            ViewHolderContent viewHolder = (ViewHolderContent) holder;
            // Content index is position minus mHeaderNum: adapter position 1 reads
            // mListData.get(0).
            if(mListData != null){
                viewHolder.bind(mListData.get(position - mHeaderNum), position - mHeaderNum);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mListData == null) {
            return 0;
        } else {
            // Data rows plus one footer plus the header rows; an empty but non-null list still
            // counts 2.
            return mListData.size() + 1 + mHeaderNum;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list every counted position, including both rows from getItemCount,
        // becomes a placeholder.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
            // Header is fixed at position 0 and the footer sits at size + mHeaderNum; with three
            // items, position 0 is the header, 1 to 3 are content showing data 0 to 2, and 4 is
            // the footer.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == mListData.size() + mHeaderNum) {
                return TYPE_FOOTER;
            } else {
                return TYPE_CONTENT;
            }
        }
    }

    /**
     * The footer setters only change the stored state; the footer shows it at its next bind, so
     * the caller has to notify the adapter.
     */
    public void setNormalFooterStatus(){
        mFooterStatus = FLAG_LIST_NORMAL_STATUS;
    }

    public void setLoadingFooterStatus(){
        mFooterStatus = FLAG_LIST_LOADING_MORE_STATUS;
    }

    public void setFinishFooterStatus(){
        this.mFooterStatus = FLAG_LIST_FINISH_STATUS;
    }

    /**
     * Marks the header for a single redraw at its next bind.
     */
    public void setHeaderRefreshStatus(){
        mHeaderFlag = HEADER_REFRESH_VIEW;
    }

    public void setHeaderNormalStatus(){
        mHeaderFlag = HEADER_NORMAL_VIEW;
    }

    public int getClickPos(){
        return clickPos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Footer shows nothing, a spinner, or an end-of-list text, depending on mFooterStatus at bind
     * time.
     */
    static class ViewHolderFooter extends RecyclerView.ViewHolder{

        private ProgressBar mProgressBar;
        private TextView mEndTv;

        ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = itemView.findViewById(R.id.common_list_toend_text);
        }

        void showNormalView(){
            mProgressBar.setVisibility(View.GONE);
            mEndTv.setVisibility(View.GONE);
        }

        void showLoadingView(){
            mProgressBar.setVisibility(View.VISIBLE);
            mEndTv.setVisibility(View.GONE);
        }

        void showFinishView(){
            mProgressBar.setVisibility(View.GONE);
            mEndTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty placeholder row used while the list has no data.
     */
    static class ViewHolderNull extends RecyclerView.ViewHolder{

        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rank header with up to four named bars and percentages, filled from the config's channel
     * list.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder{

        private TextView mMonthText;
        private Context mContext;

        private TextView mFirstExposureName, mSecondExposureName, mThirdExposureName, mFourthExposureName;
        private TextView mFirstExposurePercentage, mSecondExposurePercentage, mThirdExposurePercentage, mFourthExposurePercentage;
        private View mFirstExposureColumn, mSecondExposureColumn, mThirdExposureColumn, mFourthExposureColumn;
        private View mRankList;

        /**
         * Loaded lazily on the first bind and kept for this holder's lifetime.
         */
        private List<FakeChannel> mFakeChannelList;

        public ViewHolderHeader (@NonNull View itemView, Context context)
        {
            super(itemView);
            mContext = context;
            mMonthText = (TextView) itemView.findViewById(R.id.community_weiquan_month_rank1);
            mFirstExposureName = (TextView) itemView.findViewById(R.id.community_weiquan_first);
            mFirstExposurePercentage = (TextView) itemView.findViewById(R.id.community_weiquan_first_percentage);
            mFirstExposureColumn = itemView.findViewById(R.id.community_weiquan_first_column);
            mSecondExposureName = (TextView) itemView.findViewById(R.id.community_weiquan_second);
            mSecondExposurePercentage = (TextView) itemView.findViewById(R.id.community_weiquan_second_percentage);
            mSecondExposureColumn = itemView.findViewById(R.id.community_weiquan_second_column);
            mThirdExposureName = (TextView) itemView.findViewById(R.id.community_weiquan_third);
            mThirdExposurePercentage = (TextView) itemView.findViewById(R.id.community_weiquan_third_percentage);
            mThirdExposureColumn = itemView.findViewById(R.id.community_weiquan_third_column);
            mFourthExposureName = (TextView) itemView.findViewById(R.id.community_weiquan_fourth);
            mFourthExposurePercentage = (TextView) itemView.findViewById(R.id.community_weiquan_fourth_percentage);
            mFourthExposureColumn = itemView.findViewById(R.id.community_weiquan_fourth_column);
            mRankList = itemView.findViewById(R.id.rank_list);
        }

        void bind() {

            // Loading is retried on every bind until it yields entries; after that the same list
            // is reused even if the stored config changes.
            if (mFakeChannelList == null) {
                getRankList();
            }

            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            mMonthText.setText(mContext.getString(R.string.community_exposure_month_rank_recent));
            try {
                int mFixWidth = 0;
                // Without channel data the names and bars keep whatever they showed before, and
                // only the label text is set.
                if (mFakeChannelList != null && mFakeChannelList.size() > 0) {
                    // The first bar always takes 54% of the screen width; on a 1080-pixel screen
                    // that is (int) 583.2 = 583.
                    mFixWidth = (int)(GlobalUtil.getScreenWidth(MyApplication.getInstance()) * 0.54);
                    mRankList.getLayoutParams().width = mFixWidth;

                    // 从最后一项开始逐级向前设置，各项宽度按与第一项的比例计算
                    switch (mFakeChannelList.size()) {
                        // Falls through from the highest filled slot down to the first, so a size
                        // of 3 fills slots three, two and one, and a size above four fills only
                        // the first four. Each bar is scaled to the first entry: with values 40
                        // and 30, the second bar is 583 * 30 / 40 = 437 pixels.
                        default:
                            mFourthExposureName.setText(mFakeChannelList.get(3).name);
                            mFourthExposurePercentage.setText(mFakeChannelList.get(3).value + "%");
                            mFourthExposureColumn.getLayoutParams().width = (int)(mFixWidth * ((double) mFakeChannelList.get(3).value / mFakeChannelList.get(0).value));
                            mFourthExposureColumn.clearAnimation();
                            // Each bar gets a freshly loaded copy of the animation, started after
                            // any previous one is cleared.
                            mFourthExposureColumn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.common_column_anim));
                            // fall through
                        case 3:
                            mThirdExposureName.setText(mFakeChannelList.get(2).name);
                            mThirdExposurePercentage.setText(mFakeChannelList.get(2).value + "%");
                            mThirdExposureColumn.getLayoutParams().width = (int)(mFixWidth * ((double) mFakeChannelList.get(2).value / mFakeChannelList.get(0).value));
                            mThirdExposureColumn.clearAnimation();
                            mThirdExposureColumn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.common_column_anim));
                            // fall through
                        case 2:
                            mSecondExposureName.setText(mFakeChannelList.get(1).name);
                            mSecondExposurePercentage.setText(mFakeChannelList.get(1).value + "%");
                            mSecondExposureColumn.getLayoutParams().width = (int)(mFixWidth * ((double) mFakeChannelList.get(1).value / mFakeChannelList.get(0).value));
                            mSecondExposureColumn.clearAnimation();
                            mSecondExposureColumn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.common_column_anim));
                            // fall through
                        case 1:
                            mFirstExposureName.setText(mFakeChannelList.get(0).name);
                            mFirstExposurePercentage.setText(mFakeChannelList.get(0).value + "%");
                            // The first entry is the reference for all the ratios, so its bar gets
                            // the full fixed width.
                            mFirstExposureColumn.getLayoutParams().width = mFixWidth;
                            mFirstExposureColumn.clearAnimation();
                            mFirstExposureColumn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.common_column_anim));
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.e(PageWeiquanShequFragment.TAG, e.getMessage());
            }

            // Consumes the refresh request so that later binds skip the redraw.
            setHeaderNormalStatus();
        }

        /**
         * Builds the list from the fakeChannelList array in the JSON returned by
         * UserManager.getConfigInfo; a missing or empty array leaves mFakeChannelList null.
         */
        private void getRankList() {
            String configInfo = UserManager.getConfigInfo(mContext);
            try {
                // Config text that does not parse as a JSON object raises a JSONException, which
                // is caught below and also leaves the list null.
                JSONObject jsonObject = new JSONObject(configInfo);
                JSONArray channelListArr = jsonObject.optJSONArray("fakeChannelList");
                if (channelListArr != null && channelListArr.length() > 0) {
                    mFakeChannelList = new ArrayList<>();
                    for (int i = 0; i < channelListArr.length(); i++) {
                        JSONObject channelJson = channelListArr.optJSONObject(i);
                        // Entries are kept in array order, and bind treats index 0 as the
                        // reference value for every bar width.
                        FakeChannel fc = FakeChannel.fromJson(channelJson);
                        mFakeChannelList.add(fc);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Content row for one post, showing the author, title, text, like and comment counts and up to
     * three thumbnails.
     */
    class ViewHolderContent extends RecyclerView.ViewHolder{

        private Context mContext;

        private RelativeLayout mRightsProtectionsView;

        private NetworkImageViewCircleJianbian mUserPortrait;
        private TextView mUserNickname;
        private TextView mPublishTime;

        private TextView mRightsProtectionTitle;
        private TextView mRightsProtectionMessage;
        private FrameLayout mShowImagesView;
        private ImageView mRightsProtectionImage1;
        private ImageView mRightsProtectionImage2;
        private ImageView mRightsProtectionImage3;

        private LinearLayout mRightsProtectionLikedView;
        private ImageView mRightsProtectionLikedIv;
        private TextView mRightsProtectionLiked;
        private TextView mRightsProtectionComment;
        /**
         * Side length of each square thumbnail, computed once per holder.
         */
        private int itemWidth;

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;
            mRightsProtectionsView = itemView.findViewById(R.id.rights_protection_view);
            mUserPortrait = itemView.findViewById(R.id.rights_protection_user_portrait);
            mUserNickname = itemView.findViewById(R.id.rights_protection_user_nickname);
            mPublishTime = itemView.findViewById(R.id.rights_protection_publish_time);
            mRightsProtectionTitle = itemView.findViewById(R.id.rights_protection_title);
            mRightsProtectionMessage = itemView.findViewById(R.id.rights_protection_message);
            mShowImagesView = itemView.findViewById(R.id.rights_protection_images);
            mRightsProtectionImage1 = itemView.findViewById(R.id.rights_protection_image1);
            mRightsProtectionImage2 = itemView.findViewById(R.id.rights_protection_image2);
            mRightsProtectionImage3 = itemView.findViewById(R.id.rights_protection_image3);
            mRightsProtectionLikedView = itemView.findViewById(R.id.rights_protection_like_view);
            mRightsProtectionLikedIv = itemView.findViewById(R.id.rights_protection_liked_iv);
            mRightsProtectionLiked = itemView.findViewById(R.id.rights_protection_liked);
            mRightsProtectionComment = itemView.findViewById(R.id.rights_protection_comment);
            // Screen width minus dip2px(72), split into three; if that call gives 216 on a
            // 1080-pixel screen, each thumbnail is 288 pixels.
            itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(72)) / 3;
        }

        /**
         * position is the index into mListData, not the adapter position, and the click listeners
         * below keep it.
         */
        public void bind(RightsProtectionInfo item, int position) {
            mUserPortrait.setDefaultImageResId(R.drawable.logo_default);
            mUserPortrait.setErrorImageResId(R.drawable.logo_default);
            mUserPortrait.setImageUrl(item.portrait, GlobalUtil.getPublicImageLoader());
            mUserNickname.setText(item.nickName);
            // Publish time is hidden on every row.
            mPublishTime.setVisibility(View.GONE);
            mRightsProtectionTitle.setText(item.title);
            mRightsProtectionMessage.setText(item.content);
            mRightsProtectionLiked.setText(String.valueOf(item.likeNumber));
            mRightsProtectionComment.setText(String.valueOf(item.commentNumber));

            // The like icon and the colour of the like count follow isLiked.
            if (item.isLiked) {
                mRightsProtectionLikedIv.setImageResource(R.drawable.icon_item_liked);
                mRightsProtectionLiked.setTextColor(mContext.getResources().getColor(R.color.community_detail_liked));
            } else {
                mRightsProtectionLikedIv.setImageResource(R.drawable.icon_item_unlike);
                mRightsProtectionLiked.setTextColor(mContext.getResources().getColor(R.color.community_detail_unlike));
            }

            mRightsProtectionImage1.getLayoutParams().width = itemWidth;
            mRightsProtectionImage1.getLayoutParams().height = itemWidth;
            mRightsProtectionImage2.getLayoutParams().width = itemWidth;
            mRightsProtectionImage2.getLayoutParams().height = itemWidth;
            mRightsProtectionImage3.getLayoutParams().width = itemWidth;
            mRightsProtectionImage3.getLayoutParams().height = itemWidth;
            // All thumbnails are hidden first because holders are recycled; without this, a row
            // with fewer images would keep the previous row's pictures.
            mRightsProtectionImage1.setVisibility(View.GONE);
            mRightsProtectionImage2.setVisibility(View.GONE);
            mRightsProtectionImage3.setVisibility(View.GONE);
            //有图片
            if (item.images != null && item.images.size() > 0) {
                mShowImagesView.setVisibility(View.VISIBLE);
                // One image fills only the first slot and two fill the first two; three or more
                // fill all three and ignore the rest. The first slot is filled after the switch in
                // every case.
                switch (item.images.size()) {
                    case 1:
                        break;
                    case 2:
                        mRightsProtectionImage2.setVisibility(View.VISIBLE);
                        ImageLoaderManager.getInstance().displayImageForView(mRightsProtectionImage2, item.images.get(1));
                        break;
                    default:
                        mRightsProtectionImage3.setVisibility(View.VISIBLE);
                        ImageLoaderManager.getInstance().displayImageForView(mRightsProtectionImage3, item.images.get(2));
                        mRightsProtectionImage2.setVisibility(View.VISIBLE);
                        ImageLoaderManager.getInstance().displayImageForView(mRightsProtectionImage2, item.images.get(1));
                        break;
                }
                mRightsProtectionImage1.setVisibility(View.VISIBLE);
                ImageLoaderManager.getInstance().displayImageForView(mRightsProtectionImage1, item.images.get(0));
            }
            else
            {
                // Without images the whole image area collapses.
                mShowImagesView.setVisibility(View.GONE);
            }
            // New listeners are created on each bind so that they carry this row's data index.
            mRightsProtectionLikedView.setOnClickListener(new OnClickListener(mContext, position));
            mRightsProtectionsView.setOnClickListener(new OnClickListener(mContext, position));
        }

    }

    /**
     * Dispatches on the id of the clicked view, using the data index captured at bind time.
     */
    class OnClickListener implements View.OnClickListener
    {
        Context mContext;
        int mPosition;

        public OnClickListener(Context context, int position)
        {
            mContext = context;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId)
            {
                case R.id.rights_protection_view:
                    // mListData is read at click time, so the captured index has to still point at
                    // the same item.
                    String rpId = mListData.get(mPosition).rightsProtectionId;
                    GlobalUtil.openCommunityDetailActivity(mContext, rpId);
                    // Stored so that the owner can find out which row was opened through
                    // getClickPos.
                    clickPos = mPosition;
                    break;
                case R.id.rights_protection_like_view:
                    // Logged-out users are sent to login, tagged with the fragment's TAG, and no
                    // like request is made.
                    if (!UserManager.isUserLogin()) {
                        GlobalUtil.openLoginActivity(mContext, PageWeiquanShequFragment.TAG);
                        return;
                    }
                    // The fragment performs the like request; the adapter does not change isLiked
                    // or the like count itself.
                    mFragment.requestGiveOrCancelRPLike(mPosition);
                    break;
            }
        }
    }
}
