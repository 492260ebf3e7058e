/*
 * Drives the guide's account screens under Robolectric against a local HTTP server. Most tests
 * first log in a new guide through loginNewGuide, then launch activities, tap views, and check
 * both what the screens show and what the server reports afterwards. The private helpers do small
 * jobs: they read a TextView's text or an intent's target class, fetch the server's profile,
 * upload or download picture bytes, tap a home tile by its label, and decode a QR bitmap with
 * ZXing. Replies and screen updates arrive asynchronously. So assertions that depend on them first
 * wait with waitUntil or idle the main looper.
 */
package com.garvilor.dyapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZAboutActivity;
import com.garvilor.dyapp.activity.KLCZAddressManagerActivity;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.activity.KLCZFeedbackActivity;
import com.garvilor.dyapp.activity.KLCZGuidesRemindActivity;
import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZImageCropActivity;
import com.garvilor.dyapp.activity.KLCZLocalWebActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZRecommendActivity;
import com.garvilor.dyapp.activity.KLCZServiceAndFeedbackActivity;
import com.garvilor.dyapp.activity.KLCZUpdateUserInfoActivity;
import com.garvilor.dyapp.activity.KLCZUserInfoActivity;
import com.garvilor.dyapp.activity.fragment.KLCZHomeItemFragmen;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.MsgItem;
import com.garvilor.dyapp.receiver.MLJPushMessageReceiver;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZErWeiMaDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine, profile, head picture, log-out, about, feedback, reminders and the QR codes. */
public class SettingsTest extends DyTestBase {

    /**
     * Broadcast action that the test delivers to home and mine to close them on logout; the
     * receiver check after destroy also filters on it.
     */
    private static final String LOGOUT = "com.garvilor.dyapp.logoutSuccess";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Posts an empty body to /dy/refresh_status with the given access token and returns its
     * dy_info object, so assertions read the server's current profile rather than what the app has
     * cached.
     */
    private static JsonObject profile(String akn) {
        return post("/dy/refresh_status", "", akn).getAsJsonObject("dy_info");
    }

