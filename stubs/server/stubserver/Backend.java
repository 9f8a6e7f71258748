/*
 * Stand-in for the app's backend and object store, written for the tests and the start run; not
 * the real service. This part holds the data in memory and answers every /api/v1/ endpoint.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * The API. Replies: {"status":"success","data":…} or {"status":"success","message":…} on success,
 * {"error":{"message":…}} on failure (HTTP 200 either way, since the app reads both from the
 * body). Ids are decimal numbers; albums, libraries, photos and videos are sent as numbers
 * (the app reads them with getInt), every other value as a string.
 *
 * Family tree reply (tree/get/{id}), "data" is an object:
 * <pre>
 * { "profile_id": "7",                       // the profile the tree is for
 *   "members": [                               // the whole family, that profile first
 *     { "profile_id", "first_name", "middle_name", "last_name", "full_name", "birth_date", "city",
 *       "country", "username", "is_active" ("active"|"inactive"), "profile_thumbnail_url",
 *       "cover_thumbnail_url",
 *       "relation_name": what this member is to the profile ("self", "Biological Mother",
 *                        "Brother", "Grandfather", "Cousin", "Relative", …),
 *       "gender": "Male" | "Female", or "self" for the profile itself,
 *       "generation": 0 for the profile, -1 parents, -2 grandparents, +1 children, …,
 *       "parent_ids": [ids], "child_ids": [ids], "spouse_ids": [ids],  (all within "members")
 *       "parent_pid": first of parent_ids, or "" } ],
 *   "grandparents": [ids], "grandparentSiblings", "grandparentSiblingSpouses",
 *   "grandparentSiblingChildren", "grandparentChildren", "parents", "parentssblings",
 *   "parentssblingSpouses", "parentssblingChildren", "parentChildren", "spouses", "siblings",
 *   "siblingsSpouses": [[ids of the spouses of siblings[0]], [.. of siblings[1]], …],
 *   "siblingsChildren", "childrens", "childrensSpouses", "childrenChildren",
 *   "siblingsChildrenSpouse" }
 * </pre>
 * Every id is a profile_id string found in "members"; the profile itself is in no group. Siblings
 * share a parent or were added as siblings; the other parent of one's child counts as a spouse.
 * The groups hold the parents (P), siblings (S), spouses (M) and children (C) of the profile and
 * of the members in other groups: grandparents = P of parents, grandparentSiblings = S of
 * grandparents, grandparentChildren = C of grandparents (the parents too), parentssblings = S of
 * parents, parentChildren = C of parents (half-siblings too), siblingsChildren = C of siblings,
 * childrenChildren = C of children, and each …Spouses / …Spouse group = M of its base group.
 */
final class Backend {

    static final class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    /** One call: form fields (and query), the JSON body if one was sent, the caller, the id after the route. */
    static final class Req {
        final Map<String, String> params;
        final JsonObject json;
        final User caller;
        final String tail;

        Req(Map<String, String> params, JsonObject json, User caller, String tail) {
            this.params = params;
            this.json = json;
            this.caller = caller;
            this.tail = tail;
        }

        String opt(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new ApiError(k + " is required");
            return v;
        }

        /** The "itemDetail" array of a JSON body. */
        JsonArray items() {
            if (json == null || !json.has("itemDetail") || !json.get("itemDetail").isJsonArray())
                throw new ApiError("itemDetail is required");
            return json.getAsJsonArray("itemDetail");
        }
    }

    static final class User {
        int id, profileId;
        String username, email, phone, apiKey, apiSecret, created;
    }

    static final class Profile {
        int id;
        Integer userId; // set once someone registered with this profile: it is then "active"
        final Map<String, String> fields = new HashMap<>(); // the form fields, named as the API names them
        String contact = "", img = "", imgThumb = "", cover = "", coverThumb = "", token = "";
        int profileAlbum, coverAlbum, postsAlbum, chatsAlbum, postsLibrary, chatsLibrary;
    }

    /** An album of photos or a library of videos. */
    static final class Box {
        int id, owner;
        String title;
        final List<Media> items = new ArrayList<>();
    }

    static final class Media {
        int id, box;
        String title, thumb, full;
    }

    static final class Comment {
        int id, by;
        String text;
        long at;
    }

    static final class Post {
        int id, by, mediaId;
        String type, text, media, thumb, duration;
        long at;
        final Set<Integer> likes = new LinkedHashSet<>(), hiddenBy = new LinkedHashSet<>(), sharedWith = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        int shares;
    }

