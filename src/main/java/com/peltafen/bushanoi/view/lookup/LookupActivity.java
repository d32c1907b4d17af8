/*
 * Hosts the lookup screen as a standalone activity and returns the address the user picks to the
 * caller as an activity result.
 */
package com.peltafen.bushanoi.view.lookup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltafen.bushanoi.common.OnAddressPickedListener;
import com.peltafen.bushanoi.view.base.map.MapActivity;
import com.peltafen.model.Address;

/**
 * The map activity link to a map, and contain the lookup view
 */
public class LookupActivity extends MapActivity implements OnAddressPickedListener {
    @Override
    public void onAddressPicked(int focusType, Address address) {
        // The caller must read the address from ADDRESS_EXTRA_NAME and the focus ordinal from
        // ADDRESS_FOCUS_TYPE, and finish() closes the screen right after RESULT_OK is set.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ADDRESS_EXTRA_NAME", address);
        returnIntent.putExtra("ADDRESS_FOCUS_TYPE", focusType);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening through openFromLookupActivity marks the fragment as standalone.
        LookupFragment.openFromLookupActivity(LookupActivity.this);
    }
}
