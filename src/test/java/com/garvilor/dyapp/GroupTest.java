/*
 * Robolectric tests that drive the guide's group screens and the tab home against the backend
 * served by the base class, and check the screens against what the backend then holds. The helpers
 * set up data over HTTP before a screen opens: group() applies for a group and may post a staff
 * review, uploaded() pushes files through the app's own uploader, and tuans() reads the guide's
 * groups back, newest first. Each test logs in a new guide first, because akn() and every
 * guide-side post use that login's token. Screens are started with launch(), clicked, and then
 * given time with idle() or waitUntil() before views, started intents, toasts and dialogs are
 * checked.
 */
package com.garvilor.dyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZAddCustomerActivity;
import com.garvilor.dyapp.activity.KLCZBaiduMapActivity;
import com.garvilor.dyapp.activity.KLCZCustomerInfoActivity;
import com.garvilor.dyapp.activity.KLCZDisplayTravelListActivity;
import com.garvilor.dyapp.activity.KLCZEditNoticeAndRemindActivity;
import com.garvilor.dyapp.activity.KLCZGroupManagerActivity;
import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZIMGDetailActivity;
import com.garvilor.dyapp.activity.KLCZUploadTravelListActivity;
import com.garvilor.dyapp.activity.KLCZUserInfoActivity;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.activity.KLCZAboutActivity;
import com.garvilor.dyapp.activity.fragment.KLCZGroupInfoEmptyFragment;
import com.garvilor.dyapp.activity.fragment.KLCZGroupInfoRunningFragment;
import com.garvilor.dyapp.activity.fragment.KLCZMineFragment;
import com.garvilor.dyapp.activity.fragment.KLCZOnlineMallFragment;
import com.garvilor.dyapp.activity.fragment.KLCZWalletFragment;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.net.protos.MLUploadImage;
import com.garvilor.dyapp.receiver.MLJPushMessageReceiver;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour groups (list, create, re-apply, delete, disband, open, itinerary) and the older tab home. */
public class GroupTest extends DyTestBase {

    /**
     * Millisecond constants for group times. For example, 40 * DAY + NOON is 3,499,200,000 ms:
     * midday of day 40 after the epoch in UTC, so the formatted calendar day is the same in any
     * zone within twelve hours of UTC.
     */
    private static final long DAY = 86400000L, NOON = DAY / 2;

    /**
     * Read on every call rather than cached, because refusedOnceThenSent swaps the stored token
     * and later posts must use whatever is current.
     */
    private static String akn() {
        return KLCZConfig.getAccessToken();
    }

    /**
     * Runs the main looper's tasks that are due now. Delayed tasks stay queued, so waits on
     * network replies still go through waitUntil.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guide's groups as the stand-in holds them, newest first. */
    private static JsonArray tuans() {
        // Callers take element 0 as the group just added, so they depend on this newest-first
        // order.
        return post("/tuan/list", "", akn()).getAsJsonArray("tuans");
    }

    /** A group applied for with these pictures, then given this status by the staff (1: left under review). */
    private static String group(String picsIds, int status, String review) {
        // Posted with the guide's token, so the group belongs to the logged-in guide. picsIds is a
        // comma list of picture ids.
        post("/tuan/add", "pics_ids=" + picsIds, akn());
        // The id comes from the list because the add reply is not read; this is correct only while
        // no other group was added in between.
        String id = tuans().get(0).getAsJsonObject().get("tuan_id").getAsString();
        // Status 1 is the state an application starts in, so it needs no review call. The tests
        // use 10 for rejected, 20 for approved and 30 for running.
        if (status != 1) {
            // The review endpoint is posted with no token. Extra fields are appended as given, so
            // review must be empty or start with "&", for example "&memo=..." or "&tuan_no=T-3".
            post("/operator/tuan/review", "tuan_id=" + id + "&status=" + status + review, null);
        }
        return id;
    }

    /** A real picture file, as the camera or the album leaves one. */
    private static String picture(String path) throws IOException {
        File f = new File(path);
        // The camera path handed out by the app may point into a folder that does not exist yet,
        // so the parents are created before writing.
        f.getParentFile().mkdirs();
        // A real 8x6 PNG, so any code that decodes or uploads the file sees a valid image.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    private static String picture() throws IOException {
        // nanoTime in the name gives each call its own file in the cache folder, so several
        // pictures in one test never overwrite each other.
        return picture(RuntimeEnvironment.getApplication().getCacheDir() + "/p" + System.nanoTime() + ".png");
    }

