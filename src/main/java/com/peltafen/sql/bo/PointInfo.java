/*
 * A point type with a numeric id, a name and a code. It can be built empty, copied from a
 * PointType's value and label, or given an id and name; no constructor sets code. compareTo orders
 * by name through AppUtils.compareVietnamese, and toString gives text like "id = 2;name = Stop".
 */
package com.peltafen.sql.bo;

import com.peltafen.bushanoi.common.PointType;

import unnamed.AppUtils;
import unnamed.SqlBuilder;

public class PointInfo implements Comparable<PointInfo> {

    public int typeId;
    public String name;
    public String code;

    public PointInfo() {

    }

    public PointInfo(PointType type) {
        this.typeId = type.getValue();
        this.name = type.getLabel();
    }

    public PointInfo(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    @Override
    public int compareTo(PointInfo another) {
        return AppUtils.compareVietnamese(this.name, another.name);
    }

    @Override
    public String toString() {
        return SqlBuilder.start("id = ").append(this.typeId).append(";").append("name = ").append(this.name).toString();
    }
}
