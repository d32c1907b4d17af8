package com.peltafen.bushanoi.view.ticket;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.registry.RegistryLayout;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.RegistryEditText;

/**
 * Text fields the card type asks for (RegistryLayout.TickerInfo: address, school, school year,
 * company). What is typed goes to formState.imageNames under the TickerInfo ordinal, which the
 * registration request reads. A field flagged required by the form check gets the red border.
 */
public class TicketInfoAdapter extends BaseAdapter {
    private final TicketActivity activity;
    private final RegistryLayout.FormState formState;

    public TicketInfoAdapter(TicketActivity activity, RegistryLayout.FormState formState) {
        this.activity = activity;
        this.formState = formState;
    }

    @Override
    public int getCount() {
        return formState.cardType.tickerInfos.length;
    }

    @Override
    public RegistryLayout.TickerInfo getItem(int position) {
        return formState.cardType.tickerInfos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegistryEditText field;
        if (convertView instanceof RegistryEditText) {
            field = (RegistryEditText) convertView;
            // The watcher of the row's previous item must not see the text set below.
            TextWatcher old = (TextWatcher) field.getTag();
            field.getEditText().removeTextChangedListener(old);
        } else {
            field = new RegistryEditText(activity);
        }
        final RegistryLayout.TickerInfo info = getItem(position);
        ExtendedEditText editText = field.getEditText();
        editText.setMaxLines(info.maxCount);
        field.setHint(info.getTitleRes());
        String value = formState.imageNames.get(info.ordinal());
        field.setText(value == null ? "" : value);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                formState.imageNames.put(info.ordinal(), s.toString().trim());
            }
        };
        editText.addTextChangedListener(watcher);
        field.setTag(watcher);
        field.setEditBackground(ContextCompat.getDrawable(activity,
                info.required ? R.drawable.stroke_red_bkg : R.drawable.line_bottom_gray_bkg));
        return field;
    }
}
