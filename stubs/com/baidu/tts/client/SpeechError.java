// STAND-IN for the Baidu TTS SDK (not served; no speech engine or service here).
package com.baidu.tts.client;

/** Stand-in for Baidu TTS's SpeechError (the SDK is not served): an engine error code and its text. */
public class SpeechError {
    public int code;
    public String description;
}
