/*
 * Runs a task at most once per posted frame, however often prod is called. From Jelly Bean on it
 * posts on the view's next animation frame; on older versions it uses a plain post.
 */
package com.bravizo.reader.core;

import android.os.Build;
import android.view.View;

public class M_Stepper {
    protected final View mPoster;
    protected final Runnable mTask;
    protected boolean mPending;

    public M_Stepper(View poster, Runnable task) {
        mPoster = poster;
        mTask = task;
        mPending = false;
    }

    public void prod() {
        // While a run is queued, further prods are dropped, so three prods before the frame give
        // one run.
        if (mPending)
            return;
        mPending = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mPoster.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the task runs so that the task itself can prod again to queue
                    // the next step.
                    mPending = false;
                    mTask.run();
                }
            });
        } else {
            mPoster.post(new Runnable() {
                @Override
                public void run() {
                    mPending = false;
                    mTask.run();
                }
            });
        }
    }
}
