/*
 * Search bar that switches between a collapse button and an expandable area holding a search
 * field. The layout watches the field's text so the clear button shows only while there is text;
 * clicking it or collapsing empties the field. expand slides the area in and, once the animation
 * ends, focuses the field and opens the keyboard, while collapse clears, hides the area and closes
 * the keyboard. The query field changes only through updateQuery and clearSearch; resultTextView
 * and listener are only stored for callers.
 */
package com.peltafen.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.libs.utils.AndroidUtils;

import unnamed.AnimationEndListener;
import unnamed.AnimationHelper;

public class SearchBarLayout extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Resolved from the context in initView; used for inflation and for the input-method service
     * and current focus in the keyboard helpers.
     */
    private Activity activity;
    private RelativeLayout expandableLayout;
    public ExtendedEditText searchEditText;
    public RelativeLayout clearButton, collapseButton;
    private ExtendedTextView resultTextView;
    private ActivityResultListener listener;
    private String query = "";

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchBarLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        activity = AndroidUtils.getActivity(context);
        inflate(activity, R.layout.widget_search_bar, this);

        expandableLayout = (RelativeLayout) findViewById(R.id.header_expandable_seach_layout);

        searchEditText = (ExtendedEditText) findViewById(R.id.search_bar_text_edt);

        searchEditText.addTextChangedListener(this);

        clearButton = (RelativeLayout) findViewById(R.id.search_bar_clear_btn);

        clearButton.setOnClickListener(this);

        collapseButton = (RelativeLayout) findViewById(R.id.header_collapse_seach_btn);

    }

    /**
     * Removes every watcher, then re-adds this layout first so the clear-button toggle keeps
     * working, then the caller's; only one external watcher is kept at a time.
     */
    public void addSearchWatcher(TextWatcher keyListener) {
        searchEditText.clearTextWatchers();

        searchEditText.addTextChangedListener(this);

        searchEditText.addTextChangedListener(keyListener);

    }

    /**
     * Empty text already hides the clear button through onTextChanged; the explicit GONE also
     * covers the case where resetEditText removed that watcher.
     */
    public void clearSearch() {

        searchEditText.setText("");
        query = "";

        this.clearButton.setVisibility(GONE);
        searchEditText.setSelection(0);
    }

    /**
     * Removes this layout's own watcher too, so the clear button stops following the text until
     * addSearchWatcher re-adds it.
     */
    public void resetEditText() {
        searchEditText.clearTextWatchers();
    }

    public ExtendedTextView getResultTextView() {
        return resultTextView;
    }

    public ActivityResultListener getListener() {
        return listener;
    }

    public String getQuery() {

        return query;
    }

    /**
     * Trimmed, unlike query; e.g. "  bus " gives "bus".
     */
    public String getText() {

        return searchEditText.getText().toString().trim();
    }

    public void hideKeyboard() {

        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Needs a focused view for its window token; with nothing focused the keyboard is left
        // alone.
        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView != null)
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    public void collapse() {
        // Clearing first means the field is empty the next time the area expands.
        clearSearch();
        this.collapseButton.setVisibility(VISIBLE);
        this.expandableLayout.setVisibility(GONE);
        hideKeyboard();

    }

    public void expand() {

        this.collapseButton.setVisibility(GONE);
        this.expandableLayout.setVisibility(VISIBLE);

        // Focus and keyboard wait until the slide-in animation has finished.
        AnimationHelper.slideInFromRightAndNotify(activity, expandableLayout, new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                showKeyboard(searchEditText);
            }
        });

    }

    public void setResultTextView(ExtendedTextView resultTextView) {
        this.resultTextView = resultTextView;
    }

    public void setSearchBackground(int resourceId) {
        searchEditText.setBackgroundResource(resourceId);
    }

    public void setListener(ActivityResultListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the current untrimmed field text; the argument is not read.
     */
    public void updateQuery(String query) {
        this.query = searchEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_bar_clear_btn) {
            clearSearch();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search action is consumed: it hides the keyboard and resets the bar when the
        // trimmed text is blank; other actions return false so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            if (getText().isEmpty()) {
                clearSearch();
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        setClearVisible(!searchEditText.getText().toString().isEmpty());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Places the cursor at the end of the new text.
     */
    public void setText(String query) {
        this.searchEditText.setText(query);
        searchEditText.setSelection(query.length());
    }

    public void setResultVisible(boolean isVisible) {
        if (resultTextView == null) return;

        if (isVisible) {
            resultTextView.setVisibility(VISIBLE);
        } else {
            resultTextView.setVisibility(GONE);
        }
    }

    public void setClearVisible(boolean isVisible) {
        if (isVisible) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    public void showKeyboard(EditText et) {

        if (et == null) return;

        et.setFocusable(true);

        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);

    }
}
