/*
 * Mutable choice entry with an integer id, display text and a selected flag; the no-argument
 * constructor keeps the defaults of id -1, empty text and unselected.
 */
package com.peltafen.bushanoi.view.feedback;

public class SelectorItem {

    private int id = -1;
    private String text = "";
    private boolean selected = false;

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SelectorItem(int id, String text, boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public SelectorItem() {
    }
}
