/*
 * Shows one question with a free-text field. The typed text is kept as the answer under key 0 of a
 * SparseArray that is also the view's tag. The touch listener lets the field scroll its own text
 * inside a scrolling parent, and the text watcher keeps the answer in step with each edit.
 */
package com.peltafen.bushanoi.view.feedback;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;

public class NoteAnswerLayout extends LinearLayout implements TextWatcher {

    private ExtendedTextView questionView;
    private ExtendedEditText notesInput;
    private int index;
    private SparseArray<Object> answers;

    public NoteAnswerLayout(Context context) {
        super(context);
        init(context);
    }

    public NoteAnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.answer_note_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        questionView = (ExtendedTextView) findViewById(R.id.question_view);
        notesInput = (ExtendedEditText) findViewById(R.id.answer_notes);
        notesInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Stops ancestors from taking over the gesture while a finger is on the field. The
                // claim is lifted on ACTION_UP, and returning false leaves the field's own touch
                // handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Masking strips the pointer index bits, so the action matches even for
                // multi-touch events.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });
        notesInput.addTextChangedListener(this);
        // Capacity hint of one, since only key 0 is used.
        answers = new SparseArray<>(1);
        setTag(answers);
    }

    public String getNotes() {
        return notesInput.getText().toString();
    }

    public int getIndex() {
        return index;
    }

    public void setAnswerTag(Object tag) {
        super.setTag(tag);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setQuestion(int index, int question) {
        // Builds a numbered title such as '2. ' followed by the question string, and the view id
        // becomes that same number.
        String title = index + ". " + getResources().getString(question);
        questionView.setText(title);
        this.setId(index);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text is stored and the question background is cleared. Emptying the field
        // removes key 0, and the tag shows this because it holds the same array.
        if (s.length() > 0) {
            questionView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.full_transperent));
            answers.put(0, s.toString());
            setAnswerTag(answers);
        } else {
            answers.delete(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
