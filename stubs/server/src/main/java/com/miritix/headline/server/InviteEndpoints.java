/*
 * Serves invite and reward-box routes; all state is held in memory, its maps are guarded by this
 * object's lock and gold changes by the server's lock. A user's invite code is the seed's prefix
 * plus the uid, and each user may enter another user's code once, which adds a commission for that
 * inviter. A box can be opened when its timer has run out, which restarts the timer and gives it
 * an extra action cycling 2, 3, 4, 5. Consuming a box pays its gold once and, for action 4 or 5,
 * makes one article or video fetchable once. Doubling pays the gold once more, or twice when the
 * box was not consumed first.
 */
package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static com.miritix.headline.server.BackendServer.reply;
import static com.miritix.headline.server.BackendServer.str;

/**
 * Invites (seed "invite"): each user's own code, entering a friend's code once (the friend gets a
 * commission), the invite count and commission, and the reward box timer per user.
 */
public final class InviteEndpoints {

    private final BackendServer s;
    /** Invitee uid to the uid whose code it entered. */
    private final Map<Integer, Integer> invitedBy = new HashMap<>();
    /** Commission earned per inviter uid. */
    private final Map<Integer, Integer> commission = new HashMap<>();
    /** When each user's box may next be opened, in ms; absent = openable now. */
    final Map<Integer, Long> boxReadyAt = new HashMap<>();
    /** Boxes opened, by infoId. */
    private final Map<String, Box> boxes = new HashMap<>();
    /** Boxes opened per uid; picks the next box's extra action (2 news tab, 3 video tab, 4 article, 5 video). */
    private final Map<Integer, Integer> opened = new HashMap<>();
    /** The extra item (4 article, 5 video) a consumed box gives a user, until it is fetched. */
    private final Map<Integer, Integer> extraDue = new HashMap<>();
    private int nextArticle;
    private int nextVideo;

    private static final class Box {
        int uid;
        int gold;
        int actionType;
        boolean consumed;
        boolean doubled;
    }

    private InviteEndpoints(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        InviteEndpoints e = new InviteEndpoints(s);
        s.route("invite/info", e::info);
        s.route("reward/inviteFriend", e::inviteFriend);
        s.route("invite/rank", e::rank);
        s.route("box/open", e::openBox);
        s.route("box/consumer", e::consumeBox);
        s.route("box/double", e::doubleBox);
        s.route("news/openNewInfo", e::extraNews);
        s.route("video/openVideoInfo", e::extraVideo);
    }

    private JsonObject seed() {
        return s.seed().getAsJsonObject("invite");
    }

    /** A user's own invite code. */
    String codeOf(int uid) {
        return seed().get("codePrefix").getAsString() + uid;
    }

