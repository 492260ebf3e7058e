package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The car-sale products (with a generated picture each), the place news (recommended list and
 * keyword search) and each guide's collection of places.
 */
class CarSaleNewsApi {

    /** Products on sale: prod_id, price_id, name, intro_brief, price, points, picture colour. */
    static final String[][] PRODUCTS = {
            {"p1", "c1", "矿泉水(24瓶)", "550ml 整箱", "36.00", "36", "1E88E5"},
            {"p2", "c2", "车载纸巾", "每盒200抽", "12.50", "12", "43A047"},
            {"p3", "c3", "旅行颈枕", "记忆棉 U 型枕", "59.90", "60", "FB8C00"},
            {"p4", "c4", "晕车贴", "10片装", "19.80", "20", "8E24AA"},
            {"p5", "c5", "一次性雨衣", "加厚 5 件装", "25.00", "25", "00ACC1"},
            {"p6", "c6", "北京果脯礼盒", "500g 什锦", "68.00", "70", "E53935"},
    };

    /**
     * Places: info_id, info_type (1 景点 2 餐厅 3 商店 4 演出 5 交通), name, address, off_ticket, busy_ticket,
     * off_visit, busy_visit, notes, phones ("," between), recommended ("1").
     */
    static final String[][] PLACES = {
            {"n1", "1", "故宫博物院", "北京市东城区景山前街4号", "40元", "60元", "8:30-16:30", "8:30-17:00", "周一闭馆，需提前实名预约", "010-85007421", "1"},
            {"n2", "1", "八达岭长城", "北京市延庆区G6京藏高速58号出口", "35元", "40元", "7:30-16:00", "6:30-16:30", "", "010-69121383,010-69121423", "1"},
            {"n3", "2", "全聚德烤鸭店(前门店)", "北京市东城区前门大街30号", "", "", "", "", "团队用餐请提前一天预订", "010-65112418", "1"},
            {"n4", "3", "王府井百货大楼", "北京市东城区王府井大街255号", "", "", "9:00-21:30", "9:00-22:00", "", "010-65126677", "1"},
            {"n5", "4", "老舍茶馆", "北京市西城区前门西大街正阳市场3号楼", "180元", "180元", "", "", "每晚 19:50 开演", "010-63036830,010-63021717", "1"},
            {"n6", "5", "北京西站", "北京市丰台区莲花池东路118号", "", "", "", "", "", "12306", "0"},
            {"n7", "1", "颐和园", "北京市海淀区新建宫门路19号", "20元", "30元", "6:30-18:00", "6:00-20:00", "", "010-62881144", "0"},
            {"n8", "2", "东来顺饭庄(王府井店)", "北京市东城区王府井大街198号", "", "", "", "", "", "", "0"},
    };

    static final String[] TYPE_NAMES = {"", "景点", "餐厅", "商店", "演出", "交通"};

    /** One collected place of a guide. */
    static class Col {
        String colId;
        String[] place;
    }

    static void register(DyServer s) {
        Map<String, byte[]> pictures = new ConcurrentHashMap<>();
        // Each guide's collection in the order added.
        Map<String, List<Col>> cols = new ConcurrentHashMap<>();

        s.on("/store/get_bus_prod_info", (req, reply) -> {
            JsonArray prods = new JsonArray();
            for (String[] p : PRODUCTS) {
                JsonObject item = new JsonObject();
                item.addProperty("prod_id", p[0]);
                item.addProperty("price_id", p[1]);
                item.addProperty("name", p[2]);
                item.addProperty("intro_brief", p[3]);
                item.addProperty("price", Double.parseDouble(p[4]));
                item.addProperty("points", Long.parseLong(p[5]));
                item.addProperty("image_url", s.base + "/store/prod_img/" + p[0]);
                prods.add(item);
            }
            reply.add("prods", prods);
        });
        s.onPrefix("/store/prod_img/", (req, reply) -> {
            String[] p = product(req.path.substring("/store/prod_img/".length()));
            if (p == null) {
                req.ex.sendResponseHeaders(404, -1);
                return;
            }
            DyServer.sendBytes(req.ex, "image/png", pictures.computeIfAbsent(p[0], k -> picture(p[6])));
        });
        s.on("/info/rcmd_list", (req, reply) -> {
            if (req.user(reply) == null) {
                return;
            }
            JsonArray list = new JsonArray();
            for (String[] p : PLACES) {
                if (p[10].equals("1")) {
                    list.add(info(p));
                }
            }
            reply.add("info_list", list);
        });
        s.on("/info/query", (req, reply) -> {
            if (req.user(reply) == null) {
                return;
            }
            String q = req.p("q_str");
            JsonArray list = new JsonArray();
            for (String[] p : PLACES) {
                if (p[2].contains(q) || p[3].contains(q) || p[8].contains(q) || TYPE_NAMES[Integer.parseInt(p[1])].contains(q)) {
                    list.add(info(p));
                }
            }
            reply.add("info_list", list);
        });
        s.on("/info/col_list", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            JsonArray list = new JsonArray();
            for (Col c : cols.getOrDefault(u.uid, new ArrayList<>())) {
                JsonObject item = info(c.place);
                item.addProperty("col_id", c.colId);
                list.add(item);
            }
            reply.add("col_list", list);
        });
        s.on("/info/col_add", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            String[] place = null;
            for (String[] p : PLACES) {
                if (p[0].equals(req.p("info_id")) && p[1].equals(req.p("info_type"))) {
                    place = p;
                }
            }
            if (place == null) {
                DyServer.fail(reply, 2, "该地点不存在");
                return;
            }
            // Collecting a place twice keeps one record and answers its col_id.
            List<Col> mine = cols.computeIfAbsent(u.uid, k -> new ArrayList<>());
            for (Col c : mine) {
                if (c.place == place) {
                    reply.addProperty("col_id", c.colId);
                    return;
                }
            }
            Col c = new Col();
            c.colId = s.newId();
            c.place = place;
            mine.add(c);
            reply.addProperty("col_id", c.colId);
        });
        s.on("/info/col_del", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (!cols.getOrDefault(u.uid, new ArrayList<>()).removeIf(c -> c.colId.equals(req.p("col_id")))) {
                DyServer.fail(reply, 2, "该收藏不存在");
            }
        });
    }

    static String[] product(String prodId) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(prodId)) {
                return p;
            }
        }
        return null;
    }

    /** A place as the app reads it: info_id, info_type and info_data (tel always an array). */
    static JsonObject info(String[] p) {
        JsonObject data = new JsonObject();
        data.addProperty("name", p[2]);
        data.addProperty("address", p[3]);
        data.addProperty("off_ticket", p[4]);
        data.addProperty("busy_ticket", p[5]);
        data.addProperty("off_visit", p[6]);
        data.addProperty("busy_visit", p[7]);
        data.addProperty("notes", p[8]);
        JsonArray tel = new JsonArray();
        for (String t : p[9].split(",")) {
            if (!t.isEmpty()) {
                tel.add(t);
            }
        }
        data.add("tel", tel);
        JsonObject item = new JsonObject();
        item.addProperty("info_id", p[0]);
        item.addProperty("info_type", Integer.parseInt(p[1]));
        item.add("info_data", data);
        return item;
    }

    /** A small PNG filled with the product's colour. */
    static byte[] picture(String rgb) {
        // Product pictures are not stored images here: each is drawn as a 96x96 square of the
        // single hex colour in PRODUCTS, such as "1E88E5", and the prod_img handler caches the
        // bytes per product.
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
