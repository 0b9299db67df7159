/*
 * Wraps an OkHttp RequestBody so that writing it reports upload progress. Type and length come
 * from the wrapped body. writeTo puts a ForwardingSink around the given sink and lets the wrapped
 * body write through it. Each chunk that passes adds to a byte count sent to the listener.
 */
package com.bravizo.lib.util.ok;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时把已写字节数报告给监听器（上传进度）。
 */
public class M_ProgressRequestBody extends RequestBody {

    private final RequestBody m_requestBody;
    private final M_ProgressRequestListener m_listener;

    public M_ProgressRequestBody(RequestBody requestBody, M_ProgressRequestListener listener) {
        m_requestBody = requestBody;
        m_listener = listener;
    }

    @Override
    public MediaType contentType() {
        return m_requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return m_requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // When the wrapped body reports an unknown length of -1, the written count never equals
        // total, so done stays false.
        final long total = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            // The count lives in a sink created on each writeTo call, so every write starts again
            // from 0.
            long m_written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                m_written += byteCount;
                if (m_listener != null) {
                    m_listener.onRequestProgress(total, m_written, m_written == total);
                }
            }
        });
        m_requestBody.writeTo(bufferedSink);
        // Flushing pushes the bytes still held in the Okio buffer through write(), so the last
        // progress call, with done true, reaches the listener.
        bufferedSink.flush();
    }
}
