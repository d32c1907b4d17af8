/*
 * A user-saved address with a label, display order and creation time. Natural ordering puts the
 * newest createdAt first; NameComparator instead orders by name through AppUtils.compareVietnamese
 * and, as an inner class, needs an existing SavedAddress to construct.
 */
package com.peltafen.model;

import java.util.Comparator;

import unnamed.AppUtils;

public class SavedAddress implements Comparable<SavedAddress> {

    public int order;
    public String name;
    public Address address;
    public long createdAt;

    public SavedAddress() {
        // Gives a fresh entry an empty Address so address is not null before it is filled.
        this.address = new Address();
    }

    @Override
    public int compareTo(SavedAddress other) {
        return AppUtils.compareLongsDescending(createdAt, other.createdAt);
    }

    public class NameComparator implements Comparator<SavedAddress> {

        @Override
        public int compare(SavedAddress o1, SavedAddress o2) {
            return AppUtils.compareVietnamese(o1.name, o2.name);
        }
    }
}
