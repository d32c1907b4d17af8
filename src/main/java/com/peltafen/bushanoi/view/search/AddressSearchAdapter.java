/*
 * Lists address suggestions for the search activity, one row per AddressSuggestion in the list
 * passed in, which the adapter keeps by reference rather than copying. getView inflates a row
 * once, caches its child views in a ViewHolder stored as the view tag, and reads them back when
 * the row is reused. It then rebinds the icon, texts and visibilities on every call so that
 * nothing from a recycled row survives.
 */
package com.peltafen.bushanoi.view.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.util.List;

public class AddressSearchAdapter extends BaseAdapter {
    protected class ViewHolder {
        private ImageView icon;
        private ExtendedTextViewBold nameView;
        private ExtendedTextView addressView;
        private ImageView deleteButton;
    }

    /**
     * Supplies the layout inflater for new rows.
     */
    private SearchAddressActivity activity;
    private List<AddressSuggestion> items;
    /**
     * Resolved once in the constructor so that each bind reuses the same colour instead of looking
     * it up per row.
     */
    private int tintColor;

    public AddressSearchAdapter(SearchAddressActivity activity, List<AddressSuggestion> items) {
        this.activity = activity;
        this.items = items;
        this.tintColor = ContextCompat.getColor(activity, R.color.search_route_item_recent_icon_tint);
    }

    @Override
    public AddressSuggestion getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AddressSuggestion suggestion = getItem(position);

        LayoutInflater infalInflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (null == convertView) {
            convertView = infalInflater.inflate(R.layout.book_address_search_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.address_type_btn);
            holder.nameView = (ExtendedTextViewBold) convertView.findViewById(R.id.location_name);
            holder.addressView = (ExtendedTextView) convertView.findViewById(R.id.fomarted_address);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.address_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(R.drawable.ic_my_location);
        holder.icon.setColorFilter(tintColor);
        // Chooses the row shape: with a primary text the row shows name over address; with an
        // empty primary text the secondary text moves into the bold name line and the address line
        // is hidden, e.g. primary "" and secondary "Main St" gives a single-line row reading "Main
        // St".
        if (!suggestion.primaryText.toString().isEmpty()) {
            holder.nameView.setText(suggestion.primaryText);
            holder.addressView.setText(suggestion.secondaryText);
            holder.addressView.setVisibility(View.VISIBLE);
        }else {
            holder.nameView.setText(suggestion.secondaryText);
            holder.addressView.setVisibility(View.GONE);
        }

        // The delete control is hidden on every row of this adapter.
        holder.deleteButton.setVisibility(View.GONE);
        return convertView;
    }
}
