/*
 * Delegates creation entirely to FileProvider, adding nothing of its own.
 */
package com.ixvivel.browser.download;

import androidx.core.content.FileProvider;

public class PortraitFileProvider extends FileProvider {
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}
