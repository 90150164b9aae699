/*
 * Holds app version data parsed from a response and compares it with the installed build.
 */
package com.talmemex.haogougou.network.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.api.client.util.Key;

public class AppLastestDataEntity {

    @Key
    public App app;

    /**
     * Compares only the installed versionCode with app.mainVersion; subVersion is ignored.
     * Installed 5 and mainVersion 6 give true, while 6 and 6 give false. A failed package lookup
     * is printed and yields false. app must not be null.
     */
    public boolean hasNewVersion(Context context) {
        boolean hasNew = false;
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = pInfo.versionCode;
            if (version < app.mainVersion) {
                hasNew = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasNew;
    }

    public static class App {
        @Key("main_version")
        public int mainVersion;
        @Key("sub_version")
        public int subVersion;
        @Key("description")
        public String description;
        @Key("download_url")
        public String downloadUrl;
    }
}
