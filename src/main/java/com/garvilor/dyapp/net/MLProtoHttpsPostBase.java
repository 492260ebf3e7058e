/*
 * Performs a POST over HttpsURLConnection on a new background thread, without Volley.
 * sendHttpsPostRequest() checks the URL and body hooks and the handler, then starts a thread. The
 * thread builds the form string, calls the private overload to open the connection, write the body
 * and return the response stream, and then reads the stream into one string and parses it as JSON.
 * onJsonObjPostResponse decides whether MSG_RESP_OK is posted, and each failure posts its own
 * error code. The connection, the streams and the results live in fields written by the worker
 * thread.
 */
package com.garvilor.dyapp.net;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MLProtoHttpsPostBase extends MLProtoPostBase {
  protected String mRespStrResult;
  protected JSONObject mRespJSONResult;
  
  protected HttpsURLConnection mHttpsConn;
  protected SSLContext mSSLContext;
  protected InputStream mInputStream;
  protected BufferedReader mBufferedReader;
  protected OutputStream mOutputStream;
  
  protected boolean onJsonObjPostResponse(JSONObject jsonObject) { 
    return true;
  }
  
  protected void sendHttpsPostRequest() {
    // The handler must already be set before this call, because it is checked here and not passed
    // in.
    if ((!prepareRequestUrl()) || (!preparePostBody()) || (this.mRespHandler == null)) {
      return;
    }
    Thread thread = new Thread(new Runnable() {
      public void run() {
        // An empty mPostBody keeps the existing mPostString. mPostBody must not be null.
        if (!mPostBody.isEmpty()) {
          mPostString = ConvertMapToParamString(mPostBody);
        }
        // Cleared so that a reused instance does not append to the previous response.
        mRespStrResult = "";
        try {
          mInputStream = sendHttpsPostRequest(mRespHandler, mRequestUrl, mPostString);
          if (mInputStream != null) {
            mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
            String line;
            while ((line = mBufferedReader.readLine()) != null) {
              // readLine strips line endings, so a multi-line JSON reply is joined into one line
              // before it is parsed.
              mRespStrResult += line;
            }
            mBufferedReader.close();
            mInputStream.close();
            mHttpsConn.disconnect();
            mRespJSONResult = new JSONObject(mRespStrResult);
          } else {
            // A null stream means the overload has already posted an error code, or that the URL
            // was null or empty, in which case no message is sent.
            return;
          }
        } catch (IOException e) {
          // Also reached when getInputStream fails, which HttpURLConnection does for HTTP error
          // statuses.
          mRespHandler.sendEmptyMessage(ProtoConst.MSG_HTTPS_IO_ERR);
          return;
        } catch (JSONException e) {
          mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
          return;
        }
        // The hook runs on this worker thread, not on the handler's thread.
        boolean ret = onJsonObjPostResponse(mRespJSONResult);
        if (ret) {
          mRespHandler.sendEmptyMessage(ProtoConst.MSG_RESP_OK);
        }
      }
    });
    thread.start();
  }
  
  /**
   * Stores its arguments in fields. It returns null after posting a specific error code, or
   * silently when the handler or URL is missing.
   */
  private InputStream sendHttpsPostRequest(Handler respHandler, String url, String postString) throws IOException { 
    if (respHandler == null) {
      return null;
    }
    if ((url == null) || (url.isEmpty())) {
      return null;
    }
    this.mRespHandler = respHandler;
    this.mRequestUrl = url;
    this.mPostString = postString;
    
    try
    {
      URL urlObj = new URL(this.mRequestUrl);
      // The URL must use https, otherwise the connection object is not an HttpsURLConnection and
      // the cast fails.
      this.mHttpsConn = ((HttpsURLConnection)urlObj.openConnection());
      
      this.mSSLContext = SSLContext.getInstance("TLS");
      // Null key and trust managers make the context use the platform's default ones.
      this.mSSLContext.init(null, null, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      this.mRespHandler.sendEmptyMessage(ProtoConst.MSG_HTTPS_NO_ALGORITHM_ERR);
      return null;
    } catch (KeyManagementException e) {
      this.mRespHandler.sendEmptyMessage(ProtoConst.MSG_HTTPS_KEY_MNGMNT_ERR);
      return null;
    } catch (MalformedURLException e) {
      this.mRespHandler.sendEmptyMessage(ProtoConst.MSG_HTTPS_URL_ERR);
      return null;
    }
    // The socket factory and the timeouts (in milliseconds) must be set before connect() to take
    // effect.
    this.mHttpsConn.setSSLSocketFactory(this.mSSLContext.getSocketFactory());
    this.mHttpsConn.setReadTimeout(ProtoConst.HTTPS_TIME_OUT);
    this.mHttpsConn.setConnectTimeout(ProtoConst.HTTPS_TIME_OUT);
    try { 
      this.mHttpsConn.setRequestMethod("POST");
      this.mHttpsConn.setDoOutput(true);
      this.mHttpsConn.connect();
      this.mOutputStream = this.mHttpsConn.getOutputStream();
      // getBytes uses the platform default charset, and mPostString must not be null.
      this.mOutputStream.write(this.mPostString.getBytes());
      this.mOutputStream.close();
    } catch (ProtocolException e) {
      this.mRespHandler.sendEmptyMessage(ProtoConst.MSG_HTTPS_PROTO_ERR);
      return null;
    }
    // Blocks until the response arrives. An IOException here reaches the thread's handler for
    // MSG_HTTPS_IO_ERR.
    return this.mHttpsConn.getInputStream();
  }
}
