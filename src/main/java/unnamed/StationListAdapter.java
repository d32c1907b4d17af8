/*
 * Binds MapPlace stations into a single row layout for two hosts: a LoadMoreRecyclerView item
 * adapter and a ListView ListAdapter. Both paths share createItemViewHolder and
 * bindItemViewHolder, and getView keeps the ViewHolder in the row's tag so it can be reused.
 * Changes made through addItems or setItems go through notifyChanged, which signals both the
 * RecyclerView observers and the separate DataSetObservable kept for ListView observers.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a MapPlace list that may be null. In that case it shows zero rows.
 * Station lookup lists are RecyclerViews (LoadMoreRecyclerView) and route searching's station list
 * is a ListView, so it serves both with the same row binding.
 */
public class StationListAdapter extends LoadMoreRecyclerView.ItemAdapter<MapPlace> implements ListAdapter {

    /**
     * ListView observers are kept here because ListAdapter's register and unregister calls are
     * separate from RecyclerView's own observer mechanism.
     */
    private final DataSetObservable listObservers = new DataSetObservable();
    private View.OnClickListener nameClickListener;

    public StationListAdapter(List<MapPlace> items) {
        super(items);
    }

    /**
     * nameClickListener, if not null, gets taps on a row's station name, with the MapPlace as the
     * view's tag; a tap elsewhere on the row goes to the item click listener.
     */
    public StationListAdapter(List<MapPlace> items, Activity activity, View.OnClickListener nameClickListener) {
        super(items);
        this.nameClickListener = nameClickListener;
    }

    public void addItems(List<MapPlace> objects) {
        // A null list is replaced by an empty one before appending, so adding works on an adapter
        // built with null; objects itself must be non-null.
        if (items == null) {
            items = new ArrayList<MapPlace>();
        }

        items.addAll(objects);
        notifyChanged();
    }

    public void setItems(List<MapPlace> objects) {
        // The given list is stored as it is, not copied, so the adapter and the caller share the
        // same list.
        items = objects;
        notifyChanged();
    }

    private void notifyChanged() {
        // Both notifications are needed: notifyDataSetChanged reaches a RecyclerView, and
        // listObservers reaches a ListView.
        notifyDataSetChanged();
        listObservers.notifyChanged();
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when rows are added or replaced.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lookup_bus_station_item, parent, false));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row inflates a holder and stores it in the tag, while a recycled row takes its
        // holder back from the tag, so both paths bind the same way.
        if (convertView == null) {
            holder = (ViewHolder) createItemViewHolder(parent, 0);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItemViewHolder(holder, position);
        return convertView;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MapPlace item = getItem(position);
        final ViewHolder holder = (ViewHolder) viewHolder;

        holder.stationName.setText(item.name2);
        holder.stationName.setSingleLine();

        // The street line is always hidden in list rows.
        holder.streetName.setVisibility(View.GONE);
        // This string must be non-null; each comma gains a trailing space, so "01,32" becomes "01,
        // 32".
        holder.passRouter.setText(item.phone.replace(",", ", "));
        holder.passRouter.setSingleLine();

        // Name taps are wired only when a listener was given. The item is set as the tag so the
        // listener can tell which station was tapped; without a listener, the name gets no click
        // listener of its own.
        if (nameClickListener != null) {
            holder.stationName.setTag(item);
            holder.stationName.setOnClickListener(nameClickListener);
        }
    }

    /**
     * One view type matches the single row layout that getView inflates.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row is enabled, so ListView treats each row as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Only ListView observers are registered here; RecyclerView observers go through the
     * RecyclerView adapter API.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers.unregisterObserver(observer);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final ExtendedTextView stationName;
        private final ExtendedTextView streetName;
        private final ExtendedTextView passRouter;

        /**
         * Looks up the three text views once per inflated row, so binding does no further view
         * lookups.
         */
        ViewHolder(View view) {
            super(view);
            stationName = (ExtendedTextView) view.findViewById(R.id.bus_station_name);
            streetName = (ExtendedTextView) view.findViewById(R.id.bus_station_street_name);
            passRouter = (ExtendedTextView) view.findViewById(R.id.bus_station_pass_router);
        }
    }

}
