package com.garvilor.dyapp.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Check codes, log in, licence check, registration and the profile refresh. */
class AccountApi {

    /** A check code stays valid this long after it was issued. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private static final Random RANDOM = new Random();

    static void register(DyServer s) {
        // The last code issued to each phone, with its time.
        Map<String, long[]> codes = new ConcurrentHashMap<>();
        s.on("/sms/get_auth", (req, reply) -> {
            String tel = req.p("tel");
            if (!tel.matches("1\\d{10}")) {
                DyServer.fail(reply, 2, "手机号码格式不正确");
                return;
            }
            // Unlike a real SMS check-code service, this stub sends no message to the phone. The
            // random code, from 1000 to 9999, is only kept in the codes map, where
            // /operator/sms_code reads it back, and each new request for a phone replaces that
            // phone's earlier code.
            long code = 1000 + RANDOM.nextInt(9000);
            long time = System.currentTimeMillis();
            codes.put(tel, new long[]{code, time});
            // The code itself goes to the phone by SMS only; the app sends back what the user typed.
            reply.addProperty("chk_code_time", time);
            reply.addProperty("has_reg", s.usersByTel.containsKey(tel) ? 1 : 0);
        });
        // Operator: the SMS gateway's record of the last check code it sent to a phone.
        s.on("/operator/sms_code", (req, reply) -> {
            long[] issued = codes.get(req.p("tel"));
            if (issued == null) {
                DyServer.fail(reply, 2, "该手机号没有收到验证码");
                return;
            }
            reply.addProperty("chk_code", String.valueOf(issued[0]));
        });
        s.on("/dy/login", (req, reply) -> {
            if (!checkCode(codes, req, reply)) {
                return;
            }
            DyServer.User u = s.usersByTel.get(req.p("tel"));
            if (u == null) {
                DyServer.fail(reply, 3, "该手机号尚未注册");
                return;
            }
            logIn(s, u, reply);
        });
        s.on("/dy/auth_info", (req, reply) -> {
            String certId = req.p("cert_id");
            if (certId.isEmpty() || req.p("name").isEmpty()) {
                DyServer.fail(reply, 2, "请填写姓名和导游证号");
            } else if (certOwner(s, certId) != null) {
                DyServer.fail(reply, 2, "该导游证号已被其他导游注册");
            }
        });
        s.on("/dy/reg", (req, reply) -> {
            if (!checkCode(codes, req, reply)) {
                return;
            }
            String tel = req.p("tel");
            if (s.usersByTel.containsKey(tel)) {
                DyServer.fail(reply, 2, "该手机号已注册，请直接登录");
                return;
            }
            if (req.p("name").isEmpty() || req.p("cert_id").isEmpty() || certOwner(s, req.p("cert_id")) != null) {
                DyServer.fail(reply, 2, "导游信息不完整或导游证号已被注册");
                return;
            }
            DyServer.User u = new DyServer.User();
            u.uid = s.newId();
            u.tel = tel;
            u.name = req.p("name");
            u.certId = req.p("cert_id");
            u.gender = "1".equals(req.p("gender")) ? 1 : 0;
            if (!req.p("pics_id").isEmpty()) {
                u.picsId = req.p("pics_id");
            }
            u.regTime = System.currentTimeMillis();
            s.usersByTel.put(tel, u);
            logIn(s, u, reply);
        });
        s.on("/dy/refresh_status", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            reply.addProperty("dy_school_url", s.base + "/school");
            JsonObject info = new JsonObject();
            info.addProperty("id", u.uid);
            info.addProperty("name", u.name);
            info.addProperty("gender", u.gender);
            info.addProperty("cert_id", u.certId);
            info.addProperty("tel_01", u.tel);
            info.addProperty("reg_time", u.regTime);
            info.addProperty("logo_pics_id", u.logoPicsId);
            info.addProperty("logo_pics_url", "0".equals(u.logoPicsId) ? "" : s.imageUrl(u.logoPicsId));
            info.addProperty("homepage_pics_id", u.homepagePicsId);
            info.addProperty("pics_id", u.picsId);
            info.addProperty("pics_url", "0".equals(u.picsId) ? "" : s.imageUrl(u.picsId));
            info.addProperty("bank_card_no", u.bankCardNo);
            info.addProperty("bank_name", u.bankName);
            info.addProperty("bank_code", u.bankCode);
            info.addProperty("owner_name", u.bankOwner);
            reply.add("dy_info", info);
        });
    }

    /** The code, its time and the phone must be the ones issued, and not expired. */
    private static boolean checkCode(Map<String, long[]> codes, DyServer.Request req, JsonObject reply) {
        long[] issued = codes.get(req.p("tel"));
        boolean ok = issued != null
                && String.valueOf(issued[0]).equals(req.p("chk_code"))
                && String.valueOf(issued[1]).equals(req.p("chk_code_time"))
                && System.currentTimeMillis() - issued[1] < CODE_LIFETIME;
        if (!ok) {
            DyServer.fail(reply, 4, "验证码错误或已过期");
        }
        return ok;
    }

    private static DyServer.User certOwner(DyServer s, String certId) {
        for (DyServer.User u : s.usersByTel.values()) {
            if (certId.equals(u.certId)) {
                return u;
            }
        }
        return null;
    }

    private static void logIn(DyServer s, DyServer.User u, JsonObject reply) {
        if (u.akn != null) {
            s.usersByAkn.remove(u.akn);
        }
        u.akn = UUID.randomUUID().toString().replace("-", "");
        s.usersByAkn.put(u.akn, u);
        reply.addProperty("uid", u.uid);
        reply.addProperty("akn", u.akn);
    }
}
