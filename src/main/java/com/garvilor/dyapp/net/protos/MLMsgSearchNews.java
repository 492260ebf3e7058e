/*
 * Searches the news by keyword. It takes its reply parsing from MLRcmdListNews and changes only
 * the URL and the body, which holds the keyword under TAG_Q_STR. The two-argument SendRequest
 * stores the keyword and then uses the inherited SendRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.ProtoConst;

/**
 * 搜索资讯：把关键字以 q_str 发出，回复的 "info_list" 与推荐列表同样解析到 mNewsList。
 */
public class MLMsgSearchNews extends MLRcmdListNews {

	public String mParamSearchContent;

	public MLMsgSearchNews() {
		mTag = "MLMsgSearchNews";
		mParamSearchContent = "";
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_INFO_QUERY;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The keyword is URI-encoded, so spaces and other symbols go through as escapes.
		mPostBody.put(ProtoConst.TAG_Q_STR, Uri.encode(mParamSearchContent));
		return true;
	}

	public boolean SendRequest(Handler respHandler, String searchContent) {
		mParamSearchContent = searchContent;
		// The keyword is stored before the inherited send runs.
		return SendRequest(respHandler);
	}
}
