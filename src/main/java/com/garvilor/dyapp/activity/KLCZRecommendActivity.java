/*
 * Shows the guide's saved promotion text and, when a promotion link exists, a QR code of that link
 * drawn into a bitmap. Both values are read from KLCZConfig once in onCreate, so a change made
 * while the screen is open appears only on the next launch. onResume and onPause bracket the page
 * for Umeng timing, and the title bar's back action closes the screen.
 */
package com.garvilor.dyapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

/**
 * 邀请好友：导游自己的推广链接(二维码)和推广语，由首页的推广查询保存
 */
public class KLCZRecommendActivity extends KLCZBaseActivity implements KLCZTitleBarView.OnOptionClickListener {

    private static final String TAG = KLCZRecommendActivity.class.getSimpleName();
    /**
     * Side length in pixels of both the encoded matrix and the bitmap, so each matrix cell maps to
     * exactly one pixel.
     */
    private static final int QR_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        KLCZTitleBarView titleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        titleBar.setTitle(R.string.inviteFriends);
        titleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        titleBar.setOptionClickListener(this);
        ((TextView) findViewById(R.id.promoWord)).setText(KLCZConfig.getDyPromoWord());
        String link = KLCZConfig.getDyPromoLink();
        // 没有推广链接时不显示二维码
        if (!TextUtils.isEmpty(link)) {
            try {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // Declares UTF-8 so that non-ASCII characters in the link are encoded as UTF-8
                // bytes.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
                Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
                // Copies the matrix pixel by pixel: set cells become opaque black and clear cells
                // opaque white.
                for (int y = 0; y < QR_SIZE; y++) {
                    for (int x = 0; x < QR_SIZE; x++) {
                        bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                    }
                }
                ((ImageView) findViewById(R.id.erweima)).setImageBitmap(bitmap);
            } catch (WriterException e) {
                // On an encoding failure the image view keeps its layout default, and the
                // promotion text is still shown.
                KLCZLog.printExceptionStackTrace(e);
            }
        }
        KLCZLog.trace(TAG, "推广链接：" + link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name has to match the one passed to onPageEnd so that Umeng can pair the start
        // with the end.
        MobclickAgent.onPageStart("邀请好友");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("邀请好友");
    }

    @Override
    public void onOptionClick(int action) {
        if (action == KLCZTitleBarView.ACTION_BACK) {
            finish();
        }
    }
}
