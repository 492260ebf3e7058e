/*
 * Hosts the home screen: a ViewPager of icon-and-title pages cut into groups of ITEMNUM, with left
 * and right arrows to switch pages, and it starts several server requests as it is created.
 * onCreate finds the views, builds the data, and attaches the listeners. It then starts a version
 * check and decides on a timed ad dialog. initData sends the user-info request, registers the push
 * and logout receivers, and uploads device info. Each request object is kept in a field and
 * answered by a matching inner Handler that reads the results back from that field and writes them
 * into KLCZConfig. A handler may also start more work: a successful device upload, or onResume,
 * fetches promo link data when it is missing, and accepting the update prompt downloads and
 * installs an APK behind a progress dialog.
 */
package com.garvilor.dyapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.fragment.KLCZBaseFragment;
import com.garvilor.dyapp.activity.fragment.KLCZHomeItemFragmen;
import com.garvilor.dyapp.adapter.KLCZHomeItemAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.data.DyInfo;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDeviceInfoUpload;
import com.garvilor.dyapp.net.protos.MLDownloadFile;
import com.garvilor.dyapp.net.protos.MLDownloadNewestVersion;
import com.garvilor.dyapp.net.protos.MLDyQueryLink;
import com.garvilor.dyapp.net.protos.MLDyStatusUpdate;
import com.garvilor.dyapp.receiver.KLCZLogoutReceiver;
import com.garvilor.dyapp.receiver.MLJPushMessageReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZAdDialog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment callback, the click listener for both arrows and the page-change
 * listener, so this one object handles all pager navigation.
 */
