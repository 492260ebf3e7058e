package com.garvilor.dyapp.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web shop's JSON helpers: whether the guide's cart holds anything, the shop pages' cart
 * change, and an order's pay status. The shop's pages themselves are not served. The payment
 * providers can't be had: an order is unpaid until the provider's notification for it comes in
 * (/store/pay_notify, which the tests call in the provider's place).
 */
class WebShopApi {

    static final String PAY_STATUS = "/store/query_pay_status/";

    static void register(DyServer s) {
        // guide uid -> "prod_id/price_id" -> count
        Map<String, Map<String, Integer>> carts = new ConcurrentHashMap<>();
        Set<String> paidOrders = ConcurrentHashMap.newKeySet();
        s.on("/store/shopping_cart/has_info", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u != null) {
                Map<String, Integer> cart = carts.get(u.uid);
                reply.addProperty("has_shopping_cart_info", cart == null || cart.isEmpty() ? 0 : 1);
            }
        });
        // params prod_id, price_id, prod_count (0 takes the product out of the cart)
        s.on("/store/modify_shopping_cart", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (req.p("prod_id").isEmpty() || !req.p("prod_count").matches("\\d{1,4}")) {
                DyServer.fail(reply, 2, "请选择商品和数量");
                return;
            }
            Map<String, Integer> cart = carts.computeIfAbsent(u.uid, k -> new ConcurrentHashMap<>());
            String key = req.p("prod_id") + "/" + req.p("price_id");
            int count = Integer.parseInt(req.p("prod_count"));
            if (count > 0) {
                cart.put(key, count);
            } else {
                cart.remove(key);
            }
            reply.addProperty("has_shopping_cart_info", cart.isEmpty() ? 0 : 1);
        });
        s.onPrefix(PAY_STATUS, (req, reply) -> {
            String orderNo = req.path.substring(PAY_STATUS.length());
            if (paidOrders.contains(orderNo)) {
                reply.addProperty("next_url", s.base + "/store/pay_complete/" + orderNo);
            } else {
                DyServer.fail(reply, 2, "订单尚未支付");
            }
        });
        // the payment provider's notification that order_no is paid
        s.on("/store/pay_notify", (req, reply) -> {
            if (req.p("order_no").isEmpty()) {
                DyServer.fail(reply, 2, "缺少订单号");
            } else {
                paidOrders.add(req.p("order_no"));
            }
        });
    }
}
