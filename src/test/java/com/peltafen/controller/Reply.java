package com.peltafen.controller;

import static org.junit.Assert.assertTrue;

import com.peltafen.bushanoi.Waits;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.ResultListener;

/** Test listener: what a controller hands on, waited for while the main looper runs. */
final class Reply<T> implements ResultListener<T> {
    private boolean done;
    private T result;
    private Throwable error;

    @Override
    public void onComplete(int id, T result) {
        this.result = result;
        done = true;
    }

    @Override
    public void onError(int id, Throwable throwable) {
        error = throwable;
        done = true;
    }

    /** The answer; fails on an error. */
    T get() {
        assertTrue("no answer", Waits.until(() -> done));
        if (error != null) throw new AssertionError(error);
        return result;
    }

    /** The error code of the FTExceptions the controller handed on. */
    ErrorCode error() {
        assertTrue("no answer", Waits.until(() -> done));
        assertTrue("not an error: " + result, error instanceof FTExceptions);
        return ((FTExceptions) error).getErrorCode();
    }
}
