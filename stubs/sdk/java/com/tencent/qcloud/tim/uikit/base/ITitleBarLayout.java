// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the title bar's contract.
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }

    void setTitle(String title, POSITION position);
}
