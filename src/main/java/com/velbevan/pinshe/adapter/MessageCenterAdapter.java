/*
 * Lists notification messages in a RecyclerView, showing each one's title, content and time, and
 * opens a screen chosen by message type when a row is tapped. Rows come from the public mListData,
 * which callers set, and both the item count and the view type read it directly. Binding attaches
 * a listener that stores the row's position. The click reads the message from mListData again by
 * that position, so the list must still hold it when the row is tapped.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.MessageInfo;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter {

    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_NULL = 0;
    /**
     * Null until a caller assigns it; a null list gives zero rows, and an empty one also gives
     * zero.
     */
    public List<MessageInfo> mListData;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only TYPE_NULL inflates the empty-list layout; any other type builds a message row that
        // keeps the parent's context for later clicks.
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            return new ViewHolderNull(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
            return new ViewHolderContent(view, context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from position so that the cast below matches the holder
        // onCreateViewHolder built.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NULL:
                break;
            case TYPE_CONTENT:
            default:
                ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
                if (mListData != null) {
                    // Row positions map one to one onto list indexes, because there is no header
                    // or footer row.
                    viewHolderContent.bind(mListData.get(position), position);
                }
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the list being null or empty, so a non-empty list gives
        // TYPE_CONTENT for every position.
        return (mListData == null || mListData.size() == 0) ? TYPE_NULL : TYPE_CONTENT;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position in the list.
        return position;
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {
        private Context mContext;

        private RelativeLayout mMessageView;
        private TextView mMessageTitle;
        private TextView mMessageContent;
        private TextView mMessageTime;

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;

            mMessageView = itemView.findViewById(R.id.message_view);
            mMessageTitle = itemView.findViewById(R.id.message_title);
            mMessageContent = itemView.findViewById(R.id.message_content);
            mMessageTime = itemView.findViewById(R.id.message_time);
        }

        /**
         * Every view is set on each call because the holder is reused for different messages.
         */
        public void bind(MessageInfo messageInfo, int position) {
            mMessageTitle.setText(messageInfo.title);
            mMessageContent.setText(messageInfo.content);
            // noticeTime is shown as a two-digit month and day, two spaces, then 24-hour hours and
            // minutes; the year is left out.
            mMessageTime.setText(DateFormat.format("MM-dd  HH:mm", messageInfo.noticeTime));
            // A new listener carries this row's position, so a reused row never keeps the position
            // of the message it showed before.
            mMessageView.setOnClickListener(new OnClickListener(mContext, position));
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
            // The message is fetched by the position stored at bind time.
            MessageInfo messageInfo = mListData.get(mPosition);
            // Only a messageType equal to "order" opens the appraisal order detail; any other
            // value, including null, opens the appeal result screen, and both use messageId.
            if ("order".equals(messageInfo.messageType)) {
                GlobalUtil.openAppraisalOrderDetailActivity(mContext, messageInfo.messageId);
            } else {
                GlobalUtil.openAppealResultActivity(mContext, messageInfo.messageId);
            }
        }
    }
}
