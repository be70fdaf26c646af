/*
 * Stand-in for Play services' Task (com.google.android.gms.tasks), which the Firebase Dynamic
 * Links stand-in returns. This task is already finished when it is made: each listener added with
 * an activity is called on the main thread, as a finished task calls it.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * Throws, as the real one does, when the task failed.
     */
    public TResult getResult() {
        // Play services throws RuntimeExecutionException for a failed task, not
        // IllegalStateException.
        if (mException != null) throw new IllegalStateException(mException);
        return mResult;
    }

    /**
     * The activity is ignored here, whereas Play services drops an activity-scoped listener when
     * that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        mMain.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (mException != null) mMain.post(() -> listener.onFailure(mException));
        return this;
    }
}
