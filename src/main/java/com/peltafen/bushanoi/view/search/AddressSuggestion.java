package com.peltafen.bushanoi.view.search;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of the online address search: a main line (place name) and a second line (the rest of
 * the address). description is the full text; location is the place's position as the service
 * gives it.
 */
public class AddressSuggestion {
    public CharSequence primaryText;
    public CharSequence secondaryText;
    public String description;
    public LatLng location;

    public AddressSuggestion(CharSequence primaryText, CharSequence secondaryText, String description) {
        this.primaryText = primaryText == null ? "" : primaryText;
        this.secondaryText = secondaryText == null ? "" : secondaryText;
        this.description = description;
    }
}
