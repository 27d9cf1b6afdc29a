// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the conversation list's adapter. Row 0 is the
// project's ConversationMsgHolder (latest letter and its red dot, from SpUtil), row 1 its
// ConversationBannerHolder, then one row per conversation.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationBannerHolder;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationMsgHolder;
import com.tencent.qcloud.tim.uikit.utils.Constants;
import com.tencent.qcloud.tim.uikit.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationBaseHolder> {
    /** Rows before the conversations: the message row and the banner. */
    public static final int HEADER_COUNT = 2;
    private static final int TYPE_MSG = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_CONVERSATION = 3;

    private final List<ConversationInfo> data = new ArrayList<>();
    private ConversationListLayout.OnItemClickListener onItemClickListener;
    private ConversationListLayout.OnItemLongClickListener onItemLongClickListener;

    public void setDataSource(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** The conversation shown in row position; null for the two header rows. */
    public ConversationInfo getItem(int position) {
        int index = position - HEADER_COUNT;
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return HEADER_COUNT + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_MSG : position == 1 ? TYPE_BANNER : TYPE_CONVERSATION;
    }

    @NonNull
    @Override
    public ConversationBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MSG) {
            return new ConversationMsgHolder(inflater.inflate(R.layout.conversation_msg_item, parent, false));
        } else if (viewType == TYPE_BANNER) {
            return new ConversationBannerHolder(inflater.inflate(R.layout.conversation_banner_item, parent, false));
        }
        return new ConversationCommonHolder(inflater.inflate(R.layout.conversation_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ConversationBaseHolder holder, int position) {
        final ConversationInfo info = getItem(position);
        holder.layoutViews(info, position);
        if (holder instanceof ConversationMsgHolder) {
            ConversationMsgHolder msgHolder = (ConversationMsgHolder) holder;
            String letter = SpUtil.getInstace().getString(Constants.NEWEST_LETTER, "");
            if (!letter.isEmpty()) {
                msgHolder.tvLastMsg.setText(letter);
            }
            msgHolder.ivRedCircle.setVisibility(
                    SpUtil.getInstace().getBoolean(Constants.NEWEST_NEED_SHOW, false) ? View.VISIBLE : View.GONE);
        } else if (info != null) {
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), info);
                }
            });
        }
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.OnItemLongClick(v, holder.getAdapterPosition(), info);
            }
            return true;
        });
    }
}
