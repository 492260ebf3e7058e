/*
 * Base activity that applies the theme on create and provides centered toasts, a blocking loading
 * dialog with a spinning icon, receiver unregistration and a one-button notice dialog. Subclasses
 * fill mNoConnView and mReload from their own layouts. They pair each showProgressBar call with
 * dismissProgressBar, usually from a network reply handler. The loading view, the dialog and the
 * animator are each created once and then reused on later calls.
 */
package com.garvilor.dyapp.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.receiver.KLCZRegisterReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZDialog;

/**
 * 继承自FragmentActivity，自动检查主题皮肤，无网络提示View ，显示网络加载进度框，自动持有receiver
 */
public class KLCZBaseActivity extends FragmentActivity {

	private static final String TAG = KLCZBaseActivity.class.getSimpleName();

	/**
	 * Assigned by subclasses; unRegisterRec unregisters it only when one was set.
	 */
	protected KLCZRegisterReceiver receiver;
	protected TextView mReload;
	protected View mNoConnView;
	protected ViewGroup mContentContainer;
	protected ProgressDialog mProgressDialog;
	protected View mProgressView;
	protected TextView mLoadingText;
	private ImageView mLoadingView;
	private ObjectAnimator objectAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before a subclass calls setContentView in its own
		// onCreate.
		KLCZCommonUtils.setThemeByLevel(this);
	}

	protected void showToast(int resID) {
		showToast(getString(resID));
	}

	protected void showToast(String content) {
		Toast toast= Toast.makeText(this,content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected void unRegisterRec() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	/**
	 * The loading view and dialog are created on the first call and reused, but the text and the
	 * show and dismiss listeners are set again on every call.
	 */
	public void showProgressBar(Context context, String loadText) {
		if (mProgressView == null) {
			mProgressView = LayoutInflater.from(context).inflate(R.layout.view_loadding, null);
		}
		mLoadingView = (ImageView) mProgressView.findViewById(R.id.loadingView);
		mLoadingText = (TextView)mProgressView.findViewById(R.id.loadingText);
		// Empty or null text hides the label; showProgressBar(Context) passes "" to show the
		// spinner alone.
		if (TextUtils.isEmpty(loadText)) {
			mLoadingText.setVisibility(View.GONE);
		} else {
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(loadText);
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context, R.style.DialogCommon);
		}
		mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Built only once, bound to the ImageView of the reused loading view: one turn per
				// 3000 ms, repeating forever at constant speed because of the linear interpolator.
				if (objectAnimator == null) {
					objectAnimator = ObjectAnimator.ofFloat(mLoadingView, "rotation", 0.0F, 360.0F).setDuration(3000);
					objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
					objectAnimator.setInterpolator(new LinearInterpolator());
				}
				objectAnimator.start();
			}
		});
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(objectAnimator!=null){
					// The animation repeats without end, so it must be stopped here; onShow starts
					// it again next time.
					objectAnimator.end();
				}
			}
		});
		mProgressDialog.show();
		// Set after show() so it replaces the layout the ProgressDialog installs when it is first
		// shown.
		mProgressDialog.setContentView(mProgressView);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Neither back nor an outside touch closes it, so only dismissProgressBar removes it.
		mProgressDialog.setCancelable(false);
	}

	protected void showProgressBar(Context context, int resId) {
		showProgressBar(context,getString(resId));
	}
	protected void showProgressBar(Context context) {
		showProgressBar(context,"");
	}

	public void dismissProgressBar() {
		// Does nothing when the dialog was never created or is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Shows a title-only notice whose single visible button is the cancel button relabelled with
	 * the sure text; both callbacks are empty.
	 */
	protected void setDialogBt1(int titleResId) {
		new KLCZDialog(KLCZBaseActivity.this, new KLCZDialog.DialogClicker() {

			@Override
			public void ok() {

			}

			@Override
			public void cancel() {
			}
		}).setDialogTitle(titleResId)
				.hideDialogContent()
				.setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
				.setCancelText(R.string.sure)
				.hideBtnOk()
				.show();
	}
}
