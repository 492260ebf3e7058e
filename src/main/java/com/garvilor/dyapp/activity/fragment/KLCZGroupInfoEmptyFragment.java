/*
 * Shows the empty group-info screen, whose title bar and create-group image lead into other
 * activities, and turns a create-group tap into choosing photos to upload. onActivityCreated finds
 * the views, prepares a temp image file and wires listeners, and onResume then sets the title bar
 * actions from the stored access token and manager flag. A create-group tap sends a user with no
 * token to login; otherwise it shows a three-item dialog whose position selects camera, album or
 * cancel. The camera may first need a runtime permission request with code 30, and
 * onActivityResult passes the chosen paths to the upload activity.
 */
package com.garvilor.dyapp.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZGroupManagerActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.activity.KLCZUploadTravelListActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.dialogplus.KLCZDialog;
import com.garvilor.dyapp.dialogplus.KLCZDialogListHolder;
import com.garvilor.dyapp.dialogplus.OnItemClickListener;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZErWeiMaDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KLCZGroupInfoEmptyFragment extends KLCZBaseFragment
        implements KLCZTitleBarView.OnOptionClickListener, View.OnClickListener {

    private static final String TAG = KLCZGroupInfoEmptyFragment.class.getSimpleName();
    private KLCZTitleBarView mTitleBarView;
    private View RootView;
    /**
     * Paths checked in onActivityResult to spot photos that were already chosen, and whose size is
     * passed to the album picker; a fresh list is made in every onActivityCreated.
     */
    private ArrayList<String> mListImgPath;
    /**
     * Camera output target: the same instance goes to openCamera and is read back in
     * onActivityResult for TAKE_PHOTO_FLAG, so it must not be replaced between the two.
     */
    private File mTempFile;
    private ImageView mCreateGroup;

    public KLCZGroupInfoEmptyFragment() {

    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment KLCZGroupInfoEmptyFragment.
     */
    public static KLCZGroupInfoEmptyFragment newInstance() {
        // The Bundle stays empty; no arguments are added.
        KLCZGroupInfoEmptyFragment fragment = new KLCZGroupInfoEmptyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated, which runs after this method, looks up its
        // views from it.
        RootView =  inflater.inflate(R.layout.fragment_empty_group_manager, container, false);
        return RootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleBarView = (KLCZTitleBarView) RootView.findViewById(R.id.klczTitleBar);
        mCreateGroup = (ImageView) RootView.findViewById(R.id.iv_createGroup);
        mTitleBarView.setTitle(R.string.group_info);
        mListImgPath = new ArrayList<String>();
        // The second argument is the current time in milliseconds as a decimal string; the file is
        // made once per view creation and reused by every camera capture until then.
        mTempFile = KLCZCommonUtils.createImageFile(KLCZCommonUtils.getGMPath(), "" + System.currentTimeMillis());
        // Must follow the findViewById calls, since both listeners are set on the views found
        // above.
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause; the two page names must match for the page to be
        // tracked.
        MobclickAgent.onPageStart("KLCZHomeActivity");
        // Runs on every resume, not once.
        setTitleActionType();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KLCZHomeActivity");
    }

    private void initListeners() {
        mTitleBarView.setOptionClickListener(this);
        mCreateGroup.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            KLCZLog.trace(TAG, "当前是显示状态");
        }
    }

    /**
     * 设置titleBar上按钮的类型
     */
    private void setTitleActionType() {
        // Called from onResume so the title bar follows a login or logout done in another
        // activity. Without a token, the back action stays disabled whatever the manager flag says.
        if (!TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
            // The flags are OR-ed into one mask, so with a token the bar shows back, notification
            // and QR code actions together.
            mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_NOTIFITION | KLCZTitleBarView.TYPE_ERWEICODE);
            // Any non-zero value counts as showing the manager, not only 1.
            if (KLCZConfig.getIsShowTuanManager() != 0) {
                mTitleBarView.setBackBg(R.mipmap.sy2_d_13);
                mTitleBarView.setActionEnable(KLCZTitleBarView.TYPE_BACK, true);
            } else {
                mTitleBarView.setBackBg(R.mipmap.sy2_d_13_1);
                mTitleBarView.setActionEnable(KLCZTitleBarView.TYPE_BACK, false);
            }
        } else {
            mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_NOTIFITION);
            mTitleBarView.setBackBg(R.mipmap.sy2_d_13_1);
            mTitleBarView.setActionEnable(KLCZTitleBarView.TYPE_BACK, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                Intent intent = new Intent(getActivity(), KLCZGroupManagerActivity.class);
                startActivity(intent);
                break;
            case KLCZTitleBarView.ACTION_NOTIFITION:
                MobclickAgent.onEvent(getActivity(), "status1Notifition");
                // The notification action is offered even without a token, so the login check is
                // repeated here rather than relying on the bar setup.
                if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
                    Intent loginIntent = new Intent(getActivity(), KLCZLoginActivity.class);
                    startActivity(loginIntent);
                }else {
                    Intent notifitionIntent = new Intent(getActivity(), KLCZNotifitionActivity.class);
                    startActivity(notifitionIntent);
                }
                break;
            case KLCZTitleBarView.ACTION_ERWEICODE:
                new KLCZErWeiMaDialog(getActivity()).show();
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Only the create-group image registers this listener, so no other id reaches this
            // switch.
            case R.id.iv_createGroup://创建同行群
                clickAddImage();
                break;
        }
    }

    /**
     * 添加图片
     */
    private void clickAddImage() {
        if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
            Intent intent = new Intent(getActivity(), KLCZLoginActivity.class);
            startActivity(intent);
        } else {
            // The order matters: indexes 0, 1 and 2 map to the camera, album and cancel cases in
            // onOptionMenuClick.
            List<String> strings = new ArrayList<String>();
            strings.add(getResources().getString(R.string.take_photo));
            strings.add(getResources().getString(R.string.pick_photo_from_album));
            strings.add(getResources().getString(R.string.cancle));
            showOptionMenu(strings);
        }
    }

    protected void showOptionMenu(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.dialog_item_view, R.id.dialog_item_text, items);
        KLCZDialog dialog = new KLCZDialog.Builder(getActivity())
                .setAdapter(adapter)
                .setContentHolder(new KLCZDialogListHolder())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(KLCZDialog dialog, Object item, View view, int position) {
                        KLCZLog.trace(TAG, "user click option menu item, position: " + position);
                        // The choice is handled before the dialog is dismissed.
                        onOptionMenuClick(position);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
    protected void onOptionMenuClick(int position) {
        // Positions outside 0 to 2 fall through with no action.
        switch (position) {
            case 0:
                KLCZLog.trace(TAG, "点击了拍照按钮");
                // 拍照
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
                    if (checkCameraPermission == PackageManager.PERMISSION_DENIED) {
                        String[] permission = {Manifest.permission.CAMERA};
                        // Asked through the fragment, so the result comes back to its own
                        // onRequestPermissionsResult.
                        requestPermissions(permission, 30);
                        // Returns so the camera opens only once the permission result arrives.
                        return;
                    }else {
                        KLCZCommonUtils.openCamera(getActivity(), mTempFile);
                    }
                }else {
                    KLCZCommonUtils.openCamera(getActivity(), mTempFile);
                }
                break;
            case 1:
                KLCZLog.trace(TAG, "点击了相册获取按钮");
                // 相册选取
                KLCZCommonUtils.openPhotoAlbum(getActivity(), mListImgPath.size());
                break;
            case 2:
                KLCZLog.trace(TAG, "点击了取消按钮");
                getActivity().closeOptionsMenu();
                // 取消
                break;
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 30 matches the request code used in onOptionMenuClick.
        if (requestCode == 30) {//相机请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty grantResults array or a denial does nothing, so the user must tap the
                // option again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    KLCZCommonUtils.openCamera(getActivity(), mTempFile);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        KLCZLog.trace(TAG, "选择图片的返回码：" + resultCode);
        // Any result other than RESULT_OK, such as a cancel, is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> photosPaths = new ArrayList<String>();
            if (requestCode == KLCZConsts.TAKE_PHOTO_FLAG) {//拍照
                // The camera branch ignores data and reads the photo from the temp file made in
                // onActivityCreated.
                photosPaths.add(mTempFile.getAbsolutePath());
                KLCZCommonUtils.updateGaliery(getActivity(), mTempFile.getAbsolutePath());
                Intent intent = new Intent(getActivity(), KLCZUploadTravelListActivity.class);
                // Both branches pass the list under the same extra key.
                intent.putExtra("select_Img_path_list", photosPaths);
                startActivity(intent);
            }else if (requestCode == KLCZConsts.ALBUMS_FLAG) {//相册
                KLCZLog.trace(TAG, "拿到图库选择图片后的数据:" + data.getDataString());
                // 选择照片
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The album result carries its paths under the "PHOTO_PATH_LIST" key in the
                    // extras.
                    ArrayList<String> paths = bundle.getStringArrayList("PHOTO_PATH_LIST");
                    if (paths != null) {
                        photosPaths.addAll(paths);
                    }
                    // When extras exist but hold no paths, the method returns and the upload
                    // screen is not opened.
                    if (photosPaths.size() < 1){
                        KLCZLog.trace(TAG, "没有接收到图片路径");
                        return;
                    }
                }
                boolean isPhotoSelected = false;
                // Any single match blocks the whole batch. For example, with "a.jpg" already
                // chosen and a result of ["b.jpg", "a.jpg"], the loop stops at index 1 and the
                // toast is shown instead of opening the upload screen.
                for (int i = 0; i < photosPaths.size(); i++) {
                    String path = photosPaths.get(i);
                    if (mListImgPath.contains(path)){
                        isPhotoSelected  = true;
                        break;
                    }
                }
                if (!isPhotoSelected) {
                    Intent intent = new Intent(getActivity(), KLCZUploadTravelListActivity.class);
                    intent.putExtra("select_Img_path_list", photosPaths);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), R.string.hava_selected_photo, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
