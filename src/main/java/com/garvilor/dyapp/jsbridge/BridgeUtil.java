package com.garvilor.dyapp.jsbridge;

import android.webkit.WebView;

import com.garvilor.dyapp.util.KLCZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The yy:// protocol between BridgeWebView and the page's script (assets js/WebViewJavascriptBridge.js):
 * the page announces waiting messages by navigating to yy://__QUEUE_MESSAGE__/, the app then runs
 * _fetchQueue(), and the page hands the queue back as yy://return/_fetchQueue/&lt;JSON array&gt;.
 * The app sends a message by running _handleMessageFromNative(&lt;JSON&gt;).
 */
public class BridgeUtil {

	private static final String TAG = BridgeUtil.class.getSimpleName();

	public static final String YY_RETURN_DATA = "yy://return/";
	public static final String FETCH_QUEUE = "_fetchQueue";
	public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
	public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";

	/** yy://return/&lt;function&gt;/&lt;data&gt; → function */
	public static String getFunctionFromReturnUrl(String url) {
		String rest = url.substring(YY_RETURN_DATA.length());
		int slash = rest.indexOf('/');
		return slash < 0 ? rest : rest.substring(0, slash);
	}

	/** yy://return/&lt;function&gt;/&lt;data&gt; → data (the URL comes already decoded) */
	public static String getDataFromReturnUrl(String url) {
		String rest = url.substring(YY_RETURN_DATA.length());
		int slash = rest.indexOf('/');
		return slash < 0 ? "" : rest.substring(slash + 1);
	}

	/** Runs an asset script in the page; the script must not use line comments (a javascript: URL is one line). */
	public static void webViewLoadLocalJs(WebView view, String path) {
		StringBuilder js = new StringBuilder("javascript:");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(view.getContext().getAssets().open(path), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				js.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			KLCZLog.trace(TAG, "can not read " + path + ": " + e.getMessage());
			return;
		}
		view.loadUrl(js.toString());
	}
}