    /** Picture ids the stand-in keeps for these files, uploaded as the app uploads them. */
    private static String uploaded(String... paths) {
        // Each path gets its own uploader, and the loop waits until that uploader has an answer
        // before moving to the next file. The ids are then joined with commas, so two files give
        // "idA,idB", the same format group() posts as pics_ids.
        List<String> ids = new ArrayList<>();
        for (String p : paths) {
            MLUploadImage up = new MLUploadImage();
            up.UploadImage(new Handler(), p);
            // The reply arrives on another thread, so this polls until mImgs is filled and then
            // takes its first entry's id.
            waitUntil(() -> !up.mImgs.isEmpty());
            ids.add(up.mImgs.get(0).mPicsId);
        }
        return String.join(",", ids);
    }

    /** Taps a row of the open photo menu: 0 camera, 1 album, 2 cancel. */
    private static void pickOption(int position) {
        ((ListView) dialog().findViewById(R.id.dialogplus_list)).performItemClick(null, position, position);
        // Lets the dialog close and any intent or permission request the choice triggers be posted
        // before the caller inspects them.
        idle();
    }

    /** Answers the album the screen opened with these paths. */
    private static void albumReturns(Activity a, String... paths) {
        // Checks that the screen really started the album with the album request code before
        // faking its reply.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(KLCZConsts.ALBUMS_FLAG, album.requestCode);
        // The reply carries the chosen files under "PHOTO_PATH_LIST", in the order given, so a
        // test can include a duplicate to see how it is handled.
        Intent data = new Intent().putStringArrayListExtra("PHOTO_PATH_LIST", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, data);
    }

    private static <T extends View> T laidOut(T v) {
        // Robolectric does no layout by itself, so lists have no child views until they are
        // measured and laid out. A fixed 720 by 5000 size is tall enough for every row used here
        // to become a child.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 5000);
        return v;
    }

    /** The group manager's list once its reply is in, laid out. */
    private static ListView groupList(KLCZGroupManagerActivity gm, int rows) {
        ListView list = (ListView) gm.findViewById(R.id.accessList);
        // The adapter count is two above the number of groups, so rows = 4 waits for a count of 6.
        // Waiting for the content container as well skips the empty and offline states.
        waitUntil(() -> list.getAdapter().getCount() - 2 == rows && gm.findViewById(R.id.contentContainer).isShown());
        return laidOut(list);
    }

    /** Row i of a list below its one header. */
    private static View row(ListView list, int i) {
        // Children exist only for visible rows, and child 0 is the header. For row 0 with nothing
        // scrolled, this gives child 0 + 1 - 0 = 1.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static KLCZGroupManagerActivity manager() {
        return launch(KLCZGroupManagerActivity.class, null).get();
    }

    /** The home as the group manager starts it. */
    private static ActivityController<KLCZHomeActivity> home() {
        // TAB_FLAG "0" selects the group tab, the same value the manager sends when a group is
        // opened.
        return startHome(new Intent().putExtra(KLCZHomeActivity.TAB_FLAG, "0"));
    }

    private static ActivityController<KLCZHomeActivity> startHome(Intent intent) {
        ActivityController<KLCZHomeActivity> c = launch(KLCZHomeActivity.class, intent);
        // Fragment transactions from onCreate are committed by the looper, so shown() is correct
        // only after this idle.
        idle();
        return c;
    }

