package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * News: channels (all, the user's, subscribing), the feed pages, the article with its
 * recommendations, collecting, and the reading reward, from the seed's "news" key.
 */
final class NewsEndpoints {
    private final BackendServer s;
    private final JsonObject news;
    /** uid -> the user's news channel ids, in order. */
    private final Map<Integer, List<Integer>> channels = new HashMap<>();
    /** uid -> collected "entityType:entityId". */
    private final Map<Integer, Set<String>> collected = new HashMap<>();
    /** uid -> rewarded "entityType:entityId". */
    private final Map<Integer, Set<String>> rewarded = new HashMap<>();
    /** "uid:date" -> reading rewards paid that day. */
    private final Map<String, Integer> paidToday = new HashMap<>();

    private NewsEndpoints(BackendServer s) {
        this.s = s;
        this.news = s.seed().getAsJsonObject("news");
    }

    static void register(BackendServer s) {
        NewsEndpoints e = new NewsEndpoints(s);
        s.routeOpen("news/category", e::allCategories);
        s.route("news/user/category", e::userCategories);
        s.route("news/category/subscribe", e::subscribe);
        s.route("news/list", e::list);
        s.route("news/load", e::list);
        s.route("news/info", e::info);
        s.route("news/read", e::recommendations);
        s.route("news/collect", e::collect);
        s.route("reward/read", e::reward);
    }

    private JsonObject allCategories(BackendServer.Request req) {
        return categoriesReply(news.getAsJsonArray("categories"));
    }

    /** The user's channels; a guest or a user who never saved any gets the default ones. */
    private JsonObject userCategories(BackendServer.Request req) {
        BackendServer.User user = s.currentUser(req);
        List<Integer> ids = user == null ? null : channels.get(user.uid);
        if (ids == null) {
            ids = new ArrayList<>();
            for (JsonElement id : news.getAsJsonArray("defaultChannels")) {
                ids.add(id.getAsInt());
            }
        }
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject category = category(id);
            if (category != null) {
                out.add(category);
            }
        }
        return categoriesReply(out);
    }

    /** Stores the user's news channels: the ids in newsCategories ("3, 7"), known ones only. */
    private JsonObject subscribe(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String newsIds = BackendServer.str(req.param, "newsCategories");
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(newsIds == null ? "" : newsIds);
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            if (category(id) != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return BackendServer.reply(0, "choose at least one channel", null);
        }
        channels.put(user.uid, ids);
        return BackendServer.reply(1, "success", null);
    }

    /** One page of a channel: type 0 the first page, type 1 the page after newId. */
    private JsonObject list(BackendServer.Request req) {
        String catId = BackendServer.str(req.param, "catId");
        String after = BackendServer.str(req.param, "newId");
        boolean more = "1".equals(BackendServer.str(req.param, "type"));
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonElement e : news.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("catId").getAsString().equals(catId)) {
                inCategory.add(e.getAsJsonObject());
            }
        }
        int from = 0;
        if (more) {
            from = inCategory.size();
            for (int i = 0; i < inCategory.size(); i++) {
                if (inCategory.get(i).get("newsId").getAsString().equals(after)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(inCategory.size(), from + news.get("pageSize").getAsInt());
        JsonArray page = new JsonArray();
        for (JsonObject article : inCategory.subList(from, to)) {
            page.add(row(article));
        }
        JsonObject data = new JsonObject();
        data.add("news", page);
        data.addProperty("isLast", to >= inCategory.size());
        return BackendServer.reply(1, "success", data);
    }

    /** The article: its body, recommendations, and this user's collect and reward state. */
    private JsonObject info(BackendServer.Request req) {
        JsonObject article = article(BackendServer.str(req.param, "newsId"));
        if (article == null) {
            return BackendServer.reply(0, "article not found", null);
        }
        BackendServer.User user = s.currentUser(req);
        String key = "1:" + article.get("newsId").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("reward", user != null && set(rewarded, user.uid).contains(key));
        data.add("recommend", recommend(article));
        data.addProperty("countDown", news.get("countDown").getAsInt());
        data.addProperty("collect", user != null && set(collected, user.uid).contains(key));
        data.addProperty("content", article.get("content").getAsString());
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject recommendations(BackendServer.Request req) {
        JsonObject article = article(BackendServer.str(req.param, "newsId"));
        if (article == null) {
            return BackendServer.reply(0, "article not found", null);
        }
        JsonObject data = new JsonObject();
        data.add("recommend", recommend(article));
        return BackendServer.reply(1, "success", data);
    }

    /** type 1 collects, type 2 removes; entityType 1 is news (must exist), 2 video. */
    private JsonObject collect(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String key = entityKey(req);
        if (key == null) {
            return BackendServer.reply(0, "unknown item", null);
        }
        String type = BackendServer.str(req.param, "type");
        if ("1".equals(type)) {
            set(collected, user.uid).add(key);
        } else if ("2".equals(type)) {
            set(collected, user.uid).remove(key);
        } else {
            return BackendServer.reply(0, "unknown action", null);
        }
        return BackendServer.reply(1, "success", null);
    }

    /** Pays the reading reward once per item and user, up to the daily limit, into the user's gold. */
    private JsonObject reward(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String key = entityKey(req);
        if (key == null) {
            return BackendServer.reply(0, "unknown item", null);
        }
        if (set(rewarded, user.uid).contains(key)) {
            return BackendServer.reply(2, "You already have the reward for this one", null);
        }
        String day = user.uid + ":" + LocalDate.now();
        int paid = paidToday.getOrDefault(day, 0);
        if (paid >= news.get("dailyRewardLimit").getAsInt()) {
            return BackendServer.reply(3, "Today's reading rewards are all taken", null);
        }
        int amount = news.get("reward").getAsInt();
        set(rewarded, user.uid).add(key);
        paidToday.put(day, paid + 1);
        user.gold += amount;
        UserEndpoints.logReward(user, "Reading reward", amount);
        JsonObject data = new JsonObject();
        data.addProperty("reward", amount);
        return BackendServer.reply(1, "success", data);
    }

    // ---- helpers ----

    private static JsonObject categoriesReply(JsonArray categories) {
        JsonObject data = new JsonObject();
        data.add("categories", categories.deepCopy());
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject category(int id) {
        for (JsonElement e : news.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("catId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject article(String newsId) {
        for (JsonElement e : news.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("newsId").getAsString().equals(newsId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "entityType:entityId", or null for a news id that does not exist. */
    private String entityKey(BackendServer.Request req) {
        String id = BackendServer.str(req.param, "entityId");
        String type = BackendServer.str(req.param, "entityType");
        if (id == null || type == null || ("1".equals(type) && article(id) == null)) {
            return null;
        }
        return type + ":" + id;
    }

    /** A feed row (NewsBean.NewsBeanEntity): the article without its body. */
    private static JsonObject row(JsonObject article) {
        JsonObject row = article.deepCopy();
        row.remove("content");
        row.remove("catId");
        return row;
    }

    /** Others of the same channel first, then the rest, up to recommendCount. */
    private JsonArray recommend(JsonObject article) {
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> other = new ArrayList<>();
        for (JsonElement e : news.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("newsId").equals(article.get("newsId"))) {
                (a.get("catId").equals(article.get("catId")) ? same : other).add(a);
            }
        }
        same.addAll(other);
        JsonArray out = new JsonArray();
        for (JsonObject a : same.subList(0, Math.min(same.size(), news.get("recommendCount").getAsInt()))) {
            out.add(row(a));
        }
        return out;
    }

    private static Set<String> set(Map<Integer, Set<String>> map, int uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }
}
