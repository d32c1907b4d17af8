/*
 * Keeps the route results of a search for two directions, A_B and B_A, each with its own highlight
 * flag, in a map keyed by direction. The direction field chooses which entry the "current" getters
 * and setters touch; the "opposite" ones use the direction from getOppositeDirection. setDirection
 * only moves that pointer and never moves data, so switching direction makes the former opposite
 * entry current. inProgress is a separate flag that callers set and read.
 */
package com.peltafen.model;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.peltafen.bushanoi.common.OptionSearchDirects;

import java.util.ArrayList;

public class RouteDirections {

    /**
     * Pairs one direction's route list with whether that direction is highlighted.
     */
    private static class DirectionData {

        private ArrayList<Route> routes;
        private boolean highlighted;

        public DirectionData(ArrayList<Route> routes) {
            this.highlighted = false;
            this.routes = routes;
        }

        public DirectionData(ArrayList<Route> routes, boolean highlighted) {
            // highlighted is first cleared and then overwritten, so the final value is the
            // argument.
            this.highlighted = false;
            this.routes = routes;
            this.highlighted = highlighted;
        }
    }

    /**
     * One entry per direction key; put replaces any earlier entry for the same key.
     */
    private ArrayMap<OptionSearchDirects, DirectionData> dataByDirection;
    private OptionSearchDirects direction;
    private boolean inProgress;

    /**
     * Defaults to direction A_B with the given routes not highlighted.
     */
    public RouteDirections(ArrayList<Route> routes) {
        this(OptionSearchDirects.A_B, routes);
    }

    public OptionSearchDirects getDirection() {
        return direction;
    }

    /**
     * Returns null when no entry exists yet for the current direction.
     */
    public DirectionData getCurrentData() {
        if(this.dataByDirection != null) {
            return this.dataByDirection.get(this.direction);
        }
        return null;
    }

    public ArrayList<Route> getCurrentRoutes() {
        DirectionData data = this.getCurrentData();
        return data != null ? data.routes : null;
    }

    public ArrayList<Route> getOppositeRoutes() {
        DirectionData data = this.getOppositeData();
        return data != null ? data.routes : null;
    }

    /**
     * A_B maps to B_A; every other value, B_A included, maps to A_B.
     */
    public OptionSearchDirects getOppositeDirection() {
        if (this.direction == OptionSearchDirects.A_B) {
            return OptionSearchDirects.B_A;
        }
        return OptionSearchDirects.A_B;
    }

    public DirectionData getOppositeData() {
        if(this.dataByDirection != null) {
            return this.dataByDirection.get(this.getOppositeDirection());
        }
        return null;
    }

    public boolean isOppositeHighlighted() {
        DirectionData data = this.getOppositeData();
        // A missing entry reads as not highlighted.
        return data != null ? data.highlighted : false;
    }

    public boolean isCurrentHighlighted() {
        DirectionData data = this.getCurrentData();
        return data != null ? data.highlighted : false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Changes only which entry counts as current; stored data is untouched.
     */
    public void setDirection(OptionSearchDirects value) {
        this.direction = value;
    }

    /**
     * Replaces the whole entry, so any highlight earlier set for this direction is reset to false.
     */
    public void setCurrentRoutes(ArrayList<Route> value) {
        if(this.dataByDirection == null) {
            this.dataByDirection = new ArrayMap<>(2);
        }

        this.dataByDirection.put(this.direction, new DirectionData(value));
    }

    public void setOppositeRoutes(ArrayList<Route> value) {
        if(this.dataByDirection == null) {
            this.dataByDirection = new ArrayMap<>(2);
        }

        // Also replaces the entry with a fresh one, clearing its highlight.
        this.dataByDirection.put(this.getOppositeDirection(), new DirectionData(value));
    }

    /**
     * No-op when the current direction has no entry; there is no matching setter for the opposite
     * direction's highlight.
     */
    public void setCurrentHighlighted(boolean value) {
        DirectionData data = this.getCurrentData();
        if(data != null) {
            data.highlighted = value;
        }
    }

    public void setInProgress(boolean value) {
        this.inProgress = value;
    }

    public RouteDirections(OptionSearchDirects direction, ArrayList<Route> routes) {
        this(direction, routes, false);
    }

    /**
     * Stores routes only for the given direction, so getOppositeRoutes returns null until
     * setOppositeRoutes is called. direction ends up as the argument even though it is first set
     * to A_B.
     */
    public RouteDirections(OptionSearchDirects direction, ArrayList<Route> routes, boolean highlighted) {
        this.inProgress = false;
        this.direction = OptionSearchDirects.A_B;
        this.direction = direction;
        this.dataByDirection = new ArrayMap<>(2);
        this.dataByDirection.put(direction, new DirectionData(routes, highlighted));
    }
}
