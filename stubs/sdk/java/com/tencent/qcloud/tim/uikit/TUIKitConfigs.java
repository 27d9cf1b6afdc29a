// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the configuration handed to TUIKit.init (one shared
// instance; the stand-in has no options the app sets).
package com.tencent.qcloud.tim.uikit;

public class TUIKitConfigs {
    private static final TUIKitConfigs configs = new TUIKitConfigs();

    private TUIKitConfigs() {
    }

    public static TUIKitConfigs getConfigs() {
        return configs;
    }
}
