/*
 * Robolectric tests for the car-sale cart and the place-news screens. On the cart side they cover
 * product rows, count editing and limits, totals and badge, the cart popup, saving the cart in
 * KLCZConfig on pause, and handing the order to WXPayEntryActivity. On the news side they cover
 * the place list, detail with collect and uncollect, search history and the collection list, plus
 * offline and expired-token replies. The helpers at the end wait for lists to reach a known size
 * and force a RecyclerView layout so rows can be read and clicked. Tile views are rebuilt from the
 * home grid's adapter. The static online field carries the saved network info from offline(true)
 * to offline(false).
 */
package com.garvilor.dyapp;

import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZCarSaleActivity;
import com.garvilor.dyapp.activity.KLCZCollectionActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZNewsActivity;
import com.garvilor.dyapp.activity.KLCZNewsDetailActivity;
import com.garvilor.dyapp.activity.KLCZNewsSearchActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.News;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZSelectTelDialog;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car-sale cart and the place news with search, detail and collection. */
public class CarSaleNewsTest extends DyTestBase {

    // ---------- car sale ----------

    @Test
    public void cartIsFilledKeptAcrossAPauseShownOnTheHomeTileAndCommitted() {
        loginNewGuide("车销导游");
        ActivityController<KLCZNewHomeActivity> home = launch(KLCZNewHomeActivity.class, null);
        // The cart is opened through the home tile, so the intent checked is the one the home grid
        // builds.
        ActivityController<KLCZCarSaleActivity> cs = launch(KLCZCarSaleActivity.class, openTile(home.get(), R.string.item2));
        // Home is paused so that its later resume re-reads the saved cart for the tile badge.
        home.pause();
        RecyclerView grid = products(cs.get());
        assertEquals("矿泉水(24瓶)", text(row(grid, 0), R.id.title));
        assertEquals(str(R.string.price, "36.0"), text(row(grid, 0), R.id.price));
        // Buy sets row 0 to 1, two pluses make 3 and a minus makes 2; row 1 is then typed to 5,
        // giving 7 units. Row 0 costs 2 × 36.00 = 72.00, so row 1's five units make up the
        // remaining 62.50 of 134.50.
        row(grid, 0).findViewById(R.id.buy).performClick();
        plus(grid, 0, R.id.plus);
        plus(grid, 0, R.id.plus);
        plus(grid, 0, R.id.minus);
        row(grid, 1).findViewById(R.id.buy).performClick();
        typeCount(grid, 1, "5");
        assertTotals(cs.get(), "134.50", "132", "7");

        cs.pause().stop().destroy();
        // The saved size counts units, not product lines: 2 + 5 = 7.
        assertEquals(7, KLCZConfig.getCarSalesDataSize());
        home.resume();
        assertEquals("7", text(tile(home.get(), 1), R.id.index));

        ActivityController<KLCZCarSaleActivity> again = launch(KLCZCarSaleActivity.class, openTile(home.get(), R.string.item2));
        home.pause();
        assertTotals(again.get(), "134.50", "132", "7");
        grid = products(again.get());
        assertEquals("2", text(row(grid, 0), R.id.commodityCount));
        assertEquals("5", text(row(grid, 1), R.id.commodityCount));
        click(again.get(), R.id.commit_order);
        Intent order = nextStarted(again.get());
        assertEquals(WXPayEntryActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(ProtoConst.URL_CONFIRM_ORDER_TEMPL, order.getStringExtra(WXPayEntryActivity.WEBURL));
        // The order is posted as "bus_prods=" followed by a JSON array; substring(10) skips
        // exactly that ten-character prefix. The array has one object per product with prod_id and
        // prod_count.
        String post = order.getStringExtra(WXPayEntryActivity.POST_PARAM);
        assertTrue(post.startsWith("bus_prods="));
        JsonArray prods = JsonParser.parseString(post.substring(10)).getAsJsonArray();
        assertEquals(2, prods.size());
        assertEquals("p1", prods.get(0).getAsJsonObject().get("prod_id").getAsString());
        assertEquals(2, prods.get(0).getAsJsonObject().get("prod_count").getAsInt());
        assertEquals(5, prods.get(1).getAsJsonObject().get("prod_count").getAsInt());
        again.pause();
        // Once the order is committed, the next pause saves an empty cart, so the home tile hides
        // its count.
        assertEquals(0, KLCZConfig.getCarSalesDataSize());
        home.resume();
        assertEquals(View.GONE, tile(home.get(), 1).findViewById(R.id.index).getVisibility());

        // Back from the order page, the same screen starts a new cart, which is saved again.
        again.resume();
        // Resuming after the order page reloads the grid with all counts at 0, and a single buy is
        // saved as 1 unit.
        waitUntil(() -> "0".equals(text(row(products(again.get()), 0), R.id.commodityCount)));
        row(products(again.get()), 5).findViewById(R.id.buy).performClick();
        again.pause();
        assertEquals(1, KLCZConfig.getCarSalesDataSize());
    }

    @Test
    public void countsStopAt999AndThePopupClearsOnlyWhenConfirmed() {
        loginNewGuide("车销导游");
        KLCZCarSaleActivity cs = launch(KLCZCarSaleActivity.class, null).get();
        RecyclerView grid = products(cs);
        // With an empty cart, the commit button does not take clicks.
        assertFalse(cs.findViewById(R.id.commit_order).isClickable());
        row(grid, 2).findViewById(R.id.buy).performClick();
        // An emptied box confirmed with Done shows 1 rather than 0 or blank.
        typeCount(grid, 2, "");
        assertEquals("1", text(row(grid, 2), R.id.commodityCount));
        typeCount(grid, 2, "999");
        // At 999 a plus is refused with a toast and the count stays 999.
        plus(grid, 2, R.id.plus);
        assertEquals("数量不能超过999", toast());
        assertEquals("999", text(row(grid, 2), R.id.commodityCount));
        row(grid, 3).findViewById(R.id.buy).performClick();
        // Row 2 costs 59.90 and 60 points, row 3 costs 19.80 and 20 points: 999 × 59.90 + 19.80 =
        // 59859.90 and 999 × 60 + 20 = 59960. The 1000 units show as "999+".
        assertTotals(cs, "59859.90", "59960", "999+");

        // The cart popup lists the two products; its minus takes one off.
        click(cs, R.id.shoppingCart);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView lines = (ListView) pop.getContentView().findViewById(R.id.xList);
        assertEquals(2, lines.getAdapter().getCount());
        // The first popup line is row 2; taking one off gives 998 × 59.90 + 19.80 = 59800.00, 998
        // × 60 + 20 = 59900 points and a badge of 999.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.minus_shoplist_button).performClick();
        assertTotals(cs, "59800.00", "59900", "999");

        pop.getContentView().findViewById(R.id.clearShoppingCert).performClick();
        assertEquals(str(R.string.clearShoppingCertTip), dialogTitle());
        // This dialog button leaves the cart as it was; the other one, on the popup looked up
        // again below, empties it.
        tapDialog(true);
        assertTotals(cs, "59800.00", "59900", "999");
        click(cs, R.id.shoppingCart);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.clearShoppingCert).performClick();
        tapDialog(false);
        assertEquals(str(R.string.price, "0.00"), text(cs.findViewById(R.id.parentView), R.id.totalMoney));
        // An empty cart hides the badge, stops the cart button taking clicks and puts every row
        // count back to 0.
        assertEquals(View.GONE, badge(cs).getVisibility());
        assertFalse(cs.findViewById(R.id.shoppingCart).isClickable());
        assertEquals("0", text(row(grid, 2), R.id.commodityCount));
    }

