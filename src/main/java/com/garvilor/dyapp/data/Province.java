/*
 * Holds one region's id and name for the location picker and passes it between components as a
 * Parcelable, writing and reading the two strings in a fixed order.
 */
package com.garvilor.dyapp.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One region of the location picker: a province, a city or a district (id and name).
 */
public class Province implements Parcelable {
    public String mId;
    public String mName;

    public Province() {
    }

    protected Province(Parcel in) {
        // Reads must follow writeToParcel's order, mId then mName, or the two values swap.
        mId = in.readString();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