    /** Seconds until the user's box opens, 0 when it can be opened. */
    long boxSeconds(int uid) {
        long left = boxReadyAt.getOrDefault(uid, 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    /** InviteResponse: data {info, inviteNotice, inviteImage}. */
    private JsonObject info(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject info = new JsonObject();
        synchronized (this) {
            int count = 0;
            for (int inviter : invitedBy.values()) {
                if (inviter == user.uid) {
                    count++;
                }
            }
            info.addProperty("inviteReward", commission.getOrDefault(user.uid, 0));
            info.addProperty("inviteNumber", count);
            info.addProperty("disabled", invitedBy.containsKey(user.uid));
            info.addProperty("treasuresTime", boxSeconds(user.uid));
        }
        info.addProperty("inviteCoder", codeOf(user.uid));
        info.addProperty("shareTitle", seed().get("shareTitle").getAsString());
        info.addProperty("shareUrl", seed().get("shareUrl").getAsString() + codeOf(user.uid));
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("inviteNotice", seed().getAsJsonArray("notices").deepCopy());
        data.addProperty("inviteImage", "");
        return reply(1, "success", data);
    }

    /** InviteFriendResponse: data {reward}; an existing other user's code, once per user. */
    private JsonObject inviteFriend(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String code = str(req.param, "inviteCode");
        String prefix = seed().get("codePrefix").getAsString();
        BackendServer.User inviter = null;
        if (code != null && code.startsWith(prefix)) {
            try {
                inviter = s.userByUid(Integer.parseInt(code.substring(prefix.length())));
            } catch (NumberFormatException ignored) {
                // not a code of this server
            }
        }
        if (inviter == null || inviter.uid == user.uid) {
            return reply(0, "invalid invite code", null);
        }
        int reward = seed().get("reward").getAsInt();
        synchronized (this) {
            if (invitedBy.containsKey(user.uid)) {
                return reply(0, "already invited", null);
            }
            invitedBy.put(user.uid, inviter.uid);
            commission.merge(inviter.uid, seed().get("commission").getAsInt(), Integer::sum);
        }
        synchronized (s) {
            user.gold += reward;
            inviter.gold += seed().get("commission").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("reward", reward);
        return reply(1, "success", data);
    }

    /**
     * ApprenticeResponse: data {ranks, nextPage}. The users who entered this user's code, richest
     * first, qualified (level 1: gold at least "qualifiedGold") or not (level 0), a page at a time;
     * nextPage is 0 after the last page.
     */
    private JsonObject rank(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String levelStr = str(req.param, "qualified");
        String pageStr = str(req.param, "pageNum");
        int level = levelStr == null ? 1 : Integer.parseInt(levelStr);
        int page = pageStr == null ? 1 : Math.max(1, Integer.parseInt(pageStr));
        int size = seed().get("rankPageSize").getAsInt();
        int qualifiedGold = seed().get("qualifiedGold").getAsInt();
        java.util.List<BackendServer.User> list = new java.util.ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Integer, Integer> e : invitedBy.entrySet()) {
                BackendServer.User a = e.getValue() == user.uid ? s.userByUid(e.getKey()) : null;
                if (a != null && (a.gold >= qualifiedGold) == (level == 1)) {
                    list.add(a);
                }
            }
        }
        list.sort((a, b) -> b.gold - a.gold);
        JsonArray ranks = new JsonArray();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            JsonObject r = new JsonObject();
            r.addProperty("name", list.get(i).name);
            r.addProperty("gold", String.valueOf(list.get(i).gold));
            r.addProperty("shareUrl", seed().get("shareUrl").getAsString() + codeOf(user.uid));
            ranks.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("ranks", ranks);
        data.addProperty("nextPage", from + size < list.size() ? page + 1 : 0);
        return reply(1, "success", data);
    }

    /** Opens the user's box once its timer has run out: RewardBoxData {info, treasuresTime}. */
    private JsonObject openBox(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject box = seed().getAsJsonObject("box");
        Box b = new Box();
        String infoId;
        synchronized (this) {
            if (boxSeconds(user.uid) > 0) {
                return reply(0, "the box is not ready yet", null);
            }
            int n = opened.merge(user.uid, 1, Integer::sum);
            b.uid = user.uid;
            b.gold = box.get("gold").getAsInt();
            b.actionType = 2 + (n - 1) % 4;
            infoId = "box-" + user.uid + "-" + n;
            boxes.put(infoId, b);
            boxReadyAt.put(user.uid, System.currentTimeMillis() + box.get("interval").getAsLong() * 1000);
        }
        String gold = b.gold + " gold";
        JsonObject data = new JsonObject();
        data.add("info", info(infoId, b, box.get("title").getAsString(), "You found " + gold + " in the box", gold,
                box.get("actionTitle").getAsString()));
        data.addProperty("treasuresTime", box.get("interval").getAsLong());
        return reply(1, "success", data);
    }

    /** Pays an opened box once: ConsumeBoxData {info} naming its extra action. */
    private JsonObject consumeBox(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String infoId = str(req.param, "infoId");
        Box b;
        synchronized (this) {
            b = boxes.get(infoId);
            if (b == null || b.uid != user.uid) {
                return reply(0, "no such box", null);
            }
            if (b.consumed) {
                return reply(0, "the box has been received", null);
            }
            b.consumed = true;
            if (b.actionType >= 4) {
                extraDue.put(user.uid, b.actionType);
            }
        }
        synchronized (s) {
            user.gold += b.gold;
        }
        JsonObject extra = seed().getAsJsonObject("box").getAsJsonArray("extras").get(b.actionType - 2).getAsJsonObject();
        String highlight = extra.get("highlight").getAsString();
        JsonObject data = new JsonObject();
        data.add("info", info(infoId, b, extra.get("title").getAsString(),
                extra.get("content").getAsString() + " " + highlight, highlight, extra.get("actionTitle").getAsString()));
        return reply(1, "success", data);
    }

    /** Doubles an opened box's gold, once: DoubleRewardData {gold}; a box not received yet is received here. */
    private JsonObject doubleBox(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String infoId = str(req.param, "infoId");
        Box b;
        int paid;
        synchronized (this) {
            b = boxes.get(infoId);
            if (b == null || b.uid != user.uid) {
                return reply(0, "no such box", null);
            }
            if (b.doubled) {
                return reply(0, "the reward has been doubled", null);
            }
            b.doubled = true;
            paid = b.consumed ? b.gold : 2 * b.gold;
            b.consumed = true;
        }
        synchronized (s) {
            user.gold += paid;
        }
        JsonObject data = new JsonObject();
        data.addProperty("gold", paid);
        return reply(1, "success", data);
    }

    /** The article a consumed box of action 4 gives: SingleNewsData {news}. */
    private JsonObject extraNews(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray articles = s.seed().getAsJsonObject("news").getAsJsonArray("articles");
        JsonObject article;
        synchronized (this) {
            if (!Integer.valueOf(4).equals(extraDue.get(user.uid))) {
                return reply(0, "no article is due", null);
            }
            extraDue.remove(user.uid);
            article = articles.get(nextArticle++ % articles.size()).getAsJsonObject().deepCopy();
        }
        article.remove("content");
        JsonObject data = new JsonObject();
        data.add("news", article);
        return reply(1, "success", data);
    }

    /** The video a consumed box of action 5 gives: SingleVideoData {video}. */
    private JsonObject extraVideo(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray items = s.seed().getAsJsonObject("videos").getAsJsonArray("items");
        JsonObject video;
        synchronized (this) {
            if (!Integer.valueOf(5).equals(extraDue.get(user.uid))) {
                return reply(0, "no video is due", null);
            }
            extraDue.remove(user.uid);
            video = items.get(nextVideo++ % items.size()).getAsJsonObject().deepCopy();
        }
        JsonObject data = new JsonObject();
        data.add("video", video);
        return reply(1, "success", data);
    }

    /** RewardBoxInfo / ConsumeBoxInfo. */
    private static JsonObject info(String infoId, Box b, String title, String content, String highlight, String action) {
        JsonObject info = new JsonObject();
        info.addProperty("infoId", infoId);
        info.addProperty("title", title);
        info.addProperty("content", content);
        info.addProperty("highlight", highlight);
        info.addProperty("remarks", "");
        info.addProperty("actionType", b.actionType);
        info.addProperty("canDouble", !b.doubled);
        info.addProperty("actionTitle", action);
        return info;
    }
}
