/*
 * Shows one tour group's details and members, and launches the screens that act on that group.
 * Each time the fragment resumes it reads the current group id and status from KLCZConfig, enables
 * or greys the header buttons to match the status, clears the member list and asks the server for
 * the group again. The reply arrives in MLTuanInfoHandler, which fills the list header, hands the
 * members to GroupManager and the list adapter, and saves the group number and times for the
 * itinerary screen. Taps on header buttons, title-bar options and member rows start other
 * activities, each given the group id stored at the last resume.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZAddCustomerActivity;
import com.garvilor.dyapp.activity.KLCZBaiduMapActivity;
import com.garvilor.dyapp.activity.KLCZCustomerInfoActivity;
import com.garvilor.dyapp.activity.KLCZDisplayTravelListActivity;
import com.garvilor.dyapp.activity.KLCZEditNoticeAndRemindActivity;
import com.garvilor.dyapp.activity.KLCZGroupManagerActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.adapter.KLCZGroupManagerCustomersAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLTuanInfo;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZErWeiMaDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the info and member list of the currently shown group. Use the
 * {@link KLCZGroupInfoRunningFragment#newInstance} factory method to create an instance of this fragment.
 */
public class KLCZGroupInfoRunningFragment extends KLCZBaseFragment implements
        KLCZTitleBarView.OnOptionClickListener, View.OnClickListener, AdapterView.OnItemClickListener, KLCZTitleBarView.OnDoubleClickListener {

    private static final String TAG = KLCZGroupInfoRunningFragment.class.getSimpleName();
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment KLCZGroupInfoRunningFragment.
     */
    public static KLCZGroupInfoRunningFragment newInstance() {
        // The arguments bundle is always empty; it is set only so the fragment carries a non-null
        // arguments object.
        KLCZGroupInfoRunningFragment fragment = new KLCZGroupInfoRunningFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public KLCZGroupInfoRunningFragment() {
    }

    /**
     * Every view field below is bound in onActivityCreated, so none of them can be used before
     * that callback has run.
     */
    private KLCZTitleBarView mTitleBarView;
    private Context context;
    private View RootView;
    /**
     * Inflated separately and added as a ListView header. This makes it list position 0 and shifts
     * every member row down by one.
     */
    private View listHeadView;
    /**
     * Shown instead of the list when there is no network. Its reload text view sends the request
     * again.
     */
    private View mNoConnView;
    private TextView mReload;
    private ListView mXList;//团员列表
    private ImageView mNotice;//发送通知
    private ImageView mAddCustomer;//添加游客
    private ImageView mCustomerLocation;//游客位置
    private ImageView mGroupOrder;//团订单
    private ImageView mItinerary;//行程单
    private TextView mCustomerCount;//团员总数
    private TextView mGroupNoDiscription;
    private TextView mGroupNoData;//团号
    private TextView mCreateDateDiscription;
    private TextView mCreateDateData;//成团时间
    private TextView mEndDateDiscription;
    private TextView mEndDateData;//解散时间

    /**
     * Filled only from a successful reply, in the same order the adapter receives. onItemClick
     * maps row positions back to members through this list, so the two must stay in step.
     */
    private List<YkItem> userList;
    /**
     * Start and end times and the group number are copied from the last successful reply. Until
     * one arrives they keep their defaults (0 and null), and those defaults are what the itinerary
     * screen would receive.
     */
    private long mEndTime;
    private long mCreateTime;
    private String mTuanNo;
    private KLCZGroupManagerCustomersAdapter groupManagerCustomersAdapter;
    private Dialog dialog;
    private BadgeView badgeView;
    /**
     * Read again from KLCZConfig on every resume. It is used for the request and as the extra
     * passed to every screen launched from here.
     */
    private String mGlobalTuanId;
    /**
     * Replaced by each new request. The handler reads this field when the reply arrives, not a
     * captured copy.
     */
    private MLTuanInfo mTuanInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflated here. The child views are looked up later in onActivityCreated.
        RootView = inflater.inflate(R.layout.fragment_group_manager, container, false);
        return RootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleBarView = (KLCZTitleBarView) RootView.findViewById(R.id.klczTitleBar);
        // A null parent is passed because the ListView adds this header itself later, in initData.
        listHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_list_header, null);
        mNoConnView = RootView.findViewById(R.id.view_no_conn);
        mReload = (TextView) mNoConnView.findViewById(R.id.reload);
        mXList = (ListView) RootView.findViewById(R.id.xList);
        mNotice = (ImageView) listHeadView.findViewById(R.id.notice);
        mAddCustomer = (ImageView) listHeadView.findViewById(R.id.addCustomer);
        mCustomerLocation = (ImageView) listHeadView.findViewById(R.id.customerLocation);
        mGroupOrder = (ImageView) listHeadView.findViewById(R.id.groupOrder);
        mItinerary = (ImageView) listHeadView.findViewById(R.id.itinerary);
        mCustomerCount = (TextView) listHeadView.findViewById(R.id.customerCount);
        View viewGroupNo = listHeadView.findViewById(R.id.view_groupNo);
        mGroupNoDiscription = (TextView) viewGroupNo.findViewById(R.id.description);
        mGroupNoData = (TextView) viewGroupNo.findViewById(R.id.data);
        View viewCreateDate = listHeadView.findViewById(R.id.view_createDate);
        mCreateDateDiscription = (TextView) viewCreateDate.findViewById(R.id.description);
        mCreateDateData = (TextView) viewCreateDate.findViewById(R.id.data);
        View viewEndDate = listHeadView.findViewById(R.id.view_endDate);
        mEndDateDiscription = (TextView) viewEndDate.findViewById(R.id.description);
        mEndDateData = (TextView) viewEndDate.findViewById(R.id.data);
        // initData must run before initListeners and before onResume. It creates userList and the
        // adapter, which onResume and the click handlers use.
        initData();
        initListeners();
    }

    private void initData() {
        userList = new ArrayList<>();
        mTitleBarView.setTitle(R.string.group_info);
        // The flags are combined with a bitwise OR, so the title bar shows back, notification and
        // QR-code actions together.
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_NOTIFITION | KLCZTitleBarView.TYPE_ERWEICODE);
        mTitleBarView.setBackBg(R.mipmap.sy2_d_13);
        mXList.addHeaderView(listHeadView);
        // Uses the context stored in onAttach, which the lifecycle guarantees has run before
        // onActivityCreated.
        groupManagerCustomersAdapter = new KLCZGroupManagerCustomersAdapter(context);
        mXList.setAdapter(groupManagerCustomersAdapter);
        mGroupNoDiscription.setText(R.string.groupNO);
        mCreateDateDiscription.setText(R.string.createDate);
        mEndDateDiscription.setText(R.string.endDate);
    }

    private void initListeners() {
        mTitleBarView.setOptionClickListener(this);
        mTitleBarView.setDoubleClickListener(this);
        mNotice.setOnClickListener(this);
        mAddCustomer.setOnClickListener( this);
        mCustomerLocation.setOnClickListener(this);
        mGroupOrder.setOnClickListener(this);
        mItinerary.setOnClickListener(this);
        mXList.setOnItemClickListener(this);
        mReload.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that intents, toasts and the network check can use the host activity without
        // calling getActivity each time.
        context = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name. Start and end must use
        // matching names to pair up.
        MobclickAgent.onPageEnd("KLCZHomeActivity");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged( hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KLCZHomeActivity");
        // Cleared before the new request so a tap arriving before the reply cannot open a member
        // from an older load.
        userList.clear();
        // All buttons are first reset to enabled with normal icons, because the status may have
        // changed since the last resume. The status checks below then disable some of them again.
        mNotice.setEnabled(true);
        mAddCustomer.setEnabled(true);
        mCustomerLocation.setEnabled(true);
        mGroupOrder.setEnabled(true);
        mItinerary.setEnabled(true);
        mNotice.setImageResource(R.mipmap.sy2_d_3);
        mAddCustomer.setImageResource(R.mipmap.sy2_d_4);
        mCustomerLocation.setImageResource(R.mipmap.sy2_d_5);
        mGroupOrder.setImageResource(R.mipmap.sy2_d_6);
        // A disbanded group greys out notice, add-member and location. A group not yet travelling
        // greys out order and location. The itinerary button is never disabled here.
        if (KLCZConfig.getCurrShowStatus() == ProtoConst.GROUP_STATUS_DISBAND ){
            mNotice.setImageResource(R.mipmap.sy2_d_3_1);
            mAddCustomer.setImageResource(R.mipmap.sy2_d_4_1);
            mCustomerLocation.setImageResource(R.mipmap.sy2_d_5_1);
            mNotice.setEnabled(false);
            mAddCustomer.setEnabled(false);
            mCustomerLocation.setEnabled(false);
        }else if (KLCZConfig.getCurrShowStatus() == ProtoConst.GROUP_STATUS_PREPARE_TRAVEL){
            mGroupOrder.setImageResource(R.mipmap.sy2_d_6_1);
            mCustomerLocation.setImageResource(R.mipmap.sy2_d_5_1);
            mGroupOrder.setEnabled(false);
            mCustomerLocation.setEnabled(false);
        }
        mGlobalTuanId = KLCZConfig.getCurrShowTuanId();
        KLCZLog.trace(TAG,"fragment获取列表信息的团id是，KLCZConfig.getCurrShowTuanId()："+ KLCZConfig.getCurrShowTuanId());
        sendTuaninfoRequest();
    }

    private void sendTuaninfoRequest() {
        // If offline, no request is sent. The list is swapped for the no-connection view, and its
        // reload button calls this method again.
        if (KLCZCommonUtils.isNetworkConnected(context)){
            mNoConnView.setVisibility(View.GONE);
            mXList.setVisibility(View.VISIBLE);
            mTuanInfo = new MLTuanInfo();
            // Created on the UI thread, so the Handler binds to the main looper and handleMessage
            // can update views directly.
            MLTuanInfoHandler mTuanInfoHandler = new MLTuanInfoHandler();
            mTuanInfo.setAccessToken( KLCZConfig.getAccessToken() );
            mTuanInfo.SendRequest( mTuanInfoHandler, mGlobalTuanId);
            // The progress bar is dismissed as the first step of handleMessage, whether the reply
            // succeeds or fails.
            showProgressBar(getActivity(), "获取团信息...");
        }else{
            Toast.makeText(context, R.string.tip46, Toast.LENGTH_SHORT).show();
            mNoConnView.setVisibility(View.VISIBLE);
            mXList.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the reply to the group request. msg.what carries the result code, and the reply
     * data is read from the fields of mTuanInfo.
     */
    private class MLTuanInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            // The itinerary button is enabled again on every reply, successful or not.
            mItinerary.setEnabled(true);
            switch ( msg.what ){
                // A message of 1001 means success. Any other value is treated as an error code and
                // only logged, so the header and list keep whatever they showed before.
                case ProtoConst.MSG_RESP_OK: {
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanInfo.mRet) + "\n"+
                                    "mMsg = " + mTuanInfo.mMsg + "\n"+
                                    "mTuanId = " + mTuanInfo.mTuanId + "\n"+
                                    "mTuanNo = " + mTuanInfo.mTuanNo + "\n"+
                                    "mBeginTime = " + MLProtoBase.ConvertLongDateToString( mTuanInfo.mBeginTime, "yyyy-MM-dd HH:mm:ss") + "\n"+
                                    "mEndTime = " + MLProtoBase.ConvertLongDateToString( mTuanInfo.mEndTime, "yyyy-MM-dd HH:mm:ss") + "\n"+
                                    "mMemberCount = " + Integer.toString( mTuanInfo.mMemberCount ) + "\n"+
                                    "mTuanStatusValue = " + Integer.toString( mTuanInfo.mTuanStatusValue ) +
                                    "mUnreadMsgCount = " + Integer.toString( mTuanInfo.mUnreadMsgCount )
                    );
                    mTuanNo=mTuanInfo.mTuanNo;
                    mCreateTime=mTuanInfo.mBeginTime;
                    mEndTime=mTuanInfo.mEndTime;
                    // Stores the unread message count globally, where other screens such as the
                    // title bar's notification view can read it.
                    KLCZConfig.setNotifitionUnReadNum(mTuanInfo.mUnreadMsgCount);
                    mCustomerCount.setText(String.valueOf(mTuanInfo.mMemberCount));
                    mGroupNoData.setText(mTuanInfo.mTuanNo);
                    // Dates use the yyyy-MM-dd pattern for the header, while the trace logs above
                    // use full date and time.
                    mCreateDateData.setText(MLProtoBase.ConvertLongDateToString(mTuanInfo.mBeginTime,"yyyy-MM-dd"));
                    mEndDateData.setText(MLProtoBase.ConvertLongDateToString(mTuanInfo.mEndTime,"yyyy-MM-dd"));
                    KLCZLog.trace(TAG,
                            "mYks -> total "	+ Integer.toString( mTuanInfo.mYks.size() )
                    );
                    GroupManager gm = GroupManager.getInstance();
                    // Passes the whole member list to the shared GroupManager singleton so other
                    // screens can look members up without another request.
                    gm.putAllCustomer( mTuanInfo.mYks );
                    for ( int i = 0; i< mTuanInfo.mYks.size(); i++ ){
                        YkItem itm = mTuanInfo.mYks.get( i );
                        KLCZLog.trace(TAG,
                                "mYks[" + Integer.toString( i ) + "] -> \n" +
                                        "mId = " + itm.mId + "\n" +
                                        "mName = " + itm.mName + "\n" +
                                        "mAgeTypeValue = " + Integer.toString( itm.mAgeTypeValue ) + "\n" +
                                        "mGender = " + Integer.toString( itm.mGender ) + "\n" +
                                        "mRegTime = " + MLProtoBase.ConvertLongDateToString( itm.mRegTime, "yyyy-MM-dd HH:mm:ss") + "\n" +
                                        "mTel01 = " + itm.mTel01 + "\n" +
                                        "mTel02 = " + itm.mTel02 + "\n" +
                                        "mMemo = " + itm.mMemo
                        );
                        KLCZLog.trace(TAG, itm.toString());
                    }
                    // userList was cleared in onResume, so after this it holds exactly this
                    // reply's members, in the same order as the adapter.
                    userList.addAll(mTuanInfo.mYks);
                    groupManagerCustomersAdapter.setUsers(mTuanInfo.mYks);
                }
                break;
                default: {
                    KLCZLog.trace(TAG,
                            "error : " +  MLProtoBase.LookupErrorMessages(msg.what)
                    );
                    KLCZLog.trace(TAG,
                            "mRet = " + Integer.toString(mTuanInfo.mRet) + "\n"+
                                    "mMsg = " + mTuanInfo.mMsg);
                }
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference the fragment inherits, so the detached host is no longer
        // held.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Each branch starts a screen or action for the group whose id was read at the last
        // resume.
        switch ( v.getId() ){
            case R.id.notice:
                KLCZLog.trace(TAG, "点击了发送通知的按钮");
                createNoticeDialog();
                break;
            case R.id.addCustomer:{
                KLCZLog.trace(TAG, "点击了添加游客的按钮");
                MobclickAgent.onEvent(getActivity(), "addCustomer");
                Intent intent = new Intent(context, KLCZAddCustomerActivity.class);
                // The add-customer and map screens both receive the group id under the key
                // mGlobalTuanId.
                intent.putExtra("mGlobalTuanId", mGlobalTuanId);
                startActivity(intent);
                break;
            }
            case R.id.customerLocation:
                KLCZLog.trace(TAG, "点击获取位置的按钮");
                MobclickAgent.onEvent(getActivity(), "customerLocation");
                Intent mapIntent = new Intent(context, KLCZBaiduMapActivity.class);
                mapIntent.putExtra("mGlobalTuanId", mGlobalTuanId);
                startActivity(mapIntent);
                break;
            case R.id.groupOrder:
                KLCZLog.trace(TAG, "点击查看团订单的按钮，访问的url = " + KLCZConsts.TUAN_ORDER_URL+ mGlobalTuanId);
                MobclickAgent.onEvent(getActivity(), "tuanOrder");
                Intent orderIntent = new Intent(getActivity(), WXPayEntryActivity.class);
                // The order page is a web URL made by appending the group id to TUAN_ORDER_URL.
                // The showFlag extra asks that page's title bar for only a back action.
                orderIntent.putExtra("WebUrl", KLCZConsts.TUAN_ORDER_URL + mGlobalTuanId);
                orderIntent.putExtra("showFlag", KLCZTitleBarView.TYPE_BACK);
                startActivity(orderIntent);
                break;
            case R.id.itinerary:
                KLCZLog.trace(TAG, "点击了行程单的按钮");
                MobclickAgent.onEvent(getActivity(), "itinerary");
                Intent travelListIntent = new Intent(context, KLCZDisplayTravelListActivity.class);
                // Passes the group number and raw millisecond times saved by the handler. The keys
                // are the literal strings YuanNo, YuanCreateTime and YuanEndTime.
                travelListIntent.putExtra("YuanNo",mTuanNo);
                travelListIntent.putExtra("YuanCreateTime",mCreateTime);
                travelListIntent.putExtra("YuanEndTime",mEndTime);
                startActivity(travelListIntent);
                break;
            case R.id.reload:
                KLCZLog.trace(TAG, "点击了'重新加载'的按钮");
                sendTuaninfoRequest();
                break;
        }
    }

    private void createNoticeDialog() {
        // A new dialog is built on every tap and stored in the field, so the inner listeners
        // dismiss the most recent one.
        dialog = new Dialog(getActivity(), R.style.DialogCommon);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        TextView guideNotice = (TextView) rootView.findViewById(R.id.guideNotice);
        TextView importremind = (TextView) rootView.findViewById(R.id.importremind);
        TextView cancle = (TextView) rootView.findViewById(R.id.btnDialogCancel);
        dialog.setContentView(rootView);
        guideNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "sendImprotantNotifition");
                Intent intent = new Intent(context, KLCZEditNoticeAndRemindActivity.class);
                // NoticeOrRemind tells the editor which form to open: NOTICE for the guide notice and REMIND
                // for the important reminder. Both paths pass the current group id.
                intent.putExtra("NoticeOrRemind", KLCZEditNoticeAndRemindActivity.NOTICE);
                intent.putExtra("mGlobalTuanId",mGlobalTuanId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        importremind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "sendRemind");
                Intent intent = new Intent(context, KLCZEditNoticeAndRemindActivity.class);
                intent.putExtra("NoticeOrRemind", KLCZEditNoticeAndRemindActivity.REMIND);
                intent.putExtra("mGlobalTuanId",mGlobalTuanId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Makes the dialog as wide as the screen minus a space16 margin on each side. For example,
        // a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px.
        float space16 = getResources().getDimension(R.dimen.space16);
        // getDimension already gives pixels. The margin is subtracted twice, once for each side.
        int spaceWidth = (int) space16;
        int width = KLCZApplication.getScreenWidth() - spaceWidth * 2;
        Window dialogWindow = dialog.getWindow();
        // The width has to be set on the window's layout attributes after setContentView. It is
        // applied before show so the first layout already uses it.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                MobclickAgent.onEvent(getActivity(), "status2TuanManager");
                // The back action starts the group manager activity instead of finishing this
                // screen.
                Intent intent = new Intent(getActivity(), KLCZGroupManagerActivity.class);
                startActivity(intent);
                break;
            case KLCZTitleBarView.ACTION_ERWEICODE:
                // A new QR-code dialog is created for each tap.
                new KLCZErWeiMaDialog(getActivity()).show();
                break;
            case KLCZTitleBarView.ACTION_NOTIFITION:
                MobclickAgent.onEvent(getActivity(), "status2Notifition");
                Intent notifitionIntent = new Intent(getActivity(), KLCZNotifitionActivity.class);
                startActivity(notifitionIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The logged number is position - 1, meaning the member index rather than the raw list
        // position.
        KLCZLog.trace(TAG, "点击了第"+ (position-1)+ "按钮");
        KLCZLog.trace(TAG, userList.toString());

        // position 0 is the list header
        if (position > 0 && userList != null && userList.size() > 0){
            KLCZLog.trace(TAG,"position : " + position);
            Intent intent = new Intent(context, KLCZCustomerInfoActivity.class);
            // The header moves every row down by one, so row position 3 reads userList index 2,
            // the third member. Only the member id and group id are passed, and the info screen
            // works from those.
            intent.putExtra("mGlobalYKId", userList.get(position - 1).mId);
            intent.putExtra("mGlobalTuanId",mGlobalTuanId);
            startActivity(intent);
        }
    }
    @Override
    public void onDoubleClick(int viewId) {
        switch (viewId) {
            // A double tap on the title bar refreshes the adapter and then jumps to position 0.
            // That position is the header, so the list shows its very top.
            case KLCZTitleBarView.ACTION_RETURNTOP:
                KLCZLog.trace(TAG, "双击回到顶部了");
                groupManagerCustomersAdapter.notifyDataSetChanged();
                mXList.setSelection(0);
                break;
            default:
                break;
        }

    }
}
