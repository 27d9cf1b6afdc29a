package com.velbevan.pinshe.chat;

import com.tencent.qcloud.tim.uikit.TUIKitConfigs;

/**
 * Builds the TUIKit configuration handed to TUIKit.init; the app keeps TUIKit's defaults.
 */
public class ConfigHelper {

    public TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }
}
