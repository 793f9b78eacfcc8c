package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's account: the sign-in countries, signing in by phone and password (accounts from the
 * seed's "account" key), and the income log of what was paid into gold.
 */
final class UserEndpoints {
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final BackendServer s;
    private final JsonObject account;
    /** phone -> the user that account signs in as, made at its first sign-in. */
    private final Map<String, BackendServer.User> byPhone = new HashMap<>();

    private UserEndpoints(BackendServer s) {
        this.s = s;
        this.account = s.seed().getAsJsonObject("account");
    }

    static void register(BackendServer s) {
        UserEndpoints e = new UserEndpoints(s);
        s.route("app/registerCountry", e::countries);
        s.route("account/signIn", e::signIn);
        s.route("account/rewardLog", e::rewardLog);
        s.route("account/gold", e::gold);
        s.route("message/list", e::messages);
    }

    /** Records a payment into the user's gold for the income log. */
    static void logReward(BackendServer.User user, String description, int amount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("description", description);
        row.put("reward", "+" + amount);
        row.put("createTime", LocalDateTime.now().format(TIME));
        synchronized (user.rewardLog) {
            user.rewardLog.add(row);
        }
    }

    /** RegisterAreaResponse: data {country}. */
    private JsonObject countries(BackendServer.Request req) {
        JsonObject data = new JsonObject();
        data.add("country", account.getAsJsonArray("countries").deepCopy());
        return BackendServer.reply(1, "success", data);
    }

    /** UserResponse: data {userInfo} for an account whose phone, password and country match. */
    private JsonObject signIn(BackendServer.Request req) {
        String phone = BackendServer.str(req.param, "phone");
        String password = BackendServer.str(req.param, "password");
        String iso2 = BackendServer.str(req.param, "iso2");
        for (JsonElement e : account.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("phone").getAsString().equals(phone) && a.get("iso2").getAsString().equals(iso2)) {
                if (!a.get("password").getAsString().equals(password)) {
                    break;
                }
                BackendServer.User user;
                synchronized (byPhone) {
                    user = byPhone.computeIfAbsent(phone, p -> s.createUser(a.get("name").getAsString()));
                }
                user.phone = phone;
                user.country = iso2;
                return BackendServer.reply(1, "success", Map.of("userInfo", user));
            }
        }
        return BackendServer.reply(0, "Wrong phone number or password", null);
    }

    /** IncomeResponse: data {rewardLog, nextPage}, newest first; nextPage 0 on the last page. */
    private JsonObject rewardLog(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String sent = BackendServer.str(req.param, "pageNum");
        int page = sent == null ? 1 : Math.max(1, Integer.parseInt(sent));
        List<Map<String, Object>> all;
        synchronized (user.rewardLog) {
            all = new ArrayList<>(user.rewardLog);
        }
        java.util.Collections.reverse(all);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray rows = new JsonArray();
        for (Map<String, Object> row : all.subList(from, to)) {
            JsonObject r = BackendServer.GSON.toJsonTree(row).getAsJsonObject();
            r.add("image", account.get("rewardIcon"));
            rows.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("rewardLog", rows);
        data.addProperty("nextPage", to < all.size() ? page + 1 : 0);
        return BackendServer.reply(1, "success", data);
    }

    /** AccountGoldResponse: data {gold} as text, the user's balance now. */
    private JsonObject gold(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        return BackendServer.reply(1, "success", Map.of("gold", String.valueOf(user.gold)));
    }

    /** MessageResponse: the user's gold and the messages (the seed's and those sent to this uid) and notices. */
    private JsonObject messages(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray messages = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (!m.has("uid") || m.get("uid").getAsInt() == user.uid) {
                m.addProperty("uid", user.uid);
                messages.add(m);
            }
        }
        JsonArray notices = account.getAsJsonArray("notices").deepCopy();
        JsonObject data = new JsonObject();
        data.addProperty("todayReading", 0);
        data.addProperty("messagesSize", messages.size());
        data.addProperty("noticeSize", notices.size());
        data.addProperty("gold", user.gold);
        data.add("messages", messages);
        data.add("notice", notices);
        return BackendServer.reply(1, "success", data);
    }
}
