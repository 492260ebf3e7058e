/*
 * Shared base for the request classes. It holds the per-request state: the result code and
 * message, the raw response text, an access token, the Handler that receives status codes, and the
 * request URL. Subclasses override prepareRequestUrl to fill mRequestUrl, then send, and their
 * parsers write mRet, mMsg and mRawResponse. Static helpers cover date conversion, error
 * descriptions, query strings, JSON string lists, int parsing, remote bitmaps, UTF-8 encoding,
 * random numbers and a process-wide debug flag. MLProtoBaseError turns Volley error types into
 * Handler message codes.
 */
package com.garvilor.dyapp.net;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garvilor.dyapp.KLCZApplication;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLProtoBase {
  /**
   * Static, so one switch covers every instance. While it is true, the response parsers keep the
   * raw JSON text in mRawResponse.
   */
  public static boolean IS_DEBUG_MODE = false;
  
  protected static final Random GLOBAL_RANDOM = new Random();
  
  /**
   * Used as the log tag and also as the tag that subclasses pass when queueing requests. Subclass
   * constructors overwrite it.
   */
  protected String mTag = "MLProtoBase";
  
  /**
   * Stays MSG_NO_RET_MSG_ERR until a response parser sets it.
   */
  public int mRet;
  public String mMsg;
  protected String mRawResponse;
  
  /**
   * An empty token means the send methods add no Cookie header.
   */
  protected String mAccessToken;
  
  /**
   * Receives every status code. When it is null, results go unreported.
   */
  protected Handler mRespHandler;
  protected String mRequestUrl;
  
  public MLProtoBase() {
    this.mRet = ProtoConst.MSG_NO_RET_MSG_ERR;
    this.mMsg = "";
    this.mRawResponse = "";
    
    this.mAccessToken = "";
    
    this.mRespHandler = null;
    this.mRequestUrl = null;
  }
  
  protected void log(String message) {
    Log.d(this.mTag, message);
  }
  
  /**
   * Hook for subclasses to build mRequestUrl. Returning false stops prepSend*. The base returns
   * true without setting a URL, so the null URL makes the send methods return early.
   */
  protected boolean prepareRequestUrl() {
    return true;
  }
  
  public void setAccessToken(String akn) {
    this.mAccessToken = akn;
  }
  
  /**
   * utcDatetime is in milliseconds since the epoch and is formatted in the device's default zone
   * and locale. Example: 0 with "yyyy-MM-dd" gives "1970-01-01" on a device set to UTC.
   */
  public static String ConvertLongDateToString(long utcDatetime, String formatString) {
    Date date = new Date(utcDatetime);
    SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, Locale.getDefault());
    TimeZone timeZone = TimeZone.getDefault();
    dateFormat.setTimeZone(timeZone);
    String formatted = dateFormat.format(date);
    return formatted;
  }
  
  /**
   * Returns 0 when either argument is null or empty, or when parsing fails. SimpleDateFormat.parse
   * reads from the start of the text and can ignore trailing characters.
   */
  public static long ConvertStrDateToLong(String dateString, String fmtString) {
    long ret = 0L;
    if ((dateString != null) && (fmtString != null) && (!dateString.isEmpty()) && (!fmtString.isEmpty())) {
      try
      {
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmtString, Locale.getDefault());
        ret = dateFormat.parse(dateString).getTime();
      }
      catch (ParseException e) {}
    }
    return ret;
  }
  
  /**
   * Maps a ProtoConst code to a fixed English description. The table is rebuilt on each call. An
   * unlisted id yields "no message desc match, messageId = " followed by the id.
   */
  public static String LookupErrorMessages(int messageId) {
	  SparseArray<String> errMap = new SparseArray<String>();
	  if (errMap.size() <= 0)
	  {
		  errMap.put(ProtoConst.MSG_RESP_OK, "Server response ok.");
		  errMap.put(ProtoConst.MSG_NO_RET_MSG_ERR, "Server response no ret and msg data fields.");
		  errMap.put(ProtoConst.MSG_AUTH_FAIL_ERR, "Volley AuthFailureError exception.");
		  errMap.put(ProtoConst.MSG_TIME_OUT_ERR, "Volley TimeoutError exception.");
		  errMap.put(ProtoConst.MSG_NETWORK_ERR, "Volley Network exception.");
		  errMap.put(ProtoConst.MSG_NO_CONN_ERR, "Volley NoConnection exception.");
		  errMap.put(ProtoConst.MSG_PARSE_ERR, "Volley Parse exception.");
		  errMap.put(ProtoConst.MSG_SERVER_ERR, "Volley Server exception.");
		  errMap.put(ProtoConst.MSG_JSON_PARSE_ERR, "Json string parse exception.");
		  errMap.put(ProtoConst.MSG_HTTPS_NO_ALGORITHM_ERR, "Https -> No algorithm exception.");
		  errMap.put(ProtoConst.MSG_HTTPS_KEY_MNGMNT_ERR, "Https -> KeyStore managment exception.");
		  errMap.put(ProtoConst.MSG_HTTPS_IO_ERR, "Https -> IOException, maybe inputstream get failed.");
		  errMap.put(ProtoConst.MSG_HTTPS_PROTO_ERR, "Https -> POST protocol not supported.");
		  errMap.put(ProtoConst.MSG_HTTPS_URL_ERR, "Https -> Https URL invalid.");
		  errMap.put(ProtoConst.MSG_LOGIN_FAILED, "Login -> username or password not right.");
		  errMap.put(ProtoConst.MSG_UNKNOWN_ERR, "Unknown -> undefined message, should never see this.");
	  }

	  String errDesc = errMap.get(messageId);
	  if (errDesc == null)
	  {
		  errDesc = "no message desc match, messageId = " + Integer.toString(messageId);
	  }
	  return errDesc;
  }
  
  /**
   * Joins entries as key=value pairs separated by &, with no URL encoding. The order follows
   * HashMap iteration, so {a=1, b=2} may come out as "a=1&b=2" or "b=2&a=1". An empty map gives
   * "", and a null value appears as "null".
   */
  public static String ConvertMapToParamString(HashMap<String, String> hashMap) {
    Iterator<String> keyIterator = hashMap.keySet().iterator();
    String ret = "";
    while (keyIterator.hasNext())
    {
      String key = keyIterator.next();
      ret = ret + key + "=" + hashMap.get(key);
      if (keyIterator.hasNext()) {
    	  ret = ret + "&";
      }
    }
    
    return ret;
  }
  
  /**
   * strList is cleared first. It is then refilled in array order. If an element fails, the entries
   * added before it remain and the method returns false. A missing or non-array tag also returns
   * false.
   */
  public static boolean ParseJsonStringList(JSONObject jsonObject, String tagName, ArrayList<String> strList) {
    boolean ret = true;
    
    strList.clear();
    try
    {
      JSONArray jsonArray = jsonObject.getJSONArray(tagName);
      for (int i = 0; i < jsonArray.length(); i++) {
        strList.add(jsonArray.getString(i));
      }
    }
    catch (JSONException e) {
      ret = false;
    }
    return ret;
  }
  
  /**
   * Returns 0 for null, non-numeric or out-of-range text, with no trimming. Example: "42" gives
   * 42, while " 42" and "abc" give 0.
   */
  public static int ConvertStringToInt(String s) {
    int ret = 0;
    try
    {
      ret = Integer.valueOf(s);
    }
    catch (NumberFormatException e) {
      ret = 0;
    }
    return ret;
  }
  
  /**
   * The outcome arrives later as a message to bitmapHandler through MLBitmapLoader. The true
   * return says nothing about success.
   */
  public static boolean GetRemoteBitmap(final Handler bitmapHandler, String pURL) {
    ImageLoader imgLoader = KLCZApplication.getInstance().getImageLoader();
    
    imgLoader.get(pURL, new MLBitmapLoader(bitmapHandler));
    return true;
  }
  
  /**
   * UTF-8 is always available in Java, so the catch is reached only if that charset is missing.
   */
  public static String getUTF8StringFromGBKString(String gbkStr) {
    try
    {
      String ret = new String(getUTF8BytesFromGBKString(gbkStr), "UTF-8");
      return ret;
    }
    catch (UnsupportedEncodingException e) {
        throw new InternalError();
    }
  }
  
  // ASCII chars take one byte, chars below 2048 two, all others three UTF-8 bytes
  public static byte[] getUTF8BytesFromGBKString(String gbkStr)
  {
  	int length = gbkStr.length();
  	// No char needs more than three bytes, so length*3 bytes always fits.
  	byte[] utfBytes = new byte[length * 3];

  	int pos = 0;
  	for (int j = 0; j < length; j++) {
  		int ch = gbkStr.charAt(j);
  		// Example: "aé" gives 'a' as 0x61, and é (233) becomes 0xC0|3 = 0xC3 and 0x80|41 = 0xA9.
  		// The result is three bytes, trimmed from a six-byte buffer.
  		if ((ch < 128) && (ch >= 0)) {
  			utfBytes[pos++] = (byte) ch;
  		} else if (ch < 2048) {
  			utfBytes[pos++] = (byte) (0xC0 | ch >> 6);
  			utfBytes[pos++] = (byte) (0x80 | ch & 0x3F);
  		} else {
  			// Chars from 2048 up take the three-byte form, with their top 4 bits in the lead byte.
  			utfBytes[pos++] = (byte) (0xE0 | ch >> 12);
  			utfBytes[pos++] = (byte) (0x80 | ch >> 6 & 0x3F);
  			utfBytes[pos++] = (byte) (0x80 | ch & 0x3F);
  		}
  	}
  	// The buffer is full only when every char took three bytes. For an empty input the empty
  	// buffer is returned as is.
  	if (pos < utfBytes.length) {
  		byte[] trimmed = new byte[pos];
  		System.arraycopy(utfBytes, 0, trimmed, 0, pos);
  		return trimmed;
  	}
  	return utfBytes;
  }
  
  /**
   * The order of the checks matters, because Volley's NoConnectionError extends NetworkError.
   * Testing NetworkError first would report a missing connection as a network error.
   */
  protected class MLProtoBaseError implements Response.ErrorListener {
    public MLProtoBaseError() {}
    
    public void onErrorResponse(VolleyError error) {
      if(mRespHandler != null) {
    	  if(error instanceof AuthFailureError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_AUTH_FAIL_ERR);
    	  } else if(error instanceof TimeoutError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_TIME_OUT_ERR);
    	  } else if(error instanceof NoConnectionError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_NO_CONN_ERR);
    	  } else if(error instanceof NetworkError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_NETWORK_ERR);
    	  } else if(error instanceof ServerError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_SERVER_ERR);
    	  } else if(error instanceof ParseError) {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_PARSE_ERR);
    	  } else {
    		  mRespHandler.sendEmptyMessage(ProtoConst.MSG_UNKNOWN_ERR);
    	  }
      }
    }
  }
  
  public static int getRandNumber() {
	  // Returns a value from 0 to RND_NUM_RANGE - 1, drawn from the shared generator.
	  return GLOBAL_RANDOM.nextInt(ProtoConst.RND_NUM_RANGE);
  }
  
  public static boolean clearRequestCache() {
	  return KLCZApplication.getInstance().clearRequestCache();
  }
  
  /**
   * Returns the flag as it now stands, which is always the argument.
   */
  public static boolean setDebugMode(boolean isDebugMode)
  {
    IS_DEBUG_MODE = isDebugMode;
    return IS_DEBUG_MODE;
  }
  
  public static boolean getDebugMode() {
	  return IS_DEBUG_MODE;
  }
  
  /**
   * Returns the last request URL. It is null until a send has stored one.
   */
  public String getRawRequest() {
	  return this.mRequestUrl;
  }
  
  /**
   * Empty unless debug mode was on when the response arrived.
   */
  public String getmRawResponse() {
	  return this.mRawResponse;
  }
}
