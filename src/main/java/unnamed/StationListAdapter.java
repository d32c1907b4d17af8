package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a MapPlace list that may be null. In that case it shows zero rows.
 */
public class StationListAdapter extends BaseAdapter {

    private List<MapPlace> items;

    /**
     * The list is stored as given, so addItems appends to the caller's list.
     */
    public StationListAdapter(List<MapPlace> items) {
        super();
        this.items = items;
    }

    /**
     * Creates the list on first use when none was given. The objects argument must not be null.
     */
    public void addItems(List<MapPlace> objects) {
        if (items == null) {
            items = new ArrayList<MapPlace>();
        }

        items.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public MapPlace getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<MapPlace> objects) {
        items = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports 0, so getItem and getView are never reached for it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MapPlace item = getItem(position);
        final ViewHolder holder;

        // A new row is inflated only when there is no recycled view. The holder is kept in the tag
        // so later binds skip findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lookup_bus_station_item, parent, false);
            holder = new ViewHolder();
            holder.stationName = (ExtendedTextView) convertView.findViewById(R.id.bus_station_name);
            holder.streetName = (ExtendedTextView) convertView.findViewById(R.id.bus_station_street_name);
            holder.passRouter = (ExtendedTextView) convertView.findViewById(R.id.bus_station_pass_router);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.stationName.setText(item.name2);
        holder.stationName.setSingleLine();

        // The street-name row is hidden on every bind, including recycled rows.
        holder.streetName.setVisibility(View.GONE);
        // Adds a space after each comma in phone, so "01,02" becomes "01, 02". A null phone throws
        // here.
        holder.passRouter.setText(item.phone.replace(",", ", "));
        holder.passRouter.setSingleLine();

        return convertView;
    }

    private class ViewHolder {
        private ExtendedTextView stationName;
        private ExtendedTextView streetName;
        private ExtendedTextView passRouter;
    }

}
