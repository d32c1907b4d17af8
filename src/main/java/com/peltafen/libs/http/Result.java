/*
 * Holds either decoded data or an exception from one request attempt; callers test hasError before
 * reading data.
 */
package com.peltafen.libs.http;

public class Result<T> {
    private T data;
    private Exception error = null;

    public Result() {
    }

    public Result(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean hasData() {
        return data != null;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setData(T data) {
        this.data = data;
        // Clearing the error means a Result holding data always reports hasError false.
        this.error = null;
    }
}