    static final String[] FIELDS = {"first_name", "middle_name", "last_name", "birth_date", "gender", "is_alive",
            "is_married", "address_type", "city", "state", "country", "birth_first_name", "birth_last_name", "name_suffix"};

    private int nextId = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    final Map<Integer, Box> albums = new LinkedHashMap<>(), libraries = new LinkedHashMap<>();
    final Map<Integer, Media> photos = new LinkedHashMap<>(), videos = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, List<String>> pushes = new HashMap<>(); // profile id -> FCM "data" payloads sent to it
    final List<JsonObject> invitations = new ArrayList<>();
    final Kinship kin = new Kinship();
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Backend() {
        routes.put("login", this::login);
        routes.put("register", this::register);
        routes.put("profile", r -> ok(details(profile(r.need("profile_id")))));
        routes.put("profile/image", this::profileImage);
        routes.put("profile/update", this::updateProfile);
        routes.put("photo/add", this::addPhoto);
        routes.put("relative/add", this::addRelative);
        routes.put("relative/members", this::members);
        routes.put("relative/invite", this::invite);
        routes.put("relative/delete", this::deleteRelative);
        routes.put("activetree/get/", this::activeTree);
        routes.put("tree/get/", r -> ok(tree(profile(r.tail.isEmpty() ? r.need("profile_id") : r.tail))));
        routes.put("posts/familyPosts", this::familyPosts);
        routes.put("posts/add", this::addPost);
        routes.put("post/delete", this::deletePost);
        routes.put("post/hide", this::hidePost);
        routes.put("post/like", this::likePost);
        routes.put("post/comments", this::comments);
        routes.put("post/comment", this::addComment);
        routes.put("post/share", this::sharePost);
        routes.put("profile/albums", r -> ok(boxes(albums, r, "chat_album_id")));
        routes.put("profile/libraries", r -> ok(boxes(libraries, r, "chat_library_id")));
        routes.put("album/create", r -> ok(boxJson(createBox(albums, r, "album_name"), albums)));
        routes.put("library/create", r -> ok(boxJson(createBox(libraries, r, "library_name"), libraries)));
        routes.put("album/delete", r -> deleteBoxes(albums, r, "photo_album_id"));
        routes.put("library/delete", r -> deleteBoxes(libraries, r, "video_library_id"));
        routes.put("album/photos", r -> ok(mediaList(box(albums, r.need("photo_album_id")), albums)));
        routes.put("library/videos", r -> ok(mediaList(box(libraries, r.need("video_library_id")), libraries)));
        routes.put("photo/delete", r -> deleteMedia(photos, albums, r, "photo_id"));
        routes.put("video/delete", r -> deleteMedia(videos, libraries, r, "video_id"));
        routes.put("profile/photos", this::gallery);
        routes.put("video/add", this::addVideo);
        routes.put("chat/image", this::chatImage);
        routes.put("chat/send", this::chatSend);
        routes.put("token/save", this::saveToken);
    }

    /** Answers one call to /api/v1/{route}; null if no such endpoint. */
    JsonObject call(String route, Map<String, String> params, JsonObject json, String apiKey) {
        String tail = "";
        Function<Req, JsonObject> h = routes.get(route);
        if (h == null && route.indexOf('/') > 0) {
            int cut = route.lastIndexOf('/') + 1;
            h = routes.get(route.substring(0, cut));
            tail = route.substring(cut);
        }
        if (h == null) return null;
        try {
            User caller = null;
            if (apiKey != null && !apiKey.trim().isEmpty()) {
                for (User u : users.values()) if (u.apiKey.equals(apiKey.trim())) caller = u;
                if (caller == null) throw new ApiError("Unknown api key");
            }
            return h.apply(new Req(params, json, caller, tail));
        } catch (ApiError e) {
            return obj("error", obj("message", e.getMessage()));
        }
    }

    // ---- sign-up and profiles ----

