package com.garvilor.dyapp.data;

import java.io.Serializable;

/**
 * the client info for message
 * {@link #mId}    is client id
 * {@link #mName}  is client name
 * {@link #mTel01} is client phone
 */
public class MsgYkItem implements Serializable {

    public String mId = "";
    public String mName;
    public String mTel01;

    /**
     * Name and phone start empty rather than null; the id also starts empty.
     */
    public MsgYkItem() {
        this.mName = "";
        this.mTel01 = "";
    }

    /**
     * mId stays empty, and name and phone are stored as passed, including null.
     */
    public MsgYkItem(String mName, String mTel01) {
        this.mName = mName;
        this.mTel01 = mTel01;
    }

    @Override
    public String toString() {
        return "MsgYkItem{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mTel01='" + mTel01 + '\'' +
                '}';
    }
}
