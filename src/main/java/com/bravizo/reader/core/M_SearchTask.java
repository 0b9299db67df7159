/*
 * Runs one text search at a time over the pages of a Doc88Core. go cancels any earlier search
 * through stop, picks the start page, adds a busy spinner and starts an M_AsyncTask whose
 * doInBackground steps page by page until a page yields hits. onPostExecute then does one of three
 * things: it hides the spinner and passes the hits to the subclass's onTextFound, it broadcasts a
 * request for doc type 1, or it hides the spinner and shows a not-found dialog. mSearchTask,
 * mBusyIndicator and m_isRunning are the state these methods share, and stop and
 * m_hideBusyIndicaton reset it.
 */
package com.bravizo.reader.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravizo.lib.R;

/**
 * Searches the document page by page from the displayed page (or one past the last hit) in the
 * given direction and reports the first page with hits through onTextFound. For an online document
 * whose later pages are not downloaded yet, a miss asks the reader to find the page through the
 * server (READ_SEARCH_ONLINE); the busy indicator then stays until the reader hides it.
 */
public abstract class M_SearchTask {
    private final Context mContext;
    private final View mLayout;
    private final Doc88Core mCore;
    private M_AsyncTask<Void, Void, M_SearchTaskResult> mSearchTask;
    private ProgressBar mBusyIndicator;
    /**
     * Set true in go before the task starts and set false only in m_hideBusyIndicaton. After a doc
     * type 1 miss it therefore stays true until stop or m_hideBusyIndicaton is called.
     */
    public boolean m_isRunning;

    public M_SearchTask(Context context, View layout, Doc88Core core) {
        mContext = context;
        mLayout = layout;
        mCore = core;
    }

    protected abstract void onTextFound(M_SearchTaskResult result);

    public void stop() {
        // Clearing the field after cancel means a second stop does not cancel the same task again.
        // The spinner is removed even when no search was running.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
        m_hideBusyIndicaton();
    }

    public void m_hideBusyIndicaton() {
        m_isRunning = false;
        if (mBusyIndicator != null) {
            // The spinner is detached only when its parent is a ViewGroup, but the field is
            // cleared in every case so showBusyIndicator can add a fresh one.
            if (mBusyIndicator.getParent() instanceof ViewGroup)
                ((ViewGroup) mBusyIndicator.getParent()).removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
    }

    private void showBusyIndicator() {
        // At most one spinner exists at a time. When the layout is not a ViewGroup it cannot hold
        // one, and the search runs with no spinner.
        if (mBusyIndicator != null || !(mLayout instanceof ViewGroup))
            return;
        mBusyIndicator = new ProgressBar(mContext);
        mBusyIndicator.setIndeterminate(true);
        ViewGroup.LayoutParams lp;
        // Inside a RelativeLayout the spinner is centred. Any other group gets plain wrap-content
        // params and places it as that layout places new children.
        if (mLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp = rl;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup) mLayout).addView(mBusyIndicator, lp);
    }

    public void go(final String text, final int direction, final int displayPage, int searchPage) {
        if (mCore == null || text == null || text.length() == 0)
            return;
        stop();
        // A searchPage of -1 means there is no previous hit, so the search starts on the displayed
        // page. Otherwise it starts one step past the last hit so that hit is not found again:
        // searchPage 4 with direction -1 starts at page 3.
        final int startIndex = searchPage == -1 ? displayPage : searchPage + direction;
        m_isRunning = true;
        showBusyIndicator();
        mSearchTask = new M_AsyncTask<Void, Void, M_SearchTaskResult>() {
            @Override
            protected M_SearchTaskResult doInBackground(Void... params) {
                int index = startIndex;
                // The loop ends past either end of the document (index below 0, or at or above
                // countPages), on cancel, or when a page with hits is found. direction is added
                // each step, so +1 walks forward and -1 walks backward.
                while (0 <= index && index < mCore.countPages() && !isCancelled()) {
                    RectF[] hits = mCore.searchPage(index, text);
                    if (hits != null && hits.length > 0)
                        return new M_SearchTaskResult(text, index, hits);
                    index += direction;
                }
                return null;
            }

            @Override
            protected void onPostExecute(M_SearchTaskResult result) {
                // Cleared first so a later stop does not try to cancel a task that has already
                // finished.
                mSearchTask = null;
                if (result != null) {
                    m_hideBusyIndicaton();
                    onTextFound(result);
                } else if (mCore.getDocType() == 1) {
                    Intent intent = new Intent("com.bravizo.lib.READ_SEARCH_ONLINE");
                    intent.putExtra("increment", direction);
                    intent.putExtra("displayPage", displayPage);
                    intent.putExtra("text", text);
                    mContext.sendBroadcast(intent);
                } else {
                    m_hideBusyIndicaton();
                    // The title depends on M_SearchTaskResult.get(): when it is null the dialog
                    // uses text_not_found, otherwise no_further_occurrences_found.
                    new AlertDialog.Builder(mContext)
                            .setTitle(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found)
                            .setPositiveButton(R.string.dismiss, null)
                            .show();
                }
            }

            @Override
            protected void onCancelled() {
                m_hideBusyIndicaton();
            }
        };
        mSearchTask.execute();
    }
}