    private JsonObject register(Req r) {
        String username = r.need("username"), fullname = r.need("fullname");
        if (!r.opt("password1").equals(r.opt("password2"))) throw new ApiError("The passwords do not match");
        if (!r.opt("confirm_toc").equalsIgnoreCase("Y")) throw new ApiError("The terms must be accepted");
        String key = contactKey(username);
        if (key.isEmpty()) throw new ApiError("username must be a phone number or an email address");
        if (userByContact(key) != null) throw new ApiError("This phone number is already registered");
        Profile p = null; // a relative added with this phone number becomes this user's profile
        for (Profile q : profiles.values()) if (q.userId == null && contactKey(q.contact).equals(key)) p = q;
        boolean claimed = p != null;
        if (p == null) p = newProfile();
        String[] names = fullname.split("\\s+", 2);
        p.fields.put("first_name", names[0]);
        p.fields.put("last_name", names.length > 1 ? names[1] : "");
        if (!r.opt("gender").isEmpty()) p.fields.put("gender", gender(r.opt("gender")));
        p.contact = username;
        addBoxes(p, true);
        User u = new User();
        u.id = nextId++;
        u.profileId = p.id;
        u.username = username;
        u.email = r.opt("email").isEmpty() ? username : r.opt("email");
        u.phone = username.contains("@") ? "" : username;
        u.apiKey = token(16);
        u.apiSecret = token(32);
        u.created = date(now());
        users.put(u.id, u);
        p.userId = u.id;
        if (claimed) notifyFamily(p, "invitation_accepted", fullName(p) + " joined the family");
        return ok(session(u));
    }

    private JsonObject login(Req r) {
        User u = userByContact(contactKey(r.need("username")));
        if (u == null) throw new ApiError("No account is registered for this phone number");
        return ok(session(u));
    }

    private JsonObject session(User u) {
        Profile p = profiles.get(u.profileId);
        return obj("username", u.username, "email", u.email, "phone", u.phone, "user_id", "" + u.id,
                "profile_id", "" + p.id, "profile_full_name", fullName(p), "api_key", u.apiKey,
                "api_secret", u.apiSecret, "date_created", u.created, "profile_img_url", p.img,
                "cover_img_url", p.cover, "cover_album_id", "" + p.coverAlbum, "profile_album_id", "" + p.profileAlbum,
                "posts_album_id", "" + p.postsAlbum, "chats_album_id", "" + p.chatsAlbum,
                "posts_library_id", "" + p.postsLibrary, "chats_library_id", "" + p.chatsLibrary);
    }

    private JsonObject profileImage(Req r) {
        Profile p = profile(r.need("profile_id"));
        return ok(obj("profile_id", "" + p.id, "profile_image_url", p.img, "cover_image_url", p.cover,
                "profile_thumbnail_url", p.imgThumb, "cover_thumbnail_url", p.coverThumb));
    }

    private JsonObject updateProfile(Req r) {
        Profile p = profile(r.need("profile_id"));
        mayEdit(r, p.id);
        if (r.params.containsKey("first_name") && r.opt("first_name").isEmpty()) throw new ApiError("first_name is required");
        for (String k : FIELDS) if (r.params.containsKey(k)) p.fields.put(k, k.equals("gender") ? gender(r.opt(k)) : r.opt(k));
        notifyFamily(p, "profile_update", fullName(p) + " updated the profile");
        return obj("status", "success", "message", "Profile updated", "data", details(p));
    }

    /** Also records a profile or cover picture when is_cover is sent ("true" = cover). */
    private JsonObject addPhoto(Req r) {
        Box album = box(albums, r.need("album_id"));
        Profile p = profile(r.need("profile_id"));
        Media m = addMedia(photos, album, r.need("full_path"), r.opt("thumb_path"));
        String type = "photo_upload";
        if (r.params.containsKey("is_cover")) {
            if (yes(r.opt("is_cover"))) {
                p.cover = m.full;
                p.coverThumb = m.thumb;
                type = "profile_cover_photo_upload";
            } else {
                p.img = m.full;
                p.imgThumb = m.thumb;
                type = "profile_photo_upload";
            }
        }
        notifyFamily(p, type, fullName(p) + " added a photo");
        return ok(mediaJson(m, albums));
    }

    // ---- relatives ----

    /** The new person is relation_name of relative_profile_id (the profile being viewed). */
    private JsonObject addRelative(Req r) {
        String relation = r.need("relation_name");
        Profile anchor = profile(r.need("relative_profile_id"));
        if (!r.opt("profile_id").isEmpty()) profile(r.opt("profile_id"));
        String contact = r.opt("relative_email");
        Profile p = null; // someone already known by that phone number or email is linked, not copied
        if (!contactKey(contact).isEmpty()) {
            for (Profile q : profiles.values()) if (contactKey(q.contact).equals(contactKey(contact))) p = q;
        }
        if (p != null && (p.id == anchor.id || kin.directlyRelated(p.id, anchor.id)))
            throw new ApiError("This relative has already been added");
        if (p == null) {
            String first = r.need("first_name");
            p = newProfile();
            for (String k : FIELDS) p.fields.put(k, r.opt(k));
            p.fields.put("first_name", first);
            p.fields.put("gender", gender(r.opt("gender")));
            p.contact = contact;
            addBoxes(p, false);
        }
        String hint = kin.add(p.id, anchor.id, relation);
        if (p.fields.getOrDefault("gender", "").isEmpty()) p.fields.put("gender", hint);
        notifyFamily(p, "relative_add", fullName(p) + " was added as " + relation + " of " + fullName(anchor));
        return ok(obj("profile_id", "" + p.id, "profile_thumbnail_url", p.imgThumb, "cover_thumbnail_url", p.coverThumb,
                "profile_album_id", "" + p.profileAlbum, "cover_album_id", "" + p.coverAlbum,
                "relation_name", relation, "first_name", p.fields.get("first_name"), "last_name", p.fields.get("last_name")));
    }

