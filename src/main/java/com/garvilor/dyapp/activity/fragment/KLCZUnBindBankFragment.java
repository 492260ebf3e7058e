/*
 * Shows the bound bank card's bank name and its last four digits from KLCZConfig, and lets the
 * user unbind the card. onCreateView finds the views; onActivityCreated then fills them and
 * attaches listeners, so that order is required. Tapping the unbind text checks the network, asks
 * for confirmation, sends the unbind request with the stored card number and token, and shows a
 * progress bar. The handler hides the progress bar on every reply. A return code of 1 clears the
 * stored card data and notifies the host activity; any other code shows the server message. Page
 * start and end are reported to Umeng analytics in onResume and onPause.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyUnBindBankCard;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 解绑银行卡界面
 */

public class KLCZUnBindBankFragment extends KLCZBaseFragment implements KLCZTitleBarView.OnOptionClickListener,View.OnClickListener {
    private static final String TAG = KLCZUnBindBankFragment.class.getSimpleName();
    private TextView mBand;// 开户行
    private TextView mBandCardNo;
    private TextView mUnbingCard;// 解绑银行卡

    private KLCZTitleBarView mTitleBar;
    /**
     * The host activity, saved in onAttach. It is finished on back, used for toasts and analytics,
     * and cast to KLCZBindBankCardActivity after a successful unbind, so this fragment must be
     * hosted by that activity.
     */
    private Activity mContext;

    // 解绑银行卡
    private MLDyUnBindBankCard mDyUnBindBankCard;
    private MLDyUnBindBankCardHandler mDyUnBindBankCardHandler;
    /**
     * Filled only when the user confirms, so the request carries the card number stored at that
     * moment rather than when the screen was built.
     */
    private String cardNum;

    public KLCZUnBindBankFragment(){}

    public static KLCZUnBindBankFragment newInstance(){
        // Each call returns a new fragment; no instance is shared.
        return  new KLCZUnBindBankFragment();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  rootView = inflater.inflate(R.layout.fragment_unbank_card, container, false);
        mTitleBar  = (KLCZTitleBarView)rootView.findViewById(R.id.klczTitleBar);

        mBand = (TextView) rootView.findViewById(R.id.band);
        mBandCardNo = (TextView) rootView.findViewById(R.id.bandCardNo);
        mUnbingCard = (TextView) rootView.findViewById(R.id.unbingCard);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListeners();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPause so analytics can pair start and end into one page
        // view.
        MobclickAgent.onPageStart("解绑银行卡");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the onPageStart name in onResume.
        MobclickAgent.onPageEnd("解绑银行卡");
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void initData(){
        mTitleBar.setTitle(R.string.bankCard);
        // Only the back action is shown, and onOptionClick only reacts to it.
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        // 银行卡号
        String cardNo = KLCZConfig.getBankCardNo();
        // Appends a space and the last four characters of the stored card number to the label text
        // from the layout. For example, label "Card" and number "1234567812345678" give "Card
        // 5678". Each call to initData appends again to whatever the label holds.
        String showCardStr = mBandCardNo.getText().toString()+" "+ cardNo.substring(cardNo.length() - 4 );
        mBandCardNo.setText(showCardStr);
        mBand.setText(KLCZConfig.getBankName());

        mDyUnBindBankCard = new MLDyUnBindBankCard();
        // Created on the main thread during onActivityCreated, so replies are handled there, where
        // views and toasts can be touched.
        mDyUnBindBankCardHandler = new MLDyUnBindBankCardHandler();
    }
    private void initListeners(){
        mTitleBar.setOptionClickListener(this);
        mUnbingCard.setOnClickListener(this);
    }
    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                mContext.finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unbingCard:
                KLCZLog.trace(TAG, "点击了解除绑定银行卡");
                MobclickAgent.onEvent(mContext, "unBindCard");
                // When offline, no dialog opens and only the long toast is shown.
                if (KLCZCommonUtils.isNetworkConnected(mContext)) {
                    new KLCZDialog(getActivity(), new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {
                            // The card number and token are read again at confirm time, so the
                            // values sent are the current ones.
                            cardNum = KLCZConfig.getBankCardNo();
                            mDyUnBindBankCard.setAccessToken(KLCZConfig.getAccessToken());
                            mDyUnBindBankCard.SendRequest(mDyUnBindBankCardHandler, cardNum);
                            // 显示进度条
                            showProgressBar();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).hideDialogContent()
                            .setDialogTitle(R.string.tip39)
                            .setCancelTextColor(getResources().getColorStateList(
                                    R.color.selector_text_color4))
                            .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4)).show();
                } else {
                    Toast.makeText(mContext, R.string.tip46, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
    private class MLDyUnBindBankCardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Hidden before the code is checked, so the progress bar closes for success, refusal
            // and error alike.
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyUnBindBankCard.mRet) + "\nmMsg = " + mDyUnBindBankCard.mMsg);
                    // An OK message only means a reply arrived; the server's mRet decides whether
                    // the unbind succeeded, and only the value 1 counts as success.
                    if (mDyUnBindBankCard.mRet == 1) {
                        KLCZLog.trace(TAG, "解除绑定成功了,参数信息是：" + mDyUnBindBankCard.toString());
                        // Writing empty strings clears the stored binding, which later screens
                        // read through KLCZConfig.
                        KLCZConfig.setBankCardNo("");
                        KLCZConfig.setBankCode("");
                        KLCZConfig.setBankName("");
                        ((KLCZBindBankCardActivity) mContext).setSwitchBindListener();
                    } else {
                        KLCZLog.trace(TAG ,mDyUnBindBankCard.mMsg);
                        Toast.makeText(mContext, mDyUnBindBankCard.mMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // Codes other than MSG_RESP_OK are only logged, with no toast, so the user
                    // sees just the progress bar close.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyUnBindBankCard.mRet) + "\nmMsg = " + mDyUnBindBankCard.mMsg);
                    break;
            }
        }
    }
}
