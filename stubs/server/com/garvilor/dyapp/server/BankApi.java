/*
 * Serves the bank list from the fixed BANKS map and keeps one bound card per guide in the User
 * fields, in memory; binding replaces any card already bound, and unbinding needs that same card
 * number.
 */
package com.garvilor.dyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The banks a card may be bound at, binding and unbinding a guide's card. */
class BankApi {

    /** bank_code -> bank_name. */
    static final Map<String, String> BANKS = new LinkedHashMap<>();

    static {
        BANKS.put("ICBC", "中国工商银行");
        BANKS.put("ABC", "中国农业银行");
        BANKS.put("BOC", "中国银行");
        BANKS.put("CCB", "中国建设银行");
        BANKS.put("BCM", "交通银行");
        BANKS.put("CMB", "招商银行");
    }

    static void register(DyServer s) {
        s.on("/dy/get_bank_info", (req, reply) -> {
            if (req.user(reply) == null) {
                return;
            }
            JsonArray banks = new JsonArray();
            for (Map.Entry<String, String> b : BANKS.entrySet()) {
                JsonObject bank = new JsonObject();
                bank.addProperty("bank_code", b.getKey());
                bank.addProperty("bank_name", b.getValue());
                banks.add(bank);
            }
            reply.add("banks", banks);
        });
        s.on("/dy/bind_bank_card", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            String no = req.p("bank_card_no");
            if (req.p("owner_name").isEmpty()) {
                DyServer.fail(reply, 2, "请填写持卡人姓名");
            } else if (!no.matches("\\d{12,19}")) {
                DyServer.fail(reply, 2, "银行卡号应为12到19位数字");
            } else if (!BANKS.containsKey(req.p("bank_code"))) {
                DyServer.fail(reply, 2, "请选择开户银行");
            } else {
                u.bankOwner = req.p("owner_name");
                u.bankCardNo = no;
                u.bankCode = req.p("bank_code");
                u.bankName = BANKS.get(u.bankCode);
            }
        });
        s.on("/dy/unbind_bank_card", (req, reply) -> {
            DyServer.User u = req.user(reply);
            if (u == null) {
                return;
            }
            if (u.bankCardNo.isEmpty() || !u.bankCardNo.equals(req.p("bank_card_no"))) {
                DyServer.fail(reply, 2, "该银行卡未绑定");
                return;
            }
            u.bankCardNo = "";
            u.bankName = "";
            u.bankCode = "";
            u.bankOwner = "";
        });
    }
}
