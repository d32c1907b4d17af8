/*
 * An edit field that applies the app typeface and body-two text size, and records the text
 * watchers added through it so they can be removed together. addTextChangedListener and
 * removeTextChangedListener keep that list in step with the superclass. clearTextWatchers empties
 * both, and replaceTextWatcher swaps in a single watcher. A watcher that also implements
 * OnEditorActionListener becomes the editor action listener.
 */
package com.peltafen.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.AppFonts;

import java.util.ArrayList;
import java.util.Iterator;

public class ExtendedEditText extends AppCompatEditText {

    /**
     * The list is null until the first watcher is added, and null again after clearTextWatchers.
     */
    private ArrayList<TextWatcher> textWatchers = null;
    
    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public ExtendedEditText(Context context) {
        super(context);
        initStyle();
    }
    
    private void initStyle() {
    	setTypeface(AppFonts.typeface);
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_body_two));
    }
    
    public void clearTextWatchers() {
    	if (textWatchers != null) {
    		Iterator<TextWatcher> i = textWatchers.iterator();
    		while (i.hasNext()) {
    			// Removal goes through super so the overridden removeTextChangedListener does not
    			// change the list during iteration. That change would make the iterator throw
    			// ConcurrentModificationException.
    			super.removeTextChangedListener(i.next());
    		}
    		textWatchers.clear();
    		textWatchers = null;
    	}
    }
    
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
    	if (textWatchers == null) {
    		textWatchers = new ArrayList<TextWatcher>();
    	}
    	textWatchers.add(watcher);
    	super.addTextChangedListener(watcher);
    	// Clearing or removing watchers does not reset the editor action listener.
    	if (watcher instanceof OnEditorActionListener) {
    		setOnEditorActionListener((OnEditorActionListener)watcher);
    	}
    }
    
    /**
     * Replaces every existing input filter with this single length filter.
     */
    public void setMaxLength(int maxLength) {
    	InputFilter[] filters = new InputFilter[1];
    	filters[0] = new InputFilter.LengthFilter(maxLength);
    	setFilters(filters);
    }
    
    public void replaceTextWatcher(TextWatcher watcher) {
    	clearTextWatchers();
    	// The watcher is added through super, so it is not recorded, and a later clearTextWatchers
    	// leaves it attached.
    	super.addTextChangedListener(watcher);
    	if (watcher instanceof OnEditorActionListener) {
    		setOnEditorActionListener((OnEditorActionListener)watcher);
    	}
    }
    
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
    	if (textWatchers != null) {
    		// Only the first equal entry is dropped. The superclass removal runs whether or not
    		// the watcher was recorded.
    		int index = textWatchers.indexOf(watcher);
    		if (index >= 0) {
    			textWatchers.remove(index);
    		}
    	}
    	super.removeTextChangedListener(watcher);
    }
   
}
