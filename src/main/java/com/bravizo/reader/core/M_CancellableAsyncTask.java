/*
 * Wraps a task definition in a platform task whose doInBackground records under one lock whether
 * the work is running, and skips the work entirely if cancel came first. cancelAndWait cancels the
 * platform task, asks the definition to abort, and waits on that lock until the running flag
 * clears. The m_cleaned flag makes doCleanup run once, whether onPostExecute or cancelAndWait
 * reaches cleanup first.
 */
package com.bravizo.reader.core;

/**
 * Runs a M_CancellableTaskDefinition on a M_AsyncTask. cancelAndWait returns only after a task
 * that had started has left doInBackground, so the caller may then reuse or recycle the bitmap
 * the task was drawing into.
 */
public class M_CancellableAsyncTask<Params, Result> {
    private final M_AsyncTask<Params, Void, Result> asyncTask;
    private final M_CancellableTaskDefinition<Params, Result> ourTask;
    private final Object m_lock = new Object();
    private boolean m_running = false;
    private boolean m_cleaned = false;

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public M_CancellableAsyncTask(final M_CancellableTaskDefinition<Params, Result> task) {
        if (task == null)
            throw new IllegalArgumentException();
        this.ourTask = task;
        asyncTask = new M_AsyncTask<Params, Void, Result>() {
            @Override
            protected Result doInBackground(Params... params) {
                synchronized (m_lock) {
                    // The cancel check and the running flag share one lock. So either
                    // cancelAndWait later sees m_running true and waits, or this call returns
                    // without starting the work.
                    if (isCancelled())
                        return null;
                    m_running = true;
                }
                try {
                    return task.doInBackground(params);
                } finally {
                    synchronized (m_lock) {
                        m_running = false;
                        // The notify sits in finally, so a waiting cancelAndWait is woken even
                        // when the work throws.
                        m_lock.notifyAll();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                M_CancellableAsyncTask.this.onPreExecute();
            }

            @Override
            protected void onPostExecute(Result result) {
                M_CancellableAsyncTask.this.onPostExecute(result);
                // Runs after the result hook, so the definition's resources still exist while the
                // result is handled.
                cleanup();
            }
        };
    }

    private void cleanup() {
        synchronized (m_lock) {
            if (m_cleaned)
                return;
            m_cleaned = true;
        }
        ourTask.doCleanup();
    }

    public void cancelAndWait() {
        asyncTask.cancel(false);
        ourTask.doCancel();
        synchronized (m_lock) {
            while (m_running) {
                try {
                    m_lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt stops the wait, and cleanup below then follows without waiting
                    // further.
                    break;
                }
            }
        }
        cleanup();
    }

    public void execute(Params... params) {
        asyncTask.execute(params);
    }
}
