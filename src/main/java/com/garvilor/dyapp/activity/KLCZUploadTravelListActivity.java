/*
 * Lets the user gather itinerary images from the camera, the photo album or an intent extra into a
 * three-column grid. It then uploads them one file at a time and, once every file is accepted,
 * sends the collected picture ids either to create a new group or to re-add an itinerary to the
 * group whose id came in the intent. Upload progress lives in two shared fields, mUploadedImgCount
 * and mPicIds. The upload handler advances them, and both group-request handlers reset them to
 * zero and null after any reply. A successful reply opens the group manager screen and closes this
 * one.
 */
package com.garvilor.dyapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZIMGSelectPhotoAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLTuanAdd;
import com.garvilor.dyapp.net.protos.MLTuanReadd;
import com.garvilor.dyapp.net.protos.MLUploadImage;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.util.ScrollingPauseLoadManager;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 添加行程表
 */
public class KLCZUploadTravelListActivity extends KLCZBaseSelectedImgActivity implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener, KLCZIMGSelectPhotoAdapter.OnImageClickListener {


    /** 日志 */
    private static final String TAG = KLCZUploadTravelListActivity.class.getSimpleName();
    /** 上传图片的封装 */
    private MLUploadImage mUploadImage;
    /** 处理上传图片服务器结果 */
    private MLUploadImageHandler mUploadImageHandler;
    /** 创建团的封装 */
    private MLTuanAdd mTuanAdd;
    /** 重新添加行程表 */
    private MLTuanReadd mTuanReadd;
    /** 处理创建团的服务器结果 */
    private MLTuanAddHandler mTuanAddHandler;
    /** 处理添加行程表的服务器结果 */
    private MLTuanReaddHandler mTuanReaddHandler;
    /**头部的封装*/
    private KLCZTitleBarView mTitleBar;
    /**内容的布局*/
    private RecyclerView mPhotosLayout;
    /**要发布的图片列表*/
    private ArrayList<String> mListImgPath;
    /** 发布行程表图片的适配器 */
    private KLCZIMGSelectPhotoAdapter mSelectPhotosAdapter;
    /** 已经上传的图片数量 */
    private int mUploadedImgCount;
    /** 已经上传的图片的标识 */
    private String mPicIds;
    /**tuanId的标记*/
    public static final String READDITINERARY = "reAddItinerary";
    /**重新添加行程表的团id*/
    private String reAddTuanId;

