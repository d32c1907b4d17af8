/*
 * Shows a list of SelectorItem objects as rows that pair each item's text with a radio image
 * picked from its selected flag. Rows are recycled: getView inflates a new row only when no old
 * one is passed in, and keeps its child views in a holder stored in the row's tag. The adapter
 * keeps the list it was given, so selection changes made on those same items appear after
 * notifyDataSetChanged.
 */
package com.peltafen.bushanoi.view.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class FeedbackSelectorAdapter extends BaseAdapter {

    private List<SelectorItem> items;

    public FeedbackSelectorAdapter(List<SelectorItem> items) {
        this.items = items;
    }

    @Override
    public SelectorItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a row rather than a particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelectorItem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.feedback_selector_list_items, parent, false);
            holder = new ViewHolder();
            holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name_tv);
            holder.radioView = (ImageView) convertView.findViewById(R.id.selector_rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.getText());

        // Both branches set an image because a recycled row may still show the previous item's
        // state.
        if (item.isSelected()) {
            holder.radioView.setImageResource(R.drawable.ic_radiofocus);
        } else {
            holder.radioView.setImageResource(R.drawable.ic_radio);
        }
        return convertView;
    }

    private class ViewHolder {

        private ExtendedTextView nameView;
        private ImageView radioView;
    }

}
