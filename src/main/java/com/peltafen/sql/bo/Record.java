/*
 * Plain data holder for an id, name, code and timestamp.
 */
package com.peltafen.sql.bo;

public class Record {
    public int id;
    public String name;
    public String code;
    public long timestamp;
}
