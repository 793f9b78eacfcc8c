/*
 * Reports whether a package is present on the device by asking PackageManager for its
 * ApplicationInfo. The public check applies this to the Taobao package, using the application-wide
 * context from AppContextHolder.
 */
package com.miritix.headline.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.miritix.headline.base.AppContextHolder;

public final class AppInstallChecker {

    /**
     * The empty-string guard skips the lookup entirely; a null name is not guarded here.
     */
    private static boolean isAppInstalled(Context context,String packageName) {
        // 获取packagemanager
        if("".equals(packageName)){
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their data, so
        // those count as installed.
        try {
            // 获取指定程序的应用信息
            packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            // 抛出找不到的异常，说明该程序没安装
            return false;
        }
        return true;
    }

    public static boolean isTaobaoInstalled(){
        return isAppInstalled(AppContextHolder.Accessor.getContext(),"com.taobao.taobao");
    }
}
