/*
 * Stand-in for Crashlytics' Answers analytics, which no registry serves: each event the app logs
 * is written to Android's log under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "contentView " + event.getContentName());
    }
}
