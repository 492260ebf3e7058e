/*
 * Serializable message record with send time, title, body, detail-page URL and read status; all
 * fields start empty or zero, the status included, since MSG_READ is 0.
 */
package com.garvilor.dyapp.data;

import java.io.Serializable;

public class MsgItem implements Serializable {
	public String mId = "";
	public String mType = "";
	public long mSendTime = 0;
	public String mTitle = "";
	public String mContent = "";
	public String mH5Url = ""; // H5 url for message detail view
	/**
	 * A new item therefore counts as read until it is set to MSG_UNREAD.
	 */
	public int mReadStatus = MSG_READ; // MSG_READ: 0, MSG_UNREAD: 1

	public final static int MSG_READ = 0;
	public final static int MSG_UNREAD = 1;

	@Override
	public String toString() {
		return "MsgItem{" +
				"mContent='" + mContent + '\'' +
				", mId='" + mId + '\'' +
				", mType='" + mType + '\'' +
				", mSendTime=" + mSendTime +
				", mTitle='" + mTitle + '\'' +
				", mH5Url='" + mH5Url + '\'' +
				", mReadStatus='" + mReadStatus + '\'' +
				'}';
	}
}
