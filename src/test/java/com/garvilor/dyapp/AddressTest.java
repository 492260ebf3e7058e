/*
 * Robolectric tests for the address screens. Each test logs in a fresh guide, seeds or reads
 * addresses through post, then drives activities with clicks, typing, list taps and dialog
 * answers. They check both what the screens show and what the server or KLCZConfig stores. When a
 * screen starts another, the test reads the next started Intent and launches that screen with it.
 * Results between screens are handed back by hand, and lists are laid out at a fixed size so their
 * rows exist before they are tapped.
 */
package com.garvilor.dyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZAddAddrActivity;
import com.garvilor.dyapp.activity.KLCZAddressListActivity;
import com.garvilor.dyapp.activity.KLCZAddressManagerActivity;
import com.garvilor.dyapp.activity.KLCZEditAddrActivity;
import com.garvilor.dyapp.activity.KLCZEditTempAddrActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.activity.KLCZSearchHotelActivity;
import com.garvilor.dyapp.activity.KLCZSearchTravelAgencyActivity;
import com.garvilor.dyapp.activity.KLCZSelectLocationActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_TEXT_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses: manage, add, edit, pick for a web order, region, hotel and travel-agency search. */
public class AddressTest extends DyTestBase {

    /**
     * Action handed to deliverAsAndroid once a temporary address is saved; after it, the list that
     * opened the temporary form is finishing.
     */
    private static final String TEMP_ADDR_OK = "com.garvilor.dyapp.addTempAddressSuccess";

    /**
     * Adds an address for the account behind akn and returns its deli_id, which set_default_addr
     * takes. The detail_addr string is the region joined to the street part by "@#".
     */
    private static String addAddr(String akn, String name, String tel, String addr) {
        return post("/store/addr/add_address_app", "receipt_name=" + name + "&receipt_tel=" + tel
                + "&detail_addr=" + addr, akn).get("deli_id").getAsString();
    }

    /**
     * The account's addresses as the server lists them; the tests rely on the default address
     * being at index 0.
     */
    private static JsonArray addrs(String akn) {
        return post("/store/addr/list_all_addr_app", "", akn).getAsJsonArray("s_result");
    }

