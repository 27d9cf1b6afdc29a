/*
 * Shows the comments on a community detail screen, with a placeholder for an empty list and a
 * loading or end footer after the comments. RecyclerView drives getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder. ViewHolderContent.bind fills a row and attaches
 * listeners that hold the row position. Long presses and like taps are handed back by position to
 * the hosting CommunityDetailActivity, while a tap on the commenter opens that user's profile.
 * Both taps first send logged-out users to the login screen. The footer's look comes from
 * mFooterStatus, which the owner sets through three setters.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.activity.CommunityDetailActivity;
import com.velbevan.pinshe.bean.CommunityCommentInfo;
import com.velbevan.pinshe.fragments.PageWeiquanShequFragment;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.List;

/**
 * 社区评论区适配器。
 */

public class CommunityCommentAdapter extends RecyclerView.Adapter {

    /**
     * View types chosen by getItemViewType and used by onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Footer states, read only when the footer row is bound.
     */
    private static final int FLAG_LIST_NORMAL_STATUS = 1000;
    private static final int FLAG_LIST_LOADING_MORE_STATUS = 1001;
    private static final int FLAG_LIST_FINISH_STATUS = 1002;

    /**
     * Starts as normal and changes only through the three setters.
     */
    private int mFooterStatus = FLAG_LIST_NORMAL_STATUS;

    /**
     * Null until the owner assigns it; while it is null, no rows are shown.
     */
    public List<CommunityCommentInfo> mListData;

    public CommunityCommentAdapter() {
        // With ids equal to positions, an id names a place in the list rather than a particular
        // comment.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_community_detail_comment, viewGroup, false);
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

            // Reflects the status last set. The setters do not rebind, so the owner must notify
            // the footer position for a change to appear.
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
                // Content positions are always below the list size, so this get stays in range.
                viewHolderContent.bind(mListData.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer. For example, 2 comments give 3 rows: comments at 0 and 1
        // and the footer at 2. An empty list gives a single placeholder row.
        return mListData == null ? 0 : mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first, so position 0 of an empty list, which equals size 0,
        // becomes the placeholder rather than the footer.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else if (position == mListData.size()){
            return TYPE_FOOTER;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * 设置正常的列表状态。
     */
    public void setNormalFooterStatus() {
        // Only the field changes; the footer at position mListData.size() must be notified to
        // redraw.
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
        private ProgressBar mProgressBar;
        private TextView mEndTv;

        /**
         * The end text is left as the layout defines it.
         */
        ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndTv = itemView.findViewById(R.id.common_list_toend_text);
        }

        /**
         * Normal hides both the spinner and the text, loading shows only the spinner, and finish
         * shows only the text.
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
     * 列表子项内容。
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {

        private Context mContext;

        private RelativeLayout mCommentView;   // 整个评论条目。

        private RelativeLayout mCommentUserInfoView;   // 评论者信息视图。
        private ImageView mUserPortrait;  // 用户头像。
        private TextView mUserNickname;    // 用户昵称。
        private TextView mPublishTime;  // 发表时间。
        private LinearLayout mCommentLikeView;  // 评论的点赞视图。
        private ImageView mCommentLikeIv;   // 点赞图片。
        private TextView mCommentLikeText;  // 点赞个数。

        private TextView mCommentContent;   // 评论内容。

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;

            mCommentView = itemView.findViewById(R.id.comment_info_view);
            mCommentUserInfoView = itemView.findViewById(R.id.comment_user_info);
            mUserPortrait = itemView.findViewById(R.id.comment_user_portrait);
            mUserNickname = itemView.findViewById(R.id.comment_nickname);
            mPublishTime = itemView.findViewById(R.id.comment_time);
            mCommentLikeView = itemView.findViewById(R.id.comment_like_view);
            mCommentLikeIv = itemView.findViewById(R.id.comment_like_iv);
            mCommentLikeText = itemView.findViewById(R.id.comment_like_text);
            mCommentContent = itemView.findViewById(R.id.comment_content);
        }

        /**
         * Each rebind replaces the listeners on all three views with new ones for this position.
         * Liked and not-liked rows differ in both the icon and the color of the count. The count
         * is shown as the plain decimal value of likeNumber.
         */
        public void bind(final CommunityCommentInfo model, int position) {
            // 用户头像。
            ImageLoaderManager.getInstance().displayImageForCircle(mUserPortrait, model.portrait);
            // 用户昵称。
            mUserNickname.setText(model.nickName);
            // 点赞图标。
            if (model.isLiked) {
                mCommentLikeIv.setImageResource(R.drawable.icon_comment_liked);
                mCommentLikeText.setTextColor(mContext.getResources().getColor(R.color.community_detail_liked));
            } else {
                mCommentLikeIv.setImageResource(R.drawable.icon_comment_not_like);
                mCommentLikeText.setTextColor(mContext.getResources().getColor(R.color.community_detail_unlike));
            }
            // 点赞个数。
            mCommentLikeText.setText(String.valueOf(model.likeNumber));
            // 评论内容。
            mCommentContent.setText(model.commentContent);

            // 整个评论条目的长按事件。
            mCommentView.setOnLongClickListener(new OnLongClickListener(mContext, position));
            // 评论者信息的点击事件。
            mCommentUserInfoView.setOnClickListener(new OnClickListener(mContext, position));
            // 点赞的点击事件。
            mCommentLikeView.setOnClickListener(new OnClickListener(mContext, position));
        }

        /**
         * The context must be a CommunityDetailActivity, or the cast throws ClassCastException.
         * Only the position is passed on, so the activity decides which comment was pressed.
         */
        class OnLongClickListener implements View.OnLongClickListener {

            Context context;
            int mPosition;

            OnLongClickListener(Context context, int position) {
                this.context = context;
                mPosition = position;
            }

            @Override
            public boolean onLongClick(View v) {
                ((CommunityDetailActivity) context).showLongClickView(mPosition);
                // Returning false leaves the long press unconsumed, so the view does not treat it
                // as handled.
                return false;
            }
        }

        /**
         * One class serves both the commenter view and the like view; onClick tells them apart by
         * view id.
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
                // A view with any other id falls through the switch and nothing happens.
                switch (v.getId()) {
                    case R.id.comment_user_info:    // 评论用户信息。
                        // Both actions check login first. A logged-out user is sent to login with
                        // the community fragment's TAG, and this tap ends there.
                        if (!UserManager.isUserLogin()) {
                            GlobalUtil.openLoginActivity(mContext, PageWeiquanShequFragment.TAG);
                            return;
                        }

                        // 点击评论者的头像或者昵称，进入评论者的用户信息页面。
                        CommunityCommentInfo commentInfo = mListData.get(mPosition);
                        // Looks up the comment at the position captured in bind and opens its
                        // author's profile by userId.
                        GlobalUtil.openOtherUserInfoActivity(mContext, commentInfo.userId);
                        break;

                    // The like toggle runs in the activity, which receives the position. This
                    // adapter does not change isLiked or likeNumber itself, so the row shows the
                    // new state only after the owner updates the data and the row is rebound.
                    case R.id.comment_like_view:    // 评论的点赞视图。
                        if (!UserManager.isUserLogin()) {
                            GlobalUtil.openLoginActivity(mContext, PageWeiquanShequFragment.TAG);
                            return;
                        }

                        // 点赞或者取消点赞。
                        ((CommunityDetailActivity) mContext).requestGiveOrCancelCommentLike(mPosition);
                        break;
                }

            }
        }
    }

}
