package com.garvilor.dyapp.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Profile edits, log-out and feedback. */
class SettingsApi {

    /** The travel agency name each guide set, by uid. */
    static final Map<String, String> AGENCIES = new ConcurrentHashMap<>();

    static void register(DyServer s) {
        // The feedback each guide sent, by uid.
        Map<String, List<String>> feedback = s.state("feedback", ConcurrentHashMap::new);
        // Each field is changed only when it is sent non-empty.
        s.on("/dy/edit_info", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            String tel = req.p("tel_01");
            if (!tel.isEmpty() && !tel.equals(u.tel)) {
                if (!tel.matches("1\\d{10}") || s.usersByTel.containsKey(tel)) {
                    DyServer.fail(reply, 2, "手机号码格式不正确或已被注册");
                    return;
                }
                s.usersByTel.remove(u.tel);
                u.tel = tel;
                s.usersByTel.put(tel, u);
            }
            for (String id : new String[]{req.p("logo_pics_id"), req.p("homepage_pics_id")}) {
                if (!id.isEmpty() && !FileApi.IMAGES.containsKey(id)) {
                    DyServer.fail(reply, 2, "图片不存在");
                    return;
                }
            }
            if (!req.p("logo_pics_id").isEmpty()) {
                u.logoPicsId = req.p("logo_pics_id");
            }
            if (!req.p("homepage_pics_id").isEmpty()) {
                u.homepagePicsId = req.p("homepage_pics_id");
            }
            if (!req.p("name").isEmpty()) {
                u.name = req.p("name");
            }
            if (!req.p("travel_agency_name").isEmpty()) {
                AGENCIES.put(u.uid, req.p("travel_agency_name"));
            }
        });
        s.on("/dy/logout", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u != null) {
                s.usersByAkn.remove(u.akn);
                u.akn = null;
            }
        });
        s.on("/feedback/up", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (req.p("memo").isEmpty()) {
                DyServer.fail(reply, 2, "反馈内容不能为空");
                return;
            }
            feedback.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(req.p("memo"));
        });
    }
}
