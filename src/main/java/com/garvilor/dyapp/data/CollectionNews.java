package com.garvilor.dyapp.data;

/**
 * Collection news class.
 * {@link #mColID} is collection id.
 * {@link #mInfoId} is info id.
 * {@link #mInfoType} is info type.
 * {@link #mInfoData} is the info's detail.
 */
public class CollectionNews extends News {
    /**
     * Adds only the collection id; the info id, type and detail fields are inherited from News.
     */
    public String mColID;

    @Override
    public String toString() {
        // The labels InfoType and infos differ from the field names, so log searches must use
        // these labels.
        return "CollectionNews{" +
                "mColID='" + mColID + '\'' +
                ", mInfoId='" + mInfoId + '\'' +
                ", InfoType='" + mInfoType + '\'' +
                ", infos=" + mInfoData +
                '}';
    }
}