    /** 已经选择的图片的列表 */
    public static final String IMGPATHLIST = "select_Img_path_list";
    /** 临时图片文件 */
    private File mTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initData and initListeners
        // both use the views that initView stores, so this call order is required.
        setContentView(R.layout.activity_upload_travel_list);
        initView();
        initData();
        initListeners();
    }

    /**
     * 初始化视图
     *
     */
    private void initView() {
        mTitleBar=(KLCZTitleBarView)findViewById(R.id.klczTitleBar);
        mPhotosLayout=(RecyclerView)findViewById(R.id.photosLayout);
    }

    /**
     * 初始化数据
     *
     */
    private void initData() {
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBar.setTextActionText(getString(R.string.upload));
        mTitleBar.setTitle("添加行程单");
        mListImgPath = new ArrayList<>();
        // When this extra is absent or empty, finishing the uploads creates a new group; otherwise
        // the collected ids are re-added to this group id.
        reAddTuanId=getIntent().getStringExtra(READDITINERARY);
        // The extra is optional; when present, its paths are copied into this screen's own list so
        // later adds and clears work on that list.
        ArrayList<String> imgList = getIntent().getStringArrayListExtra(IMGPATHLIST);
        if (imgList != null) {
            mListImgPath.addAll(imgList);
        }
        // Three images per row; the adapter's extra slot after the last image acts as the add
        // button (see onImageClick).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mPhotosLayout.setLayoutManager(gridLayoutManager);
        mPhotosLayout.addOnScrollListener(new ScrollingPauseLoadManager(this));
        mSelectPhotosAdapter = new KLCZIMGSelectPhotoAdapter(this, mListImgPath, this, mPhotosLayout);
        mPhotosLayout.setAdapter(mSelectPhotosAdapter);
        mPhotosLayout.scheduleLayoutAnimation();
        mPhotosLayout.setItemAnimator(new DefaultItemAnimator());
        // 上传图片的封装
        mUploadImage = new MLUploadImage();
        // 处理上传图片结果的类
        mUploadImageHandler = new MLUploadImageHandler();
        // 创建团的封装
        mTuanAdd = new MLTuanAdd();
        // 创建团服务器结果的类
        mTuanAddHandler = new MLTuanAddHandler();
        // 有关于行程表再添加的操作
        if (mTuanReadd == null) {
            mTuanReadd = new MLTuanReadd();
        }
        if (mTuanReaddHandler == null) {
            mTuanReaddHandler = new MLTuanReaddHandler();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // The back action closes the screen and the text action starts the upload; other actions are
            // ignored.
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                KLCZLog.trace(TAG, "保存按钮被点击了");
                // With no images only a toast is shown, and the action text stays enabled.
                if (mListImgPath == null || mListImgPath.size() == 0) {
                    Toast.makeText(this, "请上传行程单", Toast.LENGTH_LONG).show();
                } else {
                    // 防止连续点击2次上传-。-
                    mTitleBar.setActionTextEnabled(false);
                    showProgressBar(this,R.string.loading_uploadPic);
                    KLCZLog.trace(TAG, "向服务器上传第一张行程单,路径 = " + mListImgPath.get(mUploadedImgCount));
                    // mUploadedImgCount is 0 on the first press; after a failed upload it points at
                    // the file that failed.
                    mUploadImage.UploadImage(mUploadImageHandler, mListImgPath.get(mUploadedImgCount));// 上传第一张图片
                    // Replaces the loading text with a counter; with 4 images on a first press the
                    // format receives 1 and 4.
                    showProgressBar(this,String.format(getString(R.string.loading_itinerary),(mUploadedImgCount+1),mListImgPath.size()));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                clickAddImage();
                break;
        }
    }

    @Override
    protected void onOptionMenuClick(int position) {
        switch (position) {
            case 0: // 拍照
                // 启动相机
                KLCZLog.trace(TAG, "点击了拍照按钮");
                // The file is named by the current time in milliseconds and kept in mTempFile,
                // because onActivityResult reads its path once the camera returns.
                mTempFile = KLCZCommonUtils.createImageFile(KLCZCommonUtils.getGMPath(), "" + System.currentTimeMillis());
                KLCZCommonUtils.openCamera(this, mTempFile);
                break;
            case 1: // 相册获取
                KLCZLog.trace(TAG, "点击了相册获取按钮,选择的标记的位置是" + mSelectPhotosAdapter.getImageUrlList().size());
                KLCZLog.trace("标记数字", "上传行程单的·的选择的数字:" + mSelectPhotosAdapter.getImageUrlList().size());
                // Passes how many images are already chosen, taken from the adapter's list.
                KLCZCommonUtils.openPhotoAlbum(this, mSelectPhotosAdapter.getImageUrlList().size());
                break;
            case 2: // 取消
                KLCZLog.trace(TAG, "点击了取消按钮");
                closeOptionsMenu();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLCZLog.trace(TAG, "选择图片的返回码：" + resultCode + "\n请求码是：" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KLCZConsts.TAKE_PHOTO_FLAG) {// 发送照相的请求码
                // Relies on mTempFile being set by the camera option before the camera was opened;
                // the photo is registered with the gallery, then added to both the adapter and the
                // path list.
                KLCZCommonUtils.updateGaliery(this, mTempFile.getAbsolutePath());
                mSelectPhotosAdapter.addIMg(mTempFile.getAbsolutePath());
                mListImgPath.add(mTempFile.getAbsolutePath());
            } else if (requestCode == KLCZConsts.ALBUMS_FLAG) {// 发送本地选择图片的请求码
                // The album result returns its paths in the extras bundle under PHOTO_PATH_LIST; a
                // missing bundle or list adds nothing.
                KLCZLog.trace(TAG, "拿到图库选择图片后的数据:" + data.getDataString());
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<String> paths = bundle.getStringArrayList("PHOTO_PATH_LIST");
                    if (paths != null) {
                        // 去掉已经选择过的图片
                        for (int i = 0; i < paths.size(); i++) {
                            String path=paths.get(i);
                            if (mListImgPath.contains(path)) {
                                paths.remove(i);
                                i--;
                                Toast.makeText(this,R.string.hava_selected_photo,Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The same filtered paths go to the adapter and to mListImgPath so both
                        // lists stay in step.
                        mSelectPhotosAdapter.addIMgs(paths);
                        mListImgPath.addAll(paths);

                    }
                }
            }
        } else if (resultCode == 1) {
            // A result code of 1 with request code 2 carries the paths that remain after viewing,
            // under the IMGPATHLIST extra.
            if(requestCode==2){
                //浏览图片之后删除的图片集合
                ArrayList<String> keptPaths = data.getStringArrayListExtra(IMGPATHLIST);
                KLCZLog.trace(TAG, "浏览删除之后又的图片是:" + keptPaths.toString());
                // Both lists are replaced, not merged, with the kept paths.
                mSelectPhotosAdapter.setImageUris(keptPaths);
                mListImgPath.clear();
                mListImgPath.addAll(keptPaths);
                // The list changed, so the next upload starts again from its first image.
                mUploadedImgCount = 0;
                mPicIds = null;
            }
        }
    }


    @Override
    public void onImageClick(int position) {
        ArrayList<String>imageUrls=(ArrayList)mSelectPhotosAdapter.getImageUrlList();
        // The position one past the last image is the add slot; with 2 images, position 2 opens
        // the add options and positions 0 and 1 open the detail viewer at that image.
        if (position==imageUrls.size()){
            clickAddImage();
        }else {
            KLCZIMGDetailActivity.launch(this,imageUrls,position,true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Receives the messages of one image upload on the thread that created it; a new instance is
     * paired with a new MLUploadImage for each file.
     */
    private class MLUploadImageHandler extends Handler {

        public MLUploadImageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // mRet and mMsg are read from whichever MLUploadImage the field currently holds.
            KLCZLog.trace(TAG, "mRet = " + Integer.toString(mUploadImage.mRet) + "\nmMsg = " + mUploadImage.mMsg);
            switch (msg.what) {
                case ProtoConst.MSG_UPLOAD_COMPLETE:
                    // The count is raised before the list check below, so it names the next file
                    // to send.
                    mUploadedImgCount++;
                    KLCZLog.trace(TAG, "upload complete, filename = " + mUploadImage.mParamFilename);
                    KLCZLog.trace(TAG, "mImgs -> total " + Integer.toString(mUploadImage.mImgs.size()));
                    // One uploaded file can return several image items, and each is inspected.
                    for (int i = 0; i < mUploadImage.mImgs.size(); i++) {
                        MLUploadImage.ImgsItem aImgsItem = mUploadImage.mImgs.get(i);
                        KLCZLog.trace(TAG, "mImgs[" + Integer.toString(i) + "] -> " + "\nmPicsId = " + aImgsItem.mPicsId + "\nmCurUrl = "
                                + aImgsItem.mCurUrl + "\nmPicW = " + aImgsItem.mPicW + "\nmPicH = " + aImgsItem.mPicH + "\nmPicsFmtValue = "
                                + aImgsItem.mPicsFmtValue + "\nmPicsAlignValue = " + aImgsItem.mPicsAlignValue + "mOrgId = " + aImgsItem.mOrgId);
                        // 只收集 mOrgId 为 "0" 的图片id
                        if (TextUtils.equals(aImgsItem.mOrgId, "0")) {
                            // Builds a comma-separated id string; ids 11 and then 12 give "11,12".
                            if (TextUtils.isEmpty(mPicIds)) {
                                mPicIds = aImgsItem.mPicsId;
                            } else {
                                mPicIds = mPicIds + "," + aImgsItem.mPicsId;
                            }
                        }
                    }
                    // Uploads run one file at a time. Each success (MSG_UPLOAD_COMPLETE) raises the count and
                    // then starts the next path, so the count equals the list size only after the
                    // last file. With 3 paths, the group request goes out after the third success.
                    if (mUploadedImgCount == mListImgPath.size()) {
                        // 已经全部上传完毕了
                        if (TextUtils.isEmpty(reAddTuanId)) {
                            //普通的创建团
                            if (!TextUtils.isEmpty(mPicIds)) {
                                KLCZLog.trace(TAG, "向服务器发送创建团的申请，团片id是：" + mPicIds);
                                // The access token is read again just before each request.
                                mTuanAdd.setAccessToken(KLCZConfig.getAccessToken(KLCZUploadTravelListActivity.this));
                                mTuanAdd.SendRequest(mTuanAddHandler, mPicIds);
                                showProgressBar(KLCZUploadTravelListActivity.this,R.string.loading_createTuan);
                            }
                        } else {
                            //重新添加行程表
                            KLCZLog.trace(TAG, "向服务器发送重新上传的申请，团id是：" + mTuanReadd.mParamTuanId + "\t，团片id是："
                                    + mPicIds);
                            mTuanReadd.setAccessToken(KLCZConfig.getAccessToken(KLCZUploadTravelListActivity.this));
                            // The group id sent is the one read from the intent in initData.
                            mTuanReadd.SendRequest(mTuanReaddHandler, reAddTuanId, mPicIds);
                            showProgressBar(KLCZUploadTravelListActivity.this,R.string.loading_createTuan);
                        }

                    } else {
                        KLCZLog.trace(TAG, "向服务器上传第" + (mUploadedImgCount + 1) + "张行程单,路径 = " + mListImgPath.get(mUploadedImgCount));
                        // A fresh upload object and handler are made for each file before the next
                        // one starts, so the log and the mImgs read on the next message come from
                        // that file's upload.
                        mUploadImage = new MLUploadImage();
                        mUploadImageHandler = new MLUploadImageHandler();
                        mUploadImage.UploadImage(mUploadImageHandler, mListImgPath.get(mUploadedImgCount));// 上传下一张图片
                        showProgressBar(KLCZUploadTravelListActivity.this,String.format(getString(R.string.loading_itinerary),(mUploadedImgCount+1),mListImgPath.size()));
                    }
                    break;
                // On failure the count and the collected ids are kept, so a new press of the
                // action text continues from the failed file and keeps the ids gathered so far.
                case ProtoConst.MSG_UPLOAD_FAILED:
                    dismissProgressBar();
                    mTitleBar.setActionTextEnabled(true);
                    showToast("上传失败");
                    KLCZLog.trace(TAG, "upload failed, filename = " + mUploadImage.mParamFilename);
                    break;
                // Only logged: arg1 is the byte count and arg2 the percentage, as the log text
                // shows.
                case ProtoConst.MSG_UPLOAD_PROGRESS:
                    KLCZLog.trace(TAG, "upload " + Integer.toString(msg.arg1) + " bytes , prog = " + Integer.toString(msg.arg2) + "%");
                    break;
                // Any other code is treated as an error: the spinner is closed and the action text
                // re-enabled, with the count and ids left as they are.
                default:
                    mTitleBar.setActionTextEnabled(true);
                    dismissProgressBar();
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }
        }

    }

    /**
     * 创建团的回调处理
     */
    private class MLTuanAddHandler extends Handler {

        /**
         * Handles the reply to the create-group request sent once the last image has been
         * uploaded.
         */
        public MLTuanAddHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress bar is dismissed for every result before the code is checked, and the
            // upload button can start over from the first image.
            dismissProgressBar();
            mTitleBar.setActionTextEnabled(true);
            mUploadedImgCount = 0;
            mPicIds = null;
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "请求服务器创建团成功，mRet = " + Integer.toString(mTuanAdd.mRet) + "\nmMsg = " + mTuanAdd.mMsg + "\t图片ids:"
                            + mTuanAdd.mParamPicsIds);
                    // Only mRet equal to 1 counts as success; any other value shows the server's
                    // mMsg as a toast and leaves the images in place for another try.
                    if (1 == mTuanAdd.mRet) {
                        mTitleBar.setActionTextEnabled(true);
                        // 跳转到团管理页面
                        Intent intent = new Intent(KLCZUploadTravelListActivity.this, KLCZGroupManagerActivity.class);
                        // Finishing here takes this screen off the back stack, so back from the
                        // group manager does not return to it.
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(KLCZUploadTravelListActivity.this, mTuanAdd.mMsg, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Codes other than MSG_RESP_OK are only logged, with no message shown to the user;
                // the reset above has already re-enabled the upload.
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanAdd.mRet) + "\nmMsg = " + mTuanAdd.mMsg);
                    break;
            }
        }

    }

    /**
     * 添加行程表的服务器通信结果集
     */
    private class MLTuanReaddHandler extends Handler {

        /**
         * Handles the reply to the re-add request, in the same way as the create handler but
         * reading mTuanReadd.
         */
        public MLTuanReaddHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // As in the create handler, every reply closes the spinner and resets the count and
            // ids, so a later press uploads all images again from the first.
            dismissProgressBar();
            mTitleBar.setActionTextEnabled(true);
            mUploadedImgCount = 0;
            mPicIds = null;
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanReadd.mRet) + "\nmMsg = " + mTuanReadd.mMsg + "\t图片ids:"
                            + mTuanAdd.mParamPicsIds);
                    // Success again means mRet equal to 1; other values show the server's mMsg.
                    if (1 == mTuanReadd.mRet) {
                        mTitleBar.setActionTextEnabled(true);
                        // 跳转到团管理页面
                        Intent intent = new Intent(KLCZUploadTravelListActivity.this, KLCZGroupManagerActivity.class);
                        // Success leads to the same group manager screen as creating a group does.
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(KLCZUploadTravelListActivity.this, mTuanReadd.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Non-OK codes are only logged for the re-add request too.
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanReadd.mRet) + "\nmMsg = " + mTuanReadd.mMsg);
                    break;
            }
        }

    }

}
