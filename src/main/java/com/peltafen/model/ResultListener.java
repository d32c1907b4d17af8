/*
 * Single-method callback through which a value of type T is delivered.
 */
package com.peltafen.model;

public interface ResultListener<T> {
    void onResult(T result);
}
