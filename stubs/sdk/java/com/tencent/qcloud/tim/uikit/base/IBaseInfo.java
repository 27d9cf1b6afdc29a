// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): marker type of the chat extension interfaces.
package com.tencent.qcloud.tim.uikit.base;

public interface IBaseInfo {
}
