/*
 * Sets up process-wide state when the application starts. It records itself as the static
 * instance, loads package information and fills the context and resource holders. It then
 * configures the image loader, crash reporting, a shared equalizer, a limiter and a MediaUtils
 * instance. Order matters because later steps read what earlier ones stored; for example,
 * ResourcesHolder uses the package name that AppInfo loads. Other classes reach this state through
 * the static getters, a background thread started at launch syncs settings to the database, and
 * onTerminate drops mediaUtils and destroys the image loader.
 */
package com.zendanor.denonaudio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.zendanor.denonaudio.ads.AdvertisementServer;
import com.zendanor.denonaudio.dsp.DenonEqualizer;
import com.zendanor.denonaudio.dsp.Limiter;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class DENONApplication extends Application
        implements AppInfo.PackageSource {
    /**
     * Assigned at the start of onCreate; getAppContext returns null before that.
     */
    private static DENONApplication instance = null;
    /**
     * Static so other code can reach the same equalizer and limiter without holding the
     * application. Each is created only while still null.
     */
    public static DenonEqualizer mEqualizer = null;
    public static Limiter limiter = null;
    private static MediaUtils mediaUtils;
    // enables the OneSky screenshot tool
    private boolean screenshotEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("DENONApplication", "DENONApplication OnCreate");
        // Assigned first so code called later in onCreate can already use getAppContext.
        DENONApplication.instance = this;
        // Runs before ResourcesHolder.setResources and the log lines below, which read the package
        // name and version it loads.
        AppInfo.loadPackageInfo(this);
        ContextHolder.setAppContext(getApplicationContext());
        ContextHolder.setSecondaryContext(this);
        ResourcesHolder.setResources(getResources(), AppInfo.getPackageName());
        AppLog.info("DENONApplication", "DenonApplication Init");
        AppLog.info("DENONApplication", "DenonApplication Init - getName - " + AppInfo.getVersionName());
        AppLog.info("DENONApplication", "DenonApplication Init - getPackageName - " + AppInfo.getPackageName());
        AppLog.info("DENONApplication", "DenonApplication Init - getCode - " + AppInfo.getVersionCode());
        AppLog.info("DENONApplication", "DenonApplication Init - hasApi(23) - " + AppInfo.isSdkAtLeast(Build.VERSION_CODES.M));
        AppLog.info("DENONApplication", "DenonApplication Init - isKindleFire - " + AppInfo.isKindleFire());

        AppLog.warn("DENONApplication", "Initializing Imageloader.");
        // ImageLoader.getInstance() must be initialised before it displays any image, so this
        // happens early in startup.
        initImageLoader(getApplicationContext());
        preloadTabGroup(this);

        AppLog.warn("DENONApplication", "Initializing Crashlytics.");
        // Starts Crashlytics crash reporting through Fabric.
        Fabric.with(this, new Crashlytics());

        AppLog.warn("DENONApplication", "Initializing Equalizer.");
        if (mEqualizer == null) {
            mEqualizer = new DenonEqualizer();
        }
        AppLog.warn("DENONApplication", "Initializing Limiter.");
        initLimiter();

        AppLog.warn("DENONApplication", "Initializing MediaUtils.");
        if (mediaUtils == null)
            mediaUtils = new MediaUtils(this);

        if (screenshotEnabled) {
            com.pelnovel.screenshot.a_2.a().b("YOUR_ONESKY_KEY");
            com.pelnovel.screenshot.a_2.a().c("YOUR_ONESKY_SECRET");
            com.pelnovel.screenshot.a_2.a().a("YOUR_ONESKY_PROJECT_ID");
            com.pelnovel.screenshot.a_2.a().a(this, ScreenshotSources.Primary.class, ScreenshotSources.Secondary.class);
        }
    }

    private void initLimiter() {
        if (limiter == null) {
            limiter = new Limiter();
        }
        // initRuntime runs before the parameters are applied. The parameters are applied again on
        // every call, even when the limiter already existed.
        limiter.initRuntime();
        limiter.setThresh(-6.0D);
        limiter.setAttack(1.0D);
        limiter.setRelease(10.0D);
    }

    private void preloadTabGroup(Context context) {
        Runnable preloadTabs = new Runnable() {
            @Override
            public void run() {
                // Inside run, this refers to the Runnable, so the lock is that Runnable's own
                // monitor, and each preloadTabGroup call creates a new one.
                synchronized (this) {
                    try{
                        // Any exception from the sync is caught and ignored, so it cannot end the
                        // process from this thread.
                        TabGroupActivity.syncSettingsToDb();
                    }catch (Exception e){
                    }
                }
            }
        };
        new Thread(preloadTabs).start();
    }
    public static Limiter getLimiter() {
        return limiter;
    }

    /**
     * Asks ActivityManager for running services, with Integer.MAX_VALUE as a practically unlimited
     * count, and returns true on the first whose class name equals AdvertisementServer's. It goes
     * through ContextHolder, so it only works after onCreate has stored the context.
     */
    public static boolean isAdvertisementServerRunning() {
        ActivityManager manager = (ActivityManager) ContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AdvertisementServer.class.getName().equals(service.service.getClassName())) {
                AppLog.error("DENONApplication", "YES - AdvertisementServer is running!");
                return true;
            }
        }
        AppLog.error("DENONApplication", "NO - AdvertisementServer is NOT running!");
        return false;
    }

    /**
     * Returns the singleton configured by initImageLoader.
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static MediaUtils getMediaUtils() {
        return mediaUtils;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps app_name to a display name by comparing it with the three flavor strings. The first
     * literal doubles as the result when none of them match.
     */
    public static String getAppDisplayName() {
        String displayname = "Music Maniac";
        String appname = ContextHolder.getAppContext().getString(R.string.app_name);
        if( appname.equals((ContextHolder.getAppContext().getString(R.string.audio))))
            displayname = "Music Maniac";
        else if(appname.equals((ContextHolder.getAppContext().getString(R.string.travel))))
            displayname = "Globe Cruiser";
        else if(appname.equals((ContextHolder.getAppContext().getString(R.string.club))))
            displayname = "Urban Raver";
        return displayname;
    }

    public static Context getAppContext() {
        return instance;
    }

    public void initImageLoader(Context context) {
        int memoryCacheSize;

        // getMemoryClass reports the per-app heap limit in megabytes, and an eighth of it goes to
        // the image memory cache. The division happens first: a class of 64 gives 8 * 1024 * 1024
        // = 8388608 bytes, a class of 20 gives 2 MB, and a class of 7 gives 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = memClass / 8 * 1024 * 1024;
        } else {
            // Before Eclair getMemoryClass is unavailable, so a fixed 2 MB is used.
            memoryCacheSize = 1024 * 1024 * 2;
        }
        AppLog.debug("DENONApplication", "Memory Cache Size for Images: " + memoryCacheSize);

        File cacheDir = StorageUtils.getCacheDirectory(context);
        // One placeholder drawable covers loading, empty URIs and failures. RGB_565 stores 2 bytes
        // per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_POWER_OF_2 decodes large images at
        // power-of-two reductions.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.nowplaying_album_missing_cover)
                .showImageForEmptyUri(R.drawable.nowplaying_album_missing_cover)
                .showImageOnFail(R.drawable.nowplaying_album_missing_cover)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

        // Five loader threads run one step below normal priority. LIFO order serves the most
        // recently requested image first, and disc cache files, named by the MD5 of the image URI,
        // have no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .memoryCacheSize(memoryCacheSize)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppLog.error("DENONApplication", "DENONApplication Terminated");
        // After this, getMediaUtils returns null, and the image loader needs init again before
        // further use.
        mediaUtils = null;
        ImageLoader.getInstance().destroy();
    }
}
