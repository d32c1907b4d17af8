/*
 * Abstract base that gives subclasses a shared public name field.
 */
package com.peltafen.model;

public abstract class BaseItem {
    public String name;
}
