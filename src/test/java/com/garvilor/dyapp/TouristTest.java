/*
 * Checks the guide app's screens for one running group against the test server, looking both at
 * what the views show and at what the server returns afterwards. Each test first calls
 * runningGroup, which signs in a fresh guide and fills akn and tuanId through server posts.
 * openGroup then reads those fields to launch the home, and stores home and list, which tapHeader,
 * openFirstTourist and follow build on. Screens are walked by taking the intent the current screen
 * started, checking its target class, and launching that class with it. Views load their data over
 * the network, so checks on loaded data wait with waitUntil.
 */
package com.garvilor.dyapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.garvilor.dyapp.activity.KLCZAddCustomerActivity;
import com.garvilor.dyapp.activity.KLCZBaiduMapActivity;
import com.garvilor.dyapp.activity.KLCZCustomerInfoActivity;
import com.garvilor.dyapp.activity.KLCZEditNoticeAndRemindActivity;
import com.garvilor.dyapp.activity.KLCZGuidesRemindActivity;
import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZImportantNoticeActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.GroupManager;
import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.receiver.MLJPushMessageReceiver;
import com.garvilor.dyapp.util.KLCZPreferences;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_NOTIFITION;
import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_TEXT_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A running group's tourists, notices and reminders, notifications, the map, push. */
public class TouristTest extends DyTestBase {

    /**
     * akn is the guide's token from loginNewGuide, passed with each guide-side post; tuanId is the
     * group id read back from the server. Every runningGroup call overwrites both.
     */
    private String akn, tuanId;
    /**
     * home and list are set only by openGroup, so tapHeader and openFirstTourist need it to have
     * run first.
     */
    private KLCZHomeActivity home;
    private ListView list;

    /** A new guide whose group the staff approved and set travelling, with these tourists. */
    private void runningGroup(String... tourists) {
        // A new guide per call means the group list below holds just this group, so its first
        // entry is the one added.
        akn = loginNewGuide("王导").get("akn").getAsString();
        post("/tuan/add", "pics_ids=1", akn);
        tuanId = post("/tuan/list", "", akn).getAsJsonArray("tuans").get(0).getAsJsonObject().get("tuan_id").getAsString();
        // The review post goes without the guide's token, and the status it sets is the same value
        // openGroup later puts into KLCZConfig.
        post("/operator/tuan/review", "tuan_id=" + tuanId + "&status=30", null);
        for (String name : tourists) {
            // newPhone gives each tourist its own number. Gender 1 is what the info screen later
            // shows as female, and the memo is what it shows as the remark.
            post("/tuan/add_yk", "tuan_id=" + tuanId + "&name=" + name + "&gender=1&tel_01=" + newPhone() + "&memo=素食", akn);
        }
    }

    /** The running group's page on the home, as the group list opens it, with its tourists loaded. */
    private void openGroup(int tourists) {
        // Both values must be in KLCZConfig before the launch, since the home gets only the tab
        // extra and the group to show comes from here.
        KLCZConfig.setCurrShowTuanId(tuanId);
        KLCZConfig.setCurrShowStatus(30);
        home = launch(KLCZHomeActivity.class, new Intent().putExtra("TABFLAG", "0")).get();
        list = (ListView) home.findViewById(R.id.xList);
        // The list holds one header row at position 0 (the one tapHeader clicks) before the
        // tourists, so two tourists make a count of 3. The wait is needed because the rows arrive
        // from the server.
        waitUntil(() -> list.getAdapter().getCount() == tourists + 1);
    }

    private void tapHeader(int id) {
        // A fresh header view is built for position 0 with no recycled view, so the click works
        // only through listeners bound in getView.
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
    }

