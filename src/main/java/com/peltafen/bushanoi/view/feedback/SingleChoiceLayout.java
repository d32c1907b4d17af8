/*
 * Shows one question with a grid of options where only one can be selected. The tapped option's id
 * is recorded under key 0 of a SparseArray that is also the view's tag. setChoices builds the
 * choices from parallel text and id arrays, sizes the grid to fit them, then binds the adapter and
 * click handling. Until an option is tapped, key 0 is absent.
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

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceLayout extends LinearLayout {

    private ExtendedTextView questionView;
    private GridView answerView;
    private int index;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Replaced in init before any use. The tag refers to this same instance.
     */
    private SparseArray<Object> answers = null;

    public SingleChoiceLayout(Context context) {
        super(context);
        init(context);
    }

    public SingleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * choices is the list the adapter holds, so flipping checked flags here changes what the
     * adapter draws on the next refresh.
     */
    private void bindItems(final ArrayList<Choice> choices) {
        SelectorAdapter adapter = new SelectorAdapter(choices);
        answerView.setAdapter(adapter);
        answerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Choice choice = (Choice) parent.getItemAtPosition(position);
                // Stored on every click, so tapping the selected option again rewrites the same
                // id.
                answers.put(0, choice.id);
                setAnswerTag(answers);
                // Only a new selection unchecks the others, clears the question background and
                // redraws. Tapping the option that is already checked skips this.
                if (!choice.checked) {
                    for (int i = 0; i < choices.size(); i++) {
                        choices.get(i).checked = false;
                    }
                    choice.checked = true;

                    questionView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.full_transperent));

                    SelectorAdapter selectorAdapter = (SelectorAdapter) answerView.getAdapter();
                    selectorAdapter.notifyDataSetChanged();
                }

                // When itemClickListener is non-null, it gets the click after the answer is saved
                // and the grid refreshed.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // A zero cache color hint lets the grid draw with a transparent background while
        // scrolling.
        answerView.setCacheColorHint(0);
    }

    private ArrayList<Choice> buildItems(String[] items, int[] ids) {
        ArrayList<Choice> ret = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // ids must be at least as long as items, otherwise this throws
            // ArrayIndexOutOfBoundsException. Extra ids are ignored.
            Choice choice = new Choice(ids[i], items[i], false);
            ret.add(choice);
        }

        return ret;
    }

    private void init(Context context) {
        inflate(context, R.layout.answer_single_choice_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        questionView = (ExtendedTextView) findViewById(R.id.question_view);
        answerView = (GridView) findViewById(R.id.answer_view);
        answers = new SparseArray<>(1);
        setTag(answers);
    }

    public int getIndex() {
        return index;
    }

    public ExtendedTextView getQuestionView() {
        return questionView;
    }

    public void setAnswerTag(Object tag) {
        super.setTag(tag);
    }

    public void setChoices(String[] texts, int[] ids) {
        // With a null array the grid is left unsized and without an adapter.
        if (texts == null || ids == null) return;
        ArrayList<Choice> choices = buildItems(texts, ids);
        // Counts rows at two options per row, rounding up. Five choices give 5 / 2 + 5 % 2 = 2 + 1
        // = 3 rows, and the grid becomes three item heights tall, so every row shows without
        // scrolling.
        int resultHeight = choices.size() / 2 + choices.size() % 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.feedback_item_height) * resultHeight);
        answerView.setLayoutParams(params);
        bindItems(choices);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setQuestion(int index, int question) {
        String title = index + ". " + getResources().getString(question);
        questionView.setText(title);
        this.setId(index);
    }

    public class Choice {
        /**
         * This id, not the list position, is what gets stored as the answer. The -1 default is
         * always overwritten by the constructor.
         */
        public int id = -1;
        public String text = "";
        public boolean checked = false;

        public Choice(int id, String text, boolean checked) {
            this.id = id;
            this.text = text;
            this.checked = checked;
        }
    }

    /**
     * Draws each option as its text plus a radio icon, focused when checked. Rows are reused
     * through the ViewHolder kept in each row's tag.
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
}
