/*
 * Robolectric tests for binding a bank card, picking its bank from a server-fed list, and
 * unbinding it from the Mine screen. Each test logs in a new guide, drives the screens by clicks
 * and typed text, and idles the main looper after each step so posted work runs before the checks.
 * The bind host swaps between a bind form and an unbind form, which are found by fragment tag.
 * Results are checked twice: on screen and in KLCZConfig, and in the server record that card reads
 * back with the guide's akn.
 */
package com.garvilor.dyapp;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZBankNameActivity;
import com.garvilor.dyapp.activity.KLCZBindBankCardActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a bank card, choose its bank, unbind it. */
public class BankCardTest extends DyTestBase {

    /**
     * Idles first so pending fragment transactions have run; a fragment that is found but not
     * resumed counts as absent, so a waitUntil on a non-null result waits for the swap to finish.
     */
    private static Fragment shown(KLCZBindBankCardActivity a, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() ? f : null;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets the toast, fragment swap or started request that the click
     * posted happen before the caller asserts.
     */
    private static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stored card from the server through refresh_status, so checks cover what was saved
     * and not only what the form shows.
     */
    private static JsonObject card(String akn) {
        return post("/dy/refresh_status", "", akn).getAsJsonObject("dy_info");
    }

    /** Opens the bank list and picks the bank by its name; returns the list screen. */
    private static KLCZBankNameActivity chooseBank(Intent started, String bank) {
        assertEquals(KLCZBankNameActivity.class.getName(), started.getComponent().getClassName());
        KLCZBankNameActivity banks = launch(KLCZBankNameActivity.class, started).get();
        // The list's adapter is only set once the bank list has loaded, so reading items before
        // this would see an empty list.
        waitUntil(() -> ((ListView) banks.findViewById(R.id.lv_bankName)).getAdapter() != null);
        ListView list = (ListView) banks.findViewById(R.id.lv_bankName);
        // Clicks every item equal to the name; if none matches, nothing is chosen and the title
        // action shows the tip74 dialog instead of finishing.
        for (int i = 0; i < list.getCount(); i++) {
            if (bank.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        click(banks, KLCZTitleBarView.ACTION_TEXT_ACTION);
        return banks;
    }

    @Test
    public void bindingACardShowsTheUnbindFormWithBankAndLastFourDigits() {
        String akn = loginNewGuide("蒋导").get("akn").getAsString();
        ActivityController<KLCZBindBankCardActivity> c = launch(KLCZBindBankCardActivity.class, null);
        KLCZBindBankCardActivity host = c.get();
        Fragment bind = shown(host, "KLCZBindBankFragment");
        // An empty form is checked field by field: owner name first, then card number, then the
        // bank, with one toast per missing field.
        tap(bind, R.id.bindCard);
        assertEquals(str(R.string.tipOwnerName), toast());
        ((TextView) bind.getView().findViewById(R.id.ownerName)).setText("蒋导");
        tap(bind, R.id.bindCard);
        assertEquals(str(R.string.tipCardNo), toast());
        ((TextView) bind.getView().findViewById(R.id.bankCardNo)).setText("6225880112345678");
        tap(bind, R.id.bindCard);
        assertEquals(str(R.string.tip74), toast());

        tap(bind, R.id.bankName);
        assertTrue(chooseBank(nextStarted(host), "招商银行").isFinishing());
        // The pause/resume cycle is what brings the chosen bank name onto the form after the list
        // screen finishes.
        c.pause().resume();
        assertEquals("招商银行", text(bind, R.id.bankName));
        ((TextView) bind.getView().findViewById(R.id.bankCardNo)).setText("5678");
        tap(bind, R.id.bindCard);
        // A four-digit number gets past the empty checks, but its rejection toast arrives later,
        // so the test polls for it.
        waitUntil(() -> "银行卡号应为12到19位数字".equals(toast()));
        ((TextView) bind.getView().findViewById(R.id.bankCardNo)).setText("6225880112345678");
        tap(bind, R.id.bindCard);
        waitUntil(() -> shown(host, "KLCZUnBindBankFragment") != null);
        Fragment unbind = shown(host, "KLCZUnBindBankFragment");
        assertEquals("招商银行", text(unbind, R.id.band));
        // The unbind form shows the number masked, ending in a space and the last four digits:
        // "6225880112345678" ends with " 5678".
        assertTrue(text(unbind, R.id.bandCardNo).endsWith(" 5678"));
        assertEquals("6225880112345678", card(akn).get("bank_card_no").getAsString());
        // The server holds the chosen bank's code, CMB for 招商银行, next to the full number and
        // owner.
        assertEquals("CMB", card(akn).get("bank_code").getAsString());
        assertEquals("蒋导", card(akn).get("owner_name").getAsString());
    }

    @Test
    public void aRecreatedScreenHoldsOneBindForm() {
        loginNewGuide("魏导");
        ActivityController<KLCZBindBankCardActivity> c = launch(KLCZBindBankCardActivity.class, null);
        c.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After recreation the restored fragment must be the only one, so no second bind form is
        // added on top of it.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        assertNotNull(shown(c.get(), "KLCZBindBankFragment"));
    }

    @Test
    public void bankListComesFromTheServerAndAChoiceIsNeeded() {
        String akn = loginNewGuide("沈导").get("akn").getAsString();
        KLCZBankNameActivity banks = launch(KLCZBankNameActivity.class, null).get();
        waitUntil(() -> ((ListView) banks.findViewById(R.id.lv_bankName)).getAdapter() != null);
        JsonArray served = post("/dy/get_bank_info", "", akn).getAsJsonArray("banks");
        ListView list = (ListView) banks.findViewById(R.id.lv_bankName);
        assertEquals(served.size(), list.getCount());
        // List items are the bank_name strings, in the server's order.
        assertEquals(served.get(1).getAsJsonObject().get("bank_name").getAsString(), list.getItemAtPosition(1));

        // Confirming with nothing chosen keeps the screen open and shows the tip74 dialog.
        click(banks, KLCZTitleBarView.ACTION_TEXT_ACTION);
        assertEquals(str(R.string.tip74), dialogTitle());
        assertFalse(banks.isFinishing());
        list.performItemClick(null, 1, 1);
        click(banks, KLCZTitleBarView.ACTION_TEXT_ACTION);
        assertEquals(served.get(1).getAsJsonObject().get("bank_name").getAsString(), KLCZConfig.getBankName());
        assertEquals(served.get(1).getAsJsonObject().get("bank_code").getAsString(), KLCZConfig.getBankCode());
        assertTrue(banks.isFinishing());
    }

    @Test
    public void unbindingFromTheMineRowClearsTheCardAndShowsTheBindForm() {
        String akn = loginNewGuide("韩导").get("akn").getAsString();
        // The card is bound directly on the server, so the screens must pick it up on load.
        post("/dy/bind_bank_card", "owner_name=韩导&bank_card_no=6222020200112233&bank_code=ICBC", akn);
        KLCZMineActivity mine = launch(KLCZMineActivity.class, null).get();
        // Opening Mine refreshes the guide's status into KLCZConfig; the row tap depends on that.
        waitUntil(() -> "6222020200112233".equals(KLCZConfig.getBankCardNo()));
        ((ListView) mine.findViewById(R.id.list)).performItemClick(null, 1, 1);
        KLCZBindBankCardActivity host = launch(KLCZBindBankCardActivity.class, nextStarted(mine)).get();
        // With a card already stored, the host opens straight on the unbind form, with no wait
        // needed.
        Fragment unbind = shown(host, "KLCZUnBindBankFragment");
        assertEquals("中国工商银行", text(unbind, R.id.band));
        assertTrue(text(unbind, R.id.bandCardNo).endsWith(" 2233"));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so that it can be restored after the offline tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(unbind, R.id.unbingCard);
        // Offline, unbinding stops at the tip46 toast and shows no confirm dialog.
        assertEquals(str(R.string.tip46), toast());
        shadowOf(cm).setActiveNetworkInfo(online);

        tap(unbind, R.id.unbingCard);
        assertEquals(str(R.string.tip39), dialogTitle());
        // Confirming clears the number both locally (as "") and on the server, and the host swaps
        // back to the bind form.
        tapDialog(true);
        waitUntil(() -> shown(host, "KLCZBindBankFragment") != null);
        assertEquals("", KLCZConfig.getBankCardNo());
        assertNotNull(shown(host, "KLCZBindBankFragment").getView().findViewById(R.id.bindCard));
        assertEquals("", card(akn).get("bank_card_no").getAsString());
    }
}
