/*
 * Shows one question with two kinds of answer: a list of checkboxes that toggle independently, and
 * a grid of options where only one is selected. Both write into one SparseArray, which is also the
 * view's tag, so a caller reads every answer through getTag. Key 0 holds the selected grid
 * option's id, and keys 1 to n hold 0 or 1 for each checkbox. setCheckmarkItems and setChoices are
 * independent, either or both may be used, and each adds to itemCount.
 */
package com.peltafen.bushanoi.view.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedCheckbox;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceLayout extends LinearLayout {

    private ExtendedTextView questionView;
    private GridView answerGrid;
    private ListView answerListView;
    /**
     * Changed only by setIndex. setQuestion takes its own number separately.
     */
    private int index;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Counts answer slots: each checkbox adds one, and the whole option grid adds one.
     */
    private int itemCount = 0;
    /**
     * The same instance is held as the view tag, so edits made here are visible through getTag
     * without re-tagging.
     */
    private SparseArray<Object> answers;

    public MultiChoiceLayout(Context context) {
        super(context);
        init(context);
    }

    public MultiChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ArrayList<Choice> buildCheckmarkItems(String[] items) {
        ArrayList<Choice> ret = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            Choice choice = new Choice(0, items[i], false);
            // Positions start at 1 so checkbox keys never collide with key 0, which the option
            // grid uses. With three items, keys 1, 2 and 3 are seeded with 0 (unchecked).
            choice.position = i + 1;
            ret.add(choice);
            answers.put(choice.position, 0);
        }
        return ret;
    }

    private ArrayList<Choice> buildItems(String[] items, int[] ids) {
        ArrayList<Choice> ret = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // ids must have at least as many entries as items, otherwise this throws
            // ArrayIndexOutOfBoundsException.
            Choice choice = new Choice(ids[i], items[i], false);
            ret.add(choice);
        }
        return ret;
    }

    private void init(Context context) {
        inflate(context, R.layout.answer_multi_choice_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        questionView = (ExtendedTextView) findViewById(R.id.question_view);
        answerGrid = (GridView) findViewById(R.id.answer_checkmark_grid);
        answerListView = (ListView) findViewById(R.id.answer_checkmark_listview);
        answers = new SparseArray<>();
        // Tagging here means the tag is already the answers array before any setter runs.
        setTag(answers);
    }

    private void saveAnswer(int id) {
        // Key 0 is reserved for the option grid's selected id.
        answers.put(0, id);
        setTag(answers);
    }

    public int getIndex() {
        return index;
    }

    public ExtendedTextView getQuestionView() {
        return questionView;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setAnswerTag(Object tag) {
        // Calls View.setTag directly. Re-tagging with the same array keeps the tag pointing at the
        // live answers.
        super.setTag(tag);
    }

    public void setCheckmarkItems(String[] items) {
        if (items == null) return;
        ArrayList<Choice> choices = buildCheckmarkItems(items);

        // If both sections are used, three checkboxes plus the grid give an itemCount of 4.
        itemCount = itemCount + choices.size();

        // The list is made tall enough for every row, one button height each, so it never needs to
        // scroll. If the dimension resolves to 48 px, three items give 144 px.
        int height = (int) getResources().getDimension(R.dimen.button_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height * choices.size()
        );
        answerListView.setLayoutParams(params);
        CheckboxAdapter adapter = new CheckboxAdapter(choices);
        answerListView.setAdapter(adapter);
    }

    public void setChoices(String[] items, int[] ids) {
        if (items == null || ids == null) return;

        // The whole option grid counts as a single answer, however many options it has.
        itemCount = itemCount + 1;
        // The grid's container appears only once options are supplied.
        findViewById(R.id.answer_checkmark_grid_content).setVisibility(VISIBLE);

        final ArrayList<Choice> choices = buildItems(items, ids);

        // default answer
        saveAnswer(0);

        SelectorAdapter adapter = new SelectorAdapter(choices);
        answerGrid.setAdapter(adapter);
        answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Choice choice = (Choice) parent.getItemAtPosition(position);
                // The answer is stored on every click, even when the tapped option was already
                // selected.
                saveAnswer(choice.answerId);

                // Only a change of selection unchecks the other options, resets the question
                // background to transparent and redraws the grid.
                if (!choice.checked) {
                    for (int i = 0; i < choices.size(); i++) {
                        choices.get(i).checked = false;
                    }
                    choice.checked = true;

                    questionView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.full_transperent));

                    SelectorAdapter adapter = (SelectorAdapter) answerGrid.getAdapter();
                    adapter.notifyDataSetChanged();
                }

                // When itemClickListener is non-null, it gets the click after the answer has been
                // saved.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // A zero cache color hint lets the grid draw with a transparent background while
        // scrolling.
        answerGrid.setCacheColorHint(0);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setQuestion(int index, int question) {
        String title = index + ". " + getResources().getString(question);
        questionView.setText(title);
        this.setId(index);
    }

    /**
     * Renders the checkbox list. Each row's root view is an ExtendedCheckbox, and its icon
     * reflects the choice's checked flag.
     */
    public class CheckboxAdapter extends BaseAdapter {

        private List<Choice> items;

        public CheckboxAdapter(List<Choice> items) {
            this.items = items;
        }

        @Override
        public Choice getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Choice choice = getItem(position);
            ViewHolder holder;
            // Rows are reused: a row is inflated only when none is supplied, and the holder in its
            // tag keeps the checkbox for later binds.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.checkmark_items, parent, false);
                holder = new ViewHolder();
                holder.checkbox = (ExtendedCheckbox) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkbox.setLabelText(choice.text);

            if (choice.checked) {
                holder.checkbox.setIconDrawable(R.drawable.ic_check_feedback_active);
            } else {
                holder.checkbox.setIconDrawable(R.drawable.ic_check_feedback);
            }

            // The listener is replaced on every bind, so a reused row toggles the choice it
            // currently shows rather than an earlier one.
            holder.checkbox.setOnCheckClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choice.checked = !choice.checked;
                    ((ExtendedCheckbox) v).setChecked(choice.checked);

                    // Writes 1 when the box is now checked and 0 when it is not, under the
                    // choice's position. For example, ticking the second checkbox sets key 2 to 1.
                    int result = choice.checked ? 1 : 0;
                    answers.put(choice.position, result);
                    setAnswerTag(answers);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private ExtendedCheckbox checkbox;
        }
    }

    /**
     * Renders the option grid, showing the focused radio image for the checked choice and the
     * plain image for the others.
     */
    public class SelectorAdapter extends BaseAdapter {

        private List<Choice> items;

        public SelectorAdapter(List<Choice> items) {
            this.items = items;
        }

        @Override
        public Choice getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Choice choice = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.feedback_selector_list_items, parent, false);
                holder = new ViewHolder();
                holder.label = (ExtendedTextView) convertView.findViewById(R.id.name_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.selector_rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(choice.text);

            if (choice.checked) {
                holder.icon.setImageResource(R.drawable.ic_radiofocus);
            } else {
                holder.icon.setImageResource(R.drawable.ic_radio);
            }
            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView label;
            private ImageView icon;
        }
    }

    public class Choice {
        /**
         * Set only for checkbox choices, counting from 1. Grid choices leave it at 0.
         */
        private int position;
        /**
         * For grid choices, this value ends up under key 0 when the option is tapped. Checkbox
         * choices get 0.
         */
        public int answerId = -1;
        public String text = "";
        public boolean checked = false;

        public Choice(int id, String text, boolean checked) {
            this.answerId = id;
            this.text = text;
            this.checked = checked;
        }
    }
}
