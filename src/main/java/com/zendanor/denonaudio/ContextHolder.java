package com.zendanor.denonaudio;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Class that holds the applicationContext so that it can be
 * used outside of activities.
 */
public class ContextHolder {
    /**
     * Weak references do not keep a context alive. getAppContext returns null before setAppContext
     * is called or once the context is collected.
     */
    private static WeakReference<Context> appContext = new WeakReference<Context>(null);
    private static WeakReference<Context> secondaryContext = new WeakReference<Context>(null);

    public static void setAppContext (Context context) {
        appContext = new WeakReference<Context>(context);
    }
    
    public static Context getAppContext() {
        return appContext.get();
    }
    
    public static void setSecondaryContext (Context context) {
        secondaryContext = new WeakReference<Context>(context);
    }
}
