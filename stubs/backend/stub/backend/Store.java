// Stand-in for the app's backend (test scope): the in-memory state, seeded from seed.json, and its JSON views.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stub.backend.Json.obj;

/** All methods are called under the server's lock. */
final class Store {

    static final class User {
        String id, nickname, gender, avatar, desc = "", email = "", auth, openId;
        int score, snum;
        final Set<String> follows = new LinkedHashSet<>();
        final List<String> favors = new ArrayList<>();
        final Set<String> likes = new HashSet<>();
        final Set<String> unlikes = new HashSet<>();
        final TreeSet<LocalDate> signs = new TreeSet<>();
    }

    static final class Album {
        String id, name, desc, cover, lcover, author;
        List<Object> tag, role;
    }

    static final class Slot {
        String kind;               // image | ring | video | fanwai
        Map<String, Object> item;  // the resource object, URLs relative to the server
        String uploadKey;          // set for a file the app uploads itself
    }

    static final class Feed {
        String id, uid, type, desc = "", containerId;
        final List<Slot> slots = new ArrayList<>();
        final List<String> albums = new ArrayList<>();
        int like, unlike, favor, share;
        long atime;
        boolean official, chosen, published = true, deleted;
    }

    static final class Comment {
        String id, targetType, targetId, uid, content, parentId = "", replyUid, albumId;
        long atime;
        int size;
        boolean hot;
        final List<String> rings = new ArrayList<>();
    }

    static final class Container {
        String id, albumId, name, desc;
        final List<Long> ep = new ArrayList<>();
    }

    String host;   // http://127.0.0.1:PORT
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Feed> feeds = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Container> containers = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> images = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> rings = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> videos = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> fans = new LinkedHashMap<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    final List<Object> hotWords = new ArrayList<>();
    final Map<String, Object> pages = new LinkedHashMap<>();

    final Map<String, String> sessions = new HashMap<>();       // session -> uid
    final Set<String> upTokens = new HashSet<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();  // key -> bytes
    final Map<String, String> pendingAvatars = new HashMap<>(); // key -> uid
    final List<String> proposals = new ArrayList<>();
    final Map<String, String> wxTokens = new HashMap<>();       // access_token -> openid

    private final SecureRandom random = new SecureRandom();
    private int counter = 1;

