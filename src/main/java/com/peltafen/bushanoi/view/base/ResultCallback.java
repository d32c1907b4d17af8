package com.peltafen.bushanoi.view.base;

/**
 * Result of background work such as a file upload; it may arrive on a worker thread.
 */
public interface ResultCallback {
    <T> void onResult(T result);
}
