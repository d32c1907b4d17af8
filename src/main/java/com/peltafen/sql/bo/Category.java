/*
 * Category with an id and name; toString yields text like "typeId = 3;name = Bus".
 */
package com.peltafen.sql.bo;

import unnamed.SqlBuilder;

public class Category {

    public int typeId;
    public String name;

    @Override
    public String toString() {
        return SqlBuilder.start("typeId = ").append(this.typeId).append(";")
                .append("name = ").append(this.name)
                .toString();
    }
}
