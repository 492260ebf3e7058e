/*
 * Uploads one local file as a hand-built multipart/form-data POST on a background thread and turns
 * the reply into a list of image records. UploadImage stores the handler and filename, sets the
 * URL and starts a thread that runs doUpload. mThread doubles as a busy flag: it is set when the
 * thread starts and cleared when doUpload returns or throws IOException. doUpload parses ret and
 * msg into the base fields and the "imgs" array into mImgs, then messages the handler.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLCountingOutputStream;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLUploadImage extends MLProtoBase {
  public Handler mParamUploadHandler;
  public String  mParamFilename;

  public Thread mThread;

  /**
   * One entry of the reply's "imgs" array; the constructor defaults match the fallbacks
   * parseImageList uses for missing keys.
   */
  public class ImgsItem {
    public String mPicsId;
    public String mCurUrl;
    public int mPicW;
    public int mPicH;
    public int mPicsFmtValue;
    public int mPicsAlignValue;
    public String mOrgId;

    public ImgsItem() {
      mPicsId = "";
      mCurUrl = "";
      mPicW   = 0;
      mPicH   = 0;
      mPicsFmtValue = 0;
      mPicsAlignValue = 0;
      mOrgId = "";
    }
  }

  public ArrayList<ImgsItem> mImgs;

  public void doUpload(
      final Handler uploadHandler,
      final String url,
      final String filename) throws IOException
  {
    // A fresh random UUID each call serves as the multipart boundary; it is 36 characters, so each
    // boundary line is 40 bytes with its leading "--" and CRLF.
    String BOUNDARY = UUID.randomUUID().toString();  //边界标识
    String PREFIX = "--";
    String LINE_END = "\r\n";

    File f = new File(filename);
    // A missing file ends the upload with no handler message, only clearing the busy flag.
    if (!f.exists()) {
      mThread = null;
      return;
    }

    StringBuilder sb = new StringBuilder();
    sb.append(PREFIX);
    sb.append(BOUNDARY);
    sb.append(LINE_END);
    sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\";" + LINE_END);
    sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + ";" + LINE_END);
    sb.append(LINE_END);

    // Content-Length must equal the bytes written below: part header, file, CRLF, then the closing
    // line "--" + boundary + "--" + CRLF, which is 42 bytes. A 1000-byte file with a 150-byte
    // header gives 150 + 1000 + 2 + 42 = 1194, so any change to what is written must be mirrored
    // here.
    int content_length = sb.toString().getBytes().length +
                         (int)f.length() +
                         LINE_END.getBytes().length +
                         ( PREFIX +
                         BOUNDARY +
                         PREFIX +
                         LINE_END).getBytes()
                         .length;

    URL requestURL = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
    conn.setConnectTimeout(ProtoConst.CONNECTION_TIME_OUT);
    conn.setReadTimeout(ProtoConst.CONNECTION_TIME_OUT);
    conn.setDoInput(true);  //允许输入流
    conn.setDoOutput(true);  //允许输出流
    conn.setUseCaches(false);  //不允许使用缓存
    conn.setRequestMethod("POST");  //请求方式
    conn.setRequestProperty("Proxy-Connection", "keep-alive");
    conn.setRequestProperty("Content-Length", Integer.toString(content_length));

    String contentType = "multipart/form-data;boundary=" + BOUNDARY;
    conn.setRequestProperty("Content-Type", contentType);
    // The access token from the base class is sent as cookie "akn" only when it is non-empty.
    if (mAccessToken != null && mAccessToken.length() > 0) {
      conn.setRequestProperty("Cookie", "akn=" + mAccessToken);
    }

    // Header, file and trailer bytes all pass through this wrapper, which also receives the
    // handler and the file's length.
    MLCountingOutputStream outStream = new MLCountingOutputStream(uploadHandler, conn.getOutputStream(), f.length());
    outStream.write(sb.toString().getBytes());

    InputStream is = new FileInputStream(f);
    byte[] buffer = new byte[1024];
    int len;
    while ((len = is.read(buffer)) != -1) {
      if (len != 0)
        outStream.write(buffer, 0, len);
    }

    is.close();
    outStream.write(LINE_END.getBytes()); //发送结束标志
    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
    outStream.write(end_data);
    outStream.flush();

    int res = conn.getResponseCode();
    // Only an HTTP 200 reply is read and reported; any other status closes the connection without
    // a handler message.
    if (res == HttpURLConnection.HTTP_OK) {
      InputStream in = conn.getInputStream();
      StringBuilder string_builder = new StringBuilder();
      int ch;
      while ((ch = in.read()) != -1) {
        string_builder.append((char) ch);
      }

      // A reply without "ret" sets mRet to ProtoConst.MSG_NO_RET_MSG_ERR and one without "msg"
      // leaves mMsg empty; text that is not a JSON object sends MSG_UPLOAD_FAILED.
      try {
        JSONObject json_obj = new JSONObject(string_builder.toString());
        mRet = json_obj.has("ret") ? json_obj.getInt("ret") : ProtoConst.MSG_NO_RET_MSG_ERR;
        mMsg = json_obj.has("msg") ? json_obj.getString("msg") : "";
      } catch (JSONException exp) {
        uploadHandler.sendEmptyMessage(ProtoConst.MSG_UPLOAD_FAILED);
      }

      if (parseImageList(string_builder.toString(), mImgs)) {
        uploadHandler.sendEmptyMessage(ProtoConst.MSG_UPLOAD_COMPLETE);
      } else {
        uploadHandler.sendEmptyMessage(ProtoConst.MSG_UPLOAD_FAILED);
      }
    }

    outStream.close();
    conn.disconnect();
    mThread = null;
  }

  /**
   * Clears fiList, then appends one ImgsItem per element of "imgs", using "" or 0 for absent keys.
   * Returns false on any JSON error, such as a missing "imgs" key; items added before the error
   * stay in the list.
   */
  public boolean parseImageList(String respString, ArrayList<ImgsItem> fiList)
  {
    boolean ret = true;

    JSONArray json_arr = null;
    JSONObject json_itm = null;

    fiList.clear();

    try {

      json_arr = new JSONObject(respString).getJSONArray("imgs");

      for (int i = 0; i < json_arr.length(); ++i) {
        json_itm = json_arr.getJSONObject(i);

        ImgsItem item = new ImgsItem();
        item.mPicsId          = json_itm.has("pics_id") ? json_itm.getString("pics_id") : "";
        item.mCurUrl          = json_itm.has("cur_url") ? json_itm.getString("cur_url") : "";
        item.mPicW            = json_itm.has("pic_w")   ? json_itm.getInt   ("pic_w") : 0;
        item.mPicH            = json_itm.has("pic_h")   ? json_itm.getInt   ("pic_h") : 0;
        item.mPicsFmtValue    = json_itm.has("pics_fmt_value") ? json_itm.getInt("pics_fmt_value") : 0;
        item.mPicsAlignValue  = json_itm.has("pics_align_value") ? json_itm.getInt("pics_align_value") : 0;
        item.mOrgId           = json_itm.has("org_id")     ? json_itm.getString("org_id") : "";

        fiList.add(item);
      }
    } catch (JSONException exp) {
      Log.d(mTag, exp.toString());
      ret = false;
    }

    return ret;
  }

  public MLUploadImage()
  {
    mTag = "MLUploadImage";
    mParamUploadHandler = null;
    mParamFilename      = null;
    mThread             = null;
    mImgs               = new ArrayList<ImgsItem>();

    resetParams();
  }

  public boolean resetParams()
  {
    mImgs.clear();
    return true;
  }

  @Override public boolean prepareRequestUrl()
  {
    mRequestUrl = ProtoConst.URL_UPLOAD_IMAGE;
    return true;
  }

  /**
   * Returns true only when it started a new upload thread; while one is running it returns false
   * without starting another, though the handler and filename fields are still replaced.
   */
  public boolean UploadImage(
      final Handler uploadHandler,
      final String uploadFilename)
  {
    boolean ret = false;

    mParamFilename      = uploadFilename;
    mParamUploadHandler = uploadHandler;

    prepareRequestUrl();

    if (mThread == null) {
      mThread = new Thread(new Runnable() {
        @Override public void run() {
          try {
            doUpload(mParamUploadHandler, mRequestUrl, mParamFilename);
          } catch (IOException exp) {
            Log.d(mTag, exp.toString());
            mThread = null;
            if (mParamUploadHandler != null) {
              mParamUploadHandler.sendEmptyMessage(ProtoConst.MSG_UPLOAD_FAILED);
            }
          }
        }
      });

      mThread.start();
      ret = true;
    }

    return ret;
  }
}
