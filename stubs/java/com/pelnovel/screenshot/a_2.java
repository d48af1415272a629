// Stand-in for the screenshot tool's entry point: it keeps the key, secret and project id and
// collects the app's strings from the given source classes through helper.StringResources;
// nothing is captured or uploaded, nothing leaves the machine.
package com.pelnovel.screenshot;

import android.content.Context;

import com.pelnovel.screenshot.helper.StringResources;

import java.util.Map;

public class a_2 {
    private static a_2 instance;
    private String apiKey;
    private String apiSecret;
    private String projectId;
    private Map<String, String> strings;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void b(String apiKey) {
        this.apiKey = apiKey;
    }

    public void c(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void a(String projectId) {
        this.projectId = projectId;
    }

    public void a(Context context, Class<?> primary, Class<?> secondary) {
        strings = StringResources.getResourceStrings(context, primary, secondary);
    }
}
