package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivery addresses kept per guide (the default one listed first), the region picker's provinces,
 * cities and districts, hotel search and travel-agency search over small fixed data sets.
 */
class AddressApi {

    /** Province | city | its districts (none for a city without districts), as "id name" pairs. */
    static final String[] REGIONS = {
            "11 北京市|1101 北京市|110101 东城区 110102 西城区 110105 朝阳区 110108 海淀区",
            "31 上海市|3101 上海市|310101 黄浦区 310104 徐汇区 310115 浦东新区",
            "44 广东省|4401 广州市|440103 荔湾区 440104 越秀区 440106 天河区",
            "44 广东省|4403 深圳市|440303 罗湖区 440304 福田区 440305 南山区",
            "44 广东省|4419 东莞市|",
    };

    /** Hotels offered by the search (Beijing only, like the app): id, name, address. */
    static final String[][] HOTELS = {
            {"h1", "北京饭店", "北京市东城区东长安街33号"},
            {"h2", "北京国际饭店", "北京市东城区建国门内大街9号"},
            {"h3", "王府井大饭店", "北京市东城区王府井大街57号"},
            {"h4", "国贸大酒店", "北京市朝阳区建国门外大街1号"},
            {"h5", "友谊宾馆", "北京市海淀区中关村南大街1号"},
            {"h6", "西单商务酒店", "北京市西城区西单北大街120号"},
    };

    /** Travel agencies: id, name, officer, officer's phone. */
    static final String[][] AGENCIES = {
            {"t1", "京华国际旅行社", "王强", "13800010001"},
            {"t2", "长城假日旅行社", "李娜", "13800010002"},
            {"t3", "东方之旅旅行社", "赵敏", "13800010003"},
            {"t4", "海天国际旅行社", "陈刚", "13800010004"},
            {"t5", "南粤风光旅行社", "刘洋", "13800010005"},
    };

    /** One saved address; addr is what the app sent as detail_addr ("region@#detail"). */
    static class Addr {
        String deliId, uid, name, tel, addr;
    }

