/*
 * Keeps one shared pop-up that lists the commodities marked selected, with a button that empties
 * the list. newInstance returns the cached window while the same Activity asks, and builds a new
 * one when another Activity does. setCommodityList filters the full list down to the selected
 * entries and hands both lists to KLCZShoppingCertListAdapter. The clear button empties the
 * adapter, dismisses the window and then notifies the ClearShoppingCertListener. Dismissal resets
 * the Activity's window alpha to 1; this class never dims it, so callers do that through
 * backgroundAlpha.
 */
package com.garvilor.dyapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZShoppingCertListAdapter;
import com.garvilor.dyapp.adapter.OnOptionListener;
import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;

/**
 * 购物车弹出的pop
 * 单例的popWin
 **/
public class KLCZShoppingPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = KLCZShoppingPopupWindow.class.getSimpleName();
    private Activity mContext;//当前上下文
    private View rootView;

    private ListView mShoppingList;//购物证的列表
    private TextView mClearShoppingCert;//清空购物证的控件
    /**
     * Public so callers can reach the adapter directly; the constructor binds the list view to it.
     */
    public KLCZShoppingCertListAdapter shoppingCertListAdapter;//购物车列表的适配器
    /**
     * Cleared and refilled in place on each setCommodityList call, so the adapter receives the
     * same list object every time.
     */
    private ArrayList<Commodity> mCommodityList;//当前选中的商品列表
    private ClearShoppingCertListener clearListener;//清理购物证的监听器
    /**
     * Shared instance. It keeps the Activity passed on the newInstance call that made it, until
     * another Activity asks for one.
     */
    private static KLCZShoppingPopupWindow shoppingPopupWindow;//单例化的popWin

    private KLCZShoppingPopupWindow(Context context) {
        super(context);
        this.mContext = (Activity) context;
        // Must run before the findViewById calls because it creates rootView, and after mContext
        // is set because it reads resources through it.
        initPopWinParamter(mContext);
        mClearShoppingCert = (TextView) rootView.findViewById(R.id.clearShoppingCert);
        mShoppingList = (ListView) rootView.findViewById(R.id.xList);
        shoppingCertListAdapter = new KLCZShoppingCertListAdapter(mContext);
        mShoppingList.setAdapter(shoppingCertListAdapter);
        mClearShoppingCert.setOnClickListener(this);
        setOnDismissListener(this);
    }

    /**
     * 初始化pop的参数
     *
     * @param context 上下文
     */
    private void initPopWinParamter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_shopping_cert_popup_window, null);
        this.setContentView(rootView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        float height = mContext.getResources().getDimension(R.dimen.shopping_popwin_height);
        // Fixed height from the shopping_popwin_height dimension, truncated to int.
        this.setHeight((int) height);
        this.setAnimationStyle(R.style.myPopWinTheme);
        mCommodityList = new ArrayList<>();
    }

    /**
     * Later calls from the same Activity return the same window; another Activity gets a new one.
     */
    public synchronized static KLCZShoppingPopupWindow newInstance(Context context) {
        // Compares by reference. For example, Activity A gets window W1 and a second call from A
        // returns W1. A call from B then builds W2 and drops W1, and a later call from A builds a
        // new W3.
        if (shoppingPopupWindow == null || shoppingPopupWindow.mContext != context) {
            shoppingPopupWindow = new KLCZShoppingPopupWindow(context);
        }
        return shoppingPopupWindow;
    }

    public void setOptionPopWinListener(OnOptionListener l) {
        shoppingCertListAdapter.setOptionPopWinListener(l);
    }

    /**
     * 重新设置pop中的列表
     *
     * @param commodityList 全部商品列表，只展示其中选中的商品
     */
    public void setCommodityList(ArrayList<Commodity> commodityList) {
        // A null list is ignored and the previous content stays; an empty list clears the display.
        if (commodityList != null) {
            mCommodityList.clear();
            for (Commodity commodity : commodityList) {
                // Selection is read from each Commodity's mIsSelected flag, and the order of the
                // full list is kept.
                if (commodity.mIsSelected) {
                    mCommodityList.add(commodity);
                }
            }
            shoppingCertListAdapter.setCommodityList(mCommodityList);
            shoppingCertListAdapter.setAllCommodityList(commodityList);
            KLCZLog.trace(TAG, "当前的展示列表是:" + mCommodityList);
        }
    }

    /**
     * 通过设置背景的透明度，使popupWindow背景的亮度变暗
     **/
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearShoppingCert:
                // The adapter is cleared first and dismiss() then runs onDismiss, so the listener
                // is notified only after the list is empty and the window has closed.
                shoppingCertListAdapter.clearCommodityList();
                this.dismiss();
                //调用监听器
                if (clearListener != null) {
                    clearListener.onClear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置清空购物证的监听器
     *
     * @param l 清空时回调的监听器
     */
    public void setClearShoppingCertListener(ClearShoppingCertListener l) {
        clearListener = l;
    }

    /**
     * 购物证的监听接口
     **/
    public interface ClearShoppingCertListener {
        public void onClear();
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including outside touches and the clear button.
        backgroundAlpha(1f);
    }

}
