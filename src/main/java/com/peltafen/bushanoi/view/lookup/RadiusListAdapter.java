/*
 * Turns a list of Radius values into popup list rows, each showing a radius label. The adapter
 * keeps the caller's list itself rather than a copy.
 */
package com.peltafen.bushanoi.view.lookup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Radius;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;

public class RadiusListAdapter extends BaseAdapter  {
	private ArrayList<Radius> radiusList;
	
	private Activity activity;
	
	public RadiusListAdapter (Activity activity, ArrayList<Radius> radiuses) {
		this.radiusList = radiuses;
		this.activity = activity;
	}

	@Override
	public Radius getItem(int position) {
		return radiusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public int getCount() {
		return radiusList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        LayoutInflater inflater = activity.getLayoutInflater();
        // New rows are inflated without being attached, since the list attaches them; recycled
        // rows reuse the ViewHolder kept in their tag, which avoids another findViewById for each
        // row.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.popup_list_item, parent, false);
        	viewHolder = new ViewHolder();
        	viewHolder.nameText = (ExtendedTextView) convertView.findViewById(R.id.popup_item_name);
        	convertView.setTag(viewHolder);
        }else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        Radius radius = getItem(position);
        
        viewHolder.nameText.setText(radius.getLabel());
        
		return convertView;
	}

	private class ViewHolder {
		private ExtendedTextView nameText;
	}
}
