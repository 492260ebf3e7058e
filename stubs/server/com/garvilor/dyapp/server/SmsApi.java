package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Group SMS: a guide's SMS groups (at most 3) with their tourists, the message templates (presets
 * with templ_id "-1" plus the guide's own) and the sending. The SMS gateway can't be had: a send
 * records the message for each phone of the group in the guide's outbox.
 */
class SmsApi {

    static final int MAX_GROUPS = 3;
    static final int MAX_TOURISTS = 50;
    static final int MAX_SMS = 140;

    /** The preset templates, {title, body}. */
    static final String[][] PRESETS = {
        {"集合提醒", "各位游客您好，明天早上8:00在酒店大堂集合出发，请准时到达，带好随身物品。"},
        {"天气提醒", "各位游客您好，明天景区有雨，请带好雨具，注意防滑，出行注意安全。"},
        {"安全提醒", "各位游客您好，自由活动期间请看管好随身财物，注意人身安全，有事请随时联系导游。"},
    };

    /** An SMS group; each tourist is {yk_id, yk_name, yk_tel}. */
    static class Group {
        String id, name = "", jdName = "", jdTel = "";
        List<String[]> yks = new ArrayList<>();
    }

    /** One guide's SMS state; sent holds {tuan_id, phone, content} for every recorded SMS. */
    static class Guide {
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Map<String, String[]> templates = new LinkedHashMap<>();
        final List<String[]> sent = new ArrayList<>();
    }

    /** Each server's guides, by uid. */
    private static final Map<DyServer, Map<String, Guide>> GUIDES = Collections.synchronizedMap(new WeakHashMap<>());

    static synchronized Guide guide(DyServer s, String uid) {
        return GUIDES.computeIfAbsent(s, k -> new LinkedHashMap<>()).computeIfAbsent(uid, k -> new Guide());
    }

    /** An endpoint that runs for the logged-in guide, one request at a time per guide. */
    interface GuideEndpoint {
        void handle(DyServer.Request req, JsonObject reply, Guide g);
    }

