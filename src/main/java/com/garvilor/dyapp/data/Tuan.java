package com.garvilor.dyapp.data;

/**
 * Plain record of four string fields whose toString prints each value quoted, showing null as the
 * text null.
 */
public class Tuan {
    public String mTuanId;
    public String mTuanName;
    public String mJDName;
    public String mJDTel;

    @Override
    public String toString() {
        return "Tuan{" +
                "mTuanId='" + mTuanId + '\'' +
                ", mTuanName='" + mTuanName + '\'' +
                ", mJDName='" + mJDName + '\'' +
                ", mJDTel='" + mJDTel + '\'' +
                '}';
    }
}
