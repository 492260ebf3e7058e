/*
 * Shows the signed-in user's profile page: a header with avatar, name and guide number, plus a
 * list of rows that each open another screen or a web page. When the views are ready it checks the
 * stored access token; without one it opens login and closes the host activity, with one it sends
 * a user status request. The reply runs through three chained handlers. The status handler stores
 * the user fields in KLCZConfig and, when the avatar id is not "0", asks for that image's info;
 * the image handler stores the URL and starts a bitmap download; the bitmap handler shows the
 * image and writes it to a local file. onResume refills the header from KLCZConfig each time the
 * page comes back.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZAboutActivity;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.activity.KLCZGroupManagerActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.activity.KLCZRecommendActivity;
import com.garvilor.dyapp.activity.KLCZServiceAndFeedbackActivity;
import com.garvilor.dyapp.activity.KLCZUserInfoActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.data.DyInfo;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyStatusUpdate;
import com.garvilor.dyapp.net.protos.MLImageInfo;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.CircleImageView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 功能：我的界面
 */
public class KLCZMineFragment extends KLCZBaseFragment implements KLCZTitleBarView.OnOptionClickListener,
        View.OnClickListener {

    private static final String TAG = KLCZMineFragment.class.getSimpleName();

    /**
     * Title bar whose notification action reaches onOptionClick, but only after initListeners has
     * registered this fragment.
     */
    private KLCZTitleBarView mTitleBarView; //导航栏

    /**
     * Header row: clicking it opens the user info screen, and its children are filled from
     * KLCZConfig in onResume and again from the status reply.
     */
    private LinearLayout userInfoLayout; //用户信息布局
    private CircleImageView mUserHeadImg; //用户头像
    private TextView mUserName; //用户名称
    private TextView mGuideNo; //导游证号

    /**
     * Each menu row is a plain View whose child with id description carries the row's label and
     * icon, both set in initData.
     */
    private View myOrderLayout; //我的订单
    private TextView myOrderDesprication;

    private View addrManagerLayout; //收货地址管理
    private TextView addrManagerDesprication;

    private View walletLayout; //钱包
    private TextView walletDesprication;

    private View myGroupLayout; //我的团
    private TextView myGroupDesprication;

    private View serviceAndFeedbackLayout; //服务与反馈
    private TextView serviceAndFeedbackDesprication;

    private View bindCardLayout; //绑定银行卡
    private TextView bindCardDesprication;

    private View aboutUsLayout; //关于我们
    private TextView aboutDesprication;

    private View recommendLayout; //推荐好友
    private TextView recommendDesprication;

    /**
     * Host activity saved in onAttach; used for intents, string lookups and toasts, including
     * inside the handlers after replies arrive.
     */
    private Context mContext;
    /**
     * Request object that also holds its own reply: the handler reads mRet, mMsg and mDyInfo from
     * this same instance rather than from the Message.
     */
    private MLDyStatusUpdate mDyStatusUpdate;
    private MLDyStatusUpdateHandler mDyStatusUpdateHandler;
    /**
     * Created anew for each successful status reply and read back by MLImageInfoHandler, which
     * takes mRet, mMsg and mImg from it.
     */
    private MLImageInfo mImageInfo;

    private BadgeView badgeView; //消息红点

    public static KLCZMineFragment newInstance() {

        return new KLCZMineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        mTitleBarView = (KLCZTitleBarView) rootView.findViewById(R.id.klczTitleBar);
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.userInfoLayout);
        mUserHeadImg = (CircleImageView) userInfoLayout.findViewById(R.id.userHeadImg);
        mUserName = (TextView) userInfoLayout.findViewById(R.id.userName);
        mGuideNo = (TextView) userInfoLayout.findViewById(R.id.guideNo);

        myOrderLayout = rootView.findViewById(R.id.myOrderLayout);
        // Each row is searched on its own view, not on rootView, because every row has a child
        // with the same description id; a search from the root would return only the first match.
        myOrderDesprication = (TextView) myOrderLayout.findViewById(R.id.description);

        addrManagerLayout = rootView.findViewById(R.id.addrManagerLayout);
        addrManagerDesprication = (TextView) addrManagerLayout.findViewById(R.id.description);

        walletLayout = rootView.findViewById(R.id.walletLayout);
        walletDesprication = (TextView) walletLayout.findViewById(R.id.description);

        myGroupLayout = rootView.findViewById(R.id.myGroupLayout);
        myGroupDesprication = (TextView) myGroupLayout.findViewById(R.id.description);

        serviceAndFeedbackLayout = rootView.findViewById(R.id.serviceAndFeedbackLayout);
        serviceAndFeedbackDesprication = (TextView) serviceAndFeedbackLayout.findViewById(R.id.description);

        bindCardLayout = rootView.findViewById(R.id.bindCardLayout);
        bindCardDesprication = (TextView) bindCardLayout.findViewById(R.id.description);

        aboutUsLayout = rootView.findViewById(R.id.aboutUsLayout);
        aboutDesprication = (TextView) aboutUsLayout.findViewById(R.id.description);

        recommendLayout = rootView.findViewById(R.id.recommendLayout);
        recommendDesprication = (TextView) recommendLayout.findViewById(R.id.description);


        return rootView;
    }

    /**
     * Sets the label and icon of every row and creates the status request and its handler; it has
     * to run before onActivityCreated sends the request, since both fields are null until then.
     */
    private void initData() {

        mTitleBarView.setTitle(R.string.mine);
        // Switches the title bar to its notification mode, whose click onOptionClick answers.
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_NOTIFITION);
        mTitleBarView.setNotifitionBg(R.mipmap.sy4_y_1);


        myOrderDesprication.setText(R.string.myOrder);
        // Only the left drawable is given; the zeros leave the top, right and bottom slots empty.
        myOrderDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_8, 0, 0, 0);

        addrManagerDesprication.setText(R.string.addressManager);
        addrManagerDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_9, 0, 0, 0);

        walletDesprication.setText(R.string.myIntegral);
        walletDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_10, 0, 0, 0);

        myGroupDesprication.setText(R.string.myGroup);
        myGroupDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_11, 0, 0, 0);

        serviceAndFeedbackDesprication.setText(R.string.serviceAndFeedback);
        serviceAndFeedbackDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_12, 0, 0, 0);

        bindCardDesprication.setText(R.string.bindBankCard);
        bindCardDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_13, 0, 0, 0);

        aboutDesprication.setText(getString(R.string.aboutUs));
        aboutDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_36, 0, 0, 0);

        recommendDesprication.setText(getString(R.string.inviteFriends));
        recommendDesprication.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tz1_dy_37, 0, 0, 0);

        mDyStatusUpdate = new MLDyStatusUpdate();
        // The Handler is created here on the main thread, so its messages are delivered on that
        // thread and may touch views directly.
        mDyStatusUpdateHandler = new MLDyStatusUpdateHandler();
    }

    /**
     * Runs after onCreateView, so every view looked up there exists when initData and the header
     * are used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initData();

        String accessToken = KLCZConfig.getAccessToken();
        // An empty or null token means there is no session. The login screen opens and the host
        // activity finishes, and listeners are never attached on that path.
        if (!TextUtils.isEmpty(accessToken)) {

            //首先加载本地图片
            mUserHeadImg.setImageDrawable(Drawable.createFromPath(KLCZCommonUtils.getUserHeadImgPath()));

            // The token is set on the request before it is sent; the answer arrives later in
            // MLDyStatusUpdateHandler, which rewrites the header.
            mDyStatusUpdate.setAccessToken(accessToken);
            mDyStatusUpdate.SendRequest(mDyStatusUpdateHandler);
            // Listeners are attached only on this branch, so the rows do not react while the host
            // is being replaced by the login screen.
            initListeners();
        } else {

            //未登陆
            Intent intent = new Intent(mContext, KLCZLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void initListeners() {

        mTitleBarView.setOptionClickListener(this);
        userInfoLayout.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        addrManagerLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        myGroupLayout.setOnClickListener(this);
        serviceAndFeedbackLayout.setOnClickListener(this);
        bindCardLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Saved before onCreateView and onActivityCreated run, so everything after them, including
        // the handlers, can use it as a Context.
        mContext = activity;
    }

    @Override
    public void onPause() {

        // The page name matches the one given to onPageStart in onResume, so the two analytics
        // calls pair up as one page view.
        super.onPause();
        //友盟数据统计
        MobclickAgent.onPageEnd("KLCZHomeActivity");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {

        super.onResume();
        //友盟数据统计
        MobclickAgent.onPageStart("KLCZHomeActivity");

        // Runs on every return to the page, and on first show right after onActivityCreated. Until
        // the status reply arrives, the header shows whatever KLCZConfig already held.
        if (!TextUtils.isEmpty(KLCZConfig.getAccessToken())) {

            mUserName.setText(KLCZConfig.getUserName());
            mGuideNo.setText(KLCZConfig.getGuideNo());

            //判断用户是否设置头像
            if (!TextUtils.equals(KLCZConfig.getUserHeadImgId(), "0")) {

                // An avatar id other than "0" loads the locally saved image.
                // Drawable.createFromPath returns null when the file cannot be decoded, which
                // leaves the view without an image.
                mUserHeadImg.setImageDrawable(Drawable.createFromPath(KLCZCommonUtils.getUserHeadImgPath()));
            } else {
                //默认头像
                if (KLCZConfig.getSex() == DyInfo.FEMALE) {
                    // With no avatar set, a default image is chosen by gender: DyInfo.FEMALE gets
                    // tz1_dy_22_1, and any other value gets tz1_dy_22.
                    mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
                } else {
                    mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22);
                }
            }
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clears the listener field inherited from the base fragment once the host activity is
        // gone.
        mListener = null;
    }

    @Override
    public void onOptionClick(int action) {

        switch (action) {
            // Only the notification action from the title bar is handled; every other action is ignored.
            case KLCZTitleBarView.ACTION_NOTIFITION:

                MobclickAgent.onEvent(getActivity(), "mineNotifition");
                //通知消息
                Intent intent = new Intent(getActivity(), KLCZNotifitionActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Each row maps by view id to one destination. The order, address and wallet rows all open
     * WXPayEntryActivity and differ only in the URL passed under the WebUrl extra, while the
     * others open native activities. Every click also writes a trace line and sends a named
     * analytics event.
     */
    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {

            case R.id.userInfoLayout:

                KLCZLog.trace(TAG, "点击完善个人信息/个人信息");
                MobclickAgent.onEvent(getActivity(), "userInfo");
                //完善个人信息/个人信息
                intent = new Intent(mContext, KLCZUserInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.myOrderLayout:

                KLCZLog.trace(TAG, "点击我的订单，访问的url = " + KLCZConsts.SELF_ORDER_URL);
                MobclickAgent.onEvent(getActivity(), "myOrder");
                //我的订单
                intent = new Intent(getActivity(), WXPayEntryActivity.class);
                intent.putExtra("WebUrl", KLCZConsts.SELF_ORDER_URL);
                startActivity(intent);
                break;

            case R.id.addrManagerLayout:

                KLCZLog.trace(TAG, "点击收货地址管理，访问的url = " + KLCZConsts.ADDR_CHOOSE_URL);
                MobclickAgent.onEvent(getActivity(), "addressManager");
                //收货地址管理
                intent = new Intent(getActivity(), WXPayEntryActivity.class);
                intent.putExtra("WebUrl", KLCZConsts.ADDR_CHOOSE_URL);
                startActivity(intent);
                break;

            case R.id.walletLayout:

                KLCZLog.trace(TAG, "点击钱包");
                MobclickAgent.onEvent(getActivity(), "wallet");
                //钱包
                intent = new Intent(getActivity(), WXPayEntryActivity.class);
                intent.putExtra("WebUrl", KLCZConsts.WALLET_URL);
                startActivity(intent);
                break;

            case R.id.myGroupLayout:

                KLCZLog.trace(TAG, "点击我的团");
                MobclickAgent.onEvent(getActivity(), "myTuan");
                //我的团
                intent = new Intent(mContext, KLCZGroupManagerActivity.class);
                startActivity(intent);
                break;

            case R.id.serviceAndFeedbackLayout:

                KLCZLog.trace(TAG, "点击服务与反馈");
                MobclickAgent.onEvent(getActivity(), "serviceAndFeedBack");
                //服务与反馈
                intent = new Intent(mContext, KLCZServiceAndFeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.bindCardLayout:

                KLCZLog.trace(TAG, "点击绑定银行卡");
                MobclickAgent.onEvent(getActivity(), "bindBankCard");
                //绑定银行卡
                intent = new Intent(mContext, KLCZBindBankCardActivity.class);
                startActivity(intent);
                break;

            case R.id.aboutUsLayout:

                KLCZLog.trace(TAG, "点击关于我们");
                MobclickAgent.onEvent(getActivity(), "aboutUs");
                //关于我们
                intent = new Intent(mContext, KLCZAboutActivity.class);
                startActivity(intent);
                break;

            case R.id.recommendLayout:

                KLCZLog.trace(TAG, "点击推荐好友");
                MobclickAgent.onEvent(getActivity(), "invitedFriends");
                //推荐好友
                intent = new Intent(mContext, KLCZRecommendActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles the status reply on the main thread; a success stores the profile, updates the
     * header and starts the avatar chain.
     */
    private class MLDyStatusUpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // What value 1001 only means a reply arrived. Whether the request succeeded is
                // decided by mRet below.
                case ProtoConst.MSG_RESP_OK:

                    DyInfo di = mDyStatusUpdate.mDyInfo;
                    // mRet equal to 1 is the only value treated as success; any other value shows
                    // the server's mMsg as a toast.
                    if (mDyStatusUpdate.mRet == 1) {
                        KLCZLog.trace(TAG, "获取用户信息成功" + "\t" + "mRet = "
                                + Integer.toString(mDyStatusUpdate.mRet) + "\n"
                                + "mDyInfo.mId = " + di.mId + "\n"
                                + "mDyInfo.mName = " + di.mName + "\n"
                                + "mDyInfo.mGender = " + Integer.toString(di.mGender) + "\n"
                                + "mDyInfo.mCertId = " + di.mCertId + "\n"
                                + "mDyInfo.mTel01 = " + di.mTel01 + "\n"
                                + "mDyInfo.mLogoPicsId = " + di.mLogoPicsId + "\n"
                                + "mDyInfo.mPicsId = " + di.mPicsId + "\n"
                                + "mDyInfo.RegTime = " + MLProtoBase.ConvertLongDateToString(di.mRegTime, "yyyy-MM-dd HH:mm:ss"));

                        KLCZConfig.setUserId(di.mId);
                        KLCZConfig.setUserName(di.mName);
                        KLCZConfig.setSex(di.mGender);
                        KLCZConfig.setGuideNo(di.mCertId);
                        KLCZConfig.setIdCardNo(di.mIdCardNo);
                        KLCZConfig.setBankCardNo(di.mBankCardNo);
                        KLCZConfig.setBankName(di.mBankName);
                        KLCZConfig.setPhoneNum(di.mTel01);
                        // Stored before the avatar check below, because that check reads the id
                        // back through getUserHeadImgId.
                        KLCZConfig.setUserHeadImgId(di.mLogoPicsId);

                        mUserName.setText(di.mName);
                        mGuideNo.setText(di.mCertId);

                        //联网下载头像
                        mImageInfo = new MLImageInfo();
                        // Each successful status reply creates a fresh request and handler pair
                        // for the avatar.
                        MLImageInfoHandler mImageInfoHandler = new MLImageInfoHandler();

                        //判断是否没有设置头像
                        if (!TextUtils.equals(KLCZConfig.getUserHeadImgId(), "0")) {
                            //已设置头像
                            KLCZLog.trace(TAG, "发送\"get用户头像URL\"请求,pic_ic" + KLCZConfig.getUserHeadImgId());
                            // Example: an avatar id of "0" skips this request and shows the gender
                            // default, while any other id, such as "57", is sent to look up that
                            // image's URL.
                            mImageInfo.setAccessToken(KLCZConfig.getAccessToken());
                            mImageInfo.SendRequest(mImageInfoHandler, KLCZConfig.getUserHeadImgId());
                        } else {

                            if (KLCZConfig.getSex() == DyInfo.FEMALE) {
                                mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22_1);
                            } else {
                                mUserHeadImg.setImageResource(R.mipmap.tz1_dy_22);
                            }
                        }

                    } else {

                        KLCZLog.trace(TAG, mDyStatusUpdate.mMsg);
                        Toast.makeText(mContext, mDyStatusUpdate.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    // Codes other than the OK reply are only logged, with the text from
                    // LookupErrorMessages; no toast is shown.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyStatusUpdate.mRet) + "\n"
                            + "mMsg = " + mDyStatusUpdate.mMsg);
                    break;
            }
        }
    }

    /**
     * Second step of the avatar chain: turns the avatar id into a download URL and starts the
     * download.
     */
    private class MLImageInfoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case ProtoConst.MSG_RESP_OK:

                    MLImageInfo.Img img = mImageInfo.mImg;

                    // On success the URL is stored in KLCZConfig first and the download uses the
                    // value read back, so the URL stays saved even if the download later fails.
                    if (mImageInfo.mRet == 1) {
                        KLCZLog.trace(TAG, "mRet = " + Integer.toString(mImageInfo.mRet) + "\n"
                                + "mImg.mPicsId = " + img.mPicsId + "\n"
                                + "mImg.mCurUrl = " + img.mCurUrl + "\n"
                                + "mImg.mPicW = " + img.mPicW + "\n"
                                + "mImg.mPicH = " + img.mPicH + "\n"
                                + "mImg.mPicsFmtValue = " + img.mPicsFmtValue + "\n"
                                + "mImg.mPicsAlignValue = " + img.mPicsAlignValue + "\n"
                                + "mImg.mOrgId = " + img.mOrgId);

                        KLCZConfig.setUserHeadImgURL(img.mCurUrl);

                        //下载头像
                        KLCZLog.trace(TAG, "下载用户头像");
                        // A new handler is created for each download and receives its result.
                        MLBitmapLoaderHandler mBitmapLoaderHandler = new MLBitmapLoaderHandler();
                        MLProtoBase.GetRemoteBitmap(mBitmapLoaderHandler, KLCZConfig.getUserHeadImgURL());
                    } else {

                        KLCZLog.trace(TAG, mImageInfo.mMsg);
                        Toast.makeText(mContext, mImageInfo.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    // Codes other than the OK reply only log mRet, mMsg and the looked-up error
                    // text.
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mImageInfo.mRet) + "\n"
                            + "mMsg = " + mImageInfo.mMsg);
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }
        }
    }

    /**
     * Handles the bitmap download result. What 1016 carries the Bitmap in msg.obj, 1004 is a
     * timeout, 1017 is a failure, and anything else is treated as an unexpected error.
     */
    private class MLBitmapLoaderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ProtoConst.MSG_BITMAP_OK: {

                    KLCZLog.trace(TAG, "头像下载成功");
                    // msg.obj is cast without a check, so this branch depends on the sender
                    // putting a Bitmap there.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The image is shown before the save, so it stays on screen even if writing
                    // the file fails.
                    mUserHeadImg.setImageBitmap(bitmap);
                    
                    String filePath = KLCZCommonUtils.getImgPath();
                    KLCZCommonUtils.checkDirectory(filePath);

                    // Example: a user id of 42 gives the file name 42.jpg inside the folder from
                    // getImgPath, so each user id maps to one avatar file.
                    String fileName = KLCZConfig.getUserId() + ".jpg";
                    File headImgFileImg = new File(filePath, fileName);

                    boolean isSaveSuccess = KLCZCommonUtils.saveBitmap2file(bitmap, headImgFileImg.getAbsolutePath());
                    // A failed save is only logged; the user sees no message.
                    if (!isSaveSuccess) {
                        KLCZLog.trace(TAG, "头像保存本地失败");
                    } else {
                        KLCZLog.trace(TAG, "头像保存本地成功");
                    }
                    break;
                }
                case ProtoConst.MSG_TIME_OUT_ERR:
                    KLCZLog.trace(TAG, "下载头像超时了");
                    // No break follows, so a timeout shows this toast and then the download-failed
                    // toast below as well.
                    Toast.makeText(mContext, mContext.getString(R.string.connectTimeOut), Toast.LENGTH_SHORT).show();
                    //超时后继续按下载失败处理
                case ProtoConst.MSG_BITMAP_FAILED:

                    KLCZLog.trace(TAG, "error : bitmap download failed !");
                    Toast.makeText(mContext, mContext.getString(R.string.server_download_headimage_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any other code logs and shows the generic avatar download error text.
                    KLCZLog.trace(TAG, mContext.getString(R.string.server_download_headimage_err));
                    Toast.makeText(mContext, mContext.getString(R.string.server_download_headimage_err), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
