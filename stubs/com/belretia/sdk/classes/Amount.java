package com.belretia.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the payment SDK's money amount (com.belretia.sdk.classes.Amount). Parcelable so a
 * fragment can keep it in its arguments Bundle.
 */
public class Amount implements Parcelable {
    private final String value;

    public Amount(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in.readString());
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
