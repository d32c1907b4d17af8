/*
 * A help entry, such as a common topic or a ticket topic, with title, content, display order,
 * priority, view count and contact details. Fields map to column positions 1 to 10 through
 * ColumnMapping; image carries no mapping and is filled separately.
 */
package com.peltafen.sql.bo;

import android.renderscript.Element;

import unnamed.ColumnLength;
import unnamed.ColumnMapping;

public class Help {

    /**
     * The two kinds of help entry held in helpType.
     */
    @ColumnLength(length = Element.DataType.SIGNED_8)
    public enum Type {
        COMMON,
        TICKET
    }



    public Help() {

    }

    public Help(String title, String content) {

    }

    @ColumnMapping(index = 1)
    public int helpId;
    @ColumnMapping(index = 2)
    public String title;
    @ColumnMapping(index = 3)
    public String content;
    @ColumnMapping(index = 4)
    public int order;
    @ColumnMapping(index = 5)
    public int priority;
    @ColumnMapping(index = 6)
    public int viewCount;
    @ColumnMapping(index = 7)
    public String url;
    @ColumnMapping(index = 8)
    public Type helpType;
    @ColumnMapping(index = 9)
    public String phone;
    @ColumnMapping(index = 10)
    public String email;

    /**
     * Raw image bytes; null until assigned.
     */
    public byte[] image;
}
