/*
 * Robolectric tests of the guide's SMS group screens. Each test first calls login(), which
 * registers a fresh guide and keeps the token in akn. It then seeds groups or templates straight
 * at the test backend through post(), drives the activities with launch, click and the row
 * helpers, and finally checks both the screens and the backend's stored lists or operator outbox.
 * Robolectric does not start the activities the app asks for, so each started intent is read back
 * with nextStarted and launched by hand. list() idles the main looper and forces a layout so that
 * row() can reach view holders; names(), tourist() and text() all depend on it.
 */
package com.garvilor.dyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZAddCustomerActivity2;
import com.garvilor.dyapp.activity.KLCZAddNewTemplateActivity;
import com.garvilor.dyapp.activity.KLCZBaseActivity;
import com.garvilor.dyapp.activity.KLCZMsgSendActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZSendMsgActivity;
import com.garvilor.dyapp.activity.KLCZTemplateSelectActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_BACK;
import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_TEXT_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group SMS: SMS groups with their tourists, compose and send, templates. */
public class GroupSmsTest extends DyTestBase {

    /**
     * Token of the guide signed in by login(). group() and the direct list or add posts send it as
     * the akn cookie. If login() has not run it is null, and post() then sends no cookie at all.
     */
    private String akn;

    @Test
    public void groupsListFromTheHomeTileShowsTheHintAtThreeAndReloadsAfterOffline() {
        // Two groups give the list three adapter items: two group rows plus a last row holding
        // emptyView. The tip stays hidden at two groups and shows at three.
        login();
        group("北京一日游", "13800000001");
        group("上海二日游", "13800000002");
        KLCZMsgSendActivity a = openFromHomeTile().get();
        waitUntil(() -> names(a).size() == 2);
        assertEquals(str(R.string.sendAllMsg), ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals(3, list(a, R.id.tuanList).getAdapter().getItemCount());
        assertNotNull(row(a, R.id.tuanList, 2).findViewById(R.id.emptyView));
        assertEquals(View.GONE, a.findViewById(R.id.tip).getVisibility());

        // The third group is created before the network is cut, so the reload in activity b finds
        // three groups.
        group("广州三日游", "13800000003");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored after the offline launch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        KLCZMsgSendActivity b = launch(KLCZMsgSendActivity.class, null).get();
        assertEquals(str(R.string.tip46), toast());
        assertEquals(View.VISIBLE, b.findViewById(R.id.view_no_conn).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.dataLayout).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Reload only succeeds because the network was restored on the line before; b then fetches
        // all three groups.
        click(b, R.id.reload);
        waitUntil(() -> names(b).size() == 3);
        assertEquals(View.VISIBLE, b.findViewById(R.id.dataLayout).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.tip).getVisibility());
        assertEquals(3, list(b, R.id.tuanList).getAdapter().getItemCount());
        assertEquals("广州三日游", text(row(b, R.id.tuanList, 2), R.id.tuanName));
    }

    @Test
    public void deletingAGroupAfterTheTipDropsItsRow() {
        // The phone number is kept so the same guide can log in a second time below.
        String tel = login().get("tel").getAsString();
        group("第一团", "13800000001");
        String second = group("第二团", "13800000002");
        group("第三团", "13800000003");
        KLCZMsgSendActivity a = openFromHomeTile().get();
        waitUntil(() -> names(a).size() == 3);
        // A new login while the page stays open replaces the token; the delete sends the new one.
        long time = post("/sms/get_auth", "tel=" + tel + "&role_type=1", null).get("chk_code_time").getAsLong();
        akn = post("/dy/login", "tel=" + tel + "&chk_code=" + smsCode(tel) + "&chk_code_time=" + time, null).get("akn").getAsString();
        KLCZConfig.setAccessToken(akn);
        // Position 1 is 第二团, the group whose id is held in second.
        row(a, R.id.tuanList, 1).findViewById(R.id.delete).performClick();
        assertEquals(str(R.string.deleteTuanTip), dialogTitle());
        tapDialog(true);
        waitUntil(() -> "删除成功".equals(toast()));
        // The deleted row disappears and the count falls back to two, so the tip hides and
        // position 2 becomes the add row again.
        assertEquals(List.of("第一团", "第三团"), names(a));
        assertEquals(View.GONE, a.findViewById(R.id.tip).getVisibility());
        assertNotNull(row(a, R.id.tuanList, 2).findViewById(R.id.emptyView));
        // Listed with the new token, which confirms that the delete was stored under the login
        // that replaced the old one.
        JsonArray left = post("/msend/tuan_list", "", akn).getAsJsonArray("tuan_list");
        assertEquals(2, left.size());
        assertFalse(left.toString().contains(second));
    }

