/*
 * Runs the registration step where the user supplies a photo of the guide holding their card,
 * uploads it, and then submits the registration. Tapping the placeholder or the preview calls the
 * inherited clickAddImage; the chosen menu item then opens KLCZImageCropActivity in camera or
 * album mode. A successful crop result shows the image from KLCZCommonUtils.getTourCardImgPath()
 * and sets isGetPic. Only then does the upload button send that file through MLUploadImage. The
 * upload handler stores the returned image id in KLCZConfig and shows a dialog whose OK sends
 * MLDyRegister with the values KLCZConfig holds. A successful registration stores the uid and
 * token, opens the home page and broadcasts the registerSuccess action that the receiver set up in
 * onResume listens for.
 */
package com.garvilor.dyapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.ResourceUtils;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyRegister;
import com.garvilor.dyapp.net.protos.MLUploadImage;
import com.garvilor.dyapp.receiver.KLCZRegisterReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZRoundImageView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 注册信息审核页面：上传导游手持证件照
 * 
 */
public class KLCZRegisterVerifyInfoActivity2 extends KLCZBaseSelectedImgActivity implements
        View.OnClickListener, KLCZTitleBarView.OnOptionClickListener {
    private static final String TAG = KLCZRegisterVerifyInfoActivity2.class
            .getSimpleName();

    /**
     * 是否增加过手持证件照
     */
    private boolean isGetPic = false;
    /**
     * Step labels found inside the register_step_num layout; initData gives all three the same
     * font size, colours the first two with getColor2 and the third with getColor7.
     */
    private TextView tv_registerStepNum_1;
    private TextView tv_registerStepNum_2;
    private TextView tv_registerStepNum_3;
    private ImageView add_tourPhoto;
    private KLCZRoundImageView tourPicture;
    private TextView btn_upload;

    private KLCZTitleBarView view_titleBar;
    /**
     * 上传照片的类的引用
     */
    private MLUploadImage mUploadImage;
    /**
     * Created with the no-argument Handler constructor in initData, which runs on the main thread,
     * so its handleMessage runs there and may touch views and dialogs.
     */
    private MLUploadImageHandler mUploadImageHandler;
    /**
     * 注册的引用类
     */
    private MLDyRegister mDyRegister;
    private MLDyRegisterHandler mDyRegisterHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verifyinfo2);
        // initViews must run first because initData and initListeners call methods on the views it
        // looks up; calling them earlier would throw a NullPointerException.
        initViews();
        initData();
        initListeners();
    }

    // 获得实例
    private void initViews() {
        view_titleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        // 增加照片的ImageView
        add_tourPhoto = (ImageView) findViewById(R.id.add_tourPhoto);
        // 添加导游手持证件的照片
        tourPicture = (KLCZRoundImageView) findViewById(R.id.tourPicture);
        // 上传按钮
        btn_upload = (TextView) findViewById(R.id.tv_upload);

        // 处于第几个步骤的layout
        View layout_registerStepNum = findViewById(R.id.register_step_num);
        // 输入手机号的控件
        tv_registerStepNum_1 = (TextView) layout_registerStepNum
                .findViewById(R.id.register_step_num_1);
        // 输入验证码的控件
        tv_registerStepNum_2 = (TextView) layout_registerStepNum
                .findViewById(R.id.register_step_num_2);
        // 输入基本资料的控件
        tv_registerStepNum_3 = (TextView) layout_registerStepNum
                .findViewById(R.id.register_step_num_3);

    }

    // 初始化数据
    private void initData() {
        // 设置头部
        view_titleBar.setTitle(R.string.verify_tour_information);

        // TYPE_BACK shows the back action, whose clicks reach onOptionClick as ACTION_BACK.
        view_titleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        // 设置字体大小
        int fontsize9 = ResourceUtils.getXmlDef(this, R.dimen.fontSize_9);
        tv_registerStepNum_1.setTextSize(fontsize9);
        tv_registerStepNum_2.setTextSize(fontsize9);
        tv_registerStepNum_3.setTextSize(fontsize9);
        tv_registerStepNum_1.setTextColor(KLCZColorRes.getColor2());
        tv_registerStepNum_2.setTextColor(KLCZColorRes.getColor2());
        tv_registerStepNum_3.setTextColor(KLCZColorRes.getColor7());

        // 设置角度
        tourPicture.setRectRadius(50F);

        // 上传照片相关
        mUploadImage = new MLUploadImage();
        // Both handlers are built here on the main thread and reused for every upload and register
        // request this activity makes.
        mUploadImageHandler = new MLUploadImageHandler();

        // 注册请求的设置
        mDyRegister = new MLDyRegister();
        mDyRegisterHandler = new MLDyRegisterHandler();
    }

    // 设置监听
    private void initListeners() {
        // 给titlebar设置监听
        view_titleBar.setOptionClickListener(this);
        // 设置添加照片的监听
        add_tourPhoto.setOnClickListener(this);
        // 设置上传图片的监听
        btn_upload.setOnClickListener(this);
        // 设置修改手持证件照的监听
        tourPicture.setOnClickListener(this);
    }

    /**
     * 获取并上传手持证件照
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.add_tourPhoto:
        // The placeholder and the preview share one action, so tapping an image that is already
        // shown picks a replacement.
        case R.id.tourPicture:
            // 获取照片
            clickAddImage();
            break;
        case R.id.tv_upload:
            // isGetPic becomes true only after a crop returns RESULT_OK, so until then the upload
            // button just shows the tip31 toast.
            if (!isGetPic) {
                showToast(R.string.tip31);
                return;
            } else {
                // 记录当前路径
                KLCZLog.trace(TAG, "上传照片" + KLCZCommonUtils.getTourCardImgPath());
                // The file at the fixed tour card path is uploaded. Results arrive in
                // MLUploadImageHandler, which dismisses the progress bar shown below on failure or
                // error.
                mUploadImage.UploadImage(mUploadImageHandler,
                        KLCZCommonUtils.getTourCardImgPath());
                showProgressBar(KLCZRegisterVerifyInfoActivity2.this,
                        R.string.loading_uploadPic);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 上传成功时候的弹窗，确认后发送注册请求
     */
    private void createDialog() {
        // The cancel button is hidden, so OK is the only button the dialog shows; its empty cancel
        // callback is left in place.
        new KLCZDialog(KLCZRegisterVerifyInfoActivity2.this,
                new KLCZDialog.DialogClicker() {
                    @Override
                    public void ok() {
                        KLCZLog.trace(
                                TAG,
                                "发送注册的请求,KLCZConfig.getPhoneNum()"
                                        + KLCZConfig.getPhoneNum()
                                        + "KLCZConfig.getVerifyCode()"
                                        + KLCZConfig.getVerifyCode()
                                        + "KLCZConfig.getVerifyCodeTime()"
                                        + KLCZConfig.getVerifyCodeTime()
                                        + "KLCZConfig.getUserName()"
                                        + KLCZConfig.getUserName()
                                        + "KLCZConfig.getGuideNo()"
                                        + KLCZConfig.getGuideNo()
                                        + "KLCZConfig.getTourCardImgId()"
                                        + KLCZConfig.getTourCardImgId()
                                        + "KLCZConfig.getSex()"
                                        + KLCZConfig.getSex());
                        // 注册
                        showProgressBar(KLCZRegisterVerifyInfoActivity2.this,
                                R.string.loading_registration);
                        // Every argument comes from KLCZConfig. The tour card image id is the one
                        // MLUploadImageHandler saved from the upload result just before this
                        // dialog was shown. The reply goes to MLDyRegisterHandler.
                        mDyRegister.SendRequest(mDyRegisterHandler,
                                KLCZConfig.getPhoneNum(),
                                KLCZConfig.getVerifyCode(),
                                KLCZConfig.getVerifyCodeTime(),
                                KLCZConfig.getUserName(),
                                KLCZConfig.getGuideNo(),
                                KLCZConfig.getTourCardImgId(),
                                KLCZConfig.getSex());
                    }

                    @Override
                    public void cancel() {
                    }
                }).hideBtnCancel().setDialogContent(R.string.upload_success_tip)
                .setDialogTitle(R.string.upload_success).show();
    }

    /**
     * Positions follow the options menu: 0 takes a photo, 1 picks from the album, 2 closes the
     * menu.
     */
    @Override
    protected void onOptionMenuClick(int position) {
        switch (position) {
        case 0:
            KLCZLog.trace(TAG, "点击了拍照按钮");
            // Runtime permission checks exist only from API 23 (M). Below that, permissions are
            // granted at install time, so the camera opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = checkSelfPermission(Manifest.permission.CAMERA);
                // Only CAMERA is checked here, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
                // together under request code 30, the value onRequestPermissionsResult matches.
                if (checkPermission == PackageManager.PERMISSION_DENIED) {
                    String[] permission = new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(this, permission, 30);
                    // Returning here keeps the camera closed until the user answers;
                    // onRequestPermissionsResult opens it if the grant comes back.
                    return;
                }

                takePicture();
            } else {
                takePicture();
            }
            break;
        case 1:
            KLCZLog.trace(TAG, "点击了相册获取按钮");
            // 从相册获取
            Intent intent = new Intent(this, KLCZImageCropActivity.class);
            // The album path here and the camera path in takePicture both use the tour card image
            // type. The request code must match onActivityResult.
            intent.putExtra("CODE_OPEN_TYPE", KLCZImageCropActivity.TYPE_OPEN_ALBUM);
            intent.putExtra("CODE_IMG_TYPE", KLCZImageCropActivity.TYPE_IMG_TOUR_CARD);
            startActivityForResult(intent, KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO);
            break;
        case 2:
            KLCZLog.trace(TAG, "点击了取消按钮");
            // Menu choice 2 (cancel) only closes the options menu.
            closeOptionsMenu();
            break;
        default:
            break;
        }
    }

    /**
     * 去照相
     */
    private void takePicture() {
        // Same target activity, image type and request code as the album path; only CODE_OPEN_TYPE
        // differs, so onActivityResult handles both sources alike.
        Intent intent = new Intent(this, KLCZImageCropActivity.class);
        intent.putExtra("CODE_OPEN_TYPE", KLCZImageCropActivity.TYPE_OPEN_CAMERA);
        intent.putExtra("CODE_IMG_TYPE", KLCZImageCropActivity.TYPE_IMG_TOUR_CARD);
        startActivityForResult(intent, KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 30){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // The decision rests on grantResults[0], the CAMERA entry because it is first in
                // the requested array. If it is denied, nothing further happens.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    takePicture();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLCZLog.trace(TAG, "选择图片的返回码：" + resultCode);
        // Only the tour card request code is handled and forwarded to super; results for other
        // codes are dropped here.
        if (requestCode == KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO) { // 剪切图片返回成功
            // On any other result code, such as a cancelled crop, the preview and isGetPic stay as
            // they were, so an earlier photo remains ready to upload.
            if (resultCode == RESULT_OK) {// 修改显示图片
                String resultPath = KLCZCommonUtils.getTourCardImgPath();
                // The image is reloaded from the fixed tour card path rather than from the result
                // Intent. Drawable.createFromPath returns null if the file cannot be decoded,
                // which leaves the view empty.
                tourPicture.setImageDrawable(Drawable.createFromPath(resultPath));
                // 设置图片展示
                add_tourPhoto.setVisibility(View.GONE);
                isGetPic = true;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
        case KLCZTitleBarView.ACTION_BACK:
            // unRegisterRec runs before finish on the title bar back action, as onBackPressed also
            // does for the system back key.
            unRegisterRec();
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, and unRegisterRec then runs.
        unRegisterRec();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 在注册成功后发送广播，销毁注册页面
        receiver = new KLCZRegisterReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.garvilor.dyapp.registerSuccess");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 注册的异步
    private class MLDyRegisterHandler extends Handler {
        /**
         * debugPost and dismissProgressBar run for every message, success or error, so the
         * registration progress bar always closes when a reply or error arrives.
         */
        @Override
        public void handleMessage(Message msg) {
            // 查看是上传的信息
            KLCZCommonUtils.debugPost(mDyRegister);
            // 消除进度条
            dismissProgressBar();
            KLCZLog.trace(TAG, "请求的参数是：" + mDyRegister.toString());
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
                // MSG_RESP_OK means a reply arrived; mRet 1 means the server accepted it. Any other
                // mRet shows the server's mMsg.
                if (mDyRegister.mRet == 1) {
                    KLCZLog.trace(
                            TAG,
                            "请求成功" + "\tmRet = " + Integer.toString(mDyRegister.mRet)
                                    + "\nmMsg = " + mDyRegister.mMsg
                                    + "\nmUid = " + mDyRegister.mUid);
                    // 保存用户ID
                    if (!TextUtils.isEmpty(mDyRegister.mUid)) {
                        // The uid is stored only when it is non-empty, while the access token on
                        // the next line is stored whatever its value.
                        KLCZConfig.setUserId(mDyRegister.mUid);
                    }
                    
                    KLCZConfig.setAccessToken(mDyRegister.mAkn);
                    // 进入首页
                    Intent intent = new Intent(
                            KLCZRegisterVerifyInfoActivity2.this,
                            KLCZHomeActivity.class);
                    startActivity(intent);
                    // 销毁当前页面
                    Intent intent2 = new Intent(
                            "com.garvilor.dyapp.registerSuccess");
                    KLCZLog.trace(TAG, "发送注册成功的广播了，请注意查收");
                    // The broadcast goes after the home activity is started, so any
                    // KLCZRegisterReceiver registered for this action, including this activity's,
                    // gets it while home is opening.
                    sendBroadcast(intent2);
                } else {
                    showToast(mDyRegister.mMsg);
                    KLCZLog.trace(TAG, mDyRegister.mMsg);
                }
                break;
            // Transport or protocol errors are only logged here; the user sees no message apart
            // from the progress bar closing.
            default:
                KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyRegister.mRet)
                        + "\nmMsg = " + mDyRegister.mMsg);
                break;
            }
        }
    }

    /**
     * Handles upload messages on the main thread. Completion leads to createDialog, while failure
     * or an unknown code shows tip17 and closes the progress bar.
     */
    private class MLUploadImageHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // On progress, arg1 is bytes and arg2 is percent.
            case ProtoConst.MSG_UPLOAD_COMPLETE:
                KLCZLog.trace(TAG, "upload complete, filename = " + mUploadImage.mParamFilename);
                KLCZLog.trace(TAG, "mImgs -> total " + Integer.toString(mUploadImage.mImgs.size()));
                for (int i = 0; i < mUploadImage.mImgs.size(); i++) {
                    MLUploadImage.ImgsItem itm = mUploadImage.mImgs.get(i);
                    KLCZLog.trace(TAG, "mImgs[" + Integer.toString(i) + "] -> \nmPicsId = "
                            + itm.mPicsId + "\nmCurUrl = " + itm.mCurUrl + "\nmPicW = " + itm.mPicW
                            + "\nmPicH = " + itm.mPicH + "\nmPicsFmtValue = " + itm.mPicsFmtValue
                            + "\nmPicsAlignValue = " + itm.mPicsAlignValue + "mOrgId = "
                            + itm.mOrgId);
                    // Only the first returned image's mPicsId is saved; for example, with two
                    // entries the id at index 0 is used. If mImgs is empty, KLCZConfig keeps its
                    // earlier id and the dialog still opens.
                    if (i == 0) {
                        KLCZConfig.setTourCardImgId(itm.mPicsId);
                    }
                }
                createDialog();
                break;
            case ProtoConst.MSG_UPLOAD_FAILED:
                showToast(R.string.tip17);
                dismissProgressBar();
                KLCZLog.trace(TAG, "upload failed, filename = " + mUploadImage.mParamFilename);
                break;
            // Progress updates are logged only; the progress bar shown in onClick keeps its own
            // loading text.
            case ProtoConst.MSG_UPLOAD_PROGRESS:
                KLCZLog.trace(
                        TAG,
                        "upload " + Integer.toString(msg.arg1) + " bytes , prog = "
                                + Integer.toString(msg.arg2) + "%");
                break;
            // Any code not handled above is treated like an upload failure.
            default:
                showToast(R.string.tip17);
                dismissProgressBar();
                KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                break;
            }
            // This runs after every message, progress ones included.
            KLCZLog.trace(TAG,
                    "mRet = " + Integer.toString(mUploadImage.mRet) + "\nmMsg = "
                            + mUploadImage.mMsg);
        }
    }
}
