/*
 * Pays an order through the Alipay SDK. setOrderInfo keeps the activity and the order fields.
 * pay() builds the order string, runs PayTask on a new thread, then returns to the UI thread to
 * show a toast with the outcome. The order fields live in the shared instance until the next
 * setOrderInfo.
 */
package com.garvilor.dyapp.util;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Process-wide singleton like KLCZWXPayUtil: setOrderInfo keeps the order, pay() hands it to
 * Alipay and shows the result.
 */
public class KLCZAliPayUtil {
    private static KLCZAliPayUtil util;
    private Activity mActivity;

    private static final String TAG = KLCZAliPayUtil.class.getSimpleName();
    private String mOrderNo;
    private String mPrice;
    private String mReturnUrl;
    private String mNotifyUrl;

    private KLCZAliPayUtil() {
    }

    /**
     * Created on the first call and shared afterwards, so the order fields stay set between
     * payments.
     */
    public static KLCZAliPayUtil getInstance() {
        if (util == null) {
            util = new KLCZAliPayUtil();
        }
        return util;
    }

    /**
     * Must be called before pay().
     */
    public void setOrderInfo(Activity activity, String orderNo, String price, String returnUrl, String notifyUrl) {
        this.mActivity = activity;
        this.mOrderNo = orderNo;
        this.mPrice = price;
        this.mReturnUrl = returnUrl;
        this.mNotifyUrl = notifyUrl;
    }

    public void pay() {
        // Copied into a final local because the worker thread needs it. The thread keeps using
        // this activity even if setOrderInfo runs again meanwhile.
        final Activity activity = mActivity;
        // Fields go in as key="value" pairs joined by &, without escaping: order "A1" with price
        // "0.01" starts out_trade_no="A1"&total_fee="0.01".
        final String orderInfo = "out_trade_no=\"" + mOrderNo + "\"&total_fee=\"" + mPrice + "\"&notify_url=\""
                + mNotifyUrl + "\"&return_url=\"" + mReturnUrl + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
        KLCZLog.trace(TAG, "支付信息：" + orderInfo);
        // Alipay's pay blocks until it ends, so it runs beside the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                KLCZLog.trace(TAG, "支付结果：" + result);
                // Toasts must be shown on the UI thread, so the result is handed back through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = "支付失败";
                        // The status is found by substring: 9000 means success, 6001 means the
                        // user cancelled, and any other result counts as a failure.
                        if (result.contains("resultStatus={9000}")) {
                            text = "支付成功";
                        } else if (result.contains("resultStatus={6001}")) {
                            text = "用户取消支付";
                        }
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
