/*
 * Backs the navigation drawer list with a SparseArray of NavigationItem, binding each item's
 * title, badge, dot and selected state into a menu_item row. The setters change the shared item
 * objects and call notifyDataSetChanged so the list redraws. The setters look items up by
 * SparseArray key, whereas getItem and getView use the array's index order. Rows are reused
 * through a ViewHolder stored as the view tag.
 */
package com.peltafen.bushanoi.view.base.menu;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

public class MenuAdapter extends BaseAdapter {
    /**
     * Counts above this are shown as "99+".
     */
    private static final int BADGE_MAX = 99;
    private Activity activity;
    private SparseArray<NavigationItem> mNavItems;

    public MenuAdapter(Activity context, SparseArray<NavigationItem> navDrawerItems) {
        activity = context;
        mNavItems = navDrawerItems;
    }

    @Override
    public NavigationItem getItem(int position) {
        // position is an index into the SparseArray's sorted key order, not a key.
        return mNavItems.valueAt(position);
    }

    public SparseArray<NavigationItem> getItems() {
        return mNavItems;
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id; it is not the item's key or its id field.
        return i;
    }

    /**
     * position here is a SparseArray key, and an unknown key is ignored. The list is refreshed
     * only when the dot state actually changes.
     */
    public void setDotVisible(int position, boolean visible) {
        NavigationItem navItem = mNavItems.get(position);
        if (navItem != null && navItem.showDot != visible ) {
            navItem.showDot = visible;
            notifyDataSetChanged();
        }
    }
    /**
     * Marks the item whose key equals position as selected and clears every other item, so at most
     * one is selected. A key that is not in the array clears all of them.
     */
    public void setSelectedItem(int position) {
        for (int i = 0; i < mNavItems.size(); i++) {
            if (mNavItems.keyAt(i) == position) {
                mNavItems.valueAt(i).selected = true;
            } else {
                mNavItems.valueAt(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setDotVisible, this refreshes even when the count is unchanged. A count of 0 or less
     * hides the badge in getView.
     */
    public void setBadgeCount(int position, int count) {
        NavigationItem navItem = mNavItems.get(position);
        if (navItem != null) {
            navItem.badgeCount = count;
            notifyDataSetChanged();
        }
    }

    public void setItemEnabled(int position, boolean enable) {
        NavigationItem navItem = mNavItems.get(position);
        if (navItem != null) {
            navItem.enabled = enable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final NavigationItem item = getItem(position);
        LayoutInflater mInflater = this.activity.getLayoutInflater();
        // A new row is inflated only when there is no view to recycle. Its child lookups are
        // cached in a ViewHolder tag, so recycled rows skip findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.menu_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.divider = view.findViewById(R.id.menu_divider);
            viewHolder.icon = view.findViewById(R.id.menu_icon);
            viewHolder.title = view.findViewById(R.id.menu_title);
            viewHolder.newIcon = view.findViewById(R.id.menu_icon_new);
            viewHolder.alertCount = view.findViewById(R.id.menu_alert_count);
            viewHolder.alertDot = view.findViewById(R.id.menu_alert_dot);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.item = item;
        viewHolder.title.setText(item.name);
        // For example, a count of 5 shows "5", 150 shows "99+", and 0 hides the badge.
        if (item.badgeCount > 0) {
            AndroidUtils.showView(viewHolder.alertCount);
            if (item.badgeCount > BADGE_MAX)
                viewHolder.alertCount.setText("99+");
            else
                viewHolder.alertCount.setText(String.valueOf(item.badgeCount));
        } else {
            AndroidUtils.hideView(viewHolder.alertCount);
        }

        if (item.showDot) {
            AndroidUtils.showView(viewHolder.alertDot);
        } else {
            AndroidUtils.hideView(viewHolder.alertDot);
        }

        // Both branches set every styled property, because a recycled row may still carry the
        // other state's colors and icon.
        if (item.selected) {
            viewHolder.divider.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.menu_selected_bkg));
            viewHolder.title.setTextColor(ContextCompat.getColor(this.activity, R.color.menu_text_active_color));
            viewHolder.icon.setImageResource(item.activeIconRes);
            view.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.menu_active_bkg));
        } else {
            viewHolder.divider.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.menu_bkg));
            viewHolder.title.setTextColor(ContextCompat.getColor(this.activity, R.color.menu_text_color));
            viewHolder.icon.setImageResource(item.iconRes);
            view.setBackgroundResource(R.drawable.selector_item_menu);
        }
        return view;
    }

    public class ViewHolder {
        protected View divider;
        protected ImageView icon;
        protected ExtendedTextView title;
        protected ImageView newIcon;
        protected ExtendedTextViewBold alertCount;
        protected NavigationItem item;
        protected View alertDot;
    }
}
