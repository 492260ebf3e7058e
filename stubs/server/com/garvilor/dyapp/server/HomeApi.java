package com.garvilor.dyapp.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The home screen's start-up calls: device report, promo links, the published app version and its file. */
class HomeApi {

    static void register(DyServer s) {
        // The version on line and its package; the operator publishes a new one.
        String[] version = {"2.1.1"};
        byte[][] apk = {new byte[0]};
        Map<String, JsonObject> devices = new ConcurrentHashMap<>();

        s.on("/msg/up/device_info", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            JsonObject device = new JsonObject();
            for (String key : new String[]{"push_token", "dev_type", "dev_name", "dev_id", "os_ver", "app_ver", "ch_no"}) {
                device.addProperty(key, req.p(key));
            }
            devices.put(u.uid, device);
        });
        s.on("/promo/query_link", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            reply.addProperty("dy_promo_link", s.base + "/promo/dy/" + u.uid);
            reply.addProperty("dy_promo_word", u.name + "导游邀您一起加入导游小帮手");
            reply.addProperty("yk_promo_link", s.base + "/promo/yk/" + u.uid);
            reply.addProperty("yk_promo_word", "扫码加入" + u.name + "导游的旅行团");
        });
        s.on("/public/ver/online", (req, reply) -> reply.addProperty("android_dy", version[0]));
        s.on("/public/download/dy", (req, reply) -> DyServer.sendBytes(req.ex, "application/vnd.android.package-archive", apk[0]));
        // Operator: publish a new app version with its package (body: the file, query: ver).
        s.on("/operator/publish_version", (req, reply) -> {
            version[0] = req.p("ver");
            apk[0] = req.body;
        });
        // Operator: what a guide's device reported.
        s.on("/operator/device_info", (req, reply) -> {
            JsonObject device = devices.get(req.p("uid"));
            if (device == null) {
                DyServer.fail(reply, 2, "没有该导游的设备信息");
            } else {
                reply.add("device", device);
            }
        });
    }
}
