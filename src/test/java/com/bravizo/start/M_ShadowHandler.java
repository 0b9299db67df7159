package com.bravizo.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of message delivery (robolectric.properties): Android's queue hands a message to its handler with no
 * next (MessageQueue.next()), Robolectric's paused looper leaves the queue's next message linked to it. Code that walks
 * a message (e.g. Gson over a Message) then reaches the whole queue, as it never does on Android.
 */
@Implements(Handler.class)
public class M_ShadowHandler {
    @RealObject Handler m_real;

    @Implementation
    protected void dispatchMessage(Message msg) {
        reflector(M_MessageReflector.class, msg).setNext(null);
        reflector(M_HandlerReflector.class, m_real).dispatchMessage(msg);
    }

    @ForType(Message.class)
    interface M_MessageReflector { @Accessor("next") void setNext(Message next); }

    @ForType(Handler.class)
    interface M_HandlerReflector { @Direct void dispatchMessage(Message msg); }
}
