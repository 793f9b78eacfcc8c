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
public final class UserEndpoints {
    private static final Map<BackendServer, UserEndpoints> BY_SERVER = new java.util.WeakHashMap<>();
    private static final int CODE_SECONDS = 60;
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final BackendServer s;
    private final JsonObject account;
    /** Facebook id -> uid bound to it, and uid -> the Facebook name shown. */
    private final Map<String, Integer> fbOwner = new HashMap<>();
    private final Map<Integer, String> fbName = new HashMap<>();
    /** sessionId -> {uid, email, code, expiry millis} of an e-mail code sent. */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** e-mail -> the last code "mailed" to it (what the user would read in the mail). */
    private final Map<String, Integer> outbox = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    /** "uid:kind" -> item ids, oldest first; kinds: news/video read, news/video collected. */
    private final Map<String, List<String>> logs = new HashMap<>();
    /** phone -> the user that account signs in as, made at its first sign-in. */
    private final Map<String, BackendServer.User> byPhone = new HashMap<>();

    private UserEndpoints(BackendServer s) {
        this.s = s;
        this.account = s.seed().getAsJsonObject("account");
    }

    static void register(BackendServer s) {
        UserEndpoints e = new UserEndpoints(s);
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, e);
        }
        s.route("app/registerCountry", e::countries);
        s.route("account/signIn", e::signIn);
        s.route("account/rewardLog", e::rewardLog);
        s.route("account/gold", e::gold);
        s.route("message/list", e::messages);
        s.route("account/editProfile", e::editProfile);
        s.route("account/faceBook/isBind", e::facebookIsBound);
        s.route("account/faceBook/bind", e::bindFacebook);
        s.route("app/email/send", e::sendEmailCode);
        s.route("app/email/auth", e::verifyEmail);
        // What the news and video endpoints do is recorded here for the history and collection lists.
        BackendServer.Handler open = s.handler("news/info");
        s.route("news/info", req -> e.logged(req, open.handle(req), "newsRead", "newsId", null));
        BackendServer.Handler watch = s.handler("video/read");
        s.route("video/read", req -> e.logged(req, watch.handle(req), "videoRead", "videoId", null));
        BackendServer.Handler collect = s.handler("news/collect");
        s.route("news/collect", req -> e.logged(req, collect.handle(req),
                "2".equals(BackendServer.str(req.param, "entityType")) ? "videoCollect" : "newsCollect", "entityId",
                BackendServer.str(req.param, "type")));
        s.route("news/userReadLog", req -> e.page(req, "newsRead", "newsId", "news"));
        s.route("video/userReadLog", req -> e.page(req, "videoRead", "videoId", "videos"));
        s.route("news/userCollectLog", req -> e.page(req, "newsCollect", "newsId", "news"));
        s.route("video/userCollectLog", req -> e.page(req, "videoCollect", "videoId", "videos"));
    }

    /** After a successful reply, adds the item to (or, for action "2", removes it from) the user's log. */
    private JsonObject logged(BackendServer.Request req, JsonObject reply, String kind, String idField, String action) {
        BackendServer.User user = s.currentUser(req);
        String id = BackendServer.str(req.param, idField);
        if (user != null && id != null && reply.get("code").getAsInt() == 1) {
            synchronized (logs) {
                List<String> log = logs.computeIfAbsent(user.uid + ":" + kind, k -> new ArrayList<>());
                log.remove(id);
                if (!"2".equals(action)) {
                    log.add(id);
                }
            }
        }
        return reply;
    }

    /** NewsBean / VideoResponse: the log newest first, PAGE_SIZE items after the id sent ("" for the first). */
    private JsonObject page(BackendServer.Request req, String kind, String idField, String listName) {
        BackendServer.User user = s.requireUser(req);
        List<String> ids;
        synchronized (logs) {
            ids = new ArrayList<>(logs.getOrDefault(user.uid + ":" + kind, new ArrayList<>()));
        }
        java.util.Collections.reverse(ids);
        String after = BackendServer.str(req.param, idField);
        int from = after == null || after.isEmpty() ? 0 : ids.indexOf(after) + 1;
        int to = Math.min(ids.size(), from + PAGE_SIZE);
        boolean news = "news".equals(listName);
        JsonArray rows = new JsonArray();
        for (String id : ids.subList(from, to)) {
            JsonObject item = find(news ? "news" : "videos", news ? "articles" : "items", news ? "newsId" : "id", id);
            if (item != null && news) {
                item.remove("content");
                int images = item.has("images") ? item.getAsJsonArray("images").size() : 0;
                item.addProperty("type", images == 0 ? 5 : images < 3 ? 2 : 3);
            }
            if (item != null) {
                rows.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add(listName, rows);
        data.addProperty("isLast", to >= ids.size());
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject find(String section, String list, String idField, String id) {
        for (JsonElement e : s.seed().getAsJsonObject(section).getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idField).getAsString().equals(id)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The last code this server mailed to the address, or null (what the user reads in the mail). */
    public static Integer mailedCode(BackendServer s, String email) {
        UserEndpoints e;
        synchronized (BY_SERVER) {
            e = BY_SERVER.get(s);
        }
        synchronized (e.codes) {
            return e.outbox.get(email);
        }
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

    /** UserResponse: data {userInfo} after storing the profile fields sent. */
    private JsonObject editProfile(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String name = BackendServer.str(req.param, "name");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.reply(0, "Please enter a nickname", null);
        }
        String gender = BackendServer.str(req.param, "gender");
        user.name = name.trim();
        user.gender = gender == null ? user.gender : Integer.parseInt(gender);
        String icon = BackendServer.str(req.param, "icon");
        if (icon != null && !icon.isEmpty()) {
            user.icon = icon;
        }
        user.birthday = BackendServer.str(req.param, "birthday");
        user.sign = BackendServer.str(req.param, "sign");
        return BackendServer.reply(1, "success", Map.of("userInfo", user));
    }

    /** FacebookIsBoundResponse: code 1 with data {faceBookName} when bound, code 0 when not. */
    private JsonObject facebookIsBound(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        synchronized (fbOwner) {
            if (!fbName.containsKey(user.uid)) {
                return BackendServer.reply(0, "Not bound", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("faceBookName", fbName.get(user.uid));
            return BackendServer.reply(1, "success", data);
        }
    }

    /** BaseResponse: binds the Facebook account sent to this user, unless another user holds it. */
    private JsonObject bindFacebook(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject info = req.param.has("faceBookInfo") ? req.param.getAsJsonObject("faceBookInfo") : null;
        String id = info == null ? null : BackendServer.str(info, "fbId");
        if (id == null || id.isEmpty()) {
            return BackendServer.reply(0, "No Facebook account", null);
        }
        synchronized (fbOwner) {
            Integer owner = fbOwner.get(id);
            if (owner != null && owner != user.uid) {
                return BackendServer.reply(0, "This Facebook account is bound to another user", null);
            }
            fbOwner.put(id, user.uid);
            fbName.put(user.uid, BackendServer.str(info, "fbName"));
        }
        return BackendServer.reply(1, "Facebook bound", null);
    }

    /** VerifyEmailCodeResponse: mails a fresh 6-digit code; data {duration, sessionId}. */
    private JsonObject sendEmailCode(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String email = BackendServer.str(req.param, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.reply(0, "Please enter a valid e-mail address", null);
        }
        int code = 100000 + random.nextInt(900000);
        String sessionId = Long.toHexString(random.nextLong());
        synchronized (codes) {
            codes.put(sessionId, new Object[] {user.uid, email, code, System.currentTimeMillis() + CODE_SECONDS * 1000L});
            outbox.put(email, code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("duration", CODE_SECONDS);
        data.addProperty("sessionId", sessionId);
        return BackendServer.reply(1, "success", data);
    }

    /** VerifyEmailResponse: binds the e-mail when the session's code matches in time; data {email}. */
    private JsonObject verifyEmail(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String email = BackendServer.str(req.param, "email");
        String code = BackendServer.str(req.param, "code");
        Object[] sent;
        synchronized (codes) {
            sent = codes.get(BackendServer.str(req.param, "sessionId"));
            if (sent == null || (int) sent[0] != user.uid || !sent[1].equals(email)
                    || code == null || !String.valueOf(sent[2]).equals(code)
                    || System.currentTimeMillis() > (long) sent[3]) {
                return BackendServer.reply(0, "Wrong or expired code", null);
            }
            codes.remove(BackendServer.str(req.param, "sessionId"));
        }
        user.email = email;
        return BackendServer.reply(1, "success", Map.of("email", email));
    }
}
