package com.garvilor.dyapp.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address. The field names are the JSON keys of the server's address item and of the
 * JSON handed to the web page (Gson), so they keep their spelling. addr is "region@#detail".
 */
public class Address implements Parcelable {
    public String deli_id;
    public String receipt_name;
    public String tel_01;
    public String addr;
    public int is_default_addr;

    public Address() {
    }

    protected Address(Parcel in) {
        deli_id = in.readString();
        receipt_name = in.readString();
        tel_01 = in.readString();
        addr = in.readString();
        is_default_addr = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deli_id);
        dest.writeString(receipt_name);
        dest.writeString(tel_01);
        dest.writeString(addr);
        dest.writeInt(is_default_addr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
