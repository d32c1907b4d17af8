/*
 * Where a picked address came from; its ordinal is sent as the result's address type.
 */
package com.peltafen.bushanoi.view.search;

public enum AddressType {
    FAVORITE, HISTORY, PLACE, MAP, STATION
}
