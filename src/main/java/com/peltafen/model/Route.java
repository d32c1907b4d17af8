/*
 * Holds one route's endpoints, their names, the stops along it, and three ordering keys: group,
 * subgroup and index. The four comparators sort routes by one key or, in OrderComparator, by all
 * three. They are inner rather than static classes, so each needs an enclosing Route instance to
 * construct, as in route.new OrderComparator().
 */
package com.peltafen.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;

import unnamed.AppUtils;

public class Route {

    public LatLng start;
    public LatLng end;
    public String startName;
    public String endName;
    public int group;
    public int subgroup;
    public int index;
    /**
     * Stops along the route; null until assigned.
     */
    public ArrayList<Stop> stops;

    public class IndexComparator implements Comparator<Route> {

        @Override
        public int compare(Route o1, Route o2) {
            return AppUtils.compareFloatsAscending(o1.index, o2.index);
        }
    }

    public class GroupComparator implements Comparator<Route> {

        @Override
        public int compare(Route o1, Route o2) {
            return AppUtils.compareFloatsAscending(o1.group, o2.group);
        }
    }

    public class SubgroupComparator implements Comparator<Route> {

        @Override
        public int compare(Route o1, Route o2) {
            return AppUtils.compareFloatsAscending(o1.subgroup, o2.subgroup);
        }
    }

    /**
     * Compares group first, then subgroup, then index, each only when the earlier keys are equal.
     * For example (group 1, subgroup 2, index 5) sorts before (1, 3, 0) because subgroup decides
     * before index is looked at.
     */
    public class OrderComparator implements Comparator<Route> {

        @Override
        public int compare(Route o1, Route o2) {
            int compared = AppUtils.compareFloatsAscending(o1.group, o2.group);
            if(compared == 0) {
                compared = AppUtils.compareFloatsAscending(o1.subgroup, o2.subgroup);
            }

            if(compared == 0) {
                compared = AppUtils.compareFloatsAscending(o1.index, o2.index);
            }

            return compared;
        }
    }
}
