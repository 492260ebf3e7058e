/*
 * Hosts a four-tab home screen whose tabs share home_container: a tap hides every tab fragment,
 * restyles the tab views, then adds the chosen fragment the first time or shows it again later.
 * Each resume re-registers the push-message and logout receivers, uploads device details, fetches
 * promo links when KLCZConfig lacks them, and reselects the tab held in tabFlag. The first tab
 * picks an empty-group or running-group fragment from the status cached in KLCZConfig, shows it at
 * once, then requests the group list; the reply can update that status and swap the fragment.
 * tabFlag survives recreation, and restored fragments are found again by tag so none is added
 * twice.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.fragment.KLCZBaseFragment;
import com.garvilor.dyapp.activity.fragment.KLCZGroupInfoEmptyFragment;
import com.garvilor.dyapp.activity.fragment.KLCZGroupInfoRunningFragment;
import com.garvilor.dyapp.activity.fragment.KLCZMineFragment;
import com.garvilor.dyapp.activity.fragment.KLCZOnlineMallFragment;
import com.garvilor.dyapp.activity.fragment.KLCZWalletFragment;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDeviceInfoUpload;
import com.garvilor.dyapp.net.protos.MLDyQueryLink;
import com.garvilor.dyapp.net.protos.MLTuanList;
import com.garvilor.dyapp.receiver.KLCZLogoutReceiver;
import com.garvilor.dyapp.receiver.MLJPushMessageReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * The four tab views send taps to onClick, and fragments can jump to a tab through switchTab,
 * which simulates a tap on the tab view at that index.
 */
public class KLCZHomeActivity extends KLCZBaseActivity implements View.OnClickListener,KLCZBaseFragment.OnFragmentInteractionListener,KLCZBaseFragment.SwitchTabListener {

    private static final String TAG = KLCZHomeActivity.class.getSimpleName();

    /**
     * Set true in onResume and false in onPause, so it is true only while this screen is resumed.
     */
    public static boolean isForeground = false;

    private TextView homepage;
    private TextView onlinemall;
    private TextView moneypackage;
    private TextView mine;
    private FragmentManager fManager;
    private Fragment groupFragment;
    private Fragment walletFragment;
    private Fragment mineFragment;
    private Fragment mallFragment;
    private static final String GROPEFRAGMENT1 = "gropeFragment1";//用来标记第一种团状态的fragment
    private static final String GROPEFRAGMENT2 = "gropeFragment2";//用来标记第二种状态下fragment
    private static final String GROPEFRAGMENT3 = "gropeFragment3";
    private static final String WALLETFRAGMENT = "walletFragment";
    private static final String MALLFRAGMENT = "mallFragment";
    private static final String MINEFRAGMENT = "mineFragment";
    /**
     * Intent extra read by onNewIntent: "0", "1" and "2" pick the group, mall and wallet tabs, and
     * any other non-empty value picks the mine tab.
     */
    public static final String TAB_FLAG = "TABFLAG";

    /**
     * Time of the back press that last showed the exit toast; it starts at zero, so the first
     * press always shows the toast.
     */
    private long mExitTime;
    /**
     * Selected tab: 0 group, 1 mall, 2 wallet, 3 mine; saved in onSaveInstanceState and reapplied
     * by initData on each resume.
     */
    private int tabFlag = 0;

    private KLCZLogoutReceiver receiver;
    /**
     * Request objects stay in fields because their handlers read the reply fields (mRet, mMsg and
     * the rest) from the same object once the response arrives.
     */
    private MLTuanList mTuanList = null;
    private MLTuanListHandler mTuanListHandler = null;

    private MLDeviceInfoUpload mDeviceInfoUpload = null;
    private MLDeviceInfoUploadHandler mDeviceInfoUploadHandler=null;

