package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Uploaded pictures (kept by pics_id and served at DyServer.imageUrl) and the guides' log uploads. */
class FileApi {

    /** The bytes and the img object of each stored picture, by pics_id (one stand-in per run). */
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> IMG_INFO = new ConcurrentHashMap<>();
    static void register(DyServer s) {
        // The last log zip each guide uploaded, by uid.
        Map<String, byte[]> logs = s.state("logs", ConcurrentHashMap::new);
        s.on("/file/up_img", (req, reply) -> {
            if (req.fileBytes == null || req.fileBytes.length == 0) {
                DyServer.fail(reply, 2, "没有收到图片");
            } else {
                JsonArray imgs = new JsonArray();
                imgs.add(storeImage(s, req.fileBytes));
                reply.add("imgs", imgs);
            }
            sendAscii(req, reply);
        });
        s.onPrefix("/file/img/", (req, reply) -> {
            String id = req.path.substring("/file/img/".length());
            byte[] data = IMAGES.get(id);
            if (data == null) {
                req.ex.sendResponseHeaders(404, -1);
            } else {
                String fmt = IMG_INFO.get(id).get("pics_fmt_value").getAsInt() == 2 ? "png" : "jpeg";
                DyServer.sendBytes(req.ex, "image/" + fmt, data);
            }
        });
        s.on("/file/download/img_info", (req, reply) -> {
            if (req.user(reply) == null) {
                return;
            }
            JsonObject img = IMG_INFO.get(req.p("pics_id"));
            if (img == null) {
                DyServer.fail(reply, 2, "图片不存在");
            } else {
                reply.add("img", img);
            }
        });
        s.on("/file/up_log", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u != null) {
                byte[] zip = req.fileBytes;
                if (zip == null || zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
                    DyServer.fail(reply, 2, "日志文件格式不正确");
                } else {
                    logs.put(u.uid, zip);
                }
            }
            sendAscii(req, reply);
        });
    }

    /** Keeps the picture under a new pics_id and returns its img object (an original: org_id "0"). */
    static JsonObject storeImage(DyServer s, byte[] data) throws IOException {
        String id = s.newId();
        int w = 0, h = 0, fmt = 0;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader r = readers.next();
                r.setInput(in);
                w = r.getWidth(0);
                h = r.getHeight(0);
                fmt = r.getFormatName().equalsIgnoreCase("png") ? 2 : 1;
            }
        } catch (IOException e) {
            // not a readable picture: stored with size 0
        }
        JsonObject img = new JsonObject();
        img.addProperty("pics_id", id);
        img.addProperty("cur_url", s.imageUrl(id));
        img.addProperty("pic_w", w);
        img.addProperty("pic_h", h);
        img.addProperty("pics_fmt_value", fmt);
        img.addProperty("pics_align_value", 0);
        img.addProperty("org_id", "0");
        IMAGES.put(id, data);
        IMG_INFO.put(id, img);
        return img;
    }

    /** The upload classes read the reply byte by byte as chars: send it as ASCII, other chars escaped. */
    private static void sendAscii(DyServer.Request req, JsonObject reply) throws IOException {
        StringBuilder out = new StringBuilder();
        for (char c : reply.toString().toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        DyServer.sendBytes(req.ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
