/*
 * Kind of search; TRACKING always gets the two-page, station-first set without the map.
 */
package com.peltafen.bushanoi.view.search;

public enum SearchType {
    TRACKING, SEARCH_ROUTE
}
