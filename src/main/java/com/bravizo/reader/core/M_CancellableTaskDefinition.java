package com.bravizo.reader.core;

/**
 * A unit of background work that can be stopped from another thread (doCancel) and releases what
 * it holds once, after it ran or was cancelled (doCleanup).
 */
public interface M_CancellableTaskDefinition<Params, Result> {
    Result doInBackground(Params... params);

    void doCancel();

    void doCleanup();
}
