package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.miritix.headline.server.BackendServer.reply;
import static com.miritix.headline.server.BackendServer.str;

/**
 * Gift cards (seed "wallet"): the cards with the user's gold, an exchange that spends the gold and is
 * recorded, the paged record log, and the file upload the WeChat card's QR code goes through.
 */
public final class WalletEndpoints {

    private static final int PAGE_SIZE = 10;
    private static final Map<BackendServer, WalletEndpoints> BY_SERVER =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer s;
    /** Exchanges per uid, newest first. */
    private final Map<Integer, List<JsonObject>> exchanges = new HashMap<>();
    /** Uploaded files by name; an exchange's QR code must be one of their URLs. */

    private WalletEndpoints(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        WalletEndpoints w = new WalletEndpoints(s);
        BY_SERVER.put(s, w);
        s.route("reward/giftCard/list", w::list);
        s.route("reward/giftCard/exchange", w::exchange);
        s.route("reward/giftCard/log", w::log);
        s.routeOpen("app/uploadFile", w::uploadFile);
    }

    /** The exchanges a user has made on this server, newest first. */
    public static List<JsonObject> exchangesOf(BackendServer s, int uid) {
        WalletEndpoints w = BY_SERVER.get(s);
        synchronized (s) {
            return new ArrayList<>(w.exchanges.getOrDefault(uid, Collections.emptyList()));
        }
    }

    private JsonArray cards() {
        return s.seed().getAsJsonObject("wallet").getAsJsonArray("giftCards");
    }

    /** RedeemItemResponse: data {gold, giftCards}. */
    private JsonObject list(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject data = new JsonObject();
        data.addProperty("gold", user.gold);
        data.add("giftCards", cards().deepCopy());
        return reply(1, "success", data);
    }

    /** Spends the item's gold and records the exchange as pending; refuses a short balance. */
    private JsonObject exchange(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String itemId = str(req.param, "itemId");
        String accountId = str(req.param, "accountId");
        String payee = str(req.param, "payee");
        String qrCode = str(req.param, "qrCode");
        for (JsonElement c : cards()) {
            JsonObject card = c.getAsJsonObject();
            for (JsonElement cur : card.getAsJsonArray("currencies")) {
                for (JsonElement i : cur.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (item.get("itemId").getAsString().equals(itemId)) {
                        return exchange(user, card, item, accountId, payee, qrCode);
                    }
                }
            }
        }
        return reply(0, "Unknown gift card item", null);
    }

    private JsonObject exchange(BackendServer.User user, JsonObject card, JsonObject item,
                                String accountId, String payee, String qrCode) {
        String requires = str(card, "requires");
        if (isBlank(accountId)) {
            return reply(0, "Please enter the receiving account", null);
        }
        if ("payee".equals(requires) && isBlank(payee)) {
            return reply(0, "Please enter the receiver's name", null);
        }
        if ("qrCode".equals(requires) && !s.isUpload(qrCode)) {
            return reply(0, "Please upload your QR code", null);
        }
        int cost = item.get("gold").getAsInt();
        if (user.gold < cost) {
            return reply(0, "Not enough coins", null);
        }
        user.gold -= cost;
        JsonObject record = new JsonObject();
        record.addProperty("icon", card.get("image").getAsString());
        record.addProperty("cardName", card.get("name").getAsString());
        record.addProperty("status", 0);
        record.addProperty("remark", "");
        record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        record.addProperty("price", item.get("goldValue").getAsString());
        record.addProperty("itemId", item.get("itemId").getAsString());
        record.addProperty("gold", cost);
        record.addProperty("accountId", accountId);
        record.addProperty("payee", payee);
        record.addProperty("qrCode", qrCode);
        exchanges.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(0, record);
        return reply(1, "success", null);
    }

    /** ExchangeRecordResponse: data {log, nextPage}; nextPage 0 on the last page. */
    private JsonObject log(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String sent = str(req.param, "pageNum");
        int page = sent == null ? 1 : Math.max(1, Integer.parseInt(sent));
        List<JsonObject> all = exchanges.getOrDefault(user.uid, Collections.emptyList());
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray log = new JsonArray();
        all.subList(from, to).forEach(log::add);
        JsonObject data = new JsonObject();
        data.add("log", log);
        data.addProperty("nextPage", to < all.size() ? page + 1 : 0);
        return reply(1, "success", data);
    }

    /** UploadFileResponse: stores the multipart body's file part, data {fileUrl}. */
    private JsonObject uploadFile(BackendServer.Request req) {
        for (Map.Entry<String, byte[]> f : BackendServer.files(req).entrySet()) {
            JsonObject data = new JsonObject();
            data.addProperty("fileUrl", s.storeUpload(f.getKey(), f.getValue()));
            return reply(1, "success", data);
        }
        return reply(0, "No file", null);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
