/*
 * Collects the cardholder name and card number, takes the bank chosen in KLCZBankNameActivity from
 * KLCZConfig, and sends a bind request through MLDyBindBankCard. The request object and its
 * Handler are created once in onActivityCreated and reused for every click. The response arrives
 * on the handler, which hides the progress box. On success it stores the bound card number and
 * holder name in KLCZConfig and asks the host KLCZBindBankCardActivity to switch views. The bank
 * code and name pass between screens only through KLCZConfig, which onResume reads back.
 */
package com.garvilor.dyapp.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZBankNameActivity;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyBindBankCard;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 绑定银行卡界面：持卡人、卡号、开户行(在 KLCZBankNameActivity 中选择)
 */
public class KLCZBindBankFragment extends KLCZBaseFragment implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {
    private static final String TAG = KLCZBindBankFragment.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private EditText mOwnerName;// 持卡人
    private EditText mCardNo;// 卡号
    private TextView mBankName;// 开户行
    private TextView mBindCard;// 绑定

    /**
     * Reused for every bind attempt; its mRet, mMsg and mParam fields hold the latest response,
     * which the handler reads.
     */
    private MLDyBindBankCard mDyBindBankCard;
    private MLDyBindBankCardHandler mDyBindBankCardHandler;

    public KLCZBindBankFragment() {}

    public static KLCZBindBankFragment newInstance() {
        return new KLCZBindBankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bind_bank_card, container, false);
        mTitleBar = (KLCZTitleBarView) rootView.findViewById(R.id.klczTitleBar);
        mOwnerName = (EditText) rootView.findViewById(R.id.ownerName);
        mCardNo = (EditText) rootView.findViewById(R.id.bankCardNo);
        mBankName = (TextView) rootView.findViewById(R.id.bankName);
        mBindCard = (TextView) rootView.findViewById(R.id.bindCard);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleBar.setTitle(R.string.bindBankCard);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        // Pre-fills the holder name saved after an earlier successful bind.
        mOwnerName.setText(KLCZConfig.getBankBindUserName());
        mDyBindBankCard = new MLDyBindBankCard();
        mDyBindBankCardHandler = new MLDyBindBankCardHandler();
        mTitleBar.setOptionClickListener(this);
        mBankName.setOnClickListener(this);
        mBindCard.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从选择银行界面返回时显示选中的银行
        mBankName.setText(KLCZConfig.getBankName());
        MobclickAgent.onPageStart("绑定银行卡");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("绑定银行卡");
    }

    @Override
    public void onOptionClick(int action) {
        if (action == KLCZTitleBarView.ACTION_BACK) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bank list screen writes its choice to KLCZConfig, and onResume picks it up on
            // return.
            case R.id.bankName:
                startActivity(new Intent(getActivity(), KLCZBankNameActivity.class));
                break;
            case R.id.bindCard:
                String name = mOwnerName.getText().toString().trim();
                String cardNo = mCardNo.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty name, empty card
                // number, no bank chosen, no network. The inputs are trimmed first, so input made
                // only of whitespace counts as empty.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), R.string.tipOwnerName, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cardNo)) {
                    Toast.makeText(getActivity(), R.string.tipCardNo, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(KLCZConfig.getBankCode())) {
                    Toast.makeText(getActivity(), R.string.tip74, Toast.LENGTH_SHORT).show();
                } else if (!KLCZCommonUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.tip46, Toast.LENGTH_LONG).show();
                } else {
                    KLCZLog.trace(TAG, "点击了绑定银行卡");
                    // The token is set on each click so that the request carries the current
                    // login.
                    mDyBindBankCard.setAccessToken(KLCZConfig.getAccessToken());
                    mDyBindBankCard.SendRequest(mDyBindBankCardHandler, name, cardNo, KLCZConfig.getBankCode(), KLCZConfig.getBankName());
                    // The progress box stays up until the handler receives any message, whether
                    // success or error.
                    showProgressBar();
                }
                break;
            default:
                break;
        }
    }

    private class MLDyBindBankCardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Hidden first so that every outcome, errors included, clears the loading box.
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mDyBindBankCard.mRet) + "\nmMsg = " + mDyBindBankCard.mMsg);
                    // mRet 1 means the server bound the card; any other value shows the server's
                    // mMsg as a toast.
                    if (mDyBindBankCard.mRet == 1) {
                        KLCZLog.trace(TAG, "绑定成功了,参数信息是：" + mDyBindBankCard.toString());
                        // Stores the card number and holder name from mDyBindBankCard's mParam
                        // fields rather than rereading the text fields.
                        KLCZConfig.setBankCardNo(mDyBindBankCard.mParamBankCardNo);
                        KLCZConfig.setBankBindUserName(mDyBindBankCard.mParamUserName);
                        ((KLCZBindBankCardActivity) getActivity()).setSwitchUnBindListener();
                    } else {
                        Toast.makeText(getActivity(), mDyBindBankCard.mMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // Codes other than OK are only logged, with the text from
                    // MLProtoBase.LookupErrorMessages; the user sees no toast.
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    break;
            }
        }
    }
}