    private static void on(DyServer s, String path, GuideEndpoint e) {
        s.on(path, (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u != null) {
                Guide g = guide(s, u.uid);
                synchronized (g) {
                    e.handle(req, reply, g);
                }
            }
        });
    }

    static void register(DyServer s) {
        on(s, "/msend/tuan_list", (req, reply, g) -> {
            JsonArray list = new JsonArray();
            for (Group t : g.groups.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("tuan_id", t.id);
                // Unnamed groups are shown with the placeholder names the edit screen knows.
                o.addProperty("tuan_name", t.name.isEmpty() ? "未命名旅行团" : t.name);
                o.addProperty("jd_name", t.jdName.isEmpty() ? "未填写" : t.jdName);
                o.addProperty("jd_tel", t.jdTel);
                list.add(o);
            }
            reply.add("tuan_list", list);
        });
        on(s, "/msend/tuan_add", (req, reply, g) -> {
            if (g.groups.size() >= MAX_GROUPS) {
                DyServer.fail(reply, 2, "最多只能建" + MAX_GROUPS + "个旅行团");
                return;
            }
            Group t = new Group();
            t.id = s.newId();
            g.groups.put(t.id, t);
            reply.addProperty("tuan_id", t.id);
        });
        on(s, "/msend/tuan_del", (req, reply, g) -> {
            if (g.groups.remove(req.p("tuan_id")) == null) {
                DyServer.fail(reply, 2, "该旅行团不存在");
            }
        });
        on(s, "/msend/yk_list", (req, reply, g) -> {
            Group t = group(g, req, reply);
            if (t == null) {
                return;
            }
            JsonArray list = new JsonArray();
            for (String[] yk : t.yks) {
                JsonObject o = new JsonObject();
                o.addProperty("yk_id", yk[0]);
                o.addProperty("yk_name", yk[1]);
                o.addProperty("yk_tel", yk[2]);
                list.add(o);
            }
            reply.add("yk_list", list);
        });
        on(s, "/msend/yk_update", (req, reply, g) -> {
            Group t = group(g, req, reply);
            JsonArray arr = json(req.p("yk_list"), JsonArray.class, reply);
            if (t == null || arr == null) {
                return;
            }
            if (arr.size() > MAX_TOURISTS) {
                DyServer.fail(reply, 2, "最多添加" + MAX_TOURISTS + "个游客");
                return;
            }
            List<String[]> yks = new ArrayList<>();
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                yks.add(new String[]{s.newId(), str(o, "yk_name"), str(o, "yk_tel")});
            }
            t.name = req.p("tuan_name");
            t.jdName = req.p("jd_name");
            t.jdTel = req.p("jd_tel");
            t.yks = yks;
        });
        on(s, "/msend/templ_list", (req, reply, g) -> {
            JsonArray list = new JsonArray();
            for (String[] p : PRESETS) {
                list.add(template("-1", p));
            }
            for (Map.Entry<String, String[]> e : g.templates.entrySet()) {
                list.add(template(e.getKey(), e.getValue()));
            }
            reply.add("templ_list", list);
        });
        on(s, "/msend/templ_add", (req, reply, g) -> {
            String[] tb = templData(req, reply);
            if (tb != null) {
                g.templates.put(s.newId(), tb);
            }
        });
        on(s, "/msend/templ_edit", (req, reply, g) -> {
            if (!g.templates.containsKey(req.p("templ_id"))) {
                DyServer.fail(reply, 2, "该模板不存在或不能修改");
                return;
            }
            String[] tb = templData(req, reply);
            if (tb != null) {
                g.templates.put(req.p("templ_id"), tb);
            }
        });
        on(s, "/msend/templ_del", (req, reply, g) -> {
            if (g.templates.remove(req.p("templ_id")) == null) {
                DyServer.fail(reply, 2, "该模板不存在或不能删除");
            }
        });
        on(s, "/msend/sms", (req, reply, g) -> {
            Group t = group(g, req, reply);
            String content = req.p("content");
            if (t == null) {
                return;
            }
            if (content.isEmpty() || content.length() > MAX_SMS) {
                DyServer.fail(reply, 2, "短信内容不能为空，且不能超过" + MAX_SMS + "个字");
                return;
            }
            List<String> phones = new ArrayList<>();
            for (String[] yk : t.yks) {
                if (!yk[2].isEmpty() && !phones.contains(yk[2])) {
                    phones.add(yk[2]);
                }
            }
            // A group may be saved with the local guide's phone alone; that phone receives it too.
            if (!t.jdTel.isEmpty() && !phones.contains(t.jdTel)) {
                phones.add(t.jdTel);
            }
            if (phones.isEmpty()) {
                DyServer.fail(reply, 2, "该旅行团没有可以接收短信的手机号码");
                return;
            }
            for (String phone : phones) {
                g.sent.add(new String[]{t.id, phone, content});
            }
            reply.addProperty("msg", "已发送" + phones.size() + "条短信");
        });
        // Operator: the SMS a guide has sent, as the gateway would have delivered them.
        s.on("/operator/sms_outbox", (req, reply) -> {
            Guide g = guide(s, req.p("uid"));
            JsonArray list = new JsonArray();
            synchronized (g) {
                for (String[] m : g.sent) {
                    JsonObject o = new JsonObject();
                    o.addProperty("tuan_id", m[0]);
                    o.addProperty("tel", m[1]);
                    o.addProperty("content", m[2]);
                    list.add(o);
                }
            }
            reply.add("sms", list);
        });
    }

    private static Group group(Guide g, DyServer.Request req, JsonObject reply) {
        Group t = g.groups.get(req.p("tuan_id"));
        if (t == null) {
            DyServer.fail(reply, 2, "该旅行团不存在");
        }
        return t;
    }

    /** The {title, body} of "templ_data", or null after failing the reply. */
    private static String[] templData(DyServer.Request req, JsonObject reply) {
        JsonObject o = json(req.p("templ_data"), JsonObject.class, reply);
        if (o == null) {
            return null;
        }
        String title = str(o, "title"), body = str(o, "body");
        if (title.isEmpty() || body.isEmpty()) {
            DyServer.fail(reply, 2, "模板名称和内容不能为空");
            return null;
        }
        if (title.length() >= 50) {
            DyServer.fail(reply, 2, "模板名称须少于50个字");
            return null;
        }
        return new String[]{title, body};
    }

    private static JsonObject template(String id, String[] tb) {
        JsonObject data = new JsonObject();
        data.addProperty("title", tb[0]);
        data.addProperty("body", tb[1]);
        JsonObject o = new JsonObject();
        o.addProperty("templ_id", id);
        o.add("templ_data", data);
        return o;
    }

    private static <T extends JsonElement> T json(String text, Class<T> type, JsonObject reply) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        } catch (RuntimeException ignored) {
            // falls through to the failure below
        }
        DyServer.fail(reply, 2, "数据格式不正确");
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