    @Test
    public void creatingAGroupSavesItsTouristsAndEditingLoadsThemBack() {
        login();
        ActivityController<KLCZMsgSendActivity> home = openFromHomeTile();
        KLCZMsgSendActivity a = home.get();
        // With no groups, names() stays empty either way, so the test waits for the loading
        // spinner to close instead.
        waitUntil(() -> !hasProgress(a));
        // With zero groups, row 0 is the add row, and tapping it starts the group editor.
        row(a, R.id.tuanList, 0).findViewById(R.id.emptyView).performClick();
        KLCZAddCustomerActivity2 add = launch(KLCZAddCustomerActivity2.class, nextStarted(a)).get();
        // Called only for its measure and layout, so the tourist rows exist before tourist()
        // writes into them.
        list(add, R.id.userList);
        type(add, R.id.tuanName, "西安文化游");
        type(add, R.id.jdName, "王地接");
        type(add, R.id.jdtel, "13911112222");
        // Tourist rows start at adapter position 1.
        tourist(add, 1, "张三", "13700000001");
        tourist(add, 2, "李四", "13700000002");
        tourist(add, 3, "没电话", "");
        click(add, ACTION_TEXT_ACTION);
        waitUntil(add::isFinishing);

        // Pausing and resuming the home controller makes the group list load again.
        home.pause().resume();
        waitUntil(() -> names(a).equals(List.of("西安文化游")));
        row(a, R.id.tuanList, 0).findViewById(R.id.edit).performClick();
        KLCZAddCustomerActivity2 edit = launch(KLCZAddCustomerActivity2.class, nextStarted(a)).get();
        waitUntil(() -> !hasProgress(edit));
        list(edit, R.id.userList);
        assertEquals(str(R.string.editTuan), ((TextView) edit.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("西安文化游", text(edit, R.id.tuanName));
        assertEquals("王地接", text(edit, R.id.jdName));
        assertEquals("13911112222", text(edit, R.id.jdtel));
        assertEquals("张三", text(row(edit, R.id.userList, 1), R.id.name));
        assertEquals("13700000002", text(row(edit, R.id.userList, 2), R.id.tel));
        // The reloaded editor shows the two stored tourists, then an empty row at position 3.
        assertEquals("", text(row(edit, R.id.userList, 3), R.id.name));

        type(edit, R.id.tuanName, "西安文化二日游");
        click(edit, ACTION_TEXT_ACTION);
        waitUntil(edit::isFinishing);
        JsonArray groups = post("/msend/tuan_list", "", akn).getAsJsonArray("tuan_list");
        assertEquals(1, groups.size());
        assertEquals("西安文化二日游", groups.get(0).getAsJsonObject().get("tuan_name").getAsString());
        String id = groups.get(0).getAsJsonObject().get("tuan_id").getAsString();
        // Three tourist rows were filled in, but the one with no phone is not stored, so the group
        // holds two.
        assertEquals(2, post("/msend/yk_list", "tuan_id=" + id, akn).getAsJsonArray("yk_list").size());
    }

    @Test
    public void groupEditorRefusesBadOrMissingPhonesAndStopsAtFiftyTourists() {
        login();
        KLCZAddCustomerActivity2 add = launch(KLCZAddCustomerActivity2.class, null).get();
        list(add, R.id.userList);
        // Saving with nothing filled in gives msgTip3, which arrives asynchronously.
        click(add, ACTION_TEXT_ACTION);
        waitUntil(() -> str(R.string.msgTip3).equals(toast()));
        // A seven-digit phone gives msgTip2, and the editor stays open.
        tourist(add, 1, "李四", "1370000");
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.msgTip2), toast());
        assertFalse(add.isFinishing());

        String[] tels = new String[23];
        for (int i = 0; i < tels.length; i++) {
            // Phones 13700000001 through 13700000023.
            tels[i] = String.format("137000000%02d", i + 1);
        }
        Intent intent = new Intent();
        intent.putExtra(KLCZAddCustomerActivity2.OPTIONMODE, KLCZAddCustomerActivity2.EDIT);
        // The group is seeded with 23 tourists, and its id is passed so the editor opens in EDIT
        // mode.
        intent.putExtra(KLCZAddCustomerActivity2.TUANID, group("大团", "13911112222", tels));
        intent.putExtra(KLCZAddCustomerActivity2.TUAN_NAME, "大团");
        KLCZAddCustomerActivity2 edit = launch(KLCZAddCustomerActivity2.class, intent).get();
        waitUntil(() -> !hasProgress(edit));
        RecyclerView users = list(edit, R.id.userList);
        // 23 tourists load as 25 items, so two positions are not tourist rows.
        assertEquals(25, users.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            // Seven taps on the last row's add button grow the list from 25 to 52 items. At that
            // point the fifty-tourist limit toast is shown.
            row(edit, R.id.userList, users.getAdapter().getItemCount() - 1).findViewById(R.id.addCustomer).performClick();
        }
        assertEquals("最多添加50个游客", toast());
        assertEquals(52, users.getAdapter().getItemCount());
        // Tourist 1 keeps its phone but loses its name; tourist 50 is newly filled in.
        tourist(edit, 1, "", "13700000001");
        tourist(edit, 50, "第五十", "13700000050");
        click(edit, ACTION_TEXT_ACTION);
        waitUntil(edit::isFinishing);
        JsonArray yks = post("/msend/yk_list", "tuan_id=" + intent.getStringExtra(KLCZAddCustomerActivity2.TUANID), akn).getAsJsonArray("yk_list");
        // The 23 seeded tourists plus tourist 50 give 24 stored. The untouched blank rows are not
        // stored.
        assertEquals(24, yks.size());
        assertEquals("", yks.get(0).getAsJsonObject().get("yk_name").getAsString());
        assertEquals("第五十", yks.get(23).getAsJsonObject().get("yk_name").getAsString());
    }

