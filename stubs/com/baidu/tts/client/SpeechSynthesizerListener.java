// STAND-IN for the Baidu TTS SDK (not served; no speech engine or service here).
package com.baidu.tts.client;

/** Stand-in for Baidu TTS's SpeechSynthesizerListener (the SDK is not served): synthesis and playback progress. */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
