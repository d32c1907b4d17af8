/*
 * Callback interface that receives one integer progress value as work advances.
 */
package com.peltafen.bushanoi.view.main;

public interface ProgressListener {

    public void onProgress(int percent);
}
