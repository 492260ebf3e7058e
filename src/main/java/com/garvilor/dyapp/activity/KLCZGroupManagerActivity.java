/*
 * Shows the user's tour groups, lets them delete one by swipe, and starts an image-based upload to
 * add a new group or re-add an existing one. Each resume sends an MLTuanList request, and
 * MLTuanListHandler copies the reply into mTuanItemList and the adapter. A confirmed swipe delete
 * sends MLTuanDel, and MLTuanDelHandler removes the row once the server agrees. Adding goes
 * through a camera or album choice; onActivityResult passes the chosen paths and reAddTuanId on to
 * KLCZUploadTravelListActivity. Tapping a group in certain states stores it in KLCZConfig and
 * switches to KLCZHomeActivity.
 */
package com.garvilor.dyapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZGroupOrderAccessAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLTuanDel;
import com.garvilor.dyapp.net.protos.MLTuanList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.PullToRefreshSwipeMenuListView;
import com.garvilor.dyapp.view.RefreshTime;
import com.garvilor.dyapp.view.SwipeMenu;
import com.garvilor.dyapp.view.SwipeMenuCreator;
import com.garvilor.dyapp.view.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class KLCZGroupManagerActivity extends KLCZBaseSelectedImgActivity implements KLCZTitleBarView.OnOptionClickListener,
        PullToRefreshSwipeMenuListView.OnMenuItemClickListener,PullToRefreshSwipeMenuListView.IXListViewListener,
        View.OnClickListener,KLCZGroupOrderAccessAdapter.OnRefreshListListener,AdapterView.OnItemClickListener,
        KLCZGroupOrderAccessAdapter.OnReAddListener {

    private static final String TAG = KLCZGroupManagerActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private KLCZGroupOrderAccessAdapter mAccessAdapter;
    private PullToRefreshSwipeMenuListView mAccessListview;
    /**
     * Created lazily by sendRequest and reused for every refresh, so the handler reads the reply
     * fields from this same object.
     */
    private MLTuanList mTuanList;
    private MLTuanListHandler mTuanListHandler ;
    /**
     * Local copy of the last successful list reply, indexed by the click, delete and menu
     * callbacks to find a group's id and status.
     */
    private ArrayList<MLTuanList.TuanItem> mTuanItemList;
    private MLTuanDel mTuanDel ;
    private MLTuanDelHandler mTuanDelHandler ;
    /**
     * Row index of the delete in flight, or -1 when none is confirmed; MLTuanDelHandler refuses to
     * remove a row while it is -1.
     */
    private int mDeletePosition = -1 ;
    /**
     * Checked for duplicates when album results arrive, and its size is passed to the album picker
     * as the count already chosen.
     */
    private ArrayList<String> mListImgPath;
    /**
     * Single capture target made once in initData and reused for every photo taken while this
     * screen lives.
     */
    private File mTempFile;
    private LinearLayout mAddGroup;
    private View mNoTuanView;
    /**
     * Group id forwarded as "reAddItinerary" to the upload screen; set by onReadd and cleared by
     * the add button, so null means a brand-new group.
     */
    private String reAddTuanId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initData configures them, and both must run before
        // initListeners attaches callbacks to the adapter and list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        initView();
        initData();
        initListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 30) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    KLCZCommonUtils.openCamera(this, mTempFile);
                }
            }
        }
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) this.findViewById(R.id.klczTitleBar);
        // These four fields come from the base class, which toggles between the content and the
        // no-connection view.
        mContentContainer = (FrameLayout) this.findViewById(R.id.contentContainer);
        mNoConnView = findViewById(R.id.view_no_conn);
        mNoTuanView = findViewById(R.id.view_no_tuan);
        mReload = (TextView) mNoConnView.findViewById(R.id.reload);
        mAccessListview = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.accessList);
        mAddGroup = (LinearLayout) this.findViewById(R.id.btnAddGroup);
    }

    private void initData() {
        // File name is the current Unix time in seconds plus the suffix "a", inside the directory
        // from getGMPath.
        mTempFile = KLCZCommonUtils.createImageFile(KLCZCommonUtils.getGMPath(), System.currentTimeMillis() / 1000 + "a");
        mTitleBar.setTitle(R.string.group_manager);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        mTuanItemList = new ArrayList<MLTuanList.TuanItem>();
        mListImgPath = new ArrayList<>();
        mAccessAdapter = new KLCZGroupOrderAccessAdapter(this);
        mAccessListview.setAdapter(mAccessAdapter);
        //创建侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(KLCZColorRes.getColor9()));
                // 90 dp converted to pixels for this screen's density, so the button keeps the
                // same physical width on every device.
                int width = KLCZDensityUtil.dip2px(KLCZGroupManagerActivity.this, 90f);
                deleteItem.setWidth(width);
                deleteItem.setIcon(R.mipmap.tgl1_d_8);
                menu.addMenuItem(deleteItem);

            }
        };
        //为列表设置侧滑菜单
        mAccessListview.setMenuCreator(creator);
        // The delete request and handler are built up front, unlike the list request, which
        // sendRequest creates on first use.
        mTuanDel = new MLTuanDel();
        mTuanDelHandler = new MLTuanDelHandler();
    }

    /**
     * Without a connection, nothing is sent and the no-connection view replaces the content; its
     * reload button calls back here.
     */
    private void sendRequest() {
        if(KLCZCommonUtils.isNetworkConnected(this)) {
            mNoConnView.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            // Stores the refresh moment as month-day hour:minute and reads it back to label the
            // pull-to-refresh header.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
            mAccessListview.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
            if (mTuanList == null) {
                mTuanList = new MLTuanList();
            }
            if (mTuanListHandler == null) {
                mTuanListHandler = new MLTuanListHandler();
            }
            mTuanList.setAccessToken(KLCZConfig.getAccessToken(this));
            // The reply arrives in MLTuanListHandler, which dismisses the progress bar shown on
            // the next line.
            mTuanList.SendRequest(mTuanListHandler);
            showProgressBar(this, R.string.loading_loadInfo);
        }else {
            Toast.makeText(this,R.string.tip46,Toast.LENGTH_SHORT).show();
            mNoConnView.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mAddGroup.setOnClickListener(this);
        mReload.setOnClickListener(this);
        mAccessListview.setXListViewListener(this);
        mAccessListview.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; onLoadMore just stops the footer.
        mAccessListview.setPullLoadEnable(false);
        mAccessListview.setOnMenuItemClickListener(this);
        mAccessListview.setOnItemClickListener(this);
        mAccessAdapter.setRefreshListener(this);
        mAccessAdapter.setReAddItineraryListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requesting on every resume keeps the list current after returning from the upload or
        // home screens.
        sendRequest();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // The back action closes the screen. Other actions are ignored.
            case KLCZTitleBarView.ACTION_BACK:
            finish();
                break;
        }

    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                // Reset first so a dialog that is cancelled or replaced leaves no stale row for
                // MLTuanDelHandler to remove.
                mDeletePosition = -1;
                KLCZDialog klczDialog = new KLCZDialog(KLCZGroupManagerActivity.this , new KLCZDialog.DialogClicker() {
                    @Override
                    public void ok() {
                        KLCZLog.trace(TAG, "发出团的信息:" + String.valueOf(mTuanItemList));
                        String tuanID = mTuanItemList.get(position).mTuanId;
                        KLCZLog.trace(TAG, "发出删除团的请求，团id:" + tuanID);
                        mTuanDel.setAccessToken(KLCZConfig.getAccessToken(KLCZGroupManagerActivity.this));
                        // Position travels with the request and comes back as mParamPosition,
                        // which the handler uses to trim mTuanItemList.
                        mTuanDel.SendRequest(mTuanDelHandler, tuanID , position);
                        mDeletePosition = position;
                        showProgressBar(KLCZGroupManagerActivity.this, R.string.loading_deleteTuanInfo);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                // Running and failed groups get their own confirmation titles; any other status
                // keeps the dialog's default title.
                if (mTuanItemList.get(position).mTuanStatusValue == ProtoConst.GROUP_STATUS_RUNNING) {
                    klczDialog.setDialogTitle(R.string.tip29);
                } else if (mTuanItemList.get(position).mTuanStatusValue == ProtoConst.GROUP_STATUS_FAIL) {
                    klczDialog.setDialogTitle(R.string.tip30);
                }
                klczDialog.hideDialogContent()
                        .show();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddGroup:
                // A new group, not a re-add of the group last picked in onReadd.
                reAddTuanId = null;
                clickAddImage();
                break;
            case R.id.reload:
                sendRequest();
                break;
        }
    }

    @Override
    protected void onOptionMenuClick(int position) {
        switch (position) {
            case 0:
                KLCZLog.trace(TAG, "点击了拍照按钮");
                // Runtime permission checks exist only from Android M; older versions grant the
                // camera at install, so it opens directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    if(cameraPermission == PackageManager.PERMISSION_DENIED){
                        // the camera is opened from onRequestPermissionsResult once granted
                        String[] permission = {Manifest.permission.CAMERA};
                        ActivityCompat.requestPermissions(this, permission, 30);
                        return;
                    }else {
                        KLCZCommonUtils.openCamera(this, mTempFile);
                    }
                }else {
                    KLCZCommonUtils.openCamera(this, mTempFile);
                }
                break;
            case 1:
                KLCZLog.trace(TAG, "点击了相册获取按钮");
                KLCZCommonUtils.openPhotoAlbum(this, mListImgPath.size());
                break;
            case 2:
                KLCZLog.trace(TAG, "点击了取消按钮");
                closeOptionsMenu();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLCZLog.trace(TAG, "选择图片的返回码：" + resultCode);
        if (resultCode == RESULT_OK) {
            ArrayList<String> photosPaths = new ArrayList<>();
            switch (requestCode) {
                case KLCZConsts.TAKE_PHOTO_FLAG:
                    photosPaths.add(mTempFile.getAbsolutePath());
                    // The captured file is added to the gallery before its single path is handed
                    // to the upload screen.
                    KLCZCommonUtils.updateGaliery(this, mTempFile.getAbsolutePath());
                    Intent intent = new Intent(this, KLCZUploadTravelListActivity.class);
                    intent.putExtra("select_Img_path_list", photosPaths);
                    intent.putExtra("reAddItinerary",reAddTuanId);
                    startActivity(intent);
                    break;
                case KLCZConsts.ALBUMS_FLAG:
                    // The album picker returns its chosen paths in the extras under
                    // "PHOTO_PATH_LIST".
                    KLCZLog.trace(TAG, "拿到图库选择图片后的数据:" + data.getDataString());
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> paths = bundle.getStringArrayList("PHOTO_PATH_LIST");
                        if (paths != null) {
                            photosPaths.addAll(paths);
                        }
                        // An empty selection stops here so the upload screen is never opened with
                        // no images.
                        if (photosPaths.size() < 1) {
                            KLCZLog.trace(TAG, "没有接收到图片路径");
                            return;
                        }
                    }
                    // A single path that is already in mListImgPath cancels the whole batch with a
                    // toast; with paths [a, b] where b was already chosen, nothing is uploaded.
                    for (int i = 0; i < photosPaths.size(); i++) {
                        String path = photosPaths.get(i);
                        if (mListImgPath.contains(path)) {
                            Toast.makeText(this, R.string.hava_selected_photo, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Intent intentAlbum = new Intent(this, KLCZUploadTravelListActivity.class);
                    intentAlbum.putExtra("select_Img_path_list", photosPaths);
                    intentAlbum.putExtra("reAddItinerary",reAddTuanId);
                    startActivity(intentAlbum);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KLCZLog.trace(TAG,"tuanIdList" + mTuanItemList.toString());
        KLCZLog.trace(TAG, "点击了" + position + "位置上的项，状态是：" + mTuanItemList.get(position - 1).mTuanStatusValue +"\n团id是"+ mTuanItemList.get(position-1).mTuanId);
        // Only preparing, travelling and disbanded groups open the home screen; taps on other
        // statuses do nothing.
        switch (mTuanItemList.get(position - 1).mTuanStatusValue) {
            case ProtoConst.GROUP_STATUS_PREPARE_TRAVEL:
            case ProtoConst.GROUP_STATUS_TRAVELING:
            case ProtoConst.GROUP_STATUS_DISBAND:
                KLCZLog.trace(TAG,"传递的团id是：" + mTuanItemList.get(position-1).mTuanId);
                Intent intent = new Intent(this, KLCZHomeActivity.class);
                intent.putExtra("TABFLAG", "0");
                // The home screen finds the chosen group through these KLCZConfig values rather
                // than intent extras; only the tab flag goes in the intent.
                KLCZConfig.setCurrShowTuanId(mTuanItemList.get(position - 1).mTuanId);
                KLCZConfig.setCurrShowStatus(mTuanItemList.get(position - 1).mTuanStatusValue);
                KLCZConfig.setCurrShowTuanPicUrls(mTuanItemList.get(position - 1).mApplyPicUrl);
                startActivity(intent);
                // Closing this screen means back from the home screen does not return to the group
                // list.
                finish();
                break;
        }
    }

    /**
     * 删除按钮后，刷新图层
     *
     * @param position 位置
     */
    @Override
    public void onRefreshList(int position) {
        mTuanItemList.remove(position);
        mAccessAdapter.notifyDataSetChanged();
        sendRequest();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onReadd(String tuanId) {
        if (TextUtils.isEmpty(tuanId)) {
            showToast(R.string.groupManagerInfo);
            return;
        }
        KLCZLog.trace(TAG, "需要重新上传的团的id:" + tuanId);
        reAddTuanId = tuanId;
        clickAddImage();
    }

    @Override
    public void onRefresh() {
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initListeners, so this only resets the footer if it is ever
        // triggered.
        mAccessListview.stopLoadMore();
    }

    /**
     * Created on the UI thread with no explicit Looper, so it binds to the main looper and may
     * touch views directly.
     */
    private class MLTuanListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            // Both the spinner and the pull-to-refresh header are cleared before the outcome is
            // checked, so neither stays stuck after a failure.
            mAccessListview.stopRefresh();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:    // Successful!
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanList.mRet)
                                    + "\nmMsg = " + mTuanList.mMsg
                                    + "mTuans:" + mTuanList.mTuans
                                    + "mFirstTuanId:" + mTuanList.mFirstTuanId);
                    // MSG_RESP_OK only means the call completed. mRet == 1 is the server-level
                    // success, and otherwise the server's message is shown.
                    if (1 == mTuanList.mRet) {
                        KLCZLog.trace(TAG,
                                "mTuans -> total " + Integer.toString(mTuanList.mTuans.size()));
                        MLTuanList.TuanItem itm;
                        // Cleared on every successful reply so a refresh replaces the rows instead
                        // of appending duplicates.
                        mTuanItemList.clear();
                        if (mTuanList.mTuans.size() > 0) {
                            // Switches back from the empty view only when it is showing, for
                            // example after the first group appears.
                            if (mNoTuanView.getVisibility() == View.VISIBLE) {
                                mNoTuanView.setVisibility(View.GONE);
                                mAccessListview.setVisibility(View.VISIBLE);
                            }
                            // Records in config that the user has at least one group.
                            KLCZConfig.setIsShowTuanManager(1);
                            for (int i = 0; i < mTuanList.mTuans.size(); i++) {
                                itm = mTuanList.mTuans.get(i);
                                KLCZLog.trace(TAG,
                                        "mTuans[" + Integer.toString(i) + "] -> \t\n"
                                                +
                                                "\tmTuanId = " + itm.mTuanId + "\n"
                                                +
                                                "\tmTuanNo = " + itm.mTuanNo + "\n"
                                                +
                                                "\tmBeginTime = " + MLProtoBase.ConvertLongDateToString(itm.mBeginTime, "yyyy-MM-dd HH:mm:ss") + "\n"
                                                +
                                                "\tmEndTime = " + MLProtoBase.ConvertLongDateToString(itm.mEndTime, "yyyy-MM-dd HH:mm:ss") + "\n"
                                                +
                                                "\tmApplyTime = " + MLProtoBase.ConvertLongDateToString(itm.mApplyTime, "yyyy-MM-dd HH:mm:ss") + "\n"
                                                +
                                                "\tmMemberCount = " + Integer.toString(itm.mMemberCount) + "\n"
                                                +
                                                "\tmMemo = " + itm.mMemo + "\n"
                                                +
                                                "\tmTravelAgencyName= " + itm.mTravelAgencyName + "\n"
                                                +
                                                "\tmApplyPicId= " + itm.mApplyPicId + "\n"
                                                +
                                                "\tmApplyPicUrl= " + itm.mApplyPicUrl + "\n"
                                                +
                                                "\tmTuanStatusValue = " + Integer.toString(itm.mTuanStatusValue));
                                mTuanItemList.add(itm);
                            }
                            // The adapter gets the reply's own list, while mTuanItemList holds the
                            // same items for lookups in this activity.
                            mAccessAdapter.setGroupList(mTuanList.mTuans);
                        } else {
                            // Zero groups swaps the list for the empty view, and the adapter keeps
                            // whatever rows it had.
                            mNoTuanView.setVisibility(View.VISIBLE);
                            mAccessListview.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(KLCZGroupManagerActivity.this, mTuanList.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanList.mRet)
                                    + "\nmMsg = " + mTuanList.mMsg);
                    // Transport errors show a generic toast; the reply fields are logged only for
                    // tracing.
                    showToast(R.string.netGetTuanListTip2);
                    break;
            }
        }
    }

    /**
     * Handles the reply to a confirmed delete; like the list handler, it runs on the main thread.
     */
    private class MLTuanDelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:    // Successful!
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanDel.mRet)
                                    + "\nmMsg = " + mTuanDel.mMsg);
                    if (1 == mTuanDel.mRet) {
                        // mDeletePosition is set in the dialog's ok() right after the request is
                        // sent, so -1 here means no confirmed row to remove.
                        if (mDeletePosition != -1) {
                            KLCZLog.trace(TAG, "删除成功,团id = " + mTuanDel.mParamTuanId);
                            // mTuanItemList is trimmed by the position echoed in the reply, while
                            // the adapter drops the row at mDeletePosition.
                            mTuanItemList.remove(mTuanDel.mParamPosition);
                            mAccessAdapter.deleteItem(mDeletePosition);
                        } else {
                            showToast("刷新页面出错");
                        }
                    } else {
                        // A server-level refusal leaves both lists untouched and shows the
                        // server's message.
                        showToast(mTuanDel.mMsg);
                        KLCZLog.trace(TAG, mTuanDel.mMsg);
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanDel.mRet)
                                    + "\nmMsg = " + mTuanDel.mMsg);
                    // Transport errors are logged only; the row stays and no toast appears.
                    break;
            }
        }
    }
}
