/*
 * Pairs each point category with a numeric code and a Vietnamese display label; the label can also
 * be read directly as a public field.
 */
package com.peltafen.bushanoi.common;

public enum PointType {
    ALL(0, "Tất cả"),
    STATION(2, "Điểm dừng"),
    TICKET(3, "Điểm bán vé"),
    RECENT(101, "Điểm tự tạo");

    private int value;
    public String label;

    PointType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
