/*
 * Backs the report-type dropdown list, showing each Category's name in a popup_list_item row. Rows
 * are reused through convertView, and a ViewHolder stored in the view's tag saves repeated
 * findViewById calls.
 */
package com.peltafen.bushanoi.view.feedback.services;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Category;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;

public class ReportTypeAdapter extends BaseAdapter {

  private ArrayList<Category> items;
  private Activity activity;

  public ReportTypeAdapter(Activity c, ArrayList<Category> items) {
    // The list reference is kept as given, and positions index straight into it.
    this.items = items;
    this.activity = c;
  }

  public Category getItem(int Position) {
    return items.get(Position);
  }

  public int getCount() {
    return items.size();
  }

  public long getItemId(int Position) {
    // The position itself serves as the id, so ids are stable only while the list does not change.
    return Position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    LayoutInflater inflater = activity.getLayoutInflater();
    // A new row is inflated only when no recycled view is offered. A recycled view already carries
    // its holder in its tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.popup_list_item, parent, false);
      holder = new ViewHolder();
      holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.popup_item_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Category category = getItem(position);
    holder.nameView.setText(category.name);
    return convertView;
  }

  private class ViewHolder {
    private ExtendedTextView nameView;
  }
}
