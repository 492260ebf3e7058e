package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A guide's tour groups: made from uploaded itinerary pictures (status 1, under review), reviewed by
 * the backend staff (10 rejected, 20 approved, 30 travelling, 40 ended), re-applied after a
 * rejection, deleted while under review or rejected, disbanded once approved. Their tourists are
 * kept by TouristApi.
 */
class TuanApi {

    static class Tuan {
        final String id;
        String no = "", picsIds = "", memo = "", agency = "", location = "";
        int status = 1;
        long applyTime = System.currentTimeMillis(), beginTime, endTime;

        Tuan(String id) {
            this.id = id;
        }
    }

    /** Guide uid -> their groups, newest first. */
    private static Map<String, List<Tuan>> groups(DyServer s) {
        return s.state("tuans", ConcurrentHashMap::new);
    }

    /** Whether the group belongs to the guide. */
    static boolean owns(DyServer s, String uid, String tuanId) {
        for (Tuan t : groups(s).getOrDefault(uid, Collections.emptyList())) {
            if (t.id.equals(tuanId)) {
                return true;
            }
        }
        return false;
    }

    static void register(DyServer s) {
        Map<String, List<Tuan>> groups = groups(s);

        s.on("/tuan/list", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            List<Tuan> mine = groups.getOrDefault(u.uid, new CopyOnWriteArrayList<>());
            JsonArray arr = new JsonArray();
            for (Tuan t : mine) {
                arr.add(json(s, t));
            }
            Tuan first = mine.isEmpty() ? null : mine.get(0);
            reply.addProperty("first_tuan_status", first == null ? "0" : String.valueOf(first.status));
            reply.addProperty("first_tuan_id", first == null ? "0" : first.id);
            reply.add("tuans", arr);
        });
        s.on("/tuan/info", (req, reply) -> {
            Tuan t = own(groups, req, reply);
            if (t == null) {
                return;
            }
            JsonObject j = json(s, t);
            for (String key : j.keySet()) {
                reply.add(key, j.get(key));
            }
            reply.addProperty("tuan_location", t.location);
            reply.addProperty("unread_msg_count", TouristApi.unread(s, req.user(reply).uid));
            reply.add("yks", TouristApi.yks(s, t.id));
        });
        s.on("/tuan/add", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null || !hasPics(req, reply)) {
                return;
            }
            Tuan t = new Tuan(s.newId());
            t.picsIds = req.p("pics_ids");
            groups.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(0, t);
        });
        s.on("/tuan/reapply", (req, reply) -> {
            Tuan t = own(groups, req, reply);
            if (t == null || !hasPics(req, reply)) {
                return;
            }
            if (t.status != 10) {
                DyServer.fail(reply, 2, "只有审核未通过的团可以重新提交行程单");
                return;
            }
            t.picsIds = req.p("pics_ids");
            t.status = 1;
            t.memo = "";
            t.applyTime = System.currentTimeMillis();
        });
        s.on("/tuan/delete", (req, reply) -> {
            Tuan t = own(groups, req, reply);
            if (t == null) {
                return;
            }
            if (t.status != 1 && t.status != 10) {
                DyServer.fail(reply, 2, "只能删除审核中或审核未通过的团");
                return;
            }
            groups.values().forEach(list -> list.remove(t));
        });
        s.on("/tuan/dismiss", (req, reply) -> {
            Tuan t = own(groups, req, reply);
            if (t == null) {
                return;
            }
            if (t.status != 20 && t.status != 30) {
                DyServer.fail(reply, 2, "该团不能解散");
                return;
            }
            groups.values().forEach(list -> list.remove(t));
        });
        // Operator (the backend staff): the review result or the progress of a group. Status 10
        // rejects it with a memo; 20 approves it with its number, agency, place and dates (a number
        // is made when none is given); 30 and 40 mark it travelling and ended.
        s.on("/operator/tuan/review", (req, reply) -> {
            Tuan t = groups.values().stream().flatMap(List::stream)
                    .filter(g -> g.id.equals(req.p("tuan_id"))).findFirst().orElse(null);
            String status = req.p("status");
            if (t == null || !Arrays.asList("10", "20", "30", "40").contains(status)) {
                DyServer.fail(reply, 2, "没有该团或状态不正确");
                return;
            }
            t.status = Integer.parseInt(status);
            t.memo = req.p("memo").isEmpty() ? t.memo : req.p("memo");
            t.no = req.p("tuan_no").isEmpty() ? (t.no.isEmpty() && t.status >= 20 ? "T" + t.id : t.no) : req.p("tuan_no");
            t.agency = req.p("travel_agency_name").isEmpty() ? t.agency : req.p("travel_agency_name");
            t.location = req.p("tuan_location").isEmpty() ? t.location : req.p("tuan_location");
            t.beginTime = req.p("begin_time").isEmpty() ? t.beginTime : Long.parseLong(req.p("begin_time"));
            t.endTime = req.p("end_time").isEmpty() ? t.endTime : Long.parseLong(req.p("end_time"));
        });
    }

    /** The logged-in guide's group named by tuan_id, or null after setting ret 90 or 2. */
    private static Tuan own(Map<String, List<Tuan>> groups, DyServer.Request req, JsonObject reply) {
        DyServer.User u = req.user(reply);
        if (u == null) {
            return null;
        }
        for (Tuan t : groups.getOrDefault(u.uid, new CopyOnWriteArrayList<>())) {
            if (t.id.equals(req.p("tuan_id"))) {
                return t;
            }
        }
        DyServer.fail(reply, 2, "没有找到该团");
        return null;
    }

    private static boolean hasPics(DyServer.Request req, JsonObject reply) {
        if (req.p("pics_ids").isEmpty()) {
            DyServer.fail(reply, 2, "请上传行程单");
            return false;
        }
        return true;
    }

    private static JsonObject json(DyServer s, Tuan t) {
        JsonObject j = new JsonObject();
        j.addProperty("tuan_id", t.id);
        j.addProperty("tuan_no", t.no);
        j.addProperty("begin_time", t.beginTime);
        j.addProperty("end_time", t.endTime);
        j.addProperty("apply_time", t.applyTime);
        j.addProperty("apply_pics_id", t.picsIds);
        j.addProperty("apply_pics_url", Arrays.stream(t.picsIds.split(",")).map(s::imageUrl).collect(Collectors.joining(",")));
        j.addProperty("travel_agency_name", t.agency);
        j.addProperty("memo", t.memo);
        j.addProperty("member_count", TouristApi.yks(s, t.id).size());
        j.addProperty("tuan_status_value", t.status);
        return j;
    }
}