    @Test
    public void longPressRepeatsWhileTheFingerStaysOnItsButtonAndAnEmptiedCountIsZero() {
        loginNewGuide("车销导游");
        KLCZCarSaleActivity cs = launch(KLCZCarSaleActivity.class, null).get();
        RecyclerView grid = products(cs);
        row(grid, 0).findViewById(R.id.buy).performClick();
        typeCount(grid, 0, "9");
        View minus = row(grid, 0).findViewById(R.id.minus);
        // A long press followed by a second of held touch takes 9 down to 6. The MOVE inside the
        // button keeps the repeat going until the UP stops it, so the badge follows the row.
        minus.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        touch(minus, MotionEvent.ACTION_MOVE);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        touch(minus, MotionEvent.ACTION_UP);
        assertEquals("6", text(row(grid, 0), R.id.commodityCount));
        assertEquals("6", badge(cs).getText().toString());

        // Emptied without Done, the count goes up from 0.
        ((EditText) row(grid, 0).findViewById(R.id.commodityCount)).setText("");
        View plus = row(grid, 0).findViewById(R.id.plus);
        plus.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        touch(plus, MotionEvent.ACTION_UP);
        assertEquals("1", text(row(grid, 0), R.id.commodityCount));
        assertEquals("1", badge(cs).getText().toString());
    }

