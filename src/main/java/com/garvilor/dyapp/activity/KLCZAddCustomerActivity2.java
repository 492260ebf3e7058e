/*
 * Creates a new tour group or edits an existing one, together with its list of visitors. In edit
 * mode, set by the EDIT intent flag plus a non-empty group id, it fills the header fields from
 * intent extras and loads the visitor list into the adapter. On save in edit mode it sends the
 * visitor update directly. In create mode it first sends a group-add request, and that handler
 * stores the returned id, switches to EDIT and then calls sendUpdateRequest. Each request shows a
 * progress bar that its handler closes on any reply, and a successful update closes the screen.
 */
package com.garvilor.dyapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import android.support.v7.widget.DividerItemDecoration;
import com.garvilor.dyapp.adapter.KLCZTuanCustomersAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.MsgYkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLMsgTuanAdd;
import com.garvilor.dyapp.net.protos.MLMsgYKList;
import com.garvilor.dyapp.net.protos.MLMsgYKUpdate;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加/编辑旅行团及游客页面
 */
public class KLCZAddCustomerActivity2 extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {

    private static final String TAG = KLCZAddCustomerActivity2.class.getSimpleName();
    /**
     * Any value other than EDIT, including the default 0 when the extra is absent, is treated as
     * create mode.
     */
    public static final String OPTIONMODE = "optionMode";//当前界面的类型，新建或者编辑（Intent）
    public static final int EDIT = 1;//编辑模式
    /**
     * Keys of the string extras read in initData. The group id only matters together with EDIT
     * mode, and the group and guide name extras are blanked when they equal placeholder strings.
     */
    public static final String TUANID = "TuanID";
    public static final String JD_NAME = "JD_NAME";
    public static final String JD_TEL = "JD_TEL";
    public static final String TUAN_NAME = "TUAN_NAME";

    private KLCZTitleBarView mTitleBar;
    private RecyclerView mUserList;
    private View mHeaderView;
    private EditText mTuanNameView, mJDNameView, mJDTelView;
    private ImageView mJDTelImageView;

    private KLCZTuanCustomersAdapter tuanCustomersAdapter;
    private int optionMode;
    /**
     * mTuanId starts as the intent extra but is replaced by the id returned from a successful
     * group add. The other three are only used to prefill the header fields.
     */
    private String mTuanId, mJDName, mJDTel, mTuanName;


    /**
     * Each request object also holds the last reply's mRet and mMsg, which its handler reads. All
     * handlers are created on the main thread with the no-argument constructor, so their replies
     * arrive there and can touch the UI.
     */
    private MLMsgYKList mlMsgYKList;
    private MLMsgYKListHandler mlMsgYKListHandler;

    /**
     * Created in both modes because only create-mode saves use it. Its token is set once in
     * initData, unlike the update request, which refreshes its token on every send.
     */
    private MLMsgTuanAdd mlMsgTuanAdd;
    private MLMsgTuanAddHandler mlMsgTuanAddHandler;