    private MLDyQueryLink mlDyQueryLink;  //下载二维码信息
    private MLDyQueryLinkHandler mlDyQueryLinkHandler = null;
    private MLJPushMessageReceiver mJPushMessageReceiver;
    /**
     * Push registration id from the last registerMessageReceiver call; copied into KLCZConfig only
     * when it is non-empty.
     */
    public String mGlobalJPushRegId;
    /**
     * Its child order is what switchTab indexes into.
     */
    private LinearLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it comes ahead of any view inflation.
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to 0, the group tab, when the key is absent.
            tabFlag = savedInstanceState.getInt("tabFlag");
            // The fragment manager has put the tabs' fragments back; the fields take them again so
            // that no tab is added a second time.
            FragmentManager restored = getSupportFragmentManager();
            groupFragment = restored.findFragmentByTag(GROPEFRAGMENT1);
            // Either group tag may have been restored; GROPEFRAGMENT1 is looked up first.
            if (groupFragment == null) groupFragment = restored.findFragmentByTag(GROPEFRAGMENT2);
            mallFragment = restored.findFragmentByTag(MALLFRAGMENT);
            walletFragment = restored.findFragmentByTag(WALLETFRAGMENT);
            mineFragment = restored.findFragmentByTag(MINEFRAGMENT);
        }

        // Views are looked up and given listeners here, while data loading and tab selection wait
        // for onResume through initData.
        setContentView(R.layout.activity_home);

        UmengUpdateAgent.update(this);

        initView();
        // Must follow initView, since it sets listeners on the views that initView found.
        initListeners();

    }

    /**
     * Sends the promo link query only when the DY link or word is still empty; its handler stores
     * all four promo values, so once both are set later resumes skip the request.
     */
    public void downLoadErWeiMaInfo(){
        mlDyQueryLink = new MLDyQueryLink();
        mlDyQueryLink.setAccessToken(KLCZConfig.getAccessToken());
        mlDyQueryLinkHandler = new MLDyQueryLinkHandler();

        if (TextUtils.isEmpty(KLCZConfig.getDyPromoLink())||TextUtils.isEmpty(KLCZConfig.getDyPromoWord())) {
            mlDyQueryLink.SendRequest(mlDyQueryLinkHandler);
        }

    }



    /**
     * Only looks views up; tab styling is done by clearChoice and onClick.
     */
    private void initView() {
        mTabLayout= (LinearLayout)findViewById(R.id.tabLayout);
        homepage = (TextView)findViewById(R.id.homepage);
        onlinemall = (TextView)findViewById(R.id.onlinemall);
        moneypackage = (TextView) findViewById(R.id.wallet);
        mine = (TextView)findViewById(R.id.mine);

    }

    /**
     * Called from every onResume. Receivers go first, then the device upload and promo fetch, then
     * fManager is assigned before the tab switch, because switchHomePageFragment and the group
     * list reply both use it.
     */
    private void initData() {
        registerMessageReceiver();
        sendUploadDeviceInfosRequest();

        KLCZLog.trace(TAG,"getDyPromoLink = " + KLCZConfig.getDyPromoLink());
        KLCZLog.trace(TAG, "getDyPromoWord = " + KLCZConfig.getDyPromoWord());
        if(TextUtils.isEmpty(KLCZConfig.getDyPromoLink())||TextUtils.isEmpty(KLCZConfig.getDyPromoWord())) {
            downLoadErWeiMaInfo();
        }
        fManager = getSupportFragmentManager();

        KLCZLog.trace(TAG, "切换至tab"+tabFlag);
        // Tab 0 goes straight to switchHomePageFragment without restyling the tab views; the other
        // tabs go through performClick, so onClick both styles the tab and shows its fragment. Any
        // other value selects nothing.
        switch (tabFlag) {
        case 0:
            switchHomePageFragment();
            break;

        case 1:
            // performClick calls onClick synchronously, so the fragment change is committed before
            // initData goes on.
            onlinemall.performClick();
            break;
        case 2:
            moneypackage.performClick();
            break;
        case 3:
            mine.performClick();
            break;
        default:
            break;
        }
        // The logout receiver listens for this broadcast action.
        IntentFilter intentFilter = new IntentFilter("com.garvilor.dyapp.logoutSuccess");
        // The receiver of the last resume goes first, so one is registered at a time.
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new KLCZLogoutReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * With no access token the empty-group fragment is shown and no request is made. Otherwise the
     * fragment for the cached status is shown right away, and the group list request is sent; its
     * handler may switch the fragment once the real status is known.
     */
    private void switchHomePageFragment() {
        KLCZLog.trace(TAG, "获取fragment状态 = "+ KLCZConfig.getCurrShowStatus()+"====groupFragment是否为空"+(groupFragment==null));


        if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
            KLCZLog.trace(TAG, "未登录，进入创建团页面");
            selectEmptyGroupFragment(fManager.beginTransaction());
        } else {
            selectSpecifiedFragment(KLCZConfig.getCurrShowStatus(), fManager.beginTransaction());
            if (mTuanList == null) {
                mTuanList = new MLTuanList();
            }

            if (mTuanListHandler == null) {
                mTuanListHandler = new MLTuanListHandler();
            }

            // The token is set on each call, because the reused request object may outlive a
            // change of login.
            mTuanList.setAccessToken(KLCZConfig.getAccessToken());
            mTuanList.SendRequest(mTuanListHandler);
        }
    }

    /**
     * Creates the empty-group fragment only when none exists; otherwise it shows whatever
     * groupFragment holds, which can be a running-group fragment.
     */
    private void selectEmptyGroupFragment(FragmentTransaction fragmentTransaction) {
        if (groupFragment == null) {
            //默认显示第一种状态
            groupFragment = KLCZGroupInfoEmptyFragment.newInstance();
            fragmentTransaction.add(R.id.home_container,groupFragment,GROPEFRAGMENT1);
        } else {
            fragmentTransaction.show(groupFragment);
        }
        // commitAllowingStateLoss lets the commit run even after the state has been saved, at the
        // cost that this change may be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Returns early when there is no push registration id or no access token. The request carries
     * the registration id, a fixed "1", the device model, device id, OS release, app version name
     * and the channel name from the manifest.
     */
    private void sendUploadDeviceInfosRequest() {
        KLCZLog.trace(TAG, "上传设备信息");
        if (TextUtils.isEmpty(KLCZConfig.getRegistrationId())) {
            return;
        }

        mDeviceInfoUpload = new MLDeviceInfoUpload();
        mDeviceInfoUploadHandler = new MLDeviceInfoUploadHandler();

        if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
            return;
        }

        mDeviceInfoUpload.setAccessToken(KLCZConfig.getAccessToken());

        // Any exception here, including a missing package entry or null metaData, ends the upload
        // with nothing logged.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Read from the manifest meta-data key UMENG_CHANNEL; getString returns null when the
            // key is absent.
            String chID = appInfo.metaData.getString("UMENG_CHANNEL");

            mDeviceInfoUpload.SendRequest(
                    mDeviceInfoUploadHandler,
                    KLCZConfig.getRegistrationId(),
                    "1",
                    Build.MODEL,
                    KLCZCommonUtils.getDevicesId(this),
                    Build.VERSION.RELEASE,
                    KLCZCommonUtils.getVersionName(this),
                    chID
                    );
        } catch (Exception e) {

        }
    }

    /**
     * All four tabs share onClick, which tells them apart by view id.
     */
    private void initListeners() {
        homepage.setOnClickListener(this);
        onlinemall.setOnClickListener(this);
        moneypackage.setOnClickListener(this);
        mine.setOnClickListener(this);
    }

    /**
     * Registers the receiver for the app's own message-received action and refreshes the stored
     * push registration id.
     */
    public void registerMessageReceiver() {
        // Runs on each resume: the receiver of the last one goes first.
        if (mJPushMessageReceiver != null) unregisterReceiver(mJPushMessageReceiver);
        mJPushMessageReceiver = new MLJPushMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver ahead of lower-priority ones when the broadcast is sent
        // as an ordered broadcast.
        filter.setPriority(1000);

        filter.addAction("com.garvilor.dyapp.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mJPushMessageReceiver, filter);

        // This can be empty until push registration has finished; the id already stored in
        // KLCZConfig is then kept.
        mGlobalJPushRegId = JPushInterface.getRegistrationID(this);

        if (!TextUtils.isEmpty(mGlobalJPushRegId)) {
            KLCZConfig.setRegistrationId(mGlobalJPushRegId);
        }

        KLCZLog.trace(TAG, "mGlobalJPushRegId:\t" + mGlobalJPushRegId);
    }

    /**
     * Statuses 0, RUNNING and FAIL map to the empty-group fragment (tag GROPEFRAGMENT1);
     * PREPARE_TRAVEL, TRAVELING and DISBAND map to the running-group fragment (tag
     * GROPEFRAGMENT2). When no group fragment exists yet, an unknown status adds nothing; when one
     * exists, an unknown status falls to the empty-group branch.
     */
    private void selectSpecifiedFragment(int status, FragmentTransaction fragmentTransaction) {
        if (groupFragment == null) {
            switch (status) {
            case 0:
            case ProtoConst.GROUP_STATUS_RUNNING:
            case ProtoConst.GROUP_STATUS_FAIL:
               KLCZLog.trace(TAG, "空，创建新的KLCZGroupInfoEmptyFragment");
                groupFragment = KLCZGroupInfoEmptyFragment.newInstance();
                fragmentTransaction.add(R.id.home_container, groupFragment, GROPEFRAGMENT1);
                break;
            case ProtoConst.GROUP_STATUS_PREPARE_TRAVEL:
            case ProtoConst.GROUP_STATUS_TRAVELING:
            case ProtoConst.GROUP_STATUS_DISBAND:
                KLCZLog.trace(TAG, "空 走的是第2种状态，创建新的KLCZGroupInfoRunningFragment");
                groupFragment = KLCZGroupInfoRunningFragment.newInstance();
                fragmentTransaction.add(R.id.home_container, groupFragment, GROPEFRAGMENT2);
                break;
            default:
                break;
            }
        } else {
            // hideFragments commits its own transaction first, so all tabs are hidden before this
            // transaction shows the group fragment.
            hideFragments();
            switch (status) {
            case 0:
            case ProtoConst.GROUP_STATUS_RUNNING:
            case ProtoConst.GROUP_STATUS_FAIL:
            default:
                KLCZLog.trace(TAG, "非空 走的是第一种状态，复用旧的KLCZGroupInfoEmptyFragment");
                // Example: status FAIL while the running-group fragment is held; the old one is
                // removed, and a new empty-group fragment is added under GROPEFRAGMENT1.
                if (!(groupFragment instanceof KLCZGroupInfoEmptyFragment)) {
                    fragmentTransaction.remove(groupFragment);
                    groupFragment = KLCZGroupInfoEmptyFragment.newInstance();
                    fragmentTransaction.add(R.id.home_container, groupFragment, GROPEFRAGMENT1);
                }
                // The group fragment was just hidden by hideFragments, so even a reused one must
                // be shown again here.
                fragmentTransaction.show(groupFragment);
                break;
            case ProtoConst.GROUP_STATUS_PREPARE_TRAVEL:
            case ProtoConst.GROUP_STATUS_TRAVELING:
            case ProtoConst.GROUP_STATUS_DISBAND:
                KLCZLog.trace(TAG, "非空 走的是第2种状态");
                if (groupFragment instanceof KLCZGroupInfoRunningFragment && groupFragment != null) {
                    KLCZLog.trace(TAG, "复用旧的KLCZGroupInfoRunningFragment");
                    fragmentTransaction.show(groupFragment);
                } else {
                    KLCZLog.trace(TAG, "创建新的KLCZGroupInfoRunningFragment");
                    // Only the previous group fragment goes; the other tabs stay in home_container.
                    fragmentTransaction.remove(groupFragment);
                    groupFragment = KLCZGroupInfoRunningFragment.newInstance();
                    fragmentTransaction.add(R.id.home_container, groupFragment, GROPEFRAGMENT2);
                }
                break;
            }
        }
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Resets all four tabs to color4 and their plain icons; onClick then highlights only the
     * chosen tab with color3 and its _1 icon.
     */
    public void clearChoice() {
            int dft_color = KLCZColorRes.getColor4();
            homepage.setTextColor(dft_color);
            onlinemall.setTextColor(dft_color);
            moneypackage.setTextColor(dft_color);
            mine.setTextColor(dft_color);

            homepage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_6, 0, 0);
            onlinemall.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_7, 0, 0);
            moneypackage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_8, 0, 0);
            mine.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_9, 0, 0);
    }

    /**
     * Unregisters the two receivers that the last initData registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mJPushMessageReceiver);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the flag is already true while the resume work below runs.
        isForeground = true;

        super.onResume();
        // Runs on every resume, so coming back to this screen repeats the fetches and reselects
        // the tab held in tabFlag.
        initData();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Android calls onResume after onNewIntent, so initData selects the same tab again from the
     * tabFlag set here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String flag = intent.getStringExtra(TAB_FLAG);
        KLCZLog.trace(TAG, "flag = "+flag);
        if (!TextUtils.isEmpty(flag)) {
            if (TextUtils.equals(flag, "0")) {
                tabFlag = 0;
                homepage.performClick();
            } else if (TextUtils.equals(flag, "1")) {
                tabFlag = 1;
                onlinemall.performClick();
            } else if (TextUtils.equals(flag, "2")) {
                tabFlag = 2;
                moneypackage.performClick();
            } else {
                tabFlag = 3;
                mine.performClick();
            }
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;

        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Tab styling is reset and every fragment is hidden before the chosen tab is highlighted and
     * its fragment added or shown.
     */
    @Override
    public void onClick(View v) {
        clearChoice();
        hideFragments();

        // fManager was just assigned by hideFragments, so it is set even when a tap comes before
        // initData.
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();

        switch (v.getId()) {
        case R.id.homepage:
            tabFlag = 0;
            MobclickAgent.onEvent(this, "homePageTab");

            homepage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_6_1, 0, 0);
            homepage.setTextColor(KLCZColorRes.getColor3());
            // switchHomePageFragment commits its own transaction, so for this tab the one opened
            // above is committed empty.
            switchHomePageFragment();
            break;
        case R.id.mine:
            tabFlag = 3;
            MobclickAgent.onEvent(this, "mineTab");
            mine.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_9_1, 0, 0);
            mine.setTextColor(KLCZColorRes.getColor3());
            if (mineFragment == null) {
                mineFragment = KLCZMineFragment.newInstance();
                KLCZLog.trace(TAG, "创建新的KLCZMineFragment");
                fragmentTransaction.add(R.id.home_container, mineFragment, MINEFRAGMENT);
            } else {
                KLCZLog.trace(TAG, "复用旧的mineFragment");
                fragmentTransaction.show(mineFragment);
            }
            break;
        case R.id.onlinemall:
            tabFlag = 1;
            MobclickAgent.onEvent(this, "mallTab");
            onlinemall.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_7_1, 0, 0);
            onlinemall.setTextColor(KLCZColorRes.getColor3());

            if (mallFragment == null) {
                KLCZLog.trace(TAG, "创建新的KLCZWalletFragment");
                mallFragment = KLCZOnlineMallFragment.newInstance();
                fragmentTransaction.add(R.id.home_container, mallFragment, MALLFRAGMENT);
            } else {
                KLCZLog.trace(TAG, "复用旧的mallFragment");
                fragmentTransaction.show(mallFragment);
            }
            break;
        case R.id.wallet:
            tabFlag = 2;
            MobclickAgent.onEvent(this, "walletTab");
            moneypackage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy4_y_8_1, 0, 0);
            moneypackage.setTextColor(KLCZColorRes.getColor3());
            if (walletFragment == null) {
                KLCZLog.trace(TAG, "创建新的KLCZWalletFragment");
                walletFragment = KLCZWalletFragment.newInstance();
                fragmentTransaction.add(R.id.home_container, walletFragment, WALLETFRAGMENT);
            } else {
                KLCZLog.trace(TAG, "复用旧的walletFragment");
                fragmentTransaction.show(walletFragment);
            }
            break;
        default:
            break;
        }
        // Commits the add or show; the hide was already committed by hideFragments.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Also assigns fManager, and hides in one committed transaction every tab fragment that has
     * been created.
     */
    private void hideFragments() {
        fManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        KLCZLog.trace("隐藏所有的fragments", "隐藏所有的fragments");
        if (groupFragment != null)
            fragmentTransaction.hide(groupFragment);
        if (mallFragment != null)
            fragmentTransaction.hide(mallFragment);
        if (walletFragment != null)
            fragmentTransaction.hide(walletFragment);
        if (mineFragment != null)
            fragmentTransaction.hide(mineFragment);

        fragmentTransaction.commitAllowingStateLoss();


    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLCZLog.trace(TAG, "选择图片的返回码：" + resultCode);
        // The result can arrive before onResume has run initData, so fManager may still be unset
        // here.
        if (fManager == null) {
            fManager = getSupportFragmentManager();
        }
        // Results go only to the fragment tagged GROPEFRAGMENT1, the empty-group fragment, when it
        // is there.
        Fragment f = fManager.findFragmentByTag(GROPEFRAGMENT1);

        if (f != null) f.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The key "tabFlag" is read back in onCreate when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabFlag", tabFlag);
    }

    /**
     * Reads the reply from mTuanList, stores the group to show in KLCZConfig and, if the group tab
     * is still selected, picks the group fragment again.
     */
    private class MLTuanListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // MSG_RESP_OK means the request completed; any other value is an error code resolved
            // by MLProtoBase.
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
               KLCZLog.trace(TAG, "获取团列表信息：mRet = " + Integer.toString(mTuanList.mRet) + "\nmMsg = " + mTuanList.mMsg + "\n \u5E94\u8BE5\u663E\u793A\u7684\u56E2\u7684\u4FE1\u606F\u662F\uFF0CmFirstTuanStatus =  " + mTuanList.mFirstTuanStatus + "\n mFirstTuanId" + mTuanList.mFirstTuanId + "\nKLCZConfig.getCurrShowTuanId():" + KLCZConfig.getCurrShowTuanId() + "\nKLCZConfig.getCurrShowStatus():" + KLCZConfig.getCurrShowStatus());
                // The code treats mRet 1 as success; any other value shows the server's mMsg in a
                // toast.
                if (1 == mTuanList.mRet) {
                    // When the first group's status and id are both "0", they are stored as the
                    // current status and id.
                    if (TextUtils.equals(mTuanList.mFirstTuanStatus, "0") && TextUtils.equals(mTuanList.mFirstTuanId, "0")) {
                        KLCZConfig.setCurrShowStatus(Integer.parseInt(mTuanList.mFirstTuanStatus));
                        KLCZConfig.setCurrShowTuanId(mTuanList.mFirstTuanId);
                    }
                    // Example: stored id "0", first group id "15": the first group's status and id
                    // become the stored current ones, and the picture URLs of the list item whose
                    // id is "15" are stored too.
                    if (TextUtils.isEmpty(KLCZConfig.getCurrShowTuanId()) || TextUtils.equals(KLCZConfig.getCurrShowTuanId(), "0")) {
                        KLCZConfig.setCurrShowStatus(Integer.parseInt(mTuanList.mFirstTuanStatus));
                        KLCZConfig.setCurrShowTuanId(mTuanList.mFirstTuanId);
                        // A non-empty list also sets the tuan-manager flag to 1.
                        if (mTuanList.mTuans.size() > 0) {
                            KLCZConfig.setIsShowTuanManager(1);
                            for (int i = 0; i < mTuanList.mTuans.size(); i++) {
                                MLTuanList.TuanItem itm = mTuanList.mTuans.get(i);
                                KLCZLog.trace(TAG, "mTuans[" + Integer.toString(i) + "] -> \t\n\tmTuanId = " + itm.mTuanId + "\n\tmTuanNo = " + itm.mTuanNo + "\n");
                                if (TextUtils.equals(mTuanList.mFirstTuanId, itm.mTuanId)) {
                                    KLCZConfig.setCurrShowTuanPicUrls(itm.mApplyPicUrl);
                                }
                            }
                        }
                    }

                    // Selects again with the possibly updated status, while the group tab is still
                    // the chosen one; relies on fManager assigned by initData before the request
                    // was sent.
                    if (tabFlag == 0) selectSpecifiedFragment(KLCZConfig.getCurrShowStatus(), fManager.beginTransaction());

                } else {
                    Toast.makeText(KLCZHomeActivity.this, mTuanList.mMsg, Toast.LENGTH_SHORT).show();
                }
                break;

            // Non-OK codes are only logged, using the text that MLProtoBase.LookupErrorMessages
            // gives for the code.
            default:
               KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
               KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanList.mRet) + "\nmMsg = " + mTuanList.mMsg);
                break;
            }
        }

    }

    /**
     * On MSG_RESP_OK it stores upload status 1 without checking mRet; other codes are only logged.
     */
    private class MLDeviceInfoUploadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ProtoConst.MSG_RESP_OK:
               KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDeviceInfoUpload.mRet) + "\nmMsg = " + mDeviceInfoUpload.mMsg);
               KLCZLog.trace(TAG, "设备信息上传成功;信息是：" + mDeviceInfoUpload.toString());
                KLCZConfig.setUploadDeviceInfoStatus(1);
                break;

            default:
               KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
               KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDeviceInfoUpload.mRet) + "\nmMsg = " + mDeviceInfoUpload.mMsg);
                break;
            }
        }

    }

    /**
     * 下载二维码信息
     */
    private class MLDyQueryLinkHandler extends Handler {

        /**
         * Stores the DY and YK promo links and words on success; any reply first runs
         * dismissProgressBar.
         */
        @Override
        public void handleMessage(Message msg) {
            KLCZLog.trace(TAG, "接收到验证码的返回数据 == " + mlDyQueryLink.mMsg + "  \nmRet = " + Integer.toString(mlDyQueryLink.mRet));

            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyQueryLink.mRet) + "\nmMsg = " + mlDyQueryLink.mMsg +
                            "\nmDYPromoLink = "+mlDyQueryLink.mDYPromoLink+
                            "\nmDYPromoWord = "+mlDyQueryLink.mDYPromoWord+
                            "\nmYKPromoLink = "+mlDyQueryLink.mYKPromoLink+
                            "\nmYKPromoWord = "+mlDyQueryLink.mYKPromoWord
                            );
                    // With the DY link and word now non-empty, later runs of initData and
                    // downLoadErWeiMaInfo skip this request.
                    KLCZConfig.setDyPromoLink(mlDyQueryLink.mDYPromoLink);
                    KLCZConfig.setDyPromoWord(mlDyQueryLink.mDYPromoWord);
                    KLCZConfig.setYKPromoLink(mlDyQueryLink.mYKPromoLink);
                    KLCZConfig.setYKPromoWord(mlDyQueryLink.mYKPromoWord);
                    break;

                // No break here: a parse error is logged and then falls through to the default
                // logging.
                case ProtoConst.MSG_JSON_PARSE_ERR:
                    KLCZLog.trace(TAG, "error :" + "MSG_JSON_PARSE_ERR");
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlDyQueryLink.mRet) + "\nmMsg = " + mlDyQueryLink.mMsg);
                    break;
            }


        }

    }

    /**
     * Back exits only when pressed twice within 2000 ms. Example: press at t shows the toast and
     * sets mExitTime to t; a press at t+1500 finishes, while one at t+2500 shows the toast again.
     * Back is always consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Taps the child of tabLayout at tabIndex, so a fragment's switch request goes through the
     * same click handling as a user tap.
     */
    @Override
    public void switchTab(int tabIndex) {
        mTabLayout.getChildAt(tabIndex).performClick();
    }
}
