package com.garvilor.dyapp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Info class.
 * {@link #mName}        is name of info.
 * {@link #mAddress}     is address of info.
 * {@link #mTelList}         is telephone of info.
 * {@link #mOffTicket}   is the ticket price of off-season.
 * {@link #mBusyTicket}  is the ticket price of busy-season.
 * {@link #mOffVisit}    is the visiting time of off-season.
 * {@link #mBusyVisit}   is the visiting time of busy-season.
 * {@link #mNotes}       is notes of info.
 */
public class Info implements Serializable {
    /**
     * Serializable so it can be carried inside a serialized News.
     */
    public String mName;

    public String mAddress;

    /**
     * Starts as an empty list, not null, so callers can append numbers at once.
     */
    public ArrayList<String> mTelList = new ArrayList<String>();

    public String mOffTicket;

    public String mBusyTicket;

    public String mOffVisit;

    public String mBusyVisit;

    public String mNotes;

    @Override
    public String toString() {
        // Output opens with "News{" and prints the phone list under the label mTel in list form,
        // for example [a, b].
        return "News{" +
                "mName='" + mName + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mTel='" + mTelList + '\'' +
                ", mOffTicket='" + mOffTicket + '\'' +
                ", mBusyTicket='" + mBusyTicket + '\'' +
                ", mOffVisit='" + mOffVisit + '\'' +
                ", mBusyVisit='" + mBusyVisit + '\'' +
                ", mNotes='" + mNotes + '\'' +
                '}';
    }
}
