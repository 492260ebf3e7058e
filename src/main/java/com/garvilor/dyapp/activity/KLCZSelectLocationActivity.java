/*
 * Picks a province, a city and an optional district by stacking instances of this same activity,
 * one per level, and builds a "-"-joined address in KLCZConfig's temp address. initData chooses
 * the level from the intent extras: no extras loads provinces from the network, an "aid" extra
 * loads that province's cities, and a district list extra is shown as it is. Each tap adds its
 * name to the temp address and opens the next level with startActivityForResult, and a city with
 * no districts commits at once. backResult saves the final address and returns RESULT_OK, and each
 * lower level closes on that result. Back closes one level and trims the temp address to match,
 * and isSelected lets only one tap through until the screen resumes.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZLocationAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Province;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLGetCityOfProvince;
import com.garvilor.dyapp.net.protos.MLGetProvince;
import com.garvilor.dyapp.net.protos.MLGetStrictOfCity;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KLCZSelectLocationActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra key for the province id; set only when the province level opens the city level.
     */
    private static final String AID = "aid";
    /**
     * Extra key for the district list; set only when the city level opens the district level.
     */
    private static final String STRICT_LIST = "STRICT_LIST";

    private static final String TAG = KLCZSelectLocationActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBarView;
    private ListView mListView;
    private KLCZLocationAdapter mAddrAdapter;
    private MLGetStrictOfCity mlGetStrictOfCity;
    private MLGetCityOfProvince mlGetCityOfProvince;
    private MLGetProvince mlGetProvince;

    private String mAid;
    /**
     * initData sets exactly one of these three flags per instance, and they choose how taps and
     * back behave.
     */
    private boolean isProvince;
    private boolean isCity;
    private boolean isStrict;
    private ArrayList<Province> mStrictList;
    /**
     * Blocks further taps once one has been handled, so a double tap opens a single next level or
     * commits once.
     */
    private boolean isSelected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klczselect_location);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing pairs onPageStart here with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("选择地区");
        // A deeper level closed by back returns here and resumes, so taps work again.
        isSelected=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("选择地区");
    }

    private void initView() {
        mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        mListView = (ListView) findViewById(R.id.procinces);
    }

    private void initData() {
        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);
        mTitleBarView.setTitle(R.string.selectedLocation);
        Intent intent = getIntent();
        mAid = intent.getStringExtra(AID);
        // getParcelableArrayListExtra returns null when the extra is absent, which is how the
        // province and city levels are told apart from the district level.
        mStrictList = intent.getParcelableArrayListExtra(STRICT_LIST);
        mAddrAdapter = new KLCZLocationAdapter(this);
        mListView.setAdapter(mAddrAdapter);
        // Example: the province screen starts with no extras and loads provinces; a tap opens this
        // class with only "aid", so the new instance loads cities; an empty district list with no
        // aid also falls to provinces.
        if (!TextUtils.isEmpty(mAid) && mStrictList==null) {
            KLCZLog.trace(TAG, "加载市的信息，mAid = " + mAid);
            isCity = true;
            if (mlGetCityOfProvince == null) {
                mlGetCityOfProvince = new MLGetCityOfProvince();
            }
            MLCityHandler mlCityHandler = new MLCityHandler();
            mlGetCityOfProvince.SendRequest(mlCityHandler, mAid);
        } else if(mStrictList !=null&&mStrictList.size()>0){
            isStrict=true;
            mAddrAdapter.setData(mStrictList);
        }else {
            KLCZLog.trace(TAG, "加载省的信息");
            isProvince = true;
            if (mlGetProvince == null) {
                mlGetProvince = new MLGetProvince();
            }
            MLProvinceHandler mlProvinceHandler = new MLProvinceHandler();
            mlGetProvince.SendRequest(mlProvinceHandler);
        }
    }

    private void initListeners() {
        this.mTitleBarView.setOptionClickListener(this);
        this.mListView.setOnItemClickListener(this);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // Back (title bar or key) removes the names added before this level opened. City level
            // clears the lone province. District level keeps only the province, so "A-B" becomes
            // "A". An empty temp address splits into one empty part and stays empty.
            case KLCZTitleBarView.ACTION_BACK:
                if (isCity) {
                    KLCZConfig.setSelectedTempAddress("");
                } else if(isStrict){
                    KLCZConfig.setSelectedTempAddress(KLCZConfig.getSelectedTempAddress().split("-")[0]);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes the same way as the title bar back, so the temp address is trimmed in
        // both cases.
        onOptionClick(KLCZTitleBarView.ACTION_BACK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mProvinces directly, which holds because the list has no header and the
        // adapter was given that list.
        if (isProvince&&!isSelected) {
            isSelected=true;
            Intent intent = new Intent(this, this.getClass());
            String mId = mlGetProvince.mProvinces.get(position).mId;
            String mName = mlGetProvince.mProvinces.get(position).mName;
            intent.putExtra(AID, mId);

            KLCZLog.trace(TAG, "传递省级参数是：" + mId);
            // The request code is not checked in onActivityResult; only the result code matters.
            startActivityForResult(intent, 1);

            // Adds the province, so an empty temp address becomes e.g. "A".
            setSelectedLocation(mName);
        } else if (isCity&&!isSelected) {
            isSelected=true;
            String mId = mlGetCityOfProvince.mCitys.get(position).mId;
            String mName = mlGetCityOfProvince.mCitys.get(position).mName;


            // Adds the city before the district request, e.g. "A" becomes "A-B", so a commit with
            // no districts saves "A-B".
            setSelectedLocation(mName);

            requestStrictDatas(mId);
        } else {
            // District level: the name is not added to the temp address here; backResult adds it,
            // so "A-B" becomes "A-B-C".
            if (!isSelected){
                isSelected=true;
                if (mStrictList !=null&& mStrictList.size()> position) {
                    String mName = mStrictList.get(position).mName;
                    backResult(mName);
                }
            }
        }
    }

    /**
     * An empty or null name leaves the temp address unchanged; otherwise the name becomes the
     * first part or is joined after a "-".
     */
    public void setSelectedLocation(String name) {
        if (!TextUtils.isEmpty(name)) {
            String location = KLCZConfig.getSelectedTempAddress();
            if (TextUtils.isEmpty(location)) {
                location = name;
            } else {
                location += "-" + name;
            }
            KLCZConfig.setSelectedTempAddress(location);
        }
    }

    private void requestStrictDatas(String mCid) {
        KLCZLog.trace(TAG, "加载区的信息,mCid = " + mCid);
        // The request object is made once and reused; each request gets a new handler.
        if (mlGetStrictOfCity == null) {
            mlGetStrictOfCity = new MLGetStrictOfCity();
        }
        MLStrictHandler mlStrictHandler = new MLStrictHandler();
        mlGetStrictOfCity.SendRequest(mlStrictHandler, mCid);
    }

    private class MLCityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetCityOfProvince.mRet) + "\nmMsg = " + mlGetCityOfProvince.mMsg);
                    // The adapter rows follow mCitys, which onItemClick indexes by position.
                    mAddrAdapter.setData(mlGetCityOfProvince.mCitys);
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetCityOfProvince.mRet) + "\nmMsg = " + mlGetCityOfProvince.mMsg);
            }
        }
    }

    private class MLStrictHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetStrictOfCity.mRet) + "\nmMsg = " + mlGetStrictOfCity.mMsg);
                    // With districts, the next level gets the list in its intent and shows it
                    // without a network call; with none, the pick is committed here without a
                    // district.
                    if (mlGetStrictOfCity.mStricts!=null&&mlGetStrictOfCity.mStricts.size()>0) {
                        Intent intent = new Intent(KLCZSelectLocationActivity.this, KLCZSelectLocationActivity.class);
                        intent.putParcelableArrayListExtra(STRICT_LIST, mlGetStrictOfCity.mStricts);
                        // When the district level commits, RESULT_OK closes this city level
                        // through onActivityResult, and the province level in turn.
                        startActivityForResult(intent, 1);
                    }else {
                        backResult("");
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetStrictOfCity.mRet) + "\nmMsg = " + mlGetStrictOfCity.mMsg);
            }
        }
    }

    /**
     * Commits the temp address, appending the district when one is given, then clears the temp
     * address for the next pick. RESULT_OK closes the levels below this one (onActivityResult), and
     * the screen that opened the picker reads the selected address.
     */
    private void backResult(String stricts) {
        String location = KLCZConfig.getSelectedTempAddress();
        KLCZLog.trace(TAG, "......." + "：" + location);
        if (!TextUtils.isEmpty(stricts)) {
            // Example: temp "A-B" with district "C" is saved as "A-B-C"; with an empty district it
            // stays "A-B".
            location += "-" + stricts;
        }

        KLCZConfig.setSelectedAddress(location);
        KLCZConfig.setSelectedTempAddress("");

        KLCZLog.trace(TAG, "最后所得的数据是：" + location);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A deeper level closed by back sets no result, so it arrives as RESULT_CANCELED and this
        // level stays open for another pick.
        super.onActivityResult(requestCode, resultCode, data);
        // A level above committed the pick, so this level closes too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class MLProvinceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetProvince.mRet) + "\nmMsg = " + mlGetProvince.mMsg);
                    // The adapter rows follow mProvinces, which onItemClick indexes by position.
                    mAddrAdapter.setData(mlGetProvince.mProvinces);
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mlGetProvince.mRet) + "\nmMsg = " + mlGetProvince.mMsg);
            }
        }
    }
}
