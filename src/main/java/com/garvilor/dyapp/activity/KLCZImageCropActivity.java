/*
 * Gets a photo from the album or the camera, lets the user crop it, and writes the crop to a fixed
 * file chosen by image type. onCreate calls goGetImagePath, which reads CODE_OPEN_TYPE and
 * CODE_IMG_TYPE, sets mSaveImgPath and launches the picker. onActivityResult stores the chosen
 * path in mResultLocalUri and calls cropImage, which loads a downsampled, rotated bitmap into the
 * crop view and arms the select button. SaveCropRunnable then saves the crop and returns
 * mSaveImgPath to the caller under CODE_RETURN_DATA_CROP. The cancel button or a cancelled picker
 * closes the screen without setting a result.
 */
package com.garvilor.dyapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZCropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片裁剪页面
 */
public class KLCZImageCropActivity extends Activity {
    /**获取图片的方式，是打开相机还是打开相册*/
    public static final String CODE_OPEN_TYPE = "CODE_OPEN_TYPE";
    /**裁剪图片的类型，是用于头像，还是用于导游证照片*/
    public static final String CODE_IMG_TYPE = "CODE_IMG_TYPE";

	/**
	 * Result extra key holding the saved crop's file path, set by SaveCropRunnable.
	 */
	public static final String CODE_RETURN_DATA_CROP="CODE_RETURN_DATA_CROP";

    /**相册*/
    public static final int TYPE_OPEN_ALBUM = 101;
    /**相机*/
    public static final int TYPE_OPEN_CAMERA = 102;
    /**头像*/
    public static final int TYPE_IMG_HEAD_PHOTO = 201;
	/**导游证照片*/
    public static final int TYPE_IMG_TOUR_CARD = 202;
	/**首页头图*/
    public static final int TYPE_IMG_HOME_PIC = 203;

	public static final int CODE_REQUEST_HEAD_PHOTO = 1;
    public static final int CODE_REQUEST_TOUR_CARD_PHOTO = 2;
	public static final int  CODE_REQUEST_HOME_PIC_PHOTO = 3;

    /** LOG tag */
    private final String TAG = KLCZImageCropActivity.class.getSimpleName();
    
    /**
     * Used as both the width and the height of the crop frame for a head photo.
     */
    public static final int mCropSize = 300;
    /**
     * Camera target file, created in goGetImagePath before the camera opens and checked in
     * onActivityResult; on the album path it is never assigned.
     */
    private File photoFile;

    private KLCZCropImageView mCropImage;
    private String mResultLocalUri;
    private String mSaveImgPath;
	/**
	 * Holds one of the TYPE_IMG_ values; it picks the save path in goGetImagePath and the crop
	 * frame size in cropImage.
	 */
	private int mImgType;
	
