package com.zendanor.denonaudio;

import android.content.res.Resources;

import java.lang.ref.WeakReference;

/**
 * Class where we hold onto Resources
 */
public class ResourcesHolder {
    private static WeakReference<Resources> resourcesRef;
    private static String resourcePrefix = "";
    
    public static void setResources (Resources resources, String resourcePrefix) {
        resourcesRef = new WeakReference<Resources>(resources);
        ResourcesHolder.resourcePrefix = resourcePrefix;
    }

    public static Resources getResources() {
        // The reference is null until setResources is called, and its target can be collected.
        // Either case yields null.
        if (resourcesRef != null && resourcesRef.get() != null) {
            return resourcesRef.get();
        } else {
            return null;
        }
    }
    
    /**
     * Returns a string from the given resource.
     * @param resId id from Resources lookup
     * @return string from given resource
     */
    public static String getStringResource(int resId) {
        Resources res = getResources();
        // Without resources this returns "", which callers cannot tell apart from an empty string
        // resource.
        return res != null ? res.getString(resId) : "";
    }
}
