/*
 * Feeds an array of RegistryLayout.CardType entries to an AdapterView, with one row per array
 * element showing that entry's titleRes. Rows are recycled: the text view found when a row is
 * first inflated is stored as the row's tag, so reused rows skip the lookup.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

public class CardTypeAdapter extends BaseAdapter {
    private RegistryLayout.CardType[] cardTypes;
    private LayoutInflater inflater;

    /**
     * The array is held as given, and its length sets getCount.
     */
    public CardTypeAdapter(Context context, RegistryLayout.CardType[] dates) {
        this.cardTypes = dates;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cardTypes.length;
    }

    @Override
    public RegistryLayout.CardType getItem(int position) {
        return cardTypes[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow array order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegistryLayout.CardType data = getItem(position);
        ExtendedTextView tvDate;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_spinner_item_ticket, parent, false);
            tvDate = (ExtendedTextView) convertView.findViewById(R.id.simple_textview_item_ticket);
            convertView.setTag(tvDate);
        } else {
            tvDate = (ExtendedTextView) convertView.getTag();
        }

        tvDate.setText(data.titleRes);
        return convertView;

    }
}
