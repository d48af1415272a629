package com.zendanor.denonaudio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application related information.
 */
public class AppInfo {

    private static String versionName = "";
    private static int    versionCode = 0;
    private static int    sdkVersion  = 0;
    private static String packageName = "";
    /**
     * Set when the class loads. It stays in place if loadPackageInfo is never called or the
     * package matches neither known name.
     */
    private static String appName = DENONApplication.getAppContext().getString(R.string.denonaudio);

    /**
     * Application package information source.
     */
    public static interface PackageSource {
        public PackageManager getPackageManager();
        public String getPackageName();
    }

    /**
     * load package and application information.
     * @param packageSource source of the package manager and package name
     */
    public static void loadPackageInfo(final PackageSource packageSource) {
        // Defaults come first, so any exception leaves "[undefined]" and 0. packageName keeps
        // whatever was assigned before the failure.
        versionName = "[undefined]";
        versionCode = 0;
        // Set outside the try, so isSdkAtLeast still works when the package lookup fails. Before
        // the first load it is 0, and isSdkAtLeast(1) is false.
        sdkVersion  = android.os.Build.VERSION.SDK_INT;

        try {
            final Context context = DENONApplication.getAppContext();
            final PackageManager pm = packageSource.getPackageManager();
            packageName = packageSource.getPackageName();
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0); 
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            // The match ignores case. Any other package name keeps the previous appName.
            if (StringUtils.equalsIgnoreCaseNonEmpty(packageName, context.getString(R.string.package_denonaudio))) {
                appName = DENONApplication.getAppContext().getString(R.string.denonaudio);
            } else if (StringUtils.equalsIgnoreCaseNonEmpty(packageName, context.getString(R.string.package_denontravel))) {
                appName = DENONApplication.getAppContext().getString(R.string.denontravel);
            }
        } catch (final Exception ex) {
            versionCode = 0;
            versionName = "[undefined]";
        }
    }

    /**
     * @return application name
     */
    public static String getAppName() {
        return appName;
    }

    /**
     * @return application version name.
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * @return application package name.
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * @return application version code. 
     */
    public static int getVersionCode() {
        return versionCode;
    }

    /**
     * SDK version checks.
     * @param requiredSdkVersion
     * @return true if the SDK version is at least the required SDK version.
     */
    public static boolean isSdkAtLeast(final int requiredSdkVersion) {
        return sdkVersion >= requiredSdkVersion;
    }

    /**
     * @return true if the device is Kindle Fire.
     */
    public static boolean isKindleFire() {
        // The manufacturer must be exactly "Amazon" and the model "Kindle Fire" or start with
        // "KF". Both checks are case-sensitive.
        return android.os.Build.MANUFACTURER.equals("Amazon") &&
               (android.os.Build.MODEL.equals("Kindle Fire") || android.os.Build.MODEL.startsWith("KF"));
    }
}
