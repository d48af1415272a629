// Stand-in for the Crashlytics crash-reporting kit: a kit Fabric.with accepts; no crash is
// recorded or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
