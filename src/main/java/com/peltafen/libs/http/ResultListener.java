/*
 * Callback pair that receives a request id with either the result or the failure.
 */
package com.peltafen.libs.http;

public interface ResultListener<T> {
    void onComplete(int id, T result);

    void onError(int id, Throwable throwable);
}
