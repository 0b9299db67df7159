/*
 * Runs engine init and release on a dedicated HandlerThread, so the constructor returns before
 * initTts has completed. INIT and RELEASE messages queue on that thread's handler and are handled
 * in order. The base constructor has already taken the engine instance, so speak and stop can be
 * called meanwhile.
 */
package com.bravizo.lib.txtreader.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * MySyntherizer whose start and release run on its own thread, so the screen does not wait for the
 * engine.
 */
public class NonBlockSyntherizer extends MySyntherizer {
    private static final int INIT = 1;
    private static final int RELEASE = 11;
    private HandlerThread hThread;
    private Handler tHandler;

    public NonBlockSyntherizer(Context context, InitConfig initConfig, Handler mainHandler) {
        super(context, mainHandler);
        initThread();
        runInHandlerThread(INIT, initConfig);
    }

    protected void initThread() {
        hThread = new HandlerThread("NonBlockSyntherizer-thread");
        hThread.start();
        tHandler = new Handler(hThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT:
                        if (init((InitConfig) msg.obj))
                            sendToUiThread("NonBlockSyntherizer 初始化成功");
                        else
                            sendToUiThread("合成引擎初始化失败, 请查看日志");
                        break;
                    case RELEASE:
                        // Calls the base release, not this class's override, which would only
                        // queue another RELEASE.
                        NonBlockSyntherizer.super.release();
                        break;
                }
            }
        };
    }

    @Override
    public void release() {
        runInHandlerThread(RELEASE, null);
        // quitSafely still delivers the RELEASE queued just before; messages sent after this are
        // no longer delivered.
        hThread.quitSafely();
    }

    private void runInHandlerThread(int action, Object obj) {
        Message msg = Message.obtain();
        msg.what = action;
        msg.obj = obj;
        tHandler.sendMessage(msg);
    }
}