    /** The family of profile_id without itself; active=1 keeps only registered members. */
    private JsonObject members(Req r) {
        Profile p = profile(r.need("profile_id"));
        JsonArray data = familyList(p);
        data.remove(0);
        if (yes(r.opt("active"))) {
            JsonArray active = new JsonArray();
            for (JsonElement e : data) {
                if (e.getAsJsonObject().getAsJsonObject("profile").get("is_active").getAsString().equals("active")) active.add(e);
            }
            data = active;
        }
        return ok(data);
    }

    /** The whole family of the profile in the path, itself first with relation "self". */
    private JsonObject activeTree(Req r) {
        return ok(familyList(profile(r.tail.isEmpty() ? r.need("profile_id") : r.tail)));
    }

    private JsonArray familyList(Profile root) {
        JsonArray a = new JsonArray();
        kin.relatives(root.id, this::genderOf).forEach((id, rel) ->
                a.add(obj("relation", rel[0], "profile", summary(profiles.get(id)))));
        return a;
    }

    private JsonObject tree(Profile root) {
        Map<Integer, Object[]> rel = kin.relatives(root.id, this::genderOf);
        JsonArray members = new JsonArray();
        rel.forEach((id, info) -> {
            JsonObject n = summary(profiles.get(id));
            List<String> parents = within(kin.parents(id), rel.keySet());
            n.addProperty("relation_name", (String) info[0]);
            n.addProperty("gender", id == root.id ? "self" : "F".equals(genderOf(id)) ? "Female" : "Male");
            n.addProperty("generation", (Integer) info[1]);
            n.add("parent_ids", toJson(parents));
            n.add("child_ids", toJson(within(kin.children(id), rel.keySet())));
            n.add("spouse_ids", toJson(within(kin.spouses(id), rel.keySet())));
            n.addProperty("parent_pid", parents.isEmpty() ? "" : parents.get(0));
            members.add(n);
        });
        JsonObject t = obj("profile_id", "" + root.id, "members", members);
        kin.groups(root.id).forEach((name, ids) -> {
            if (ids instanceof Set) t.add(name, toJson(within((Set<?>) ids, rel.keySet())));
            else {
                JsonArray nested = new JsonArray();
                for (Object s : (List<?>) ids) nested.add(toJson(within((Set<?>) s, rel.keySet())));
                t.add(name, nested);
            }
        });
        return t;
    }

    private JsonObject invite(Req r) {
        Profile p = profile(r.need("receiver_profile_id"));
        String contact = r.need("receiver_contact_id");
        String type = r.opt("receiver_contact_type").isEmpty() ? "phone" : r.opt("receiver_contact_type");
        String key = contactKey(contact);
        if (type.equals("phone") ? key.isEmpty() : !key.contains("@")) throw new ApiError("Invalid " + type + ": " + contact);
        if (!r.opt("sender_user_id").isEmpty() && !users.containsKey(num(r.opt("sender_user_id"))))
            throw new ApiError("No user with id " + r.opt("sender_user_id"));
        if (p.userId != null) throw new ApiError(fullName(p) + " is already a registered member");
        User other = userByContact(key);
        if (other != null) throw new ApiError(contact + " is already registered by another member");
        p.contact = contact;
        invitations.add(obj("receiver_profile_id", "" + p.id, "receiver_contact_id", contact,
                "receiver_contact_type", type, "sender_user_id", r.opt("sender_user_id"), "timestamp", "" + now()));
        return obj("status", "success", "message", "Invitation sent to " + contact);
    }

