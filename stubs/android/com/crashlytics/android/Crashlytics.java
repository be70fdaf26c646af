/*
 * Stand-in for the Crashlytics kit, which no registry serves: the app only hands it to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
