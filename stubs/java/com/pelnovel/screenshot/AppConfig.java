// Stand-in for the screenshot tool's configuration: debug logging is on when the helpers' log
// tag "StringHelper" is loggable at DEBUG.
package com.pelnovel.screenshot;

import android.util.Log;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return Log.isLoggable("StringHelper", Log.DEBUG);
    }
}
