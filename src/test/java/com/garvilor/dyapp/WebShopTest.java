/*
 * Drives the web shop screen by calling its WebView's shadow clients directly. page fakes a
 * finished load with a title string, link fakes a navigation, bridge fakes the script's two-step
 * queue fetch, and sentToPage reads back the bridge message the app last loaded into the page.
 * Every helper works on ctl, web and view, which only open sets, so each test opens the screen
 * first. Title strings carry fields joined by ==!!, and the tests check how these drive the title
 * bar and its text action. WeChat replies are played by handing the intent the screen started back
 * to it through ctl.newIntent.
 */
package com.garvilor.dyapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZAddAddrActivity;
import com.garvilor.dyapp.activity.KLCZAddressListActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZSearchTravelAgencyActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.jsbridge.BridgeUtil;
import com.garvilor.dyapp.jsbridge.BridgeWebView;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.view.KLCZSharePopupWindow;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_BACK;
import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_SHOPPING_CERT;
import static com.garvilor.dyapp.view.KLCZTitleBarView.ACTION_TEXT_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shop container (WXPayEntryActivity): the test plays the page, WeChat and the payment provider. */
public class WebShopTest extends DyTestBase {

    /**
     * calls numbers the bridge callback ids, cb_1 for a test's first bridge call and cb_2 for the
     * next, so a reply's responseId can be matched to its call.
     */
    private ActivityController<WXPayEntryActivity> ctl;
    private WXPayEntryActivity web;
    private BridgeWebView view;
    private int calls;

    private void open(Intent intent) {
        ctl = launch(WXPayEntryActivity.class, intent);
        web = ctl.get();
        view = (BridgeWebView) web.findViewById(R.id.webview);
    }

    private void open(String url, String postParam) {
        open(new Intent().putExtra(WXPayEntryActivity.WEBURL, url).putExtra(WXPayEntryActivity.POST_PARAM, postParam));
    }

    /** The confirm-order page as the car-sale screen opens it, loaded. */
    private void confirmOrderPage(String postParam, String type) {
        open(ProtoConst.URL_CONFIRM_ORDER_TEMPL, postParam);
        // The title's second ==!! field is the type passed in.
        page(ProtoConst.URL_CONFIRM_ORDER_TEMPL, "确认订单==!!" + type);
    }

    /** The page at url has loaded and shows its title. */
    private void page(String url, String title) {
        // The history entry goes in first, so a later back has a page to return to. The title then
        // drives the title bar before the page counts as finished.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** The page navigates to url (a link, or the bridge script's iframe). */
    private void link(String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        // Idling the main looper runs whatever the app posted in answer before the caller checks
        // it.
        ShadowLooper.idleMainLooper();
    }

    /** The page calls the app's handler callNativeMethod with data, as the bridge script does. */
    private void bridge(String data) throws Exception {
        // The first URL makes the app ask the page for its queue, which shows up as the fetch
        // script it loads. The second URL answers with the queue: a URL-encoded JSON array holding
        // one message for the callNativeMethod handler.
        link("yy://__QUEUE_MESSAGE__/");
        assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, lastUrl());
        JSONObject m = new JSONObject().put("handlerName", str(R.string.callNativeMethod)).put("data", data)
                .put("callbackId", "cb_" + ++calls);
        link("yy://return/_fetchQueue/" + URLEncoder.encode(new JSONArray().put(m).toString(), "UTF-8"));
    }

    /** What the app last ran in the page: the bridge message it sent, as JSON. */
    private JSONObject sentToPage() throws Exception {
        String js = lastUrl();
        assertTrue(js, js.startsWith(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA));
        // Drops the handler prefix and the last two characters of the script, leaving the JSON
        // message the app passed in.
        return new JSONObject(js.substring(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA.length(), js.length() - 2));
    }

    private String lastUrl() {
        return shadowOf(view).getLastLoadedUrl();
    }

    private String title() {
        return ((TextView) web.findViewById(R.id.title_bar_title)).getText().toString();
    }

