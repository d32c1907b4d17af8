/*
 * Holds an edited text together with a cursor position into it.
 */
package com.peltafen.model;

public class TextState {

    public String text;
    public int cursor;

    public TextState() {
        this.text = "";
        this.cursor = 0;
    }

    /**
     * Null keeps the previous text, but the cursor is reset to 0 in either case.
     */
    public void setText(CharSequence value) {
        if(value != null) {
            this.text = value.toString();
        }
        this.cursor = 0;
    }

    public TextState(CharSequence text) {
        this();
        setText(text);
    }
}
