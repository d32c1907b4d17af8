/*
 * A transport operator with an id, a name and an enabled flag. The constructors fill none of
 * these, the id alone, or all three. toString gives text like "enterpriseID = 5;name = X" and
 * leaves out enabled.
 */
package com.peltafen.sql.bo;

import unnamed.SqlBuilder;

public class Enterprise {

    public int     enterpriseId;
    public String  name;
    public boolean enabled;

    public Enterprise() {}

    public Enterprise(int enterpriseID) {
        this.enterpriseId = enterpriseID;
    }

    public Enterprise(int enterpriseID, String name, boolean enabled) {
        this.enterpriseId = enterpriseID;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return SqlBuilder.start("enterpriseID = ")
                         .append(enterpriseId)
                         .append(";")
                         .append("name = ")
                         .append(this.name)
                         .toString();
    }
}
