package com.peltafen.bushanoi.view.base;

import android.content.Intent;

/**
 * A page of a host activity that takes the activity results the host passes on (picked images,
 * web file uploads).
 */
public interface BackPressListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
