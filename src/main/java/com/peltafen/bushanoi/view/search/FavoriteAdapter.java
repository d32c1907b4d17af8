/*
 * Shows saved favourite addresses as list rows with a tinted star icon, the saved name and, when
 * present, the street. The list is held by reference and indexed directly by position. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and resets the icon, name and
 * street visibility on every bind.
 */
package com.peltafen.bushanoi.view.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.model.SavedAddress;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class FavoriteAdapter  extends BaseAdapter {
    /**
     * Taken from the activity once so that rows can be inflated without keeping the activity
     * itself.
     */
    private LayoutInflater inflater;
    private List<SavedAddress> favorites;

    public FavoriteAdapter(Activity activity, List<SavedAddress> favorites) {
        this.tintColor = ContextCompat.getColor(activity, R.color.search_route_item_recent_icon_tint);
        this.inflater = activity.getLayoutInflater();
        this.favorites = favorites;
    }

    private class ViewHolder {
        private ImageView icon;
        private ExtendedTextView nameView;
        private ExtendedTextView streetView;
    }

    /**
     * Icon tint resolved in the constructor; it is final, so it must be assigned there even though
     * the constructor appears above its declaration.
     */
    private final int tintColor;

    @Override
    public SavedAddress getItem(int pos) {
        return favorites.get(pos);
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position is used as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SavedAddress favorite = getItem(position);

        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.search_route_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.search_favorite_item_icon);
            holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.search_favorite_item_name);
            holder.streetView = (ExtendedTextView) convertView.findViewById(R.id.search_favorite_item_street);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(R.drawable.ic_star);
        holder.icon.setColorFilter(tintColor);

        holder.nameView.setText(favorite.name);
        // TextUtils.isEmpty is true for both null and "", so a favourite without a street
        // collapses to the name line only. Visibility is set in both branches because a recycled
        // row may still carry the other state.
        if (!TextUtils.isEmpty(favorite.address.street)) {
            holder.streetView.setVisibility(View.VISIBLE);
            holder.streetView.setText(favorite.address.street);
        } else {
            holder.streetView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
