/*
 * Shows a titled radio pair and a fleet picker row that appears only while the radio named by
 * selectedRadioId is checked. selectRadio runs after inflation and from the group's change
 * listener. It either reveals the row and refreshes its text, icon and underline, or hides the row
 * and clears the picked fleet. Tapping the row opens a FleetSearchDialog through the
 * TicketActivity given to setActivity; the picked fleet's name is shown and its id is kept in
 * selectedPosition.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.bushanoi.view.ticket.registry.FleetSearchDialog;
import com.peltafen.sql.bo.Fleet;

import java.util.ArrayList;

import unnamed.FleetDao;

public class TwoRadioTextLayout extends LinearLayout {

    private Context context;

    private ExtendedTextView fleetText;
    private ImageView fleetIcon;
    private View redLine, grayLine;
    private ExtendedTextView radioTitle;
    private RadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private LinearLayout fleetLayout;
    private ExtendedTextView spinnerTitle;
    private TicketActivity activity;
    private ArrayList<Fleet> items;

    public int radio1Id = R.id.register_radio_1;
    public int radio2Id = R.id.register_radio_2;

    /**
     * Holds the fleetId of the picked fleet, not a list index. -1 means no fleet is picked.
     */
    private int selectedPosition = -1;
    private int selectedRadioId = radio1Id;

    /**
     * Applied at once by setRedLineVisible and reapplied when selectRadio reveals the row. Hiding
     * the row forces the gray line regardless of this flag.
     */
    private boolean redLineVisible = false;

    public TwoRadioTextLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TwoRadioTextLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    private
    void hideView(View v) {
        v.setVisibility(GONE);
    }

    private void updateLines()
    {
        if(redLineVisible) {
            redLine.setVisibility(VISIBLE);
            grayLine.setVisibility(GONE);
        }
        else
        {
            redLine.setVisibility(GONE);
            grayLine.setVisibility(VISIBLE);
        }
    }

    private void initViews()
    {
        inflate(context, R.layout.two_radio_text_layout, this);
        fleetText = (ExtendedTextView) findViewById(R.id.register_text_fleet);
        fleetIcon = (ImageView) findViewById(R.id.register_icon_fleet);
        redLine = findViewById(R.id.line_red);
        grayLine = findViewById(R.id.line_gray);
        radioTitle = (ExtendedTextView) findViewById(R.id.register_radio_title);
        radioGroup = (RadioGroup) findViewById(R.id.register_radio_group);
        radio1 = (RadioButton) findViewById(radio1Id);
        radio2 = (RadioButton) findViewById(radio2Id);
        fleetLayout = (LinearLayout) findViewById(R.id.fleet_in_radio_linearlayout);
        spinnerTitle = (ExtendedTextView) findViewById(R.id.spinner_title);

        // Runs before the listener is attached, to sync the row with the inflated checked state.
        // If nothing is checked the id is -1, which hides the row.
        selectRadio(radioGroup.getCheckedRadioButtonId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(group == getRadioGroup())
                    switch (checkedId)
                    {
                        case R.id.register_radio_1:
                        {
                            selectRadio(R.id.register_radio_1);
                            break;
                        }

                        case R.id.register_radio_2:
                        {
                            selectRadio(R.id.register_radio_2);
                            break;
                        }
                    }
            }
        });

        fleetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFleetDialog();
            }
        });
    }

    private
    void updateFleetViews() {
        if (fleetText.getText().toString().length() == 0) {
            fleetText.setVisibility(VISIBLE);
            fleetIcon.setVisibility(GONE);
        } else {
            fleetText.setVisibility(GONE);
            fleetIcon.setVisibility(VISIBLE);
        }
    }

    public
    void selectRadio(int radioId){
        // radioId is the id of the checked radio, compared against selectedRadioId. Callers pass
        // the group's checked id, not a position.
        if(selectedRadioId == radioId) {
            updateFleetViews();
            fleetLayout.setVisibility(VISIBLE);
            updateLines();
        }
        else {
            hideView(fleetLayout);
            // Hiding the row drops any picked fleet, so getSelectedPosition returns -1 until the
            // user picks again.
            selectedPosition = -1;
            redLine.setVisibility(GONE);
            grayLine.setVisibility(VISIBLE);

        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }


    public void setSelectedRadio(int position){
        // Position 1 picks the first radio and any other value the second. The row is then
        // resynced with whichever radio is checked.
        if(position == 1) {
            selectedRadioId = radio1Id;
        }

        else {
            selectedRadioId = radio2Id;
        }
        selectRadio(radioGroup.getCheckedRadioButtonId());
    }

    public
    void setActivity(TicketActivity activity) {
        this.activity = activity;
    }

    public void setRedLineVisible(boolean isVisible) {
        this.redLineVisible = isVisible;
        updateLines();
    }

    public void setRadio1Text(@StringRes int idString) {
        radio1.setText(idString);
    }

    public void setRadio2Text(@StringRes int idString) {
        radio2.setText(idString);
        // Checking the second radio fires the group listener, so setting this text also runs
        // selectRadio for it.
        radio2.setChecked(true);
    }

    public void setSpinnerTitle(@StringRes int idString) {
        spinnerTitle.setText(idString);
    }

    public void setRadioTitle(@StringRes int idString) {
        radioTitle.setText(idString);
    }


    public
    void showFleetDialog() {
        // Fleets are loaded once and then reused, but a null or empty list is loaded again on the
        // next open. setActivity must be called first, because both the DAO and the dialog use
        // activity.
        if (items == null || items.size() == 0)
            items = new FleetDao(activity).getAll();

        activity.showDialog(FleetSearchDialog.newInstance(items,
                new AdapterView.OnItemClickListener() {

                    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                        // The dialog's adapter items are Fleet objects. The picked one's fleetId
                        // goes into selectedPosition, which callers read back through
                        // getSelectedPosition.
                        final Fleet itemAtPosition = (Fleet) adapterView.getItemAtPosition(position);
                        fleetText.setText(itemAtPosition.name);
                        fleetText.setVisibility(VISIBLE);
                        fleetIcon.setVisibility(GONE);
                        selectedPosition = itemAtPosition.fleetId;
                    }
                }));
    }


}
