package com.peltafen.bushanoi.view.search;

/**
 * One row of the online address search: a main line (place name) and a second line (the rest of
 * the address). description is the full text used to find the place's position.
 */
public class AddressSuggestion {
    public CharSequence primaryText;
    public CharSequence secondaryText;
    public String description;

    public AddressSuggestion(CharSequence primaryText, CharSequence secondaryText, String description) {
        this.primaryText = primaryText == null ? "" : primaryText;
        this.secondaryText = secondaryText == null ? "" : secondaryText;
        this.description = description;
    }
}
