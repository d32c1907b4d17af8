package com.peltafen.bushanoi.view.search.webapi;

/**
 * Address autocomplete service settings, delivered by LoadApps and stored as JSON by
 * BusPreferences. Radii are in metres around the search centre: the search first asks within
 * fromRadius and, with nothing found, again within toRadius; size caps the suggestions shown.
 */
public class AutoCompleteSettings {
    public String url;
    public String apiKey;
    public int fromRadius = 5000;
    public int toRadius = 30000;
    public int size = 10;
}
