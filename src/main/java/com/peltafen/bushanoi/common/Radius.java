/*
 * Offers a fixed set of search radii, each with its size in meters and a display label.
 */
package com.peltafen.bushanoi.common;

public enum Radius {
    R_100(100, "100 m"),
    R_200(200, "200 m"),
    R_500(500, "500 m"),
    R_1000(1000, "1 km"),
    R_2000(2000, "2 km");

    private int meters;
    private String label;

    Radius(int meters, String label) {
        this.meters = meters;
        this.label = label;
    }

    /**
     * Only an exact meter value matches: 500 gives R_500, but 300 or any other unlisted value
     * falls back to R_100.
     */
    public static Radius fromMeters(int value) {
        for (Radius radius : Radius.values()) {
            if (radius.meters == value) {
                return radius;
            }
        }
        return R_100;
    }

    public int getMeters() {
        return meters;
    }

    public String getLabel() {
        return label;
    }
}