    /** The tab fragments now shown. */
    private static List<Class<?>> shown(FragmentActivity a) {
        // Tab switching hides fragments rather than removing them, so the visible tab is the one
        // that is both added and not hidden.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    /**
     * Returns the first fragment of that class, or null if the class is absent. The last test uses
     * this to compare instances.
     */
    private static Fragment tab(FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    @Test
    public void tabHomeSwitchesTabsByClickAndFlagExitsOnDoubleBackAndClosesOnLogout() {
        // Each test starts from a freshly registered guide, so the backend holds no groups for it.
        loginNewGuide("赵导");
        // A promo link is stored before the home opens. The wait below expects the home to have
        // loaded a promo word that starts with the guide's name.
        KLCZConfig.setDyPromoLink("http://old/link");
        ActivityController<KLCZHomeActivity> c = home();
        KLCZHomeActivity home = c.get();
        // Runs the pause and resume path. After it, the current group id must read "0", the value
        // a guide with no group gets.
        c.pause().resume();
        waitUntil(() -> "0".equals(KLCZConfig.getCurrShowTuanId()) && KLCZConfig.getDyPromoWord().startsWith("赵导"));
        assertEquals(Collections.singletonList(KLCZGroupInfoEmptyFragment.class), shown(home));
        // A new intent to the running home, with TAB_FLAG "3", switches to the mine tab without a
        // relaunch.
        c.newIntent(new Intent().putExtra(KLCZHomeActivity.TAB_FLAG, "3"));
        idle();
        assertEquals(Collections.singletonList(KLCZMineFragment.class), shown(home));
        click(home, R.id.onlinemall);
        assertEquals(Collections.singletonList(KLCZOnlineMallFragment.class), shown(home));
        click(home, R.id.wallet);
        assertEquals(Collections.singletonList(KLCZWalletFragment.class), shown(home));
        click(home, R.id.homepage);
        assertEquals(Collections.singletonList(KLCZGroupInfoEmptyFragment.class), shown(home));

        // Logging out from the user info screen finishes that screen. The LOGOUT_SUCCESS broadcast
        // is then handed to the home, which must finish too.
        click(home, R.id.userInfoLayout);
        KLCZUserInfoActivity info = launch(KLCZUserInfoActivity.class, nextStarted(home)).get();
        click(info, R.id.logout);
        tapDialog(true);
        waitUntil(info::isFinishing);
        deliverAsAndroid(KLCZConsts.LOGOUT_SUCCESS, home);
        assertTrue(home.isFinishing());
        c.pause().stop().destroy();
        // After destroy, no receiver for logout or for the push action may stay registered with
        // the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w ->
                w.intentFilter.hasAction(KLCZConsts.LOGOUT_SUCCESS) || w.intentFilter.hasAction(MLJPushMessageReceiver.JPUSH_MSG_RECV_ACTION)));

        KLCZHomeActivity again = home().get();
        assertEquals(Collections.singletonList(KLCZGroupInfoEmptyFragment.class), shown(again));
        // The first back press only shows the toast and keeps the home open. A second press right
        // after it finishes the home.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(again.isFinishing());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void tabHomeKeepsItsTabWhenRecreated() {
        loginNewGuide("钱导");
        ActivityController<KLCZHomeActivity> c = home();
        waitUntil(() -> "0".equals(KLCZConfig.getCurrShowTuanId()));
        click(c.get(), R.id.mine);
        // The selected tab must survive recreation, and the group tab button must still work
        // afterwards.
        c.recreate();
        idle();
        assertEquals(Collections.singletonList(KLCZMineFragment.class), shown(c.get()));
        click(c.get(), R.id.homepage);
        assertEquals(Collections.singletonList(KLCZGroupInfoEmptyFragment.class), shown(c.get()));
    }

