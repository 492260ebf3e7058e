/*
 * Builds the personal-center screen: a header with the user's name, guide number and avatar, a
 * fixed five-row menu, and pull-to-refresh. onCreate finds the views, fills the menu, sends a
 * status request and registers a logout receiver. The status response is written into KLCZConfig.
 * When the cached avatar is out of date, it starts an image-info request and then a bitmap
 * download. Each of these three steps is answered by its own Handler inner class, and they pass
 * data through the shared fields mDyStatusUpdate, mImageInfo and mUserHeadImgId. onResume redraws
 * the avatar from the local file, or from a gender-based default.
 */
package com.garvilor.dyapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.DyInfo;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyStatusUpdate;
import com.garvilor.dyapp.net.protos.MLImageInfo;
import com.garvilor.dyapp.receiver.KLCZLogoutReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.MySwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的(个人中心)
 */
public class KLCZMineActivity extends KLCZBaseActivity implements AdapterView.OnItemClickListener, KLCZTitleBarView.OnOptionClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = KLCZMineActivity.class.getSimpleName();

    private KLCZTitleBarView mTitleBarView;
    private LinearLayout userInfoLayout;
    private CircleImageView mUserHeadImg;
    private TextView mUserName;
    private TextView mGuideNo;
    private ListView mListView;
    /**
     * One map per menu row, keyed "title" and "imageIcon"; these keys must match the from-array
     * given to SimpleAdapter in initData.
     */
    private ArrayList<HashMap<String, Object>> mData;
    /**
     * Parallel to itemResImg: index i of both lists forms row i. onItemClick indexes this list by
     * click position, so its order must match the switch there.
     */
    private ArrayList<String> itemName;
    private ArrayList<Integer> itemResImg;
    private MySwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Created lazily once and reused on every refresh, so MLDyStatusUpdateHandler always reads
     * mRet, mMsg and mDyInfo from the object that sent the request.
     */
    private MLDyStatusUpdate mDyStatusUpdate; //大药行者状态查询请求

    /**
     * Replaced with a new instance on each successful status response; MLImageInfoHandler reads
     * its mRet, mImg and mMsg.
     */
    private MLImageInfo mImageInfo;
    private MLImageInfoHandler mImageInfoHandler;
    /**
     * Logo id from the latest status response, held here until MLImageInfoHandler succeeds and
     * persists it.
     */
    private String mUserHeadImgId;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private KLCZLogoutReceiver mLogoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // initView must run first: initData configures the title bar and list, and
        // sendDyInfoRequest writes into mUserName and mGuideNo.
        initView();
        initData();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的设置"); //统计页面
        MobclickAgent.onResume(this);

        // Runs on every resume, so an avatar file written to disk while the screen was in the
        // background is shown when the user returns.
        setHeadImg();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的设置"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLogoutReceiver);
    }

    private void initView() {
        mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mSwipeRefreshWidget = (MySwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        userInfoLayout = (LinearLayout) findViewById(R.id.userInfoLayout);
        // The avatar, name and guide-number views are looked up inside the header layout, which is
        // also the click target for opening the user-info screen.
        mUserHeadImg = (CircleImageView) userInfoLayout.findViewById(R.id.userHeadImg);


        mUserName = (TextView) userInfoLayout.findViewById(R.id.userName);
        mGuideNo = (TextView) userInfoLayout.findViewById(R.id.guideNo);

        mListView = (ListView) findViewById(R.id.list);
    }

    private void initData() {
        mData = new ArrayList<HashMap<String, Object>>();
        itemName = new ArrayList<String>();
        itemResImg = new ArrayList<Integer>();
        itemName.add(getString(R.string.addressManager));
        itemName.add(getString(R.string.bindBankCard));
        itemName.add(getString(R.string.inviteFriends));
        itemName.add(getString(R.string.aboutUs));
        itemName.add(getString(R.string.serviceAndFeedback));
        itemResImg.add(R.mipmap.tz1_dy_9);
        itemResImg.add(R.mipmap.tz1_dy_13);
        itemResImg.add(R.mipmap.tz1_dy_37);
        itemResImg.add(R.mipmap.tz1_dy_36);
        itemResImg.add(R.mipmap.tz1_dy_12);
        // Relies on both lists having the same length, five entries each. An extra name without an
        // icon would throw at itemResImg.get(i).
        for (int i = 0; i < itemName.size(); i++) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("title", itemName.get(i));
            dataMap.put("imageIcon", itemResImg.get(i));
            mData.add(dataMap);
        }

        mTitleBarView.setTitle(R.string.item7);
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.color_3);
        // SimpleAdapter puts the "title" string into the TextView. The Integer under "imageIcon"
        // is set on the ImageView as a drawable resource id.
        SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.view_mine_item, new String[]{"title", "imageIcon"},
                new int[]{R.id.title, R.id.imageIcon});
        mListView.setAdapter(adapter);
        mSwipeRefreshWidget.setViewGroup(mListView);
        // Even when this call finishes the activity for lack of a token, initData keeps running.
        // The receiver below is therefore still registered, and the unregister in onDestroy always
        // has a matching registration.
        sendDyInfoRequest();

        //注册一个“退出登录成功”广播接收器
        IntentFilter intentFilter = new IntentFilter("com.garvilor.dyapp.logoutSuccess");
        // The receiver only gets broadcasts sent with exactly the action string in the filter
        // above.
        mLogoutReceiver = new KLCZLogoutReceiver();
        registerReceiver(mLogoutReceiver, intentFilter);
    }

    /**
     * 发送大药行者信息请求
     */
    private void sendDyInfoRequest() {
        if (null == mDyStatusUpdate) {
            mDyStatusUpdate = new MLDyStatusUpdate();
        }
        // A new Handler is made on the calling thread, which is the main thread from both onCreate
        // and onRefresh, so its handleMessage can touch views.
        MLDyStatusUpdateHandler mDyStatusUpdateHandler = new MLDyStatusUpdateHandler();
        // TextUtils.isEmpty treats null and "" alike, so a missing token leads to the login
        // screen. Otherwise the cached name and guide number show at once and are replaced when
        // the response arrives.
        if (!TextUtils.isEmpty(KLCZConfig.getAccessToken())){
            mUserName.setText(KLCZConfig.getUserName());
            mGuideNo.setText(KLCZConfig.getGuideNo());
            mDyStatusUpdate.setAccessToken(KLCZConfig.getAccessToken());
            mDyStatusUpdate.SendRequest(mDyStatusUpdateHandler);
        } else {
            Intent intent = new Intent(this, KLCZLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initListeners() {
        mTitleBarView.setOptionClickListener(this);
        userInfoLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshWidget.setOnRefreshListener(this);
    }

    /*******************
     * 设置头像
     ****************************/
    private void setHeadImg() {
        // A downloaded avatar on disk takes priority; without it a bundled default is chosen by
        // gender.
        String headImgPath = KLCZCommonUtils.getUserHeadImgPath();
        if (KLCZCommonUtils.isFileExist(headImgPath)) {
            mUserHeadImg.setImageDrawable(Drawable.createFromPath(headImgPath));
        } else {
            // Gender value 1 selects one default image; any other value, including one never
            // stored, selects the other.
            if (KLCZConfig.getSex() == 1) {
                mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
            } else {
                mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22);
            }
        }
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // Only the back action is handled; other title-bar actions are ignored.
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the header layout is registered with this listener in initListeners.
            case R.id.userInfoLayout:
                KLCZLog.trace(TAG, "点击完善个人信息/个人信息");
                MobclickAgent.onEvent(this, "userInfo");
                Intent intent = new Intent(this, KLCZUserInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KLCZLog.trace(TAG, "点击" + itemName.get(position));
        Intent intent;
        // The case numbers mirror the order of itemName.add calls in initData; reordering one
        // requires reordering the other. Case 0 is the only entry that records no analytics event.
        switch (position) {
            case 0://地址管理
                intent = new Intent(this, KLCZAddressManagerActivity.class);
                startActivity(intent);
                break;
            case 1: //绑定银行卡
                MobclickAgent.onEvent(this, "bindBankCard");
                intent = new Intent(this, KLCZBindBankCardActivity.class);
                startActivity(intent);
                break;
            case 2: //推荐给好友
                MobclickAgent.onEvent(this, "invitedFriends");
                intent = new Intent(this, KLCZRecommendActivity.class);
                startActivity(intent);
                break;
            case 3: //关于大药行者
                MobclickAgent.onEvent(this, "aboutUs");
                intent = new Intent(this, KLCZAboutActivity.class);
                startActivity(intent);
                break;
            case 4: //服务与反馈
                MobclickAgent.onEvent(this, "serviceAndFeedBack");
                intent = new Intent(this, KLCZServiceAndFeedbackActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MLDyStatusUpdateHandler extends Handler {

        public void handleMessage(Message msg) {
            // Stops the refresh spinner first, so it stops on every outcome: success, server-side
            // failure or transport error.
            mSwipeRefreshWidget.setRefreshing(false);
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    // Read before the mRet check but only used when mRet is 1.
                    DyInfo di = mDyStatusUpdate.mDyInfo;
                    if (mDyStatusUpdate.mRet == 1) {
                        KLCZLog.trace(TAG, "获取用户信息成功" + "\t" + "mRet = " + Integer.toString(mDyStatusUpdate.mRet) +
                                        "\nmDyInfo.mId = " + di.mId +
                                        "\nmDyInfo.mName = " + di.mName +
                                        "\nmDyInfo.mGender = " + Integer.toString(di.mGender) +
                                        "\nmDyInfo.mCertId = " + di.mCertId +
                                        "\nmDyInfo.mIdCardNo = " + di.mIdCardNo +
                                        "\nmDyInfo.mBankCardNo = " + di.mBankCardNo +
                                        "\nmDyInfo.mTel01 = " + di.mTel01 +
                                        "\nmDyInfo.mLogoPicsId = " + di.mLogoPicsId +
                                        "\nmDyInfo.mPicsId = " + di.mPicsId +
                                        "\nmDyInfo.mDySchoolUrl = " + mDyStatusUpdate.mDySchoolUrl +
                                        "\nmDyInfo.RegTime = " + MLProtoBase.ConvertLongDateToString(di.mRegTime, "yyyy-MM-dd HH:mm:ss")
                        );
                        // Persisting these lets the next sendDyInfoRequest show the name and guide
                        // number from KLCZConfig before its response arrives.
                        KLCZConfig.setUserId(di.mId);
                        KLCZConfig.setUserName(di.mName);
                        KLCZConfig.setSex(di.mGender);
                        KLCZConfig.setGuideNo(di.mCertId);
                        KLCZConfig.setIdCardNo(di.mIdCardNo);
                        KLCZConfig.setBankCardNo(di.mBankCardNo);
                        KLCZConfig.setBankName(di.mBankName);
                        KLCZConfig.setSchoolUrl(mDyStatusUpdate.mDySchoolUrl);

                        mUserName.setText(di.mName);
                        mGuideNo.setText(di.mCertId);


                        //获取用户头像
                        mUserHeadImgId = di.mLogoPicsId;
                        mImageInfo = new MLImageInfo();
                        mImageInfoHandler = new MLImageInfoHandler();

                        // True means the local avatar is current and no request is sent. It stays
                        // true only when the stored id equals the server id and either the file
                        // exists or the stored id is "0". Example: stored "17", server "17", file
                        // present gives true. Stored "17", server "18" gives false. Stored "17",
                        // server "17", file missing gives false, so the avatar is downloaded
                        // again.
                        boolean isNewerPic = false;
                        //判断sp中的图片是否是最新的
                        if (TextUtils.equals(KLCZConfig.getUserHeadImgId(), di.mLogoPicsId)) {
                            isNewerPic = true;
                            KLCZLog.trace(TAG, "本地图片和服务器存储的图片的id相同");
                        } else {
                            KLCZLog.trace(TAG, "本地图片和服务器存储的图片的id不相同" + ", di.mLogoPicsId" + di.mLogoPicsId
                                    + "KLCZConfig.getUserHeadImgId().." + KLCZConfig.getUserHeadImgId());
                        }
                        KLCZLog.trace(TAG, "本地检查的url是 = " + KLCZCommonUtils.getUserHeadImgPath());

                        if (KLCZCommonUtils.isFileExist(KLCZCommonUtils.getUserHeadImgPath())) {
                            KLCZLog.trace(TAG, "本地存储的图片是存在的");
                            // The "&& true" leaves isNewerPic unchanged; an existing file never
                            // flips the result.
                            isNewerPic = isNewerPic && true;
                        } else {
                            KLCZLog.trace(TAG, "本地存储的图片是不存在");
                            isNewerPic = isNewerPic && TextUtils.equals(KLCZConfig.getUserHeadImgId(), "0");
                        }


                        // The request is sent with the server's logo id; the reply goes to
                        // MLImageInfoHandler.
                        if (!isNewerPic) {
                            KLCZLog.trace(TAG, "发送\"get用户头像URL\"请求,pic_id" + di.mLogoPicsId);
                            mImageInfo.setAccessToken(KLCZConfig.getAccessToken());
                            mImageInfo.SendRequest(mImageInfoHandler, di.mLogoPicsId);
                        }

                    } else {
                        // For mRet other than 1, the server's message is both logged and shown as
                        // a toast.
                        KLCZLog.trace(TAG, mDyStatusUpdate.mMsg);
                        Toast.makeText(KLCZMineActivity.this, mDyStatusUpdate.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Codes other than MSG_RESP_OK only log the looked-up message and show no toast.
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyStatusUpdate.mRet) + "\nmMsg = " + mDyStatusUpdate.mMsg);
                    break;
            }

        }
    }

    //获取用户头像
    @SuppressLint("HandlerLeak")
    private class MLImageInfoHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    // Read before the mRet check, like the status handler, and only used on
                    // success.
                    MLImageInfo.Img img = mImageInfo.mImg;
                    if (mImageInfo.mRet == 1) {
                        KLCZLog.trace(TAG, "mRet = " + Integer.toString(mImageInfo.mRet) +
                                        "\nmImg.mPicsId = " + img.mPicsId +
                                        "\nmImg.mCurUrl = " + img.mCurUrl +
                                        "\nmImg.mPicW = " + img.mPicW +
                                        "\nmImg.mPicH = " + img.mPicH +
                                        "\nmImg.mPicsFmtValue = " + img.mPicsFmtValue +
                                        "\nmImg.mPicsAlignValue = " + img.mPicsAlignValue +
                                        "\nmImg.mOrgId = " + img.mOrgId
                        );
                        // URL and id are saved before the download starts. If the download then
                        // fails, the ids match but the file is missing, so the next status
                        // response requests the image again unless the stored id is "0".
                        KLCZConfig.setUserHeadImgURL(img.mCurUrl);
                        KLCZConfig.setUserHeadImgId(mUserHeadImgId);
                        KLCZLog.trace(TAG, "下载用户头像");

                        /* 下载图片 */
                        MLBitmapLoaderHandler mBitmapLoaderHandler = new MLBitmapLoaderHandler();
                        // The download URL is read back from KLCZConfig, where it was set two
                        // lines above.
                        MLProtoBase.GetRemoteBitmap(mBitmapLoaderHandler, KLCZConfig.getUserHeadImgURL());
                    } else {
                        KLCZLog.trace(TAG, mImageInfo.mMsg);
                    }
                    break;

                default:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mImageInfo.mRet) + "\nmMsg = " + mImageInfo.mMsg);
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }

        }
    }

    /**
     * Last step of the avatar chain: receives the downloaded bitmap, shows it and writes it to
     * disk.
     */
    @SuppressLint("HandlerLeak")
    private class MLBitmapLoaderHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // MSG_BITMAP_OK is download success; MSG_BITMAP_FAILED and MSG_TIME_OUT_ERR each show
                // their own toast, and any other code shows a generic download error.
                case ProtoConst.MSG_BITMAP_OK: //下载头像成功
                    KLCZLog.trace(TAG, "头像下载成功");
                    // On MSG_BITMAP_OK, msg.obj carries the decoded Bitmap.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The bitmap is shown before the save, so the header shows the new avatar even
                    // if writing the file fails.
                    mUserHeadImg.setImageBitmap(bitmap);
                    String filePath = KLCZCommonUtils.getImgPath();
                    // Creates the image directory when absent, so the save below has somewhere to
                    // write.
                    KLCZCommonUtils.checkDirectory(filePath);//检查目录是否存在，如果不存在就新建目录
                    File headImgFileImg = new File(filePath, KLCZCommonUtils.getImgHeadPath());
                    boolean isSaveSuccess = KLCZCommonUtils.saveBitmap2file(bitmap, headImgFileImg.getAbsolutePath());

                    // A failed save is only logged, with no toast; the next resume then falls back
                    // to the default image if no file is found.
                    if (!isSaveSuccess) {
                        KLCZLog.trace(TAG, "头像保存本地失败");
                    } else {
                        KLCZLog.trace(TAG, "头像保存本地成功");
                    }
                    break;
                case ProtoConst.MSG_BITMAP_FAILED:
                    KLCZLog.trace(TAG, "error : bitmap download failed !");
                    Toast.makeText(KLCZMineActivity.this, getString(R.string.server_download_headimage_fail), Toast.LENGTH_SHORT).show();
                    break;
                case ProtoConst.MSG_TIME_OUT_ERR:
                    KLCZLog.trace(TAG, "下载头像超时了");
                    Toast.makeText(KLCZMineActivity.this, getString(R.string.connectTimeOut), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    KLCZLog.trace(TAG, getString(R.string.server_download_headimage_err));
                    Toast.makeText(KLCZMineActivity.this, getString(R.string.server_download_headimage_err), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the same status request; MLDyStatusUpdateHandler stops the
        // spinner when the reply arrives.
        sendDyInfoRequest();
    }
}