    /** Refused for registered members, oneself, and anyone through whom other relatives are linked. */
    private JsonObject deleteRelative(Req r) {
        Profile p = profile(r.need("relative_profile_id"));
        if (p.userId != null) throw new ApiError(fullName(p) + " is a registered member and cannot be deleted");
        if (r.caller != null && !kin.family(r.caller.profileId).contains(p.id))
            throw new ApiError(fullName(p) + " is not in your family");
        Set<Integer> rest = kin.family(p.id);
        rest.remove(p.id);
        if (!rest.isEmpty() && !kin.familyWithout(rest.iterator().next(), p.id).containsAll(rest))
            throw new ApiError("This relative has relatives added through them; delete those first");
        kin.remove(p.id);
        profiles.remove(p.id);
        albums.values().removeIf(b -> b.owner == p.id);
        libraries.values().removeIf(b -> b.owner == p.id);
        photos.values().removeIf(m -> !albums.containsKey(m.box));
        videos.values().removeIf(m -> !libraries.containsKey(m.box));
        return obj("status", "success", "message", fullName(p) + " was deleted");
    }

    // ---- posts ----

    /** JSON body {"itemDetail":[{"posted_by_id"}],"logged_in_profile_id"}: their posts and those shared with the reader. */
    private JsonObject familyPosts(Req r) {
        Set<Integer> authors = new LinkedHashSet<>();
        for (JsonElement e : r.items()) authors.add(profile(str(e, "posted_by_id")).id);
        Integer reader = null;
        if (r.json.has("logged_in_profile_id") && !str(r.json, "logged_in_profile_id").isEmpty())
            reader = profile(str(r.json, "logged_in_profile_id")).id;
        JsonArray data = new JsonArray();
        List<Post> list = new ArrayList<>(posts.values());
        list.sort((a, b) -> a.at != b.at ? Long.compare(b.at, a.at) : Integer.compare(b.id, a.id));
        for (Post p : list) {
            boolean shared = reader != null && p.sharedWith.contains(reader);
            if ((authors.contains(p.by) || shared) && (reader == null || !p.hiddenBy.contains(reader))) data.add(postJson(p));
        }
        return ok(data);
    }

    /** An image post also goes into album_id, a video post into library_id. */
    private JsonObject addPost(Req r) {
        Profile by = profile(r.need("posted_by"));
        String type = r.opt("post_type").isEmpty() ? "text" : r.opt("post_type");
        if (!List.of("text", "image", "video").contains(type)) throw new ApiError("Unknown post_type " + type);
        Post p = new Post();
        p.type = type;
        p.text = r.opt("text");
        p.media = r.opt("media_url");
        p.thumb = r.opt("thumbnail_url");
        p.duration = r.opt("media_duration");
        if (type.equals("text") && p.text.isEmpty()) throw new ApiError("text is required");
        if (!type.equals("text")) {
            r.need("media_url");
            boolean image = type.equals("image");
            Map<Integer, Box> boxes = image ? albums : libraries;
            Box box = box(boxes, image ? r.need("album_id") : r.need("library_id"));
            p.mediaId = addMedia(image ? photos : videos, box, p.media, p.thumb).id;
        }
        p.id = nextId++;
        p.by = by.id;
        p.at = now();
        posts.put(p.id, p);
        notifyFamily(by, "post_create", fullName(by) + " posted on the family wall");
        return obj("status", "success", "message", "Post created", "data", postJson(p));
    }

    private JsonObject deletePost(Req r) {
        Post p = post(r.need("post_id"));
        if (r.caller != null && r.caller.profileId != p.by) throw new ApiError("Only the author can delete this post");
        posts.remove(p.id);
        return obj("status", "success", "message", "Post deleted");
    }

    private JsonObject hidePost(Req r) {
        Post p = post(r.need("hidden_post_id"));
        p.hiddenBy.add(profile(r.need("hidden_by_profile_id")).id);
        return obj("status", "success", "message", "Post hidden");
    }

    private JsonObject likePost(Req r) {
        Post p = post(r.need("post_id"));
        boolean fresh = p.likes.add(profile(r.need("liked_by")).id);
        return obj("status", "success", "is_already_liked", fresh ? "no" : "yes",
                "data", obj("post_id", "" + p.id, "like_count", "" + p.likes.size()));
    }

    private JsonObject comments(Req r) {
        Post p = post(r.need("post_id"));
        JsonArray a = new JsonArray();
        for (Comment c : p.comments) a.add(commentJson(p, c));
        return ok(a);
    }

    private JsonObject addComment(Req r) {
        Post p = post(r.need("post_id"));
        Comment c = new Comment();
        c.by = profile(r.need("commented_by")).id;
        c.text = r.need("comment_text");
        c.id = nextId++;
        c.at = now();
        p.comments.add(c);
        return ok(commentJson(p, c));
    }