    String nextId(String prefix) {
        return prefix + (90000 + counter++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    void load() throws IOException {
        Map<String, Object> seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stub/backend/seed.json is not on the class path");
            seed = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        }
        long t = now();
        LocalDate today = LocalDate.now();
        for (Map<String, Object> m : maps(seed.get("users"))) {
            User u = new User();
            u.id = str(m, "_id");
            u.nickname = str(m, "nickname");
            u.gender = str(m, "gender");
            u.avatar = str(m, "avatar");
            u.desc = str(m, "desc");
            u.email = str(m, "email");
            u.auth = str(m, "auth");
            u.openId = str(m, "open_id");
            u.score = num(m, "score");
            u.snum = num(m, "snum");
            for (Object a : list(m.get("follows"))) u.follows.add((String) a);
            for (Object f : list(m.get("favors"))) u.favors.add((String) f);
            for (Object f : list(m.get("likes"))) u.likes.add((String) f);
            for (Object d : list(m.get("sign_days_ago"))) u.signs.add(today.minusDays(((Number) d).longValue()));
            users.put(u.id, u);
        }
        for (Map<String, Object> m : maps(seed.get("albums"))) {
            Album a = new Album();
            a.id = str(m, "_id");
            a.name = str(m, "name");
            a.desc = str(m, "desc");
            a.cover = str(m, "cover");
            a.lcover = str(m, "lcover");
            a.author = str(m, "author");
            a.tag = list(m.get("tag"));
            a.role = list(m.get("role"));
            albums.put(a.id, a);
        }
        for (Map<String, Object> m : maps(seed.get("images"))) images.put(str(m, "_id"), m);
        for (Map<String, Object> m : maps(seed.get("rings"))) rings.put(str(m, "_id"), m);
        for (Map<String, Object> m : maps(seed.get("videos"))) videos.put(str(m, "_id"), m);
        for (Map<String, Object> m : maps(seed.get("fans"))) fans.put(str(m, "_id"), m);
        for (Map<String, Object> m : maps(seed.get("containers"))) {
            Container c = new Container();
            c.id = str(m, "_id");
            c.albumId = str(m, "album_id");
            c.name = str(m, "name");
            c.desc = str(m, "desc");
            for (long k = 1; k <= num(m, "count"); k++) c.ep.add(k);
            containers.put(c.id, c);
        }
        for (Map<String, Object> m : maps(seed.get("feeds"))) {
            Feed f = new Feed();
            f.id = str(m, "_id");
            f.uid = str(m, "user");
            f.type = str(m, "feed_type");
            f.desc = str(m, "desc");
            f.containerId = m.containsKey("container") ? str(m, "container") : null;
            for (Object a : list(m.get("album"))) f.albums.add((String) a);
            for (Object r : list(m.get("resource"))) {
                Slot s = onlineSlot(f.type, (String) r);
                if (s == null) throw new IOException("seed: unknown resource " + r + " in " + f.id);
                f.slots.add(s);
            }
            f.like = num(m, "like");
            f.unlike = num(m, "unlike");
            f.favor = num(m, "favor");
            f.share = num(m, "share");
            f.atime = t - num(m, "hours_ago") * 3600L;
            f.official = Boolean.TRUE.equals(m.get("official"));
            f.chosen = Boolean.TRUE.equals(m.get("chosen"));
            feeds.put(f.id, f);
        }
        for (Map<String, Object> m : maps(seed.get("comments"))) {
            Comment c = new Comment();
            c.id = str(m, "_id");
            String[] target = str(m, "target").split(":", 2);
            c.targetType = target[0];
            c.targetId = target[1];
            c.uid = str(m, "user");
            c.content = str(m, "content");
            c.size = num(m, "size");
            c.hot = Boolean.TRUE.equals(m.get("hot"));
            c.atime = t - num(m, "hours_ago") * 3600L;
            if (m.containsKey("reply_to")) {
                c.parentId = str(m, "reply_to");
                c.replyUid = comment(c.parentId).uid;
            }
            for (Object r : list(m.get("resource"))) c.rings.add((String) r);
            comments.add(c);
        }
        banners.addAll(maps(seed.get("banners")));
        hotWords.addAll(list(seed.get("hot_words")));
        pages.putAll((Map<String, Object>) seed.get("pages"));
    }

    /** A resource slot for an online item; for mixin feeds the kind comes from the item's collection. */
    Slot onlineSlot(String kind, String id) {
        Slot s = new Slot();
        String[] kinds = "mixin".equals(kind) ? new String[]{"video", "ring", "image"} : new String[]{kind};
        for (String k : kinds) {
            Map<String, Object> item = collection(k) == null ? null : collection(k).get(id);
            if (item != null) {
                s.kind = k;
                s.item = item;
                return s;
            }
        }
        return null;
    }

    Map<String, Map<String, Object>> collection(String kind) {
        switch (kind) {
            case "image": return images;
            case "ring": return rings;
            case "video": return videos;
            case "fanwai": return fans;
            default: return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object x : list(o)) l.add((Map<String, Object>) x);
        return l;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    // ---------------------------------------------------------------- lookups

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    User userByAuth(String auth, String openId) {
        for (User u : users.values()) if (auth.equals(u.auth) && openId.equals(u.openId)) return u;
        return null;
    }

    /** Published, not deleted feeds, newest first. */
    List<Feed> visibleFeeds() {
        List<Feed> l = new ArrayList<>();
        for (Feed f : feeds.values()) if (f.published && !f.deleted) l.add(f);
        l.sort((a, b) -> a.atime != b.atime ? Long.compare(b.atime, a.atime) : b.id.compareTo(a.id));
        return l;
    }

    List<Comment> commentsOf(String type, String id) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) if (c.targetType.equals(type) && c.targetId.equals(id)) l.add(c);
        l.sort((a, b) -> a.atime != b.atime ? Long.compare(b.atime, a.atime) : b.id.compareTo(a.id));
        return l;
    }

    String abs(String url) {
        return url != null && url.startsWith("/") ? host + url : url;
    }

    // ---------------------------------------------------------------- Qiniu

    /** "ak:sig:" + URL-safe base64 of {"scope":..,"deadline":..}, as the Qiniu SDK parses it. */
    String newUpToken() {
        String policy = Json.write(obj("scope", "cartoon", "deadline", now() + 3600));
        // The middle part is random hex, not the HMAC-SHA1 of the encoded policy that a Qiniu
        // token carries, so the token is recognised only by being in upTokens.
        String token = "stubak:" + randomHex(10) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        upTokens.add(token);
        return token;
    }

    // ---------------------------------------------------------------- sign

    static int signScore(int streakDay) {
        return 5 + Math.min(streakDay - 1, 5);
    }

    /** Consecutive days ending at the given day. */
    static int streak(User u, LocalDate end) {
        int n = 0;
        for (LocalDate d = end; u.signs.contains(d); d = d.minusDays(1)) n++;
        return n;
    }

