/*
 * Stand-in for Firebase Dynamic Links, which no registry serves on the support libraries.
 * The long link is built from its parameters on the device, as the real library does; the short
 * link is the link service's answer, which this stand-in computes from the long link.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
