package com.garvilor.dyapp;

import android.content.Intent;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.activity.KLCZRegisterActivity;
import com.garvilor.dyapp.activity.KLCZRegisterVerifyInfoActivity1;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Check code, log in, register and the licence check, through the app's own screens. */
public class LoginRegisterTest extends DyTestBase {

    /** Asks for a check code on a login or register screen and waits for the backend's answer. */
    private static void requestCode(android.app.Activity screen, String tel) {
        KLCZConfig.setVerifyCode("");
        type(screen, R.id.ev_phoneNumber, tel);
        click(screen, R.id.tv_getSecurityCode);
        waitUntil(() -> !KLCZConfig.getVerifyCode().isEmpty());
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void checkCodeIsStoredWithItsPhoneAndTheButtonCountsDown() {
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        click(login, R.id.tv_getSecurityCode);
        assertEquals(str(R.string.tip19), toast());
        type(login, R.id.ev_phoneNumber, "1390000");
        click(login, R.id.tv_getSecurityCode);
        assertEquals(str(R.string.tip22), toast());

        String tel = newPhone();
        requestCode(login, tel);
        assertTrue(KLCZConfig.getVerifyCode().matches("\\d{4}"));
        assertTrue(KLCZConfig.getVerifyCodeTime() > 0);
        assertEquals(tel, KLCZConfig.getPhoneNum());
        TextView button = (TextView) login.findViewById(R.id.tv_getSecurityCode);
        assertEquals("60" + str(R.string.global_ss), button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void registeredGuideLogsInAndGoesHome() {
        JsonObject guide = loginNewGuide("王导");
        KLCZConfig.setAccessToken("");
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        requestCode(login, guide.get("tel").getAsString());
        type(login, R.id.et_securityCode, "0000".equals(KLCZConfig.getVerifyCode()) ? "1111" : "0000");
        click(login, R.id.login);
        assertEquals(str(R.string.tip21), toast());

        type(login, R.id.et_securityCode, KLCZConfig.getVerifyCode());
        click(login, R.id.login);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(guide.get("uid").getAsString(), KLCZConfig.getUserId());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(login)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void unregisteredPhoneIsOfferedRegistration() {
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        requestCode(login, newPhone());
        type(login, R.id.et_securityCode, KLCZConfig.getVerifyCode());
        click(login, R.id.login);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(str(R.string.tip65), dialogTitle());
        tapDialog(true);
        Intent register = nextStarted(login);
        assertEquals(KLCZRegisterActivity.class.getName(), name(register));
        assertEquals(KLCZConfig.getVerifyCode(), register.getStringExtra("VERIFYCODE"));
    }

    @Test
    public void registerStepOneGoesToLicenceCheckOrLogsInARegisteredPhone() {
        KLCZRegisterActivity register = launch(KLCZRegisterActivity.class, null).get();
        requestCode(register, newPhone());
        click(register, R.id.nextStep);
        assertEquals(str(R.string.tip20), toast());
        type(register, R.id.et_securityCode, KLCZConfig.getVerifyCode());
        click(register, R.id.nextStep);
        assertEquals(KLCZRegisterVerifyInfoActivity1.class.getName(), name(nextStarted(register)));

        String tel = loginNewGuide("李导").get("tel").getAsString();
        KLCZConfig.setAccessToken("");
        KLCZRegisterActivity again = launch(KLCZRegisterActivity.class, null).get();
        requestCode(again, tel);
        type(again, R.id.et_securityCode, KLCZConfig.getVerifyCode());
        click(again, R.id.nextStep);
        assertEquals(str(R.string.tip50, tel), dialogTitle());
        tapDialog(true);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(again)));
    }

    @Test
    public void licenceCheckRegistersTheGuideAndClosesLoginAndRegister() {
        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        KLCZRegisterActivity register = launch(KLCZRegisterActivity.class, null).get();
        String tel = newPhone();
        requestCode(register, tel);
        KLCZRegisterVerifyInfoActivity1 verify = launch(KLCZRegisterVerifyInfoActivity1.class, null).get();
        click(verify, R.id.nextStep);
        assertEquals(str(R.string.tip32), toast());
        type(verify, R.id.userName, "张导");
        type(verify, R.id.guideNoMid, "12");
        type(verify, R.id.guideNoEnd, "345678");
        click(verify, R.id.nextStep);
        assertEquals(str(R.string.tip52), toast());

        String mid = tel.substring(7);
        type(verify, R.id.guideNoMid, mid);
        click(verify, R.id.nextStep);
        waitUntil(() -> !KLCZConfig.getAccessToken().isEmpty());
        assertEquals(KLCZNewHomeActivity.class.getName(), name(nextStarted(verify)));
        deliverAsAndroid(KLCZConsts.REGISTER_SUCCESS, login, register, verify);
        assertTrue(login.isFinishing());
        assertTrue(register.isFinishing());
        assertTrue(verify.isFinishing());

        // The same licence number for another phone is refused with the server's message.
        KLCZConfig.setAccessToken("");
        KLCZRegisterActivity other = launch(KLCZRegisterActivity.class, null).get();
        requestCode(other, newPhone());
        KLCZRegisterVerifyInfoActivity1 second = launch(KLCZRegisterVerifyInfoActivity1.class, null).get();
        type(second, R.id.userName, "赵导");
        type(second, R.id.guideNoMid, mid);
        type(second, R.id.guideNoEnd, "345678");
        click(second, R.id.nextStep);
        waitUntil(() -> "该导游证号已被其他导游注册".equals(toast()));
        assertTrue(KLCZConfig.getAccessToken().isEmpty());
    }
}
