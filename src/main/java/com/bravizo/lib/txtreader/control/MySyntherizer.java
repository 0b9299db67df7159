/*
 * Wraps the engine singleton. init sets the context, a counting listener, the account and the
 * parameters, then calls initTts and reports the outcome to the main handler as PRINT or
 * INIT_SUCCESS messages. speak raises a pending counter, the wrapping listener lowers it on finish
 * or error, and stop and release reset it to zero. m_isFinished reads that counter. Every access
 * to it is synchronized on this object, so updates from speak, stop and the callbacks do not
 * interleave.
 */
package com.bravizo.lib.txtreader.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bravizo.lib.txtreader.MainHandlerConstant;

import java.util.Map;

/**
 * Drives the Baidu speech engine: starts it from an InitConfig, speaks texts, pauses, resumes,
 * stops and releases it. It counts the texts handed to the engine that have not finished yet, so
 * m_isFinished tells whether the engine is idle.
 */
public class MySyntherizer implements MainHandlerConstant {
    protected SpeechSynthesizer mSpeechSynthesizer;
    protected Context context;
    protected Handler mainHandler;
    /**
     * Counts texts handed to the engine that have not yet finished or failed, and never goes below
     * zero. Example: two speak calls make it 2, one onSpeechFinish makes it 1, and stop makes it
     * 0.
     */
    private int m_pending = 0;

    public MySyntherizer(Context context, InitConfig initConfig, Handler mainHandler) {
        this(context, mainHandler);
        init(initConfig);
    }

    /**
     * Skips init so that a subclass can run it elsewhere, while the engine instance is already
     * set.
     */
    protected MySyntherizer(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        // Taken at once, so speak and stop work while a NonBlockSyntherizer still starts the engine.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
    }

    /**
     * Returns false when initTts returns nonzero, and that code is sent to the handler as a PRINT
     * line. The listener and the parameters are set before initTts is called.
     */
    protected boolean init(InitConfig config) {
        sendToUiThread("初始化开始");
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        // The caller's listener is wrapped so that finish and error callbacks also lower
        // m_pending.
        mSpeechSynthesizer.setSpeechSynthesizerListener(new CountingListener(config.getListener()));
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        setParams(config.getParams());
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        if (result != 0) {
            sendToUiThread("【error】initTts 初始化失败 + errorCode：" + result);
            return false;
        }
        sendToUiThread(INIT_SUCCESS, "合成引擎初始化成功");
        return true;
    }

    public int speak(String text) {
        synchronized (this) {
            // Counted before the engine call, so a finish callback that fires during speak still
            // finds an entry to lower instead of leaving a stray 1 afterwards.
            m_pending++;
        }
        int result = mSpeechSynthesizer.speak(text);
        // A nonzero result means the text was not taken, so its count is taken back here.
        if (result != 0) {
            synchronized (this) {
                if (m_pending > 0)
                    m_pending--;
            }
        }
        return result;
    }

    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet())
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
        }
    }

    /**
     * A paused text still counts as pending, so m_isFinished stays false while paused.
     */
    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        synchronized (this) {
            // Cleared outright rather than waiting for callbacks, so m_isFinished is true as soon
            // as stop returns.
            m_pending = 0;
        }
        return mSpeechSynthesizer.stop();
    }

    /**
     * A second call finds the engine null and only resets the count. After release, the other
     * engine methods need a new instance.
     */
    public void release() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        synchronized (this) {
            m_pending = 0;
        }
    }

    /** True when every text handed to the engine has been read out (or stopped). */
    public synchronized boolean m_isFinished() {
        return m_pending == 0;
    }

    protected void sendToUiThread(String message) {
        sendToUiThread(PRINT, message);
    }

    protected void sendToUiThread(int action, String message) {
        // Without a handler, messages are dropped.
        if (mainHandler == null)
            return;
        Message msg = Message.obtain();
        msg.what = action;
        // The message text is sent with a newline appended.
        msg.obj = message + "\n";
        mainHandler.sendMessage(msg);
    }

    /** Passes every callback on and keeps the count of texts still being read. */
    private class CountingListener implements SpeechSynthesizerListener {
        private final SpeechSynthesizerListener m_listener;

        CountingListener(SpeechSynthesizerListener listener) {
            m_listener = listener;
        }

        /**
         * Does not go below zero, so a callback that arrives after stop or release has reset the
         * count leaves it at 0.
         */
        private void done() {
            synchronized (MySyntherizer.this) {
                if (m_pending > 0)
                    m_pending--;
            }
        }

        @Override
        public void onSynthesizeStart(String utteranceId) {
            m_listener.onSynthesizeStart(utteranceId);
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
            m_listener.onSynthesizeDataArrived(utteranceId, audioData, progress);
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            m_listener.onSynthesizeFinish(utteranceId);
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            m_listener.onSpeechStart(utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
            m_listener.onSpeechProgressChanged(utteranceId, progress);
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            // Counted down before forwarding, so a listener that calls m_isFinished inside
            // onSpeechFinish already sees the lowered value.
            done();
            m_listener.onSpeechFinish(utteranceId);
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            done();
            m_listener.onError(utteranceId, error);
        }
    }
}