    private JsonArray yks() {
        // Read from the server on each call, so assertions see its state after the app's requests
        // rather than the app's own copy.
        return post("/tuan/info", "tuan_id=" + tuanId, akn).getAsJsonArray("yks");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The class-name check makes a wrong screen fail here, before it is launched.
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next).get();
    }

    /** The tourist row at position 1 of the group's list opens the tourist's info. */
    private ActivityController<KLCZCustomerInfoActivity> openFirstTourist() {
        // Position and id 1 pick the first tourist, just after the header row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = nextStarted(home);
        assertEquals(KLCZCustomerInfoActivity.class.getName(), next.getComponent().getClassName());
        return launch(KLCZCustomerInfoActivity.class, next);
    }

    @Test
    public void addTouristFromTheGroupPage() {
        runningGroup();
        openGroup(0);
        tapHeader(R.id.addCustomer);
        KLCZAddCustomerActivity add = follow(home, KLCZAddCustomerActivity.class);
        // The first save has a phone but no name, and the second a name but a ten-digit phone.
        // Each tip is checked as a toast right after the click, without waiting on the server.
        type(add, R.id.phoneNum, "13812345678");
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip32), toast());
        type(add, R.id.userName, "李雷");
        type(add, R.id.phoneNum, "2381234567");
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip22), toast());

        type(add, R.id.phoneNum, "13812345678");
        type(add, R.id.remark, "靠窗");
        click(add, ACTION_TEXT_ACTION);
        // The screen closes only once the save has gone through, so the success toast is checked
        // after it finishes.
        waitUntil(add::isFinishing);
        assertEquals(str(R.string.netYKAddSuccess), toast());
        JsonObject yk = yks().get(0).getAsJsonObject();
        assertEquals("李雷", yk.get("name").getAsString());
        // No gender was picked, so the 0 stored here is the add screen's default.
        assertEquals(0, yk.get("gender").getAsInt());
        assertEquals("13812345678", yk.get("tel_01").getAsString());
        assertEquals("靠窗", yk.get("memo").getAsString());
    }

    @Test
    public void showTouristThenCallAndText() {
        runningGroup("韩梅梅");
        openGroup(1);
        KLCZCustomerInfoActivity info = openFirstTourist().get();
        JsonObject yk = yks().get(0).getAsJsonObject();
        assertEquals("韩梅梅", text(info, R.id.userName));
        assertEquals(str(R.string.female), text(info, R.id.sex));
        assertEquals(yk.get("tel_01").getAsString(), text(info, R.id.phoneNum));
        assertEquals("素食", text(info, R.id.remark));
        click(info, R.id.ivPhoneNum);
        Intent call = nextStarted(info);
        // The phone icon asks to dial rather than call, and the message icon opens an SMS to the
        // same number, both built from the server's tel_01.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + yk.get("tel_01").getAsString(), call.getDataString());
        click(info, R.id.ivMessage);
        Intent sms = nextStarted(info);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + yk.get("tel_01").getAsString(), sms.getDataString());
    }

    @Test
    public void editTouristFromItsInfo() {
        runningGroup("韩梅梅");
        openGroup(1);
        ActivityController<KLCZCustomerInfoActivity> info = openFirstTourist();
        click(info.get(), ACTION_TEXT_ACTION);
        KLCZAddCustomerActivity edit = follow(info.get(), KLCZAddCustomerActivity.class);
        // Pausing and stopping the info screen matches Android covering it with the edit screen.
        // The restart and resume below then make it show the edited data, as checked right after.
        info.pause().stop();
        assertEquals(str(R.string.editCustomer), text(edit, R.id.title_bar_title));
        assertEquals("韩梅梅", text(edit, R.id.userName));
        type(edit, R.id.userName, "韩梅");
        edit.findViewById(R.id.male).performClick();
        click(edit, ACTION_TEXT_ACTION);
        waitUntil(edit::isFinishing);

        info.restart().resume();
        assertEquals("韩梅", text(info.get(), R.id.userName));
        assertEquals(str(R.string.male), text(info.get(), R.id.sex));
        JsonObject yk = yks().get(0).getAsJsonObject();
        assertEquals("韩梅", yk.get("name").getAsString());
        assertEquals(0, yk.get("gender").getAsInt());
        // Editing must not add a tourist, neither on the server nor in GroupManager's local list,
        // so both stay at one.
        assertEquals(1, yks().size());
        assertEquals(1, GroupManager.getInstance().getYkEntryList().size());
    }

    @Test
    public void deleteTouristClosesItsInfo() {
        runningGroup("韩梅梅", "李雷");
        openGroup(2);
        ActivityController<KLCZCustomerInfoActivity> info = openFirstTourist();
        click(info.get(), ACTION_TEXT_ACTION);
        KLCZAddCustomerActivity edit = follow(info.get(), KLCZAddCustomerActivity.class);
        info.pause().stop();
        click(edit, R.id.deleteCustomer);
        // Deleting asks first; confirming sends the delete, and the edit screen closes once it is
        // done.
        assertEquals(str(R.string.tip40), dialogTitle());
        tapDialog(true);
        waitUntil(edit::isFinishing);
        // The stopped info screen under the edit screen closes on this broadcast, as the
        // isFinishing check then shows.
        deliverAsAndroid("com.garvilor.dyapp.DeleteCustomer", info.get());
        assertTrue(info.get().isFinishing());
        info.destroy();
        // Only the second tourist is left, so the row opened was the first one.
        assertEquals(1, yks().size());
        assertEquals("李雷", yks().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void sendNoticeAndReminderToTheGroup() {
        runningGroup("韩梅梅");
        openGroup(1);
        // Index 0 is the guide notice and index 1 the important reminder, and each has its own tip
        // for a missing theme.
        int[] buttons = {R.id.guideNotice, R.id.importremind};
        int[] emptyThemeTips = {R.string.tip35_1, R.string.tip35};
        for (int i = 0; i < 2; i++) {
            tapHeader(R.id.notice);
            dialog().findViewById(buttons[i]).performClick();
            KLCZEditNoticeAndRemindActivity edit = follow(home, KLCZEditNoticeAndRemindActivity.class);
            type(edit, R.id.content, "明早8点大堂集合");
            click(edit, ACTION_TEXT_ACTION);
            // Content alone is refused with a dialog; the save goes through only once the theme is
            // typed.
            assertEquals(str(emptyThemeTips[i]), dialogTitle());
            type(edit, R.id.theme, "集合" + i);
            click(edit, ACTION_TEXT_ACTION);
            waitUntil(edit::isFinishing);
            assertEquals("已发送", toast());
        }
        JsonArray msgs = post("/msg/recv/dy", "", akn).getAsJsonArray("msgs");
        // The server lists the newest message first. Index 0 is therefore the reminder sent on the
        // second pass, stored as type 1, and index 1 is the notice, type 2.
        assertEquals("集合1", msgs.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("1", msgs.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("2", msgs.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(tuanId, msgs.get(1).getAsJsonObject().get("tuan_id").getAsString());
    }

    @Test
    public void notificationsListTheGuidesMessagesAndOpenTheirPages() {
        runningGroup("韩梅梅");
        String uid = KLCZConfig.getUserId();
        // Five messages are posted in this order: three from the platform and two sent to the
        // group. The notification list shows them newest first, so the last post lands in row 0
        // and the version upgrade in row 4.
        post("/operator/platform_msg", "uid=" + uid + "&type=4&title=新版本&content=2.2.0", null);
        post("/msg/send/tuan", "tuan_id=" + tuanId + "&msg_type=2&title=集合&content=8点", akn);
        post("/msg/send/tuan", "tuan_id=" + tuanId + "&msg_type=1&title=带护照&content=明天过关", akn);
        post("/operator/platform_msg", "uid=" + uid + "&title=新规&content=请阅读", null);
        post("/operator/platform_msg", "uid=" + uid + "&title=活动&content=详见&h5_url=http://127.0.0.1/a.html", null);
        openGroup(1);
        click(home, ACTION_NOTIFITION);
        KLCZNotifitionActivity page = follow(home, KLCZNotifitionActivity.class);
        ListView rows = (ListView) page.findViewById(R.id.xList);
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        // The config's unread count is 3 even though the list holds five rows.
        assertEquals(3, KLCZConfig.getNotifitionUnReadNum());

        View web = rows.getAdapter().getView(0, null, rows);
        assertEquals("活动", text(web, R.id.title));
        assertEquals(str(R.string.platformInfo), text(web, R.id.notifitionType));
        // bmapView serves as the row's unread badge here and shows while the message is unread.
        assertEquals(View.VISIBLE, web.findViewById(R.id.bmapView).getVisibility());
        web.performClick();
        Intent h5 = nextStarted(page);
        // A platform message with an h5_url opens the web screen with that URL in the WebUrl
        // extra.
        assertEquals(WXPayEntryActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", h5.getStringExtra("WebUrl"));
        // Opening the row reports it read, so the server's unread count falls from 3 to 2.
        waitUntil(() -> post("/msg/recv/dy", "", akn).get("unread_msg_count").getAsInt() == 2);
        // Read once, the row shows no badge when it is bound again.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.bmapView).getVisibility());

        rows.getAdapter().getView(1, null, rows).performClick();
        // Rows 1 and 3 both open the guide's reminder list. The important reminder in row 2 opens
        // its receipts screen, with the message itself as a Serializable extra.
        assertEquals(KLCZGuidesRemindActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        View reminder = rows.getAdapter().getView(2, null, rows);
        assertEquals(str(R.string.importantNotice), text(reminder, R.id.notifitionType));
        reminder.performClick();
        Intent receipts = nextStarted(page);
        assertEquals(KLCZImportantNoticeActivity.class.getName(), receipts.getComponent().getClassName());
        assertEquals("带护照", ((com.garvilor.dyapp.data.MsgItem) receipts.getSerializableExtra("message")).mTitle);
        rows.getAdapter().getView(3, null, rows).performClick();
        assertEquals(KLCZGuidesRemindActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // A version upgrade bound into the platform notice's row shows its own label and opens nothing.
        View version = rows.getAdapter().getView(4, web, rows);
        assertEquals(str(R.string.versionUpdate), text(version, R.id.notifitionType));
        version.performClick();
        // Null here means the click started no screen at all.
        assertNull(nextStarted(page));
    }

    @Test
    public void receiptsMarkWhoConfirmedTheReminder() {
        runningGroup("韩梅梅", "李雷", "张三");
        post("/msg/send/tuan", "tuan_id=" + tuanId + "&msg_type=1&title=带护照&content=明天过关", akn);
        // The reminder just sent is the guide's only message, so index 0 holds its id.
        String msgId = post("/msg/recv/dy", "", akn).getAsJsonArray("msgs").get(0).getAsJsonObject().get("id").getAsString();
        JsonArray yks = yks();
        // Only the first two tourists confirm, leaving the third unconfirmed, which gives the
        // header its 2/3.
        for (int i = 0; i < 2; i++) {
            post("/msg/yk/confirm", "msg_id=" + msgId + "&yk_id=" + yks.get(i).getAsJsonObject().get("id").getAsString(), null);
        }
        openGroup(3);
        click(home, ACTION_NOTIFITION);
        KLCZNotifitionActivity page = follow(home, KLCZNotifitionActivity.class);
        ListView rows = (ListView) page.findViewById(R.id.xList);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        KLCZImportantNoticeActivity in = follow(page, KLCZImportantNoticeActivity.class);
        ListView ykRows = (ListView) in.findViewById(R.id.xList);
        // Position 0 is the list's own pull-to-refresh header, 1 the reminder.
        waitUntil(() -> ykRows.getAdapter() != null);
        View header = ykRows.getAdapter().getView(1, null, ykRows);
        // The count reads confirmed over all tourists and is waited for, since it can fill in
        // after the screen opens.
        waitUntil(() -> text(header, R.id.customerCount).equals("2/3"));
        assertEquals("带护照", text(header, R.id.import_remind_status));
        int confirmed = 0;
        // Positions 2 to 4 are the three tourists, after the list header and the reminder row.
        for (int i = 2; i <= 4; i++) {
            View row = ykRows.getAdapter().getView(i, null, ykRows);
            boolean yes = text(row, R.id.status).equals(str(R.string.confirmed));
            confirmed += yes ? 1 : 0;
            // A row must show confirmed exactly when it is not the third tourist, the one who did
            // not confirm.
            assertEquals(text(row, R.id.userName).equals("张三"), !yes);
        }
        assertEquals(2, confirmed);
    }

    @Test
    public void mapShowsTouristsWithDistanceAndOpensTheirPopup() {
        runningGroup("韩梅梅", "李雷");
        JsonArray yks = yks();
        // Each tourist's position is uploaded without the guide's token, the two a short way
        // apart.
        post("/loc/up", "yk_id=" + yks.get(0).getAsJsonObject().get("id").getAsString() + "&lat=39.9100&lon=116.4000", null);
        post("/loc/up", "yk_id=" + yks.get(1).getAsJsonObject().get("id").getAsString() + "&lat=39.9200&lon=116.4100", null);
        // The guide's own position, in the form the map reads it.
        KLCZPreferences.setStringValue(KLCZConfig.USER_BD_LOCATION + KLCZConfig.getUserId(), "39.9087==!!116.3975");
        openGroup(2);
        tapHeader(R.id.customerLocation);
        // A map left before the tourists' places come in gets no markers.
        ActivityController<KLCZBaiduMapActivity> left = Robolectric.buildActivity(KLCZBaiduMapActivity.class, nextStarted(home)).create();
        BaiduMap leftMap = ((MapView) left.get().findViewById(R.id.bmapView)).getMap();
        left.destroy();
        tapHeader(R.id.customerLocation);
        KLCZBaiduMapActivity map = follow(home, KLCZBaiduMapActivity.class);
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The location layer shows the guide's own latitude, taken from the stored preference.
        assertEquals(39.9087, baidu.getLocationData().latitude, 1e-9);
        waitUntil(() -> baidu.getMarkers().size() == 2);
        assertTrue(leftMap.getMarkers().isEmpty());
        Marker first = baidu.getMarkers().get(0);
        YkItem yk = (YkItem) first.getExtraInfo().getSerializable("YKItem");
        assertEquals("韩梅梅", yk.mName);
        // The expected distance comes from the same DistanceUtil call on the guide's and the first
        // tourist's positions, so a 0.01 m tolerance is enough.
        double metres = DistanceUtil.getDistance(new LatLng(39.9087, 116.3975), new LatLng(39.91, 116.40));
        assertEquals(metres, yk.mDistanceToTour, 0.01);
        assertTrue(yk.mLastLocationTime > 0);

        // Clicking the marker and then its info window opens the tourist popup, read as the latest
        // PopupWindow the application shadow saw.
        assertTrue(baidu.clickMarker(first));
        baidu.clickInfoWindow();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pv = popup.getContentView();
        assertEquals("韩梅梅", text(pv, R.id.userName));
        // The distance line is tip23 formatted with the same metres value. The time line is the
        // last location time in yyyy-MM-dd HH:mm form.
        assertEquals(str(R.string.tip23, metres), text(pv, R.id.distence));
        assertEquals(MLProtoBase.ConvertLongDateToString(yk.mLastLocationTime, "yyyy-MM-dd HH:mm"), text(pv, R.id.time));
        pv.findViewById(R.id.ivPhoneNum).performClick();
        assertEquals("tel:" + yk.mTel01, nextStarted(map).getDataString());
        pv.performClick();
        Intent info = nextStarted(map);
        assertEquals(KLCZCustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        // From the map, the info screen opens editable (EDITABLE 1) for the marker's tourist id.
        assertEquals(1, info.getIntExtra(KLCZCustomerInfoActivity.EDITABLE, 0));
        assertEquals(yk.mId, info.getStringExtra("mGlobalYKId"));

        click(map, R.id.importremind);
        // The map's reminder button sends 1 and its notice button 2, the same values the server
        // stored as message types in sendNoticeAndReminderToTheGroup.
        assertEquals(1, nextStarted(map).getIntExtra("NoticeOrRemind", 0));
        click(map, R.id.guideNotice);
        Intent notice = nextStarted(map);
        assertEquals(KLCZEditNoticeAndRemindActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("NoticeOrRemind", 0));
        assertEquals(tuanId, notice.getStringExtra("mGlobalTuanId"));
    }

    @Test
    public void pushMessageGoesInAppWhileTheHomeIsInFrontElseItsNotificationOpensTheList() {
        loginNewGuide("王导");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<KLCZNewHomeActivity> home = launch(KLCZNewHomeActivity.class, null);
        // Built with the JPush action and the app's package as category, then sent through the
        // application.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "集合").putExtra(JPushInterface.EXTRA_MESSAGE, "8点大堂");
        app.sendBroadcast(message);
        // Idling the main looper lets the broadcast be handled before anything is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The in-app broadcast is handed to the resumed home. lastBroadcast then picks it out to
        // check that the title and message were carried over under the receiver's own keys.
        deliverAsAndroid(MLJPushMessageReceiver.JPUSH_MSG_RECV_ACTION, home.get());
        Intent inApp = lastBroadcast(MLJPushMessageReceiver.JPUSH_MSG_RECV_ACTION);
        assertEquals("集合", inApp.getStringExtra(MLJPushMessageReceiver.JPUSH_KEY_TITLE));
        assertEquals("8点大堂", inApp.getStringExtra(MLJPushMessageReceiver.JPUSH_KEY_MESSAGE));
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "新规");
        app.sendBroadcast(opened);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While the home is in front, opening the notification starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        home.pause();
        app.sendBroadcast(opened);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent listPage = shadowOf(app).getNextStartedActivity();
        // Once the home is paused, the same intent opens the notification list. NEW_TASK is set,
        // as Android needs for a start from outside an activity.
        assertEquals(KLCZNotifitionActivity.class.getName(), listPage.getComponent().getClassName());
        assertTrue((listPage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int sent = shadowOf(app).getBroadcastIntents().size();
        app.sendBroadcast(message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The count grows only by the broadcast the test itself sent, so with the home paused the
        // app sends no in-app broadcast for the message.
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
    }

    private static Intent lastBroadcast(String action) {
        // Scans every recorded broadcast and keeps the last one with the action, so a repeated
        // action yields the newest; the result is null if none matched.
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            last = action.equals(i.getAction()) ? i : last;
        }
        return last;
    }

    @Test
    public void guidesOnlyTouchTheirOwnGroups() {
        runningGroup("韩梅梅");
        // These hold the first guide's group and tourist, since the next runningGroup signs in a
        // second guide and overwrites akn and tuanId.
        String othersGroup = tuanId, othersYk = yks().get(0).getAsJsonObject().get("id").getAsString();
        runningGroup();
        // Each call uses the second guide's token on the first guide's group and must be refused
        // with the ret code pinned here for each endpoint.
        assertEquals(3, post("/tuan/edit_yk", "tuan_id=" + othersGroup + "&yk_id=" + othersYk + "&name=x&tel_01=13812345678", akn).get("ret").getAsInt());
        assertEquals(2, post("/tuan/del_yk", "tuan_id=" + othersGroup + "&yk_id=" + othersYk, akn).get("ret").getAsInt());
        assertEquals(3, post("/msg/send/tuan", "tuan_id=" + othersGroup + "&msg_type=2&title=a&content=b", akn).get("ret").getAsInt());
        assertEquals(2, post("/loc/down/tuan", "tuan_id=" + othersGroup, akn).get("ret").getAsInt());

        KLCZAddCustomerActivity add = launch(KLCZAddCustomerActivity.class, new Intent().putExtra("mGlobalTuanId", othersGroup)).get();
        type(add, R.id.userName, "李雷");
        type(add, R.id.phoneNum, "13812345678");
        click(add, ACTION_TEXT_ACTION);
        // The server's refusal shows as this toast, and the add screen stays open.
        waitUntil(() -> "没有找到该团".equals(toast()));
        assertFalse(add.isFinishing());
        // With no active network the save is refused on the phone with tip46, which is checked
        // right away without waiting.
        shadowOf((ConnectivityManager) add.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip46), toast());
        // tuanId is now the second guide's own group, still empty after both attempts.
        assertEquals(0, yks().size());
    }

    @Test
    public void goneTouristUnknownGuidePositionAndNoMessages() {
        runningGroup("韩梅梅", "李雷");
        String ykId = yks().get(0).getAsJsonObject().get("id").getAsString();
        post("/loc/up", "yk_id=" + ykId + "&lat=39.91&lon=116.40", null);
        post("/loc/up", "yk_id=" + yks().get(1).getAsJsonObject().get("id").getAsString() + "&lat=39.92&lon=116.41", null);
        openGroup(2);
        ActivityController<KLCZCustomerInfoActivity> info = openFirstTourist();
        click(info.get(), ACTION_TEXT_ACTION);
        KLCZAddCustomerActivity edit = follow(info.get(), KLCZAddCustomerActivity.class);
        // The tourist is deleted on the server while its edit screen is open, so the next save
        // targets a tourist that is gone.
        post("/tuan/del_yk", "tuan_id=" + tuanId + "&yk_id=" + ykId, akn);
        click(edit, ACTION_TEXT_ACTION);
        waitUntil(() -> str(R.string.tip66).equals(toast()));
        assertFalse(edit.isFinishing());
        // The test server's HttpServer answers this path with a bare 500 while the next save runs.
        // The finally block removes the context again even if the wait fails.
        server.http.createContext("/tuan/edit_yk", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            click(edit, ACTION_TEXT_ACTION);
            waitUntil(() -> str(R.string.unknowErrTip1).equals(toast()));
        } finally {
            server.http.removeContext("/tuan/edit_yk");
        }
        // Deleting the same gone tourist is refused with a toast, and the delete button is enabled
        // again for another try.
        click(edit, R.id.deleteCustomer);
        tapDialog(true);
        waitUntil(() -> "不能删除该游客".equals(toast()));
        assertTrue(edit.findViewById(R.id.deleteCustomer).isEnabled());

        tapHeader(R.id.customerLocation);
        KLCZBaiduMapActivity map = follow(home, KLCZBaiduMapActivity.class);
        // No position was stored for this guide, so the map says so as soon as it opens.
        assertEquals("导游尚未上报自己的位置", toast());
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Only the remaining tourist gets a marker, and with no guide position its distance stays
        // 0.
        waitUntil(() -> baidu.getMarkers().size() == 1);
        YkItem yk = (YkItem) baidu.getMarkers().get(0).getExtraInfo().getSerializable("YKItem");
        assertEquals("李雷", yk.mName);
        assertEquals(0, yk.mDistanceToTour, 0);

        click(home, ACTION_NOTIFITION);
        KLCZNotifitionActivity page = follow(home, KLCZNotifitionActivity.class);
        View none = page.findViewById(R.id.view_no_tuan);
        // The guide has no messages at all, so the empty view shows once the list has loaded.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.tip53), text(none, R.id.tip));
    }
}
