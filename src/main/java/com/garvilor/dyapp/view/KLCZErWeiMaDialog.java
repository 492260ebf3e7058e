/*
 * A full-screen dialog that shows a promotional text and a QR image built from a configured link.
 * The constructor applies the dialog style, then initView sets the layout, stretches the window to
 * the screen size, fills the text from KLCZConfig and calls createQRImage. createQRImage encodes
 * the link with ZXing into a black-and-white bitmap shown in the image view. Tapping the root
 * layout, touching outside or pressing back dismisses it.
 */
package com.garvilor.dyapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.util.KLCZLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class KLCZErWeiMaDialog extends Dialog {

	private Context mContex;
	private LinearLayout mRootLayout;
	private ImageView mErWeiMa;
	private TextView mPromoWord;

	public KLCZErWeiMaDialog(Context context) {
		super(context, R.style.klczDialog);
		this.mContex = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_erweima_klcz);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window takes the full screen size, so the root layout covers the screen and a tap
		// anywhere reaches its dismiss listener.
		lp.width = KLCZApplication.getScreenWidth();
		lp.height = KLCZApplication.getScreenHeight();
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mRootLayout = (LinearLayout) findViewById(R.id.erweimaLayou);
		mErWeiMa = (ImageView) findViewById(R.id.erweima);
		mPromoWord = (TextView) findViewById(R.id.promoWord);
		mPromoWord.setText(KLCZConfig.getYkPromoWord());
		createQRImage(KLCZConfig.getYkPromoLink());
		mRootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KLCZErWeiMaDialog.this.dismiss();
			}
		});
	}

	private Bitmap bitmap;

	public void createQRImage(String url) {
		try {
			// A null or empty link returns early, which leaves the image view without a bitmap.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			// 判断URL合法性
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The UTF-8 hint makes any non-ASCII characters in the link be encoded as UTF-8 bytes.
			// The matrix is produced at exactly QR_WIDTH by QR_HEIGHT modules.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					// Pixels are stored row by row, so index = y * QR_WIDTH + x. For example, x=5
					// and y=2 gives 405.
					if (bitMatrix.get(x, y))
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					else
						pixels[y * QR_WIDTH + x] = Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			KLCZLog.trace("aaa,", "生成二维码的url是" + url);
			if (bitmap != null) {
				KLCZLog.trace("aaa,", "是否生成图片" + (bitmap == null));
				mErWeiMa.setImageBitmap(bitmap);
			}

		} catch (WriterException e) {
			// An encoding failure is only printed, and the image view keeps whatever it showed
			// before.
			e.printStackTrace();
		}
	}

	/**
	 * A 200 by 200 image means the pixel array holds 40000 ints.
	 */
	private static final int QR_WIDTH = 200, QR_HEIGHT = 200;

}