    private int cartIcon() {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and the shadow gives the
        // resource it came from, so icon changes compare as mipmap ids.
        return shadowOf(((TextView) web.findViewById(ACTION_SHOPPING_CERT)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private static ConnectivityManager net() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search that returns the first view of the class, the root included, or null
        // when there is none.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void storeTileOpensTheServerPageWithTheTokenAndThePageTitleDrivesTheTitleBar() {
        String akn = loginNewGuide("网店甲").get("akn").getAsString();
        KLCZNewHomeActivity home = launch(KLCZNewHomeActivity.class, null).get();
        GridView tiles = find(home.getWindow().getDecorView(), GridView.class);
        // Tile 0 of the home's grid opens the online store.
        tiles.performItemClick(null, 0, 0);
        Intent store = nextStarted(home);
        assertEquals(KLCZConsts.ONLINE_STORE_URL, store.getStringExtra(WXPayEntryActivity.WEBURL));

        open(store);
        assertEquals(KLCZConsts.ONLINE_STORE_URL, lastUrl());
        // The guide's token reaches the shop pages as an akn cookie on the test server's base URL.
        assertEquals("akn=" + akn, CookieManager.getInstance().getCookie(server.base));
        // Fields split on ==!!: the first becomes the title and the third the text action's label.
        // Tapping that action loads the fourth as a path on the server base, as the next checks
        // show.
        page(KLCZConsts.ONLINE_STORE_URL, "热卖商城==!!41==!!我的订单==!!/credit/order/self");
        assertEquals("热卖商城", title());
        assertEquals(R.mipmap.tz1_dy_2_1, cartIcon());
        TextView text = (TextView) web.findViewById(ACTION_TEXT_ACTION);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("我的订单", text.getText().toString());
        click(web, ACTION_TEXT_ACTION);
        assertEquals(server.base + "/credit/order/self", lastUrl());
        page(server.base + "/credit/order/self", "我的订单");
        assertEquals("我的订单", title());
    }

    @Test
    public void backWalksTheOwnHistoryRefreshingTheCartFromTheServer() {
        String akn = loginNewGuide("网店乙").get("akn").getAsString();
        open(KLCZConsts.ONLINE_STORE_URL, null);
        page(KLCZConsts.ONLINE_STORE_URL, "热卖商城==!!9");
        assertEquals(R.mipmap.tz1_dy_2_1, cartIcon());
        page(server.base + "/store/prod/p3", "旅行颈枕==!!1");
        assertEquals("旅行颈枕", title());
        // the product page puts the pillow into the cart by its own request
        post("/store/modify_shopping_cart", "prod_id=p3&price_id=c3&prod_count=2", akn);

        click(web, ACTION_BACK);
        // Back on a page with history goes back once in the WebView instead of closing the screen,
        // and the title returns to the store's.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals("热卖商城", title());
        // Going back also asks the server for the cart, which now holds the item the post above
        // added, so the status turns 1 and the icon switches.
        waitUntil(() -> KLCZConfig.getShoppingCertStatus() == 1);
        assertEquals(R.mipmap.tz1_dy_2_1_1, cartIcon());
        // On the first page, back closes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void leavingTheConfirmOrderPageAsksWhetherToCancelTheOrder() {
        loginNewGuide("网店丙");
        confirmOrderPage("bus_prods=[{\"prod_id\":\"p1\",\"prod_count\":2}]", "1");
        click(web, ACTION_BACK);
        // Back on the confirm-order page asks first, whether it comes from the title bar or the
        // system back; one answer keeps the screen open and the other closes it.
        assertEquals(str(R.string.cancelOrder), dialogTitle());
        tapDialog(true);
        assertFalse(web.isFinishing());
        web.onBackPressed();
        tapDialog(false);
        assertTrue(web.isFinishing());
    }

    @Test
    public void appLinksOpenLoginHomeAndTheCart() {
        loginNewGuide("网店丁");
        open(KLCZConsts.ONLINE_STORE_URL, null);
        page(KLCZConsts.ONLINE_STORE_URL, "热卖商城==!!9");
        // App-scheme links are handled by the app instead of loading; switch_tab opens the new
        // home.
        link("maolv://switch_tab/0");
        assertEquals(KLCZNewHomeActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        // A cart link changes the icon within the half second the main looper is idled, while a
        // product link loads in the WebView as usual.
        link(server.base + "/store/modify_shopping_cart?prod_id=p2&price_id=c2&prod_count=1");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(R.mipmap.tz1_dy_2_1_1, cartIcon());
        link(server.base + "/store/prod/p2");
        assertEquals(server.base + "/store/prod/p2", lastUrl());
        // Reaching a pay_complete page here, with no payment under way, closes the screen.
        link(server.base + "/store/pay_complete/A1");
        assertTrue(web.isFinishing());

        open(KLCZConsts.SELF_ORDER_URL, null);
        // On the order page, a login link opens the login screen and closes this one.
        link("maolv://login");
        assertEquals(KLCZLoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void payLinksHandTheOrderToWeChatOrAlipayWhichDoNotPay() {
        loginNewGuide("网店戊");
        confirmOrderPage("bus_prods=[]", "1");
        // The order number is W plus a fresh phone, so each run's order is new; the rest of the
        // path goes to WeChat as it is.
        link("maolv://pay_way/wxpay/W" + newPhone() + "/wxid/partner/prepay1/Sign=WXPay/nonce1/1500000000/SIGN1");
        // WeChat answers at WXPayEntryActivity
        Intent reply = nextStarted(web);
        assertEquals(WXPayEntryActivity.class.getName(), reply.getComponent().getClassName());
        // The reply carries no error code and ends in the failure toast.
        ctl.newIntent(reply);
        assertEquals("支付失败", toast());

        int toasts = ShadowToast.shownToastCount();
        // Alipay shows the same failure toast, which is waited for through the rising toast count.
        link("maolv://pay_way/alipay/A" + newPhone() + "/0.01/return/notify");
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败", toast());
    }

    @Test
    public void paidWeChatOrderIsPolledForItsStatusThenItsNextPageLoads() {
        loginNewGuide("网店己");
        confirmOrderPage("bus_prods=[]", "1");
        String order = "W" + newPhone();
        link("maolv://pay_way/wxpay/" + order + "/wxid/partner/prepay2/Sign=WXPay/nonce2/1500000000/SIGN2");
        // the guide pays in WeChat: the provider tells the server, WeChat tells the app
        post("/store/pay_notify", "order_no=" + order, null);
        // The server already knows the order is paid, so a success reply leads the screen to poll
        // the order, clear the WebView history and load its pay_complete page.
        ctl.newIntent(nextStarted(web).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        String next = server.base + "/store/pay_complete/" + order;
        waitUntil(() -> next.equals(lastUrl()));
        assertTrue(shadowOf(view).wasClearHistoryCalled());

        page(next, "支付完成==!!1");
        // With the history cleared, back from the completion page loads the store again instead of
        // closing the screen.
        web.onBackPressed();
        assertEquals(KLCZConsts.ONLINE_STORE_URL, lastUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void payCancelledInWeChatOrOfflineStartsNoPolling() {
        loginNewGuide("网店庚");
        open(KLCZConsts.SELF_ORDER_URL, null);
        page(KLCZConsts.SELF_ORDER_URL, "我的订单==!!1");
        String order = "W" + newPhone();
        link("maolv://pay_way/wxpay/" + order + "/wxid/partner/prepay3/Sign=WXPay/nonce3/1500000000/SIGN3");
        Intent reply = nextStarted(web);
        // Error code -2 shows the cancel toast and starts no poll.
        ctl.newIntent(reply.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
        assertEquals("用户取消支付", toast());
        // WeChat's reply names no page: the order page stays the one that reload loads
        click(web, R.id.reload);
        // Reload still loads the order page, since WeChat's reply named none.
        assertEquals(KLCZConsts.SELF_ORDER_URL, lastUrl());
        // a share reply (type 2) is no pay: a tip, and no polling even for a paid order
        post("/store/pay_notify", "order_no=" + order, null);
        // The copied reply now claims type 2 with success. It shows the tip3 dialog and, although
        // the order is paid on the server, starts no poll.
        ctl.newIntent(new Intent(reply).putExtra(WXAPIFactory.EXTRA_TYPE, 2).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertEquals(str(R.string.tip3), dialogTitle());
        // The loop idles the main looper a second at a time until 1.5 s of real time have passed,
        // and the loaded URL is then checked to be unchanged.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return System.currentTimeMillis() > end;
        });
        assertEquals(KLCZConsts.SELF_ORDER_URL, lastUrl());

        NetworkInfo online = net().getActiveNetworkInfo();
        // Offline, an Alipay link is refused with net_err; the saved network info is put back
        // afterwards.
        shadowOf(net()).setActiveNetworkInfo(null);
        link("maolv://pay_way/alipay/A1/0.01/r/n");
        assertEquals(str(R.string.net_err), toast());
        shadowOf(net()).setActiveNetworkInfo(online);
    }

    @Test
    public void bridgeOpensTheAddressScreensAndSendsTheChosenAddressToThePage() throws Exception {
        String akn = loginNewGuide("网店辛").get("akn").getAsString();
        // The guide's one saved address, added through the server, is what the address list will
        // show.
        post("/store/addr/add_address_app", "receipt_name=张三&receipt_tel=13800138000&detail_addr=北京市东城区@%23东长安街33号", akn);
        confirmOrderPage("bus_prods=[]", "1");

        bridge("{\"type\":\"" + str(R.string.callAddressList) + "\"}");
        // The app answers the bridge call at once, under the callback id of this test's first
        // call.
        assertEquals("cb_1", sentToPage().getString("responseId"));
        Intent toList = nextStarted(web);
        assertEquals(KLCZAddressListActivity.class.getName(), toList.getComponent().getClassName());
        // The web screen is paused while the list runs. Resuming it is what sends the chosen
        // address to the page through klcz_sendData.
        ctl.pause();
        KLCZAddressListActivity list = launch(KLCZAddressListActivity.class, toList).get();
        ListView rows = (ListView) list.findViewById(R.id.xList);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        // populateItems lays out the rows so that getChildAt(0) exists for the click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        ctl.resume();
        JSONObject m = sentToPage();
        assertEquals("klcz_sendData", m.getString("handlerName"));
        assertEquals("张三", new JSONObject(m.getString("data")).getString("receipt_name"));

        bridge("{\"type\":\"" + str(R.string.callAddAddrActivity) + "\"}");
        Intent toAdd = nextStarted(web);
        assertEquals(KLCZAddAddrActivity.class.getName(), toAdd.getComponent().getClassName());
        // The add screen is told it was opened from the web.
        assertTrue(toAdd.getBooleanExtra(KLCZAddAddrActivity.IS_WEB_ADD, false));
        ctl.pause().resume();
        // Coming back without adding an address still sends the page a message, with empty JSON as
        // its data.
        assertEquals("{}", sentToPage().getString("data"));
    }

    @Test
    public void bridgeOpensTheAgencySearchAndUpdatesTheCart() throws Exception {
        loginNewGuide("网店壬");
        // Here the confirm page is of type 9, and the cart icon starts plain.
        confirmOrderPage("bus_prods=[]", "9");
        assertEquals(R.mipmap.tz1_dy_2_1, cartIcon());
        bridge("{\"type\":\"" + str(R.string.callUpdateCert) + "\"}");
        // The cart update takes effect within the half-second idle and switches the icon.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(R.mipmap.tz1_dy_2_1_1, cartIcon());

        bridge("{\"type\":\"" + str(R.string.callSearchTravelAgencyActivity) + "\",\"travelAgency\":\"\"}");
        Intent toSearch = nextStarted(web);
        assertEquals(KLCZSearchTravelAgencyActivity.class.getName(), toSearch.getComponent().getClassName());
        ctl.pause();
        KLCZSearchTravelAgencyActivity search = launch(KLCZSearchTravelAgencyActivity.class, toSearch).get();
        ((EditText) search.findViewById(R.id.searchView)).setText("长城");
        click(search, R.id.search);
        ListView rows = (ListView) search.findViewById(R.id.totelList);
        // The search for the typed name returns two agencies. Row 1 is picked, and its name and
        // phone reach the page through klcz_sendTravelAgencyData once the web screen resumes.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertTrue(search.isFinishing());
        ctl.resume();
        JSONObject m = sentToPage();
        assertEquals("klcz_sendTravelAgencyData", m.getString("handlerName"));
        JSONObject agency = new JSONObject(m.getString("data"));
        assertEquals("长城假日旅行社", agency.getString("travelAgency"));
        assertEquals("13800010002", agency.getString("travelAgencTel"));
    }

    @Test
    public void shareHandsTitleContentPictureAndLinkToWeChatAfterATipTheFirstTime() throws Exception {
        loginNewGuide("网店癸");
        open(KLCZConsts.ONLINE_STORE_URL, null);
        String product = server.base + "/store/prod/p3";
        page(product, "旅行颈枕==!!1");
        String share = "{\"type\":\"" + str(R.string.callShowShareView) + "\",\"detail_title\":\"旅行颈枕\","
                + "\"detail_content\":\"记忆棉 U 型枕\",\"detail_url\":\"" + product + "\"";
        bridge(share + "}");
        // The first share shows a tip; closing it marks the first share as done in KLCZConfig and
        // shows the share popup.
        assertEquals(str(R.string.shareTip), dialogTitle());
        tapDialog(false);
        assertEquals(1, KLCZConfig.getFirstShare());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof KLCZSharePopupWindow && popup.isShowing());
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The popup's private WeChat API is swapped by reflection for a proxy that records each
        // sendReq and returns true for every call.
        Field api = KLCZSharePopupWindow.class.getDeclaredField("mWXApi");
        api.setAccessible(true);
        api.set(popup, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((SendMessageToWX.Req) args[0]);
            }
            return true;
        }));
        // no picture link: the app's icon goes as the picture
        popup.getContentView().findViewById(R.id.shareWeChat).performClick();
        waitUntil(() -> sent.size() == 1);
        assertFalse(popup.isShowing());
        SendMessageToWX.Req req = sent.get(0);
        assertEquals("旅行颈枕", req.message.title);
        assertEquals("记忆棉 U 型枕", req.message.description);
        assertEquals(product, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // With no picture link the share still carries a thumbnail, and tapping a target closes
        // the popup.
        assertTrue(req.message.thumbData.length > 0);

        // the next share comes without the tip, with the product's picture (orange) from the server
        bridge(share + ",\"detail_piclink\":\"" + server.base + "/store/prod_img/p3\"}");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.shareWeChatMoments).performClick();
        // Volley's image loader hands over its pictures 100 ms late
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return sent.size() == 2;
        });
        // Moments sends to the timeline scene instead of a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        byte[] thumb = sent.get(1).message.thumbData;
        Bitmap b = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail is 150 px wide, and its centre pixel at 75,75 must fall within set
        // per-channel bounds around the server picture's orange.
        assertEquals(150, b.getWidth());
        int c = b.getPixel(75, 75);
        assertTrue(Integer.toHexString(c), Color.red(c) > 0xE0 && Math.abs(Color.green(c) - 0x8C) < 0x20 && Color.blue(c) < 0x20);
    }

    @Test
    public void offlineOrAPageErrorShowsTheNoConnectionViewAndReloadLoadsAgain() {
        loginNewGuide("网店子");
        NetworkInfo online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
        open(KLCZConsts.WALLET_URL, null);
        // Offline, opening the wallet shows tip46, the error title and the no-connection view in
        // place of the WebView, and loads nothing.
        assertEquals(str(R.string.tip46), toast());
        assertEquals("找不到网页", title());
        View noConn = web.findViewById(R.id.view_no_conn);
        assertEquals(View.VISIBLE, noConn.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(null, lastUrl());

        shadowOf(net()).setActiveNetworkInfo(online);
        // Once online again, reload loads the wallet URL and swaps the views back.
        click(web, R.id.reload);
        assertEquals(KLCZConsts.WALLET_URL, lastUrl());
        assertEquals(View.GONE, noConn.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        page(KLCZConsts.WALLET_URL, "我的积分==!!1");

        // The proxy answers isForMainFrame with true and getUrl with the wallet URL, so the error
        // counts for the page itself; other methods return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, method, args) -> method.getName().equals("isForMainFrame") ? (Object) true
                        : method.getName().equals("getUrl") ? android.net.Uri.parse(KLCZConsts.WALLET_URL) : null);
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // A main-frame error brings back the no-connection view and the error title, and reload
        // loads the same URL again.
        assertEquals(View.VISIBLE, noConn.getVisibility());
        assertEquals("找不到网页", title());
        click(web, R.id.reload);
        assertEquals(KLCZConsts.WALLET_URL, lastUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