    /** shared_with_ids: comma-separated profile ids. */
    private JsonObject sharePost(Req r) {
        Post p = post(r.need("post_id"));
        profile(r.need("shared_by"));
        List<Integer> with = new ArrayList<>();
        for (String id : r.need("shared_with_ids").split(",")) if (!id.trim().isEmpty()) with.add(profile(id.trim()).id);
        if (with.isEmpty()) throw new ApiError("shared_with_ids is required");
        p.sharedWith.addAll(with);
        p.shares++;
        return obj("status", "success", "message", "Post shared", "data", obj("share_count", "" + p.shares));
    }

    // ---- albums, libraries, photos, videos ----

    /** The albums (or libraries) of profile_id, leaving out the chat one named by chatKey and its own. */
    private JsonArray boxes(Map<Integer, Box> boxes, Req r, String chatKey) {
        Profile p = profile(r.need("profile_id"));
        JsonArray a = new JsonArray();
        for (Box b : boxes.values()) {
            boolean chat = ("" + b.id).equals(r.opt(chatKey)) || b.id == p.chatsAlbum || b.id == p.chatsLibrary;
            if (b.owner == p.id && !chat) a.add(boxJson(b, boxes));
        }
        return a;
    }

    private Box createBox(Map<Integer, Box> boxes, Req r, String nameKey) {
        Profile p = profile(r.need("profile_id"));
        Box b = newBox(boxes, p.id, r.need(nameKey));
        notifyFamily(p, boxes == albums ? "album_add" : "library_add", fullName(p) + " created " + b.title);
        return b;
    }

    /** JSON body {"itemDetail":[{idKey, profile_id}]}; the profile's own standard albums stay. */
    private JsonObject deleteBoxes(Map<Integer, Box> boxes, Req r, String idKey) {
        List<Box> doomed = new ArrayList<>();
        for (JsonElement e : r.items()) {
            Box b = box(boxes, str(e, idKey));
            Profile owner = profiles.get(b.owner);
            mayEdit(r, b.owner);
            if (owner != null && List.of(owner.profileAlbum, owner.coverAlbum, owner.postsAlbum, owner.chatsAlbum,
                    owner.postsLibrary, owner.chatsLibrary).contains(b.id))
                throw new ApiError("\"" + b.title + "\" cannot be deleted");
            doomed.add(b);
        }
        for (Box b : doomed) {
            boxes.remove(b.id);
            for (Media m : b.items) (boxes == albums ? photos : videos).remove(m.id);
        }
        return obj("status", "success", "message", doomed.size() + " deleted");
    }

    private JsonObject deleteMedia(Map<Integer, Media> all, Map<Integer, Box> boxes, Req r, String idKey) {
        List<Media> doomed = new ArrayList<>();
        for (JsonElement e : r.items()) {
            Media m = all.get(num(str(e, idKey)));
            if (m == null) throw new ApiError("No " + idKey.replace("_id", "") + " with id " + str(e, idKey));
            mayEdit(r, boxes.get(m.box).owner);
            doomed.add(m);
        }
        for (Media m : doomed) {
            all.remove(m.id);
            boxes.get(m.box).items.remove(m);
        }
        return obj("status", "success", "message", doomed.size() + " deleted");
    }

