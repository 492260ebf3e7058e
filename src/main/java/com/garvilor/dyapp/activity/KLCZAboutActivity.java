/*
 * Shows the About screen: a title bar with a back action, the app name, the version with a "v"
 * prefix, and a link that opens the service agreement in a local web activity. Taps on the app
 * icon are counted: the fifth and ninth taps show a toast with the taps left, and the tenth resets
 * the count and uploads the zipped log file through MLUploadFile. Upload results come back as
 * messages to an inner Handler, which logs them and clears the count on success. onPause also
 * clears the count, so the ten taps must all happen while the screen stays in front.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.BuildConfig;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLUploadFile;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 关于我们acitivity
 */
public class KLCZAboutActivity extends KLCZBaseActivity implements
		KLCZTitleBarView.OnOptionClickListener,View.OnClickListener {

	private static final String TAG = KLCZAboutActivity.class.getSimpleName();
	KLCZTitleBarView mTitleBarView;
	private ImageView mGarvilorIcon;
	private TextView mGarvilorText;
	private TextView mVersion;
	private TextView mServiceProto;
	/**
	 * Counts icon taps since the last reset. It is reset at the tenth tap, in onPause and when an
	 * upload completes.
	 */
	private int count = 0;
	/**
	 * Holds the most recent upload request; the handler reads its mRet and mMsg on completion, so
	 * a later tap replaces what gets reported.
	 */
	private MLUploadFile mlUploadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView must run first, because initData and initListeners use the view fields it
		// fills, and those are null until then.
		initView();
		initData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
		count=0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Builds a JSON string with the MAC address read from sysfs and the device id. It tries wlan0
	 * first and falls back to eth0 if that file is missing; if eth0 is missing too, the outer
	 * catch returns null. A read error leaves the MAC null, and putting null into a JSONObject
	 * removes the key, so the result then holds only device_id.
	 */
	public String getDeviceInfo() {  
        try{  
            JSONObject json = new JSONObject();  
            String macAddress = null;
              
            FileReader fstream = null;  
            try{  
                fstream = new FileReader("/sys/class/net/wlan0/address");  
            }catch(FileNotFoundException e){  
                fstream = new FileReader("/sys/class/net/eth0/address");  
            }  
            BufferedReader in = null;  
            if (fstream != null) {  
                try {  
                    in = new BufferedReader(fstream, 1024);  
                    macAddress = in.readLine();  
                } catch (IOException e) {  
                } finally {  
                    if (fstream != null) {  
                        try {  
                            fstream.close();  
                        } catch (IOException e) {  
                            e.printStackTrace();  
                        }  
                    }  
                    if (in != null) {  
                        try {  
                            in.close();  
                        } catch (IOException e) {  
                            e.printStackTrace();  
                        }  
                    }  
                }  
            }  
            json.put("mac", macAddress);  
            String device_id = KLCZCommonUtils. getDevicesId(this);
            json.put("device_id",device_id);
            return json.toString();  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
        return null;  
        }
	private void initView() {
		mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
		mGarvilorIcon=(ImageView) findViewById(R.id.garvilorIcon);
		mGarvilorText=(TextView) findViewById(R.id.garvilorText);
		mVersion=(TextView) findViewById(R.id.version);
		mServiceProto = (TextView) findViewById(R.id.serviceProto);
		
	}

	private void initData() {
		mTitleBarView.setTitle(R.string.aboutUs);
		mGarvilorText.setText(getString(R.string.app_name));
		mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);
		mTitleBarView.setLineUnVisiable();
		//获取版本
		String version_name=BuildConfig.VERSION_NAME;
		mVersion.setText("v"+ version_name);
		// The device info is computed here only to go into the trace log; nothing on screen shows
		// it.
		KLCZLog.trace("1212312312312----->",getDeviceInfo());
		
	}

	private void initListeners() {
		mTitleBarView.setOptionClickListener(this);
		mGarvilorIcon.setOnClickListener(this);
		mServiceProto.setOnClickListener(this);
	}

	@Override
	public void onOptionClick(int action) {
		switch (action) {
		case KLCZTitleBarView.ACTION_BACK:
		// The manager action closes this screen, just as back does.
		case KLCZTitleBarView.ACTION_TUAN_MANAGER:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.garvilorIcon:
				count++;
				KLCZLog.trace(TAG, "点击次数" + count);
				// Toasts only on the fifth and ninth taps, and the format gets the taps left: 10 -
				// 5 = 5 and 10 - 9 = 1.
				if (count < 10) {
					if (count == 5 || count == 9) {
						showToast(String.format(this.getString(R.string.tip43),
								10 - count));
					}
				} else {
					// Resetting here keeps the count from passing 10, so every tenth tap starts an
					// upload.
					if(count == 10) {
						count = 0;
					}
					mlUploadFile = new MLUploadFile();
	
					mlUploadFile.setAccessToken(KLCZConfig.getAccessToken());
					MLUploadFileHandler mlUploadFileHandler = new MLUploadFileHandler();
					KLCZLog.trace(TAG, "日志的路径是：" + KLCZLog.zipLogFiles());
					// If no zipped log exists, nothing is uploaded, but the count has already gone
					// back to 0.
					if (KLCZCommonUtils.isFileExist(KLCZLog.zipLogFiles())) {
						mlUploadFile.UploadFile(mlUploadFileHandler,
								ProtoConst.URL_UPLOAD_LOG, KLCZLog.zipLogFiles());
					}
				}
				break;
			case R.id.serviceProto:
				KLCZLog.trace(TAG,"点击了‘服务协议’的按钮");
				MobclickAgent.onEvent(this, "服务协议");
				//打开网页的activity
				Intent intent = new Intent(this,KLCZLocalWebActivity.class);
				String file = "usage_sa.html";
				intent.putExtra("web_name",file);
				intent.putExtra("web_title",getString(R.string.serviceProto));
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	/**
	 * Created on the main thread with no explicit Looper, so it binds to that thread's Looper and
	 * handleMessage runs on the UI thread, the same thread as onClick, which also changes count.
	 */
	private class MLUploadFileHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// MSG_UPLOAD_PROGRESS reports progress, with arg1 as bytes and arg2 as percent.
			// MSG_UPLOAD_COMPLETE means success and resets the tap count. MSG_UPLOAD_FAILED means
			// failure. Any other code is looked up as an error.
			switch (msg.what) {
			case ProtoConst.MSG_UPLOAD_COMPLETE:
				KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlUploadFile.mRet)
						+ "\nmMsg = " + mlUploadFile.mMsg);
				KLCZLog.trace(TAG, "上传成功");
				// Clearing again on success also drops any taps made while the upload was running,
				// so the next upload needs ten new taps.
				count = 0;
				break;
			case ProtoConst.MSG_UPLOAD_FAILED:
				KLCZLog.trace(TAG, "upload failed, filename = ");
				break;
			case ProtoConst.MSG_UPLOAD_PROGRESS:
				KLCZLog.trace(
						TAG,
						"upload " + Integer.toString(msg.arg1)
								+ " bytes , prog = " + Integer.toString(msg.arg2)
								+ "%");
				break;
			default:
				KLCZLog.trace(TAG,
						"error : " + MLProtoBase.LookupErrorMessages(msg.what));
				break;
			}
		}
	}
}
