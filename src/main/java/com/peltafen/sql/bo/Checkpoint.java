/*
 * A map point with an owner, location, title, type, index and timestamp, visible by default;
 * compareTo orders checkpoints by timestamp through AppUtils.compareLongsDescending.
 */
package com.peltafen.sql.bo;

import com.peltafen.model.BaseItem;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AppUtils;

public class Checkpoint extends BaseItem implements Comparable<Checkpoint> {
    public PointInfo owner;
    public LatLng location;
    public String title;
    public long timestamp;
    public int type;
    public int index;
    public boolean visible = true;

    @Override
    public int compareTo(Checkpoint checkpoint) {
        return AppUtils.compareLongsDescending(timestamp, checkpoint.timestamp);
    }
}
