/*
 * Stand-in for Answers' content-view event (see Answers).
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String mContentName;

    public ContentViewEvent putContentName(String contentName) {
        mContentName = contentName;
        return this;
    }

    String getContentName() {
        return mContentName;
    }
}
