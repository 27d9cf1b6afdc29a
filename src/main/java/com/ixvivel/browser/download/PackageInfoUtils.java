/*
 * Loads the launcher icon of a package archive file on disk without installing it; it is used for
 * downloaded apk entries.
 */
package com.ixvivel.browser.download;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.velbevan.pinshe.MyApplication;

public class PackageInfoUtils {

    public static Drawable getIconFromApkFile(String apkFile) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        PackageInfo pinfo;
        Drawable result = null;
        try {
            pinfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_META_DATA);
            if(pinfo!=null){
                ApplicationInfo appInfo = pinfo.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read the icon resources
                // from that file.
                appInfo.sourceDir = apkFile;
                appInfo.publicSourceDir = apkFile;
                result = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the archive cannot be parsed or loading throws.
        return result;

    }

}
