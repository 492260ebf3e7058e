/*
 * Robolectric tests that drive the login, register and licence-check screens by typing into fields
 * and clicking, then follow the app into the next screen. requestCode gets a real check code: it
 * asks the screen for one and waits until KLCZConfig records the request time. It then reads the
 * code the backend sent by SMS for that phone. A test chains screens by taking the intent a screen
 * started (nextStarted) and launching the next activity with it. Outcomes are read from toasts,
 * dialog titles, KLCZConfig and the started component's class name.
 */
package com.garvilor.dyapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZRegisterActivity;
import com.garvilor.dyapp.activity.KLCZRegisterVerifyInfoActivity1;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check code, log in, register and the licence check, through the app's own screens. */
public class LoginRegisterTest extends DyTestBase {

    /**
     * Asks for a check code on a login or register screen, waits for the backend's answer and
     * returns the code that the SMS brought to the phone.
     */
    private static String requestCode(android.app.Activity screen, String tel) {
        // Resetting the stored time to 0 lets the wait below tell this request's answer apart from
        // a time left over by an earlier request.
        KLCZConfig.setVerifyCodeTime(0);
        type(screen, R.id.ev_phoneNumber, tel);
        click(screen, R.id.tv_getSecurityCode);
        waitUntil(() -> KLCZConfig.getVerifyCodeTime() > 0);
        // The SMS code is read for the typed phone; the login tests later show that it is accepted
        // for that phone only.
        return smsCode(tel);
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void checkCodeRequestStoresItsTimeAndPhoneAndTheButtonCountsDown() {
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        // With no phone typed the screen shows tip19, and with a 7-digit number it shows tip22.
        // Both checks run without waiting, so both are decided before any request goes out.
        click(login, R.id.tv_getSecurityCode);
        assertEquals(str(R.string.tip19), toast());
        type(login, R.id.ev_phoneNumber, "1390000");
        click(login, R.id.tv_getSecurityCode);
        assertEquals(str(R.string.tip22), toast());

        String tel = newPhone();
        requestCode(login, tel);
        assertTrue(KLCZConfig.getVerifyCodeTime() > 0);
        assertEquals(tel, KLCZConfig.getPhoneNum());
        TextView button = (TextView) login.findViewById(R.id.tv_getSecurityCode);
        // After a request the button shows "60" followed by the seconds unit and stays disabled
        // while counting down.
        assertEquals("60" + str(R.string.global_ss), button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void registeredGuideLogsInAndGoesHome() {
        JsonObject guide = loginNewGuide("王导");
        // The token is cleared so that the wait below only ends when this login stores a new one.
        KLCZConfig.setAccessToken("");
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        String tel = guide.get("tel").getAsString();
        String code = requestCode(login, tel);
        // A code that surely differs from the real one is typed: "1111" when the real code is
        // "0000", otherwise "0000". The backend rejects it with tip21.
        type(login, R.id.et_securityCode, "0000".equals(code) ? "1111" : "0000");
        click(login, R.id.login);
        waitUntil(() -> str(R.string.tip21).equals(toast()));

        // The code is good for the phone it was asked for only.
        type(login, R.id.ev_phoneNumber, newPhone());
        type(login, R.id.et_securityCode, code);
        click(login, R.id.login);
        // tip63 is asserted without waiting, so the mismatch between phone and code is caught on
        // the screen itself.
        assertEquals(str(R.string.tip63), toast());

        type(login, R.id.ev_phoneNumber, tel);
        click(login, R.id.login);
        // A successful login stores a token and the guide's uid, starts the home, and finishes the
        // login screen.
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(guide.get("uid").getAsString(), KLCZConfig.getUserId());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(login)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void unregisteredPhoneIsOfferedRegistration() {
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        String code = requestCode(login, newPhone());
        type(login, R.id.et_securityCode, code);
        click(login, R.id.login);
        // For a phone with no account, the login answer is a tip65 dialog. Confirming it starts
        // registration, carrying the code in the VERIFYCODE extra, and the register screen
        // pre-fills it.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(str(R.string.tip65), dialogTitle());
        tapDialog(true);
        Intent register = nextStarted(login);
        assertEquals(KLCZRegisterActivity.class.getName(), name(register));
        assertEquals(code, register.getStringExtra("VERIFYCODE"));
        KLCZRegisterActivity next = launch(KLCZRegisterActivity.class, register).get();
        assertEquals(code, ((TextView) next.findViewById(R.id.et_securityCode)).getText().toString());
    }

    @Test
    public void registerStepOneGoesToLicenceCheckOrLogsInARegisteredPhone() {
        KLCZRegisterActivity register = launch(KLCZRegisterActivity.class, null).get();
        String code = requestCode(register, newPhone());
        // With the code field empty, step one refuses with tip20.
        click(register, R.id.nextStep);
        assertEquals(str(R.string.tip20), toast());
        type(register, R.id.et_securityCode, code);
        click(register, R.id.nextStep);
        // With the code typed, step one moves on to the licence check at once.
        assertEquals(KLCZRegisterVerifyInfoActivity1.class.getName(), name(nextStarted(register)));

        String tel = loginNewGuide("李导").get("tel").getAsString();
        KLCZConfig.setAccessToken("");
        KLCZRegisterActivity again = launch(KLCZRegisterActivity.class, null).get();
        String code2 = requestCode(again, tel);
        // The backend checks the code when the registered phone logs in.
        type(again, R.id.et_securityCode, "0000".equals(code2) ? "1111" : "0000");
        click(again, R.id.nextStep);
        // For a phone that is already registered, step one asks in a dialog to log in instead.
        // Confirming it with the wrong code ends in tip21.
        tapDialog(true);
        waitUntil(() -> str(R.string.tip21).equals(toast()));
        type(again, R.id.et_securityCode, code2);
        click(again, R.id.nextStep);
        // With the right code, the dialog's title names the phone. Confirming it logs in and goes
        // home.
        assertEquals(str(R.string.tip50, tel), dialogTitle());
        tapDialog(true);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(again)));

        // Offline, the request goes out with no countdown: the button can be pressed again.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        KLCZRegisterActivity offline = launch(KLCZRegisterActivity.class, null).get();
        requestCode(offline, newPhone());
        assertEquals(str(R.string.net_err), toast());
        // requestCode still returns here, because the request time gets stored. The toast reports
        // the network error and the button stays enabled.
        assertTrue(offline.findViewById(R.id.tv_getSecurityCode).isEnabled());
    }

    @Test
    public void licenceCheckRegistersTheGuideAndClosesLoginAndRegister() {
        // The login screen is launched too, so the REGISTER_SUCCESS broadcast can be checked to
        // close login, register and the licence check together.
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        KLCZRegisterActivity register = launch(KLCZRegisterActivity.class, null).get();
        String tel = newPhone();
        type(register, R.id.et_securityCode, requestCode(register, tel));
        click(register, R.id.nextStep);
        KLCZRegisterVerifyInfoActivity1 verify = launch(KLCZRegisterVerifyInfoActivity1.class, nextStarted(register)).get();
        // An empty form gives tip32, and a licence number built from "12" and "345678" gives
        // tip52.
        click(verify, R.id.nextStep);
        assertEquals(str(R.string.tip32), toast());
        type(verify, R.id.userName, "张导");
        type(verify, R.id.guideNoMid, "12");
        type(verify, R.id.guideNoEnd, "345678");
        click(verify, R.id.nextStep);
        assertEquals(str(R.string.tip52), toast());

        // The middle part is taken from the fresh phone, from index 7 on, so each run registers a
        // licence number that no other guide holds yet.
        String mid = tel.substring(7);
        type(verify, R.id.guideNoMid, mid);
        click(verify, R.id.nextStep);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(verify)));
        // The broadcast is delivered to all three screens the way Android would deliver it, and
        // each of them must finish.
        deliverAsAndroid(KLCZConsts.REGISTER_SUCCESS, login, register, verify);
        assertTrue(login.isFinishing());
        assertTrue(register.isFinishing());
        assertTrue(verify.isFinishing());

        // The same licence number for another phone is refused with the server's message.
        KLCZConfig.setAccessToken("");
        KLCZRegisterActivity other = launch(KLCZRegisterActivity.class, null).get();
        type(other, R.id.et_securityCode, requestCode(other, newPhone()));
        click(other, R.id.nextStep);
        KLCZRegisterVerifyInfoActivity1 second = launch(KLCZRegisterVerifyInfoActivity1.class, nextStarted(other)).get();
        type(second, R.id.userName, "赵导");
        type(second, R.id.guideNoMid, mid);
        type(second, R.id.guideNoEnd, "345678");
        click(second, R.id.nextStep);
        // The second phone reuses the middle part and the end "345678" of the first registration,
        // so the server refuses it, and no token is stored.
        waitUntil(() -> "该导游证号已被其他导游注册".equals(toast()));
        assertTrue(KLCZConfig.getAccessToken().isEmpty());
    }
}
