/*
 * Lists fleets as rows showing each fleet's code and name, using the bus route row layout. getView
 * inflates a row only when no recycled view is offered, caches its child views in a ViewHolder
 * stored as the view's tag, and reuses them otherwise. Each row's background depends on the
 * fleet's enterprise: a flat color when it is missing or disabled, a selector drawable when it is
 * enabled.
 */
package com.peltafen.bushanoi.view.lookup.fleet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.util.List;

public class FleetAdapter extends BaseAdapter {
	/**
	 * Holds the looked-up child views of one row so that recycled rows skip findViewById; it lives
	 * in the row's tag.
	 */
	private class ViewHolder {
		private ExtendedTextViewBold numberView;
		private ExtendedTextView nameView;
		private View layout;
	}

	/**
	 * The list is used as given, so getCount and getItem reflect later changes to it, and
	 * positions passed in must be in range for get.
	 */
	private List<Fleet> items;
	private final int textColor;
	private final int grayTextColor;
	private final int rowBackgroundColor;

	public FleetAdapter(Context context, List<Fleet> items) {
		super();
		this.items = items;
		textColor = ContextCompat.getColor(context,R.color.dark_main);
		grayTextColor = ContextCompat.getColor(context,R.color.gray_text);
		rowBackgroundColor = ContextCompat.getColor(context,R.color.lookup_fleet_row_item_bkg);

	}

	@Override
	public Fleet getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the data changes.
		return position;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Fleet item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.lookup_bus_router_item, parent, false);

			holder = new ViewHolder();

			holder.layout = convertView.findViewById(R.id.lookup_router_item_layout);

			holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.bus_router_name);
			holder.numberView = (ExtendedTextViewBold) convertView.findViewById(R.id.bus_router_number);

			convertView.setTag(holder);

		} else {

			// This is the tag set when the view was first inflated; only rows built by this
			// adapter are offered back here.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.numberView.setText(item.code);
		holder.nameView.setText(item.name);
		
		// Both branches set the background, so a recycled row never keeps the previous fleet's
		// style.
		if (item.enterprise == null || !item.enterprise.enabled) {
			holder.layout.setBackgroundColor(rowBackgroundColor);
		}else {
			holder.layout.setBackgroundResource(R.drawable.selector_item_bkg);
		}

		return convertView;
	}

}