    @Test
    public void offlineTheSavedCartIsShownAndKeptUntilTheListLoads() {
        loginNewGuide("车销导游");
        ActivityController<KLCZCarSaleActivity> cs = launch(KLCZCarSaleActivity.class, null);
        row(products(cs.get()), 4).findViewById(R.id.buy).performClick();
        // Destroying the screen saves the one-unit cart for the offline launch.
        cs.pause().stop().destroy();

        offline(true);
        cs = launch(KLCZCarSaleActivity.class, null);
        // Offline, the screen toasts tip46, shows the no-connection view and still shows the saved
        // cart's badge.
        assertEquals(str(R.string.tip46), toast());
        assertEquals(View.VISIBLE, cs.get().findViewById(R.id.view_no_conn).getVisibility());
        assertEquals("1", badge(cs.get()).getText().toString());
        click(cs.get(), R.id.shoppingCart);
        // The popup is built on the activity's own context.
        assertSame(cs.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
        cs.pause();
        // Pausing before the product list ever loaded keeps the saved cart instead of overwriting
        // it with nothing.
        assertEquals(1, KLCZConfig.getCarSalesDataSize());
        offline(false);
        cs.resume();
        RecyclerView grid = products(cs.get());
        // Once online, the list loads and row 4 takes its count from the saved cart.
        assertEquals("1", text(row(grid, 4), R.id.commodityCount));
    }

    // ---------- place news ----------

    @Test
    public void placeNewsListOpensDetailMapAndDialer() {
        loginNewGuide("资讯导游");
        KLCZNewHomeActivity home = launch(KLCZNewHomeActivity.class, null).get();
        KLCZNewsActivity na = launch(KLCZNewsActivity.class, openTile(home, R.string.item10)).get();
        RecyclerView list = news(na, R.id.addrList, 5);
        View first = row(list, 0);
        assertEquals("故宫博物院", text(first, R.id.title));
        assertEquals(str(R.string.jingdian), text(first, R.id.attr));
        first.findViewById(R.id.detailLayout).performClick();
        Intent detail = nextStarted(na);
        assertEquals(KLCZNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the News under "NEWs". Opened from the plain list it has no
        // col_id.
        assertEquals("n1", ((News) detail.getSerializableExtra("NEWs")).mInfoId);
        assertFalse(detail.hasExtra("col_id"));
        first.findViewById(R.id.address).performClick();
        // The address opens a geo query URI with the address URI-encoded.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("北京市东城区景山前街4号"), nextStarted(na).getDataString());
        first.findViewById(R.id.tel).performClick();
        Intent dial = nextStarted(na);
        // A place with one number dials it straight away with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-85007421", dial.getDataString());

        row(list, 1).findViewById(R.id.tel).performClick();
        // A place with several numbers shows a picker first, and the chosen line is dialled.
        assertTrue(dialog() instanceof KLCZSelectTelDialog);
        ListView tels = (ListView) dialog().findViewById(R.id.phoneList);
        tels.performItemClick(null, 1, 1);
        assertEquals("tel:010-69121423", nextStarted(na).getDataString());
    }

    @Test
    public void searchKeepsTheNewestTenKeywordsAndShowsResults() {
        loginNewGuide("资讯导游");
        KLCZNewsActivity na = launch(KLCZNewsActivity.class, null).get();
        click(na, R.id.searchLayout);
        Intent open = nextStarted(na);
        assertEquals(KLCZNewsSearchActivity.class.getName(), open.getComponent().getClassName());
        KLCZNewsSearchActivity ns = launch(KLCZNewsSearchActivity.class, open).get();
        // With no history, the tip87 view shows and the result list is hidden.
        assertEquals(str(R.string.tip87), text(ns.findViewById(R.id.view_no_History), R.id.tip));
        assertEquals(View.GONE, ns.findViewById(R.id.listLayout).getVisibility());

        type(ns, R.id.searchView, "火星");
        click(ns, R.id.search);
        assertAnswered(ns);
        // A search with no results toasts tip88 and its keyword is not added to history.
        assertEquals(str(R.string.tip88), toast());
        assertEquals(0, KLCZConfig.getNewsHistory().size());
        type(ns, R.id.searchView, "");
        click(ns, R.id.search);
        // An empty keyword returns all 8 places.
        news(ns, R.id.list, 8);

        for (int i = 0; i < 10; i++) {
            // Ten old keywords fill history to its cap, so the next search has to push one out.
            KLCZConfig.setNewsHistory("旧" + i);
        }
        type(ns, R.id.searchView, "故宫");
        click(ns, R.id.search);
        RecyclerView results = news(ns, R.id.list, 1);
        assertEquals("故宫博物院", text(row(results, 0), R.id.title));
        assertEquals(str(R.string.searchResult), text(ns.findViewById(R.id.listLayout), R.id.searchResult));

        ns = launch(KLCZNewsSearchActivity.class, null).get();
        RecyclerView history = (RecyclerView) ns.findViewById(R.id.history);
        // History is shown newest first and capped at ten: 故宫, then 旧9 down to 旧1, so 旧0 has been
        // dropped.
        assertEquals(10, history.getAdapter().getItemCount());
        assertEquals("故宫", text(row(history, 0), R.id.history));
        assertEquals("旧9", text(row(history, 1), R.id.history));
        assertEquals("旧1", text(row(history, 9), R.id.history));
        // Tapping a history entry fills the box and searches again. The entry moves to the end of
        // the stored array, which is kept oldest first.
        row(history, 1).findViewById(R.id.history).performClick();
        assertEquals("旧9", ((EditText) ns.findViewById(R.id.searchView)).getText().toString());
        assertAnswered(ns);
        JsonArray kept = KLCZConfig.getNewsHistory();
        assertEquals("旧9", kept.get(kept.size() - 1).getAsString());
    }

    @Test
    public void detailShowsThePlaceAndCollectsAndUncollectsIt() {
        JsonObject guide = loginNewGuide("资讯导游");
        KLCZNewsActivity na = launch(KLCZNewsActivity.class, null).get();
        row(news(na, R.id.addrList, 5), 0).findViewById(R.id.detailLayout).performClick();
        KLCZNewsDetailActivity nd = launch(KLCZNewsDetailActivity.class, nextStarted(na)).get();
        assertAnswered(nd);
        View root = nd.findViewById(R.id.klczTitleBar).getRootView();
        assertEquals("故宫博物院", text(root, R.id.title));
        assertEquals("北京市东城区景山前街4号", text(root, R.id.address));
        assertEquals(str(R.string.busy_price, "60元"), text(root, R.id.busy_price));
        assertEquals(str(R.string.off_time, "8:30-16:30"), text(root, R.id.off_time));
        assertEquals("周一闭馆，需提前实名预约", text(root, R.id.remark));
        // This place has one phone number in its list.
        assertEquals(1, ((ListView) nd.findViewById(R.id.phoneList)).getAdapter().getCount());
        assertEquals(str(R.string.colleation), text(root, R.id.collection));

        // Collecting toasts success, relabels the button and adds the place to the server's
        // col_list.
        click(nd, R.id.collection);
        assertAnswered(nd);
        assertEquals("收藏成功", toast());
        assertEquals(str(R.string.hasCollected), text(root, R.id.collection));
        JsonArray cols = post("/info/col_list", "", guide.get("akn").getAsString()).getAsJsonArray("col_list");
        assertEquals("n1", cols.get(0).getAsJsonObject().get("info_id").getAsString());

        // Opened again, the screen finds the place in the collection.
        nd = launch(KLCZNewsDetailActivity.class, nd.getIntent()).get();
        assertAnswered(nd);
        assertEquals(str(R.string.hasCollected), text(nd.findViewById(R.id.klczTitleBar).getRootView(), R.id.collection));
        click(nd, R.id.collection);
        assertAnswered(nd);
        assertEquals("取消收藏成功", toast());
        assertEquals(0, post("/info/col_list", "", guide.get("akn").getAsString()).getAsJsonArray("col_list").size());

        offline(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(nd, R.id.collection);
        // Offline, a collect tap stops at the tip46 toast.
        assertEquals(str(R.string.tip46), toast());
    }

    @Test
    public void collectionListsTheCollectedPlacesOrSaysThereAreNone() {
        JsonObject guide = loginNewGuide("资讯导游");
        KLCZNewsActivity na = launch(KLCZNewsActivity.class, null).get();
        na.findViewById(KLCZTitleBarView.ACTION_TEXT_ACTION).performClick();
        Intent open = nextStarted(na);
        assertEquals(KLCZCollectionActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<KLCZCollectionActivity> co = launch(KLCZCollectionActivity.class, open);
        // With nothing collected, the collection screen shows its empty view.
        waitUntil(() -> co.get().findViewById(R.id.view_no_coll).getVisibility() == View.VISIBLE);

        String colId = post("/info/col_add", "info_id=n2&info_type=1", guide.get("akn").getAsString()).get("col_id").getAsString();
        // The place is added on the server, and pause/resume makes the screen reload the list.
        co.pause().resume();
        RecyclerView list = news(co.get(), R.id.addrList, 1);
        assertEquals(View.GONE, co.get().findViewById(R.id.view_no_coll).getVisibility());
        assertEquals("八达岭长城", text(row(list, 0), R.id.title));
        row(list, 0).findViewById(R.id.detailLayout).performClick();
        Intent detail = nextStarted(co.get());
        // Opened from the collection, the detail intent carries the server's col_id, and the
        // detail shows the place as collected.
        assertEquals(colId, detail.getStringExtra("col_id"));
        KLCZNewsDetailActivity nd = launch(KLCZNewsDetailActivity.class, detail).get();
        assertEquals(str(R.string.hasCollected), text(nd.findViewById(R.id.klczTitleBar).getRootView(), R.id.collection));
    }

    @Test
    public void newsScreensOfflineOrLoggedOut() {
        loginNewGuide("资讯导游");
        offline(true);
        KLCZNewsActivity na = launch(KLCZNewsActivity.class, null).get();
        assertEquals(str(R.string.tip46), toast());
        // Both the news list and the collection screen show the no-connection view offline. The
        // reload button fetches the list again once online.
        assertEquals(View.VISIBLE, na.findViewById(R.id.view_no_conn).getVisibility());
        KLCZCollectionActivity co = launch(KLCZCollectionActivity.class, null).get();
        assertEquals(View.VISIBLE, co.findViewById(R.id.view_no_conn).getVisibility());
        offline(false);
        click(na, R.id.reload);
        news(na, R.id.addrList, 5);

        // With a token the server rejects, the list reports an expired login by toast, and search
        // reports it with the tip61 dialog.
        KLCZConfig.setAccessToken("expired");
        launch(KLCZNewsActivity.class, null);
        waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
        KLCZNewsSearchActivity ns = launch(KLCZNewsSearchActivity.class, null).get();
        type(ns, R.id.searchView, "故宫");
        click(ns, R.id.search);
        waitUntil(() -> dialog().findViewById(R.id.dialogTitle) != null);
        assertEquals(str(R.string.tip61), dialogTitle());
    }

    // ---------- helpers ----------

    private static Intent openTile(KLCZNewHomeActivity home, int title) {
        // The home screen's first fragment is a GridView of tiles. Each tile's text1 is compared
        // with the title, and every match is clicked.
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        GridView grid = (GridView) page.getView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text(tile(home, i), android.R.id.text1).equals(str(title))) {
                grid.performItemClick(null, i, i);
            }
        }
        return nextStarted(home);
    }

    private static View tile(KLCZNewHomeActivity home, int position) {
        GridView grid = (GridView) home.getSupportFragmentManager().getFragments().get(0).getView();
        // Builds a fresh tile view from the adapter with no view to reuse, so it shows the
        // adapter's current data rather than whatever is on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static RecyclerView products(KLCZCarSaleActivity cs) {
        // The car-sale grid is ready once it holds 6 products.
        return news(cs, R.id.recycler_view_car_sales, 6);
    }

    private static RecyclerView news(android.app.Activity a, int id, int count) {
        RecyclerView list = (RecyclerView) a.findViewById(id);
        // Waits for exactly count items, so a list that loads more or fewer items keeps the wait
        // going.
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A fixed 1080 × 20000 exact measure and layout makes the RecyclerView bind holders for
        // every row in that height. A row outside it has no holder and gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void plus(RecyclerView grid, int position, int button) {
        row(grid, position).findViewById(button).performClick();
    }

    /** A touch at the button's corner, in screen coordinates as the raw point of a real touch. */
    private static void touch(View button, int action) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The event's time and down time are 0, and it lands one pixel inside the button's
        // on-screen corner, so the button sees the touch as inside its bounds.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void typeCount(RecyclerView grid, int position, String count) {
        EditText box = (EditText) row(grid, position).findViewById(R.id.commodityCount);
        box.setText(count);
        // Done is sent as an editor action, which is what commits the typed count; without it the
        // box keeps only the text.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static BadgeView badge(KLCZCarSaleActivity cs) {
        ViewGroup box = (ViewGroup) cs.findViewById(R.id.shoppingCart).getParent();
        // The badge is the second child of the cart button's parent.
        return (BadgeView) box.getChildAt(1);
    }

    private static void assertTotals(KLCZCarSaleActivity cs, String money, String points, String badge) {
        View root = cs.findViewById(R.id.parentView);
        assertEquals(str(R.string.price, money), text(root, R.id.totalMoney));
        assertEquals(points, text(root, R.id.totalPoint));
        // Besides the money and points, a non-empty cart must show its badge and let the commit
        // button take clicks.
        assertEquals(View.VISIBLE, badge(cs).getVisibility());
        assertEquals(badge, badge(cs).getText().toString());
        assertTrue(root.findViewById(R.id.commit_order).isClickable());
    }

    /** Waits until the screen's progress dialog is gone (the reply was handled). */
    private static void assertAnswered(android.app.Activity a) {
        // Passes once no dialog is found or the current one is no longer showing.
        waitUntil(() -> dialog() == null || !dialog().isShowing());
    }

    /**
     * Network info saved by offline(true) and put back by offline(false).
     */
    private static android.net.NetworkInfo online;

    private static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            // Only going offline records the current info, so offline(false) restores whatever the
            // last offline(true) saved.
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(off ? null : online);
    }
}
