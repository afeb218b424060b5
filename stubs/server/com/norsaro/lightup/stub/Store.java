// Stand-in for the LightUp API server, which can't be had here: the in-memory rows it keeps and the
// values derived from them. Public so tests can assert what the server holds (server.store.users, ...).
package com.norsaro.lightup.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {

    // ---- rows made by the calls ----
    public static class User {
        public int id; public String email, passwordHash, firstName = "", middleName = "", lastName = "", heroName;
        public String gender, statement; public Long birthday; public Integer baseLocationId, writingLanguageId, photoImageId;
        public boolean emailVerified, deleted; public long created;
    }
    public static class Session { public String token, secretKey, uuid, deviceType; public int userId; public long created; }
    public static class PasswordReset { public String token; public int userId; public long created; public boolean used; }
    public static class EmailVerification { public String token; public int userId; public long created; }
    public static class FacebookLink { public int userId; public String accessToken; public long expire; }
    /** A Twitter account handed out by the OAuth stand-in (request token, then access token). */
    public static class TwitterAccount {
        public String requestToken, requestSecret, callback, verifier, accessToken, accessSecret, screenName; public long twitterId;
    }
    public static class TwitterLink { public int userId; public String accessToken, accessTokenSecret, screenName; }
    public static class Device { public int id, userId; public String type, token; }
    /** Stand-in for a GCM push: data message {"notification_id": ...} to one device. */
    public static class Push { public int id, deviceId, notificationId; public long created; }
    public static class Image {
        public int id, ownerId, storyId, width, height; public String contentType, data; public transient byte[] bytes;
    }
    public static class ReadingLanguage { public int id, userId, languageId; }
    public static class Story {
        public int id, userId; public String title, content, type; public Integer languageId, missionId, missionBadgeId;
        public long created; public boolean deleted;
        public List<Integer> keywordIds = new ArrayList<>(), imageIds = new ArrayList<>(); public List<String> hashtags = new ArrayList<>();
    }
    /** A user tagged in a story (commentId 0) or in a comment. */
    public static class Tag { public int id, storyId, commentId, userId; }
    public static class Comment { public int id, storyId, parentId, userId; public String content; public long created; public boolean deleted; }
    /** One light given to a story (commentId 0) or to a comment (storyId of its story). */
    public static class Light { public int id, giverId, receiverId, storyId, commentId; public long created; }
    public static class Report { public int id, reporterId, storyId, commentId; public long created; }
    public static class Share { public int id, userId, storyId; public String network; public long created; }
    public static class UserKeyword { public int id, userId; public String keyword; }
    public static class Support { public int id, fromUserId, toUserId; public long created; }
    public static class Featured { public int id, userId; }
    public static class BadgeOwnership { public int id, userId, badgeId; public long created; }
    public static class Partake { public int id, missionId, userId, storyId; public long created; }
    public static class UserDonation { public int id, userId, donationId, price; public long created; }
    public static class Notification {
        public int id, toUserId, fromUserId; public String category, message, mobileUrl; public boolean isRead, isReadByCell; public long created;
    }
    public static class Block { public int userId; public String category; }

    // ---- seed rows (stubs/server/seed.json) ----
    public static class Language { public int id; public String name, code; }
    public static class BaseLocation { public int id; public String name, code; }
    public static class Keyword { public int id; public String keyword; public long created; }
    public static class Level { public int id, requiredLights; public String name1, name2; public Integer imageId, statsImageId, ribbonImageId; }
    public static class Badge { public int id, count; public String name, description; public Integer imageId, missionId; }
    public static class Mission {
        public int id, position; public String title, company, description, hashtag; public boolean isActive; public long created;
        public List<Integer> imageIds = new ArrayList<>(), logoIds = new ArrayList<>(), listImageIds = new ArrayList<>();
    }
    public static class Donation {
        public int id, amount, price; public String title, problemDescription, youDescription, message, company; public Integer badgeId;
        public long created; public List<Integer> imageIds = new ArrayList<>(), logoIds = new ArrayList<>();
    }
    public static class Version { public int id, versionCode; public String type, versionName; }
    public static class Settings { public long worldGoal; public int defaultPhotoImageId; public List<String> fbRead, fbPublish; }

    static class Seed {
        Settings settings; Version minVersion; List<Image> images; List<Language> languages; List<BaseLocation> baseLocations;
        List<Keyword> keywords; List<Level> levels; List<Badge> badges; List<Mission> missions; List<Donation> donations;
    }

    public static final String[] CATEGORIES = {"COMMENT", "LIGHT", "SUPPORTER", "ITEM", "LEVEL", "GENERAL"};
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final List<User> users = new ArrayList<>();
    public final List<Session> sessions = new ArrayList<>();
    public final List<PasswordReset> passwordResets = new ArrayList<>();
    public final List<EmailVerification> emailVerifications = new ArrayList<>();
    public final List<FacebookLink> facebookLinks = new ArrayList<>();
    public final List<TwitterAccount> twitterAccounts = new ArrayList<>();
    public final List<TwitterLink> twitterLinks = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Push> pushOutbox = new ArrayList<>();
    public final List<Image> images = new ArrayList<>();
    public final List<ReadingLanguage> readingLanguages = new ArrayList<>();
    public final List<Story> stories = new ArrayList<>();
    public final List<Tag> tags = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Light> lights = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<UserKeyword> userKeywords = new ArrayList<>();
    public final List<Support> supports = new ArrayList<>();
    public final List<Featured> featured = new ArrayList<>();
    public final List<BadgeOwnership> badgeOwnerships = new ArrayList<>();
    public final List<Partake> partakes = new ArrayList<>();
    public final List<UserDonation> userDonations = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Block> blocks = new ArrayList<>();
    public final List<Language> languages = new ArrayList<>();
    public final List<BaseLocation> baseLocations = new ArrayList<>();
    public final List<Keyword> keywords = new ArrayList<>();
    public final List<Level> levels = new ArrayList<>();
    public final List<Badge> badges = new ArrayList<>();
    public final List<Mission> missions = new ArrayList<>();
    public final List<Donation> donations = new ArrayList<>();
    public Version minVersion;
    public Settings settings;
    /** Ids of rows made by the calls start at 100 (the feed loader drops one-digit last_id values). */
    public int nextId = 100;

    synchronized void load(String seedJson) {
        for (List<?> l : new List<?>[]{users, sessions, passwordResets, emailVerifications, facebookLinks, twitterAccounts, twitterLinks,
                devices, pushOutbox, images, readingLanguages, stories, tags, comments, lights, reports, shares, userKeywords, supports,
                featured, badgeOwnerships, partakes, userDonations, notifications, blocks, languages, baseLocations, keywords, levels,
                badges, missions, donations}) l.clear();
        nextId = 100;
        Seed seed = GSON.fromJson(seedJson, Seed.class);
        long now = now();
        for (Image i : seed.images) { i.bytes = Base64.getDecoder().decode(i.data); i.data = null; }
        images.addAll(seed.images);
        languages.addAll(seed.languages);
        baseLocations.addAll(seed.baseLocations);
        for (Keyword k : seed.keywords) if (k.created == 0) k.created = now;
        keywords.addAll(seed.keywords);
        levels.addAll(seed.levels);
        levels.sort(Comparator.comparingInt(l -> l.requiredLights));
        badges.addAll(seed.badges);
        for (Mission m : seed.missions) if (m.created == 0) m.created = now;
        missions.addAll(seed.missions);
        missions.sort(Comparator.comparingInt(m -> m.position));
        for (Donation d : seed.donations) if (d.created == 0) d.created = now;
        donations.addAll(seed.donations);
        minVersion = seed.minVersion;
        settings = seed.settings;
    }

    // ---- helpers ----
    public static long now() { return System.currentTimeMillis() / 1000; }
    int newId() { return nextId++; }
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("lightup-stub:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }
    static <T> List<T> filter(List<T> list, Predicate<T> p) { return list.stream().filter(p).collect(Collectors.toList()); }

    // ---- lookups ----
    public User user(int id) { return find(users, u -> u.id == id && !u.deleted); }
    public User userByEmail(String email) { return find(users, u -> !u.deleted && u.email.equalsIgnoreCase(email)); }
    public User userByHero(String hero) { return find(users, u -> !u.deleted && u.heroName.equalsIgnoreCase(hero)); }
    public Story story(int id) { return find(stories, s -> s.id == id && !s.deleted && user(s.userId) != null); }
    public Comment comment(int id) { return find(comments, c -> c.id == id && !c.deleted && story(c.storyId) != null); }
    public Image image(int id) { return find(images, i -> i.id == id); }
    public Language language(Integer id) { return id == null ? null : find(languages, l -> l.id == id); }
    public BaseLocation baseLocation(Integer id) { return id == null ? null : find(baseLocations, b -> b.id == id); }
    public Keyword keyword(int id) { return find(keywords, k -> k.id == id); }
    public Mission mission(Integer id) { return id == null ? null : find(missions, m -> m.id == id); }
    public Badge badge(Integer id) { return id == null ? null : find(badges, b -> b.id == id); }
    public Donation donation(int id) { return find(donations, d -> d.id == id); }
    public FacebookLink facebookLink(int userId) { return find(facebookLinks, f -> f.userId == userId); }
    public TwitterLink twitterLink(int userId) { return find(twitterLinks, t -> t.userId == userId); }
    public List<Story> liveStories() { return filter(stories, s -> !s.deleted && user(s.userId) != null); }
    public List<Comment> liveComments(int storyId) { return filter(comments, c -> c.storyId == storyId && !c.deleted && user(c.userId) != null); }

    Keyword upsertKeyword(String text) {
        Keyword k = find(keywords, x -> x.keyword.equalsIgnoreCase(text));
        if (k == null) {
            k = new Keyword();
            k.id = newId(); k.keyword = text; k.created = now();
            keywords.add(k);
        }
        return k;
    }

    // ---- derived values ----
    public int lightsOf(int userId) { return (int) lights.stream().filter(l -> l.receiverId == userId).count(); }
    public static long weekStart() {
        return LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }
    public int weeklyLightsOf(int userId) {
        long since = weekStart();
        return (int) lights.stream().filter(l -> l.receiverId == userId && l.created >= since).count();
    }
    public int usedLightsOf(int userId) { return userDonations.stream().filter(d -> d.userId == userId).mapToInt(d -> d.price).sum(); }
    public Level levelFor(int lightCount) {
        Level cur = levels.get(0);
        for (Level l : levels) if (l.requiredLights <= lightCount) cur = l;
        return cur;
    }
    public int storyLights(int storyId) { return (int) lights.stream().filter(l -> l.storyId == storyId && l.commentId == 0).count(); }
    public int commentLights(int commentId) { return (int) lights.stream().filter(l -> l.commentId == commentId).count(); }
    public Light lightOf(int giverId, int storyId, int commentId) {
        return find(lights, l -> l.giverId == giverId && l.commentId == commentId && (commentId != 0 || l.storyId == storyId));
    }
    public boolean supports(int fromId, int toId) { return find(supports, s -> s.fromUserId == fromId && s.toUserId == toId) != null; }
    public int partakeCount(int missionId, int userId) {
        return (int) partakes.stream().filter(p -> p.missionId == missionId && (userId == 0 || p.userId == userId)).count();
    }
    /** Reward badges of a mission, count ascending. */
    public List<Badge> rewards(int missionId) {
        List<Badge> r = filter(badges, b -> b.missionId != null && b.missionId == missionId);
        r.sort(Comparator.comparingInt((Badge b) -> b.count).thenComparingInt(b -> b.id));
        return r;
    }
    public List<User> liveUsers() { return filter(users, u -> !u.deleted); }
    /** All users by lights desc, id asc. */
    public List<User> rankedAll() {
        List<User> r = liveUsers();
        r.sort(Comparator.comparingInt((User u) -> -lightsOf(u.id)).thenComparingInt(u -> u.id));
        return r;
    }
    /** Given users by weekly lights desc, id asc. */
    public List<User> rankedWeekly(List<User> list) {
        List<User> r = new ArrayList<>(list);
        r.sort(Comparator.comparingInt((User u) -> -weeklyLightsOf(u.id)).thenComparingInt(u -> u.id));
        return r;
    }
    /** The user, those they support and those who support them. */
    public List<User> alliance(int userId) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(userId);
        for (Support s : supports) {
            if (s.fromUserId == userId) ids.add(s.toUserId);
            if (s.toUserId == userId) ids.add(s.fromUserId);
        }
        List<User> r = new ArrayList<>();
        for (int id : ids) if (user(id) != null) r.add(user(id));
        return r;
    }
    public List<String> blockedCategories(int userId) {
        List<String> r = new ArrayList<>();
        for (String c : CATEGORIES) if (find(blocks, b -> b.userId == userId && b.category.equals(c)) != null) r.add(c);
        return r;
    }

    /** Makes a notification (not to oneself, not for a blocked category) and queues a push to each of the user's devices. */
    Notification notify(int toUserId, int fromUserId, String category, String message, String path) {
        if (toUserId == fromUserId || user(toUserId) == null || blockedCategories(toUserId).contains(category)) return null;
        Notification n = new Notification();
        n.id = newId(); n.toUserId = toUserId; n.fromUserId = fromUserId; n.category = category; n.message = message;
        n.mobileUrl = "lightup://light-up.co" + path; n.created = now();
        notifications.add(n);
        for (Device d : devices) {
            if (d.userId != toUserId) continue;
            Push p = new Push();
            p.id = newId(); p.deviceId = d.id; p.notificationId = n.id; p.created = n.created;
            pushOutbox.add(p);
        }
        return n;
    }

    /** Records a light and notifies the receiver (and a level-up). */
    Light addLight(int giverId, int receiverId, int storyId, int commentId, String message, String path) {
        Level before = levelFor(lightsOf(receiverId));
        Light l = new Light();
        l.id = newId(); l.giverId = giverId; l.receiverId = receiverId; l.storyId = storyId; l.commentId = commentId; l.created = now();
        lights.add(l);
        notify(receiverId, giverId, "LIGHT", message, path);
        Level after = levelFor(lightsOf(receiverId));
        if (after != before) notify(receiverId, 0, "LEVEL", "You reached the level " + after.name1, "/user/" + receiverId + "/stats/stats");
        return l;
    }

    /** Features a user (admin work the app cannot do; USER_FEATURED / STORY_SPOTLIGHT list them in this order). */
    public synchronized Featured feature(int userId) {
        Featured f = new Featured();
        f.id = newId(); f.userId = userId;
        featured.add(f);
        return f;
    }

    BadgeOwnership giveBadge(int userId, Badge badge) {
        BadgeOwnership o = new BadgeOwnership();
        o.id = newId(); o.userId = userId; o.badgeId = badge.id; o.created = now();
        badgeOwnerships.add(o);
        notify(userId, 0, "ITEM", "You earned the badge " + badge.name, "/user/" + userId + "/stats/badge");
        return o;
    }
}
