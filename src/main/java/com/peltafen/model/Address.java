/*
 * Holds a map point plus street details for a place, and moves it between Android components as a
 * Parcel. writeToParcel and the private Parcel constructor must write and read the same fields in
 * the same order, or every later field is read from the wrong bytes. CREATOR is the hook Android
 * uses to rebuild instances. clone copies field references, so a clone shares the LatLng and
 * strings of its source.
 */
package com.peltafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Parcelable and shallow-cloneable address. Only location, number, street, type and name survive
 * parcelling.
 */
public class Address implements Parcelable, Cloneable {

    /**
     * Scans for commas and cuts at the third, returning the trimmed text before it. For example
     * "12 Main, Ward 3, District 1, City" becomes "12 Main, Ward 3, District 1". Null or empty
     * input gives "".
     */
    public static String cutAfterThirdComma(String string) {
        if(TextUtils.isEmpty(string)) {
            return "";
        }

        int commaCount = 0;
        int index = 0;

        for(index = 0; index < string.length(); index++) {
            if(string.charAt(index) == ',') {
                commaCount++;
                if(commaCount == 3) {
                    break;
                }
            }
        }

        // With fewer than three commas the loop runs to the end, and the input comes back whole
        // and untrimmed.
        return commaCount >= 3 ? string.substring(0, index).trim() : string;
    }

    public LatLng location;
    public int number;
    public String street;
    public String ward;
    public String district;
    public String province;
    public int type;
    /**
     * Label of the place (saved name, history title, or the route field's text); route searches
     * name walk stops with it.
     */
    public String name;

    @Override
    public Address clone() {
        try {
            return (Address) super.clone();
        }
        catch(CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Starts at LatLng (0, 0) with house number 0 and empty street and ward; district, province
     * and name stay null.
     */
    public Address() {
        this.location = new LatLng(0, 0);
        this.number = 0;
        this.street = "";
        this.ward = "";
        this.type = 0;
    }

    /**
     * A number of 0 means no house number, so only the street is shown; number 12 with street
     * "Main" gives "12, Main".
     */
    public String toDisplayString() {
        if(this.number == 0) {
            return this.street;
        } else {
            return this.number + ", " + this.street;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.location.latitude);
        dest.writeDouble(this.location.longitude);
        dest.writeInt(this.number);
        dest.writeString(this.street);
        dest.writeInt(this.type);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Address(Parcel in) {
        // Ward is not parcelled, so it is reset to empty; district and province stay null after
        // unparcelling.
        this.ward = "";
        // Java evaluates arguments left to right, so latitude is read before longitude, matching
        // the write order.
        this.location = new LatLng(in.readDouble(), in.readDouble());
        this.number = in.readInt();
        this.street = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {

        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