    @Test
    public void composeKeepsTheDraftTakesATemplateAndSendsToEveryPhone() {
        JsonObject guide = login();
        String id = group("成都美食团", "13911113333", "13700000001", "13700000002");
        ActivityController<KLCZMsgSendActivity> home = openFromHomeTile();
        KLCZMsgSendActivity a = home.get();
        waitUntil(() -> names(a).size() == 1);
        row(a, R.id.tuanList, 0).findViewById(R.id.send).performClick();
        Intent toSend = nextStarted(a);
        KLCZSendMsgActivity s = launch(KLCZSendMsgActivity.class, toSend).get();
        assertEquals("成都美食团", text(s, R.id.receiverName));
        type(s, R.id.msgContent, "明早七点集合");
        // The counter shows what is left of 140: "明早七点集合" has 6 characters, so 140 − 6 = 134.
        assertEquals("134", text(s, R.id.contentNumLimit));
        // Backing out keeps the text as a draft, which the group row then marks with its draff
        // view.
        click(s, ACTION_BACK);
        assertTrue(s.isFinishing());
        home.pause().resume();
        waitUntil(() -> !hasProgress(a));
        assertEquals(View.VISIBLE, row(a, R.id.tuanList, 0).findViewById(R.id.draff).getVisibility());

        // Relaunching with the same intent brings the draft text back.
        KLCZSendMsgActivity s2 = launch(KLCZSendMsgActivity.class, toSend).get();
        assertEquals("明早七点集合", text(s2, R.id.msgContent));
        click(s2, ACTION_TEXT_ACTION);
        // The title-bar action opens the template picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(s2).getNextStartedActivityForResult();
        KLCZTemplateSelectActivity sel = launch(KLCZTemplateSelectActivity.class, pick.intent).get();
        // A fresh guide sees three template rows, and none of them can be deleted.
        waitUntil(() -> list(sel, R.id.templateList).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, row(sel, R.id.templateList, 1).findViewById(R.id.delete).getVisibility());
        String body = text(row(sel, R.id.templateList, 1), R.id.content);
        row(sel, R.id.templateList, 1).performClick();
        assertTrue(sel.isFinishing());
        // The picker's result is handed back by hand, since Robolectric does not route it between
        // the activities.
        shadowOf(s2).receiveResult(pick.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals(body, text(s2, R.id.msgContent));
        // Same rule as the draft: 140 minus the template body's length.
        assertEquals(String.valueOf(140 - body.length()), text(s2, R.id.contentNumLimit));

        // Save-to-template opens the template editor already filled with the current text.
        click(s2, R.id.saveToTemplate);
        KLCZAddNewTemplateActivity t = launch(KLCZAddNewTemplateActivity.class, nextStarted(s2)).get();
        assertEquals(body, text(t, R.id.templateContent));

        click(s2, R.id.send);
        assertEquals(str(R.string.sendMsgTip), dialogTitle());
        tapDialog(true);
        waitUntil(() -> "发送成功".equals(toast()));
        assertTrue(s2.isFinishing());
        // A successful send clears the group's stored draft.
        assertEquals("", KLCZConfig.getNewsDraff(id));
        List<String> got = new ArrayList<>();
        // The operator outbox holds one SMS for each phone the guide's send reached.
        for (JsonElement e : post("/operator/sms_outbox", "uid=" + guide.get("uid").getAsString(), null).getAsJsonArray("sms")) {
            JsonObject m = e.getAsJsonObject();
            assertEquals(id, m.get("tuan_id").getAsString());
            assertEquals(body, m.get("content").getAsString());
            got.add(m.get("tel").getAsString());
        }
        // Both tourists' phones come first, then the group's local-guide phone.
        assertEquals(List.of("13700000001", "13700000002", "13911113333"), got);
    }

    @Test
    public void sendRefusesEmptyAndOverlongText() {
        JsonObject guide = login();
        Intent intent = new Intent();
        intent.putExtra(KLCZSendMsgActivity.TUAN_ID, group("空团", "13800000001"));
        intent.putExtra(KLCZSendMsgActivity.TUAN_NAME, "空团");
        KLCZSendMsgActivity s = launch(KLCZSendMsgActivity.class, intent).get();
        click(s, R.id.send);
        assertEquals(str(R.string.msgContentTip), toast());
        // 141 characters drive the counter to −1, and send then refuses with tip91.
        type(s, R.id.msgContent, new String(new char[141]).replace('\0', '字'));
        assertEquals("-1", text(s, R.id.contentNumLimit));
        click(s, R.id.send);
        assertEquals(str(R.string.tip91), toast());
        // Neither refused send reached the backend's outbox.
        assertEquals(0, post("/operator/sms_outbox", "uid=" + guide.get("uid").getAsString(), null).getAsJsonArray("sms").size());
    }

    @Test
    public void templatesListDeleteAndOpenTheEditor() {
        login();
        // templ_data is a URL-encoded JSON object with a title and a body.
        post("/msend/templ_add", "templ_data=" + enc("{\"title\":\"甲\",\"body\":\"甲的内容\"}"), akn);
        post("/msend/templ_add", "templ_data=" + enc("{\"title\":\"乙\",\"body\":\"乙的内容\"}"), akn);
        KLCZTemplateSelectActivity m = openTemplateManager().get();
        // Three rows that a fresh guide already has, plus the two just added.
        waitUntil(() -> list(m, R.id.templateList).getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, row(m, R.id.templateList, 0).findViewById(R.id.preTemplate).getVisibility());
        assertEquals(View.GONE, row(m, R.id.templateList, 0).findViewById(R.id.edit).getVisibility());
        // Row 3 is 甲, the first added template; only rows like it show a delete button.
        assertEquals(View.VISIBLE, row(m, R.id.templateList, 3).findViewById(R.id.delete).getVisibility());
        row(m, R.id.templateList, 3).findViewById(R.id.delete).performClick();
        assertEquals(str(R.string.deleteTemplateTip), dialogTitle());
        tapDialog(true);
        waitUntil(() -> list(m, R.id.templateList).getAdapter().getItemCount() == 4);
        // Deleting 甲 moves 乙 up to row 3.
        assertEquals("乙", text(row(m, R.id.templateList, 3), R.id.title));
        JsonArray left = post("/msend/templ_list", "", akn).getAsJsonArray("templ_list");
        assertEquals(4, left.size());
        assertFalse(left.toString().contains("甲的内容"));

        row(m, R.id.templateList, 3).findViewById(R.id.edit).performClick();
        Intent edit = nextStarted(m);
        assertEquals(KLCZAddNewTemplateActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button passes the template's title and body as extras to the editor.
        assertEquals("乙", edit.getStringExtra(KLCZAddNewTemplateActivity.TITLE));
        assertEquals("乙的内容", edit.getStringExtra(KLCZAddNewTemplateActivity.BODY));
    }

    @Test
    public void addingAndEditingATemplate() {
        login();
        ActivityController<KLCZTemplateSelectActivity> mc = openTemplateManager();
        KLCZTemplateSelectActivity m = mc.get();
        waitUntil(() -> list(m, R.id.templateList).getAdapter().getItemCount() == 3);
        click(m, ACTION_TEXT_ACTION);
        KLCZAddNewTemplateActivity t = launch(KLCZAddNewTemplateActivity.class, nextStarted(m)).get();
        // Saving with both fields empty leaves the editor open.
        click(t, R.id.save);
        assertFalse(t.isFinishing());
        type(t, R.id.templateContent, "请带好护照");
        // A 50-character name is refused with msgTip4.
        type(t, R.id.templateName, new String(new char[50]).replace('\0', '名'));
        click(t, R.id.save);
        assertEquals(str(R.string.msgTip4), toast());
        type(t, R.id.templateName, "证件提醒");
        click(t, R.id.save);
        waitUntil(() -> "添加成功".equals(toast()));
        assertTrue(t.isFinishing());

        // Pausing and resuming the manager reloads its list, so the new template shows up.
        mc.pause().resume();
        waitUntil(() -> list(m, R.id.templateList).getAdapter().getItemCount() == 4);
        row(m, R.id.templateList, 3).findViewById(R.id.edit).performClick();
        KLCZAddNewTemplateActivity e = launch(KLCZAddNewTemplateActivity.class, nextStarted(m)).get();
        assertEquals(str(R.string.editTemplate), ((TextView) e.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("证件提醒", text(e, R.id.templateName));
        type(e, R.id.templateContent, "请带好护照和身份证");
        click(e, R.id.save);
        waitUntil(() -> "保存成功".equals(toast()));
        // The backend lists the guide's own template at index 3, after the three it already had.
        JsonObject own = post("/msend/templ_list", "", akn).getAsJsonArray("templ_list").get(3).getAsJsonObject();
        assertEquals("请带好护照和身份证", own.getAsJsonObject("templ_data").get("body").getAsString());
    }

    /**
     * Must run before group() or any direct post that needs the akn cookie.
     */
    private JsonObject login() {
        JsonObject guide = loginNewGuide("短信导游");
        akn = guide.get("akn").getAsString();
        return guide;
    }

    /** An SMS group made at the stand-in, with the local guide's phone and tourists' phones. */
    private String group(String name, String jdTel, String... tels) {
        // The group is created empty first; the yk_update post below fills in its name, local
        // guide and tourists.
        String id = post("/msend/tuan_add", "", akn).get("tuan_id").getAsString();
        JsonArray yks = new JsonArray();
        for (String tel : tels) {
            JsonObject yk = new JsonObject();
            // Each tourist is named from its phone's tail, so 13700000001 becomes 游客01. A phone
            // shorter than 9 characters throws here.
            yk.addProperty("yk_name", "游客" + tel.substring(9));
            yk.addProperty("yk_tel", tel);
            yks.add(yk);
        }
        post("/msend/yk_update", "tuan_id=" + id + "&tuan_name=" + enc(name) + "&jd_name=" + enc("地接")
                + "&jd_tel=" + jdTel + "&yk_list=" + enc(yks.toString()), akn);
        return id;
    }

    /** The home grid's tile item9, as the guide taps it. */
    private static ActivityController<KLCZMsgSendActivity> openFromHomeTile() {
        KLCZNewHomeActivity home = launch(KLCZNewHomeActivity.class, null).get();
        // The first fragment's root view is taken to be the tile grid.
        GridView grid = (GridView) home.getSupportFragmentManager().getFragments().get(0).getView();
        // Position and id 2. The assertion below checks that this tile opens the group list.
        grid.performItemClick(null, 2, 2);
        Intent intent = nextStarted(home);
        assertEquals(KLCZMsgSendActivity.class.getName(), intent.getComponent().getClassName());
        return launch(KLCZMsgSendActivity.class, intent);
    }

    private static ActivityController<KLCZTemplateSelectActivity> openTemplateManager() {
        // The group list's title-bar action opens the template manager.
        KLCZMsgSendActivity a = openFromHomeTile().get();
        click(a, ACTION_TEXT_ACTION);
        return launch(KLCZTemplateSelectActivity.class, nextStarted(a));
    }

    private static void tourist(Activity a, int pos, String name, String tel) {
        // pos is the adapter position of the row, not a tourist count.
        View r = row(a, R.id.userList, pos);
        ((TextView) r.findViewById(R.id.name)).setText(name);
        ((TextView) r.findViewById(R.id.tel)).setText(tel);
    }

    private static List<String> names(KLCZMsgSendActivity a) {
        List<String> names = new ArrayList<>();
        RecyclerView l = list(a, R.id.tuanList);
        // Rows without a tuanName view, such as the trailing add row, are skipped. So two groups
        // in three items give two names.
        for (int i = 0; i < l.getAdapter().getItemCount(); i++) {
            View name = row(a, R.id.tuanList, i).findViewById(R.id.tuanName);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** Whether the screen's loading spinner is up. */
    private static boolean hasProgress(Activity a) {
        try {
            // Reads the spinner dialog kept privately by KLCZBaseActivity. It is null before any
            // loading has shown one.
            Field f = KLCZBaseActivity.class.getDeclaredField("mProgressDialog");
            f.setAccessible(true);
            Dialog d = (Dialog) f.get(a);
            return d != null && d.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static RecyclerView list(Activity a, int id) {
        // A fixed-size list applies its changes on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView l = a.findViewById(id);
        // Fixed 1080×4000 measure and layout, so that holders get bound for visible positions.
        l.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        l.layout(0, 0, 1080, 4000);
        return l;
    }

    private static View row(Activity a, int listId, int pos) {
        // Each call lays the list out again, so the holder matches the current data. A position
        // with no bound holder ends in a NullPointerException.
        return list(a, listId).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String enc(String s) {
        try {
            // Form fields are UTF-8 URL-encoded, since group names and JSON payloads carry Chinese
            // text and symbols.
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
