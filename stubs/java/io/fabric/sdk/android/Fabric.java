// Stand-in for the Fabric SDK entry point: Fabric.with keeps the kits it is given, once per
// process; nothing leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * Unlike the Fabric SDK, which starts each kit's initialization, this stub only stores the
     * kits and ignores the context.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
