package com.bravizo.reader.core;

import android.os.AsyncTask;

/**
 * The reader's background task: the platform AsyncTask (THREAD_POOL_EXECUTOR, execute,
 * executeOnExecutor, cancel), plus isThumbTask, which tells M_BgDownloadService whether a
 * waiting page task draws a thumbnail or a full page.
 */
public abstract class M_AsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Page tasks are full-page tasks; thumbnail tasks override this to return true.
     */
    public boolean isThumbTask() {
        return false;
    }
}
