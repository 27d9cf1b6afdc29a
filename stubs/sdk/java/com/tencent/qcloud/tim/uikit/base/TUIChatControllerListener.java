// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): an app extension of the chat list; it may claim an
// IM message as its own info type, create the view holder of that type and bind it.
package com.tencent.qcloud.tim.uikit.base;

import android.view.ViewGroup;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

public interface TUIChatControllerListener {
    IBaseInfo createCommonInfoFromTimMessage(V2TIMMessage message);

    IBaseViewHolder createCommonViewHolder(ViewGroup parent, int viewType);

    boolean bindCommonViewHolder(IBaseViewHolder holder, IBaseInfo info, int position);

    List<IBaseAction> onRegisterMoreActions();
}
