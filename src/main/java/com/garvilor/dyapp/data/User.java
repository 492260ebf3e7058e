/*
 * Serializable record with setters that fill name, gender, phone, notification status and group;
 * setUserInfo and setRemark return this so calls can chain.
 */
package com.garvilor.dyapp.data;

import java.io.Serializable;

public class User implements Serializable {
	public String mId = "";
	public String mName = "";
	public int mAgeTypeValue = 0;
	public int mGender = 0;
	public long mRegTime = 0;
	public String mTel01 = "";
	public String mTel02 = "";
	/**
	 * Starts null, unlike the empty-string defaults above; the same holds for groupId.
	 */
	public String mMemo ;
	public String groupId ;
	public int    notifitionStatus;

	public User(){
	}

	public User setUserInfo(String username, int sex, String phoneNum,int notifitionStatus,String groupId) {
		this.mName = username;
		this.mGender = sex;
		this.mTel01 = phoneNum;
		this.notifitionStatus = notifitionStatus;
		this.groupId = groupId;
		return this;
	}

	/**
	 * Passes null as groupId, so calling it clears any group set before.
	 */
	public User setUserInfo(String username, int sex, String phoneNum,int notifitionStatus) {
		return setUserInfo(username,sex,phoneNum,notifitionStatus,null);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getNotifitionStatus() {
		return notifitionStatus;
	}

	public void setNotifitionStatus(int notifitionStatus) {
		this.notifitionStatus = notifitionStatus;
	}

	public String getUserName() {
		return mName;
	}

	public void setUserName(String username) {
		this.mName = username;
	}

	/**
	 * Reads the same mGender field that the sex argument of setUserInfo writes.
	 */
	public int getSex() {
		return mGender;
	}

	public void setSex(int sex) {
		this.mGender = sex;
	}

	public String getPhoneNum() {
		return mTel01;
	}

	public void setPhoneNum(String  phoneNum) {
		this.mTel01 = phoneNum;
	}

	public String getRemark() {
		return mMemo;
	}

	public User setRemark(String remark) {
		this.mMemo = remark;
		return this;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}


	/**
	 * Leaves out groupId and notifitionStatus.
	 */
	@Override
	public String toString() {
		return "User{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mAgeTypeValue=" + mAgeTypeValue +
				", mGender=" + mGender +
				", mRegTime=" + mRegTime +
				", mTel01='" + mTel01 + '\'' +
				", mTel02='" + mTel02 + '\'' +
				", mMemo='" + mMemo + '\'' +
				'}';
	}
}
