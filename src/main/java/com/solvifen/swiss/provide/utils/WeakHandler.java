package com.solvifen.swiss.provide.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly and hands each message to
 * {@link #handleMessage(Message, Object)} while the owner lives, so listeners are called on the main
 * thread.
 */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> owner;

    public WeakHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        Object o = owner.get();
        if (o != null) {
            handleMessage(msg, o);
        }
    }

    protected abstract void handleMessage(Message msg, Object owner);
}
