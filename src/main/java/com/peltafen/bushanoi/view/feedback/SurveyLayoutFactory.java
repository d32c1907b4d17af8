/*
 * Builds survey question views, checks the answers given in them and packs those answers into one
 * byte packet. createSurveyLayout maps question types 1 to 9 to single-choice, free-text or
 * multi-choice layouts. validateAnswers reads each layout's tag as a SparseArray of selections,
 * flags unanswered questions and, when all are valid, returns one byte array per question type.
 * encodeAnswers then lays those arrays out in a fixed order behind a route id.
 */
package com.peltafen.bushanoi.view.feedback;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.PacketReader;

public class SurveyLayoutFactory {

    /**
     * Sets the question text and choices for the given type and passes questionId to the layout.
     * Types 1 to 5 share one pair of answer title and value arrays and differ only in question
     * text.
     */
    public static ViewGroup createSurveyLayout(Context context, int questionId, int questionType) {

        switch (questionType) {
            case 1: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_1);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_title),
                    context.getResources().getIntArray(R.array.answer_value));
                return layout;
            }
            case 2: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_2);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_title),
                    context.getResources().getIntArray(R.array.answer_value));
                return layout;
            }
            case 3: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_3);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_title),
                    context.getResources().getIntArray(R.array.answer_value));
                return layout;
            }
            case 4: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_4);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_title),
                    context.getResources().getIntArray(R.array.answer_value));
                return layout;
            }
            case 5: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_5);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_title),
                    context.getResources().getIntArray(R.array.answer_value));
                return layout;
            }
            case 6: {
                NoteAnswerLayout layout = new NoteAnswerLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_6);
                return layout;
            }
            case 7: {
                SingleChoiceLayout layout = new SingleChoiceLayout(context);
                layout.setQuestion(questionId, R.string.feedback_survey_question_7);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.answer_price_title),
                    context.getResources().getIntArray(R.array.answer_price_value));
                return layout;
            }
            case 8: {
                // Types 8 and 9 share the question text and gender choices and differ only in
                // their checkmark items.
                MultiChoiceLayout layout = new MultiChoiceLayout(context);
                layout.setQuestion(questionId, R.string.question_sexual);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.feedback_test_gender_array),
                    context.getResources().getIntArray(R.array.feedback_test_gender_value));
                layout.setCheckmarkItems(context.getResources().getStringArray(R.array.answer_sexual));
                return layout;
            }
            case 9: {
                MultiChoiceLayout layout = new MultiChoiceLayout(context);
                layout.setQuestion(questionId, R.string.question_sexual);
                layout.setChoices(
                    context.getResources().getStringArray(R.array.feedback_test_gender_array),
                    context.getResources().getIntArray(R.array.feedback_test_gender_value));
                layout.setCheckmarkItems(context.getResources().getStringArray(R.array.answer_theft));
                return layout;
            }
            default:
                // Any other type yields null, so callers must check the result.
                return null;
        }
    }

    /**
     * Writes the route id as an int, then one byte each for types 1 to 5, a short note length and
     * the note bytes, one byte for type 7, and five bytes each for types 8 and 9. Missing answers
     * are padded to the same width so later fields keep their offsets. The sizes assume one-byte
     * single-choice answers and five-byte multi-choice answers.
     */
    public static byte[] encodeAnswers(int routeId, SparseArray<byte[]> answers) {

        int noteLength = 0;
        byte[] note = answers.get(6);
        if (null != note) {
            noteLength = note.length;
        }

        // 4 for the route id, 5 for types 1 to 5, 2 for the note length, 1 for type 7 and 5 + 5
        // for types 8 and 9, plus the note; a 10-byte note gives 32.
        PacketReader writer = PacketReader.allocate(4 + 5 + 2 + 1 + 5 + 5 + noteLength);

        writer.writeInt(routeId);

        for (int questionType = 1; questionType <= 5;
                questionType ++) {
            byte[] answer = answers.get(questionType);
            if (null != answer) {
                writer.writeBytes(answer);
            } else {
                writer.pad(1);
            }
        }

        // The length is written even without a note, as 0, so the field is always present.
        writer.writeShort((short) noteLength);
        if (null != note) {
            writer.writeBytes(note);
        }

        byte[] priceAnswer = answers.get(7);
        if (null == priceAnswer) {
            writer.pad(1);
        } else {
            writer.writeBytes(priceAnswer);
        }

        for (int questionType = 8; questionType <= 9; questionType ++) {
            byte[] answer = answers.get(questionType);
            if (null != answer) {
                writer.writeBytes(answer);
            } else {
                writer.pad(5);
            }
        }

        return writer.toByteArray();
    }

    /**
     * Every type in questions must have a layout in answers, and each layout's first child is its
     * title, which gets a red border when unanswered and a transparent background otherwise.
     * Returns null and scrolls to the highest invalid question when any check fails.
     */
    public static SparseArray<byte[]> validateAnswers(Context context, int[] questions,
            SparseArray<ViewGroup> answers, ScrollView scrollView) {

        SparseArray<byte[]> validAnswers = new SparseArray<>();

        // Starting at the largest int lets the first invalid layout's top replace it; the smallest
        // top kept is the question nearest the top of the scroll content.
        int invalidTop = Integer.MAX_VALUE;
        boolean isAllValid = true;

        for (int i = 0; i < questions.length; i++) {
            int questionType = questions[i];
            ViewGroup layout = answers.get(questionType);
            View titleLayout = layout.getChildAt(0);

            Object object = layout.getTag();
            // Layouts whose tag is not a SparseArray are skipped entirely: neither flagged nor
            // added to the result.
            if (!(object instanceof SparseArray)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            SparseArray<Object> selectedAnswers = (SparseArray<Object>) object;
            if (selectedAnswers.size() <= 0) {
                titleLayout.setBackgroundResource(R.drawable.validate_border_red_bkg);
                if (invalidTop > layout.getTop()) {
                    invalidTop = layout.getTop();
                }
                isAllValid = false;
                continue;
            } else {
                titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.full_transperent));
            }

            // One byte per item index, with unselected indexes left at 0; five items with
            // selections {0: 2, 3: 1} give {2, 0, 0, 1, 0}. A value of 0 at index 0 marks the
            // question invalid, though its array is still stored.
            if (layout instanceof MultiChoiceLayout) {
                int itemCount = ((MultiChoiceLayout) layout).getItemCount();
                byte[] answer = new byte[itemCount];
                for (int j = 0; j < itemCount; j++) {
                    Object value = selectedAnswers.get(j);
                    if (null == value) {
                        answer[j] = 0x00;
                    } else {
                        int valueInt = (Integer) value;
                        if ((j == 0) && (valueInt == 0)) {
                            titleLayout.setBackgroundResource(R.drawable.validate_border_red_bkg);
                            if (invalidTop > layout.getTop()) {
                                invalidTop = layout.getTop();
                            }
                            isAllValid = false;
                        } else {
                            answer[j] = (byte) valueInt;
                        }
                    }
                }
                validAnswers.put(questionType, answer);
            } else if (layout instanceof NoteAnswerLayout) {
                // The note text is stored as its bytes in the platform default charset.
                validAnswers.put(questionType, ((String) selectedAnswers.valueAt(0)).getBytes());
            } else {
                // Other layouts hold one Integer selection, narrowed to a single byte.
                validAnswers.put(questionType,
                    new byte[] { (byte) (int) (Integer) selectedAnswers.valueAt(0) });
            }
        }

        if (!isAllValid) {
            scrollView.smoothScrollTo(0, invalidTop);
        }

        return isAllValid ? validAnswers : null;
    }
}
