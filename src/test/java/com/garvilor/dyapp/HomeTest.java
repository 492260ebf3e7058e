/*
 * Robolectric tests that launch the home activity for a freshly logged-in guide and check it
 * against the backend run by the inherited server field. The static helpers read the home's tile
 * pages from its fragment manager, a tile's badge, the count of ad dialogs shown so far, and
 * whether the update dialog is up. Each test sets the KLCZConfig or server state the home reads on
 * start, launches, and then asserts on the intents it starts or on KLCZConfig and server records.
 * Because start-up work is asynchronous, these assertions wait behind waitUntil polls.
 */
package com.garvilor.dyapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZCarSaleActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.activity.KLCZMsgSendActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZNewsActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.activity.KLCZServiceAndFeedbackActivity;
import com.garvilor.dyapp.activity.fragment.KLCZHomeItemFragmen;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZAdDialog;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen: tile grid, start-up calls, update download and the ad. */
public class HomeTest extends DyTestBase {

    /** The pages the home's fragment manager holds, as Android shows them (also after a re-creation). */
    private static GridView page(KLCZNewHomeActivity home, int index) {
        // Reading the pages from the fragment manager, not from the pager's adapter, means that
        // after recreate() the test sees the pages Android restored. Only KLCZHomeItemFragmen
        // instances are kept, so any other fragment the home holds cannot shift the indices: index
        // 0 is the first page and index 1 the second.
        List<Fragment> pages = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof KLCZHomeItemFragmen).collect(Collectors.toList());
        // The cast relies on each page fragment's root view being its GridView.
        return (GridView) pages.get(index).getView();
    }

    private static TextView badge(GridView grid, int position) {
        // A fresh cell is inflated for the position, with no recycled view passed in, so the badge
        // shows the adapter's current data even for cells that were never laid out.
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.index);
    }

    private static long adDialogs() {
        // ShadowDialog keeps every dialog shown since the test began, dismissed ones included. A
        // count that stays at 1 after another launch therefore means that no new ad was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof KLCZAdDialog).count();
    }

    private static boolean updateOffered() {
        // This is true only while a KLCZDialog titled with tip78 is showing; the tests poll it
        // because the version check answers asynchronously.
        return dialog() instanceof com.garvilor.dyapp.view.KLCZDialog && dialog().isShowing()
                && str(R.string.tip78).equals(dialogTitle());
    }

    @Test
    public void tilesOpenTheirScreensArrowsTurnThePageAndBadgesCount() {
        loginNewGuide("周导");
        // These two counts come back as the badge texts "3" and "2" that tilesOpenTheirScreens
        // asserts.
        KLCZConfig.setCarSalesDataSize(3);
        KLCZConfig.setNotifitionUnReadNum(2);
        ActivityController<KLCZNewHomeActivity> controller = launch(KLCZNewHomeActivity.class, null);
        KLCZNewHomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_recordList);
        // From page 0 the right arrow moves to page 1 and makes the left arrow visible; the left
        // arrow then returns to page 0.
        click(home, R.id.right_arrow);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_arrow).getVisibility());
        click(home, R.id.left_arrow);
        assertEquals(0, pager.getCurrentItem());
        tilesOpenTheirScreens(home);

        // turning the phone re-creates the home: the restored pages keep their tiles
        tilesOpenTheirScreens(controller.recreate().get());
    }

    private static void tilesOpenTheirScreens(KLCZNewHomeActivity home) {
        GridView first = page(home, 0);
        GridView second = page(home, 1);
        // There are 6 tiles on the first page and 4 on the second, which together give the 10
        // entries of the expected list below.
        assertEquals(6, first.getAdapter().getCount());
        assertEquals(4, second.getAdapter().getCount());
        assertEquals("3", badge(first, 1).getText().toString());
        assertEquals("2", badge(second, 1).getText().toString());
        // The first tile carries no count, so its badge is hidden instead of showing zero.
        assertEquals(View.GONE, badge(first, 0).getVisibility());

        // Each entry is either an activity class, which must be the started component, or a URL,
        // which must arrive as the WEBURL extra of WXPayEntryActivity. The school URL is read from
        // KLCZConfig at the moment of the check.
        List<Object> expected = Arrays.asList(KLCZConsts.ONLINE_STORE_URL, KLCZCarSaleActivity.class, KLCZMsgSendActivity.class,
                KLCZNewsActivity.class, KLCZConsts.SELF_ORDER_URL, KLCZConsts.WALLET_URL, KLCZConfig.getSchoolUrl(),
                KLCZNotifitionActivity.class, KLCZMineActivity.class, KLCZServiceAndFeedbackActivity.class);
        for (int i = 0; i < expected.size(); i++) {
            // Entries 0 to 5 map to positions 0 to 5 of the first page, and entries 6 to 9 map to
            // positions 0 to 3 of the second. For example, i = 7 gives position 1 on the second
            // page, which must open KLCZNotifitionActivity.
            GridView grid = i < 6 ? first : second;
            int pos = i % 6;
            grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
            // Each intent is consumed as it is read, so each tap is checked against the intent it
            // started itself.
            Intent started = nextStarted(home);
            if (expected.get(i) instanceof Class) {
                assertEquals(((Class<?>) expected.get(i)).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(expected.get(i), started.getStringExtra(WXPayEntryActivity.WEBURL));
            }
        }
    }

    @Test
    public void startUpStoresTheProfileReportsTheDeviceAndFetchesThePromoLink() {
        JsonObject guide = loginNewGuide("吴导");
        // The card is bound on the server with the guide's token before launch, so that the home's
        // start-up profile refresh has a card number to copy into KLCZConfig.
        post("/dy/bind_bank_card", "owner_name=Wu&bank_card_no=6222020200112233445&bank_code=CMB", guide.get("akn").getAsString());
        // Sex is set locally to 1 and asserted as 0 below, which shows that the profile from the
        // server overwrites what was stored.
        KLCZConfig.setSex(1);
        launch(KLCZNewHomeActivity.class, null);
        // The school URL and the promo link are both filled by asynchronous start-up calls, so the
        // test waits for both before asserting.
        waitUntil(() -> !KLCZConfig.getSchoolUrl().isEmpty() && !KLCZConfig.getDyPromoLink().isEmpty());
        assertEquals("6222020200112233445", KLCZConfig.getBankCardNo());
        // No captured log message may contain the bound card number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("6222020200112233445")));
        assertEquals("吴导", KLCZConfig.getUserName());
        assertEquals(0, KLCZConfig.getSex());
        assertTrue(KLCZConfig.getGuideNo().startsWith("D-"));
        // The promo link is expected to be the server base followed by /promo/dy/ and the guide's
        // uid.
        assertEquals(server.base + "/promo/dy/" + guide.get("uid").getAsString(), KLCZConfig.getDyPromoLink());
        assertFalse(KLCZConfig.getDyPromoWord().isEmpty());

        String uid = guide.get("uid").getAsString();
        // The operator endpoint is polled until it answers with ret 1 for this uid; only after
        // that is the device record read.
        waitUntil(() -> post("/operator/device_info", "uid=" + uid, null).get("ret").getAsInt() == 1);
        JsonObject device = post("/operator/device_info", "uid=" + uid, null).getAsJsonObject("device");
        assertEquals(KLCZConfig.getRegistrationId(), device.get("push_token").getAsString());
        assertEquals(KLCZCommonUtils.getVersionName(RuntimeEnvironment.getApplication()), device.get("app_ver").getAsString());
        assertEquals("anzhuomarket", device.get("ch_no").getAsString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        loginNewGuide("郑导");
        // The request body stands in for the published APK, so its length is what the download
        // must produce. The finally block publishes 2.1.1 with an empty body, so that later
        // launches find no newer version.
        post("/operator/publish_version?ver=2.2.0", "apk-bytes-of-the-new-version", null);
        try {
            launch(KLCZNewHomeActivity.class, null);
            waitUntil(HomeTest::updateOffered);
            // Declining closes the offer, and nothing is downloaded.
            tapDialog(false);
            assertFalse(dialog().isShowing());

            // This path is not a download the server serves: the progress dialog opens, closes
            // again, and no installer intent follows.
            KLCZConsts.apkUrl = server.base + "/public/download/missing";
            KLCZNewHomeActivity failing = launch(KLCZNewHomeActivity.class, null).get();
            waitUntil(HomeTest::updateOffered);
            tapDialog(true);
            Dialog progress = dialog();
            assertTrue(progress instanceof ProgressDialog);
            waitUntil(() -> !progress.isShowing());
            assertEquals(null, nextStarted(failing));

            KLCZConsts.apkUrl = server.base + "/public/download/dy";
            KLCZNewHomeActivity home = launch(KLCZNewHomeActivity.class, null).get();
            waitUntil(HomeTest::updateOffered);
            tapDialog(true);
            // The one-element array lets the polling lambda keep the intent it found.
            Intent[] install = new Intent[1];
            waitUntil(() -> (install[0] = nextStarted(home)) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The saved APK must be exactly as long as the published body.
            assertEquals("apk-bytes-of-the-new-version".length(), new File(KLCZCommonUtils.getAPKPath()).length());
        } finally {
            post("/operator/publish_version?ver=2.1.1", "", null);
        }
    }

    @Test
    public void theAdShowsAtMostOnceInTwoDaysPerGuide() {
        loginNewGuide("冯导");
        launch(KLCZNewHomeActivity.class, null);
        // The first launch for a new guide shows the ad. A second launch by the same guide right
        // afterwards shows none, and a different guide gets their own ad, so the limit is kept per
        // guide.
        assertEquals(1, adDialogs());
        Dialog ad = dialog();
        ad.findViewById(R.id.ad_cancle).performClick();
        assertFalse(ad.isShowing());
        launch(KLCZNewHomeActivity.class, null);
        assertEquals(1, adDialogs());
        loginNewGuide("陈导");
        launch(KLCZNewHomeActivity.class, null);
        assertEquals(2, adDialogs());
    }
}