    static void register(DyServer s) {
        // Each guide's addresses in the order added, the id of each guide's default one, and every
        // address by id: delete and set-default come without a token, the id names the guide.
        Map<String, List<Addr>> books = new ConcurrentHashMap<>();
        Map<String, String> defaults = new ConcurrentHashMap<>();
        Map<String, Addr> byId = new ConcurrentHashMap<>();

        s.on("/store/addr/list_all_addr_app", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            String def = defaults.getOrDefault(u.uid, "");
            List<Addr> book = new ArrayList<>(books.getOrDefault(u.uid, new ArrayList<>()));
            book.sort(Comparator.comparing(a -> !a.deliId.equals(def)));
            JsonArray list = new JsonArray();
            for (Addr a : book) {
                JsonObject item = pair("deli_id", a.deliId, "receipt_name", a.name);
                item.addProperty("tel_01", a.tel);
                item.addProperty("addr", a.addr);
                item.addProperty("is_default_addr", a.deliId.equals(def) ? 1 : 0);
                list.add(item);
            }
            reply.add("s_result", list);
        });
        s.on("/store/addr/add_address_app", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null || !complete(req, reply)) {
                return;
            }
            Addr a = new Addr();
            a.deliId = s.newId();
            a.uid = u.uid;
            fill(a, req);
            books.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(a);
            byId.put(a.deliId, a);
            reply.addProperty("deli_id", a.deliId);
        });
        s.on("/store/addr/edit_addr_app", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null || !complete(req, reply)) {
                return;
            }
            Addr a = byId.get(req.p("deli_id"));
            if (a == null || !a.uid.equals(u.uid)) {
                DyServer.fail(reply, 2, "该地址不存在");
                return;
            }
            fill(a, req);
        });
        s.on("/store/addr/delete_addr", (req, reply) -> {
            Addr a = owned(s, byId, req, reply);
            if (a == null) {
                return;
            }
            byId.remove(a.deliId);
            books.get(a.uid).remove(a);
            defaults.remove(a.uid, a.deliId);
        });
        s.on("/store/addr/set_default_addr", (req, reply) -> {
            Addr a = owned(s, byId, req, reply);
            if (a != null) {
                defaults.put(a.uid, a.deliId);
            }
        });

        // Unlike a national region list, the picker offers only the provinces in the five REGIONS
        // rows. Province 44 heads three rows, so the seen check lists it once.
        s.on("/store/addr/query_province", (req, reply) -> {
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (String row : REGIONS) {
                String[] p = row.split("\\|")[0].split(" ");
                if (!seen.contains(p[0])) {
                    seen.add(p[0]);
                    list.add(pair("aid", p[0], "aname", p[1]));
                }
            }
            reply.add("s_result", list);
        });
        s.on("/store/addr/query_city", (req, reply) -> {
            JsonArray list = new JsonArray();
            for (String row : REGIONS) {
                String[] part = row.split("\\|");
                String[] c = part[1].split(" ");
                if (part[0].startsWith(req.p("aid") + " ")) {
                    list.add(pair("cid", c[0], "cname", c[1]));
                }
            }
            reply.add("s_result", list);
        });
        s.on("/store/addr/query_strict", (req, reply) -> {
            JsonArray list = new JsonArray();
            for (String row : REGIONS) {
                String[] part = row.split("\\|", -1);
                if (part[1].startsWith(req.p("cid") + " ") && !part[2].isEmpty()) {
                    String[] d = part[2].split(" ");
                    for (int i = 0; i + 1 < d.length; i += 2) {
                        list.add(pair("sid", d[i], "sname", d[i + 1]));
                    }
                }
            }
            reply.add("s_result", list);
        });

        s.on("/store/addr/search_hotel_app", (req, reply) -> {
            // The app wraps the text in double quotes.
            String q = req.p("q").replaceAll("^\"|\"$", "").trim();
            JsonArray list = new JsonArray();
            for (String[] h : HOTELS) {
                if (!q.isEmpty() && (h[1].contains(q) || h[2].contains(q))) {
                    JsonObject item = pair("hid", h[0], "hname", h[1]);
                    item.addProperty("haddr", h[2]);
                    list.add(item);
                }
            }
            reply.add("s_result", list);
        });
        s.on("/trvl_agc/query_info", (req, reply) -> {
            String q = req.p("q_str");
            JsonArray list = new JsonArray();
            for (String[] t : AGENCIES) {
                if (!q.isEmpty() && t[1].contains(q)) {
                    JsonObject item = pair("id", t[0], "travel_agency_name", t[1]);
                    item.addProperty("officer_name", t[2]);
                    item.addProperty("officer_tel_01", t[3]);
                    list.add(item);
                }
            }
            reply.add("travel_agencies", list);
        });
    }

    /** Name, an 11-digit phone starting with 1 and an address are needed to store one. */
    private static boolean complete(DyServer.Request req, JsonObject reply) {
        boolean ok = !req.p("receipt_name").isEmpty() && req.p("receipt_tel").matches("1\\d{10}")
                && !req.p("detail_addr").isEmpty();
        if (!ok) {
            DyServer.fail(reply, 2, "请填写收货人、正确的手机号码和详细地址");
        }
        return ok;
    }

    private static void fill(Addr a, DyServer.Request req) {
        a.name = req.p("receipt_name");
        a.tel = req.p("receipt_tel");
        a.addr = req.p("detail_addr");
    }

    /** The address named by deli_id; a token, when one is sent, must be its guide's. */
    private static Addr owned(DyServer s, Map<String, Addr> byId, DyServer.Request req, JsonObject reply) {
        Addr a = byId.get(req.p("deli_id"));
        DyServer.User u = s.usersByAkn.get(req.akn());
        if (a == null || (!req.akn().isEmpty() && (u == null || !u.uid.equals(a.uid)))) {
            DyServer.fail(reply, 2, "该地址不存在");
            return null;
        }
        return a;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }
}