    Map<String, Object> signState(User u) {
        LocalDate today = LocalDate.now();
        boolean signed = u.signs.contains(today);
        int cont = signed ? streak(u, today) : streak(u, today.minusDays(1));
        List<Object> days = new ArrayList<>();
        for (LocalDate d : u.signs)
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) days.add(d.getDayOfMonth());
        return obj("score", signed ? signScore(cont) : signScore(cont + 1),
                "next_score", signed ? signScore(cont + 1) : 0,
                "continue", cont,
                "month", String.format(Locale.ROOT, "%04d-%02d", today.getYear(), today.getMonthValue()),
                "days", days);
    }

    // ---------------------------------------------------------------- JSON views (for the viewer u, may be null)

    Map<String, Object> userJson(User u) {
        if (u == null) return obj("_id", "", "nickname", "");
        return obj("_id", u.id, "nickname", u.nickname, "gender", u.gender, "avatar", abs(u.avatar),
                "desc", u.desc, "email", u.email, "score", u.score, "auth", u.auth, "snum", u.snum);
    }

    Map<String, Object> albumJson(Album a, User viewer) {
        return obj("_id", a.id, "name", a.name, "desc", a.desc, "cover", abs(a.cover), "lcover", abs(a.lcover),
                "isfollow", viewer != null && viewer.follows.contains(a.id), "author", a.author,
                "tag", a.tag, "role", a.role);
    }

    static final String[] URL_KEYS = {"url", "cover", "origin_url", "page_url"};

    @SuppressWarnings("unchecked")
    Map<String, Object> resourceJson(Map<String, Object> item) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : item.entrySet()) {
            Object v = e.getValue();
            if ("play_url".equals(e.getKey())) {
                List<Object> pl = new ArrayList<>();
                for (Map<String, Object> p : maps(v)) pl.add(resourceJson(p));
                v = pl;
            } else if (v instanceof String) {
                for (String k : URL_KEYS) if (k.equals(e.getKey())) v = abs((String) v);
            }
            m.put(e.getKey(), v);
        }
        return m;
    }

    Map<String, Object> feedJson(Feed f, User viewer) {
        List<Object> res = new ArrayList<>();
        for (Slot s : f.slots) {
            Map<String, Object> r = resourceJson(s.item);
            if ("mixin".equals(f.type)) r.put("type", s.kind);
            res.add(r);
        }
        List<Object> cs = new ArrayList<>();
        List<Comment> all = commentsOf("feed", f.id);
        for (int k = 0; k < all.size() && k < 3; k++) cs.add(commentJson(all.get(k)));
        List<Object> as = new ArrayList<>();
        for (String a : f.albums) if (albums.containsKey(a)) as.add(albumJson(albums.get(a), viewer));
        Map<String, Object> m = obj("_id", f.id, "user", userJson(users.get(f.uid)), "feed_type", f.type,
                "resource", res, "comment", cs, "album", as,
                "like", f.like, "unlike", f.unlike, "ncos", all.size(), "favor", f.favor, "share", f.share,
                "desc", f.desc, "isfavor", viewer != null && viewer.favors.contains(f.id),
                "atime", "" + f.atime);
        if (f.containerId != null && containers.containsKey(f.containerId)) {
            Container c = containers.get(f.containerId);
            m.put("container", obj("_id", c.id, "album_id", c.albumId, "count", c.ep.size(), "name", c.name,
                    "desc", c.desc, "ep", c.ep));
        }
        return m;
    }

    Map<String, Object> commentJson(Comment c) {
        List<Object> rs = new ArrayList<>();
        for (String r : c.rings) if (rings.containsKey(r)) rs.add(resourceJson(rings.get(r)));
        Map<String, Object> m = obj("_id", c.id, "parent_id", c.parentId, "content", c.content,
                "atime", "" + c.atime, "size", c.size, "user", userJson(users.get(c.uid)));
        if (c.replyUid != null) m.put("reply_user", userJson(users.get(c.replyUid)));
        m.put("resource", rs);
        return m;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> bannerJson(Map<String, Object> b, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>(b);
        m.put("cover", abs(str(b, "cover")));
        if ("album".equalsIgnoreCase(str(b, "type")) && albums.containsKey(str(b, "value")))
            m.put("value", albumJson(albums.get(str(b, "value")), viewer));
        else
            m.put("value", abs(str(b, "value")));
        return m;
    }

    /** The episode a fanju cell opens: FanBean fields. */
    Map<String, Object> episodeJson(Container c, long snum) {
        return obj("_id", c.id + "-" + snum, "name", c.name + " 第" + snum + "话", "snum", "" + snum,
                "play_url", Collections.singletonList(obj("name", "本站", "url", abs("/media/video1.mp4"),
                        "origin_url", abs("/v1/page/video"), "copyright", false, "page_url", "", "page_script", "",
                        "update_method", "server")));
    }
}
