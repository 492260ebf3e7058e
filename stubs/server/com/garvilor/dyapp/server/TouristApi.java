package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group's tourists, notices and reminders to a group with the tourists' receipts, the guide's
 * message list, and the tourists' last positions.
 */
class TouristApi {


    /** The tourists of a group as /tuan/info lists them ("yks"). */
    static JsonArray yks(DyServer s, String tuanId) {
        JsonArray arr = new JsonArray();
        for (JsonObject yk : group(s, tuanId).values()) {
            arr.add(yk.deepCopy());
        }
        return arr;
    }

    private static Map<String, JsonObject> group(DyServer s, String tuanId) {
        // Tuan id -> its tourists by id, in the order they were added.
        Map<String, Map<String, JsonObject>> tourists = s.state("tourists", ConcurrentHashMap::new);
        return tourists.computeIfAbsent(tuanId, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Guide uid -> the messages listed for them, newest last. */
    private static Map<String, List<JsonObject>> msgs(DyServer s) {
        return s.state("msgs", ConcurrentHashMap::new);
    }

    /** How many of the guide's messages are unread. */
    static int unread(DyServer s, String uid) {
        int unread = 0;
        for (JsonObject m : msgs(s).getOrDefault(uid, Collections.emptyList())) {
            unread += m.get("unread").getAsInt();
        }
        return unread;
    }

    static void register(DyServer s) {
        Map<String, List<JsonObject>> msgs = msgs(s);
        // Message id -> the ids of the tourists who confirmed it.
        Map<String, Set<String>> receipts = new ConcurrentHashMap<>();
        // Tourist id -> {lon, lat, last_time}.
        Map<String, JsonObject> locs = new ConcurrentHashMap<>();

        s.on("/tuan/add_yk", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null || !checkYk(req, reply)) {
                return;
            }
            if (!TuanApi.owns(s, u.uid, req.p("tuan_id"))) {
                DyServer.fail(reply, 4, "没有找到该团");
                return;
            }
            JsonObject yk = new JsonObject();
            yk.addProperty("id", s.newId());
            yk.addProperty("reg_time", System.currentTimeMillis());
            yk.addProperty("has_login", 0);
            fillYk(req, yk);
            group(s, req.p("tuan_id")).put(yk.get("id").getAsString(), yk);
            reply.addProperty("yk_id", yk.get("id").getAsString());
        });
        s.on("/tuan/edit_yk", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null || !checkYk(req, reply)) {
                return;
            }
            JsonObject yk = TuanApi.owns(s, u.uid, req.p("tuan_id")) ? group(s, req.p("tuan_id")).get(req.p("yk_id")) : null;
            if (yk == null) {
                DyServer.fail(reply, 3, "该游客不在本团中");
                return;
            }
            fillYk(req, yk);
        });
        s.on("/tuan/del_yk", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (!TuanApi.owns(s, u.uid, req.p("tuan_id")) || group(s, req.p("tuan_id")).remove(req.p("yk_id")) == null) {
                DyServer.fail(reply, 2, "该游客不在本团中");
            }
        });

        s.on("/msg/send/tuan", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (!TuanApi.owns(s, u.uid, req.p("tuan_id"))) {
                DyServer.fail(reply, 3, "没有找到该团");
                return;
            }
            if (req.p("title").isEmpty() || req.p("content").isEmpty()) {
                DyServer.fail(reply, 2, "请填写主题和内容");
                return;
            }
            // The guide wrote it, so it is listed as read.
            JsonObject msg = message(s, "1".equals(req.p("msg_type")) ? "1" : "2", req.p("title"), req.p("content"), "", 0);
            msg.addProperty("tuan_id", req.p("tuan_id"));
            msgs.computeIfAbsent(u.uid, k -> Collections.synchronizedList(new ArrayList<>())).add(msg);
            receipts.put(msg.get("id").getAsString(), Collections.synchronizedSet(new HashSet<>()));
        });
        s.on("/msg/recv/dy", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            String tuanId = req.p("tuan_id");
            JsonArray list = new JsonArray();
            int unread = 0;
            List<JsonObject> mine = msgs.getOrDefault(u.uid, Collections.emptyList());
            synchronized (mine) {
                for (int i = mine.size() - 1; i >= 0; i--) {
                    JsonObject m = mine.get(i);
                    if (tuanId.isEmpty() || !m.has("tuan_id") || tuanId.equals(m.get("tuan_id").getAsString())) {
                        list.add(m);
                        unread += m.get("unread").getAsInt();
                    }
                }
            }
            reply.addProperty("unread_msg_count", unread);
            reply.add("msgs", list);
        });
        s.on("/msg/send/read", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            JsonObject m = find(msgs.get(u.uid), req.p("msg_id"));
            if (m == null) {
                DyServer.fail(reply, 2, "消息不存在");
            } else {
                m.addProperty("unread", 0);
            }
        });
        s.on("/msg/query/dy_receipt", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            JsonObject m = find(msgs.get(u.uid), req.p("msg_id"));
            if (m == null || !receipts.containsKey(req.p("msg_id"))) {
                DyServer.fail(reply, 2, "消息不存在");
                return;
            }
            JsonArray ids = new JsonArray();
            Set<String> confirmed = receipts.get(req.p("msg_id"));
            // Only tourists still in the group count.
            for (String ykId : group(s, m.get("tuan_id").getAsString()).keySet()) {
                if (confirmed.contains(ykId)) {
                    ids.add(ykId);
                }
            }
            reply.add("receipt_yks", ids);
        });
        // The tourists' app: a tourist confirms having read a reminder to their group.
        s.on("/msg/yk/confirm", (req, reply) -> {
            for (List<JsonObject> mine : msgs.values()) {
                JsonObject m = find(mine, req.p("msg_id"));
                if (m != null && group(s, m.get("tuan_id").getAsString()).containsKey(req.p("yk_id"))) {
                    receipts.get(req.p("msg_id")).add(req.p("yk_id"));
                    return;
                }
            }
            DyServer.fail(reply, 2, "消息或游客不存在");
        });
        // Operator: a platform notice (type 3, or 4 for a version upgrade; unread) to one guide (uid) or to every guide.
        s.on("/operator/platform_msg", (req, reply) -> {
            for (DyServer.User u : s.usersByTel.values()) {
                if (req.p("uid").isEmpty() || req.p("uid").equals(u.uid)) {
                    msgs.computeIfAbsent(u.uid, k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(message(s, "4".equals(req.p("type")) ? "4" : "3", req.p("title"), req.p("content"), req.p("h5_url"), 1));
                }
            }
        });

        // The tourists' app reports a tourist's position (decimal degrees).
        s.on("/loc/up", (req, reply) -> {
            try {
                Double.parseDouble(req.p("lat"));
                Double.parseDouble(req.p("lon"));
            } catch (NumberFormatException e) {
                DyServer.fail(reply, 2, "位置格式不正确");
                return;
            }
            JsonObject loc = new JsonObject();
            loc.addProperty("yk_id", req.p("yk_id"));
            loc.addProperty("lon", req.p("lon"));
            loc.addProperty("lat", req.p("lat"));
            loc.addProperty("last_time", System.currentTimeMillis());
            locs.put(req.p("yk_id"), loc);
        });
        s.on("/loc/down/tuan", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (!TuanApi.owns(s, u.uid, req.p("tuan_id"))) {
                DyServer.fail(reply, 2, "没有找到该团");
                return;
            }
            JsonArray arr = new JsonArray();
            for (String ykId : new ArrayList<>(group(s, req.p("tuan_id")).keySet())) {
                if (locs.containsKey(ykId)) {
                    arr.add(locs.get(ykId));
                }
            }
            reply.add("yk_locs", arr);
        });
    }

    /** Name and phone are required; a phone is 11 digits starting with 1 (ret 2 otherwise). */
    private static boolean checkYk(DyServer.Request req, JsonObject reply) {
        if (req.p("name").isEmpty()) {
            DyServer.fail(reply, 4, "请输入姓名");
            return false;
        }
        if (!req.p("tel_01").matches("1\\d{10}")) {
            DyServer.fail(reply, 2, "请输入11位手机号码");
            return false;
        }
        return true;
    }

    private static void fillYk(DyServer.Request req, JsonObject yk) {
        yk.addProperty("name", req.p("name"));
        yk.addProperty("gender", "1".equals(req.p("gender")) ? 1 : 0);
        yk.addProperty("age_type_value", req.p("age_type_value").isEmpty() ? 0 : Integer.parseInt(req.p("age_type_value")));
        yk.addProperty("tel_01", req.p("tel_01"));
        yk.addProperty("tel_02", req.p("tel_02"));
        yk.addProperty("memo", req.p("memo"));
    }

    private static JsonObject message(DyServer s, String type, String title, String content, String h5Url, int unread) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s.newId());
        m.addProperty("type", type);
        m.addProperty("send_time", System.currentTimeMillis());
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("h5_url", h5Url);
        m.addProperty("unread", unread);
        return m;
    }

    private static JsonObject find(List<JsonObject> list, String msgId) {
        if (list != null) {
            synchronized (list) {
                for (JsonObject m : list) {
                    if (m.get("id").getAsString().equals(msgId)) {
                        return m;
                    }
                }
            }
        }
        return null;
    }
}
