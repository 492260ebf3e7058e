/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). The WeChat app can't be
 * had here, so the handle it gives plays an installed WeChat that takes every request and completes
 * none: a pay request is answered "not paid" the way WeChat answers, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with a pay reply (error -1, the SDK's common error); a share is
 * taken and answered with nothing. handleIntent turns such a reply (its type and error code as
 * extras) into a BaseResp for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** Extras of the intent by which the WeChat app hands back a reply. */
    public static final String EXTRA_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            public int getWXAppSupportAPI() {
                return 0x22000001;
            }

            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(reply.putExtra(EXTRA_TYPE, 5).putExtra(EXTRA_ERR_CODE, -1));
                }
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
