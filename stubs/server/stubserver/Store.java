// Stand-in for the app's HTTP API server (shared/API.md), which cannot be had: its data, kept in
// memory, and the rules its replies follow.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, posts, comments, likes, notes, blog comments, blocks, purchases, listens and uploaded
 * images made through the endpoints, plus the staff content read from the seed file. Every
 * endpoint goes through {@link #handle}, one request at a time.
 */
class Store {

    /**
     * Page n holds rows (n-1)*10 through n*10-1; page 2 is rows 10 to 19.
     */
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Tokens and mailed passwords are drawn only from these characters.
     */
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static class User {
        /**
         * couponStatus "0" means no coupon. Otherwise it holds the seed's number for the coupon,
         * as text.
         */
        String id, name, email, password, token, couponName = "", couponStatus = "0";
        LocalDateTime registered, paidUntil;
        /**
         * A set makes blocking twice a no-op. Insertion order is the order blockList returns.
         */
        Set<String> blocked = new LinkedHashSet<>();
    }

    private static class Post {
        String id, userId, categoryId, text, isPrivate, image = "", created, updated;
        /**
         * User ids; a like toggles membership.
         */
        Set<String> likes = new LinkedHashSet<>();
    }

    /** A post comment (parent: post id), a blog comment (parent: blog id) or a note (parent: category id). */
    private static class Entry {
        String id, parentId, userId, text, time;
    }

    private final String mBaseUrl;
    private final SecureRandom mRandom = new SecureRandom();
    private Clock mClock = Clock.systemUTC();
    /**
     * One counter for users, posts, entries, categories and image names, so no two ids collide.
     * The first id is "1001".
     */
    private long mSequence = 1000;

    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final List<Post> mPosts = new ArrayList<>();
    private final List<Entry> mComments = new ArrayList<>();
    private final List<Entry> mBlogComments = new ArrayList<>();
    private final List<Entry> mNotes = new ArrayList<>();
    private final List<String[]> mListens = new ArrayList<>();
    private final List<String[]> mPurchases = new ArrayList<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    /**
     * Keyed by lowercased email, as mailedPassword looks it up.
     */
    private final Map<String, String> mMailed = new HashMap<>();

    private final JSONArray mFaqs, mBlogs, mAudios;
    private final List<String[]> mPostCategories = new ArrayList<>();
    private final List<String[]> mNoteCategories = new ArrayList<>();
    private final Map<String, Integer> mCoupons = new LinkedHashMap<>();

    /**
     * The seed must have faqs, blogs, audios, post_categories, note_categories and coupons, or
     * JSONException is thrown.
     */
    Store(String seedPath, String baseUrl) throws Exception {
        mBaseUrl = baseUrl;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        mFaqs = seed.getJSONArray("faqs");
        mBlogs = seed.getJSONArray("blogs");
        // The seed's image paths ("uploads/<name>") are served from the "uploads" folder next to the seed.
        File[] seedImages = Paths.get(seedPath).toAbsolutePath().getParent().resolve("uploads").toFile().listFiles();
        // listFiles gives null when there is no uploads folder; then no seed images are served.
        if (seedImages != null) {
            for (File image : seedImages) mImages.put(image.getName(), Files.readAllBytes(image.toPath()));
        }
        mAudios = seed.getJSONArray("audios");
        readCategories(seed.getJSONArray("post_categories"), mPostCategories);
        readCategories(seed.getJSONArray("note_categories"), mNoteCategories);
        JSONObject coupons = seed.getJSONObject("coupons");
        Iterator<String> names = coupons.keys();
        while (names.hasNext()) {
            String name = names.next();
            mCoupons.put(name, coupons.getInt(name));
        }
    }

    private static void readCategories(JSONArray rows, List<String[]> into) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            into.add(new String[]{rows.getJSONObject(i).getString("id"), rows.getJSONObject(i).getString("name")});
        }
    }

    /**
     * Moving the clock changes which audios are unlocked, whether purchases are still running, and
     * every stored time.
     */
    synchronized void setClock(Clock clock) {
        mClock = clock;
    }

    synchronized int listens(String audioId) {
        int count = 0;
        for (String[] listen : mListens) {
            if (listen[1].equals(audioId)) count++;
        }
        return count;
    }

    synchronized String mailedPassword(String email) {
        return mMailed.get(email.trim().toLowerCase());
    }

    synchronized byte[] image(String name) {
        return mImages.get(name);
    }

    /** One request: path under /apis/, its fields, its file parts, and the Id/User-Token headers. */
    synchronized JSONObject handle(String path, Map<String, String> p, Map<String, byte[]> files,
                                   String id, String token) throws JSONException {
        // These five answer without the Id and User-Token headers.
        if (path.equals("login")) return login(p);
        if (path.equals("register")) return register(p);
        if (path.equals("forgotPassword")) return forgotPassword(p);
        if (path.equals("faqs")) return reply(200).put("data", mFaqs);
        if (path.equals("blogs")) return blogs();

        // An unknown id or a wrong token gets 401. post/add and post/edit also carry success and
        // msg, the fields their other replies use.
        User me = id == null ? null : mUsers.get(id);
        if (me == null || !me.token.equals(token)) {
            JSONObject refused = reply(401).put("message", "Please log in again");
            return path.equals("post/add") || path.equals("post/edit")
                    ? refused.put("success", 0).put("msg", "Please log in again") : refused;
        }
        // Every case below has a signed-in user.
        switch (path) {
            case "userdetails": return userDetails(arg(p, "user_id"));
            case "audio": return audios(me);
            case "trackAudio": return trackAudio(me, arg(p, "audio_id"));
            case "audio/purchase": return purchase(me, p);
            case "addCoupon": return addCoupon(me, arg(p, "name"));
            case "categoryList": return categories(mPostCategories);
            case "noteCategoryList": return categories(mNoteCategories);
            case "posts": return posts(me, arg(p, "page"), arg(p, "category_id"), null);
            case "userposts": return posts(me, arg(p, "page"), null, arg(p, "user_id"));
            case "post/add": return addPost(me, p, files.get("image"));
            case "post/edit": return editPost(me, p, files.get("image"));
            case "deletePost": return deletePost(me, arg(p, "post_id"));
            case "post/likes/add": return like(me, arg(p, "post_id"));
            case "comments": return comments(me, arg(p, "post_id"));
            case "comments/add": return addComment(me, arg(p, "post_id"), arg(p, "comment"));
            case "comments/edit": return editEntry(mComments, me, arg(p, "comment_id"), arg(p, "comment"));
            case "deleteComment": return deleteComment(me, arg(p, "comment_id"));
            case "blogComments": return blogComments(arg(p, "blog_id"));
            case "addBlogComment": return addBlogComment(me, arg(p, "blog_id"), arg(p, "comment"));
            case "editBlogComment": return editEntry(mBlogComments, me, arg(p, "blog_comment_id"), arg(p, "comment"));
            case "deleteBlogComment": return deleteBlogComment(me, arg(p, "blog_comment_id"));
            case "notes": return notes(me, arg(p, "category_id"));
            case "notes/add": return addNote(me, arg(p, "note"), arg(p, "category"));
            case "notes/edit": return editEntry(mNotes, me, arg(p, "note_id"), arg(p, "note"));
            case "deleteNote": return deleteNote(me, arg(p, "note_id"));
            case "searchUser": return searchUser(me, arg(p, "search_term"));
            case "blockList": return blockList(me);
            case "blockUser": return block(me, arg(p, "user_id"), true);
            case "unBlockUser": return block(me, arg(p, "user_id"), false);
            default: return fail(404, "Unknown endpoint: " + path);
        }
    }

    // ---- accounts ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        User u = byEmail(arg(p, "email"));
        // The email matches ignoring case and surrounding spaces; the password must match exactly.
        if (u == null || !u.password.equals(arg(p, "password"))) return empty("Wrong email or password");
        return reply(200).put("empty", 0).put("data", new JSONObject().put("id", u.id).put("token", u.token)
                .put("name", u.name).put("email", u.email)
                .put("coupon_name", u.couponName).put("coupon_status", u.couponStatus));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = arg(p, "name"), email = arg(p, "email"), password = arg(p, "password");
        String voucher = arg(p, "voucher");
        // The checks run in this order: required fields, taken email, voucher. An unknown voucher
        // refuses before any account is made.
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return fail(400, "Name, email and password are required");
        if (byEmail(email) != null) return fail(409, "This email is already registered");
        String coupon = voucher.isEmpty() ? null : coupon(voucher);
        if (!voucher.isEmpty() && coupon == null) return fail(404, "Unknown voucher");
        User u = new User();
        u.id = next();
        u.name = name;
        u.email = email;
        u.password = password;
        // The token is made once per account, and every login returns this same token.
        u.token = random(32);
        u.registered = now();
        if (coupon != null) applyCoupon(u, coupon);
        mUsers.put(u.id, u);
        return reply(200).put("message", "Registration complete");
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        User u = byEmail(arg(p, "email"));
        if (u == null) return empty("No account uses this email");
        // The old password stops working at once.
        u.password = random(8);
        mMailed.put(u.email.toLowerCase(), u.password);
        System.out.println("[stub server] mail to " + u.email + ": your new password is " + u.password);
        return reply(200).put("empty", 0).put("data", msg("A new password has been sent to your email"));
    }

    private JSONObject userDetails(String userId) throws JSONException {
        User u = mUsers.get(userId);
        // The not-found reply carries its text under data, not message.
        if (u == null) return reply(404).put("data", msg("User not found"));
        return reply(200).put("data", new JSONObject().put("id", u.id).put("name", u.name).put("email", u.email)
                .put("username", "").put("weight_goals", "").put("bio", "").put("image", "")
                .put("coupon_name", u.couponName).put("coupon_status", u.couponStatus));
    }

    private JSONObject addCoupon(User me, String name) throws JSONException {
        String coupon = coupon(name);
        if (coupon == null) return empty("Unknown coupon");
        // Only one coupon per account.
        if (!me.couponStatus.equals("0")) return empty("A coupon is already applied");
        applyCoupon(me, coupon);
        return reply(200).put("empty", 0);
    }

    private void applyCoupon(User u, String coupon) {
        u.couponName = coupon;
        u.couponStatus = "" + mCoupons.get(coupon);
    }

    private String coupon(String name) {
        for (String coupon : mCoupons.keySet()) {
            // Matches ignoring case and spaces and returns the seed's own spelling.
            if (coupon.equalsIgnoreCase(name.trim())) return coupon;
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : mUsers.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    // ---- audio course ----

    private JSONObject audios(User me) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < mAudios.length(); i++) {
            // A copy, so the URL rewrite never changes the seed array.
            JSONObject audio = new JSONObject(mAudios.getJSONObject(i).toString());
            audio.put("audio", url(audio.getString("audio"))).put("image", url(audio.getString("image")))
                    .put("free_for_today", unlocked(me, i) ? "1" : "0");
            data.put(audio);
        }
        return reply(200).put("data", data);
    }

    /** Day n after registering unlocks the first n+1 audios; a running purchase unlocks all (coupon 2 frees all in the app). */
    private boolean unlocked(User me, int index) {
        // Counts calendar days in UTC. Registered late on day D, the user gets audios 0 to 2 on
        // day D+2, whatever the hour.
        return (me.paidUntil != null && me.paidUntil.isAfter(now()))
                || index <= ChronoUnit.DAYS.between(me.registered.toLocalDate(), now().toLocalDate());
    }

    private JSONObject trackAudio(User me, String audioId) throws JSONException {
        int index = indexOf(mAudios, audioId);
        if (index < 0) return fail(404, "Audio not found");
        // Coupon status "2" plays every audio, locked or not.
        if (!me.couponStatus.equals("2") && !unlocked(me, index)) return empty("This audio is locked for today");
        mListens.add(new String[]{me.id, audioId, time()});
        return reply(200).put("empty", 0);
    }

    private JSONObject purchase(User me, Map<String, String> p) throws JSONException {
        int count;
        try {
            // A missing or non-numeric count becomes 0 and is refused.
            count = Integer.parseInt(arg(p, "count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count <= 0) return fail(400, "Invalid purchase");
        // A running purchase is extended from its end, otherwise from now. Paid until day 5,
        // buying 3 days on day 2 gives day 8.
        LocalDateTime start = me.paidUntil != null && me.paidUntil.isAfter(now()) ? me.paidUntil : now();
        me.paidUntil = start.plusDays(count);
        mPurchases.add(new String[]{me.id, arg(p, "audio_id"), "" + count, arg(p, "amount"), time()});
        return reply(200).put("success", 1);
    }

    // ---- posts, likes and comments ----

    private JSONObject categories(List<String[]> categories) throws JSONException {
        if (categories.isEmpty()) return empty("No categories");
        JSONArray data = new JSONArray();
        for (String[] c : categories) data.put(new JSONObject().put("id", c[0]).put("name", c[1]));
        return reply(200).put("empty", 0).put("data", data);
    }

    /** The id of the category with this name (any case), made when there is none. */
    private String category(List<String[]> categories, String name) {
        // Names match ignoring case. A new name adds a category that later category lists include.
        for (String[] c : categories) {
            if (c[1].equalsIgnoreCase(name.trim())) return c[0];
        }
        String id = next();
        categories.add(new String[]{id, name.trim()});
        return id;
    }

    /** One page, newest first, of a category's or a user's posts, without authors the asker blocked. */
    private JSONObject posts(User me, String page, String categoryId, String userId) throws JSONException {
        List<Post> rows = new ArrayList<>();
        // Posts are appended, so walking backwards gives newest first.
        for (int i = mPosts.size() - 1; i >= 0; i--) {
            Post post = mPosts.get(i);
            if ((categoryId == null || post.categoryId.equals(categoryId)) && (userId == null || post.userId.equals(userId))
                    && !me.blocked.contains(post.userId)) rows.add(post);
        }
        int from;
        try {
            // A missing or unreadable page means page 1. With 25 rows, page 3 starts at 20 and
            // returns rows 20 to 24.
            from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        } catch (NumberFormatException e) {
            from = 0;
        }
        // Page 0 or below, or past the end, gives empty 1 with no data.
        if (from < 0 || from >= rows.size()) return reply(200).put("empty", 1);
        JSONArray data = new JSONArray();
        for (Post post : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) {
            data.put(new JSONObject().put("id", post.id).put("user_id", post.userId).put("post", post.text)
                    .put("image", post.image).put("count_like", "" + post.likes.size())
                    .put("count_comment", "" + count(mComments, post.id)).put("is_private", post.isPrivate)
                    .put("is_deleted", "0").put("created_at", post.created).put("updated_at", post.updated)
                    .put("user_name", mUsers.get(post.userId).name).put("is_image", post.image.isEmpty() ? "0" : "1")
                    .put("post_time", post.created).put("user_image", "")
                    .put("is_liked_by_this_user", post.likes.contains(me.id) ? "1" : "0"));
        }
        return reply(200).put("empty", 0).put("data", data);
    }

    private JSONObject addPost(User me, Map<String, String> p, byte[] image) throws JSONException {
        // The text only has to be non-empty; the category must not be blank after trimming.
        if (arg(p, "post").isEmpty() || arg(p, "category").trim().isEmpty()) {
            return reply(400).put("success", 0).put("msg", "Please write your message and category");
        }
        Post post = new Post();
        post.id = next();
        post.userId = me.id;
        post.categoryId = category(mPostCategories, arg(p, "category"));
        post.text = arg(p, "post");
        // A missing is_private stores "0".
        post.isPrivate = arg(p, "is_private").isEmpty() ? "0" : arg(p, "is_private");
        post.created = post.updated = time();
        if (image != null) post.image = saveImage(image, arg(p, "image"));
        mPosts.add(post);
        return reply(200).put("success", 1);
    }

    private JSONObject editPost(User me, Map<String, String> p, byte[] image) throws JSONException {
        Post post = post(arg(p, "post_id"));
        if (post == null) return reply(404).put("success", 0).put("msg", "Post not found");
        if (!post.userId.equals(me.id)) return reply(403).put("success", 0).put("msg", "Only the author can edit this post");
        post.text = arg(p, "post");
        // A missing is_private keeps the old value. The image is replaced only when a file part
        // came.
        if (!arg(p, "is_private").isEmpty()) post.isPrivate = arg(p, "is_private");
        if (image != null) post.image = saveImage(image, arg(p, "image"));
        post.updated = time();
        return reply(200).put("success", 1);
    }

    private JSONObject deletePost(User me, String postId) throws JSONException {
        Post post = post(postId);
        if (post == null) return empty("Post not found");
        if (!post.userId.equals(me.id)) return empty("Only the author can delete this post");
        mPosts.remove(post);
        // A post's comments go with it, so counts and lists have no orphans.
        for (Iterator<Entry> it = mComments.iterator(); it.hasNext(); ) {
            if (it.next().parentId.equals(postId)) it.remove();
        }
        return reply(200).put("empty", 0).put("data", msg("Post deleted"));
    }

    private JSONObject like(User me, String postId) throws JSONException {
        Post post = post(postId);
        if (post == null) return fail(404, "Post not found");
        // remove gives false when the user had not liked the post; then the like is added instead.
        if (!post.likes.remove(me.id)) post.likes.add(me.id);
        return reply(200).put("success", 1).put("data", new JSONObject().put("likes", post.likes.size()));
    }

    private JSONObject comments(User me, String postId) throws JSONException {
        JSONArray data = new JSONArray();
        for (Entry c : mComments) {
            // Comments by authors the asker blocked are hidden from the asker only.
            if (c.parentId.equals(postId) && !me.blocked.contains(c.userId)) data.put(entryRow(c, "comment", "comment_time"));
        }
        if (data.length() == 0) return empty("No comments yet");
        return reply(200).put("empty", 0).put("data", data);
    }

    private JSONObject addComment(User me, String postId, String text) throws JSONException {
        if (post(postId) == null) return fail(404, "Post not found");
        if (text.trim().isEmpty()) return fail(400, "Please write a comment");
        mComments.add(entry(postId, me, text));
        return reply(200).put("success", 1).put("data", new JSONObject().put("count_comment", count(mComments, postId)));
    }

    private JSONObject deleteComment(User me, String commentId) throws JSONException {
        String refused = removeOwn(mComments, me, commentId);
        // The status is picked from the reason text: one starting with "Only" gives 403, any other
        // gives 404.
        return refused != null ? fail(refused.startsWith("Only") ? 403 : 404, refused)
                : reply(200).put("message", "Comment deleted");
    }

    private Post post(String id) {
        for (Post post : mPosts) {
            if (post.id.equals(id)) return post;
        }
        return null;
    }

    private String saveImage(byte[] bytes, String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Keeps the dot, letters and digits only: "a.JP G" gives ".JPG". A name without a dot gets
        // no extension.
        String extension = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        // Named from the counter, so an upload never overwrites another.
        String name = "img" + next() + extension;
        mImages.put(name, bytes);
        return mBaseUrl + "uploads/" + name;
    }

    // ---- blogs and blog comments ----

    private JSONObject blogs() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < mBlogs.length(); i++) {
            JSONObject blog = new JSONObject(mBlogs.getJSONObject(i).toString());
            blog.put("promo_image", url(blog.getString("promo_image"))).put("banner", url(blog.getString("banner")));
            data.put(blog);
        }
        return reply(200).put("data", data);
    }

    private JSONObject blogComments(String blogId) throws JSONException {
        JSONArray data = new JSONArray();
        for (Entry c : mBlogComments) {
            if (c.parentId.equals(blogId)) {
                data.put(new JSONObject().put("id", c.id).put("user_id", c.userId).put("comment", c.text)
                        .put("created_at", c.time).put("user_name", mUsers.get(c.userId).name));
            }
        }
        if (data.length() == 0) return empty("No comments yet");
        return reply(200).put("empty", 0).put("data", data);
    }

    private JSONObject addBlogComment(User me, String blogId, String text) throws JSONException {
        if (indexOf(mBlogs, blogId) < 0) return fail(404, "Blog not found");
        if (text.trim().isEmpty()) return fail(400, "Please write a comment");
        mBlogComments.add(entry(blogId, me, text));
        return reply(200).put("success", 1);
    }

    private JSONObject deleteBlogComment(User me, String commentId) throws JSONException {
        String refused = removeOwn(mBlogComments, me, commentId);
        // Refusals answer 200 with empty 1, unlike deleteComment's 403 or 404.
        return refused != null ? empty(refused) : reply(200).put("empty", 0).put("data", "Comment deleted");
    }

    // ---- notes ----

    private JSONObject notes(User me, String categoryId) throws JSONException {
        JSONArray data = new JSONArray();
        for (Entry n : mNotes) {
            // Only the asker's own notes are listed, and only in the asked category.
            if (n.parentId.equals(categoryId) && n.userId.equals(me.id)) data.put(entryRow(n, "note", "note_time"));
        }
        if (data.length() == 0) return empty("No notes in this category");
        return reply(200).put("empty", 0).put("data", data);
    }

    private JSONObject addNote(User me, String text, String category) throws JSONException {
        if (text.trim().isEmpty() || category.trim().isEmpty()) return fail(400, "Please write a note and choose a category");
        // The category is given by name and is made if new.
        mNotes.add(entry(category(mNoteCategories, category), me, text));
        return reply(200).put("success", 1);
    }

    private JSONObject deleteNote(User me, String noteId) throws JSONException {
        String refused = removeOwn(mNotes, me, noteId);
        return refused != null ? empty(refused) : reply(200).put("empty", 0);
    }

    // ---- comments and notes alike ----

    private Entry entry(String parentId, User me, String text) {
        Entry e = new Entry();
        e.id = next();
        e.parentId = parentId;
        e.userId = me.id;
        e.text = text;
        e.time = time();
        return e;
    }

    private JSONObject entryRow(Entry e, String textKey, String timeKey) throws JSONException {
        return new JSONObject().put("id", e.id).put("user_id", e.userId).put(textKey, e.text).put(timeKey, e.time)
                .put("user", new JSONObject().put("name", mUsers.get(e.userId).name).put("image", ""));
    }

    private JSONObject editEntry(List<Entry> list, User me, String id, String text) throws JSONException {
        Entry e = find(list, id);
        if (e == null) return fail(404, "Not found");
        if (!e.userId.equals(me.id)) return fail(403, "Only the author can edit this");
        if (text.trim().isEmpty()) return fail(400, "Please write something");
        // The stored time stays the creation time.
        e.text = text;
        return reply(200).put("success", 1);
    }

    /** Removes the asker's own entry; returns why not, or null when removed. */
    private String removeOwn(List<Entry> list, User me, String id) {
        Entry e = find(list, id);
        if (e == null) return "Not found";
        if (!e.userId.equals(me.id)) return "Only the author can delete this";
        list.remove(e);
        return null;
    }

    private static Entry find(List<Entry> list, String id) {
        for (Entry e : list) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }

    private static int count(List<Entry> list, String parentId) {
        int count = 0;
        for (Entry e : list) {
            if (e.parentId.equals(parentId)) count++;
        }
        return count;
    }

    // ---- users and blocking ----

    private JSONObject searchUser(User me, String term) throws JSONException {
        JSONArray data = new JSONArray();
        String needle = term.trim().toLowerCase();
        for (User u : mUsers.values()) {
            // Skips the asker. An empty term matches every other user, since any name contains "".
            if (!u.id.equals(me.id) && (u.name.toLowerCase().contains(needle) || u.email.toLowerCase().contains(needle))) {
                data.put(userRow(u));
            }
        }
        return reply(200).put("data", data);
    }

    private JSONObject blockList(User me) throws JSONException {
        if (me.blocked.isEmpty()) return reply(200).put("empty", 1);
        JSONArray data = new JSONArray();
        for (String id : me.blocked) data.put(userRow(mUsers.get(id)));
        return reply(200).put("empty", 0).put("data", data);
    }

    private JSONObject block(User me, String userId, boolean block) throws JSONException {
        // Blocking an id twice, or unblocking one that was never blocked, still answers 200.
        if (!mUsers.containsKey(userId)) return fail(404, "User not found");
        if (block) me.blocked.add(userId); else me.blocked.remove(userId);
        return reply(200);
    }

    private static JSONObject userRow(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("image", "");
    }

    // ---- small helpers ----

    private static JSONObject reply(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject fail(int status, String message) throws JSONException {
        return reply(status).put("success", 0).put("message", message);
    }

    private static JSONObject empty(String message) throws JSONException {
        return reply(200).put("empty", 1).put("data", msg(message));
    }

    private static JSONObject msg(String message) throws JSONException {
        return new JSONObject().put("msg", message);
    }

    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        // A missing field reads as "", so callers test isEmpty and never see null.
        return value == null ? "" : value;
    }

    private static int indexOf(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return i;
        }
        return -1;
    }

    /** A seed path like "uploads/banner1.png" becomes a URL on this server. */
    private String url(String value) {
        // Values that are empty or already absolute (starting with "http") pass through unchanged.
        return value.isEmpty() || value.startsWith("http") ? value : mBaseUrl + value;
    }

    private LocalDateTime now() {
        // All stored times are UTC, which is how getTimeAgo reads "yyyy-MM-dd HH:mm:ss" texts.
        return LocalDateTime.ofInstant(mClock.instant(), ZoneOffset.UTC);
    }

    private String time() {
        return now().format(TIME);
    }

    private String next() {
        return "" + (++mSequence);
    }

    private String random(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(LETTERS.charAt(mRandom.nextInt(LETTERS.length())));
        return s.toString();
    }
}
