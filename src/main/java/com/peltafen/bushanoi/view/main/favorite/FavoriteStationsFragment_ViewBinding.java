/*
 * A ButterKnife binding that connects FavoriteStationsFragment's list view field to the inflated
 * layout. The constructor assigns the field, and unbind clears it once.
 */
package com.peltafen.bushanoi.view.main.favorite;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class FavoriteStationsFragment_ViewBinding implements Unbinder {
    private FavoriteStationsFragment target;

    @UiThread
    public FavoriteStationsFragment_ViewBinding(FavoriteStationsFragment target, View source) {
        this.target = target;

        // Fails with an exception if the layout has no ListView with this id.
        target.lvFavorite = Utils.findRequiredViewAsType(source, R.id.FavoriteStation_listview, "field 'lvFavorite'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteStationsFragment target = this.target;
        // The target is cleared first, so a second unbind call throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvFavorite = null;
    }
}
