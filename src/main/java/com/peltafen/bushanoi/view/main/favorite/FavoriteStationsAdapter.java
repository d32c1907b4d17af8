/*
 * Supplies list rows for favourite stations. Each row shows a star, the station title, an optional
 * address line and a remove icon. Rows are recycled through a ViewHolder. The remove icon reports
 * the row's Place to the caller's click listener by putting the Place in the clicked view's tag.
 * The adapter holds the caller's list itself, so a caller that changes that list and calls
 * setStations or addStations sees the change on screen.
 */
package com.peltafen.bushanoi.view.main.favorite;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Place;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStationsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Place> stations;
    private View.OnClickListener clickListener;
    /**
     * Both colours are resolved once in the constructor and reused as tints for every row.
     */
    private final int grayColor;
    private final int inactiveStarColor;

    /**
     * The list reference is stored as given and may be null. getCount treats null as an empty
     * list.
     */
    public FavoriteStationsAdapter(Activity activity, List<Place> stations, View.OnClickListener clickListener) {
        grayColor = ContextCompat.getColor(activity, R.color.gray_main);
        inactiveStarColor = ContextCompat.getColor(activity, R.color.favorite_station_star_tint_inactive);
        this.inflater = activity.getLayoutInflater();
        this.stations = stations;
        this.clickListener = clickListener;
    }

    /**
     * Creates a list on first use, so adding to an adapter built with null works. Row views are
     * refreshed afterwards.
     */
    public void addStations(List<Place> list) {
        if (stations == null) {
            stations = new ArrayList<Place>();
        }
        stations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Place getItem(int position) {
        return stations.get(position);
    }

    public void setStations(List<Place> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so getItem is never reached when there are no stations.
        return stations != null ? stations.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // IDs are row positions, so they change when an earlier station is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Place place = getItem(position);
        // A new row inflates its layout once and stores the looked-up views in a holder. A
        // recycled row reuses that holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_station_item, parent, false);
            holder = new ViewHolder();
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.favorite_station_item_icon_left);
            holder.icon = (ImageView) convertView.findViewById(R.id.favorite_station_item_icon);
            holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.favorite_station_item_name);
            holder.streetView = (ExtendedTextView) convertView.findViewById(R.id.favorite_station_item_street);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icons, tints and the listener are set on every bind because a recycled row still holds
        // another station's state.
        holder.leftIcon.setImageResource(R.drawable.ic_star);
        holder.leftIcon.setColorFilter(inactiveStarColor);
        holder.icon.setImageResource(R.drawable.ic_remove_item);
        holder.icon.setColorFilter(grayColor);
        // A new listener is created per bind so it captures this row's Place. The Place is put in
        // the icon's tag just before forwarding, which is how the caller learns which station to
        // remove.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(place);
                clickListener.onClick(view);
            }
        });
        holder.nameView.setText(place.title);
        // An empty or null address hides the second line instead of leaving a blank row.
        if (!TextUtils.isEmpty(place.address)) {
            holder.streetView.setVisibility(View.VISIBLE);
            holder.streetView.setText(place.address);
        } else {
            holder.streetView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView leftIcon, icon;
        private ExtendedTextView nameView, streetView;
    }
}
