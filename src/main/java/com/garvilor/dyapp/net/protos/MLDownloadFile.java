/*
 * Saves the file at mDownloadUrl to mSavePathname. execute starts a new thread each time it is
 * called; that thread runs doDownload and then sends the result code to mHandler. doDownload opens
 * the connection, rejects any status other than 200, then copies the stream in 8 KB blocks and
 * sends a progress message whenever the whole percent changes.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.ProtoConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file with a plain GET on a background thread. Progress goes to the handler as 1022
 * (arg1 bytes, arg2 percent), then 1023 when the file is saved or 1021 when it failed.
 */
public class MLDownloadFile {
  private static final String TAG = "MLDownloadFile";

  public String mDownloadUrl;
  public String mSavePathname;
  private Handler mHandler;

  public MLDownloadFile(Handler handler, String url, String savePathname) {
    mHandler = handler;
    mDownloadUrl = url;
    mSavePathname = savePathname;
  }

  public void execute() {
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          doDownload();
          // Sent only when doDownload returned without throwing.
          mHandler.sendEmptyMessage(ProtoConst.MSG_DOWNLOAD_COMPLETE);
        } catch (IOException exp) {
          Log.d(TAG, exp.toString());
          // Any IOException ends up here, such as a connection error, a timeout or a status other
          // than 200.
          mHandler.sendEmptyMessage(ProtoConst.MSG_DOWNLOAD_FAILED);
        }
      }
    }).start();
  }

  private void doDownload() throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
    conn.setConnectTimeout(ProtoConst.CONNECTION_TIME_OUT);
    conn.setReadTimeout(ProtoConst.CONNECTION_TIME_OUT);
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      // Turns a bad status into an IOException, so the thread reports 1021.
      throw new IOException("HTTP " + conn.getResponseCode());
    }
    // -1 when the server gives no length, and then the percent stays 0.
    int total = conn.getContentLength();
    File file = new File(mSavePathname);
    file.getParentFile().mkdirs();
    InputStream in = conn.getInputStream();
    OutputStream out = new FileOutputStream(file);
    byte[] buf = new byte[8192];
    int done = 0;
    int lastPercent = -1;
    try {
      // read returns -1 at the end of the stream, which stops the loop.
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
        done += n;
        // The math is done in long so done*100 cannot overflow on large files. For example, total
        // 200000 and done 8192 gives 819200/200000 = 4 percent.
        int percent = total > 0 ? (int) (done * 100L / total) : 0;
        // One message per percent step: at most 101 messages when the length is known, and only
        // the first block's message when it is not.
        if (percent != lastPercent) {
          lastPercent = percent;
          mHandler.sendMessage(mHandler.obtainMessage(ProtoConst.MSG_DOWNLOAD_PROGRESS, done, percent));
        }
      }
    } finally {
      // The streams are closed even when the copy fails. The partly written file is left where it
      // is.
      out.close();
      in.close();
      conn.disconnect();
    }
  }
}