    /** data[][]: one row per album of profile_id that has photos, chat albums left out. */
    private JsonObject gallery(Req r) {
        JsonArray rows = new JsonArray();
        for (JsonElement b : boxes(albums, r, "chat_album_id")) {
            JsonArray row = mediaList(albums.get(b.getAsJsonObject().get("photo_album_id").getAsInt()), albums);
            if (row.size() > 0) rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject addVideo(Req r) {
        Box lib = box(libraries, r.need("library_id"));
        Profile p = profile(r.need("profile_id"));
        Media m = addMedia(videos, lib, r.need("full_path"), r.opt("thumb_path"));
        notifyFamily(p, "video_upload", fullName(p) + " added a video");
        return ok(mediaJson(m, libraries));
    }

    // ---- chat and push ----

    /** Records a sent chat picture in album_id; no thumbnail is made, so thumb_path is the picture itself. */
    private JsonObject chatImage(Req r) {
        Box album = box(albums, r.need("album_id"));
        profile(r.need("profile_id"));
        return ok(mediaJson(addMedia(photos, album, r.need("full_path"), ""), albums));
    }

    /** Keeps the push for member_profile_id: the "data" object of message_json_str, as FCM would deliver it. */
    private JsonObject chatSend(Req r) {
        Profile to = profile(r.need("member_profile_id"));
        profile(r.need("profile_id"));
        JsonObject msg;
        try {
            msg = JsonParser.parseString(r.need("message_json_str")).getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) throw e;
            throw new ApiError("message_json_str is not a JSON object");
        }
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : msg;
        pushes.computeIfAbsent(to.id, k -> new ArrayList<>()).add(data.toString());
        return obj("status", "success", "message", to.token.isEmpty() ? "Message kept for the member" : "Message sent");
    }

    private JsonObject saveToken(Req r) {
        Profile p = profile(r.need("profile_id"));
        p.token = r.need("gcm_registration_id");
        return obj("status", "success", "message", "Token saved");
    }

    /** A notification push to every registered member of p's family except p. */
    private void notifyFamily(Profile p, String type, String text) {
        JsonObject n = obj("notification_type", "fb_notification", "source_profile_id", "" + p.id,
                "description", text, "timestamp", "" + now(), "type", type, "source_profile_image_url", p.imgThumb);
        for (int id : kin.family(p.id)) {
            Profile q = profiles.get(id);
            if (id != p.id && q != null && q.userId != null) pushes.computeIfAbsent(id, k -> new ArrayList<>()).add(n.toString());
        }
    }

    // ---- JSON shapes ----

    private JsonObject details(Profile p) {
        JsonObject o = obj("profile_id", "" + p.id);
        for (String k : FIELDS) o.add(k, toJson(p.fields.get(k)));
        return merge(o, obj("full_name", fullName(p), "username", p.contact, "is_active", p.userId != null ? "active" : "inactive",
                "profile_img_url", p.img, "cover_img_url", p.cover, "profile_thumbnail_url", p.imgThumb,
                "cover_thumbnail_url", p.coverThumb, "profile_album_id", "" + p.profileAlbum, "cover_album_id", "" + p.coverAlbum));
    }

    /** A profile as the member lists read it: no nulls, every value a string. */
    private JsonObject summary(Profile p) {
        return obj("profile_id", "" + p.id, "first_name", field(p, "first_name"), "middle_name", field(p, "middle_name"),
                "last_name", field(p, "last_name"), "full_name", fullName(p), "birth_date", field(p, "birth_date"),
                "gender", field(p, "gender"), "city", field(p, "city"), "country", field(p, "country"), "username", p.contact,
                "is_active", p.userId != null ? "active" : "inactive", "profile_thumbnail_url", p.imgThumb,
                "cover_thumbnail_url", p.coverThumb);
    }

    private JsonObject postJson(Post p) {
        Profile by = profiles.get(p.by);
        return obj("post_id", "" + p.id, "name", by == null ? "" : fullName(by), "text", p.text,
                "profile_img_url", by == null ? "" : by.imgThumb, "post_type", p.type, "thumbnail_url", p.thumb,
                "media_url", p.media, "posted_by", "" + p.by, "created_at", "" + p.at,
                "comment_count", "" + p.comments.size(), "like_count", "" + p.likes.size(),
                "share_count", "" + p.shares, "media_id", "" + p.mediaId, "media_duration", p.duration);
    }

    private JsonObject commentJson(Post p, Comment c) {
        Profile by = profiles.get(c.by);
        return obj("id", "" + c.id, "timestamp", date(c.at), "type", "comment", "text", c.text,
                "source_profile_image_url", by == null ? "" : by.imgThumb, "post_id", "" + p.id, "comment_img_url", "",
                "source_id", "" + c.by, "source_profile_name", by == null ? "" : fullName(by), "view_type", "normal");
    }

    /** Album: photo_album_id, title, profile_id, photo_url1; library: video_library_id, …, video_thumb_url(1). */
    private JsonObject boxJson(Box b, Map<Integer, Box> boxes) {
        String cover = b.items.isEmpty() ? "" : b.items.get(b.items.size() - 1).thumb;
        return boxes == albums
                ? obj("photo_album_id", b.id, "title", b.title, "profile_id", "" + b.owner, "photo_url1", cover)
                : obj("video_library_id", b.id, "title", b.title, "profile_id", "" + b.owner,
                "video_thumb_url1", cover, "video_thumb_url", cover);
    }

    private JsonArray mediaList(Box b, Map<Integer, Box> boxes) {
        JsonArray a = new JsonArray();
        for (Media m : b.items) a.add(mediaJson(m, boxes));
        return a;
    }

    private JsonObject mediaJson(Media m, Map<Integer, Box> boxes) {
        boolean photo = boxes == albums;
        return obj(photo ? "photo_id" : "video_id", m.id, photo ? "photo_album_id" : "video_library_id", m.box,
                "title", m.title, "thumb_path", m.thumb, "full_path", m.full, "profile_id", "" + boxes.get(m.box).owner);
    }

    // ---- data helpers ----

    private Profile newProfile() {
        Profile p = new Profile();
        p.id = nextId++;
        profiles.put(p.id, p);
        return p;
    }

    /** Profile and cover albums for everyone; posts and chats albums and libraries for members. */
    private void addBoxes(Profile p, boolean member) {
        if (p.profileAlbum == 0) p.profileAlbum = newBox(albums, p.id, "Profile Pictures").id;
        if (p.coverAlbum == 0) p.coverAlbum = newBox(albums, p.id, "Cover Pictures").id;
        if (!member) return;
        if (p.postsAlbum == 0) p.postsAlbum = newBox(albums, p.id, "Post Photos").id;
        if (p.chatsAlbum == 0) p.chatsAlbum = newBox(albums, p.id, "Chat Photos").id;
        if (p.postsLibrary == 0) p.postsLibrary = newBox(libraries, p.id, "Post Videos").id;
        if (p.chatsLibrary == 0) p.chatsLibrary = newBox(libraries, p.id, "Chat Videos").id;
    }

    private Box newBox(Map<Integer, Box> boxes, int owner, String title) {
        Box b = new Box();
        b.id = nextId++;
        b.owner = owner;
        b.title = title;
        boxes.put(b.id, b);
        return b;
    }

    private Media addMedia(Map<Integer, Media> all, Box box, String full, String thumb) {
        Media m = new Media();
        m.id = nextId++;
        m.box = box.id;
        m.full = full;
        m.thumb = thumb.isEmpty() ? full : thumb;
        m.title = full.substring(full.lastIndexOf('/') + 1);
        box.items.add(m);
        all.put(m.id, m);
        return m;
    }

    private Profile profile(String id) {
        Profile p = profiles.get(num(id));
        if (p == null) throw new ApiError("No profile with id " + id);
        return p;
    }

    private Post post(String id) {
        Post p = posts.get(num(id));
        if (p == null) throw new ApiError("No post with id " + id);
        return p;
    }

    private Box box(Map<Integer, Box> boxes, String id) {
        Box b = boxes.get(num(id));
        if (b == null) throw new ApiError("No " + (boxes == albums ? "album" : "library") + " with id " + id);
        return b;
    }

    /** A member edits what is theirs and what belongs to the unregistered relatives of their family. */
    private void mayEdit(Req r, int owner) {
        if (r.caller == null || r.caller.profileId == owner) return;
        Profile p = profiles.get(owner);
        if (p == null || p.userId != null || !kin.family(r.caller.profileId).contains(owner))
            throw new ApiError("You may not change what belongs to profile " + owner);
    }

    private User userByContact(String key) {
        if (key.isEmpty()) return null;
        for (User u : users.values()) if (contactKey(u.username).equals(key) || contactKey(u.email).equals(key)) return u;
        return null;
    }

    /** Phone numbers compare by their digits (7 at least, so a bare dial code is no number), emails case-insensitively. */
    static String contactKey(String s) {
        if (s == null) return "";
        if (s.contains("@")) return s.trim().toLowerCase(Locale.ROOT);
        String digits = s.replaceAll("\\D", "");
        return digits.length() < 7 ? "" : digits;
    }

    private String genderOf(int id) {
        Profile p = profiles.get(id);
        return p == null ? "" : p.fields.getOrDefault("gender", "");
    }

    private static String gender(String g) {
        return g.equalsIgnoreCase("Male") || g.equalsIgnoreCase("M") ? "M"
                : g.equalsIgnoreCase("Female") || g.equalsIgnoreCase("F") ? "F" : "";
    }

    static String fullName(Profile p) {
        return (field(p, "first_name") + " " + field(p, "last_name")).trim();
    }

    private static String field(Profile p, String k) {
        String v = p.fields.get(k);
        return v == null ? "" : v;
    }

    private static boolean yes(String v) {
        return List.of("true", "yes", "y", "1").contains(v.toLowerCase(Locale.ROOT));
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            throw new ApiError("Not an id: " + id);
        }
    }

    private static String str(JsonElement e, String k) {
        JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get(k) : null;
        if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) throw new ApiError(k + " is required");
        return v.getAsString();
    }

    private static List<String> within(Collection<?> ids, Set<Integer> keep) {
        List<String> out = new ArrayList<>();
        for (Object id : ids) if (keep.contains(id)) out.add("" + id);
        return out;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    static JsonObject ok(JsonElement data) {
        return obj("status", "success", "data", data);
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        return a;
    }

    /** obj("k1", v1, "k2", v2, …); values may be strings, numbers, JSON, collections or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(toJson(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }
}
