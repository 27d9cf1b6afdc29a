/*
 * Fills a RecyclerView with a list of people, one row each with a portrait, a nickname, a profile
 * text and a follow button, followed by one footer row. getItemViewType, getItemCount and
 * onCreateViewHolder agree on the layout: rows 0 to size-1 are people, row size is the footer, and
 * an empty list yields a single placeholder row instead. The caller assigns listData directly and
 * picks the footer state with one of the three setShow methods. Taps are passed to the
 * onClickListener given to setListener.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageViewCircleJianbian;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.PersonInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.OnClickEvent;

import java.util.List;

public class PersonalInfoAdapter extends RecyclerView.Adapter {
    onClickListener listener;
    /**
     * Public and assigned by callers directly: null makes the list show no rows at all, while an
     * empty list shows only the placeholder row.
     */
    public List<PersonInfo> listData;

    private final static int TYPE_CONTENT = 0;
    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_NULL = 2;

    private final int FLAG_SHOW_LIST_END_TEXT = 101;
    private final int FLAG_SHOW_LIST_LOADING_ANIMATION = 102;
    private final int FLAG_SHOW_NULL_END = 103;

    /**
     * Read only when the footer row is bound, so a change appears once that row is rebound; it
     * starts in the loading state.
     */
    private int mListEndFlag = FLAG_SHOW_LIST_LOADING_ANIMATION;


    /**
     * Tap callbacks: onItemClick receives the person of the tapped row, while onFollowButtonClick
     * receives only the adapter position, so the receiver has to look the person up in listData
     * itself.
     */
    public interface onClickListener {
        void onItemClick(PersonInfo data);

        void onFollowButtonClick(int position);    //用于点击关注按钮
    }


    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    public PersonalInfoAdapter() {
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    /**
     * Example: with 3 people, positions 0 to 2 are TYPE_CONTENT and position 3 is TYPE_FOOTER;
     * with an empty list, the single position 0 is TYPE_NULL.
     */
    public int getItemViewType(int position) {
        if (listData == null || listData.size() == 0)
            return TYPE_NULL;
        else {
            if (position == listData.size())
                return TYPE_FOOTER;
            else return TYPE_CONTENT;
        }
    }

    /**
     * These three setters choose what the footer shows: the end text, a spinner, or neither.
     */
    public void setShowListEndTextFlag() {
        mListEndFlag = FLAG_SHOW_LIST_END_TEXT;
    }

    public void setShowListLoadingAnimationFlag() {
        mListEndFlag = FLAG_SHOW_LIST_LOADING_ANIMATION;
    }

    public void setShowListNullEndFlag() {
        mListEndFlag = FLAG_SHOW_NULL_END;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout; the content holder also keeps the parent's
        // context so bind can resolve colors.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_common_footerview, parent, false);
            return new FootViewHolder(view);
        } else if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listitem_null, parent, false);
            return new ViewHolderNull(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_infor, parent, false);
            return new ViewHolder(parent.getContext(), view);
        }
    }

    //ViewHolder是指当前条目视图
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The placeholder row has nothing to bind.
        if (getItemViewType(position) != TYPE_NULL) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                FootViewHolder footHolder = (FootViewHolder) holder;
                // Any flag other than null-end or loading falls through to the end text.
                if (mListEndFlag == FLAG_SHOW_NULL_END)
                    footHolder.showNullEnd();
                else if (mListEndFlag == FLAG_SHOW_LIST_LOADING_ANIMATION)
                    footHolder.showLoading();
                else
                    footHolder.showEndText();
            } else {
                ViewHolder v = (ViewHolder) holder;
                if (listData != null) {
                    v.bind(listData.get(position));

                    // Both listeners capture the position given at bind time and are replaced on
                    // every rebind, so a recycled row drops the previous row's callbacks; both
                    // call through listener, so setListener has to run before the first tap.
                    v.mFollow.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            listener.onFollowButtonClick(position);
                        }
                    });

                    v.mUserInfoItem.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            listener.onItemClick(listData.get(position));
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer; for an empty list that slot becomes the placeholder
        // row, since getItemViewType returns TYPE_NULL there.
        return listData == null ? 0 : listData.size() + 1;
    }

    public List<PersonInfo> getListData() {
        return listData;
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {

        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer row that shows either a progress bar, an end text, or neither of them.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar mProgressBar;
        private TextView mEndText;

        public FootViewHolder(View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.common_list_end_loadingbar);
            mEndText = (TextView) itemView.findViewById(R.id.common_list_toend_text);
        }

        public void showNullEnd() {
            mProgressBar.setVisibility(View.GONE);
            mEndText.setVisibility(View.GONE);
        }

        public void showLoading() {
            mProgressBar.setVisibility(View.VISIBLE);
            mEndText.setVisibility(View.GONE);
        }

        public void showEndText() {
            mProgressBar.setVisibility(View.GONE);
            mEndText.setVisibility(View.VISIBLE);
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Context of the parent view, used to resolve the follow button's text colors in bind.
         */
        Context context;
        RelativeLayout mUserInfoItem;
        NetworkImageViewCircleJianbian mPortraitImage;
        TextView mNickName;
        TextView mProfile;
        TextView mFollow;

        ViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            mUserInfoItem = itemView.findViewById(R.id.user_info_item);
            mPortraitImage = itemView.findViewById(R.id.portrait_image);
            mNickName = itemView.findViewById(R.id.personal_nickname);
            mProfile = itemView.findViewById(R.id.personal_profile);
            mFollow = itemView.findViewById(R.id.personal_follow);
        }

        /**
         * Every view is set on each call, because the holder is reused for different people and
         * would otherwise keep the previous person's values.
         */
        public void bind(PersonInfo personInfoData) {
            mPortraitImage.setDefaultImageResId(R.drawable.logo_default);
            mPortraitImage.setErrorImageResId(R.drawable.icon_logo);
            // An empty portrait skips the network load and clears the URL so the default image shows.
            if (!TextUtils.isEmpty(personInfoData.portrait))
                mPortraitImage.setImageUrl(personInfoData.portrait, GlobalUtil.getPublicImageLoader());
            else
                mPortraitImage.setImageUrl(null, GlobalUtil.getPublicImageLoader());
            mNickName.setText(personInfoData.nickName);
            if (TextUtils.isEmpty(personInfoData.personalProfile))
                mProfile.setText(R.string.user_mainpage_profile_null);
            else
                mProfile.setText(personInfoData.personalProfile);
            // Followed people get the followed background, text and color; everyone else gets the
            // follow background with white text.
            if (personInfoData.isPaidAttention) {
                mFollow.setBackgroundResource(R.drawable.followed_btn_bg);
                mFollow.setText(R.string.followed);

                mFollow.setTextColor(context.getResources().getColor(R.color.followed_text_color));
            } else {
                mFollow.setBackgroundResource(R.drawable.follow_btn_bg);
                mFollow.setText(R.string.follow);
                mFollow.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        /**
         * Opens the other user's info screen for the id given at construction.
         */
        class OnPersonClickListener implements View.OnClickListener {

            String otherUserId = "";

            public OnPersonClickListener(String otherUserId) {
                this.otherUserId = otherUserId;
            }

            @Override
            public void onClick(View v) {
                GlobalUtil.openOtherUserInfoActivity(context, otherUserId);

            }
        }


    }

    /**
     * Ids equal positions, so a person who moves to another position gets a different id.
     */
    public long  getItemId(int position) {
        return position;
    }
}
