/*
 * Simple region record holding an id and a name.
 */
package com.peltafen.sql.bo;

public class Region {

    public int regionId;
    public String name;
}
