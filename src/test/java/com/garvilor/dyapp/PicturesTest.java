/*
 * Robolectric tests, with native graphics, for the picture flows: the album, the viewer,
 * choose-and-crop, and the licence photo of register step two. Before each test DeviceMediaStore
 * is registered under MediaStore's authority, so the album's MediaStore queries read its in-memory
 * table. picture() writes a real JPEG made by jpeg() and inserts its path and modification time. A
 * test starts from the screen that owns the flow and takes each started-for-result intent with
 * opened. It launches the next activity with that intent and hands the answer back with
 * receiveResult, the way Android returns results. After each test the table's database is closed.
 */
package com.garvilor.dyapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZIMGAlbumActivity;
import com.garvilor.dyapp.activity.KLCZIMGDetailActivity;
import com.garvilor.dyapp.activity.KLCZImageCropActivity;
import com.garvilor.dyapp.activity.KLCZRegisterVerifyInfoActivity2;
import com.garvilor.dyapp.activity.KLCZUploadTravelListActivity;
import com.garvilor.dyapp.activity.KLCZUserInfoActivity;
import com.garvilor.dyapp.adapter.KLCZIMGSelectPhotoAdapter;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album, viewer, choose-and-crop and register step 2, each from the screen that starts it. Real pixels
 * (native graphics) show the crop upright; file descriptors there need --add-opens=java.base/java.io.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends DyTestBase {

    /** The device's picture store as the host keeps it: MediaStore's images, in SQLite. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * An in-memory database: a null path gives SQLite a database that lives only as long as
         * this object.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // There is one table, with just the id, file path and modification-time columns that
            // the album reads.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored: every query reads the images table with the caller's columns,
            // filter, arguments and sort order, and with no grouping.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI. If the insert fails, SQLite returns -1,
            // and that becomes the appended id.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private DeviceMediaStore media;

    @Before
    public void device() {
        // Registering under MediaStore.AUTHORITY routes the resolver's MediaStore URIs, including
        // the album's queries and the inserts in picture(), to this provider.
        media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeDevice() {
        // The next test's @Before creates a fresh, empty database, so pictures do not carry over
        // from one test to the next.
        media.db.close();
    }

    private static void idle() {
        // This runs the tasks posted to the main looper, so the effects of a tap have settled
        // before the test asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 200x100 JPEG as a camera writes it: left half red, right half blue, with the EXIF orientation. */
    private static byte[] jpeg(int orientation) throws IOException {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The whole bitmap is made blue, and then a canvas clipped to x 0 to 100 paints the left
        // half red. With the picture 200 wide, this gives equal halves.
        b.eraseColor(Color.BLUE);
        Canvas left = new Canvas(b);
        left.clipRect(0, 0, 100, 100);
        left.drawColor(Color.RED);
        File f = File.createTempFile("cam", ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation is written into the file after compression, through ExifInterface,
        // because Bitmap.compress writes no orientation tag.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(f.toPath());
    }

    /** A picture on the device, known to MediaStore with its modification time. */
    private static String picture(String name, long modified) throws IOException {
        // The picture lives in the app's external DCIM folder, and its path is what the album and
        // the screens pass around.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name + ".jpg");
        Files.write(f.toPath(), jpeg(ExifInterface.ORIENTATION_NORMAL));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        // The album orders pictures by this value, newest first.
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    private static void tapCell(RecyclerView grid, int position) {
        // The grid is measured and laid out at 480 by 3000 pixels, so that it creates view holders
        // for the cells tapped. Without a layout, findViewHolderForAdapterPosition finds no
        // holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 3000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps a line of the bottom option dialog (0 camera, 1 album, 2 cancel). */
    private static void pickOption(int position) {
        ListView list = (ListView) dialog().findViewById(R.id.dialogplus_list);
        // The item click is sent with no view, and the list's listener is expected to act on the
        // position alone.
        list.performItemClick(null, position, position);
        idle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.klczTitleBar).findViewById(R.id.title_bar_title)).getText().toString();
    }

    private static List<String> held(KLCZUploadTravelListActivity a) {
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.photosLayout);
        // These are the paths the itinerary screen currently holds, in order, read from its grid's
        // adapter.
        return ((KLCZIMGSelectPhotoAdapter) grid.getAdapter()).getImageUrlList();
    }

    private static IntentForResult opened(Activity a, Class<?> cls, int requestCode) {
        // The next activity started for a result is taken, and both its class and its request code
        // must match.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static boolean isRed(int c) {
        // The thresholds allow for JPEG compression, which shifts the pure red and blue a little.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    /** Opens the album from the itinerary screen's "add" cell and waits for the device's pictures. */
    private static KLCZIMGAlbumActivity openAlbum(KLCZUploadTravelListActivity screen, IntentForResult[] open) {
        // The "add" cell sits right after the held pictures, so its position equals the number of
        // pictures held.
        tapCell((RecyclerView) screen.findViewById(R.id.photosLayout), held(screen).size());
        pickOption(1);
        open[0] = opened(screen, KLCZIMGAlbumActivity.class, KLCZConsts.ALBUMS_FLAG);
        // The album is told how many pictures the screen already holds, so it can keep the
        // combined total within its limit.
        assertEquals(held(screen).size(), open[0].intent.getIntExtra(KLCZIMGAlbumActivity.CODE_SELECTED_NUMBER, -1));
        KLCZIMGAlbumActivity album = launch(KLCZIMGAlbumActivity.class, open[0].intent).get();
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recyclerView_photoAlbum_content);
        // The album loads its pictures asynchronously, and its grid gets an adapter only once they
        // are read.
        waitUntil(() -> grid.getAdapter() != null);
        return album;
    }

    private static void sure(KLCZUploadTravelListActivity screen, KLCZIMGAlbumActivity album, IntentForResult open) {
        // The title bar's text action confirms the pick: the album finishes with RESULT_OK, and
        // its result is passed back to the screen.
        click(album, KLCZTitleBarView.ACTION_TEXT_ACTION);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    @Test
    public void albumShowsDevicePicturesNewestFirstAndSureReturnsThePicked() throws IOException {
        String old = picture("old", 100);
        String newest = picture("newest", 300);
        picture("mid", 200);
        KLCZUploadTravelListActivity screen = launch(KLCZUploadTravelListActivity.class, null).get();
        IntentForResult[] open = new IntentForResult[1];
        KLCZIMGAlbumActivity album = openAlbum(screen, open);
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recyclerView_photoAlbum_content);
        // The three pictures are inserted with times 100, 300 and 200, and the album lists them as
        // newest (300), mid (200), old (100). Tapping cells 0 and 2 picks newest and old, and both
        // the result and the screen keep that tap order.
        assertEquals(3, grid.getAdapter().getItemCount());
        tapCell(grid, 0);
        tapCell(grid, 2);
        sure(screen, album, open[0]);
        assertEquals(Arrays.asList(newest, old),
                shadowOf(album).getResultIntent().getStringArrayListExtra(KLCZIMGAlbumActivity.CODE_PHOTO_PATH_LIST));
        assertEquals(Arrays.asList(newest, old), held(screen));
    }

    @Test
    public void albumKeepsNineWithThoseHeldAndTheScreenDropsPicturesItHolds() throws IOException {
        List<String> p = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Picture p0 to p8 get modification times 0 to 8, so newest-first puts p8 in cell 0.
            p.add(picture("p" + i, i));
        }
        Intent intent = new Intent().putStringArrayListExtra(KLCZUploadTravelListActivity.IMGPATHLIST,
                new ArrayList<>(p.subList(0, 1)));
        KLCZUploadTravelListActivity screen = launch(KLCZUploadTravelListActivity.class, intent).get();
        IntentForResult[] open = new IntentForResult[1];
        KLCZIMGAlbumActivity album = openAlbum(screen, open);
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recyclerView_photoAlbum_content);
        // The screen already holds p0, and the total is capped at 9. Cells 0 to 7 therefore select
        // p8 down to p1, and the tap on cell 8 is refused with the maxPhotoCount toast.
        for (int cell = 0; cell < 9; cell++) {
            tapCell(grid, cell); // cell k shows p(8-k)
        }
        assertEquals(str(R.string.maxPhotoCount, 9), toast());
        tapCell(grid, 0);   // p8 dropped again
        // After dropping p8, p0 can be selected, because the album counts only the held number and
        // not which pictures are held.
        tapCell(grid, 8);   // p0, which the screen already holds
        sure(screen, album, open[0]);
        // On return the screen drops p0, which it already holds, and warns with
        // hava_selected_photo. It ends with p0 followed by p7 down to p1, 8 pictures in all.
        assertEquals(str(R.string.hava_selected_photo), toast());
        List<String> expected = new ArrayList<>(p.subList(0, 1));
        for (int i = 7; i >= 1; i--) {
            expected.add(p.get(i));
        }
        assertEquals(expected, held(screen));
    }

    @Test
    public void viewerPagesDeletesTheCurrentPictureAndBackReturnsTheRest() throws IOException {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("a", 1), picture("b", 2), picture("c", 3)));
        Intent intent = new Intent().putStringArrayListExtra(KLCZUploadTravelListActivity.IMGPATHLIST, paths);
        KLCZUploadTravelListActivity screen = launch(KLCZUploadTravelListActivity.class, intent).get();
        // Tapping a held picture, not the "add" cell, opens the viewer with request code 2 at that
        // picture's index.
        tapCell((RecyclerView) screen.findViewById(R.id.photosLayout), 1);
        IntentForResult open = opened(screen, KLCZIMGDetailActivity.class, 2);
        KLCZIMGDetailActivity viewer = launch(KLCZIMGDetailActivity.class, open.intent).get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager_detail_content);
        assertEquals(1, pager.getCurrentItem());
        // The title is the 1-based current page over the page count: page index 1 of 3 shows
        // "2/3".
        assertEquals("2/3", title(viewer));
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", title(viewer));
        // Deleting on the last page of three removes c, leaving a and b. The current page becomes
        // the second of two, so the title reads "2/2".
        click(viewer, KLCZTitleBarView.ACTION_DELETE);
        assertEquals("2/2", title(viewer));
        assertEquals(2, pager.getAdapter().getCount());

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Back returns result code 1 with the remaining paths, and the screen replaces its held
        // list with them.
        assertEquals(1, shadowOf(viewer).getResultCode());
        Intent rest = shadowOf(viewer).getResultIntent();
        assertEquals(paths.subList(0, 2), rest.getStringArrayListExtra(KLCZUploadTravelListActivity.IMGPATHLIST));
        shadowOf(screen).receiveResult(open.intent, 1, rest);
        assertEquals(paths.subList(0, 2), held(screen));
    }

    @Test
    public void headPictureFromTheAlbumIsCroppedUprightSavedAndUploaded() throws IOException {
        JsonObject guide = loginNewGuide("周导");
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "side.jpg");
        // The shot is written straight to disk with a 90-degree orientation tag and never added to
        // the media table, because the album's answer is supplied directly below.
        Files.write(shot.toPath(), jpeg(ExifInterface.ORIENTATION_ROTATE_90));
        KLCZUserInfoActivity profile = launch(KLCZUserInfoActivity.class, null).get();
        click(profile, R.id.headImgLayout);
        pickOption(1);
        IntentForResult toCrop = opened(profile, KLCZImageCropActivity.class, KLCZImageCropActivity.CODE_REQUEST_HEAD_PHOTO);
        KLCZImageCropActivity crop = launch(KLCZImageCropActivity.class, toCrop.intent).get();
        // The crop screen opens the album itself when it starts, so its request is there to be
        // answered.
        IntentForResult toAlbum = opened(crop, KLCZIMGAlbumActivity.class, KLCZConsts.ALBUMS_FLAG);
        shadowOf(crop).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                KLCZIMGAlbumActivity.CODE_PHOTO_PATH_LIST, new ArrayList<>(Arrays.asList(shot.getPath()))));
        idle();
        click(crop, R.id.select);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        String head = KLCZCommonUtils.getUserHeadImgPath();
        assertEquals(head, cropped.getStringExtra(KLCZImageCropActivity.CODE_RETURN_DATA_CROP));
        Bitmap saved = BitmapFactory.decodeFile(head);
        // The saved head picture is 300 by 300 pixels.
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The side shot turned upright: its left (red) half is now on top.
        assertTrue(isRed(saved.getPixel(20, 20)));
        assertTrue(isBlue(saved.getPixel(20, 280)));

        shadowOf(profile).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
        String akn = guide.get("akn").getAsString();
        // Once the profile gets the crop result, it uploads the head picture. The server's
        // logo_pics_id stays "0" until that upload has been recorded.
        waitUntil(() -> !"0".equals(post("/dy/refresh_status", "", akn).getAsJsonObject("dy_info").get("logo_pics_id").getAsString()));
        String id = post("/dy/refresh_status", "", akn).getAsJsonObject("dy_info").get("logo_pics_id").getAsString();
        assertEquals(id, KLCZConfig.getUserHeadImgId());
        JsonObject img = post("/file/download/img_info", "pics_id=" + id, akn).getAsJsonObject("img");
        // The uploaded image must be 300 pixels wide, the same as the saved crop.
        assertEquals(300, img.get("pic_w").getAsInt());
    }

    /** The check code, name and licence number that the earlier register steps leave in KLCZConfig. */
    private static String earlierSteps() {
        String tel = newPhone();
        // role_type=1 is sent just as the tests send it. The request time in the answer is stored
        // as the screens would store it, together with the code read from the SMS.
        JsonObject code = post("/sms/get_auth", "tel=" + tel + "&role_type=1", null);
        KLCZConfig.setPhoneNum(tel);
        KLCZConfig.setVerifyCode(smsCode(tel));
        KLCZConfig.setVerifyCodeTime(code.get("chk_code_time").getAsLong());
        KLCZConfig.setUserName("孙导");
        // The licence number is built from slices of the fresh phone, so each run uses a different
        // one.
        KLCZConfig.setGuideNo("D-" + tel.substring(3, 7) + "-" + tel.substring(5));
        // The token is cleared so that the registration below can be detected by a new token
        // appearing.
        KLCZConfig.setAccessToken("");
        return tel;
    }

    @Test
    public void licencePhotoFromTheCameraIsUploadedAndRegistersTheGuide() throws IOException {
        earlierSteps();
        KLCZRegisterVerifyInfoActivity2 verify = launch(KLCZRegisterVerifyInfoActivity2.class, null).get();
        click(verify, R.id.add_tourPhoto);
        pickOption(0);
        // Choosing the camera first asks for the CAMERA permission. Granting both permissions then
        // starts the crop screen for the licence photo.
        assertEquals(Manifest.permission.CAMERA, shadowOf(verify).getLastRequestedPermission().requestedPermissions[0]);
        verify.onRequestPermissionsResult(30, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult toCrop = opened(verify, KLCZImageCropActivity.class, KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO);
        KLCZImageCropActivity crop = launch(KLCZImageCropActivity.class, toCrop.intent).get();
        // The crop screen starts the camera with an image-capture intent whose EXTRA_OUTPUT URI
        // says where the shot must go.
        IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(KLCZConsts.TAKE_PHOTO_FLAG, camera.requestCode);
        // The camera app writes its shot where it was asked to, then answers.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            o.write(jpeg(ExifInterface.ORIENTATION_NORMAL));
        }
        // The answer carries no data; the crop screen reads the shot from the URI it gave the
        // camera.
        shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        click(crop, R.id.select);
        assertEquals(KLCZCommonUtils.getTourCardImgPath(),
                shadowOf(crop).getResultIntent().getStringExtra(KLCZImageCropActivity.CODE_RETURN_DATA_CROP));
        shadowOf(verify).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Once the screen holds a licence photo, the "add" button is hidden.
        assertEquals(View.GONE, verify.findViewById(R.id.add_tourPhoto).getVisibility());

        click(verify, R.id.tv_upload);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        // A successful upload stores the picture id in KLCZConfig and shows the upload_success
        // dialog. Confirming it registers the guide and starts KLCZHomeActivity.
        assertEquals(str(R.string.upload_success), dialogTitle());
        String picsId = KLCZConfig.getTourCardImgId();
        tapDialog(true);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(KLCZHomeActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
        deliverAsAndroid(KLCZConsts.REGISTER_SUCCESS, verify);
        assertTrue(verify.isFinishing());
        JsonObject info = post("/dy/refresh_status", "", KLCZConfig.getAccessToken()).getAsJsonObject("dy_info");
        // The server's profile must carry the uploaded picture's id and the name left by
        // earlierSteps.
        assertEquals(picsId, info.get("pics_id").getAsString());
        assertEquals("孙导", info.get("name").getAsString());
        int side = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.headImgSize);
        // The uploaded licence photo's width must equal the headImgSize dimension in pixels.
        assertEquals(side, post("/file/download/img_info", "pics_id=" + picsId, KLCZConfig.getAccessToken())
                .getAsJsonObject("img").get("pic_w").getAsInt());
    }

    @Test
    public void registerStepTwoWantsAPhotoAndReportsAFailedUpload() throws IOException {
        earlierSteps();
        KLCZRegisterVerifyInfoActivity2 verify = launch(KLCZRegisterVerifyInfoActivity2.class, null).get();
        click(verify, R.id.tv_upload);
        // Uploading with no photo chosen shows tip31 and sends nothing.
        assertEquals(str(R.string.tip31), toast());

        // Leaving the album without a pick closes the crop screen and adds nothing.
        click(verify, R.id.add_tourPhoto);
        pickOption(1);
        IntentForResult toCrop = opened(verify, KLCZImageCropActivity.class, KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO);
        KLCZImageCropActivity crop = launch(KLCZImageCropActivity.class, toCrop.intent).get();
        IntentForResult toAlbum = opened(crop, KLCZIMGAlbumActivity.class, KLCZConsts.ALBUMS_FLAG);
        // A cancelled album makes the crop screen finish at once. The cancelled crop result leaves
        // register step two without a photo, so tip31 appears again.
        shadowOf(crop).receiveResult(toAlbum.intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        shadowOf(verify).receiveResult(toCrop.intent, Activity.RESULT_CANCELED, null);
        click(verify, R.id.tv_upload);
        assertEquals(str(R.string.tip31), toast());

        // A picture the server turns down: the upload fails.
        click(verify, R.id.tourPicture);
        pickOption(1);
        toCrop = opened(verify, KLCZImageCropActivity.class, KLCZImageCropActivity.CODE_REQUEST_TOUR_CARD_PHOTO);
        // The crop step is skipped here: the test writes a JPEG where the crop would save it,
        // making sure the folder exists first, and hands step two a result with that path.
        KLCZCommonUtils.checkDirectory(KLCZCommonUtils.getImgPath());
        Files.write(new File(KLCZCommonUtils.getTourCardImgPath()).toPath(), jpeg(ExifInterface.ORIENTATION_NORMAL));
        shadowOf(verify).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent()
                .putExtra(KLCZImageCropActivity.CODE_RETURN_DATA_CROP, KLCZCommonUtils.getTourCardImgPath()));
        // For this context the server answers every upload with ret 2 and "busy". The finally
        // block removes the handler again, so later tests do not get it.
        server.http.createContext("/file/up_img", ex -> {
            byte[] busy = "{\"ret\":2,\"msg\":\"busy\"}".getBytes();
            ex.sendResponseHeaders(200, busy.length);
            ex.getResponseBody().write(busy);
            ex.close();
        });
        try {
            click(verify, R.id.tv_upload);
            waitUntil(() -> str(R.string.tip17).equals(toast()));
        } finally {
            server.http.removeContext("/file/up_img");
        }
        // After a failed upload, tip17 appears, no token is stored, and no dialog is left showing.
        assertTrue(KLCZConfig.getAccessToken().isEmpty());
        assertFalse(dialog().isShowing());
    }
}
