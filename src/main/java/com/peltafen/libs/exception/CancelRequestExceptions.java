/*
 * Checked exception type that carries no fields, message or cause of its own.
 */
package com.peltafen.libs.exception;

public class CancelRequestExceptions extends Exception {
}
