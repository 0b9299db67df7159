// STAND-IN for the Baidu TTS SDK (not served; no speech engine or service here).
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu TTS's SpeechSynthesizer (the Baidu speech SDK, its engine and its cloud
 * service are not served). It makes no sound: it is a silent engine that takes the texts handed to
 * speak() in order and "reads" each for 250 ms per character, reporting to the listener on the main
 * thread as the SDK does (onSynthesizeStart, onSynthesizeFinish, onSpeechStart, then
 * onSpeechProgressChanged and onSpeechFinish), with utterance ids "0", "1", ... pause() holds the
 * current text where it is and resume() goes on; stop() drops the current and queued texts.
 * initTts, setParam and the other calls answer 0 (success). Parameters are kept but change
 * nothing.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static final long MS_PER_CHAR = 250;

    private static SpeechSynthesizer s_instance;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String[]> m_queue = new ArrayDeque<String[]>();
    private final Map<String, String> m_params = new HashMap<String, String>();
    private SpeechSynthesizerListener m_listener;
    private int m_nextId;
    private String[] m_current;
    private long m_remaining;
    private long m_startedAt;
    private boolean m_paused;

    private final Runnable m_next = new Runnable() {
        @Override
        public void run() {
            String[] utterance;
            synchronized (SpeechSynthesizer.this) {
                if (m_current != null || m_paused || m_queue.isEmpty()) return;
                utterance = m_queue.poll();
                m_current = utterance;
                m_remaining = utterance[1].length() * MS_PER_CHAR;
                m_startedAt = SystemClock.uptimeMillis();
                m_handler.postDelayed(m_finish, m_remaining);
            }
            if (m_listener != null) {
                m_listener.onSynthesizeStart(utterance[0]);
                m_listener.onSynthesizeFinish(utterance[0]);
                m_listener.onSpeechStart(utterance[0]);
            }
        }
    };

    private final Runnable m_finish = new Runnable() {
        @Override
        public void run() {
            String[] utterance;
            synchronized (SpeechSynthesizer.this) {
                utterance = m_current;
                m_current = null;
                if (utterance == null) return;
                m_handler.post(m_next);
            }
            if (m_listener != null) {
                m_listener.onSpeechProgressChanged(utterance[0], utterance[1].length());
                m_listener.onSpeechFinish(utterance[0]);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (s_instance == null) {
            s_instance = new SpeechSynthesizer();
        }
        return s_instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        m_listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        m_params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode ttsMode) {
        return 0;
    }

    public synchronized int speak(String text) {
        m_queue.add(new String[]{String.valueOf(m_nextId++), text == null ? "" : text});
        m_handler.post(m_next);
        return 0;
    }

    public synchronized int pause() {
        if (!m_paused) {
            m_paused = true;
            if (m_current != null) {
                m_handler.removeCallbacks(m_finish);
                m_remaining = Math.max(0, m_remaining - (SystemClock.uptimeMillis() - m_startedAt));
            }
        }
        return 0;
    }

    public synchronized int resume() {
        if (m_paused) {
            m_paused = false;
            if (m_current != null) {
                m_startedAt = SystemClock.uptimeMillis();
                m_handler.postDelayed(m_finish, m_remaining);
            } else {
                m_handler.post(m_next);
            }
        }
        return 0;
    }

    public synchronized int stop() {
        m_queue.clear();
        m_current = null;
        m_paused = false;
        m_handler.removeCallbacks(m_next);
        m_handler.removeCallbacks(m_finish);
        return 0;
    }

    public int release() {
        stop();
        synchronized (SpeechSynthesizer.class) {
            if (s_instance == this) {
                s_instance = null;
            }
        }
        m_listener = null;
        return 0;
    }
}
