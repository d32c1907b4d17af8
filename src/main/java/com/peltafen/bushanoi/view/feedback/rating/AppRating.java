/*
 * Dialog that collects an app rating from three grid selectors and a free-text comment, then sends
 * it through RatingAppController. titleViews maps each input's key to its title view, which gets a
 * red border while that input is empty, and selectedItems maps the three selector keys to the
 * chosen SelectorItem, starting as null. bindViews creates those maps, setUpContent fills them and
 * builds the selectors, and send validates every input, scrolling to the highest invalid title,
 * before building the request from the chosen item ids and the comment.
 */
package com.peltafen.bushanoi.view.feedback.rating;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.TextWatcherAdapter;
import com.peltafen.bushanoi.view.feedback.FeedbackActivity;
import com.peltafen.bushanoi.view.feedback.FeedbackSelectorAdapter;
import com.peltafen.bushanoi.view.feedback.SelectorItem;
import com.peltafen.controller.RatingAppController;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;

import unnamed.Alerts;
import unnamed.BaseDialogFragment;

public class AppRating extends BaseDialogFragment {

    /**
     * Keys for titleViews and selectedItems: ONE to THREE are the grid selectors, FOUR is the
     * comment field.
     */
    private static final int  VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;
    private static final int VALUE_THREE = 3;
    private static final int VALUE_FOUR = 4;
    private FeedbackActivity feedbackActivity;
    private ExtendedEditText contentEditText;
    private SparseArray<SelectorItem> selectedItems; //save selected item
    private SparseArray<ExtendedTextView> titleViews; //save title views
    @BindView(R.id.formulation_container)
    LinearLayout mParentLayout;
    @BindView(R.id.scrollview_container)
    ScrollView scrollView;
    private int invalidCount; // count invalid inputs

    public static AppRating newInstance() {
        AppRating fragment = new AppRating();
        fragment.setArguments(
                BaseDialogFragment.createDefaultArguments(R.string.feedback_rate_application, R.layout.app_rating_layout));
        return fragment;
    }

