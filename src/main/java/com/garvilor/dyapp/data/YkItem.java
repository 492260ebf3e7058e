/*
 * Serializable entry with distance and last-location-time fields; GroupManager keys these by mId.
 * mGender holds MALE or FEMALE and defaults to MALE.
 */
package com.garvilor.dyapp.data;

import java.io.Serializable;

public class YkItem implements Serializable {
	public String mId = "";
	public String mName = "";
	public int mAgeTypeValue = 0;
	public int mGender = 0;
	public long mRegTime = 0;
	public String mTel01 = "";
	public String mTel02 = "";
	public String mMemo;
	
	public final static int MALE = 0;
	public final static int FEMALE = 1;

	public double mDistanceToTour = 0;

	public long mLastLocationTime;

	public int mHasLogin = 0;
}
