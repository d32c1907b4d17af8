package com.peltafen.bushanoi.common;

import com.peltafen.model.Address;

/**
 * Callback invoked when the user has picked an address.
 */
public interface OnAddressPickedListener {
    /**
     * @param type       type of result.
     * @param addressObj the picked address.
     */
    void onAddressPicked(int type, Address addressObj);
}
