package com.bravizo.lib.txtreader.listener;

import android.os.Handler;

/**
 * MessageListener that also tells the reader's handler about playback: progress
 * (UI_CHANGE_INPUT_TEXT_SELECTION, arg1 = characters read), the end of a text (SPEECH_FINISH)
 * and errors (SPEECH_ERROR, arg1 = error code).
 */
public class UiMessageListener extends MessageListener {
    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        super();
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        mainHandler.sendMessage(mainHandler.obtainMessage(UI_CHANGE_INPUT_TEXT_SELECTION, progress, 0));
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        super.onSpeechFinish(utteranceId);
        mainHandler.sendMessage(mainHandler.obtainMessage(SPEECH_FINISH));
    }

    @Override
    protected void sendMessage(String message, boolean isError, int errorCode) {
        super.sendMessage(message, isError, errorCode);
        if (isError)
            mainHandler.sendMessage(mainHandler.obtainMessage(SPEECH_ERROR, errorCode, 0, message));
    }
}
