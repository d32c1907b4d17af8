/*
 * Generic holder for a payload plus a status, default 0, and message.
 */
package com.peltafen.model;

public class Result<T> {
    public T data;
    public int status = 0;
    public String message = "";
}
