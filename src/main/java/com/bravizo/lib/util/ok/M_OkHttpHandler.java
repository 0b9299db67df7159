/*
 * Runs one asynchronous OkHttp download and streams the response body to disk, reporting progress
 * and the outcome through an M_RequestCallBack. m_excute enqueues the call, OkHttp's callback
 * thread writes the file chunk by chunk, and results are posted to the delivery Handler. The
 * m_running and m_canceled flags are volatile, so a write on one thread, such as from cancel, is
 * seen by the download thread. Each posted runnable rechecks m_canceled.
 */
package com.bravizo.lib.util.ok;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 一次文件下载：把响应体写到 filePath/filename（append 为 true 时接在已有内容之后，用于断点续传）。
 * onLoading 在下载线程回调；onSuccess(File) 和 onFailure 经 delivery 回到主线程。取消后不再回调。
 */
public class M_OkHttpHandler<T> {

    private OkHttpClient m_okHttpClient;
    private Handler m_delivery;
    /**
     * Holds the last enqueued call; each m_excute replaces it, so cancel reaches only the latest
     * call.
     */
    private Call m_call;
    private volatile boolean m_running = false;
    private volatile boolean m_canceled = false;

    public M_OkHttpHandler(OkHttpClient okHttpClient, Handler delivery) {
        m_okHttpClient = okHttpClient;
        m_delivery = delivery;
    }

    public void m_excute(final String filePath, final String filename, final boolean append,
                         Request request, final M_RequestCallBack callback) {
        // Set before enqueueing, so isRunning is true while the request is still pending.
        m_running = true;
        m_call = m_okHttpClient.newCall(request);
        m_call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                m_running = false;
                m_sendFailed(call.request(), e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status becomes an IOException, so it takes the same failure path
                    // as a read error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    final File file = new File(dir, filename);
                    // contentLength is -1 when the response gives no length, and that value is
                    // passed on as total.
                    long total = body.contentLength();
                    long current = 0;
                    is = body.byteStream();
                    // With append true, bytes go after the existing content instead of truncating
                    // the file.
                    fos = new FileOutputStream(file, append);
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        // Checked once per 2 KB chunk. Returning here leaves the partial file in
                        // place and sends no callback; cancel has already cleared m_running.
                        if (m_canceled) {
                            return;
                        }
                        fos.write(buf, 0, len);
                        current += len;
                        if (callback != null) {
                            // Progress is reported on the download thread, not through delivery.
                            callback.onLoading(total, current, false);
                        }
                    }
                    fos.flush();
                    // Cleared before posting, so isRunning is already false when onSuccess runs.
                    m_running = false;
                    m_delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked because cancel may happen between posting and running.
                            if (callback != null && !m_canceled) {
                                callback.onSuccess(file);
                            }
                        }
                    });
                } catch (IOException e) {
                    m_running = false;
                    m_sendFailed(response.request(), e, callback);
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                    // Streams and body are closed on success, cancel and failure alike; close
                    // errors are ignored.
                    if (body != null) body.close();
                }
            }
        });
    }

    private void m_sendFailed(final Request request, final Exception e, final M_RequestCallBack callback) {
        // A failure caused by cancelling, such as the IOException that follows Call.cancel, is
        // dropped here, because cancel sets m_canceled before cancelling the call.
        if (m_canceled) {
            return;
        }
        m_delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !m_canceled) {
                    callback.onFailure(e, request);
                }
            }
        });
    }

    public void cancel() {
        // The flags are set before the call is cancelled, so the failure that follows is already
        // suppressed.
        m_canceled = true;
        m_running = false;
        if (m_call != null) {
            m_call.cancel();
        }
    }

    public boolean isRunning() {
        return m_running;
    }
}
