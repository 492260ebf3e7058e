/*
 * Static helpers used across the app. They check the network, hide the keyboard, colour the status
 * bar and log posts. They build file paths under the external files directory, save and rotate
 * images, and open the camera, album, dialer, SMS app and maps. They also compare version strings
 * and install the downloaded APK. Camera capture and APK install share files through one
 * FileProvider authority built from the package name. Each helper is stateless and reads only its
 * arguments and app-wide config.
 */
package com.garvilor.dyapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.activity.KLCZIMGAlbumActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.net.MLProtoPostBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 公共工具：网络、键盘、主题、文件路径、图片、跳转、版本与安装包
 */
public class KLCZCommonUtils {

    private static final String TAG = KLCZCommonUtils.class.getSimpleName();

    /** 相机拍照、安装包共享文件用的 FileProvider */
    private static final String FILE_PROVIDER = ".fileprovider";

    /**
     * The status bar colour is set only on SDK levels above KLCZConsts.VERSION_SDK_KIT_UPPER; on
     * older levels the window is left unchanged.
     */
    public static void setThemeByLevel(Activity activity) {
        if (Build.VERSION.SDK_INT > KLCZConsts.VERSION_SDK_KIT_UPPER) {
            activity.getWindow().setStatusBarColor(KLCZColorRes.getColor3());
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideInputState(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void debugPost(MLProtoPostBase proto) {
        // Writes the proto's request URL, post body and raw response as a single trace line.
        KLCZLog.trace(TAG, "url:" + proto.getRawRequest() + " post:" + proto.getPostString()
                + " response:" + proto.getmRawResponse());
    }

    // ---------------- 文件与路径 ----------------

    public static String getExternalStoragePath() {
        // getExternalFilesDir returns null when external storage is unavailable. The "" returned
        // then makes getAppRootPath yield just the separator plus the root directory name.
        File dir = KLCZApplication.getAppContext().getExternalFilesDir(null);
        return dir == null ? "" : dir.getPath();
    }

    private static String getAppRootPath() {
        // Every app path below is built under this root.
        return getExternalStoragePath() + File.separator + KLCZConsts.APP_ROOT_DIRECTORY;
    }

    public static String getImgPath() {
        return getAppRootPath() + File.separator + KLCZConsts.USER_IMG;
    }

    /** 头像文件名（不含目录） */
    public static String getImgHeadPath() {
        // Built from the current user id, so each user gets a separate avatar file.
        return KLCZConfig.getUserId() + KLCZConsts.POINT_JPG;
    }

    public static String getUserHeadImgPath() {
        // Full avatar path: image directory, separator, then user id plus ".jpg".
        return getImgPath() + File.separator + getImgHeadPath();
    }

    public static String getTourCardImgPath() {
        return getImgPath() + File.separator + KLCZConsts.YOUR_CARD_PIC + KLCZConsts.POINT_JPG;
    }

    public static String getHomeTopImgPath() {
        return getImgPath() + File.separator + KLCZConsts.YOUR_HOME_HEAD_PIC + KLCZConsts.POINT_JPG;
    }

    public static String getGMPath() {
        return getAppRootPath() + File.separator + KLCZConsts.GROUP_MANAGER;
    }

    public static String getAPKPath() {
        return getAppRootPath() + File.separator + KLCZConsts.APK_NAME;
    }

    public static void checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so a failure shows
            // up only when a file is written.
            dir.mkdirs();
        }
    }

    public static boolean isFileExist(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static File createImageFile(String dir, String name) {
        // Ensures the directory exists but does not create the file; the File only names
        // dir/name.jpg.
        checkDirectory(dir);
        return new File(dir, name + KLCZConsts.POINT_JPG);
    }

    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // JPEG at quality 100. A null bitmap or any exception gives false; otherwise the
            // result of compress is returned.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            KLCZLog.printExceptionStackTrace(e);
            return false;
        }
    }

