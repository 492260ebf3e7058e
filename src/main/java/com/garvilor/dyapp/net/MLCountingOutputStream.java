/*
 * Wraps an output stream so that it counts the bytes written and posts upload progress to a
 * Handler as MSG_UPLOAD_PROGRESS messages. In each message, arg1 holds the bytes sent so far and
 * arg2 the percent of fileLength. Both write overloads forward to the wrapped stream first and
 * then update the running count. A message is sent only when the new percent lands in a different
 * CNT_PROG_STEP band from the last reported one, and only then does mOldProgress move.
 * FilterOutputStream's write(byte[]) ends up in the bulk overload.
 */
package com.garvilor.dyapp.net;

import android.os.Handler;
import android.os.Message;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MLCountingOutputStream extends FilterOutputStream {
	private long mTransferred;
	private long mFileLength;
	private Handler mUploadHandler;
	/**
	 * Percent carried by the last message sent. It starts at 0, so progress inside the first band
	 * is never reported.
	 */
	private int mOldProgress = 0;

	public MLCountingOutputStream(final Handler uploadHandler, final OutputStream out, long fileLength) {
		super(out);
		this.mFileLength = fileLength;
		this.mUploadHandler = uploadHandler;
		this.mTransferred = 0;
	}

	/**
	 * Overridden because FilterOutputStream's default bulk write would forward one byte at a time
	 * through write(int).
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		this.mTransferred += len;
		if(mUploadHandler != null) {
			Message msg = new Message();
			msg.what = ProtoConst.MSG_UPLOAD_PROGRESS;
			msg.arg1 = (int) mTransferred;
			// Example: fileLength 2000 with 500 bytes transferred gives 500*100/2000 = 25. The
			// multiply is done in long before the divide, and fileLength must be nonzero.
			msg.arg2 = (int) (mTransferred * 100 / mFileLength);
			// Report progress only on each new 10% step
			if(msg.arg2 != mOldProgress) {
				// A changed percent within the last reported ten returns without updating
				// mOldProgress.
				if(msg.arg2 / ProtoConst.CNT_PROG_STEP == mOldProgress / ProtoConst.CNT_PROG_STEP) {
					return;
				}
				mOldProgress = msg.arg2;
				if(mUploadHandler != null) {
					mUploadHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Single-byte path. It advances the count by one and applies the same band rule as the bulk
	 * write.
	 */
	public void write(int b) throws IOException {
		out.write(b);
		this.mTransferred++;
		if(mUploadHandler != null) {
			Message msg = new Message();
			msg.what = ProtoConst.MSG_UPLOAD_PROGRESS;
			msg.arg1 = (int) mTransferred;
			msg.arg2 = (int) (mTransferred * 100 / mFileLength);
			if(msg.arg2 != mOldProgress) {
				if(msg.arg2 / ProtoConst.CNT_PROG_STEP == mOldProgress / ProtoConst.CNT_PROG_STEP) {
					return;
				}
				mOldProgress = msg.arg2;
				if(mUploadHandler != null) {
					mUploadHandler.sendMessage(msg);
				}
			}
		}
	}
}
