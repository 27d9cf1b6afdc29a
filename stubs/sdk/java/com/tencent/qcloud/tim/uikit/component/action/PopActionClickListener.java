// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): what a pop menu entry does when picked.
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
