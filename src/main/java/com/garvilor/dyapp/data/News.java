package com.garvilor.dyapp.data;

import java.io.Serializable;

/**
 * News class.
 * {@link #mInfoId}      is id of news.
 * {@link #mInfoType}    is type of news.
 * {@link #mInfoData}        is the detail of news.
 */
public class News implements Serializable {
    public String mInfoId;

    /**
     * A numeric type code; 0 when unset.
     */
    public int mInfoType;

    /**
     * Starts as an empty Info, so callers can fill in detail fields without a null check.
     */
    public Info mInfoData = new Info();

    @Override
    public String toString() {
        return "News{" +
                "mInfoId='" + mInfoId + '\'' +
                ", mInfoType=" + mInfoType +
                ", mInfoData=" + mInfoData +
                '}';
    }
}
