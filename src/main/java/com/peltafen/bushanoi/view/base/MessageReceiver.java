package com.peltafen.bushanoi.view.base;

/**
 * Takes messages from other parts of the screen: a message kind and an optional payload.
 */
public interface MessageReceiver {
    void onMessage(int what, Object message);
}