    @Test
    public void myGroupsListByStatusOrShowNoneAndReloadAfterOffline() {
        loginNewGuide("钱导");
        KLCZHomeActivity home = home().get();
        click(home, R.id.mine);
        click(home, R.id.myGroupLayout);
        ActivityController<KLCZGroupManagerActivity> c = launch(KLCZGroupManagerActivity.class, nextStarted(home));
        KLCZGroupManagerActivity gm = c.get();
        // A new guide has no groups, so the no-group view shows and the list stays hidden.
        waitUntil(() -> gm.findViewById(R.id.view_no_tuan).isShown());
        assertFalse(gm.findViewById(R.id.accessList).isShown());

        // Four groups, one per status: under review, rejected with a memo, approved with agency
        // and start time, and running. The list shows them newest first, so row 0 is the running
        // one.
        group("1", 1, "");
        group("2", 10, "&memo=行程单看不清");
        group("3", 20, "&tuan_no=T-20&travel_agency_name=远方旅行社&begin_time=" + (40 * DAY + NOON));
        group("4", 30, "&tuan_no=T-30");
        ConnectivityManager cm = (ConnectivityManager) gm.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, resuming shows the tip46 toast and the offline view in place of
        // the content.
        shadowOf(cm).setActiveNetworkInfo(null);
        c.pause().resume();
        assertEquals(str(R.string.tip46), toast());
        assertTrue(gm.findViewById(R.id.view_no_conn).isShown());
        assertFalse(gm.findViewById(R.id.contentContainer).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored before reload, so the list now loads all four rows.
        click(gm, R.id.reload);
        ListView list = groupList(gm, 4);
        assertFalse(gm.findViewById(R.id.view_no_tuan).isShown());
        // Row 0 (status 30) gets the travelRunning label and row 1 (status 20) gets compareTravel.
        // Row 1 also shows its agency, group number and the start day from 40 * DAY + NOON.
        assertEquals(str(R.string.travelRunning), text(row(list, 0), R.id.groupFlag));
        assertEquals(str(R.string.compareTravel), text(row(list, 1), R.id.groupFlag));
        assertEquals("远方旅行社", text(row(list, 1), R.id.tourGroupName));
        assertEquals("T-20", text(row(list, 1).findViewById(R.id.view_groupNo), R.id.data));
        assertEquals("1970-02-10", text(row(list, 1), R.id.date));
        assertEquals("行程单看不清", text(row(list, 2), R.id.memo));
        assertEquals(str(R.string.examine_review_running), text(row(list, 3), R.id.itineraryStatus));
    }

    @Test
    public void newGroupFromCameraAndAlbumPicturesIsUploadedAndListedUnderReview() throws IOException {
        loginNewGuide("孙导");
        KLCZHomeActivity home = home().get();
        waitUntil(() -> "0".equals(KLCZConfig.getCurrShowTuanId()));
        click(home, R.id.iv_createGroup);
        // The camera needs a runtime permission. The request is answered as granted, and only then
        // does the home start the camera for a result.
        pickOption(0);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(KLCZConsts.TAKE_PHOTO_FLAG, camera.requestCode);
        // The camera returns OK with no data. The home then starts the upload screen with the path
        // it chose, and the test writes a real picture at that path.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent toUpload = nextStarted(home);
        String shot = picture(toUpload.getStringArrayListExtra("select_Img_path_list").get(0));

        KLCZUploadTravelListActivity up = launch(KLCZUploadTravelListActivity.class, toUpload).get();
        RecyclerView grid = laidOut((RecyclerView) up.findViewById(R.id.photosLayout));
        // With one picture, adapter position 1 is the cell after it; tapping it opens the photo
        // menu, where option 1 picks the album.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        pickOption(1);
        String p2 = picture(), p3 = picture();
        // The album returns two new files and the camera shot again. The duplicate gets the
        // hava_selected_photo toast and is dropped, so 3 pictures plus one extra cell make 4
        // items.
        albumReturns(up, p2, shot, p3);
        assertEquals(str(R.string.hava_selected_photo), toast());
        assertEquals(4, grid.getAdapter().getItemCount());
        laidOut(grid).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(KLCZIMGDetailActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer answers with result code 1 and a list that lacks p3. The grid follows that
        // list: 2 pictures plus the extra cell make 3.
        shadowOf(up).receiveResult(viewer.intent, 1, new Intent().putStringArrayListExtra("select_Img_path_list", new ArrayList<>(Arrays.asList(shot, p2))));
        assertEquals(3, grid.getAdapter().getItemCount());

        // The title bar action uploads the pictures and applies. The new group must have status 1
        // and exactly the 2 remaining picture ids.
        click(up, KLCZTitleBarView.ACTION_TEXT_ACTION);
        waitUntil(up::isFinishing);
        JsonObject made = tuans().get(0).getAsJsonObject();
        assertEquals(1, made.get("tuan_status_value").getAsInt());
        assertEquals(2, made.get("apply_pics_id").getAsString().split(",").length);
        Intent toList = nextStarted(up);
        assertEquals(KLCZGroupManagerActivity.class.getName(), toList.getComponent().getClassName());
        ListView list = groupList(launch(KLCZGroupManagerActivity.class, toList).get(), 1);
        assertEquals(str(R.string.examine_review_running), text(row(list, 0), R.id.itineraryStatus));

        // Without pictures, the action only shows the toast and adds no group, so the count stays
        // at 1.
        KLCZUploadTravelListActivity none = launch(KLCZUploadTravelListActivity.class, null).get();
        click(none, KLCZTitleBarView.ACTION_TEXT_ACTION);
        assertEquals("请上传行程单", toast());
        assertEquals(1, tuans().size());
    }

    @Test
    public void leavingMidUploadSendsEachPictureOnceAndARefusedGroupIsSentAgain() throws IOException {
        loginNewGuide("卫导");
        ActivityController<KLCZUploadTravelListActivity> c = launch(KLCZUploadTravelListActivity.class, new Intent()
                .putStringArrayListExtra(KLCZUploadTravelListActivity.IMGPATHLIST, new ArrayList<>(Arrays.asList(picture(), picture()))));
        c.get().findViewById(KLCZTitleBarView.ACTION_TEXT_ACTION).performClick();
        // The loading text for picture 2 of 2, which shows once the first picture is done.
        String second = String.format(str(R.string.loading_itinerary), 2, 2);
        // One message at a time, to leave while the second picture is on its way.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time and fails after 15 seconds if the dialog never
        // reaches the second picture.
        long end = System.currentTimeMillis() + 15000;
        while (!second.equals(text(dialog().getWindow().getDecorView(), R.id.loadingText))) {
            assertTrue(System.currentTimeMillis() < end);
            main.runOneTask();
        }
        // Pausing and resuming mid-upload must not resend pictures, so the group ends with exactly
        // 2 ids.
        c.pause().resume();
        waitUntil(c.get()::isFinishing);
        assertEquals(2, tuans().get(0).getAsJsonObject().get("apply_pics_id").getAsString().split(",").length);

        // A one-picture upload refused once and then sent makes a second group, so nothing from
        // the refused try is counted twice.
        refusedOnceThenSent(launch(KLCZUploadTravelListActivity.class, new Intent()
                .putStringArrayListExtra(KLCZUploadTravelListActivity.IMGPATHLIST, new ArrayList<>(Arrays.asList(picture())))).get());
        assertEquals(2, tuans().size());
    }

    /** Sends the pictures with an expired login, which the backend refuses; the button stays on for a try that goes through. */
    private static void refusedOnceThenSent(KLCZUploadTravelListActivity up) {
        // The real token is kept aside so it can be restored after the refused attempt.
        String akn = akn();
        KLCZConfig.setAccessToken("expired");
        click(up, KLCZTitleBarView.ACTION_TEXT_ACTION);
        waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
        // After the refusal toast, the action button must still be enabled, or the retry below
        // would have nothing to press.
        assertTrue(up.findViewById(KLCZTitleBarView.ACTION_TEXT_ACTION).isEnabled());
        KLCZConfig.setAccessToken(akn);
        click(up, KLCZTitleBarView.ACTION_TEXT_ACTION);
        waitUntil(up::isFinishing);
    }

    @Test
    public void rejectedGroupIsReappliedWithNewPicturesAndAPlainNewGroupIsNoReapply() throws IOException {
        loginNewGuide("李导");
        // A rejected group with a memo. Its id must come back unchanged after the re-apply.
        String rejected = group("9", 10, "&memo=缺少行程");
        KLCZGroupManagerActivity gm = manager();
        ListView list = groupList(gm, 1);
        // The re-add menu is opened and cancelled (option 2). A later plain add from btnAddGroup
        // must then carry no READDITINERARY id from that cancelled attempt.
        row(list, 0).findViewById(R.id.readdTravelList).performClick();
        pickOption(2);
        click(gm, R.id.btnAddGroup);
        pickOption(1);
        String p = picture();
        albumReturns(gm, p);
        assertNull(nextStarted(gm).getStringExtra(KLCZUploadTravelListActivity.READDITINERARY));

        // This time the re-add goes through the album, so the upload screen is told which group to
        // re-apply.
        row(list, 0).findViewById(R.id.readdTravelList).performClick();
        pickOption(1);
        albumReturns(gm, p);
        Intent toUpload = nextStarted(gm);
        assertEquals(rejected, toUpload.getStringExtra(KLCZUploadTravelListActivity.READDITINERARY));
        KLCZUploadTravelListActivity up = launch(KLCZUploadTravelListActivity.class, toUpload).get();
        refusedOnceThenSent(up);
        // The re-apply updates the same group: there is still one group, with the same id, status
        // back to 1, and new picture ids in place of "9".
        assertEquals(1, tuans().size());
        JsonObject again = tuans().get(0).getAsJsonObject();
        assertEquals(rejected, again.get("tuan_id").getAsString());
        assertEquals(1, again.get("tuan_status_value").getAsInt());
        assertFalse("9".equals(again.get("apply_pics_id").getAsString()));
        ListView relisted = groupList(launch(KLCZGroupManagerActivity.class, nextStarted(up)).get(), 1);
        assertEquals(str(R.string.examine_review_running), text(row(relisted, 0), R.id.itineraryStatus));
    }

    @Test
    public void groupsUnderReviewOrRejectedAreDeletedAndApprovedOnesDisbanded() {
        loginNewGuide("周导");
        String reviewing = group("1", 1, "");
        group("2", 10, "");
        group("3", 20, "&tuan_no=T-3");
        KLCZGroupManagerActivity gm = manager();
        ListView list = groupList(gm, 3);

        ((ViewGroup) ((ViewGroup) row(list, 2)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(str(R.string.tip29), dialogTitle());
        tapDialog(false);
        ((ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(str(R.string.tip30), dialogTitle());
        tapDialog(true);
        waitUntil(() -> list.getAdapter().getCount() - 2 == 2);
        assertEquals(2, tuans().size());

        // The rows changed, so the list is laid out again before row 0's children are used.
        laidOut(list);
        // The approved group is disbanded rather than deleted: title tip8, content tip26. After
        // confirming, only the group under review is left.
        row(list, 0).findViewById(R.id.disbandGroup).performClick();
        assertEquals(str(R.string.tip8), dialogTitle());
        assertEquals(str(R.string.tip26), text(dialog().getWindow().getDecorView(), R.id.dialogContent));
        tapDialog(true);
        waitUntil(() -> tuans().size() == 1);
        groupList(gm, 1);
        assertEquals(reviewing, tuans().get(0).getAsJsonObject().get("tuan_id").getAsString());
    }

    @Test
    public void disbandTakesTheGroupItsDialogWasOpenedForAfterTheListReloads() {
        loginNewGuide("孙导");
        group("3", 20, "&tuan_no=T-3");
        ActivityController<KLCZGroupManagerActivity> c = launch(KLCZGroupManagerActivity.class, null);
        // The dialog is opened while the only group is listed as row 0.
        row(groupList(c.get(), 1), 0).findViewById(R.id.disbandGroup).performClick();
        Dialog disband = dialog();
        // Meanwhile a newer group is approved; it is listed first when the screen comes back.
        String newer = group("4", 20, "&tuan_no=T-4");
        c.pause().resume();
        groupList(c.get(), 2);
        // The list now starts with the newer group, but confirming must still remove the group the
        // dialog was opened for.
        disband.findViewById(R.id.dialogOk).performClick();
        waitUntil(() -> tuans().size() == 1);
        assertEquals(newer, tuans().get(0).getAsJsonObject().get("tuan_id").getAsString());
    }

    @Test
    public void runningGroupOpensOnTheHomeGroupTabWithItsInfoMembersAndButtons() {
        JsonObject guide = loginNewGuide("吴导");
        // One platform message for this guide, which later shows as an unread count of 1.
        post("/operator/platform_msg", "uid=" + guide.get("uid").getAsString() + "&title=通知&content=内容", null);
        // A running group that starts on day 40 and ends on day 45, both at midday, with one
        // member added below.
        String id = group("5", 30, "&tuan_no=T-88&begin_time=" + (40 * DAY + NOON) + "&end_time=" + (45 * DAY + NOON));
        post("/tuan/add_yk", "tuan_id=" + id + "&name=游客甲&tel_01=13800000001&gender=1", akn());
        KLCZGroupManagerActivity gm = manager();
        ListView rows = groupList(gm, 1);
        // Tapping the group's row (position 1, after the header) starts the home on the group tab
        // and finishes the manager.
        rows.performItemClick(row(rows, 0), 1, 1);
        Intent toHome = nextStarted(gm);
        assertEquals("0", toHome.getStringExtra(KLCZHomeActivity.TAB_FLAG));
        assertTrue(gm.isFinishing());

        KLCZHomeActivity home = startHome(toHome).get();
        assertEquals(Collections.singletonList(KLCZGroupInfoRunningFragment.class), shown(home));
        ListView list = (ListView) home.findViewById(R.id.xList);
        // A count of 2 is the header plus the one member.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(header, R.id.customerCount));
        assertEquals("T-88", text(header.findViewById(R.id.view_groupNo), R.id.data));
        // Start and end show as days 40 and 45 after the epoch.
        assertEquals("1970-02-10", text(header.findViewById(R.id.view_createDate), R.id.data));
        assertEquals("1970-02-15", text(header.findViewById(R.id.view_endDate), R.id.data));
        assertEquals("游客甲", text(list.getAdapter().getView(1, null, list), R.id.userName));
        assertEquals(1, KLCZConfig.getNotifitionUnReadNum());

        // The member row opens customer info. The header buttons below each start their own screen
        // with the group's data.
        laidOut(list).performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(KLCZCustomerInfoActivity.class.getName(), started(home));
        header.findViewById(R.id.notice).performClick();
        dialog().findViewById(R.id.guideNotice).performClick();
        Intent notice = nextStarted(home);
        assertEquals(KLCZEditNoticeAndRemindActivity.class.getName(), notice.getComponent().getClassName());
        // Choosing the guide notice in the dialog opens the notice editor with type 2 and this
        // group's id.
        assertEquals(2, notice.getIntExtra("NoticeOrRemind", 0));
        assertEquals(id, notice.getStringExtra("mGlobalTuanId"));
        header.findViewById(R.id.addCustomer).performClick();
        assertEquals(KLCZAddCustomerActivity.class.getName(), started(home));
        header.findViewById(R.id.customerLocation).performClick();
        assertEquals(KLCZBaiduMapActivity.class.getName(), started(home));
        header.findViewById(R.id.groupOrder).performClick();
        // The order page's address is TUAN_ORDER_URL with the group id appended.
        assertEquals(KLCZConsts.TUAN_ORDER_URL + id, nextStarted(home).getStringExtra("WebUrl"));
        header.findViewById(R.id.itinerary).performClick();
        Intent itinerary = nextStarted(home);
        assertEquals(KLCZDisplayTravelListActivity.class.getName(), itinerary.getComponent().getClassName());
        assertEquals("T-88", itinerary.getStringExtra("YuanNo"));
        // The itinerary gets the group number and the end time as the raw long, 45 * DAY + NOON.
        assertEquals(45 * DAY + NOON, itinerary.getLongExtra("YuanEndTime", 0));
    }

    @Test
    public void itineraryShowsTheGroupPicturesAndATapOpensTheViewer() throws IOException {
        loginNewGuide("郑导");
        // An approved group whose pictures really exist on the backend, so the itinerary can load
        // images.
        group(uploaded(picture(), picture()), 20, "&tuan_no=T-7&begin_time=" + (40 * DAY + NOON) + "&end_time=" + (41 * DAY + NOON));
        KLCZGroupManagerActivity gm = manager();
        ListView rows = groupList(gm, 1);
        // Opening the group from the manager starts the home and sets it as the shown group, which
        // is the source of the picture URLs checked below.
        rows.performItemClick(row(rows, 0), 1, 1);
        assertEquals(KLCZHomeActivity.class.getName(), started(gm));
        // The itinerary's intent is built with the same number and times the group was given.
        Intent intent = new Intent().putExtra("YuanNo", "T-7").putExtra("YuanCreateTime", 40 * DAY + NOON).putExtra("YuanEndTime", 41 * DAY + NOON);

        KLCZDisplayTravelListActivity it = launch(KLCZDisplayTravelListActivity.class, intent).get();
        ListView list = laidOut((ListView) it.findViewById(R.id.xList));
        assertEquals("T-7", text(it.findViewById(R.id.guideNo), R.id.data));
        // Start and end are shown in a two-digit year.month.day form, joined by a dash, for days
        // 40 and 41.
        assertEquals("70.02.10-70.02.11", text(it.findViewById(R.id.date), R.id.data));
        // The adapter count is three above the number of pictures, so 2 pictures give 5 items, and
        // the first picture is child 2.
        assertEquals(2, list.getAdapter().getCount() - 3);
        ImageView first = (ImageView) list.getChildAt(2).findViewById(R.id.itineraryItem);
        // Volley's image loader hands its answers over 100 ms later on the main looper.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return first.getDrawable() != null;
        });
        // Scrolled, the row takes the second picture and drops the first at once.
        list.getAdapter().getView(3, (View) first.getParent(), list);
        assertNull(first.getDrawable());
        // Position 1 is not a picture, so tapping it starts nothing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(nextStarted(it));
        // Position 3 is the second picture. The viewer gets every picture URL and starts at index
        // 1, that is, the list position minus 2.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent viewer = nextStarted(it);
        assertEquals(KLCZIMGDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(KLCZConfig.getCurrShowTuanPicUrls().split(",")),
                viewer.getStringArrayListExtra("PARAM_REQUIRED_STRING_ARRAY_LIST_URLS"));
        assertEquals(1, viewer.getIntExtra("PARAM_OPTIONAL_INT_DEFAULT_POSITION", -1));
    }

    @Test
    public void mallWalletAndMineTabsShowTheirPagesAndRows() {
        JsonObject guide = loginNewGuide("冯导");
        KLCZHomeActivity home = home().get();
        click(home, R.id.onlinemall);
        // The mall tab's web view loads the store address, with the login token set as an "akn"
        // cookie on the app's domain.
        WebView mall = (WebView) tab(home, KLCZOnlineMallFragment.class).getView().findViewById(R.id.webview);
        ShadowWebView shadowMall = shadowOf(mall);
        assertEquals(KLCZConsts.ONLINE_STORE_URL, shadowMall.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(KLCZConfig.getDomain()).contains("akn=" + akn()));
        // Store links are taken over (the call returns true) and opened in WXPayEntryActivity with
        // the same address and showFlag 9.
        assertTrue(shadowMall.getWebViewClient().shouldOverrideUrlLoading(mall, server.base + "/store/goods/12"));
        Intent link = nextStarted(home);
        assertEquals(WXPayEntryActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.base + "/store/goods/12", link.getStringExtra("WebUrl"));
        assertEquals(9, link.getIntExtra("showFlag", 0));

        click(home, R.id.wallet);
        WebView wallet = (WebView) tab(home, KLCZWalletFragment.class).getView().findViewById(R.id.webview);
        assertEquals(KLCZConsts.WALLET_SUB_URL, shadowOf(wallet).getLastLoadedUrl());
        shadowOf(wallet).getWebViewClient().shouldOverrideUrlLoading(wallet, "maolv://switch_tab/1");
        idle();
        assertEquals(Collections.singletonList(KLCZOnlineMallFragment.class), shown(home));

        click(home, R.id.mine);
        View mine = tab(home, KLCZMineFragment.class).getView();
        waitUntil(() -> "冯导".equals(text(mine, R.id.userName)));
        String tel = guide.get("tel").getAsString();
        // The guide number is built from the phone number. For example, tel 13812345678 gives "D-"
        // + "1234" + "-" + "345678".
        assertEquals("D-" + tel.substring(3, 7) + "-" + tel.substring(5), text(mine, R.id.guideNo));
        // Each row of the mine tab is paired by index with the screen it must start.
        int[] rows = {R.id.myGroupLayout, R.id.bindCardLayout, R.id.aboutUsLayout, R.id.walletLayout};
        Class<?>[] screens = {KLCZGroupManagerActivity.class, KLCZBindBankCardActivity.class, KLCZAboutActivity.class, WXPayEntryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), started(home));
        }
    }

    @Test
    public void groupTabSwapsEmptyAndRunningFragmentsAndKeepsTheOtherTabs() {
        loginNewGuide("陈导");
        ActivityController<KLCZHomeActivity> c = home();
        KLCZHomeActivity home = c.get();
        waitUntil(() -> "0".equals(KLCZConfig.getCurrShowTuanId()));
        click(home, R.id.onlinemall);
        // The mall fragment is kept so the end of the test can check it is the same instance.
        Fragment mall = tab(home, KLCZOnlineMallFragment.class);
        String id = group("6", 30, "&tuan_no=T-6");
        KLCZGroupManagerActivity gm = manager();
        ListView rows = groupList(gm, 1);
        // Opening the running group from the manager makes it the home's shown group once the home
        // resumes.
        rows.performItemClick(row(rows, 0), 1, 1);

        c.pause().resume();
        click(home, R.id.homepage);
        assertEquals(Collections.singletonList(KLCZGroupInfoRunningFragment.class), shown(home));
        ListView members = (ListView) home.findViewById(R.id.xList);
        waitUntil(() -> "T-6".equals(text(members.getAdapter().getView(0, null, members).findViewById(R.id.view_groupNo), R.id.data)));
        // A cancelled album result with no data reaches the home; the tab checks that follow must
        // still pass after it.
        home.onActivityResult(KLCZConsts.ALBUMS_FLAG, Activity.RESULT_CANCELED, null);
        // The group is dismissed on the backend only. The next tap on the group tab must reload it
        // and swap back to the empty fragment.
        post("/tuan/dismiss", "tuan_id=" + id, akn());
        click(home, R.id.homepage);
        waitUntil(() -> shown(home).equals(Collections.singletonList(KLCZGroupInfoEmptyFragment.class)));
        click(home, R.id.onlinemall);
        assertEquals(Collections.singletonList(KLCZOnlineMallFragment.class), shown(home));
        // Swapping the group fragments leaves the other tabs alone: the mall fragment is still the
        // same instance.
        assertTrue(mall == tab(home, KLCZOnlineMallFragment.class));
    }
}
