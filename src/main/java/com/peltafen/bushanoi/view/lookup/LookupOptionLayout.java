/*
 * Shows the actions for a selected place: save or remove it as a favorite, a hidden search row,
 * and rows for directions to or from the place. bindPlace stores the place and sets the star icon
 * and title. setupSaveClick installs the save handler, which calls setupSaveClick again after each
 * successful toggle so the handler switches between adding and removing. The direction rows either
 * run a listener supplied by the owner or build an Address from the place and report it to the
 * host activity. A category of -1 marks the place as not saved.
 */
package com.peltafen.bushanoi.view.lookup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.OnAddressPickedListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.FocusAddress;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.sql.bo.Place;
import com.peltafen.widget.RowItemList;

import unnamed.FavoritePointStore;
import unnamed.StyleableAttrs;

/**
 * The option layout contain actions-- save, search, from, to --for lookup item
 */
public class LookupOptionLayout extends LinearLayout {
	@SuppressWarnings("deprecation")
	private BaseActivity activity;
	public RowItemList saveItem;
	public RowItemList searchItem;
	private Place place;
	private boolean enabled;

	private OnClickListener directionToListener;
	private OnClickListener directionFromListener;
	
	public LookupOptionLayout (Context context) {
		super(context);
		initView();
	}
	
	public LookupOptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the first attribute of the LookupOptionLayout styleable, defaulting to true when
		// it is not set.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleables.LookupOptionLayout);
		enabled = a.getBoolean(0, true);
		a.recycle();
		initView();
	}
	
	public Place getPlace () {
		return place;
	}

	public void notifyAddressPicked(FocusAddress focus, Address address){
        // A host that is not an OnAddressPickedListener gets no call, and the focus is sent as its
        // ordinal, which LookupActivity returns as ADDRESS_FOCUS_TYPE.
        if (activity instanceof OnAddressPickedListener)
            ((OnAddressPickedListener) activity).onAddressPicked(focus.ordinal(), address);
	}
	@SuppressWarnings("deprecation")
	public void initView () {
		// The context must resolve to a BaseActivity; it is cast here and later used for strings,
		// toasts and the favorite store.
		activity = (BaseActivity) AndroidUtils.getActivity(getContext());
		inflate(getContext(), R.layout.lookup_option_layout, this);
		saveItem = (RowItemList) findViewById(R.id.bus_station_info_save);
		searchItem = (RowItemList) findViewById(R.id.bus_station_info_search);
		searchItem.setVisibility(GONE);
		RowItemList directionToItem = (RowItemList) findViewById(R.id.bus_station_info_direction_to);
        directionToItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener set by the owner replaces the default; without one, bindPlace must
                // have stored a non-null place, or reading place.title throws
                // NullPointerException. This row fills the B focus.
                if (directionToListener!=null)
                    directionToListener.onClick(v);
                else {
                    Address address = new Address();
                    address.street = place.title;
                    address.location = place.location;
                    notifyAddressPicked(FocusAddress.B_FOCUS, address);
                }
            }
        });

		RowItemList directionFromItem = (RowItemList) findViewById(R.id.bus_station_info_direction_from);
        directionFromItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the direction-to row, but it fills the A focus.
                if (directionFromListener!=null)
                    directionFromListener.onClick(v);
                else {
                    Address address = new Address();
                    address.street = place.title;
                    address.location = place.location;
                    notifyAddressPicked(FocusAddress.A_FOCUS, address);
                }
            }
        });
	}
	
	public void bindPlace(Place place) {
		this.place = place;
		
		// A null place is shown as unsaved, just like category -1.
		if (place == null || place.category == -1) {
			saveItem.setIconResourceWithTint(R.drawable.ic_star, R.color.icon_star_color_empty_tint);
			saveItem.setTitle(activity.getString(R.string.info_save_list_notes));
		}else {
			saveItem.setIconResourceWithTint(R.drawable.ic_star_fill, R.color.icon_star_color_fill_tint);
			saveItem.setTitle(activity.getString(R.string.info_remove_save_list_notes));
		}
		
	}
	
	public void setupSaveClick() {
		// Requires a non-null place from bindPlace, and each call replaces the previous click
		// listener and sets the matching icon.
		if (place.category != -1) {
			saveItem.setIconResourceWithTint(R.drawable.ic_star_fill, R.color.icon_star_color_fill_tint);
			saveItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The returned value becomes the category, and -1 means the removal worked;
					// the recursive call then installs the save handler with the empty star.
					place.category = new FavoritePointStore(activity).deleteById(place.category);
					if (place.category == -1) {					
						setupSaveClick();
						ToastUtils.showBlackToast(activity, R.string.alert_remove_favorite_success);
						saveItem.setTitle(activity.getString(R.string.info_save_list_notes));
					}else {
						ToastUtils.showBlackToast(activity, R.string.alert_remove_favorite_fail);
					}
				}
			});
		}else { 
			saveItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The returned value becomes the category, and -1 means the save failed,
					// leaving the row in save mode; on success the recursive call switches it to
					// remove mode with the filled star.
					place.category = new FavoritePointStore(activity).upsert(place);
					if (place.category == -1) {					
						ToastUtils.showBlackToast(activity, R.string.alert_save_favorite_fail);
					}else {
						ToastUtils.showBlackToast(activity, R.string.alert_save_favorite_success);
						saveItem.setTitle(activity.getString(R.string.info_remove_save_list_notes));
						setupSaveClick();
					}
				}
			});
			saveItem.setIconResourceWithTint(R.drawable.ic_star, R.color.icon_star_color_empty_tint);
		}
	}


	public void setDirectionFromListener(OnClickListener directionFromListener) {
		this.directionFromListener = directionFromListener;
	}

	public void setDirectionToListener(OnClickListener directionToListener) {
		this.directionToListener = directionToListener;
	}
}
