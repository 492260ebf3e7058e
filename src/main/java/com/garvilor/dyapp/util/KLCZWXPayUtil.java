/*
 * Builds a payment request from order fields and sends it through the WX API. One shared instance
 * holds the request and the Activity, so setOrderInfo must be called before pay, and each call
 * replaces the previous order. pay first checks that the WX client is installed and that its
 * reported API level is high enough. If a check fails, it shows a dialog or a toast instead of
 * sending.
 */
package com.garvilor.dyapp.util;

import android.app.Activity;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.view.KLCZDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class KLCZWXPayUtil {
    /**
     * Created on the first getInstance call; every caller shares this one instance along with its
     * Activity, order number and request fields.
     */
    private static KLCZWXPayUtil util;
    private Activity mActivity;

    private static final String TAG = KLCZWXPayUtil.class.getSimpleName();
    private String mOrderNo;
    private IWXAPI api;

    /**
     * Reused across orders; setOrderInfo overwrites its fields instead of creating a new request.
     */
    private PayReq req = new PayReq();

    private KLCZWXPayUtil() {
    }

    public static KLCZWXPayUtil getInstance() {
        if (util == null) {
            util = new KLCZWXPayUtil();

        }
        return util;
    }

    public String getmOrderNo() {
        return mOrderNo;
    }

    public void setOrderInfo(Activity activity, String wx_order_no,
                             String wx_appid, String partnerid, String prepayid,
                             String wx_package, String wx_noncestr,
                             String wx_timestamp, String wx_sign) {
        this.mActivity = activity;
        this.mOrderNo = wx_order_no;
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepayid;
        req.nonceStr = wx_noncestr;
        req.timeStamp = wx_timestamp;
        req.packageValue = wx_package;
        req.sign = wx_sign;
        req.extData = "app data";
        KLCZLog.trace("拿到的值是：", "wx_order_no = " + wx_order_no + "\n"
                + "wx_appid = " + wx_appid + "\n" + "partnerid = " + partnerid
                + "\n" + "prepayid = " + prepayid + "\n" + "wx_package = "
                + wx_package + "\n" + "wx_noncestr = " + wx_noncestr + "\n"
                + "wx_timestamp = " + wx_timestamp + "\n" + "wx_sign = "
                + wx_sign + "\n");
    }

    public void pay() {
        KLCZLog.trace(TAG, "支付信息，\n" + "req.appId = " + req.appId + "\n"
                + "req.partnerId = " + req.partnerId + "\n" + "req.prepayId = "
                + req.prepayId + "\n" + "req.nonceStr = " + req.nonceStr + "\n"
                + "req.timeStamp = " + req.timeStamp + "\n"
                + "req.packageValue = " + req.packageValue + "\n" + "req.sign = "
                + req.sign + "\n" + "req.extData = " + req.extData);
        // The API handle is rebuilt and re-registered on every pay call, using the same app id
        // that is placed in the request.
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            // Both callbacks are empty, so the dialog only informs the user: it shows the tip24
            // title and a single cancel button labelled with R.string.sure.
            new KLCZDialog(mActivity, new KLCZDialog.DialogClicker() {

                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }
            }).setDialogTitle(R.string.tip24)
                    .setCancelTextColor(
                            KLCZApplication.getMLResources()
                                    .getColorStateList(R.color.selector_text_color4))
                    .setCancelText(R.string.sure).hideBtnOk().hideDialogContent().show();
        } else {
            // The installed client's reported API level must reach this threshold before the
            // request is sent; below it, only the tip25 toast is shown.
            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
            if (!isPaySupported) {
                Toast.makeText(mActivity, mActivity.getString(R.string.tip25), Toast.LENGTH_SHORT).show();
            } else {

                // Hands the prepared request to the WX client; this class does not receive the
                // payment outcome.
                api.sendReq(req);
            }
        }
    }

}
