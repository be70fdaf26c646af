/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: it only keeps the kits
 * the app starts, so that Crashlytics' Answers can log through Android's log.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sInstance;

    /**
     * The context and kits are ignored, whereas Fabric starts each kit it is given.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) sInstance = new Fabric();
        return sInstance;
    }
}