public class KLCZNewHomeActivity extends KLCZBaseActivity implements KLCZBaseFragment.OnFragmentInteractionListener,
        View.OnClickListener, ViewPager.OnPageChangeListener{

    private static final String TAG = KLCZNewHomeActivity.class.getSimpleName();
    /**
     * Number of items per pager page; initGridData cuts the 10 entries into pages of this size,
     * giving one page of 6 and one of 4.
     */
    public static final int ITEMNUM = 6;

    private ViewPager mViewPager;
    private ImageView mRightArrow;
    private ImageView mLeftArrow;

    /**
     * Recomputed in onResume as whether either promo value in KLCZConfig is empty, and set to true
     * by the device-upload handler on success.
     */
    private boolean isDownloadPromoFailure;

    /**
     * Created once and reused by sendDyInfoRequest; MLDyStatusUpdateHandler reads mRet, mMsg and
     * mDyInfo from this same instance when its message arrives.
     */
    private MLDyStatusUpdate mDyStatusUpdate;
    private KLCZHomeItemAdapter homeItemAdapter;
    private Dialog adDialog;


    /**
     * Per-page fragments built by initGridData and handed to the adapter; mResDrawable and
     * mTitleList are parallel lists where index k gives the icon and title of item k, so they must
     * keep the same length and order.
     */
    private ArrayList<KLCZHomeItemFragmen> fragmentList;
    private ArrayList<Integer> mResDrawable;
    private ArrayList<String> mTitleList;

    /**
     * Request objects whose result fields are read by the matching handler after the response
     * message arrives; the handlers take only the status code from the Message itself.
     */
    private MLDownloadNewestVersion mlDownloadNewestVersion;
    private MLDownloadFile mDownloadFile;
    /**
     * Horizontal progress dialog shown during the APK download; it is null whenever no download
     * dialog is active, which turns HorizontalDialogUpdate into a no-op.
     */
    private ProgressDialog mWaitingDialog;


    /**
     * Push registration ID read in registerMessageReceiver; it is stored into KLCZConfig only when
     * non-empty.
     */
    public String mGlobalJPushRegId;
    private MLJPushMessageReceiver mJPushMessageReceiver;
    private KLCZLogoutReceiver mLogoutReceiver;
    private MLDeviceInfoUpload mDeviceInfoUpload;

    /**
     * Replaced on every downLoadErWeiMaInfo call; MLDyQueryLinkHandler reads whichever instance
     * this field holds when its message arrives.
     */
    private MLDyQueryLink mlDyQueryLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData, because initData sets the adapter on mViewPager, and
        // initListeners needs the arrow views and the pager that initView found.
        setContentView(R.layout.activity_base_layout_manager);
        initView();
        initData();
        initListeners();

        // Both run on each onCreate: the version check is asynchronous, so its dialog appears only
        // when the response arrives, while the ad dialog is decided at once from the stored
        // last-show time.
        checkNewestVersion();
        popAdDialog();



    }

    @Override
    protected void onResume() {
        super.onResume();

        // The push and analytics SDK lifecycle calls are paired with the ones in onPause, as is
        // the static foreground flag on KLCZHomeActivity.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        KLCZHomeActivity.isForeground = true;

        // Promo data counts as missing when either the link or the word is empty in KLCZConfig;
        // the check runs on every resume, so once MLDyQueryLinkHandler has stored both values, no
        // further queries start here.
        isDownloadPromoFailure=  TextUtils.isEmpty(KLCZConfig.getDyPromoLink()) || TextUtils.isEmpty(KLCZConfig.getDyPromoWord());
        if(isDownloadPromoFailure){

            KLCZLog.trace(TAG,"getDyPromoLink = " + KLCZConfig.getDyPromoLink());
            KLCZLog.trace(TAG,"getDyPromoWord = " + KLCZConfig.getDyPromoWord());

            // The fetch also needs a non-empty access token; without one, nothing is requested
            // here.
            if(!TextUtils.isEmpty(KLCZConfig.getAccessToken()) &&  (TextUtils.isEmpty(KLCZConfig.getDyPromoLink()) || TextUtils.isEmpty(KLCZConfig.getDyPromoWord()))){

                KLCZLog.trace(TAG,"下载二维码信息");
                downLoadErWeiMaInfo();


            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        KLCZHomeActivity.isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the two receivers registered in initData and registerMessageReceiver; each
        // is registered once per onCreate, so these calls pair with those registrations.
        unregisterReceiver(mLogoutReceiver);
        unregisterReceiver(mJPushMessageReceiver);
    }

    private void initView(){


        mViewPager = (ViewPager)findViewById(R.id.pager_recordList);
        mRightArrow = (ImageView) findViewById(R.id.right_arrow);
        mLeftArrow = (ImageView) findViewById(R.id.left_arrow);



    }

    private void initData(){

        mResDrawable = new ArrayList<>();
        mTitleList= new ArrayList<>();
        fragmentList = new ArrayList<>();
        homeItemAdapter = new KLCZHomeItemAdapter(getSupportFragmentManager());

        // The user-info request runs asynchronously; its handler fills KLCZConfig later, not
        // before the steps below.
        sendDyInfoRequest();

        // Must come before sendUploadDeviceInfosRequest, which sends nothing unless KLCZConfig
        // already holds a registration ID, and this call stores a non-empty one.
        registerMessageReceiver();

        sendUploadDeviceInfosRequest();

        // Broadcasts with this action reach KLCZLogoutReceiver until onDestroy unregisters it.
        IntentFilter intentFilter= new IntentFilter("com.garvilor.dyapp.logoutSuccess");
        mLogoutReceiver = new KLCZLogoutReceiver();
        registerReceiver(mLogoutReceiver, intentFilter);

        // The fragment list is filled before it is given to the adapter and the adapter is
        // attached, so the pager starts with all of its pages.
        initGridData();

        homeItemAdapter.setFragmentList(fragmentList);
        mViewPager.setAdapter(homeItemAdapter);



    }

    private void initListeners(){

        // Both arrows share this activity as their listener; onClick tells them apart by view ID.
        mRightArrow.setOnClickListener(this);
        mLeftArrow.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);

    }

    private void checkNewestVersion() {

        // The handler is created here on the main thread, so its handleMessage runs there and may
        // show dialogs.
        mlDownloadNewestVersion = new MLDownloadNewestVersion();
        MLDownloadNewestVersionHandler mlDownloadNewestVersionHandler = new MLDownloadNewestVersionHandler();
        mlDownloadNewestVersion.SendRequest(mlDownloadNewestVersionHandler);

    }

    /**
     * Handles the version-check reply; the results are read from mlDownloadNewestVersion rather
     * than from the Message.
     */
    private class MLDownloadNewestVersionHandler extends Handler {

        private String TAG = "MLDownloadNewestVersionHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // mRet == 1 marks a successful server answer; any other value is only logged with
                // the server's message.
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "下载服务器版本信息,mRet = " + Integer.toString(mlDownloadNewestVersion.mRet) + "\nmMsg = " + mlDownloadNewestVersion.mMsg);

                    if (mlDownloadNewestVersion.mRet == 1) {
                        String currVersionName = KLCZCommonUtils.getVersionName(KLCZNewHomeActivity.this);

                        KLCZLog.trace(TAG, "当前服务器版本号：" + mlDownloadNewestVersion.mDyVersionName + "\n当前本地版本" + currVersionName);

                        // The update prompt appears only when compareVersion returns true with the
                        // local name as the first argument and the server name as the second, so
                        // the order of the arguments matters.
                        if (KLCZCommonUtils.compareVersion(currVersionName, mlDownloadNewestVersion.mDyVersionName)) {
                            new KLCZDialog(KLCZNewHomeActivity.this, new KLCZDialog.DialogClicker() {
                                @Override
                                public void ok() {

                                    // Accepting opens a 0–100 progress dialog, then starts
                                    // downloading KLCZConsts.apkUrl to the path from getAPKPath;
                                    // MLDownloadFileHandler reports progress and installs on
                                    // completion. Cancel does nothing, so the check simply runs
                                    // again on the next onCreate.
                                    HorizontalDialogShow(100);
                                    MLDownloadFileHandler mDownloadFileHandler = new MLDownloadFileHandler();
                                    mDownloadFile = new MLDownloadFile(mDownloadFileHandler,
                                            KLCZConsts.apkUrl,
                                            KLCZCommonUtils.getAPKPath());
                                    mDownloadFile.execute();


                                }

                                @Override
                                public void cancel() {

                                }



                            }).setDialogTitle(R.string.tip78)
                                    .hideDialogContent()
                                    .setCancelText(R.string.askLater)
                                    .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                    .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                                    .setOkText(R.string.update)
                                    .show();
                        }

                    } else {
                        KLCZLog.trace(TAG, mlDownloadNewestVersion.mMsg);
                    }

                    break;
                default:

                    // Non-OK codes are turned into text by LookupErrorMessages; mRet and mMsg are
                    // logged as they stand on the request object.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what) + "\nmRet = " + Integer.toString(mlDownloadNewestVersion.mRet) + "\nmMsg = " + mlDownloadNewestVersion.mMsg);

                    break;
            }
        }


    }

    private void popAdDialog() {

        // Math.abs measures the gap in either direction, so a stored time that lies more than
        // AD_GAP_TIME after now also lets the ad show.
        long currTime = System.currentTimeMillis();
        // show the ad at most once every two days
        if (Math.abs(KLCZConfig.getAdShowLastTime() - currTime) > KLCZConsts.AD_GAP_TIME) {
            // The dialog is built lazily and kept in adDialog; the last-show time is saved right
            // after showing, so the next check counts from this moment.
            if (adDialog == null) {
                adDialog = new KLCZAdDialog(KLCZNewHomeActivity.this);
            }
            adDialog.show();
            KLCZConfig.setAdShowLastTime(currTime);

        }
    }

    /**
     * The titles below are added in a custom order (item9 and item10 come third and fourth), and
     * that order must match this icon order, since both lists are read by the same index.
     */
    private void initGridData() {
        mResDrawable.add(R.mipmap.mall_icon);
        mResDrawable.add(R.mipmap.chexiaobaokuan_icon);
        mResDrawable.add(R.mipmap.messages_icon);
        mResDrawable.add(R.mipmap.location_icon);
        mResDrawable.add(R.mipmap.order_icon);
        mResDrawable.add(R.mipmap.point_icon);
        mResDrawable.add(R.mipmap.school_icon);
        mResDrawable.add(R.mipmap.message_icon);
        mResDrawable.add(R.mipmap.setting_icon);
        mResDrawable.add(R.mipmap.service_icon);

        mTitleList.add(getString(R.string.item1));
        mTitleList.add(getString(R.string.item2));
        mTitleList.add(getString(R.string.item9));
        mTitleList.add(getString(R.string.item10));
        mTitleList.add(getString(R.string.item3));
        mTitleList.add(getString(R.string.item4));
        mTitleList.add(getString(R.string.item5));
        mTitleList.add(getString(R.string.item6));
        mTitleList.add(getString(R.string.item7));
        mTitleList.add(getString(R.string.item8));


        // split the items into pages of ITEMNUM entries each
        int index = 0;
        // With 10 items and ITEMNUM 6: when i=0 (index 0), 10-6 ≥ 0, so the page takes 6 items
        // (0–5); when i=6 (index 1), 10-12 < 0, so it takes 10-6 = 4 items (6–9); at i=12 the loop
        // ends with two pages. i always equals index*ITEMNUM, so index is the page number.
        for(int i = 0; i < mTitleList.size(); i+=ITEMNUM){

            KLCZHomeItemFragmen fFragment = new KLCZHomeItemFragmen();
            List<Integer> drawableList = new ArrayList<>();
            ArrayList<String> fTitleList = new ArrayList<>();
            int tempSize = 0;
            // The remainder branch handles a short last page; when the count is an exact multiple
            // of ITEMNUM, every page takes the full ITEMNUM and no empty page is made, because the
            // loop stops at the list size.
            if(mTitleList.size() - (index +1 )*ITEMNUM >= 0){
                tempSize = ITEMNUM;

            }else {
                tempSize = mTitleList.size()-index*ITEMNUM;
            }
            for(int j = 0; j < tempSize; j++){

                drawableList.add(mResDrawable.get(index*ITEMNUM + j));
                fTitleList.add(mTitleList.get(index*ITEMNUM + j));
            }
            fFragment.setDrawableList(drawableList);
            fFragment.setTitleList(fTitleList);
            // Each fragment gets freshly built sublists plus its page index, so later changes to
            // the master lists do not alter pages that are already built.
            fFragment.setPageIndex(index);

            fragmentList.add(fFragment);

            index ++;
        }


    }


    /**
     * Receives the user-info reply and copies the profile into KLCZConfig on success.
     */
    private class MLDyStatusUpdateHandler extends Handler {

        private String TAG = "MLDyStatusUpdateHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:

                    // mDyInfo is read before mRet is checked, but its fields are used only in the
                    // success branch.
                    DyInfo di = mDyStatusUpdate.mDyInfo;

                    if (mDyStatusUpdate.mRet == 1) {
                        KLCZLog.trace(TAG, "获取用户信息成功\tmRet = " + Integer.toString(mDyStatusUpdate.mRet) + "\nmDyInfo.mId = " + di.mId + "\nmDyInfo.mName = " + di.mName +
                                "\nmDyInfo.mGender = " + Integer.toString(di.mGender) + "\nmDyInfo.mCertId = " + di.mCertId +
                                "\nmDyInfo.mTel01 = " + di.mTel01 + "\nmDyInfo.mLogoPicsId = " + di.mLogoPicsId + "\nmDyInfo.mPicsId = " + di.mPicsId + "\nmDyInfo.mDySchoolUrl = " + mDyStatusUpdate.mDySchoolUrl + "\nmDyInfo.RegTime = " + MLProtoBase.ConvertLongDateToString(di.mRegTime, "yyyy-MM-dd HH:mm:ss"));

                        // On success the profile fields are saved to KLCZConfig, along with the
                        // school URL, which comes from the response object rather than from
                        // DyInfo.
                        KLCZConfig.setUserId(di.mId);
                        KLCZConfig.setUserName(di.mName);
                        KLCZConfig.setSex(di.mGender);
                        KLCZConfig.setGuideNo(di.mCertId);
                        KLCZConfig.setIdCardNo(di.mIdCardNo);
                        KLCZConfig.setBankCardNo(di.mBankCardNo);
                        KLCZConfig.setBankName(di.mBankName);
                        KLCZConfig.setSchoolUrl(mDyStatusUpdate.mDySchoolUrl);


                    } else {
                        KLCZLog.trace(TAG, mDyStatusUpdate.mMsg);
                        // A failed answer also shows the server's message as a toast, whereas the
                        // other handlers in this class only log.
                        showToast(mDyStatusUpdate.mMsg);
                    }

                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyStatusUpdate.mRet) + "\nmMsg = " + mDyStatusUpdate.mMsg);
                    break;
            }
        }

    }


    public void registerMessageReceiver() {
        mJPushMessageReceiver = new MLJPushMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY only matters for ordered broadcasts, where it places this receiver
        // ahead of lower-priority receivers for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.garvilor.dyapp.MESSAGE_RECEIVED_ACTION");

        registerReceiver(mJPushMessageReceiver,filter);

        // When the SDK returns an empty ID, KLCZConfig keeps any ID it already held.
        mGlobalJPushRegId = JPushInterface.getRegistrationID(KLCZNewHomeActivity.this);
        if (!TextUtils.isEmpty(mGlobalJPushRegId)) {
            KLCZConfig.setRegistrationId(mGlobalJPushRegId);
        }
        KLCZLog.trace(TAG, "mGlobalJPushRegId:\t" + mGlobalJPushRegId);
    }

    private void sendUploadDeviceInfosRequest() {

        KLCZLog.trace(TAG, "上传设备信息");

        // Sent only when both a registration ID and an access token are stored; if either is
        // empty, the method returns after the first log line without sending anything.
        if (!TextUtils.isEmpty(KLCZConfig.getRegistrationId())) {
            mDeviceInfoUpload = new MLDeviceInfoUpload();
            MLDeviceInfoUploadHandler mDeviceInfoUploadHandler = new MLDeviceInfoUploadHandler();
            if (!TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
                mDeviceInfoUpload.setAccessToken(KLCZConfig.getAccessToken());
                try {
                    ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                    // The channel comes from the UMENG_CHANNEL manifest meta-data and defaults to
                    // an empty string; missing package info or missing meta-data throws into the
                    // catch, which logs and skips the request.
                    String chID = info.metaData.getString("UMENG_CHANNEL");
                    if (TextUtils.isEmpty(chID)) {
                        chID = "";
                    }
                    // The arguments are passed in the order SendRequest takes them: registration
                    // ID, the fixed "1", device model, device ID, OS release, app version name and
                    // channel.
                    mDeviceInfoUpload.SendRequest(mDeviceInfoUploadHandler,
                            KLCZConfig.getRegistrationId(),
                            "1",
                            Build.MODEL,
                            KLCZCommonUtils.getDevicesId(this),
                            Build.VERSION.RELEASE,
                            KLCZCommonUtils.getVersionName(this),
                            chID
                    );
                } catch (Exception e) {
                    KLCZLog.trace(TAG, e.toString());
                }

            }
        }
    }

    private void sendDyInfoRequest() {

        // The request object is created once and then reused, with the current access token set
        // before every send.
        if (mDyStatusUpdate == null) {
            mDyStatusUpdate = new MLDyStatusUpdate();
        }
        MLDyStatusUpdateHandler mDyStatusUpdateHandler = new MLDyStatusUpdateHandler();
        // Logs only whether a token is present, not its value.
        KLCZLog.trace(TAG, "akn present = " + !TextUtils.isEmpty(KLCZConfig.getAccessToken()));
        mDyStatusUpdate.setAccessToken(KLCZConfig.getAccessToken());
        mDyStatusUpdate.SendRequest(mDyStatusUpdateHandler);

    }

    /**
     * Receives the device-upload reply; success leads to the promo check, while failure is only
     * logged.
     */
    private class MLDeviceInfoUploadHandler extends Handler {

        private String TAG = "MLDeviceInfoUploadHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:

                    KLCZLog.trace(TAG, "设备信息上传成功,mRet = " + Integer.toString(mDeviceInfoUpload.mRet) + "\nmMsg = " + mDeviceInfoUpload.mMsg);
                    KLCZLog.trace(TAG, "设备信息上传成功;信息是：" + mDeviceInfoUpload.toString());

                    // After a successful upload the promo data is checked again; if either value
                    // is still empty, the link query starts, so it may be started both from here
                    // and from onResume.
                    isDownloadPromoFailure = true;

                    KLCZLog.trace(TAG, "handler,getDyPromoLink = " + KLCZConfig.getDyPromoLink());
                    KLCZLog.trace(TAG, "handler,getDyPromoWord = " + KLCZConfig.getDyPromoWord());
                    if(TextUtils.isEmpty(KLCZConfig.getDyPromoLink()) || TextUtils.isEmpty(KLCZConfig.getDyPromoWord())){

                        KLCZLog.trace(TAG, "handler,下载二维码信息");
                        downLoadErWeiMaInfo();


                    }


                    break;
                default:

                    KLCZLog.trace(TAG, "设备信息上传成功,error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "设备信息上传成功,mRet = " + Integer.toString(mDeviceInfoUpload.mRet) + "\nmMsg = " + mDeviceInfoUpload.mMsg);

                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }




    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onClick(View v) {
        // Both arrows move to the same target, the page after the current one wrapped modulo 2:
        // with two pages, page 0 goes to 1 and page 1 goes to 0.
        int nextIndex = (mViewPager.getCurrentItem() + 1)%2;
        KLCZLog.trace(TAG,"当前的index = " + nextIndex);

        switch (v.getId()){
            case R.id.right_arrow:

                mViewPager.setCurrentItem(nextIndex);



                break;
            case R.id.left_arrow:
                mViewPager.setCurrentItem(nextIndex);



                break;
            default:
                KLCZLog.trace(TAG,"点击事件没有事件源");
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        KLCZLog.trace(TAG, "调用了该方法了position = " + position);
        // Arrow visibility follows the selected page: the first page shows only the right arrow,
        // and a position equal to the pager's attached child count minus one shows only the left
        // arrow; any other position leaves both arrows as they were.
        if (position == 0) {
            mRightArrow.setVisibility(View.VISIBLE);
            mLeftArrow.setVisibility(View.GONE);
        } else if (position == mViewPager.getChildCount()-1) {
            mRightArrow.setVisibility(View.GONE);
            mLeftArrow.setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    /**
     * Driven by MLDownloadFile through progress, failure and completion codes; it reads the URL
     * and path from mDownloadFile only for logging.
     */
    private class MLDownloadFileHandler extends Handler {
        private String TAG = "MLDownloadFileHandler";

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ProtoConst.MSG_DOWNLOAD_PROGRESS:
                    // arg2 carries the percent used for the progress bar, and arg1 the byte count,
                    // which is only logged; values above the dialog maximum are clamped in
                    // HorizontalDialogUpdate.
                    HorizontalDialogUpdate(msg.arg2);

                    KLCZLog.trace(TAG, "download " + Integer.toString(msg.arg1) + " bytes , prog = " + Integer.toString(msg.arg2) + "%");

                    break;
                case ProtoConst.MSG_DOWNLOAD_FAILED:
                    KLCZLog.trace(TAG, "download failed !"
                            + "\nmDownloadUrl = " + mDownloadFile.mDownloadUrl
                            + "\nmSavePathname = " + mDownloadFile.mSavePathname);

                    // Failure only closes the progress dialog and logs; no retry is started.
                    waitingDialogDismiss();
                    break;
                case ProtoConst.MSG_DOWNLOAD_COMPLETE:
                    KLCZLog.trace(TAG, "download complete !"
                            + "\nmDownloadUrl = " + mDownloadFile.mDownloadUrl
                            + "\nmSavePathname = " + mDownloadFile.mSavePathname);

                    waitingDialogDismiss();

                    // On completion the external cache is cleared before installApk is called with
                    // this activity.
                    KLCZCommonUtils.cleanExternalCache(KLCZNewHomeActivity.this);
                    KLCZCommonUtils.installApk(KLCZNewHomeActivity.this);


                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }
        }

    }

    /**
     * Clamps to the dialog maximum: with a maximum of 100, a reported 105 is logged as an error
     * and set as 100. Does nothing when no dialog exists, for example after a failure has
     * dismissed it.
     */
    private void HorizontalDialogUpdate(int curValue) {
        if (mWaitingDialog != null) {

            int maxValue = mWaitingDialog.getMax();
            if (curValue > maxValue) {
                KLCZLog.error(TAG, "curValue>maxValue" + curValue + ">" + maxValue);
                curValue = maxValue;
            }

            mWaitingDialog.setProgress(curValue);
        }

    }

    private void HorizontalDialogShow(int maxValue) {
        // Any earlier dialog is closed first, so mWaitingDialog refers to a single dialog; the new
        // one cannot be cancelled by the back key or an outside touch, so it stays until the
        // download handler dismisses it.
        waitingDialogDismiss();

        mWaitingDialog = new ProgressDialog(KLCZNewHomeActivity.this);
        mWaitingDialog.setTitle(getString(R.string.downloadUpdate));
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setCanceledOnTouchOutside(false);

        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        mWaitingDialog.setMax(maxValue);
        mWaitingDialog.show();

    }

    private void waitingDialogDismiss() {
        if (mWaitingDialog != null) {
            if (mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden, which makes later
            // progress updates no-ops.
            mWaitingDialog = null;
        }

    }
    /**
     * Each call builds a new request object with the current access token; the results arrive in
     * MLDyQueryLinkHandler.
     */
    public void downLoadErWeiMaInfo(){

        mlDyQueryLink = new MLDyQueryLink();
        mlDyQueryLink.setAccessToken(KLCZConfig.getAccessToken());

        MLDyQueryLinkHandler mlDyQueryLinkHandler = new MLDyQueryLinkHandler();
        mlDyQueryLink.SendRequest(mlDyQueryLinkHandler);
    }


    /**
     * Receives the promo-link reply and reads all results from the mlDyQueryLink field.
     */
    private class MLDyQueryLinkHandler extends Handler {
        private String TAG = "MLDyQueryLinkHandler";


        @Override
        public void handleMessage(Message msg) {

            KLCZLog.trace(TAG, "接收到验证码的返回数据 == " + mlDyQueryLink.mMsg + "  \nmRet = " + Integer.toString(mlDyQueryLink.mRet));

            // dismissProgressBar runs for every outcome, before the message code is examined.
            dismissProgressBar();

            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyQueryLink.mRet) + "\nmMsg = " + mlDyQueryLink.mMsg + "\nmDYPromoLink = " + mlDyQueryLink.mDYPromoLink + "\nmDYPromoWord = " + mlDyQueryLink.mDYPromoWord + "\nmYKPromoLink = " + mlDyQueryLink.mYKPromoLink + "\nmYKPromoWord = " + mlDyQueryLink.mYKPromoWord);


                    // Success stores all four promo values in KLCZConfig as received, even empty
                    // ones; the empty checks in onResume and the upload handler then decide
                    // whether to query again.
                    KLCZConfig.setDyPromoLink(mlDyQueryLink.mDYPromoLink);
                    KLCZConfig.setDyPromoWord(mlDyQueryLink.mDYPromoWord);
                    KLCZConfig.setYKPromoLink(mlDyQueryLink.mYKPromoLink);
                    KLCZConfig.setYKPromoWord(mlDyQueryLink.mYKPromoWord);

                    break;
                case ProtoConst.MSG_JSON_PARSE_ERR:
                    // There is no break here: the parse-error case falls through into default, so
                    // it logs its own line and then the generic error and mRet/mMsg lines.
                    KLCZLog.trace(TAG, "error :" + "MSG_JSON_PARSE_ERR");
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyQueryLink.mRet) + "\nmMsg = " + mlDyQueryLink.mMsg);
                    break;
            }
        }
    }



}
