/*
 * Shows where the tourists of one group are on a Baidu map and centres the map on the user's
 * stored location. onCreate builds the views, sets up the my-location layer, sends the
 * tourist-location request, centres the map and then attaches the listeners. The reply reaches
 * MLDyLocationDownHandler on the main thread, which adds one marker per tourist and attaches that
 * tourist's YkItem, with its distance from the last centred point, to the marker. Tapping a marker
 * opens an info window, and tapping that opens a detail popup. The zoom level is shared state:
 * each finished pan or zoom saves it, and each re-centring reuses it.
 */
package com.garvilor.dyapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLDyLocationDown;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZLocationPopupWindow;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * Listens to its own title bar, marker taps, the three on-screen buttons and map status changes;
 * initListeners wires all of them to this instance.
 */
public class KLCZBaiduMapActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener, BaiduMap.OnMarkerClickListener, View.OnClickListener, BaiduMap.OnMapStatusChangeListener{
    private static final String TAG = KLCZBaiduMapActivity.class.getSimpleName();
    private KLCZTitleBarView mTitleBar;
    private ImageView locationMe;
    private MapView mMapView;
    private TextView guideNotice, importremind;
    private BaiduMap mBaiduMap;
    // 自定义图标
    BitmapDescriptor markerIcon;
    private LayoutInflater inflater;
    /**
     * Holds both the request and, once the handler is called, the parsed reply (mYkLocs, mRet,
     * mMsg) that the handler reads.
     */
    private MLDyLocationDown mDyLocationDown;
    private MLDyLocationDownHandler mDyLocationDownHandler;
    /**
     * Each marker added replaces the previous one here; per-tourist data lives in each marker's
     * extra bundle, not in this field.
     */
    private Marker mMarker;
    private InfoWindow mInfoWindow;
    /**
     * Group id from the launching intent; it is sent with the location request and passed on to
     * the popup and the notice screens.
     */
    private String mGlobalTuanId;
    // 当前的GPS信息.
    private BDLocation myLocation;
    private GroupManager mGroupManager;
    // 当前定位的覆盖物
    private BitmapDescriptor mCurrentMarker;
    //百度地图放大倍数
    private float bdMapZoomLevel;
    //当前点经纬度
    private LatLng ll;
    private KLCZLocationPopupWindow popupWindow;

    private static final int accuracyCircleFillColor = 0x22F9C620;
    private static final int accuracyCircleStrokeColor = 0x88FFAF00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KLCZCommonUtils.setThemeByLevel(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initData();
        initListeners();
    }

    private void initView() {
        mTitleBar=(KLCZTitleBarView)findViewById(R.id.klczTitleBar);
        mMapView=(MapView)findViewById(R.id.bmapView);
        importremind=(TextView)findViewById(R.id.importremind);
        guideNotice=(TextView)findViewById(R.id.guideNotice);
        locationMe=(ImageView)findViewById(R.id.locationMe);
    }