    /**
     * The path is relative to the working directory, so the tests must run from the module root;
     * the same bytes serve as both the uploaded and the cropped head picture.
     */
    private static byte[] picture() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/mipmap/tz1_dy_22_1.png"));
    }

    /**
     * Returns the raw bytes at a URL so they can be compared byte for byte with what was uploaded.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An operator upload of a picture to the stand-in, as the app's multipart upload sends it. */
    private static String uploadPicture(byte[] data) throws Exception {
        // The multipart body is written by hand, so the boundary b0 declared in the header must
        // match the --b0 delimiter and the closing --b0-- marker, or the file part cannot be split
        // out.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/file/up_img").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"h.png\"\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        try (InputStream in = c.getInputStream()) {
            // The reply's imgs array holds one entry per uploaded file; the pics_id of the first
            // entry is returned for use as logo_pics_id.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("imgs").get(0).getAsJsonObject().get("pics_id").getAsString();
        }
    }

    /** Taps a tile of the home grid by its label and returns the screen it starts. */
    private static Intent tapHomeTile(KLCZNewHomeActivity home, int title) {
        // Fragments whose view is still null have no grid laid out yet, so they are skipped.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof KLCZHomeItemFragmen && f.getView() != null) {
                GridView grid = (GridView) f.getView();
                for (int i = 0; i < grid.getCount(); i++) {
                    // Each tile is built fresh from the adapter instead of taken from the grid's
                    // children, so tiles that are not on screen can still be matched by their
                    // text1 label.
                    View tile = grid.getAdapter().getView(i, null, grid);
                    if (str(title).equals(((TextView) tile.findViewById(android.R.id.text1)).getText().toString())) {
                        // The click goes through the grid's item listener with both position and
                        // id set to i.
                        grid.performItemClick(tile, i, i);
                        return nextStarted(home);
                    }
                }
            }
        }
        // Reached only when no laid-out grid has a tile with that label.
        throw new AssertionError("no tile " + str(title));
    }

    /**
     * Copies the bitmap's ARGB pixels into one array, with the row stride equal to the width. It
     * feeds them to ZXing's QR reader as luminance and returns the decoded text. It throws if the
     * view does not hold a BitmapDrawable or if no code is found.
     */
    private static String decodeQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /**
     * The logout test swaps this service's active network through its shadow to simulate being
     * offline.
     */
    private static ConnectivityManager net() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void mineFromTheHomeShowsTheProfileCachesTheHeadPictureAndOpensItsRows() throws Exception {
        JsonObject guide = loginNewGuide("周导");
        String akn = guide.get("akn").getAsString();
        // The head picture is set on the server before any screen opens, so Mine has an image to
        // download and cache.
        String picId = uploadPicture(picture());
        post("/dy/edit_info", "logo_pics_id=" + picId, akn);
        KLCZNewHomeActivity home = launch(KLCZNewHomeActivity.class, null).get();
        // The intent started by the home tile labelled item7 is the one used to launch Mine, which
        // proves that the tile leads there.
        KLCZMineActivity mine = launch(KLCZMineActivity.class, tapHomeTile(home, R.string.item7)).get();
        // Volley's image loader hands its answers over after a short delay on the main looper.
        waitUntil(() -> {
            // Each pass advances the main looper by 50 ms so the delayed image delivery can run,
            // then checks for the cached file at the head image path.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return KLCZCommonUtils.isFileExist(KLCZCommonUtils.getUserHeadImgPath());
        });
        assertEquals("周导", text(mine, R.id.userName));
        assertEquals(profile(akn).get("cert_id").getAsString(), text(mine, R.id.guideNo));
        assertEquals(picId, KLCZConfig.getUserHeadImgId());

        // Changing the name only on the server shows that onRefresh fetches the profile again
        // rather than reusing cached values.
        post("/dy/edit_info", "name=周大导", akn);
        mine.onRefresh();
        waitUntil(() -> "周大导".equals(text(mine, R.id.userName)));

        ListView rows = (ListView) mine.findViewById(R.id.list);
        // Rows are listed in the order they appear from position 0, and the loop relies on exactly
        // this order of five rows.
        Class<?>[] opens = {KLCZAddressManagerActivity.class, KLCZBindBankCardActivity.class,
                KLCZRecommendActivity.class, KLCZAboutActivity.class, KLCZServiceAndFeedbackActivity.class};
        for (int i = 0; i < opens.length; i++) {
            rows.performItemClick(null, i, i);
            assertEquals(opens[i].getName(), name(nextStarted(mine)));
        }
        click(mine, R.id.userInfoLayout);
        assertEquals(KLCZUserInfoActivity.class.getName(), name(nextStarted(mine)));

        // With an empty access token, a newly launched Mine is expected to start login and finish
        // itself.
        KLCZConfig.setAccessToken("");
        KLCZMineActivity out = launch(KLCZMineActivity.class, null).get();
        assertEquals(KLCZLoginActivity.class.getName(), name(nextStarted(out)));
        assertTrue(out.isFinishing());
    }

    @Test
    public void profileUploadsANewHeadPictureAndLogsOutClosingHomeAndMine() throws Exception {
        JsonObject guide = loginNewGuide("吴导");
        String akn = guide.get("akn").getAsString();
        ActivityController<KLCZNewHomeActivity> homeScreen = launch(KLCZNewHomeActivity.class, null);
        ActivityController<KLCZMineActivity> mineScreen = launch(KLCZMineActivity.class, null);
        KLCZNewHomeActivity home = homeScreen.get();
        KLCZMineActivity mine = mineScreen.get();
        // Waiting until the stored user name matches means the profile load has finished, so the
        // profile screen opened next has data to show.
        waitUntil(() -> "吴导".equals(KLCZConfig.getUserName()));
        click(mine, R.id.userInfoLayout);
        KLCZUserInfoActivity info = launch(KLCZUserInfoActivity.class, nextStarted(mine)).get();
        assertEquals("吴导", ((TextView) info.findViewById(R.id.userName).findViewById(R.id.data)).getText().toString());
        assertEquals(str(R.string.male), ((TextView) info.findViewById(R.id.sex).findViewById(R.id.data)).getText().toString());
        assertEquals(guide.get("tel").getAsString(), ((TextView) info.findViewById(R.id.phoneNum).findViewById(R.id.data)).getText().toString());

        click(info, R.id.headImgLayout);
        ((ListView) dialog().findViewById(R.id.dialogplus_list)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(KLCZImageCropActivity.class.getName(), name(crop.intent));
        assertEquals(1, crop.requestCode);
        // The crop is simulated: the test creates the image directory and writes the picture to
        // the head image path itself, then returns RESULT_OK for the request, which makes the
        // profile screen upload that file.
        byte[] cropped = picture();
        KLCZCommonUtils.checkDirectory(KLCZCommonUtils.getImgPath());
        Files.write(Paths.get(KLCZCommonUtils.getUserHeadImgPath()), cropped);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The server reports "0" as logo_pics_id until the upload is recorded, so the loop polls
        // until that value changes.
        waitUntil(() -> !"0".equals(profile(akn).get("logo_pics_id").getAsString()));
        assertEquals(KLCZConfig.getUserHeadImgId(), profile(akn).get("logo_pics_id").getAsString());
        // The stored URL must serve exactly the cropped bytes.
        assertArrayEquals(cropped, download(profile(akn).get("logo_pics_url").getAsString()));

        // Logout is first tried with no active network and must show the tip46 toast; the saved
        // network info is then restored so the second attempt reaches the tip28 confirmation
        // dialog.
        NetworkInfo online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
        click(info, R.id.logout);
        assertEquals(str(R.string.tip46), toast());
        shadowOf(net()).setActiveNetworkInfo(online);
        click(info, R.id.logout);
        assertEquals(str(R.string.tip28), dialogTitle());
        // Confirming clears the access token and user id, starts login and finishes the profile
        // screen.
        tapDialog(true);
        waitUntil(() -> KLCZConfig.getAccessToken().isEmpty());
        assertEquals("", KLCZConfig.getUserId());
        assertEquals(KLCZLoginActivity.class.getName(), name(nextStarted(info)));
        assertTrue(info.isFinishing());
        // The logout broadcast is delivered to home and mine here, and both must finish in
        // response.
        deliverAsAndroid(LOGOUT, home, mine);
        assertTrue(home.isFinishing());
        assertTrue(mine.isFinishing());
        // Destroyed, the home and mine let go of their logout and push receivers.
        homeScreen.pause().stop().destroy();
        mineScreen.pause().stop().destroy();
        // No registered receiver may still filter on the logout action or on the push message
        // action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction(LOGOUT) || w.intentFilter.hasAction(MLJPushMessageReceiver.JPUSH_MSG_RECV_ACTION)));
        // The old token's profile call must now answer with ret 90.
        assertEquals(90, post("/dy/refresh_status", "", akn).get("ret").getAsInt());
    }

    @Test
    public void editedFieldReachesTheBackend() {
        String akn = loginNewGuide("郑导").get("akn").getAsString();
        Intent intent = new Intent();
        // The edit screen takes the field kind and its current value as extras; here the kind is
        // the user name, which is prefilled into updateInfo.
        intent.putExtra(KLCZUpdateUserInfoActivity.USERUPDATEINFOTYPE, KLCZUpdateUserInfoActivity.UPDATEUSERNAME);
        intent.putExtra(KLCZUpdateUserInfoActivity.USERUPDATEINFO, "郑导");
        KLCZUpdateUserInfoActivity edit = launch(KLCZUpdateUserInfoActivity.class, intent).get();
        assertEquals("郑导", text(edit, R.id.updateInfo));
        type(edit, R.id.updateInfo, "郑小导");
        // The title bar's text action saves the edit, and the test polls the server until the new
        // name appears.
        click(edit, KLCZTitleBarView.ACTION_TEXT_ACTION);
        waitUntil(() -> "郑小导".equals(profile(akn).get("name").getAsString()));
    }

    @Test
    public void aboutShowsTheVersionAndAgreementAndTenTapsUploadTheLog() throws Exception {
        String uid = loginNewGuide("钱导").get("uid").getAsString();
        KLCZAboutActivity about = launch(KLCZAboutActivity.class, null).get();
        // The version label is "v" followed by the build's version name.
        assertEquals("v" + BuildConfig.VERSION_NAME, text(about, R.id.version));
        click(about, R.id.serviceProto);
        Intent web = nextStarted(about);
        assertEquals(KLCZLocalWebActivity.class.getName(), name(web));
        assertEquals("usage_sa.html", web.getStringExtra("web_name"));

        // The server's logs state maps a uid to the uploaded archive bytes; the test reads it
        // while tapping.
        Map<String, byte[]> logs = server.state("logs", null);
        for (int tap = 1; tap <= 10; tap++) {
            click(about, R.id.garvilorIcon);
            // Countdown toasts appear only at taps 5 and 9 and show the taps left: 10 - 5 = 5 and
            // 10 - 9 = 1.
            if (tap == 5 || tap == 9) {
                assertEquals(str(R.string.tip43, 10 - tap), toast());
            }
            // No upload may arrive before the tenth tap.
            assertFalse(logs.containsKey(uid) && tap < 10);
        }
        waitUntil(() -> logs.containsKey(uid));
        // The upload is a zip archive whose first entry is named garviLor.log.
        assertEquals("garviLor.log", new ZipInputStream(new ByteArrayInputStream(logs.get(uid))).getNextEntry().getName());
    }

    @Test
    public void serviceRowCallsAndFeedbackIsSentOrAskedFor() {
        loginNewGuide("孙导");
        KLCZServiceAndFeedbackActivity service = launch(KLCZServiceAndFeedbackActivity.class, null).get();
        click(service, R.id.phoneCustomerService);
        Intent dial = nextStarted(service);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The customer service row opens the dialer with this number instead of placing the call.
        assertEquals("tel:400-000-0000", dial.getDataString());
        click(service, R.id.feedback);
        KLCZFeedbackActivity feedback = launch(KLCZFeedbackActivity.class, nextStarted(service)).get();

        // Sending with an empty remark is refused with the tip42 toast.
        click(feedback, KLCZTitleBarView.ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip42), toast());
        // The surrounding spaces are typed on purpose, because the server must receive the trimmed
        // text.
        type(feedback, R.id.remark, " 希望增加团队统计 ");
        click(feedback, KLCZTitleBarView.ACTION_TEXT_ACTION);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(str(R.string.tip16), dialogTitle());
        // Answering the tip16 dialog with false still closes the feedback screen.
        tapDialog(false);
        assertTrue(feedback.isFinishing());
        Map<String, List<String>> sent = server.state("feedback", null);
        // Sent feedback is kept per user id in the server state, and its first entry is checked.
        assertEquals("希望增加团队统计", sent.get(KLCZConfig.getUserId()).get(0));
    }

    @Test
    public void reminderAndPlatformNoticeShowTheirTitleAndContent() {
        // No login is needed, because this screen only renders the MsgItem passed as the message
        // extra.
        MsgItem msg = new MsgItem();
        // Type 2 yields the guide_remind title with the head image shown.
        msg.mType = "2";
        msg.mTitle = "集合提醒";
        msg.mContent = "明早八点酒店大堂集合";
        KLCZGuidesRemindActivity remind = launch(KLCZGuidesRemindActivity.class, new Intent().putExtra("message", msg)).get();
        assertEquals(str(R.string.guide_remind), text(remind, R.id.title_bar_title));
        assertEquals(View.VISIBLE, remind.findViewById(R.id.userHeadImg).getVisibility());
        assertEquals("集合提醒", text(remind, R.id.import_remind_title));
        assertEquals("明早八点酒店大堂集合", text(remind, R.id.import_remind_content));

        // The same MsgItem is reused with only its type changed; type 3 switches the title to
        // platformInfo and hides the head image.
        msg.mType = "3";
        KLCZGuidesRemindActivity notice = launch(KLCZGuidesRemindActivity.class, new Intent().putExtra("message", msg)).get();
        assertEquals(str(R.string.platformInfo), text(notice, R.id.title_bar_title));
        assertEquals(View.GONE, notice.findViewById(R.id.userHeadImg).getVisibility());
    }

    @Test
    public void inviteFriendsShowsTheGuidesPromoCodeStoredByTheHome() throws Exception {
        String akn = loginNewGuide("冯导").get("akn").getAsString();
        JsonObject promo = post("/promo/query_link", "", akn);
        // Launching the new home is what stores the dy promo link, so Mine is opened only once
        // that link is non-empty.
        launch(KLCZNewHomeActivity.class, null);
        waitUntil(() -> !KLCZConfig.getDyPromoLink().isEmpty());
        KLCZMineActivity mine = launch(KLCZMineActivity.class, null).get();
        ((ListView) mine.findViewById(R.id.list)).performItemClick(null, 2, 2);
        KLCZRecommendActivity invite = launch(KLCZRecommendActivity.class, nextStarted(mine)).get();
        assertEquals(promo.get("dy_promo_word").getAsString(), text(invite, R.id.promoWord));
        // The QR image must encode exactly the server's dy_promo_link.
        assertEquals(promo.get("dy_promo_link").getAsString(), decodeQr((ImageView) invite.findViewById(R.id.erweima)));
    }

    @Test
    public void qrDialogOfTheGroupScreenShowsTheTouristsPromoLink() throws Exception {
        String akn = loginNewGuide("陈导").get("akn").getAsString();
        JsonObject promo = post("/promo/query_link", "", akn);
        KLCZHomeActivity home = launch(KLCZHomeActivity.class, null).get();
        // The group screen stores the yk promo link, and its title bar QR action must open
        // KLCZErWeiMaDialog showing yk_promo_word and a QR code of yk_promo_link.
        waitUntil(() -> !KLCZConfig.getYkPromoLink().isEmpty());
        click(home, KLCZTitleBarView.ACTION_ERWEICODE);
        assertTrue(dialog() instanceof KLCZErWeiMaDialog);
        assertEquals(promo.get("yk_promo_word").getAsString(), ((TextView) dialog().findViewById(R.id.promoWord)).getText().toString());
        assertEquals(promo.get("yk_promo_link").getAsString(), decodeQr((ImageView) dialog().findViewById(R.id.erweima)));
    }
}
