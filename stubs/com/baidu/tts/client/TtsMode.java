// STAND-IN for the Baidu TTS SDK (not served; no speech engine or service here).
package com.baidu.tts.client;

/** Stand-in for Baidu TTS's TtsMode (the SDK is not served): online or mixed (online and offline) synthesis. */
public enum TtsMode {
    ONLINE, MIX
}