    /** Lays a list out so that its rows exist as child views. */
    private static ListView laidOut(Activity a, int id) {
        // Exact 480×1600 specs; a ListView only creates child views for rows that fit, so tapped
        // rows must fall inside 1600 px.
        ListView list = (ListView) a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static void tapRow(ListView list, int position) {
        // The child index is the position minus the first visible position. Idling the main looper
        // runs work the click posted, such as starting the next activity.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the form's default switch on, saves and waits until the form closes. */
    private static void saveAsDefault(Activity form) {
        ((Checkable) form.findViewById(R.id.defaultAddress)).setChecked(true);
        // The title bar's text action is the form's save button.
        click(form, ACTION_TEXT_ACTION);
        waitUntil(form::isFinishing);
    }

    private static <T extends Activity> T follow(Intent started, Class<T> cls) {
        // Checks the Intent names cls, then launches with that same Intent so its extras reach the
        // screen.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return launch(cls, started).get();
    }

    /**
     * Runs the region picker the caller opens, tapping the given row on each level (-1: the back key
     * on that level), then hands each level's result to the one below it, as Android would.
     */
    private static void pickRegion(ActivityController<? extends Activity> caller, int... rows) {
        click(caller.get(), R.id.location);
        caller.pause();
        // One controller per open picker level, with the top level last.
        List<ActivityController<KLCZSelectLocationActivity>> levels = new ArrayList<>();
        levels.add(launch(KLCZSelectLocationActivity.class, nextStarted(caller.get())));
        for (int row : rows) {
            ActivityController<KLCZSelectLocationActivity> c = levels.get(levels.size() - 1);
            KLCZSelectLocationActivity level = c.get();
            if (row < 0) {
                // Back finishes this level and resumes the one below, which then takes the next
                // row number.
                level.onBackPressed();
                assertTrue(level.isFinishing());
                levels.remove(c);
                levels.get(levels.size() - 1).resume();
                continue;
            }
            // Waits for at least row + 1 items, since the rows may arrive after the level starts.
            waitUntil(() -> ((ListView) level.findViewById(R.id.procinces)).getCount() > row);
            tapRow(laidOut(level, R.id.procinces), row);
            // A tap either finishes the level, ending the pick, or starts a deeper level; the wait
            // covers both.
            waitUntil(() -> level.isFinishing() || shadowOf(level).peekNextStartedActivity() != null);
            if (!level.isFinishing()) {
                c.pause();
                levels.add(launch(KLCZSelectLocationActivity.class, nextStarted(level)));
            }
        }
        // Going from the top level down, each finished level's Intent and result code reach the
        // level under it. Level 0 is only checked for finishing, and the caller is then resumed.
        for (int i = levels.size() - 1; i > 0; i--) {
            KLCZSelectLocationActivity done = levels.get(i).get();
            assertTrue(done.isFinishing());
            shadowOf(levels.get(i - 1).get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
        }
        assertTrue(levels.get(0).get().isFinishing());
        caller.resume();
    }

    @Test
    public void managerListsDefaultFirstSwipeDeletesAndOpensEditAndAdd() {
        // The akn from the login response is passed to post for this account.
        String akn = loginNewGuide("管导").get("akn").getAsString();
        String tel = newPhone();
        addAddr(akn, "张三", tel, "北京市-北京市-东城区@#东长安街1号");
        // The address added last becomes default, so the list must show it first.
        post("/store/addr/set_default_addr", "deli_id=" + addAddr(akn, "李四", tel, "上海市-上海市-黄浦区@#南京路2号"), akn);

        KLCZMineActivity mine = launch(KLCZMineActivity.class, null).get();
        // Row 0 of the mine screen's list opens the address manager.
        tapRow(laidOut(mine, R.id.list), 0);
        KLCZAddressManagerActivity manager = follow(nextStarted(mine), KLCZAddressManagerActivity.class);
        ListView list = (ListView) manager.findViewById(R.id.xList);
        waitUntil(() -> list.getAdapter().getCount() == 4);  // the header, two rows, the footer
        laidOut(manager, R.id.xList);
        // Child 0 is XListView's header, so child 1 is the first address; the "@#" separator shows
        // as a space.
        assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.userName)).getText().toString());
        assertEquals("上海市-上海市-黄浦区 南京路2号", ((TextView) list.getChildAt(1).findViewById(R.id.address)).getText().toString());

        // Position 2 is the second address, and tapping it starts the edit screen with that
        // Address as an extra.
        tapRow(list, 2);
        Intent edit = nextStarted(manager);
        assertEquals(KLCZEditAddrActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("张三", ((Address) edit.getParcelableExtra("AddressInfo")).receipt_name);

        // Swipe the default row (李四) open and tap its delete button.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // The row's vertical centre, so every event lands on it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 400, then moves to 300 and 100. The first 100 px move is sideways and past the
        // slop, so the row starts swiping; the 300 px total is clamped to the menu width if that
        // is smaller. Past half the menu, the release snaps the row fully open.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // Events enter through dispatchTouchEvent, where the list handles swipes.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
        }
        // Child 1 of the row is the menu bar; its first button brings up the delete dialog.
        View menu = row.getChildAt(1);
        assertEquals(menu.getWidth(), row.getScrollX());
        ((ViewGroup) menu).getChildAt(0).performClick();
        assertEquals(str(R.string.deleteAddrTip), dialogTitle());
        tapDialog(true);
        // After the delete there are three items: header, one row, footer.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        JsonArray left = addrs(akn);
        assertEquals(1, left.size());
        assertEquals("张三", left.get(0).getAsJsonObject().get("receipt_name").getAsString());

        // The add button starts the add-address screen.
        click(manager, R.id.addAddress);
        assertEquals(KLCZAddAddrActivity.class.getName(), nextStarted(manager).getComponent().getClassName());
    }