	/**消息处理器*/
	private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.fragment_cropimage); //图片裁剪界面
		initData();
    }

	/** 初始化数据 */
	private void initData() {
		// 取消按钮
		this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KLCZLog.trace(TAG,"点击了取消按钮");
				finish();
			}
		});
		goGetImagePath();
	}

    /**
     * 跳转到相册或者相机获取需要裁剪的图片路径
     */
    private void goGetImagePath(){
    	//获取从哪个点进来的，是相机还是相册
    	int mOpenWhich=getIntent().getIntExtra(CODE_OPEN_TYPE, TYPE_OPEN_ALBUM);
    	// Missing extras default to the album and a head photo, so a launch without extras picks a
    	// head photo from the album.
    	mImgType=getIntent().getIntExtra(CODE_IMG_TYPE, TYPE_IMG_HEAD_PHOTO);
    	String dirName = KLCZCommonUtils.getImgPath();
    	
    	String fileName = null;//保存的图片名称
    	if(mImgType==TYPE_IMG_HEAD_PHOTO){
			KLCZLog.trace(TAG, "照片类型是头像");
			mSaveImgPath = KLCZCommonUtils.getUserHeadImgPath();
			fileName="ID_"+KLCZConfig.getUserId();
		}else if(mImgType==TYPE_IMG_TOUR_CARD){
			KLCZLog.trace(TAG, "照片类型是导游证照片");
			mSaveImgPath = KLCZCommonUtils.getTourCardImgPath();
			fileName="YOUR_CARD_PIC";
		}else if(mImgType==TYPE_IMG_HOME_PIC){
			KLCZLog.trace(TAG, "照片类型是首页头图");
			mSaveImgPath = KLCZCommonUtils.getHomeTopImgPath();
			fileName="HOME_HEAD_PIC";
		}else{
			// An unknown type leaves fileName and mSaveImgPath null; the camera branch below then
			// only logs, while the album still opens.
			KLCZLog.error(TAG, "选择你的类型是"+mImgType);
		}
    	
    	switch(mOpenWhich){
    		case TYPE_OPEN_ALBUM:   //从相册获取    		
    			KLCZCommonUtils.openPhotoAlbum(this);
    			break;
    		case TYPE_OPEN_CAMERA:  //从相机获取
    			if(!TextUtils.isEmpty(fileName)){
    				// The file is created first so the camera has a target to write into; its
    				// absolute path later becomes mResultLocalUri.
    				photoFile=KLCZCommonUtils.createImageFile(dirName, fileName);
    				KLCZCommonUtils.openCamera(this, photoFile);
    			}else{
    				KLCZLog.error(TAG, "保存文件名称为空，fileName = " + fileName);
    			}
    			break;
    	}
    	
    }
    
    /**
     * 返回拍照或者从相册中选取的图片路径，然后将图片路径字符串传给裁剪方法
     */
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // TAKE_PHOTO_FLAG is handled as the camera result and ALBUMS_FLAG as the album result. Other codes
		 // reach only the log line below.
		 switch (requestCode) {
		 case KLCZConsts.TAKE_PHOTO_FLAG:// 相机
			 if(resultCode == RESULT_OK){  //成功拍摄照片
				 // A camera RESULT_OK without the file on disk only logs and keeps the screen
				 // open.
				 if(!photoFile.exists()){
				 	KLCZLog.error(TAG, "mImgLocalUri is not exist");
					return;
				 }
				mResultLocalUri = photoFile.getAbsolutePath();
				cropImage();
			 }else if(resultCode == RESULT_CANCELED){ //取消拍摄
				// Cancelling the camera closes the screen; any other result code does nothing.
				finish();
			 }
		 break;
		 case KLCZConsts.ALBUMS_FLAG:  //相册
			 if(resultCode == RESULT_OK){  //成功选取照片
				 if(data != null) {
					 // Only the first path the album returns is cropped. A missing or empty list
					 // does nothing and leaves the screen open.
					 ArrayList<String> result = data.getStringArrayListExtra(KLCZIMGAlbumActivity.CODE_PHOTO_PATH_LIST);
					 if(result != null && result.size() > 0) {
						 String selecteImage = result.get(0);
						 if(!TextUtils.isEmpty(selecteImage)){
						 	mResultLocalUri = selecteImage;
							cropImage();
						 }else{
							 KLCZLog.trace(TAG, "获取图片失败");
							 finish();
							 return;
						 }
					 }
				 }
			 }else{  //取消选取
				 finish();
			 }
			 break;
		 }
		KLCZLog.error(TAG, "mResultLocalUri:" + mResultLocalUri);
	}

    /**
     * 裁剪图片方法实现，图片全路径为 mResultLocalUri
     */
    private void cropImage() {
        if (mResultLocalUri == null) {
			KLCZLog.error(TAG, "mImgLocalUri = null");
			Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			finish();
        }
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        String photoPath = mResultLocalUri;
		KLCZLog.trace(TAG, "拍照图片路径 photoPath is：" + photoPath);
		
        int degree = KLCZCommonUtils.getBitmapDegree(photoPath);//取图片的旋转角度 0,90,180,270

        // RGB_565 stores 2 bytes per pixel, half the memory of ARGB_8888, and keeps no alpha
        // channel.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;  // 默认是Bitmap.Config.ARGB_8888  4个字节
       
        // The first decode pass fills only outWidth and outHeight and allocates no pixels.
        bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bitmapOptions);
        // The longer side is divided by 512 in integer math. A 4000x3000 photo gives 7, which
        // BitmapFactory rounds down to 4, decoding about 1000x750. A 400x300 image gives 0, which
        // decodes at full size.
        int scale = (bitmapOptions.outWidth > bitmapOptions.outHeight ?
        		bitmapOptions.outWidth : bitmapOptions.outHeight) / 512;
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = scale;
		Bitmap tBitmap = BitmapFactory.decodeFile(photoPath, bitmapOptions); // 从文件路径获取Bitmap对象

		final Bitmap nBitmap;
        // Only a nonzero angle from getBitmapDegree makes a rotated copy; otherwise the decoded
        // bitmap is used as it is.
        if (degree != 0) { // 存在偏角的时候
        	nBitmap = KLCZCommonUtils.rotateBitmapByDegree(tBitmap, degree);
		}else{
			nBitmap = tBitmap;
		}
		
        Drawable drawable = new BitmapDrawable(KLCZApplication.getMLResources(), nBitmap);
        mCropImage = (KLCZCropImageView) findViewById(R.id.cropImg);    
        
		// For a type other than these three, no drawable is set on the crop view.
		if (mImgType == TYPE_IMG_HEAD_PHOTO) { // 头像图片显示的尺寸：300
			mCropImage.setDrawable(drawable, mCropSize, mCropSize);
		} else if (mImgType == TYPE_IMG_TOUR_CARD) { // 导游证照片显示的尺寸：headImgSize
			int w = (int) getResources().getDimension(R.dimen.headImgSize);
			mCropImage.setDrawable(drawable, w, w);
		} else if (mImgType == TYPE_IMG_HOME_PIC) { // 首页头图显示的尺寸：屏幕宽度，高度为210dp
			int h = KLCZDensityUtil.dip2px(this, 210);
			int w = KLCZApplication.getScreenWidth();
			mCropImage.setDrawable(drawable, w, h);
		}
        
		//确定按钮
		this.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KLCZLog.trace(TAG, "点击了选取按钮");
			    // Posting to mHandler runs the save later on the main thread, after this click
			    // callback returns.
			    mHandler.post(new SaveCropRunnable());
			}
		});
    }
    


	class SaveCropRunnable implements Runnable{
		@Override
		public void run() {
			File f = new File(mSaveImgPath);
			KLCZCommonUtils.checkDirectory(mSaveImgPath);
			// Any older file at the same path is deleted first so that the new crop replaces it.
			if (f.exists()) {
				f.delete();
			}
			boolean isSave = KLCZCommonUtils.saveBitmap2file(mCropImage.getCropImage(), mSaveImgPath);
			if(isSave){
				KLCZLog.trace(TAG, "保存本地成功");
			}else{
				KLCZLog.trace(TAG, "保存本地失败");
			}
			// The path is returned with RESULT_OK whether or not isSave is true; the save outcome
			// only reaches the log.
			Intent mIntent=new Intent();
			mIntent.putExtra(CODE_RETURN_DATA_CROP, mSaveImgPath);
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}




    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    
    
    
    
}
