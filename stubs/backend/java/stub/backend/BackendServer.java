/*
 * Stand-in for the Voxo backend, for tests and local runs. It is not the product's server: it answers
 * every path of the app's interfaces/ApiInterface on 127.0.0.1 with the JSON the app's model classes read,
 * keeps its state in memory (changed on each call), serves uploaded files back, and relays live-stream
 * comments over socket.io (protocol v1, for the app's com.github.nkzawa socket.io-client 0.6.0).
 * Start: java stub.backend.BackendServer [httpPort=8080] [socketIoPort=9092]
 */
package stub.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    static final int PAGE = 10;
    static final Set<String> OPEN = Set.of("login", "register", "google/login", "facebook/login", "verify/otp", "resend/otp",
            "forgot/password", "update/user", "edit/profile", "categories", "get/introduction", "get/default/user",
            "login/default/user", "update/post", "upload_video", "upload/video", "download/video", "get/version/code",
            "reset/password", "ffmpeg/watermark");
    static final String UNAUTHORIZED = "unauthorized";

    static class User { String id, name = "", email = "", password = "", countryCode = "", mobile = "", dob = "", pic = "",
            googleId = "", facebookId = "", channelId = "", otp = "", token = ""; int registered, emailVerified, registeredType; boolean deactivated; }
    static class Channel { String id, userId, name = "", email = "", mobile = "", wallPic = "", description = "", categoryId = "",
            state = "", lat = "", lng = ""; long updatedAt; }
    static class Post { String id, userId = "", channelId = "", categoryId = "", contentType = "", contentUrl = "", thumbnail = "",
            title = "", description = "", location = "", lat = "", lng = "", height = "", width = ""; long createdAt; int views;
        boolean published; Set<String> likes = new HashSet<>(), hiddenFor = new HashSet<>(); Map<String, String> reports = new HashMap<>(); }
    static class Comment { String id, postId, userId, parentId, message, name, pic; long createdAt; }
    static class Item { String id, ownerId, postId, thumb; long createdAt; }
    static class Playlist { String id, userId, name; }
    static class Note { String id, userId, senderId, postId, message; long createdAt; int seen; boolean hidden; }
    static class Sub { String id, userId, channelId; }
    static class Stream { String id, name, userId, thumbnail = ""; long createdAt; int status;
        Set<String> viewers = new HashSet<>(); List<Comment> comments = new ArrayList<>(); Map<String, Integer> read = new HashMap<>(); }
    static class Part { String name, filename, type; byte[] data; }
    static class Req { String path; Map<String, String> f = new HashMap<>(); Map<String, Part> files = new HashMap<>(); User me; TimeZone tz;
        String s(String k) { return f.getOrDefault(k, ""); }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } } }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final int httpPort, socketPort;
    private SocketIOServer socket;
    private String base;
    private long seq = 100;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final Map<String, Item> playlistVideos = new LinkedHashMap<>();
    final Map<String, Item> watchLater = new LinkedHashMap<>();
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final Map<String, Stream> streams = new LinkedHashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final List<Map<String, String>> supportMessages = new ArrayList<>();
    final List<Map<String, Object>> categories = new ArrayList<>(), intro = new ArrayList<>(), reasons = new ArrayList<>(),
            audioCategories = new ArrayList<>(), songs = new ArrayList<>(), radio = new ArrayList<>(), videoChannels = new ArrayList<>(),
            helpVideos = new ArrayList<>();
    String versionName = "1.0";
    User guest;

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 9092);
        server.start();
        System.out.println("Voxo backend stand-in on " + server.url() + " (socket.io port " + server.socketPort + ")");
    }

    public BackendServer(int httpPort, int socketPort) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    public synchronized BackendServer start() throws IOException {
        System.setProperty("sun.net.httpserver.nodelay", "true"); // else each small reply waits on a delayed ACK
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        socket.addEventListener("send_comment", Map.class, (client, data, ack) -> relay(data));
        socket.start();
        return this;
    }

    /** Base URL of the REST API, ending with "/" (what the app reads from voxo.api.url). */
    public String url() { return base; }

    /** The last OTP generated for a user, found by user id, e-mail or mobile number (with or without country code). */
    public synchronized String lastOtp(String key) {
        for (User u : users.values())
            if (key.equals(u.id) || key.equalsIgnoreCase(u.email) || key.equals(u.mobile) || key.equals(u.countryCode + u.mobile)) return u.otp;
        return null;
    }

    /** The messages sent through "contact", oldest first. */
    public synchronized List<Map<String, String>> supportMessages() { return new ArrayList<>(supportMessages); }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        String pic = base + "files/placeholder.png";
        files.put("placeholder.png", part("image/png", placeholderPng()));
        files.put("silence.wav", part("audio/wav", silenceWav()));
        for (String c : new String[]{"Music", "Comedy", "Dance", "Sports", "Education"})
            categories.add(obj("_id", id(), "name", c, "icon", pic));
        categories.add(obj("_id", "5d8df6cd8495c922c2962763", "name", "Entertainment", "icon", pic)); // ShareYoutubeVideoScreen's links
        intro.add(obj("title", "Share your videos", "description", "Post videos and pictures on the Voxo wall.", "image", pic));
        intro.add(obj("title", "Show your talent", "description", "Record a talent clip with a song and let people vote.", "image", pic));
        intro.add(obj("title", "Go live", "description", "Stream live to your subscribers and chat with them.", "image", pic));
        for (String r : new String[]{"Spam or misleading", "Violent content", "Hateful content", "Sexual content"})
            reasons.add(obj("id", id(), "name", r));
        for (String a : new String[]{"Pop", "Classical", "Hip hop"}) {
            String cat = id();
            audioCategories.add(obj("id", cat, "name", a, "image", pic));
            for (int i = 1; i <= 3; i++)
                songs.add(obj("category_id", cat, "image_url", pic, "name", a + " track " + i, "description", a + " sample " + i,
                        "audioLength", String.valueOf(20 * i), "audioUrl", base + "files/silence.wav"));
        }
        for (int i = 1; i <= 3; i++) {
            radio.add(obj("title", "Voxo Radio " + i, "description", "Radio station " + i, "thumbnail", pic, "contentUrl", base + "files/silence.wav"));
            videoChannels.add(obj("title", "Voxo TV " + i, "description", "Video channel " + i, "thumbnail", pic, "contentUrl", base + "media/tv" + i + ".m3u8"));
            helpVideos.add(obj("thumbnail", pic, "title", "Help video " + i, "description", new String[]{"Uploading a video", "Recording a talent", "Going live"}[i - 1],
                    "hls", base + "media/help" + i + ".m3u8"));
        }
        guest = newUser();
        guest.name = "Guest";
        guest.email = "guest@voxo.local";
        guest.password = "guest1234";
        guest.registered = 1;
        guest.emailVerified = 1;
        guest.registeredType = 1;
        channels.get(guest.channelId).name = guest.name;
    }

    private static byte[] placeholderPng() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3F51B5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(image, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static byte[] silenceWav() {
        int n = 8000; // one second, 8 kHz, 8-bit mono
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/")) {
                Part file;
                synchronized (this) { file = files.get(path.substring(6)); }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, file.type, file.data);
                return;
            }
            Req r = read(ex, path);
            Object reply;
            synchronized (this) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s*", "").trim();
                r.me = token.isEmpty() ? null : users.values().stream().filter(u -> token.equals(u.token) && !u.deactivated).findFirst().orElse(null);
                reply = !OPEN.contains(path) && r.me == null ? UNAUTHORIZED : route(r);
            }
            if (reply == UNAUTHORIZED) send(ex, 401, "application/json", gson.toJson(fail("Unauthorized")).getBytes(StandardCharsets.UTF_8));
            else if (reply == null) send(ex, 404, "application/json", gson.toJson(fail("No such path: " + path)).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(fail(e.toString())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Req read(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.f);
        if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else form(new String(body, StandardCharsets.UTF_8), r.f);
        String tz = r.s("timezone");
        r.tz = TimeZone.getTimeZone(tz.isEmpty() ? "UTC" : tz);
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past "\r\n" (or "--" on the last delimiter)
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            p.name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            p.filename = headers.matches("(?is).*filename=\".*") ? headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1") : null;
            p.type = headers.matches("(?is).*content-type:.*") ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "text/plain";
            if (p.filename != null) r.files.put(p.name, p);
            else r.f.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> m = obj("status", true, "message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    static Map<String, Object> fail(String message) { return obj("status", false, "message", message); }

    /** One page (page_count, from 0) of a list; an empty page is a false status, as the app reads the end of a list. */
    static Map<String, Object> page(Req r, List<?> all) {
        int from = Math.max(0, r.i("page_count")) * PAGE;
        if (from >= all.size()) return fail(r.i("page_count") == 0 ? "No data found" : "No more data");
        return ok("Data found", all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private String id() { return String.valueOf(++seq); }

    private static Part part(String type, byte[] data) {
        Part p = new Part();
        p.type = type;
        p.data = data;
        return p;
    }

    /** Keeps an uploaded part and returns the URL that serves it back. */
    private String store(Part p) {
        String key = id() + "_" + (p.filename == null || p.filename.isEmpty() ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(key, p);
        return base + "files/" + key;
    }

    static String date(long millis, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat("EE, MMM dd, yyyy hh:mm a", Locale.ENGLISH);
        f.setTimeZone(tz);
        return f.format(new Date(millis));
    }

    /**
     * The four-digit code is only stored on the user, where verify/otp checks it and lastOtp()
     * reads it; no SMS or mail carries it anywhere, whatever the reply message says.
     */
    private String otp(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        return u.otp;
    }

    private User newUser() {
        User u = new User();
        u.id = id();
        users.put(u.id, u);
        Channel c = new Channel();
        c.id = id();
        c.userId = u.id;
        c.updatedAt = System.currentTimeMillis();
        channels.put(c.id, c);
        u.channelId = c.id;
        return u;
    }

    private Map<String, Object> userJson(User u) {
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
        return obj("_id", u.id, "name", u.name, "email", u.email, "profile_pic", u.pic, "country_code", u.countryCode,
                "mobile_number", u.mobile, "dob", u.dob, "channel_id", u.channelId, "registered", u.registered,
                "email_verified", u.emailVerified, "registered_type", u.registeredType, "auth_token", u.token);
    }

    private User userByEmail(String email) {
        return users.values().stream().filter(u -> !email.isEmpty() && email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private String name(String userId) { User u = users.get(userId); return u == null || u.deactivated ? "" : u.name; }

    private String pic(String userId) { User u = users.get(userId); return u == null ? "" : u.pic; }

    private String category(String id) {
        return categories.stream().filter(c -> c.get("_id").equals(id)).map(c -> (String) c.get("name")).findFirst().orElse("");
    }

    private String channelPic(Channel c) { return c.wallPic.isEmpty() ? pic(c.userId) : c.wallPic; }

    /** Copies profile fields from the request (text or file part) onto the user and its default channel. */
    private void applyProfile(User u, Req r) {
        if (r.files.containsKey("profile_pic")) u.pic = store(r.files.get("profile_pic"));
        else if (r.f.containsKey("profile_pic") && !r.s("profile_pic").isEmpty()) u.pic = r.s("profile_pic");
        for (String k : new String[]{"name", "email", "country_code", "mobile_number", "dob", "password"}) {
            if (!r.f.containsKey(k)) continue;
            String v = r.s(k);
            switch (k) {
                case "name": u.name = v; break;
                case "email": u.email = v; break;
                case "country_code": u.countryCode = v; break;
                case "mobile_number": u.mobile = v; break;
                case "dob": u.dob = v; break;
                default: u.password = v;
            }
        }
        if (!r.s("registered_type").isEmpty()) u.registeredType = r.i("registered_type");
        Channel c = channels.get(u.channelId);
        c.name = u.name;
        c.email = u.email;
        c.mobile = u.mobile;
        c.updatedAt = System.currentTimeMillis();
    }

    private boolean visible(Post p, String viewer) {
        User owner = users.get(p.userId);
        return p.published && owner != null && !owner.deactivated && !p.hiddenFor.contains(viewer) && !p.reports.containsKey(viewer);
    }

    private List<Map<String, Object>> feed(Req r, Predicate<Post> which, Comparator<Post> order) {
        String viewer = r.me.id; // user_id is the profile looked at in user/videos and user/talent
        return posts.values().stream().filter(p -> visible(p, viewer)).filter(which).sorted(order)
                .map(p -> postJson(p, viewer, r.tz)).collect(Collectors.toList());
    }

    static final Comparator<Post> NEWEST = Comparator.comparingLong((Post p) -> p.createdAt).thenComparing(p -> Long.parseLong(p.id)).reversed();

    private Map<String, Object> postJson(Post p, String viewer, TimeZone tz) {
        return obj("_id", p.id, "content_type", p.contentType, "content_url", p.contentUrl, "thumbnail", p.thumbnail, "title", p.title,
                "description", p.description, "user_id", p.userId, "user_name", name(p.userId), "user_profile_pic", pic(p.userId),
                "channel_id", p.channelId, "category_id", p.categoryId, "category", category(p.categoryId), "created_at", date(p.createdAt, tz),
                "views", p.views, "like_counts", p.likes.size(), "comment_counts", comments.values().stream().filter(c -> c.postId.equals(p.id)).count(),
                "like_status", p.likes.contains(viewer) ? 1 : 0, "video_height", p.height, "video_width", p.width);
    }

    /** The same post under SinglePostDetailModel's key names. */
    private Map<String, Object> detailJson(Post p, String viewer, TimeZone tz) {
        Map<String, Object> m = postJson(p, viewer, tz);
        return obj("id", p.id, "title", p.title, "description", p.description, "contentType", p.contentType, "contentUrl", p.contentUrl,
                "thumbnail", p.thumbnail, "userId", p.userId, "userName", m.get("user_name"), "userProfilePic", m.get("user_profile_pic"),
                "channelId", p.channelId, "createdAt", m.get("created_at"), "views", p.views, "likeCounts", m.get("like_counts"),
                "commentCounts", m.get("comment_counts"), "likeStatus", m.get("like_status"));
    }

    private Map<String, Object> channelJson(Channel c, TimeZone tz) {
        return obj("id", c.id, "user_id", c.userId, "name", c.name, "profilePic", channelPic(c),
                "subscriber", subs.values().stream().filter(s -> s.channelId.equals(c.id)).count(), "category", category(c.categoryId),
                "updatedAt", date(c.updatedAt, tz));
    }

    private void notify(String to, String from, String postId, String message) {
        if (to == null || to.equals(from)) return;
        Note n = new Note();
        n.id = id();
        n.userId = to;
        n.senderId = from;
        n.postId = postId;
        n.message = name(from) + " " + message;
        n.createdAt = System.currentTimeMillis();
        notes.put(n.id, n);
    }

    private Post fillPost(Post p, Req r) {
        for (String k : new String[]{"user_id", "category_id", "title", "description", "location", "lat", "lng", "channel_id", "height", "width"}) {
            if (!r.f.containsKey(k)) continue;
            String v = r.s(k);
            switch (k) {
                case "user_id": p.userId = v; break;
                case "category_id": p.categoryId = v; break;
                case "title": p.title = v; break;
                case "description": p.description = v; break;
                case "location": p.location = v; break;
                case "lat": p.lat = v; break;
                case "lng": p.lng = v; break;
                case "channel_id": p.channelId = v; break;
                case "height": p.height = v; break;
                default: p.width = v;
            }
        }
        if (p.channelId.isEmpty() && users.containsKey(p.userId)) p.channelId = users.get(p.userId).channelId;
        return p;
    }

    /** A new post from the uploaded file part ("content", or the first file sent). */
    private Post upload(Req r) {
        Part file = r.files.getOrDefault("content", r.files.values().stream().findFirst().orElse(null));
        if (file == null) return null;
        Post p = new Post();
        p.id = id();
        p.createdAt = System.currentTimeMillis();
        p.contentType = r.s("content_type").isEmpty() ? "video" : r.s("content_type");
        p.contentUrl = store(file);
        // No frame is taken from an uploaded video: a non-image post gets the shared placeholder
        // picture as its thumbnail.
        p.thumbnail = file.type.startsWith("image/") || p.contentType.equals("image") ? p.contentUrl : base + "files/placeholder.png";
        posts.put(p.id, p);
        return fillPost(p, r);
    }

    // ---------------------------------------------------------------- the API

    private Object route(Req r) {
        User me = r.me;
        switch (r.path) {
            // ---- accounts
            case "login": {
                if (r.f.containsKey("email") || r.f.containsKey("password")) return emailLogin(r);
                if (r.s("mobile_number").isEmpty()) return fail("Mobile number is required");
                User u = users.values().stream().filter(x -> x.mobile.equals(r.s("mobile_number")) && x.countryCode.equals(r.s("country_code")))
                        .findFirst().orElse(null);
                if (u == null) {
                    u = newUser();
                    u.countryCode = r.s("country_code");
                    u.mobile = r.s("mobile_number");
                    u.registeredType = r.i("registered_type");
                    channels.get(u.channelId).mobile = u.mobile;
                }
                if (u.deactivated) return fail("This account has been deactivated");
                otp(u);
                return ok("OTP has been sent to your mobile number", userJson(u));
            }
            case "login/default/user": return emailLogin(r);
            case "get/default/user": return ok("Default user", obj("id", guest.id, "email", guest.email, "password", guest.password));
            case "register": {
                if (r.s("email").isEmpty() || r.s("password").isEmpty()) return fail("Email and password are required");
                if (userByEmail(r.s("email")) != null) return fail("This email is already registered");
                User u = newUser();
                applyProfile(u, r);
                u.registered = 1;
                otp(u);
                return ok("Registered. Verify the OTP sent to your email", userJson(u));
            }
            case "google/login": case "facebook/login": {
                boolean google = r.path.startsWith("google");
                String key = r.s(google ? "google_id" : "facebook_id");
                if (key.isEmpty()) return fail("Social id is required");
                User u = users.values().stream().filter(x -> key.equals(google ? x.googleId : x.facebookId)).findFirst()
                        .orElse(userByEmail(r.s("email")));
                if (u == null) {
                    u = newUser();
                    u.registeredType = google ? 3 : 2;
                    applyProfile(u, r);
                    u.emailVerified = u.email.isEmpty() ? 0 : 1;
                }
                if (u.deactivated) return fail("This account has been deactivated");
                if (google) u.googleId = key; else u.facebookId = key;
                return ok("Logged in", userJson(u));
            }
            case "verify/otp": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                if (u.otp.isEmpty() || !u.otp.equals(r.s("otp").trim())) return fail("Invalid OTP");
                u.otp = "";
                u.emailVerified = 1;
                return ok("OTP verified", userJson(u));
            }
            case "resend/otp": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                otp(u);
                return ok("OTP has been sent again", null);
            }
            case "forgot/password": {
                User u = userByEmail(r.s("email"));
                if (u == null || u.deactivated) return fail("This email is not registered");
                otp(u);
                return ok("OTP has been sent to your email", obj("_id", u.id));
            }
            case "reset/password": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                if (r.s("password").isEmpty()) return fail("Password is required");
                u.password = r.s("password");
                return ok("Password has been reset", obj());
            }
            case "change/password": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                if (!u.password.equals(r.s("old_password"))) return fail("Old password is incorrect");
                u.password = r.s("new_password");
                return ok("Password has been changed", obj());
            }
            case "update/user": case "edit/profile": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                User other = userByEmail(r.s("email"));
                if (other != null && other != u) return fail("This email is already registered");
                applyProfile(u, r);
                u.registered = 1;
                Map<String, Object> json = userJson(u);
                if (r.path.equals("edit/profile")) // EditProfileModel's own key names
                    json = obj("name", u.name, "email", u.email, "profilePic", u.pic, "mobileNumber", u.mobile, "dob", u.dob,
                            "authToken", u.token, "channel_id", u.channelId, "registered", u.registered, "registeredType", u.registeredType);
                return ok("Profile updated", json);
            }
            case "deactivate/account": {
                User u = users.get(r.s("user_id"));
                if (u == null) return fail("User not found");
                u.deactivated = true;
                u.token = "";
                return ok("Account deactivated", obj());
            }
            case "contact": {
                if (r.s("message").isBlank()) return fail("Message is required");
                supportMessages.add(Map.of("user_id", r.s("user_id"), "name", r.s("name"), "email", r.s("email"),
                        "mobile_number", r.s("mobile_number"), "message", r.s("message")));
                return ok("Your message has been sent to support", obj());
            }
            // ---- fixed lists
            case "categories": return ok("Categories", categories);
            case "get/introduction": return ok("Introduction", intro);
            case "get/version/code": return obj("status", true, "message", "Version", "versionName", versionName);
            case "report/type/list": return page(r, reasons);
            case "help/videos": return page(r, helpVideos);
            case "audio/categories/list": return page(r, audioCategories);
            case "talent/audio/list": return page(r, songs.stream().filter(s -> r.s("category_id").isEmpty() || s.get("category_id").equals(r.s("category_id")))
                    .collect(Collectors.toList()));
            case "stream/list": return page(r, "radio_link".equals(r.s("content_type")) ? radio : videoChannels);
            // ---- channels and subscriptions
            case "create/channel": {
                if (r.s("name").isBlank()) return fail("Channel name is required");
                if (!users.containsKey(r.s("user_id"))) return fail("User not found");
                Channel c = new Channel();
                c.id = id();
                c.userId = r.s("user_id");
                c.name = r.s("name");
                c.email = r.s("email");
                c.mobile = r.s("mobile_number");
                c.description = r.s("description");
                c.categoryId = r.s("category_id");
                c.state = r.s("state");
                c.lat = r.s("lat");
                c.lng = r.s("lng");
                c.wallPic = r.files.containsKey("profile_pic") ? store(r.files.get("profile_pic")) : r.s("profile_pic");
                c.updatedAt = System.currentTimeMillis();
                channels.put(c.id, c);
                return ok("Channel created successfully", null);
            }
            case "channel/detail": {
                Channel c = channels.get(r.s("channel_id"));
                if (c == null) return fail("Channel not found");
                Sub s = subs.values().stream().filter(x -> x.channelId.equals(c.id) && x.userId.equals(r.s("user_id"))).findFirst().orElse(null);
                return ok("Channel detail", obj("wallPic", c.wallPic, "profilePic", pic(c.userId).isEmpty() ? c.wallPic : pic(c.userId),
                        "name", c.name, "email", c.email, "mobileNumber", c.mobile,
                        "subscriber_count", subs.values().stream().filter(x -> x.channelId.equals(c.id)).count(),
                        "subscription_id", s == null ? "" : s.id, "subscribe_status", s == null ? 0 : 1));
            }
            case "user/channel/list": return page(r, channels.values().stream().filter(c -> c.userId.equals(r.s("user_id")))
                    .map(c -> channelJson(c, r.tz)).collect(Collectors.toList()));
            case "subscribe": {
                Channel c = channels.get(r.s("channel_id"));
                if (c == null) return fail("Channel not found");
                if (c.userId.equals(r.s("user_id"))) return fail("You cannot subscribe to your own channel");
                if (subs.values().stream().anyMatch(x -> x.channelId.equals(c.id) && x.userId.equals(r.s("user_id")))) return fail("Already subscribed");
                Sub s = new Sub();
                s.id = id();
                s.userId = r.s("user_id");
                s.channelId = c.id;
                subs.put(s.id, s);
                return ok("Subscribed", obj("id", s.id));
            }
            case "unsubscribe": return subs.remove(r.s("subscribe_id")) == null ? fail("Subscription not found") : ok("Unsubscribed", obj());
            case "subscriber/list": return page(r, subs.values().stream().filter(s -> s.channelId.equals(r.s("channel_id")))
                    .map(s -> obj("name", name(s.userId), "userProfilePic", pic(s.userId))).collect(Collectors.toList()));
            case "my/subscription/list": return page(r, subs.values().stream().filter(s -> s.userId.equals(r.s("user_id")) && channels.containsKey(s.channelId))
                    .map(s -> obj("id", s.id, "channelId", s.channelId, "channelName", channels.get(s.channelId).name,
                            "channelPic", channelPic(channels.get(s.channelId)))).collect(Collectors.toList()));
            // ---- posts
            case "upload_video": {
                Post p = upload(r);
                return p == null ? fail("No file was uploaded") : ok("File uploaded", obj("id", p.id));
            }
            case "upload/video": {
                if (!users.containsKey(r.s("user_id"))) return fail("User not found");
                Post p = upload(r);
                if (p == null) return fail("No file was uploaded");
                p.published = true;
                return ok("Post uploaded successfully", null);
            }
            case "update/post": {
                Post p = posts.get(r.s("video_id"));
                if (p == null) return fail("Uploaded file not found");
                if (!users.containsKey(r.s("user_id"))) return fail("User not found");
                fillPost(p, r).published = true;
                return ok("Post uploaded successfully", null);
            }
            case "upload/youtube": {
                if (r.s("content").isEmpty()) return fail("Link is required");
                Post p = new Post();
                p.id = id();
                p.createdAt = System.currentTimeMillis();
                p.contentType = r.s("content_type");
                p.contentUrl = r.s("content");
                String[] parts = p.contentUrl.split("voxo%#%thumb");
                p.thumbnail = parts.length > 1 ? parts[1] : base + "files/placeholder.png";
                r.f.put("user_id", r.s("app_users_id"));
                fillPost(p, r).published = true;
                posts.put(p.id, p);
                return ok("Post uploaded successfully", obj("id", p.id));
            }
            // Nothing is drawn on the video here: the reply reports success whenever the post id
            // exists, and the stored file is left as it was.
            case "ffmpeg/watermark": return posts.containsKey(r.s("video_id")) ? ok("Watermark added", null) : fail("Video not found");
            case "download/video": {
                Post p = posts.get(r.s("video_id"));
                if (p == null || !p.contentUrl.startsWith(base)) return fail("This video cannot be downloaded");
                // The link handed back is the same files/ URL the post already plays from; no
                // separate download copy is made.
                return ok("Download link", obj("download_url", p.contentUrl));
            }
            case "home": return page(r, feed(r, p -> !p.contentType.equals("talent"), NEWEST));
            case "talent": return page(r, feed(r, p -> p.contentType.equals("talent"), NEWEST));
            case "trending": return page(r, feed(r, p -> !p.contentType.equals("talent") && (r.s("cat_id").isEmpty() || p.categoryId.equals(r.s("cat_id"))),
                    Comparator.comparingInt((Post p) -> p.views + p.likes.size()).reversed().thenComparing(NEWEST)));
            case "related/videos": return page(r, feed(r, p -> !p.id.equals(r.s("video_id")) && (r.s("cat_id").isEmpty() || p.categoryId.equals(r.s("cat_id")))
                    && (r.s("content_type").isEmpty() || p.contentType.equals(r.s("content_type"))), NEWEST));
            case "channel/posts": return page(r, feed(r, p -> p.channelId.equals(r.s("channel_id"))
                    && (r.s("content_type").equals("talent") == p.contentType.equals("talent")), NEWEST));
            case "user/videos": return page(r, feed(r, p -> p.userId.equals(r.s("user_id")) && !p.contentType.equals("talent"), NEWEST));
            case "user/talent": return page(r, feed(r, p -> p.userId.equals(r.s("user_id")) && p.contentType.equals("talent"), NEWEST));
            case "post/detail": {
                Post p = posts.get(r.s("post_id"));
                if (p == null || !visible(p, r.s("user_id"))) return fail("This post is no longer available");
                return ok("Post detail", List.of(detailJson(p, r.s("user_id"), r.tz)));
            }
            case "view": {
                Post p = posts.get(r.s("post_id"));
                if (p == null) return fail("Post not found");
                p.views++;
                return ok("Viewed", obj("status", 1, "created_at", date(System.currentTimeMillis(), r.tz), "_id", id(),
                        "app_users_id", r.s("user_id"), "video_id", p.id, "__v", 0));
            }
            case "like": case "dislike": {
                Post p = posts.get(r.s("video_id"));
                if (p == null) return fail("Post not found");
                if (r.path.equals("dislike")) return p.likes.remove(r.s("user_id")) ? ok("Disliked", obj()) : fail("Post is not liked");
                if (!p.likes.add(r.s("user_id"))) return fail("Already liked");
                notify(p.userId, r.s("user_id"), p.id, "liked your post");
                return ok("Liked", obj());
            }
            case "hide/video": {
                Post p = posts.get(r.s("video_id"));
                if (p == null) return fail("Post not found");
                p.hiddenFor.add(r.s("user_id"));
                return ok("Post hidden", obj());
            }
            case "report": {
                Post p = posts.get(r.s("post_id"));
                if (p == null) return fail("Post not found");
                if (reasons.stream().noneMatch(x -> x.get("id").equals(r.s("report_type_id")))) return fail("Choose a reason");
                if (p.reports.containsKey(r.s("user_id"))) return fail("You have already reported this post");
                p.reports.put(r.s("user_id"), r.s("report_type_id"));
                return ok("Post reported", obj());
            }
            case "delete/video": {
                Post p = posts.get(r.s("video_id"));
                if (p == null) return fail("Post not found");
                if (!p.userId.equals(me.id)) return fail("You can delete only your own posts");
                posts.remove(p.id);
                comments.values().removeIf(c -> c.postId.equals(p.id));
                return ok("Post deleted", obj());
            }
            // ---- comments
            case "comment": {
                Post p = posts.get(r.s("video_id"));
                if (p == null) return fail("Post not found");
                if (r.s("message").isBlank()) return fail("Comment is empty");
                Comment parent = r.i("comment_type") == 1 ? comments.get(r.s("reply_comment_id")) : null;
                if (r.i("comment_type") == 1 && parent == null) return fail("Comment not found");
                Comment c = new Comment();
                c.id = id();
                c.postId = p.id;
                c.userId = r.s("user_id");
                c.parentId = parent == null ? "" : parent.id;
                c.message = r.s("message");
                c.createdAt = System.currentTimeMillis();
                comments.put(c.id, c);
                if (parent == null) notify(p.userId, c.userId, p.id, "commented on your post");
                else notify(parent.userId, c.userId, p.id, "replied to your comment");
                return ok("Comment posted", obj("_id", c.id, "message", c.message, "created_at", date(c.createdAt, r.tz),
                        "name", name(c.userId), "profile_pic", pic(c.userId)));
            }
            case "comment/listing": case "comment/reply/listing": {
                boolean replies = r.path.startsWith("comment/reply");
                List<Comment> list = comments.values().stream().filter(c -> replies ? c.parentId.equals(r.s("comment_id"))
                        : c.parentId.isEmpty() && c.postId.equals(r.s("post_id"))).collect(Collectors.toList());
                if (!replies) Collections.reverse(list);
                return page(r, list.stream().map(c -> obj("_id", c.id, "comment", c.message, "created_at", date(c.createdAt, r.tz),
                        "name", name(c.userId), "profile_pic", pic(c.userId))).collect(Collectors.toList()));
            }
            // ---- watch later and playlists
            case "watch/later": {
                if (!posts.containsKey(r.s("post_id"))) return fail("Post not found");
                if (watchLater.values().stream().anyMatch(w -> w.ownerId.equals(r.s("user_id")) && w.postId.equals(r.s("post_id"))))
                    return fail("Already added to watch later");
                Item w = item(r.s("user_id"), r.s("post_id"), "");
                watchLater.put(w.id, w);
                return ok("Added to watch later", obj());
            }
            case "watch/later/list": return page(r, watchLater.values().stream().filter(w -> w.ownerId.equals(r.s("user_id")))
                    .sorted(Comparator.comparingLong((Item w) -> w.createdAt).reversed()).map(w -> {
                        Post p = posts.getOrDefault(w.postId, new Post());
                        return obj("id", w.id, "content", p.contentUrl, "content_type", p.contentType, "thumbnail", p.thumbnail, "title", p.title,
                                "description", p.description, "userName", name(p.userId), "createdAt", date(p.createdAt, r.tz), "views", p.views);
                    }).collect(Collectors.toList()));
            case "delete/video/watchlater": return watchLater.remove(r.s("watch_later_id")) == null ? fail("Not in watch later") : ok("Removed from watch later", obj());
            case "create/playlist": {
                if (r.s("name").isBlank()) return fail("Playlist name is required");
                if (playlists.values().stream().anyMatch(p -> p.userId.equals(r.s("user_id")) && p.name.equalsIgnoreCase(r.s("name"))))
                    return fail("A playlist with this name already exists");
                Playlist p = new Playlist();
                p.id = id();
                p.userId = r.s("user_id");
                p.name = r.s("name");
                playlists.put(p.id, p);
                return ok("Playlist created", null);
            }
            case "playlist/list": return page(r, playlists.values().stream().filter(p -> p.userId.equals(r.s("user_id"))).map(p -> {
                List<Item> items = playlistVideos.values().stream().filter(i -> i.ownerId.equals(p.id)).collect(Collectors.toList());
                return obj("id", p.id, "name", p.name, "thumbnail", items.isEmpty() ? "" : items.get(items.size() - 1).thumb, "videoCount", items.size());
            }).collect(Collectors.toList()));
            case "add/video/playlist": {
                if (!playlists.containsKey(r.s("play_list_id"))) return fail("Playlist not found");
                if (!posts.containsKey(r.s("post_id"))) return fail("Post not found");
                if (playlistVideos.values().stream().anyMatch(i -> i.ownerId.equals(r.s("play_list_id")) && i.postId.equals(r.s("post_id"))))
                    return fail("Already added to this playlist");
                Item i = item(r.s("play_list_id"), r.s("post_id"), r.s("video_thumbnail"));
                playlistVideos.put(i.id, i);
                return ok("Added to playlist", obj());
            }
            case "playlist/video/list": return page(r, playlistVideos.values().stream().filter(i -> i.ownerId.equals(r.s("play_list_id"))).map(i -> {
                Post p = posts.getOrDefault(i.postId, new Post());
                return obj("id", i.id, "videoUrl", p.contentUrl, "thumbnail", i.thumb.isEmpty() ? p.thumbnail : i.thumb, "videoTitle", p.title,
                        "description", p.description, "userName", name(p.userId), "createdAt", date(p.createdAt, r.tz), "views", p.views);
            }).collect(Collectors.toList()));
            case "delete/playlist/video": return playlistVideos.remove(r.s("playlist_video_id")) == null ? fail("Video not found in playlist") : ok("Removed from playlist", obj());
            case "delete/playlist": {
                if (playlists.remove(r.s("play_list_id")) == null) return fail("Playlist not found");
                playlistVideos.values().removeIf(i -> i.ownerId.equals(r.s("play_list_id")));
                return ok("Playlist deleted", obj());
            }
            // ---- notifications
            case "notification/count": return ok("Count", obj("count", notes.values().stream().filter(n -> n.userId.equals(r.s("user_id")) && !n.hidden && n.seen == 0).count()));
            case "notification/list": return page(r, notes.values().stream().filter(n -> n.userId.equals(r.s("user_id")) && !n.hidden)
                    .sorted(Comparator.comparingLong((Note n) -> Long.parseLong(n.id)).reversed())
                    .map(n -> obj("id", n.id, "post_id", n.postId, "message", n.message, "senderProfilePic", pic(n.senderId),
                            "createdAt", date(n.createdAt, r.tz), "seen_status", n.seen)).collect(Collectors.toList()));
            case "change/notification/status": case "hide/notification": {
                Note n = notes.get(r.s("notification_id"));
                if (n == null) return fail("Notification not found");
                if (r.path.startsWith("hide")) n.hidden = true; else n.seen = 1;
                return ok("Notification updated", obj());
            }
            // ---- search
            case "search": {
                String key = r.s("search_key").toLowerCase(Locale.ROOT);
                String type = r.s("content_type");
                if (type.equals("channel")) return page(r, channels.values().stream().filter(c -> c.name.toLowerCase(Locale.ROOT).contains(key)
                        && users.containsKey(c.userId) && !users.get(c.userId).deactivated).map(c -> channelJson(c, r.tz)).collect(Collectors.toList()));
                return page(r, feed(r, p -> type.equals("category") ? (p.contentType.equals("video") || p.contentType.equals("image"))
                        && category(p.categoryId).toLowerCase(Locale.ROOT).contains(key)
                        : contentMatches(type, p.contentType) && (p.title + " " + p.description).toLowerCase(Locale.ROOT).contains(key), NEWEST));
            }
            case "search/list": {
                String key = r.s("search_key").toLowerCase(Locale.ROOT);
                String type = r.s("content_type");
                List<String> names = type.equals("channel") ? channels.values().stream().map(c -> c.name).collect(Collectors.toList())
                        : type.equals("category") ? categories.stream().map(c -> (String) c.get("name")).collect(Collectors.toList())
                        : posts.values().stream().filter(p -> visible(p, r.s("user_id")) && contentMatches(type, p.contentType)).map(p -> p.title).collect(Collectors.toList());
                List<Map<String, Object>> found = names.stream().filter(n -> !n.isEmpty() && n.toLowerCase(Locale.ROOT).contains(key)).distinct()
                        .limit(PAGE).map(n -> obj("title", n)).collect(Collectors.toList());
                return found.isEmpty() ? fail("No suggestions") : ok("Suggestions", found);
            }
            // ---- live streaming
            case "start/live/streaming": {
                if (r.s("live_streaming_id").isEmpty()) return fail("Stream name is required");
                Stream s = new Stream();
                s.id = id();
                s.name = r.s("live_streaming_id");
                s.userId = r.s("user_id");
                s.createdAt = System.currentTimeMillis();
                streams.put(s.name, s);
                return ok("Streaming started", obj("id", s.id, "liveStreamingId", s.name));
            }
            case "live/streaming/list": return page(r, streams.values().stream().sorted(Comparator.comparingLong((Stream s) -> s.createdAt).reversed()
                    .thenComparing(s -> s.status)).map(s -> obj("username", name(s.userId), "userPic", pic(s.userId), "thumbnail", s.thumbnail,
                    "status", s.status, "created_at", date(s.createdAt, r.tz), "hlsUrl", base + "live/" + s.name + ".m3u8",
                    "liveStremingId", s.name)).collect(Collectors.toList()));
            default: return stream(r);
        }
    }

    private Object stream(Req r) {
        Stream s = streams.get(r.s("live_streaming_id"));
        switch (r.path) {
            case "join/live/streaming": case "leave/live/streaming": case "stop/live/streaming": case "streaming/view/count":
            case "get/streaming/comment": case "get/new/comments": case "comment/live/streaming": case "make/live/thumbnail":
                if (s == null) return fail("Stream not found");
                break;
            default: return null;
        }
        switch (r.path) {
            case "join/live/streaming":
                if (s.status == 1) return fail("This live stream has ended");
                s.viewers.add(r.s("user_id"));
                return ok("Joined", obj("status", 1, "created_at", date(System.currentTimeMillis(), r.tz), "_id", id(),
                        "app_users_id", r.s("user_id"), "live_streaming_id", s.name, "__v", 0));
            case "leave/live/streaming": return s.viewers.remove(r.s("user_id")) ? ok("Left", obj()) : fail("Not watching this stream");
            case "stop/live/streaming":
                s.status = 1;
                s.viewers.clear();
                return ok("Streaming stopped", obj());
            case "streaming/view/count": return ok("Views", obj("count", s.viewers.size()));
            case "make/live/thumbnail":
                // No picture is taken from the stream: the thumbnail is always the shared
                // placeholder.
                s.thumbnail = base + "files/placeholder.png";
                return ok("Thumbnail created", obj());
            case "comment/live/streaming": {
                if (r.s("message").isBlank()) return fail("Comment is empty");
                Comment c = streamComment(s, r.s("user_id"), name(r.s("user_id")), pic(r.s("user_id")), r.s("message"));
                socket.getBroadcastOperations().sendEvent(s.name, commentEvent(c));
                return ok("Comment sent", obj("message", c.message, "createdAt", date(c.createdAt, r.tz)));
            }
            default: { // get/streaming/comment (all) and get/new/comments (those this user has not fetched yet)
                boolean fresh = r.path.equals("get/new/comments");
                int from = fresh ? s.read.getOrDefault(r.s("user_id"), s.comments.size()) : 0;
                s.read.put(r.s("user_id"), s.comments.size());
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = s.comments.size() - 1; i >= from; i--) {
                    Comment c = s.comments.get(i);
                    if (!fresh || !c.userId.equals(r.s("user_id")))
                        list.add(obj("message", c.message, "user_id", c.userId, "name", c.name, "userPicture", c.pic, "updatedAt", date(c.createdAt, r.tz)));
                }
                return list.isEmpty() ? fail("No comments") : ok("Comments", list);
            }
        }
    }

    private Item item(String ownerId, String postId, String thumb) {
        Item i = new Item();
        i.id = id();
        i.ownerId = ownerId;
        i.postId = postId;
        i.thumb = thumb;
        i.createdAt = System.currentTimeMillis();
        return i;
    }

    static boolean contentMatches(String asked, String type) {
        return asked.isEmpty() || asked.equals(type);
    }

    private Map<String, Object> emailLogin(Req r) {
        User u = userByEmail(r.s("email"));
        if (u == null || !u.password.equals(r.s("password"))) return fail("Invalid email or password");
        if (u.deactivated) return fail("This account has been deactivated");
        if (u.emailVerified == 0) otp(u);
        return ok("Logged in", userJson(u));
    }

    private Comment streamComment(Stream s, String userId, String name, String pic, String message) {
        Comment c = new Comment();
        c.id = id();
        c.postId = s.name;
        c.userId = userId;
        c.name = name;
        c.pic = pic;
        c.message = message;
        c.createdAt = System.currentTimeMillis();
        s.comments.add(c);
        return c;
    }

    private static Map<String, Object> commentEvent(Comment c) {
        return obj("message", c.message, "user_id", c.userId, "username", c.name, "user_pic", c.pic,
                "updated_at", date(c.createdAt, TimeZone.getDefault()), "live_streaming_id", c.postId);
    }

    /** socket.io "send_comment" from a viewer: kept with the stream and sent to everyone listening on the stream's event. */
    private void relay(Map<?, ?> data) {
        String stream = Objects.toString(data.get("live_streaming_id"), "");
        Comment c;
        synchronized (this) {
            Stream s = streams.get(stream);
            if (s == null || s.status == 1) return;
            c = streamComment(s, Objects.toString(data.get("user_id"), ""), Objects.toString(data.get("username"), ""),
                    Objects.toString(data.get("user_pic"), ""), Objects.toString(data.get("message"), ""));
        }
        Map<String, Object> event = commentEvent(c);
        String tz = Objects.toString(data.get("timezone"), "");
        if (!tz.isEmpty()) event.put("updated_at", date(c.createdAt, TimeZone.getTimeZone(tz)));
        socket.getBroadcastOperations().sendEvent(stream, event);
    }
}
