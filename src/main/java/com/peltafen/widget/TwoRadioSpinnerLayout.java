/*
 * Shows a titled pair of radio buttons and a card-type spinner section that is visible only while
 * one chosen radio is checked. selectedRadioId names that radio: the first one by default, or
 * whichever selectRadio picks. setSpinnerVisibleFor compares it with the checked id, both after
 * inflation and from the group's change listener. Each time the section is revealed, bindSpinner
 * rebuilds the adapter from cardTypes, or shows the empty-data text when none were set.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.registry.CardTypeAdapter;
import com.peltafen.bushanoi.view.ticket.registry.RegistryLayout;

public class TwoRadioSpinnerLayout extends LinearLayout {

    private Context context;

    private ExtendedTextView emptyDataText;
    private ExtendedTextView titleText;
    private RadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private LinearLayout spinnerLayout;
    private ExtendedTextView spinnerTitle;
    private Spinner spinner;
    private RegistryLayout.CardType[] cardTypes;

    public int radio1Id = R.id.register_radio_1;
    public int radio2Id = R.id.register_radio_2;

    /**
     * Id of the radio whose checking reveals the spinner section. It is not necessarily the radio
     * that is currently checked.
     */
    private int selectedRadioId = radio1Id;

    public TwoRadioSpinnerLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TwoRadioSpinnerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        inflate(context, R.layout.two_radio_spinner_layout, this);
        emptyDataText = (ExtendedTextView) findViewById(R.id.radio_spinner_emptydata);

        titleText = (ExtendedTextView) findViewById(R.id.register_radio_title);

        radioGroup = (RadioGroup) findViewById(R.id.register_radio_group);
        radio1 = (RadioButton) findViewById(radio1Id);
        radio2 = (RadioButton) findViewById(radio2Id);


        spinnerLayout = (LinearLayout) findViewById(R.id.spinner_linearlayout);
        spinner = (Spinner) findViewById(R.id.spinner_body);
        spinnerTitle = (ExtendedTextView) findViewById(R.id.spinner_title);

        // Syncs the section with the inflated checked state. With nothing checked the group
        // reports -1, which matches neither radio id, so the section starts hidden.
        setSpinnerVisibleFor(radioGroup.getCheckedRadioButtonId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ids other than the two radios fall through the switch and change nothing.
                if(group == getRadioGroup())
                    switch (checkedId)
                    {
                        case R.id.register_radio_1:
                        {
                            setSpinnerVisibleFor(R.id.register_radio_1);
                            break;
                        }

                        case R.id.register_radio_2:
                        {
                            setSpinnerVisibleFor(R.id.register_radio_2);
                            break;
                        }
                    }
            }
        });
    }

    private void bindSpinner()
    {
        // Null means setCardTypes has not supplied data. An empty array still takes the else
        // branch and gets an adapter with no rows.
        if(cardTypes == null)
        {
            emptyDataText.setVisibility(VISIBLE);
            spinner.setVisibility(GONE);
        }
        else
        {
            emptyDataText.setVisibility(GONE);
            spinner.setVisibility(VISIBLE);
            // A new adapter is built on each call, including every time setSpinnerVisibleFor shows
            // the section again.
            CardTypeAdapter mySpinnerAdapter = new CardTypeAdapter(context, cardTypes);
            spinner.setAdapter(mySpinnerAdapter);
        }
    }

    public
    void setSpinnerVisibleFor(int radioId)
    {
        // Example: with selectedRadioId set to the second radio, checking the second radio binds
        // and shows the section, and checking the first hides it.
        if(selectedRadioId == radioId)
        {
            bindSpinner();
            spinnerLayout.setVisibility(VISIBLE);
        }
        else
            spinnerLayout.setVisibility(GONE);
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void selectRadio(int position){
        // Position 1 picks the first radio, and every other value, including 0, picks the second.
        // The call below then reapplies visibility for the radio that is currently checked.
        if(position == 1) {
            selectedRadioId = radio1Id;
        }

        else {
            selectedRadioId = radio2Id;
        }
        setSpinnerVisibleFor(radioGroup.getCheckedRadioButtonId());
    }

    public void setCardTypes(RegistryLayout.CardType[] cardTypes) {
        this.cardTypes = cardTypes;
        bindSpinner();
    }
    public void setSpinnerSelection(int position)
    {
        spinner.setSelection(position);
    }

    public void setRadio1Text(@StringRes int idString) {
        radio1.setText(idString);
        // Checking the first radio fires the group listener, so setting this text also updates the
        // section's visibility.
        radio1.setChecked(true);
    }

    public void setRadio2Text(@StringRes int idString) {
        radio2.setText(idString);
    }

    public void setSpinnerTitle(@StringRes int idString) {
        spinnerTitle.setText(idString);
    }

    public void setTitleText(@StringRes int idString) {
        titleText.setText(idString);
    }
}
