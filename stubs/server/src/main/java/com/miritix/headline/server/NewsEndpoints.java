package com.miritix.headline.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * News: channels (all, the user's, subscribing), the feed pages, the article with its
 * recommendations, collecting, and the reading reward, from the seed's "news" key.
 */
final class NewsEndpoints {
    private final BackendServer s;
    private final JsonObject news;
    private final SeedFeed feed;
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
        this.feed = new SeedFeed(news, "articles", "newsId");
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
        return feed.allCategories();
    }

    /** The user's channels; a guest or a user who never saved any gets the default ones. */
    private JsonObject userCategories(BackendServer.Request req) {
        BackendServer.User user = s.currentUser(req);
        return feed.userCategories(user == null ? null : channels.get(user.uid));
    }

    /** Stores the user's news channels: the ids in newsCategories ("3, 7"), known ones only. */
    private JsonObject subscribe(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        List<Integer> ids = feed.channelIds(BackendServer.str(req.param, "newsCategories"));
        if (ids.isEmpty()) {
            return BackendServer.reply(0, "choose at least one channel", null);
        }
        channels.put(user.uid, ids);
        return BackendServer.reply(1, "success", null);
    }

    /** One page of a channel: type 0 the first page, type 1 the page after newId. */
    private JsonObject list(BackendServer.Request req) {
        return feed.page(req, "newId", "news", NewsEndpoints::row);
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
        data.addProperty("reward", user != null && SeedFeed.set(rewarded, user.uid).contains(key));
        data.add("recommend", feed.recommend(article, NewsEndpoints::row));
        data.addProperty("countDown", news.get("countDown").getAsInt());
        data.addProperty("collect", user != null && SeedFeed.set(collected, user.uid).contains(key));
        data.addProperty("content", article.get("content").getAsString());
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject recommendations(BackendServer.Request req) {
        JsonObject article = article(BackendServer.str(req.param, "newsId"));
        if (article == null) {
            return BackendServer.reply(0, "article not found", null);
        }
        JsonObject data = new JsonObject();
        data.add("recommend", feed.recommend(article, NewsEndpoints::row));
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
            SeedFeed.set(collected, user.uid).add(key);
        } else if ("2".equals(type)) {
            SeedFeed.set(collected, user.uid).remove(key);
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
        if (SeedFeed.set(rewarded, user.uid).contains(key)) {
            return BackendServer.reply(2, "You already have the reward for this one", null);
        }
        String day = user.uid + ":" + LocalDate.now();
        int paid = paidToday.getOrDefault(day, 0);
        if (paid >= news.get("dailyRewardLimit").getAsInt()) {
            return BackendServer.reply(3, "Today's reading rewards are all taken", null);
        }
        int amount = news.get("reward").getAsInt();
        SeedFeed.set(rewarded, user.uid).add(key);
        paidToday.put(day, paid + 1);
        user.gold += amount;
        UserEndpoints.logReward(user, "Reading reward", amount);
        JsonObject data = new JsonObject();
        data.addProperty("reward", amount);
        return BackendServer.reply(1, "success", data);
    }

    // ---- helpers ----

    private JsonObject article(String newsId) {
        return feed.item(newsId);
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
}