    private void initData() {
        mGlobalTuanId = getIntent().getStringExtra("mGlobalTuanId");
        mGroupManager = GroupManager.getInstance();
        mTitleBar.setTitle(R.string.visitorsLocation);
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.wz3_dy_2);
        mBaiduMap = mMapView.getMap();
        // 不显示地图缩放控件
        mMapView.showZoomControls(false);
        // 地图放大
        bdMapZoomLevel=18.0f;
        // The my-location layer must be enabled before setMyLocationData in locationMe can draw
        // the location icon and accuracy circle.
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.wz3_dy_1);
        //普通模式定位图标
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, mCurrentMarker,
                accuracyCircleFillColor, accuracyCircleStrokeColor));

        // The request is sent before the map is centred, so whether ll is already set when the
        // reply is handled depends on when the reply arrives.
        MLDyLocationDown();
        getLocationInfo();
    }

    /**
     * 请求游客位置
     */
    private void MLDyLocationDown() {
        // With no network, only a toast is shown; no handler is created and no markers appear.
        if (KLCZCommonUtils.isNetworkConnected(this)) {
            mDyLocationDown = new MLDyLocationDown();
            mDyLocationDownHandler = new MLDyLocationDownHandler();
            mDyLocationDown.setAccessToken(KLCZConfig.getAccessToken(this));
            mDyLocationDown.SendRequest(mDyLocationDownHandler, mGlobalTuanId);
        } else {
            Toast.makeText(this, R.string.tip46, Toast.LENGTH_SHORT).show();
        }
    }

    // Initialize the overlay object.
    private Marker initOverlay(double latitude, double lontitude, BitmapDescriptor markerIcon) {
        KLCZLog.trace(TAG, "障碍物已经初始化并添加");
        LatLng latLng = new LatLng(latitude, lontitude);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(9);
        return (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The bundle under "YKItem" is attached by the handler, so only markers created from a
        // location reply carry the item this cast needs.
        final YkItem ykItem = (YkItem) marker.getExtraInfo().getSerializable("YKItem");
        View view = inflater.inflate(R.layout.view_map_marker, null);
        TextView tv = (TextView) view.findViewById(R.id.userName);
        tv.setText(ykItem.mName);
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                KLCZLog.trace(TAG, "点击了查看了" + ykItem.mName + "的位置信息");
                popupWindow = new KLCZLocationPopupWindow(KLCZBaiduMapActivity.this, ykItem, mGlobalTuanId);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setDistance(ykItem.mDistanceToTour);
                popupWindow.showAtLocation((View) findViewById(R.id.baiduMaoLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mBaiduMap.hideInfoWindow();
            }
        };
        LatLng ll = marker.getPosition();
        // The info window is built from the inflated name view and anchored at the marker's own
        // position, not at the saved ll.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Returning true tells the map the tap has been handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
        case R.id.locationMe:
            KLCZLog.trace(TAG, "点击了返回定位原点的按钮");
            getLocationInfo();
            break;
        case R.id.importremind:
            KLCZLog.trace(TAG, "点击了重要通知的按钮");
            MobclickAgent.onEvent(KLCZBaiduMapActivity.this, "mapImportantNotifition");
            Intent mapimport =new Intent (this, KLCZEditNoticeAndRemindActivity.class);
            mapimport.putExtra("NoticeOrRemind", KLCZEditNoticeAndRemindActivity.REMIND);
            mapimport.putExtra("mGlobalTuanId", mGlobalTuanId);
            startActivity(mapimport);
            break;
        case R.id.guideNotice:
            KLCZLog.trace(TAG, "点击了导游提醒的按钮");
            MobclickAgent.onEvent(KLCZBaiduMapActivity.this, "mapRemind");
            Intent mapguide =new Intent (this, KLCZEditNoticeAndRemindActivity.class);
            mapguide.putExtra("NoticeOrRemind", KLCZEditNoticeAndRemindActivity.NOTICE);
            mapguide.putExtra("mGlobalTuanId", mGlobalTuanId);
            startActivity(mapguide);
            break;
        }
    }

    /**
     * Recentres the map on the location stored in KLCZConfig, which is read on every call rather
     * than kept from a live location callback.
     */
    private void getLocationInfo() {
        //获取当前点的经纬度
        String locationInfo = KLCZConfig.getUserBDLocation();
        KLCZLog.trace(TAG, "点击了返回定位原点的按钮，当前位置信息是："+locationInfo);
        // The stored text is latitude and longitude joined by "==!!". For example, "31.2==!!121.4"
        // gives latitude 31.2 and longitude 121.4.
        String []loca=locationInfo.split("==!!");
        if(loca.length>1&&!TextUtils.isEmpty(loca[0])&&!TextUtils.isEmpty(loca[1])){
            // A part that is not a number throws NumberFormatException here, and this method does
            // not catch it.
            double latitude=Double.valueOf(loca[0]);
            double longitude=Double.valueOf(loca[1]);
            // One BDLocation is reused across calls, and only its latitude and longitude are
            // overwritten.
            if (myLocation == null){
                myLocation = new BDLocation();
            }
            if (!TextUtils.isEmpty(locationInfo)) {
                myLocation.setLatitude(latitude);
                myLocation.setLongitude(longitude);
                locationMe(myLocation);
            }
        }else{
            // This runs when the text has fewer than two parts or either part is empty.
            showToast("导游尚未上报自己的位置");
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Saving the zoom only when a gesture or animation finishes avoids a write for every
        // intermediate frame.
        bdMapZoomLevel=mapStatus.zoom;
        KLCZLog.trace(TAG, "调整后的地图的ZoomLevel。。。"+bdMapZoomLevel+"\nmapStatus.zoom..."+mapStatus.zoom);
    }

    private void locationMe(BDLocation location) {
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                // 方向信息固定为100
                .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
                .build();

        // 显示定位圈圈
        mBaiduMap.setMyLocationData(locData);
        // Saved so that distances in the handler are measured from the point the map was last
        // centred on.
        ll = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        KLCZLog.trace(TAG, "当前的地图的ZoomLevel。。。"+bdMapZoomLevel);
        builder.target(ll).zoom(bdMapZoomLevel);
        // The map animates to the point at the saved zoom, so re-centring does not reset a zoom
        // the user chose.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        importremind.setOnClickListener(this);
        guideNotice.setOnClickListener(this);
        locationMe.setOnClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }


    //onDestroy:销毁MapView，并且释放地图资源
    @Override
    protected void onDestroy() {
        // The location layer is turned off before the MapView is destroyed. mMapView is then set
        // to null so the handler can tell the screen is gone.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        markerIcon.recycle();
    }
    //onResume:在activity执行onResume时执行mMapView. onResume (),实现地图生命周期管理
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(this);
    }
    //onPause:在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onOptionClick(int optionClick) {
        switch (optionClick) {
        // The back option closes the screen.
        case KLCZTitleBarView.ACTION_BACK:
            finish();
            break;
        }
    }


    // 定义自己的Handler
    private class MLDyLocationDownHandler extends Handler {
        /**
         * Runs on the main thread, so it can add overlays directly. msg.what carries the result
         * code of the request.
         */
        public void handleMessage(Message msg) {
            // A reply after onDestroy finds the map destroyed and the marker icon recycled.
            if (mMapView == null) {
                return;
            }
            switch (msg.what) {
            // MSG_RESP_OK means the request succeeded. Any other value is treated as an error code.
            case ProtoConst.MSG_RESP_OK:
                KLCZLog.trace(TAG, "参数是：" + mDyLocationDown.toString());
                KLCZLog.trace(TAG, "mYkLocs -> total " + Integer.toString(mDyLocationDown.mYkLocs.size()));
                // Each location entry in the reply becomes its own marker, so an empty list leaves
                // the map without tourist markers.
                for(int i=0;i<mDyLocationDown.mYkLocs.size();++i){
                    MLDyLocationDown.YkLocsItem itm = mDyLocationDown.mYkLocs.get(i);
                    KLCZLog.trace(TAG, "mYkLocs[" + Integer.toString(i) + "] -> " +
                            "\nmYkId = " + itm.mYkId +
                            "\nmLon = " + itm.mLon +
                            "\nmLat = " + itm.mLat +
                            "\nmLastTime = " + MLProtoBase.ConvertLongDateToString(itm.mLastTime,"yyyy-MM-dd HH:mm:ss")
                            );
                    // 绑定障碍物
                    KLCZLog.trace(TAG, "开始绘制障碍物");
                    // Latitude and longitude arrive as strings and are parsed for every entry.
                    mMarker = initOverlay(Double.parseDouble(itm.mLat), Double.parseDouble(itm.mLon), markerIcon);
                    mMarker.setToTop();
                    mMarker.setPerspective(true);
                    //根据YkId获取YkItem，在yk的info里面进行赋值
                    YkItem ykItem = mGroupManager.getYkEntry(itm.mYkId);
                    if(ll!=null){
                        //设置游客距离导游的距离
                        ykItem.mDistanceToTour=DistanceUtil.getDistance(ll,  new LatLng(Double.parseDouble(itm.mLat), Double.parseDouble(itm.mLon)));
                        KLCZLog.trace("与导游的想距离位置是多晒米？",""+ykItem.mDistanceToTour);
                        KLCZLog.trace("导游的位置：" , ll.latitude+"。。。"+ll.longitude);
                        KLCZLog.trace("游客的位置：" , Double.parseDouble(itm.mLat)+"。。。"+Double.parseDouble(itm.mLon));
                    }
                    //设置最后的位置的时间
                    ykItem.mLastLocationTime=itm.mLastTime;
                    Bundle bundle = new Bundle();
                    // The key "YKItem" must match the key onMarkerClick reads; a different key
                    // would give a null item on tap.
                    bundle.putSerializable("YKItem", ykItem);
                    mMarker.setExtraInfo(bundle);
                }
                break;
            default:
                KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                break;
            }
            // Logged after both success and error, so the server's return code and message are
            // always traced.
            KLCZLog.trace(TAG,
                    "mRet = " + Integer.toString(mDyLocationDown.mRet) + "\nmMsg = " + mDyLocationDown.mMsg);
        }
    }
}
