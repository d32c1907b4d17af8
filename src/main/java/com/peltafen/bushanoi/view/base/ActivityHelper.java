package com.peltafen.bushanoi.view.base;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Per-activity registry of the screens (controllers) shown, newest last, and of the data handed
 * to each screen under its ControllerId. Data may be put before the screen registers, so the
 * screen finds it with getController once it starts.
 */
public class ActivityHelper {
    private final List<ControllerId> controllers = new ArrayList<>();
    private final EnumMap<ControllerId, Object> data = new EnumMap<>(ControllerId.class);

    /**
     * Makes the screen the current one; a screen already in the list moves to the top.
     */
    public void registerController(ControllerId id) {
        controllers.remove(id);
        controllers.add(id);
    }

    /**
     * The screen that many places from the top: 1 is the current one. NO_PAGE when there is none.
     */
    public ControllerId getControllerId(int position) {
        int index = controllers.size() - position;
        if (position < 1 || index < 0) {
            return ControllerId.NO_PAGE;
        }
        return controllers.get(index);
    }

    public ControllerId getCurrentControllerId() {
        return getControllerId(1);
    }

    /**
     * Takes the screen off the list, keeping its data.
     */
    public void hideController(ControllerId id) {
        controllers.remove(id);
    }

    /**
     * Takes the screen off the list and drops its data; the screen is closed.
     */
    public void releaseController(ControllerId id) {
        controllers.remove(id);
        data.remove(id);
    }

    /**
     * Hands data to a screen; the last put under an id replaces the one before.
     */
    public void sendData(ControllerId id, Object object) {
        data.put(id, object);
    }

    @SuppressWarnings("unchecked")
    public <T> T getController(ControllerId id) {
        return (T) data.get(id);
    }

    /**
     * Forgets every screen and its data, for a fresh start.
     */
    public void refresh() {
        controllers.clear();
        data.clear();
    }
}