    /**
     * Created lazily on the first save and reused by later saves.
     */
    private MLMsgYKUpdate mlMsgYKUpdate;
    private MLMsgYKUpdateHandler mlMsgYKUpdateHandler;

    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, which writes into the views it finds.
        setContentView(R.layout.activity_klczadd_customer2);
        initView();//初始化视图
        initData();//初始化数据
        initListeners();//初始化监听器

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加旅行团");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加旅行团");
    }

    private void initView() {

        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mUserList = (RecyclerView) findViewById(R.id.userList);
        // Inflated without a parent and later passed to the adapter as a header, so the group and
        // guide fields scroll with the visitor rows.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_add_customer_header, null);
        mTuanNameView = (EditText) mHeaderView.findViewById(R.id.tuanName);
        mJDNameView = (EditText) mHeaderView.findViewById(R.id.jdName);
        mJDTelView = (EditText) mHeaderView.findViewById(R.id.jdtel);
        mJDTelImageView = (ImageView) mHeaderView.findViewById(R.id.iv_phone);
    }

    private void initData() {
        //初始化标题栏
        mTitleBar.setTitle(R.string.addTuan);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBar.setTextActionText(R.string.save);

        optionMode = getIntent().getIntExtra(OPTIONMODE, 0);//默认为0，即新建旅行团
        mTuanId = getIntent().getStringExtra(TUANID);
        mTuanName = getIntent().getStringExtra(TUAN_NAME);
        mTuanName = TextUtils.equals(getString(R.string.msgTip5).trim(), mTuanName) ? "" : mTuanName;
        mJDName = getIntent().getStringExtra(JD_NAME);
        mJDName = TextUtils.equals(getString(R.string.msgTip6).trim(), mJDName) ? "" : mJDName;
        // Unlike the names, the phone extra is used as given.
        mJDTel = getIntent().getStringExtra(JD_TEL);

        //初始化list以及适配器
        mUserList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mUserList.setLayoutManager(mLayoutManager);
        mUserList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        tuanCustomersAdapter = new KLCZTuanCustomersAdapter(mUserList, this);
        mUserList.setAdapter(tuanCustomersAdapter);
        if (mHeaderView != null) {
            tuanCustomersAdapter.setHeaderView(mHeaderView);
        }
        mUserList.setNestedScrollingEnabled(true);
        mUserList.setItemAnimator(new DefaultItemAnimator());

        mlMsgTuanAdd = new MLMsgTuanAdd();
        mlMsgTuanAddHandler = new MLMsgTuanAddHandler();

        mlMsgTuanAdd.setAccessToken(KLCZConfig.getAccessToken());

        // Both conditions are needed. EDIT with an empty id behaves like create here, and
        // onOptionClick applies the same test, so saving would then add a new group.
        if (optionMode == EDIT && !TextUtils.isEmpty(mTuanId)) {//如果为编辑模式，则加载以往游客的相关信息
            mTitleBar.setTitle(R.string.editTuan);
            mTuanNameView.setText(mTuanName);
            mJDNameView.setText(mJDName);
            mJDTelView.setText(mJDTel);

            mlMsgYKList = new MLMsgYKList();
            mlMsgYKListHandler = new MLMsgYKListHandler();

            mlMsgYKList.setAccessToken(KLCZConfig.getAccessToken());
            KLCZLog.trace(TAG, "请求游客数据的id:" + mTuanId);
            // The reply reaches MLMsgYKListHandler, which closes the progress bar shown next.
            mlMsgYKList.SendRequest(mlMsgYKListHandler, mTuanId);

            showProgressBar(this);
        } else {
            KLCZLog.trace(TAG, "tuanId为空或者当前非编辑模式,optionMode = " + optionMode + "。。mTuanId" + mTuanId);
        }

    }


    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mJDTelImageView.setOnClickListener(this);
        // Validates the guide phone when the field loses focus. For example, "13800000000" (starts
        // with 1, 11 characters) keeps the normal color, while "1380000" gets the warning color
        // and a centered toast. Gaining focus with text does nothing.
        mJDTelView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String tel = ((EditText) v).getText().toString();
                if (!hasFocus && !TextUtils.isEmpty(tel)) {//失去焦点且有输入，根据手机号格式判断是否需要改变颜色以及提示
                    if (tel.startsWith("1") && tel.length() == 11) {
                        mJDTelView.setTextColor(KLCZColorRes.getColor4());
                    } else {
                        mJDTelView.setTextColor(KLCZColorRes.getColor9());
                        Toast toast = Toast.makeText(v.getContext(), R.string.msgTip2, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else if (TextUtils.isEmpty(tel)) {//空数据不提示，还原字体颜色
                    mJDTelView.setTextColor(KLCZColorRes.getColor4());
                }
            }
        });

    }


    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_TEXT_ACTION://右边按钮的点击(保存)
                KLCZLog.trace(TAG, "点击了保存的按钮");

                // Both save paths need the network. When offline, only the tip46 toast is shown
                // and nothing is sent.
                if (KLCZCommonUtils.isNetworkConnected(this)) {
                    if (optionMode == EDIT && !TextUtils.isEmpty(mTuanId)) {
                        sendUpdateRequest();
                    } else {//新建界面，需要先添加旅行团，成功后才能进行游客更新
                        // MLMsgTuanAddHandler chains into sendUpdateRequest on success, which
                        // shows its own progress bar.
                        mlMsgTuanAdd.SendRequest(mlMsgTuanAddHandler);
                        showProgressBar(this);
                    }

                } else {
                    KLCZLog.trace(TAG, getString(R.string.tip46));
                    showToast(R.string.tip46);

                }
                break;
            case KLCZTitleBarView.ACTION_BACK://返回按钮的点击
                backTip();
                break;
            default:

                break;
        }

    }

    @Override
    public void onBackPressed() {
        backTip();
    }

    /**
     * Asks before leaving. OK closes the screen without saving, and cancel keeps the user editing.
     * The title reads optionMode, which becomes EDIT after a successful group add even if the
     * later update failed.
     */
    private void backTip() {
        int titleRes = optionMode == EDIT ? R.string.backEditTuanTip : R.string.backCreateTuanTip;
        new KLCZDialog(this, new KLCZDialog.DialogClicker() {
            @Override
            public void ok() {
                finish();
            }

            @Override
            public void cancel() {

            }
        }).setDialogTitle(titleRes)
                .setCancelText(R.string.noToClear)
                .setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
                .setOKBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
                .setOkText(R.string.back)
                .hideDialogContent().show();
    }

    /**
     * 更新旅客信息的请求
     *
     * @return 请求是否已发出
     */
    public boolean sendUpdateRequest() {
        // Builds the visitor array from the adapter data. Visitors without a phone are skipped. A
        // phone that starts with 1 but is not 11 characters long aborts the whole save: a toast is
        // shown, the list scrolls toward that row, and false is returned. Phones not starting with
        // 1 are sent unchecked.
        boolean isSent = false;

        if (mlMsgYKUpdate == null) {
            mlMsgYKUpdate = new MLMsgYKUpdate();
        }

        if (mlMsgYKUpdateHandler == null) {
            mlMsgYKUpdateHandler = new MLMsgYKUpdateHandler();
        }
        mlMsgYKUpdate.setAccessToken(KLCZConfig.getAccessToken());
        JsonArray ykjsonArray = new JsonArray();
        for (int i = 0; i < tuanCustomersAdapter.getData().size(); i++) {
            MsgYkItem ykItem = tuanCustomersAdapter.getData().get(i);
            if (TextUtils.isEmpty(ykItem.mTel01)) {//如果游客号码为空，则不需要添加
                continue;
            }
            // Example: "12345" aborts, and so does "139123456789" with 12 characters. "0755123456"
            // is accepted because it does not start with 1.
            if (ykItem.mTel01.startsWith("1") && ykItem.mTel01.length() != 11) {//游客号码以1开头但位数不对，不可以进行提交，需要提示
                showToast(R.string.msgTip2);
                // Uses i + 1 rather than i, to match a list whose adapter also holds the header
                // view set in initData.
                mUserList.smoothScrollToPosition(i + 1);
                return isSent;
            }
            JsonObject ykJson = new JsonObject();
            ykJson.addProperty("yk_name", ykItem.mName);
            ykJson.addProperty("yk_tel", ykItem.mTel01);
            ykjsonArray.add(ykJson);
        }
        String jdName = mJDNameView.getText().toString();
        String jdTel = mJDTelView.getText().toString();

        // The guide phone is checked only when no visitor has a phone. With no visitors,
        // "13800000000" is sent but "" or "1380000" shows msgTip3. With at least one visitor, any
        // guide phone, even an empty one, is sent.
        if (ykjsonArray.size() == 0 &&
                (TextUtils.isEmpty(jdTel) || jdTel.length() != 11 || !jdTel.startsWith("1"))
                ) {//游客列表为空,并且导游号码为空或者不满足手机号码的格式，则不可以提交
            showToast(R.string.msgTip3);
        } else {//提交
            // Serializes to a string such as [{"yk_name":"A","yk_tel":"13800000000"}], which is
            // sent as one parameter.
            String paramYKList = new Gson().toJson(ykjsonArray);
            String tuanName = mTuanNameView.getText().toString();
            KLCZLog.trace(TAG, "当前的游客列表是:" + paramYKList);
            // Sends the current text of the header fields, not the intent extras, so edits made on
            // screen are saved.
            mlMsgYKUpdate.SendRequest(mlMsgYKUpdateHandler, mTuanId, tuanName, jdName, jdTel, paramYKList);
            showProgressBar(this);
            // True only when a request was issued. The calls in this class ignore the result.
            isSent = true;
        }
        return isSent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone:
                String jdTel = mJDTelView.getText().toString();
                // Requires only 11 characters. Unlike the focus check, it does not require a
                // leading "1".
                if (!TextUtils.isEmpty(jdTel) && jdTel.length() == 11) {
                    KLCZCommonUtils.jumpToCallActivity(this, jdTel);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles the visitor-list reply. The same mRet scheme is used by all three handlers: 1 means
     * success, 90 or above shows the tip61 dialog, and anything else shows the server message as a
     * toast.
     */
    private class MLMsgYKListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs first so the progress bar closes on every reply, including failures.
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgYKList.mRet) + "\n" +
                            "mMsg = " + mlMsgYKList.mMsg + "\n mYkList=" + mlMsgYKList.mYkList);
                    if (mlMsgYKList.mRet == 1) {
                        // Replaces the adapter's rows with the server list.
                        tuanCustomersAdapter.setData(mlMsgYKList.mYkList);
                    } else {
                        if (mlMsgYKList.mRet >= 90) {//公共异常
                            setDialogBt1(R.string.tip61);

                        } else {//业务逻辑异常
                            KLCZLog.trace(TAG, mlMsgYKList.mMsg);
                            showToast(mlMsgYKList.mMsg);
                        }
                    }
                    break;

                default:
                    // Replies other than MSG_RESP_OK are only logged. The user sees the progress bar
                    // close with no message.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgYKList.mRet) + "\n" +
                            "mMsg = " + mlMsgYKList.mMsg);
                    break;
            }
        }

    }


    private class MLMsgTuanAddHandler extends Handler {
        /**
         * Shadows the activity's TAG, so these logs are tagged with the handler's class name.
         */
        private final String TAG = MLMsgTuanAddHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgTuanAdd.mRet) + "\n" +
                            "mMsg = " + mlMsgTuanAdd.mMsg);
                    if (mlMsgTuanAdd.mRet == 1) {
                        // The id and mode are switched before the update is sent. If the update
                        // then fails, a later save goes straight to the update path instead of
                        // creating a second group.
                        mTuanId = mlMsgTuanAdd.mTuansID;
                        optionMode = EDIT;
                        sendUpdateRequest();
                    } else if (mlMsgTuanAdd.mRet >= 90) {//公共异常
                        setDialogBt1(R.string.tip61);

                    } else {//业务逻辑异常
                        KLCZLog.trace(TAG, mlMsgTuanAdd.mMsg);
                        showToast(mlMsgTuanAdd.mMsg);
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgTuanAdd.mRet) + "\n" +
                            "mMsg = " + mlMsgTuanAdd.mMsg);
                    break;
            }
        }
    }


    /**
     * A successful update closes the screen. Any failure keeps the screen open so the user can
     * save again.
     */
    private class MLMsgYKUpdateHandler extends Handler {
        private final String TAG = MLMsgYKUpdateHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgYKUpdate.mRet) + "\n" +
                            "mMsg = " + mlMsgYKUpdate.mMsg);
                    if (mlMsgYKUpdate.mRet == 1) {
                        finish();
                    } else if (mlMsgYKUpdate.mRet >= 90) {//公共异常
                        setDialogBt1(R.string.tip61);

                    } else {//业务逻辑异常
                        KLCZLog.trace(TAG, mlMsgYKUpdate.mMsg);
                        showToast(mlMsgYKUpdate.mMsg);
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlMsgYKUpdate.mRet) + "\n" +
                            "mMsg = " + mlMsgYKUpdate.mMsg);
                    break;
            }
        }
    }

}
