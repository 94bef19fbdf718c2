package com.evnovan.triplist.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class WidgetChecker {

	// the widget link is shown on API 11+ when the widget app is not installed.
    public static boolean showWidgetLink(Context context) {
        // The SDK check runs first, so below API 11 the package lookup is skipped.
        return Build.VERSION.SDK_INT >= TripConfig.WIDGET_BUILD_LEVEL && !isPackageExists(context, "com.evnovan.triplist.widget");
    }
 
    // checks if a package is installed or not.
    private static boolean isPackageExists(Context context, String targetPackage) {
            PackageManager pm = context.getPackageManager();
            try {
                    // Only NameNotFoundException counts as not installed.
                    pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                    return false;
            }
            return true;
    }
}
