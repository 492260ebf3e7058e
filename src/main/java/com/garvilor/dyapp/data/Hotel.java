package com.garvilor.dyapp.data;

/**
 * the hotel info
 * {@link #mHid}     is hotel id
 * {@link #mHname}   is hotel name
 * {@link #mHaddr}   is hotel address
 */
public class Hotel {
    /**
     * The getters and setters below read and write these same public fields with no checks.
     */
    public String mHid;
    public String mHname;
    public String mHaddr;

    public String getMHid() {
        return mHid;
    }

    public void setMHid(String mHid) {
        this.mHid = mHid;
    }

    public String getMHname() {
        return mHname;
    }

    public void setMHname(String mHname) {
        this.mHname = mHname;
    }

    public String getMHaddr() {
        return mHaddr;
    }

    public void setMHaddr(String mHaddr) {
        this.mHaddr = mHaddr;
    }
}
