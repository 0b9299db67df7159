package com.bravizo.lib.txtreader;

/**
 * The message codes speech synthesis sends to the reader's handler.
 */
public interface MainHandlerConstant {
    /** A log line (obj is the text). */
    int PRINT = 0;
    /** Playback progress; arg1 is the number of characters read so far. */
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    /** The engine is ready. */
    int INIT_SUCCESS = 2;
    /** A text has been read to its end. */
    int SPEECH_FINISH = 3;
    /** Synthesis failed; arg1 is the engine's error code. */
    int SPEECH_ERROR = -1;
}
