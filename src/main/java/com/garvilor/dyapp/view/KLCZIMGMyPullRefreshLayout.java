/*
 * A PullRefreshLayout that, in both constructors, adds a new MyPullRefreshHeader as a child once
 * the parent is built.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.util.AttributeSet;

public class KLCZIMGMyPullRefreshLayout extends PullRefreshLayout {

	public KLCZIMGMyPullRefreshLayout(Context context) {
		this(context, null);
	}

	public KLCZIMGMyPullRefreshLayout(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		MyPullRefreshHeader header = new MyPullRefreshHeader(context);
		addView(header);
	}

}
