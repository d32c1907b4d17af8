/*
 * Adapts a list of help entries to rows showing an icon and a title. getView inflates a row only
 * when no recycled view is given. It caches the row's two child views in a holder stored as the
 * view's tag, so reused rows skip the lookups.
 */
package com.peltafen.bushanoi.view.help;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Help;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.image.RecyclingImageView;

import java.util.List;

public class HelpListAdapter extends BaseAdapter {
    private Activity activity;

    private List<Help> helpItems;

    public HelpListAdapter(Activity act, List<Help> items) {
        helpItems = items;
        activity = act;
    }

    @Override
    public Help getItem(int position) {
        return helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public int getCount() {
        return helpItems.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HelpItemHolder holder;
        Help item = getItem(position);
        LayoutInflater inflater = activity.getLayoutInflater();

        if (view == null) {
            view = inflater.inflate(R.layout.help_list_item, parent, false);
            holder = new HelpItemHolder();
            holder.nameView = view.findViewById(R.id.help_item_name);
            holder.iconView = view.findViewById(R.id.help_icon_img);

            view.setTag(holder);
        } else {
            holder = (HelpItemHolder) view.getTag();
        }

        // A non-empty phone field is handed to loadImage. Otherwise the launcher icon is set,
        // which also replaces any image left on a recycled row.
        if (!TextUtils.isEmpty(item.phone)) {
            holder.iconView.loadImage(item.phone);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_launcher);
        }
        holder.nameView.setText(item.title);
        return view;
    }

    private class HelpItemHolder {
        private ExtendedTextView nameView;
        private RecyclingImageView iconView;
    }
}
