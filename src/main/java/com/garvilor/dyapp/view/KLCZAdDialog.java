/*
 * Shows an image dialog as wide as the screen that the back key and outside touches cannot close,
 * so the close icon in R.layout.dialog_ad is the only exit. Each constructor inflates the layout
 * and wires the views. The setAdDrawable methods can therefore be chained right after construction
 * and before show.
 */
package com.garvilor.dyapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvilor.dyapp.R;

public class KLCZAdDialog extends Dialog implements View.OnClickListener {

    private ImageView adCancle;
    private ImageView adImg;

    public KLCZAdDialog(Context context, int theme) {
        super(context, theme);
        mContex = context;
        initView();
    }

    public KLCZAdDialog(Context context) {
        super(context, R.style.DialogCommon);
        mContex = context;
        initView();
    }

    /**
     * Must be set before initView runs, because initView inflates the layout with it; both
     * constructors do this.
     */
    private Context mContex;

    private void initView() {
        View contentview = LayoutInflater.from(mContex).inflate(R.layout.dialog_ad, null);
        this.setContentView(contentview);

        // 宽度取屏幕宽度，高度取自布局
        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) contentview.getLayoutParams();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        // rlp comes from the content view's parent layout params, so the window takes whatever
        // height the layout root declares, such as WRAP_CONTENT.
        lp.height = rlp.height;
        this.getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(false);
        // Together with the line above, this leaves a click on ad_cancle as the only way to
        // dismiss the dialog.
        setCancelable(false);
        adCancle = (ImageView) contentview.findViewById(R.id.ad_cancle);
        adImg = (ImageView) contentview.findViewById(R.id.ad_img);
        adCancle.setOnClickListener(this);
    }

    /**
     * Returns this so calls can be chained, for example new
     * KLCZAdDialog(ctx).setAdDrawable(id).show().
     */
    public KLCZAdDialog setAdDrawable(int resid) {
        adImg.setImageResource(resid);
        return this;
    }
    public KLCZAdDialog setAdDrawable(Drawable drawable) {
        adImg.setImageDrawable(drawable);
        return this;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_cancle:
                this.dismiss();
                break;

            default:
                break;
        }
    }
}
