/*
 * Shows one group's itinerary. The group number and the start and end timestamps come from the
 * launching Intent and fill a header row, and the list below it holds picture URLs read from a
 * comma-separated string in KLCZConfig. onCreate calls initView, initData and initListeners in
 * that order, because initData fills views that initView looks up. Tapping a picture row opens the
 * image detail screen at that picture's index in urlsList, and the title bar offers back and
 * notifications.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZGroupItineraryAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class KLCZDisplayTravelListActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = KLCZDisplayTravelListActivity.class.getSimpleName();
    /**
     * Callers must put extras under these constants. The stored key strings differ from the field
     * names, so typing a field name as a literal key would not match.
     */
    public static final String TUANNO = "YuanNo";
    public static final String TUANCREATETIME = "YuanCreateTime";
    public static final String TUANENDTIME = "YuanEndTime";
    private XListView mXListView;
    private View listHeadView;
    private TextView mViewGuideNo_discription;
    private TextView mViewGuideNo_data;
    private TextView mViewDate_discription;
    private TextView mViewDate_data;
    private KLCZTitleBarView mTitleBar;
    /**
     * Holds the picture URLs in row order. The adapter and onItemClick share this list, so a row's
     * index, once the header offset is removed, points at its URL.
     */
    private ArrayList<String> urlsList;
    private BadgeView badgeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaplay_travellist);
        initView();
        initData();
        initListeners();
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        // Inflated without a parent so it can be attached as a list header in initData.
        listHeadView = LayoutInflater.from(this).inflate(R.layout.view_head_itinerary, null);
        View mViewGuideNo = listHeadView.findViewById(R.id.guideNo);
        mViewGuideNo_discription = (TextView) mViewGuideNo.findViewById(R.id.description);
        mViewGuideNo_data = (TextView) mViewGuideNo.findViewById(R.id.data);
        View mViewDate = listHeadView.findViewById(R.id.date);
        mViewDate_discription = (TextView) mViewDate.findViewById(R.id.description);
        mViewDate_data = (TextView) mViewDate.findViewById(R.id.data);
        mXListView = (XListView) findViewById(R.id.xList);
    }

    private void initData() {
        // The flags are ORed so the title bar shows both the back action and the notification
        // action.
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_NOTIFITION);
        mTitleBar.setNotifitionBg(R.mipmap.sy4_y_1);
        mTitleBar.setTitle(R.string.contenDiscription5);
        mViewGuideNo_discription.setText(R.string.groupNO);
        mViewDate_discription.setText(R.string.date);
        Intent intent = getIntent();
        String tuanNo = intent.getStringExtra(TUANNO);
        // A missing timestamp defaults to 0 and is still formatted into the date range.
        long tuanCreate = intent.getLongExtra(TUANCREATETIME, 0);
        long tuanEnd = intent.getLongExtra(TUANENDTIME, 0);
        mViewGuideNo_data.setText(tuanNo);
        // Each end is formatted as yy.MM.dd and the two are joined by a hyphen, giving text of the
        // form yy.MM.dd-yy.MM.dd.
        String date = MLProtoBase.ConvertLongDateToString(tuanCreate, "yy.MM.dd") + "-" + MLProtoBase.ConvertLongDateToString(tuanEnd, "yy.MM.dd");
        mViewDate_data.setText(date);
        mXListView.addHeaderView(listHeadView);
        String strUrls = KLCZConfig.getCurrShowTuanPicUrls();
        urlsList = new ArrayList<>();
        // A null or empty string leaves the list and the adapter empty. Otherwise the string is
        // split on commas, so "a,b,c" gives three rows; String.split drops trailing empty pieces,
        // so "a,b," gives two.
        if (!TextUtils.isEmpty(strUrls)) {
            urlsList.addAll(Arrays.asList(strUrls.split(",")));
        }
        KLCZGroupItineraryAdapter groupItineraryAdapter = new KLCZGroupItineraryAdapter(this, urlsList);
        mXListView.setAdapter(groupItineraryAdapter);
        // Both pull gestures are off because the list is built once here and never reloaded.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(false);
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    public void onOptionClick(int action) {
        // Back closes the screen and the notification action opens notifications; others are ignored.
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            case KLCZTitleBarView.ACTION_NOTIFITION:
                Intent intent = new Intent(this, KLCZNotifitionActivity.class);
                startActivity(intent);
                break;


        }
    }

    /**
     * Taps on the header rows also arrive here, with a position below 2; they open nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 2) {
            return;
        }
        // the list has two header rows before the first picture
        KLCZIMGDetailActivity.launch(this, urlsList, position - 2);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; every onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