    @Test
    public void managerOfflineOffersReloadThenShowsThatThereIsNoAddress() {
        loginNewGuide("空导");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the manager starts in its offline state.
        shadowOf(cm).setActiveNetworkInfo(null);
        KLCZAddressManagerActivity manager = launch(KLCZAddressManagerActivity.class, null).get();
        assertEquals(str(R.string.tip46), toast());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.view_no_conn).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(manager, R.id.reload);
        // Reload goes back online; this account has no address, so the empty view shows.
        waitUntil(() -> manager.findViewById(R.id.view_no_address).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manager.findViewById(R.id.view_no_conn).getVisibility());
        // With no address, the value kept for the web page is an empty JSON object.
        assertEquals("{}", KLCZConfig.getResponseAddressToServer());
    }

    @Test
    public void regionPickerGivesProvinceCityDistrictBackToTheCaller() {
        loginNewGuide("区导");
        ActivityController<KLCZAddAddrActivity> add = launch(KLCZAddAddrActivity.class, null);
        pickRegion(add, 0, 0, 2);  // 北京市, 北京市, 朝阳区
        // The location text joins the three picked names with "-".
        assertEquals("北京市-北京市-朝阳区", text(add.get(), R.id.location));

        // Back on a level drops the name picked below it; a city without districts ends the pick.
        pickRegion(add, 0, -1, 2, 0, -1, 2);  // 北京市, back, 广东省, 广州市, back, 东莞市
        assertEquals("广东省-东莞市", text(add.get(), R.id.location));
    }

    @Test
    public void addScreenChecksItsFieldsThenSavesTheAddressAsDefault() {
        String akn = loginNewGuide("添导").get("akn").getAsString();
        // An existing address means the new one must become default to reach index 0.
        addAddr(akn, "旧址", newPhone(), "上海市-上海市-黄浦区@#外滩1号");
        // Opened as the web page's bridge opens it, so the saved address is also kept for the page.
        ActivityController<KLCZAddAddrActivity> c = launch(KLCZAddAddrActivity.class,
                new Intent().putExtra(KLCZAddAddrActivity.IS_WEB_ADD, true));
        KLCZAddAddrActivity add = c.get();
        // Saving an empty form shows a dialog; each later save checks the title as fields are
        // filled one by one.
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip80), dialogTitle());
        type(add, R.id.userName, "王五");
        // A seven-digit phone number, so the next save stops at a different check.
        type(add, R.id.phoneNum, "2391234");
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip1), dialogTitle());
        String tel = newPhone();
        type(add, R.id.phoneNum, tel);
        click(add, ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip85), dialogTitle());
        // With no region picked yet, the hotel-search row only shows a dialog.
        click(add, R.id.searchHotel);
        assertEquals(str(R.string.tip14), dialogTitle());

        // Rows 0, 0, 0 give the region in the saved addr checked below.
        pickRegion(c, 0, 0, 0);
        type(add, R.id.deTailAddress, "东长安街33号");
        saveAsDefault(add);
        JsonObject saved = addrs(akn).get(0).getAsJsonObject();
        assertEquals("王五", saved.get("receipt_name").getAsString());
        assertEquals(tel, saved.get("tel_01").getAsString());
        assertEquals("北京市-北京市-东城区@#东长安街33号", saved.get("addr").getAsString());
        assertEquals(1, saved.get("is_default_addr").getAsInt());
        // Because the screen was opened with IS_WEB_ADD, the saved address is also kept in
        // KLCZConfig, and its addr must equal the server's.
        JsonObject kept = JsonParser.parseString(KLCZConfig.getResponseAddressToServer()).getAsJsonObject();
        assertEquals(saved.get("addr"), kept.get("addr"));
    }

    /** Searches hotels from the caller's "search hotel" row and taps the first result. */
    private static void pickHotel(ActivityController<? extends Activity> caller, String query) {
        click(caller.get(), R.id.searchHotel);
        caller.pause();
        KLCZSearchHotelActivity search = follow(nextStarted(caller.get()), KLCZSearchHotelActivity.class);
        type(search, R.id.searchView, query);
        click(search, R.id.search);
        // Waits for results, then taps the first one, which closes the search.
        waitUntil(() -> ((ListView) search.findViewById(R.id.totelList)).getCount() > 0);
        tapRow(laidOut(search, R.id.totelList), 0);
        assertTrue(search.isFinishing());
        caller.resume();
    }

    @Test
    public void hotelSearchFillsTheCallersDetail() {
        String akn = loginNewGuide("酒导").get("akn").getAsString();
        KLCZSearchHotelActivity search = launch(KLCZSearchHotelActivity.class, null).get();
        // Searching with an empty query only toasts.
        click(search, R.id.search);
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.searchView, "喜来登");
        click(search, R.id.search);
        // This query ends in the tip88 toast rather than results.
        waitUntil(() -> str(R.string.tip88).equals(toast()));

        ActivityController<KLCZAddAddrActivity> c = launch(KLCZAddAddrActivity.class, null);
        KLCZAddAddrActivity add = c.get();
        pickRegion(c, 1, 0, 0);  // 上海市
        click(add, R.id.searchHotel);
        // With the second province picked, hotel search shows tip18 and doesn't open.
        assertEquals(str(R.string.tip18), dialogTitle());
        // Re-picking the first province lets the search open.
        pickRegion(c, 0, 0, 0);
        pickHotel(c, "东城区");
        // The pick fills the detail with the hotel's name and address on two lines.
        assertEquals("北京饭店\n北京市东城区东长安街33号", text(add, R.id.deTailAddress));

        // The edit screen: an emptied detail takes the hotel; a filled one asks first.
        addAddr(akn, "吴十", newPhone(), "北京市-北京市-朝阳区@#建国路1号");
        Address address = new Gson().fromJson(addrs(akn).get(0), Address.class);
        ActivityController<KLCZEditAddrActivity> e = launch(KLCZEditAddrActivity.class, new Intent().putExtra("AddressInfo", address));
        type(e.get(), R.id.deTailAddress, "");
        pickHotel(e, "国贸");
        assertEquals("国贸大酒店\n北京市朝阳区建国门外大街1号", text(e.get(), R.id.deTailAddress));
        // The detail now holds text, so the next pick asks with tip27 first; confirming replaces
        // the text.
        pickHotel(e, "友谊");
        assertEquals(str(R.string.tip27), dialogTitle());
        tapDialog(true);
        assertEquals("友谊宾馆\n北京市海淀区中关村南大街1号", text(e.get(), R.id.deTailAddress));
    }

    @Test
    public void editScreenIsPrefilledSavesMakesDefaultAndDeletes() {
        String akn = loginNewGuide("编导").get("akn").getAsString();
        String tel = newPhone();
        addAddr(akn, "赵六", tel, "北京市-北京市-海淀区@#中关村1号");
        String other = addAddr(akn, "钱七", tel, "上海市-上海市-徐汇区@#衡山路8号");
        post("/store/addr/set_default_addr", "deli_id=" + other, akn);
        // Index 1 is the first-added address, since the other was made default and is listed
        // first.
        JsonObject item = addrs(akn).get(1).getAsJsonObject();
        Address address = new Gson().fromJson(item, Address.class);

        Intent intent = new Intent().putExtra("AddressInfo", address);
        KLCZEditAddrActivity edit = launch(KLCZEditAddrActivity.class, intent).get();
        assertEquals("赵六", text(edit, R.id.userName));
        assertEquals(tel, text(edit, R.id.phoneNum));
        assertEquals("北京市-北京市-海淀区", text(edit, R.id.location));
        // The location shows the part of addr before "@#" and the detail shows the part after it.
        assertEquals("中关村1号", text(edit, R.id.deTailAddress));
        assertFalse(((Checkable) edit.findViewById(R.id.defaultAddress)).isChecked());
        type(edit, R.id.deTailAddress, "中关村2号");
        saveAsDefault(edit);
        JsonObject first = addrs(akn).get(0).getAsJsonObject();
        assertEquals("北京市-北京市-海淀区@#中关村2号", first.get("addr").getAsString());
        assertEquals(1, first.get("is_default_addr").getAsInt());

        // The same Intent still carries the first address, so this screen deletes that one.
        KLCZEditAddrActivity again = launch(KLCZEditAddrActivity.class, intent).get();
        click(again, R.id.deleteAddress);
        assertEquals(str(R.string.deleteAddrTip), dialogTitle());
        tapDialog(true);
        waitUntil(again::isFinishing);
        assertEquals(1, addrs(akn).size());
        assertEquals("钱七", addrs(akn).get(0).getAsJsonObject().get("receipt_name").getAsString());

        // An addr with nothing after "@#" leaves the detail empty.
        address.addr = "北京市-北京市-海淀区@#";
        KLCZEditAddrActivity bare = launch(KLCZEditAddrActivity.class, new Intent().putExtra("AddressInfo", address)).get();
        assertEquals("北京市-北京市-海淀区", text(bare, R.id.location));
        assertEquals("", text(bare, R.id.deTailAddress));
    }

    @Test
    public void webOrderPicksAnAddressOrATemporaryOne() {
        String akn = loginNewGuide("单导").get("akn").getAsString();
        addAddr(akn, "孙八", newPhone(), "北京市-北京市-西城区@#西单1号");
        // Seeds the web value the list screen reads; a pick replaces it with the chosen address.
        KLCZConfig.setResponseAddressToServer("{\"type\":\"addressList\"}");
        KLCZAddressListActivity list = launch(KLCZAddressListActivity.class, null).get();
        ListView rows = (ListView) list.findViewById(R.id.xList);
        // This list has no extra header row here, so the single address is position 0.
        waitUntil(() -> rows.getCount() == 1);
        tapRow(laidOut(list, R.id.xList), 0);
        assertTrue(list.isFinishing());
        JsonObject sent = JsonParser.parseString(KLCZConfig.getResponseAddressToServer()).getAsJsonObject();
        assertEquals("孙八", sent.get("receipt_name").getAsString());
        assertEquals("北京市-北京市-西城区@#西单1号", sent.get("addr").getAsString());

        KLCZAddressListActivity list2 = launch(KLCZAddressListActivity.class, null).get();
        click(list2, R.id.tempAddress);
        KLCZEditTempAddrActivity temp = follow(nextStarted(list2), KLCZEditTempAddrActivity.class);
        // Each step fills one more field, and tips holds the dialog title expected for that step's
        // save; the last step's phone is too short.
        String[][] steps = {{"", "", ""}, {"周九", "", ""}, {"周九", "13912", ""}, {"周九", "13912", "前门大街1号"}};
        int[] tips = {R.string.tip80, R.string.tip81, R.string.tip82, R.string.tip1};
        for (int i = 0; i < tips.length; i++) {
            type(temp, R.id.userName, steps[i][0]);
            type(temp, R.id.phoneNum, steps[i][1]);
            type(temp, R.id.deTailAddress, steps[i][2]);
            click(temp, ACTION_TEXT_ACTION);
            assertEquals(str(tips[i]), dialogTitle());
        }
        // A fresh full phone number lets the save go through.
        String tel = newPhone();
        type(temp, R.id.phoneNum, tel);
        click(temp, ACTION_TEXT_ACTION);
        assertTrue(temp.isFinishing());
        sent = JsonParser.parseString(KLCZConfig.getResponseAddressToServer()).getAsJsonObject();
        assertEquals("周九", sent.get("receipt_name").getAsString());
        assertEquals(tel, sent.get("tel_01").getAsString());
        // Delivers the success action to both lists; the one that opened the form then finishes.
        deliverAsAndroid(TEMP_ADDR_OK, list, list2);
        assertTrue(list2.isFinishing());
    }

    @Test
    public void travelAgencySearchShowsHistoryAndStoresThePick() {
        loginNewGuide("旅导");
        KLCZSearchTravelAgencyActivity search = launch(KLCZSearchTravelAgencyActivity.class, null).get();
        ListView list = (ListView) search.findViewById(R.id.totelList);
        assertEquals(1, list.getCount());  // the history header only
        type(search, R.id.searchView, "不存在");
        click(search, R.id.search);
        // A query with no match ends in a toast.
        waitUntil(() -> str(R.string.searchTravelTip1).equals(toast()));
        type(search, R.id.searchView, "国际");
        click(search, R.id.search);
        // Three items: a result header and two results.
        waitUntil(() -> list.getCount() == 3);
        // Position 2 is the second result; picking it stores the agency in KLCZConfig and closes
        // the screen.
        tapRow(laidOut(search, R.id.totelList), 2);
        assertEquals(str(R.string.searchResult), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(search.isFinishing());
        JsonObject picked = JsonParser.parseString(KLCZConfig.getTravelAgency()).getAsJsonObject();
        assertEquals("海天国际旅行社", picked.get("travelAgency").getAsString());
        assertEquals("陈刚", picked.get("travelAgencyconstact").getAsString());
        assertEquals("13800010004", picked.get("travelAgencTel").getAsString());

        KLCZSearchTravelAgencyActivity again = launch(KLCZSearchTravelAgencyActivity.class, null).get();
        ListView history = laidOut(again, R.id.totelList);
        // The history header plus the one agency picked before.
        assertEquals(2, history.getCount());
        assertEquals(str(R.string.histroy), ((TextView) history.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("海天国际旅行社", ((TextView) history.getChildAt(1).findViewById(R.id.title)).getText().toString());
        again.onBackPressed();
        // Back asks with a dialog, and answering no still closes the screen.
        assertEquals(str(R.string.searchTravelTip), dialogTitle());
        tapDialog(false);
        assertTrue(again.isFinishing());
    }
}