    /**
     * Returns the title's top for an empty input and the largest int for a filled one, so a caller
     * can take the minimum to find the highest invalid title; each empty result also raises
     * invalidCount.
     */
    private int updateTitleState(int title, boolean isEmpty) {
        ExtendedTextView titleView = titleViews.get(title);
        if (isEmpty) {
            titleView.setBackgroundResource(R.drawable.validate_border_red_bkg);//change title background
            invalidCount++; // count this invalid element
            return titleView.getTop(); //return top of the invalid title
        } else {
            titleView.setBackgroundColor(feedbackActivity.getColorRes(R.color.full_transperent));
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The minimum height fits the rows needed at two items per row: 5 items give 5/2 + 5%2 = 3
     * rows of item_height_small.
     */
    private View createSelectorView(final int key, int array, int arrayValue) {
        final ArrayList<SelectorItem> items = loadItems(array, arrayValue);
        View view = View.inflate(feedbackActivity, R.layout.feedback_selector_manager, null);
        int col_number = items.size()/2 + items.size() % 2;
        view.setMinimumHeight(col_number * (int) feedbackActivity.getResources().getDimension(R.dimen.item_height_small));
        final GridView gridView = (GridView) view.findViewById(R.id.selector_list_view);
        gridView.setAdapter(new FeedbackSelectorAdapter(items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectorItem choice = (SelectorItem) parent.getItemAtPosition(position);
                // A tap on the item already chosen does nothing; otherwise the new item is marked,
                // the previous one for this key unmarked, the choice recorded and the title's red
                // mark cleared before the grid redraws.
                if (!choice.isSelected()) {
                    choice.setSelected(true);
                    SelectorItem old = selectedItems.get(key);
                    if (null != old) {
                        old.setSelected(false);
                    }
                    selectedItems.put(key, choice);
                    titleViews.get(key).setBackgroundColor(feedbackActivity.getColorRes(R.color.full_transperent));
                    ((FeedbackSelectorAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        gridView.setCacheColorHint(0);
        return view;
    }

    /**
     * Slot 0 of topValues holds the comment's result and slots 1 to 3 the selectors in
     * selectedItems key order, so selectedItems may hold at most three entries. A selector counts
     * as empty while its entry is still the null put in setUpContent. An empty comment at top 400
     * and an unanswered second selector at top 150 give invalidCount 2 and a scroll to 150.
     */
    private boolean validateInputs() {
        invalidCount = 0; //initialization: no invalid question
        int[] topValues = new int[4]; //save top value, which are invalid title
        topValues[0] = updateTitleState(VALUE_FOUR, contentEditText.getText().toString().isEmpty());  //check invalid value
        for (int i = 0; i < selectedItems.size(); i++) { //browse all element of sparse array
            SelectorItem item = selectedItems.valueAt(i);
            topValues[i + 1] = updateTitleState(selectedItems.keyAt(i), null == item);
        }
        if (invalidCount != 0) { // have invalid title
            int firstInvalidTopPost = Integer.MAX_VALUE; //top of title invalid
            for (int i = 0; i < topValues.length; i++) {
                int topValue = topValues[i];
                if (firstInvalidTopPost > topValue) {
                    firstInvalidTopPost = topValue; //get first title that invalid
                }
            }
            scrollView.smoothScrollTo(0, firstInvalidTopPost); //scroll to vertical
        }
        return invalidCount == 0 ? true : false;
    }

    private void send() {
        AndroidUtils.hideKeyboard(activity);
        if (!validateInputs()) {
            ToastUtils.showBlackToast(feedbackActivity, R.string.rating_app_input_null);
            return;
        }

        // A true result from checkNetworkAndAlert ends the send before the loading indicator is
        // shown.
        if (AndroidUtils.checkNetworkAndAlert(feedbackActivity)) {
            return;
        }
        Alerts.showLoading(feedbackActivity);
        RatingAppController.RatingRequest request = new RatingAppController.RatingRequest();
        request.userId = String.valueOf(feedbackActivity.getCurrentUser().userId);
        // The user screens keep the email in district (email holds the country code).
        request.email = feedbackActivity.getCurrentUser().district;
        request.comment = contentEditText.getText().toString();
        // These entries are non-null because validateInputs passed; each chosen item's id is
        // narrowed to a byte.
        request.ratingScore = (byte) selectedItems.get(VALUE_ONE).getId();
        request.appVersion = (byte) selectedItems.get(VALUE_TWO).getId();
        request.platform = (byte) selectedItems.get(VALUE_THREE).getId();
        new RatingAppController(new ResultListener<RatingAppController.RatingResponse>() {
            @Override
            public void onComplete(int id, RatingAppController.RatingResponse response) {
                Alerts.hideLoading(feedbackActivity);
                if (null != response && response.state == RatingAppController.State.SUCCESS) {
                    ToastUtils.showBlackToast(feedbackActivity, R.string.rating_app_sent_complete);
                    dismissDialog();
                } else {
                    // A null or unsuccessful response goes through onError, so both failures hide
                    // the loading indicator and show the same toast.
                    onError(0, new FTExceptions(ErrorCode.INVALIDE_VALUE));
                }
            }

            @Override
            public void onError(int id, Throwable error) {
                Alerts.hideLoading(feedbackActivity);
                ToastUtils.showBlackToast(feedbackActivity, R.string.rating_app_sent_not_complete);
            }
        }).request(request);
    }

    /**
     * Pairs labels and values by index, so the value array must be at least as long as the label
     * array. Each call makes new unselected items, so selectors built from the same arrays keep
     * separate selection state.
     */
    public ArrayList<SelectorItem> loadItems(int array, int arrayValue) {
        ArrayList<SelectorItem> items = new ArrayList<>();
        String[] choices = feedbackActivity.getResources().getStringArray(array);
        int[] values = feedbackActivity.getResources().getIntArray(arrayValue);
        for (int i = 0; i < choices.length; i++) {
            SelectorItem item = new SelectorItem(values[i], choices[i], false);
            items.add(item);
        }
        return items;
    }

    /**
     * Inserts the selector right after its title, so the title must already be in titleViews; a
     * title that is not a direct child of mParentLayout gives index -1 and the selector goes
     * first.
     */
    public void addSelectorView(int key, int array, int arrayValue) {
        ExtendedTextView titleView = titleViews.get(key);
        View selector = createSelectorView(key, array, arrayValue);
        int index = mParentLayout.indexOfChild(titleView);
        mParentLayout.addView(selector, index + 1);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // The activity reference and both maps are set here because setUpContent and the selectors
        // use them.
        feedbackActivity = (FeedbackActivity) getBaseActivity();
        selectedItems = new SparseArray<>(3); //default size = 3
        titleViews = new SparseArray<>(4); //default size = 4
    }

    @Override
    protected void setUpContent(View contentView) {
        ExtendedTextView formulationContentTitle = (ExtendedTextView) contentView.findViewById(R.id.formulation_content_title);
        titleViews.put(VALUE_FOUR, formulationContentTitle);
        contentEditText = (ExtendedEditText) contentView.findViewById(R.id.formulation_content);
        contentEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also raises invalidCount on empty text, which has no effect on validation
                // because validateInputs resets the count first.
                updateTitleState(VALUE_FOUR, s.length() == 0);
            }
        });
        // While a finger is down the parent may not intercept touches, so the comment field can
        // scroll its own text inside the ScrollView; ACTION_UP gives interception back, and
        // returning false lets the field handle the event as usual.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        ExtendedTextView formulationButtonOne = (ExtendedTextView) contentView.findViewById(R.id.formulation_button_one);
        // Each title is registered and its key set to null before addSelectorView, which needs the
        // title to place the grid, while validateInputs needs the key to spot an unanswered
        // selector.
        this.titleViews.put(VALUE_ONE, formulationButtonOne);
        this.selectedItems.put(VALUE_ONE, null);
        addSelectorView(VALUE_ONE, R.array.feedback_test_array, R.array.feedback_test_array_value);
        ExtendedTextView formulationButtonTwo = (ExtendedTextView) contentView.findViewById(R.id.formulation_button_two);
        this.titleViews.put(VALUE_TWO, formulationButtonTwo);
        this.selectedItems.put(VALUE_TWO, null);
        addSelectorView(VALUE_TWO, R.array.feedback_test_array, R.array.feedback_test_array_value);
        ExtendedTextView formulationButtonThree = (ExtendedTextView) contentView.findViewById(R.id.formulation_button_three);
        this.titleViews.put(VALUE_THREE, formulationButtonThree);
        this.selectedItems.put(VALUE_THREE, null);
        addSelectorView(VALUE_THREE, R.array.feedback_test_array, R.array.feedback_test_array_value);
        contentView.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

    }
}
