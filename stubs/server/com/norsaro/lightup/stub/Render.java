// Stand-in for the LightUp API server, which can't be had here: turns stored rows into the JSON the app's
// models read (model/*.java @SerializedName names). Every value is computed from the store.
package com.norsaro.lightup.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import static com.norsaro.lightup.stub.Store.filter;

class Render {
    private final Store s;
    private final String base;

    Render(Store store, String baseUrl) {
        s = store;
        base = baseUrl;
    }

    static <T> JsonArray list(Collection<T> rows, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : rows) a.add(f.apply(t));
        return a;
    }
    static JsonArray strings(Collection<String> values) { return list(values, JsonPrimitive::new); }
    static JsonElement date(long ts) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", ts);
        return o;
    }
    static JsonElement orNull(JsonElement e) { return e == null ? JsonNull.INSTANCE : e; }

    /** CommonImageSet; every variant points at GET {base}/files/{id}. */
    JsonElement image(Integer id) {
        Store.Image img = id == null ? null : s.image(id);
        if (img == null) return JsonNull.INSTANCE;
        JsonObject info = new JsonObject();
        info.addProperty("url", base + "/files/" + img.id);
        info.addProperty("width", img.width);
        info.addProperty("height", img.height);
        JsonObject set = new JsonObject();
        for (String k : new String[]{"small", "medium", "large"}) set.add(k, info);
        JsonObject o = new JsonObject();
        o.add("original", info);
        o.add("images", set);
        o.add("thumbnails", set);
        return o;
    }
    JsonArray images(List<Integer> ids) { return list(ids, this::image); }

    JsonElement user(Store.User u, int viewerId) {
        if (u == null) return JsonNull.INSTANCE;
        int lights = s.lightsOf(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("middle_name", u.middleName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("hero_name", u.heroName);
        o.add("photo", image(u.photoImageId != null ? u.photoImageId : s.settings.defaultPhotoImageId));
        o.add("level", level(s.levelFor(lights)));
        o.add("base_location", orNull(Store.GSON.toJsonTree(s.baseLocation(u.baseLocationId))));
        o.addProperty("statement", u.statement);
        o.addProperty("gender", u.gender);
        o.add("birthday", u.birthday == null ? JsonNull.INSTANCE : date(u.birthday));
        o.addProperty("lights", lights);
        o.addProperty("used_lights", s.usedLightsOf(u.id));
        o.addProperty("weekly_lights", s.weeklyLightsOf(u.id));
        o.add("create_date", date(u.created));
        o.addProperty("is_supported_by_me", s.supports(viewerId, u.id));
        o.addProperty("has_facebook", s.facebookLink(u.id) != null);
        o.addProperty("has_twitter", s.twitterLink(u.id) != null);
        return o;
    }

    JsonElement level(Store.Level l) {
        if (l == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name1", l.name1);
        o.addProperty("name2", l.name2);
        o.addProperty("required_lights", l.requiredLights);
        o.add("image", image(l.imageId));
        o.add("stats_image", image(l.statsImageId));
        o.add("ribbon_image", image(l.ribbonImageId));
        return o;
    }

    JsonElement language(Store.Language l) { return orNull(Store.GSON.toJsonTree(l)); }

    JsonElement keyword(Store.Keyword k) {
        JsonObject o = new JsonObject();
        o.addProperty("id", k.id);
        o.addProperty("keyword", k.keyword);
        o.add("create_date", date(k.created));
        return o;
    }

    JsonElement badge(Store.Badge b) {
        if (b == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("description", b.description);
        o.add("image", image(b.imageId));
        if (b.missionId != null) {
            o.addProperty("mission_id", b.missionId);
            o.addProperty("count", b.count);
        }
        return o;
    }

    /** Mission; partake_count counts the participations of partakeUserId. */
    JsonElement mission(Store.Mission m, int partakeUserId) {
        if (m == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("title", m.title);
        o.addProperty("company", m.company);
        o.add("create_date", date(m.created));
        o.add("image_items", list(m.imageIds, id -> {
            JsonObject i = new JsonObject();
            i.addProperty("id", id);
            i.addProperty("mission_id", m.id);
            i.add("create_data", date(m.created));
            return i;
        }));
        o.addProperty("is_active", m.isActive);
        o.addProperty("description", m.description);
        o.add("images", images(m.imageIds));
        o.addProperty("partake_count", s.partakeCount(m.id, partakeUserId));
        List<Store.Badge> rewards = s.rewards(m.id);
        o.addProperty("max_badges", rewards.size());
        o.add("rewards", list(rewards, this::badge));
        o.add("logos", images(m.logoIds));
        o.addProperty("hashtag", m.hashtag);
        o.add("listimages", images(m.listImageIds));
        return o;
    }

    JsonElement donation(Store.Donation d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("title", d.title);
        o.addProperty("problem_description", d.problemDescription);
        o.addProperty("you_description", d.youDescription);
        o.addProperty("message", d.message);
        o.addProperty("company", d.company);
        o.addProperty("amount", d.amount);
        o.addProperty("price", d.price);
        o.addProperty("donated_lights", s.userDonations.stream().filter(x -> x.donationId == d.id).mapToInt(x -> x.price).sum());
        o.add("created_date", date(d.created));
        o.add("badge", badge(s.badge(d.badgeId)));
        o.add("images", images(d.imageIds));
        o.add("logos", images(d.logoIds));
        return o;
    }

    JsonElement userDonation(Store.UserDonation ud) {
        Store.Donation d = s.donation(ud.donationId);
        JsonObject o = new JsonObject();
        o.addProperty("id", ud.id);
        o.add("donation", donation(d));
        o.addProperty("count", s.userDonations.stream().filter(x -> x.userId == ud.userId && x.donationId == ud.donationId && x.id <= ud.id).count());
        o.addProperty("message", d.message);
        int dot = d.message == null ? -1 : d.message.indexOf(". ");
        o.addProperty("single_message", dot < 0 ? d.message : d.message.substring(0, dot + 1));
        o.addProperty("user_id", ud.userId);
        o.addProperty("you_description", d.youDescription);
        return o;
    }

    JsonArray tagged(int storyId, int commentId) {
        return list(filter(s.tags, t -> t.commentId == commentId && (commentId != 0 || t.storyId == storyId) && s.user(t.userId) != null), t -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("user_id", t.userId);
            o.addProperty("tag", s.user(t.userId).heroName);
            if (commentId == 0) o.addProperty("story_id", t.storyId); else o.addProperty("comment_id", t.commentId);
            return o;
        });
    }

    JsonElement story(Store.Story st, int viewerId) {
        if (st == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", st.id);
        o.addProperty("title", st.title);
        o.addProperty("content", st.content);
        o.add("writer", user(s.user(st.userId), viewerId));
        o.addProperty("gave_light", s.lightOf(viewerId, st.id, 0) != null);
        List<Store.Comment> comments = s.liveComments(st.id);
        o.addProperty("commented", comments.stream().anyMatch(c -> c.userId == viewerId));
        o.addProperty("lights_count", s.storyLights(st.id));
        o.addProperty("comments_count", comments.size());
        o.add("create_date", date(st.created));
        o.add("images", images(st.imageIds));
        o.add("keywords", list(st.keywordIds, id -> keyword(s.keyword(id))));
        o.add("mission", mission(s.mission(st.missionId), viewerId));
        o.add("mission_badge", badge(s.badge(st.missionBadgeId)));
        o.add("donation", JsonNull.INSTANCE);
        o.add("badge", JsonNull.INSTANCE);
        o.add("level", JsonNull.INSTANCE);
        o.addProperty("type", st.type);
        o.add("tagged_user", tagged(st.id, 0));
        return o;
    }

    JsonElement comment(Store.Comment c, int viewerId) {
        if (c == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("story_id", c.storyId);
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.add("writer", user(s.user(c.userId), viewerId));
        o.add("create_date", date(c.created));
        o.add("sticker", JsonNull.INSTANCE);
        o.addProperty("lights_count", s.commentLights(c.id));
        o.addProperty("parent_id", c.parentId);
        o.addProperty("comments_count", s.liveComments(c.storyId).stream().filter(r -> r.parentId == c.id).count());
        o.addProperty("gave_light", s.lightOf(viewerId, c.storyId, c.id) != null);
        o.add("tagged_user", tagged(c.storyId, c.id));
        return o;
    }

    /** Support row; backOf = the user whose support back is asked (to_user supports from_user, or the reverse). */
    JsonElement support(Store.Support sp, boolean withFrom, boolean withTo, int viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sp.id);
        o.add("from_user", withFrom ? user(s.user(sp.fromUserId), viewerId) : JsonNull.INSTANCE);
        o.add("to_user", withTo ? user(s.user(sp.toUserId), viewerId) : JsonNull.INSTANCE);
        o.add("create_date", date(sp.created));
        o.addProperty("is_supporting_back", s.supports(sp.toUserId, sp.fromUserId));
        return o;
    }

    JsonElement notification(Store.Notification n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.add("from_user", user(s.user(n.fromUserId), n.toUserId));
        o.add("to_user", user(s.user(n.toUserId), n.toUserId));
        o.addProperty("message", n.message);
        o.addProperty("is_read", n.isRead);
        o.addProperty("is_read_by_cell", n.isReadByCell);
        o.addProperty("category", n.category);
        o.addProperty("mobile_url", n.mobileUrl);
        o.add("create_date", date(n.created));
        return o;
    }

    JsonElement readingLanguage(Store.ReadingLanguage r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("language_id", r.languageId);
        o.addProperty("user_id", r.userId);
        o.add("language", language(s.language(r.languageId)));
        return o;
    }

    JsonElement userKeyword(Store.UserKeyword k) { return Store.GSON.toJsonTree(k); }

    JsonElement badgeOwnership(Store.BadgeOwnership b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("user_id", b.userId);
        o.add("badge", badge(s.badge(b.badgeId)));
        o.addProperty("badge_id", b.badgeId);
        return o;
    }

    JsonElement version(Store.Version v) { return Store.GSON.toJsonTree(v); }
}
