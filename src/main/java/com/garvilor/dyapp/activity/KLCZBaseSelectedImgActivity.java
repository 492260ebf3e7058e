/*
 * Base for screens that let the user add an image: clickAddImage shows a three-item dialog (take
 * photo, pick from album, cancel), and the chosen position is routed to onOptionMenuClick. There,
 * mImgType picks the request code, and mSelectedMode with mImgType decides between two paths. One
 * opens the camera or album through KLCZImageCropActivity for a result; the other uses the plain
 * helpers in KLCZCommonUtils. Subclasses set mImgType, mSelectedMode, mTempFile and mSelectedImgs
 * before calling clickAddImage, and the crop activity's result comes back under mRequestCode.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.dialogplus.KLCZDialog;
import com.garvilor.dyapp.dialogplus.KLCZDialogListHolder;
import com.garvilor.dyapp.dialogplus.OnItemClickListener;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KLCZBaseSelectedImgActivity extends KLCZBaseActivity {
    private static final String TAG = KLCZBaseSelectedImgActivity.class.getSimpleName();
    protected ArrayList<String> mSelectedImgs;//当前被选择的图片路径
    public File mTempFile;//保存拍照图片的地址
    public int mSelectedMode;//选择模式，0 为裁剪模式
    public int mRequestCode;//请求码
    public int mImgType;//图片方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to the non-crop path; a subclass must set mSelectedMode to 0 after
        // super.onCreate to enable cropping.
        mSelectedMode = 1;
    }

    public void clickAddImage() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.take_photo));
        items.add(getResources().getString(R.string.pick_photo_from_album));
        // Order matters: positions 0, 1 and 2 of this list are the cases handled in
        // onOptionMenuClick.
        items.add(getResources().getString(R.string.cancle));
        showOptionMenu(items);
    }

    protected void showOptionMenu(List<String> items) {
        // Each item is rendered with dialog_item_view, and its text is placed in dialog_item_text.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dialog_item_view, R.id.dialog_item_text, items);
        KLCZDialog dialog = new KLCZDialog.Builder(this).setAdapter(adapter)
                .setContentHolder(new KLCZDialogListHolder())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(KLCZDialog dialog, Object item, View view, int position) {
                        KLCZLog.trace(TAG, "user click option menu item, position: " + position);
                        // The dialog is dismissed only after the option has been handled,
                        // whichever option it was.
                        onOptionMenuClick(position);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Request codes are tour card 2, head photo 1 and home picture 3; any other mImgType gives 0
     * with an error logged. Example: the head-photo type, crop mode and position 1 start the crop
     * activity on the album with request code 1.
     */
    protected void onOptionMenuClick(int position) {
        if (mImgType == KLCZImageCropActivity.TYPE_IMG_TOUR_CARD) {
            mRequestCode = 2;
        } else if (mImgType == KLCZImageCropActivity.TYPE_IMG_HEAD_PHOTO) {
            mRequestCode = 1;
        } else if (mImgType == KLCZImageCropActivity.TYPE_IMG_HOME_PIC) {
            mRequestCode = 3;
        } else {
            mRequestCode = 0;
            KLCZLog.error(TAG, "拍照模式未选择：mImgType = " + mImgType);
        }
        switch (position) {
            case 0: //拍照
                KLCZLog.trace(TAG, "点击了拍照按钮");
                // Crop mode needs both mSelectedMode 0 and a non-zero mImgType; a zero mImgType
                // falls through to the plain camera even in crop mode.
                if (mSelectedMode == 0 && mImgType != 0) {
                    KLCZLog.trace(TAG, "裁剪模式");
                    takePicture();
                    break;
                }

                if (mTempFile == null || TextUtils.isEmpty(mTempFile.getAbsolutePath())) {
                    KLCZLog.trace(TAG, "尚未创建保存拍照地址");
                }

                KLCZLog.trace(TAG, "非裁剪模式");
                KLCZCommonUtils.openCamera(KLCZBaseSelectedImgActivity.this, mTempFile);
                break;
            case 1: //相册
                KLCZLog.trace(TAG, "点击了相册获取按钮,当前的模式是:" + mSelectedMode);
                if (mSelectedMode == 0 && mImgType != 0) {
                    KLCZLog.trace(TAG, "裁剪模式");
                    Intent intent = new Intent(KLCZBaseSelectedImgActivity.this, KLCZImageCropActivity.class);
                    intent.putExtra("CODE_OPEN_TYPE", KLCZImageCropActivity.TYPE_OPEN_ALBUM);
                    intent.putExtra("CODE_IMG_TYPE", mImgType);
                    startActivityForResult(intent, mRequestCode);
                    break;

                } else {
                    KLCZLog.trace(TAG, "非裁剪模式");
                    // A non-null list passes the current selection to the album; otherwise null is
                    // passed.
                    if (mSelectedImgs != null) {
                        KLCZLog.trace(TAG, " 当前被选择的图片：" + mSelectedImgs);
                        KLCZCommonUtils.openPhotoAlbum(KLCZBaseSelectedImgActivity.this, mSelectedImgs, mSelectedMode);
                    } else {
                        KLCZCommonUtils.openPhotoAlbum(KLCZBaseSelectedImgActivity.this, null, mSelectedMode);
                    }
                }
                break;
            case 2: //关闭
                KLCZLog.trace(TAG, "点击了取消按钮");
                // Closes the activity's options menu; the dialog itself is dismissed by the click
                // listener.
                closeOptionsMenu();
                break;
        }
    }

    /**
     * Same launch as the crop album path, but asks the crop activity to open the camera; the
     * result returns under the mRequestCode set just before.
     */
    private void takePicture() {
        Intent intent = new Intent(KLCZBaseSelectedImgActivity.this, KLCZImageCropActivity.class);
        intent.putExtra("CODE_OPEN_TYPE", KLCZImageCropActivity.TYPE_OPEN_CAMERA);
        intent.putExtra("CODE_IMG_TYPE", mImgType);
        startActivityForResult(intent, mRequestCode);
    }
}