    public static void updateGaliery(Context context, String path) {
        // Asks the media scanner to index the file so it shows up in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void cleanExternalCache(Context context) {
        File cache = context.getExternalCacheDir();
        File[] files = cache == null ? null : cache.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only direct children are deleted; File.delete fails on a non-empty subdirectory,
                // so such folders stay.
                f.delete();
            }
        }
    }

    private static Uri getShareUri(Context context, File file) {
        // FileProvider.getUriForFile throws unless a provider with this authority (package name +
        // ".fileprovider") is declared.
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file);
    }

    // ---------------- 图片 ----------------

    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Other EXIF values, including mirrored
            // ones, and read errors all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            KLCZLog.printExceptionStackTrace(e);
        }
        return 0;
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new, filtered bitmap rotated to the size it needs; the source bitmap is not
        // recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (needRecycle) {
            // Recycled only after compressing, so the caller must not use the bitmap again once
            // needRecycle is true.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    // ---------------- 相机与相册 ----------------

    public static void openCamera(Activity activity, File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into the given file through a content URI. The result comes
        // back in onActivityResult with TAKE_PHOTO_FLAG.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getShareUri(activity, out));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, KLCZConsts.TAKE_PHOTO_FLAG);
    }

    /**
     * 打开相册 KLCZIMGAlbumActivity，选中的路径以 KLCZIMGAlbumActivity.CODE_PHOTO_PATH_LIST 返回
     *
     * @param selectedNumber 已有的图片数量
     */
    public static void openPhotoAlbum(Activity activity, int selectedNumber) {
        Intent intent = new Intent(activity, KLCZIMGAlbumActivity.class);
        intent.putExtra(KLCZIMGAlbumActivity.CODE_SELECTED_NUMBER, selectedNumber);
        // The result arrives in onActivityResult with KLCZConsts.ALBUMS_FLAG.
        activity.startActivityForResult(intent, KLCZConsts.ALBUMS_FLAG);
    }

    /** 已选的图片计入数量；mode 不影响相册 */
    public static void openPhotoAlbum(Activity activity, ArrayList<String> selectedImgs, int mode) {
        // A null list counts as no images selected.
        openPhotoAlbum(activity, selectedImgs == null ? 0 : selectedImgs.size());
    }

    public static void openPhotoAlbum(Activity activity) {
        openPhotoAlbum(activity, 0);
    }

    // ---------------- 跳转 ----------------

    public static void jumpToSpecificActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void jumpToCallActivity(Context context, String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void jumpToSMSActivity(Context context, String tel) {
        // Opens a messaging app with the recipient set to tel.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel)));
    }

    public static void jumpToMap(Context context, String address) {
        // The address is encoded so spaces and symbols survive in the geo query; 0,0 leaves the
        // location to the query.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    // ---------------- 版本与安装 ----------------

    public static String getVersionName(Context context) {
        try {
            // Returns "" when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KLCZLog.printExceptionStackTrace(e);
            return "";
        }
    }

    /**
     * 服务器的版本号比本地新时返回 true，如 "2.1.1" 与 "2.2"
     */
    public static boolean compareVersion(String localVersion, String serverVersion) {
        // The dot is escaped because split takes a regex. Tracing "2.1.1" against "2.2": part 0 is
        // 2 and 2, part 1 is 1 and 2, so it returns true. "2.2" against "2.2.0" treats the missing
        // part as 0 and returns false.
        String[] local = localVersion.split("\\.");
        String[] server = serverVersion.split("\\.");
        for (int i = 0; i < Math.max(local.length, server.length); i++) {
            int l = i < local.length ? parseVersionPart(local[i]) : 0;
            int s = i < server.length ? parseVersionPart(server[i]) : 0;
            if (l != s) {
                return s > l;
            }
        }
        return false;
    }

    private static int parseVersionPart(String part) {
        try {
            // Whitespace is trimmed first. A part like "1a" or "" is not a number and counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Installs the APK found at getAPKPath through the FileProvider URI. NEW_TASK lets it
        // start from any Context, and read permission lets the installer open the file.
        intent.setDataAndType(getShareUri(context, new File(getAPKPath())), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String getDevicesId(Context context) {
        // Returns the ANDROID_ID value from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
