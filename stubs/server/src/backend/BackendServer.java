// Stand-in for the school's backend: an in-memory HTTP server answering index.php?r=<route> for every
// host (reached through the JVM proxy settings), with the app's JSON envelope, a session cookie and
// uploads served back. Its data starts from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {
    static final String FILE_HOST = "http://www.school-portal.example";
    static final int NOT_LOGGED_IN = 7001, BAD_LOGIN = 7020;
    private static final Pattern SESSION = Pattern.compile("PHPSESSID=([^;\\s]+)"),
            NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    interface Route { Object run(Req q) throws Exception; }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class Upload {
        final String name;
        final byte[] data;
        Upload(String name, byte[] data) { this.name = name; this.data = data; }
    }

    /** One request: its parameters (query, form or multipart text parts) and files. */
    final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String session;

        String p(String k) { return params.get(k); }

        /** The logged-in user's row, from the session cookie. */
        Map<String, Object> me() {
            Integer id = sessions.get(session);
            if (id == null) throw new Fail(NOT_LOGGED_IN, "not logged in");
            return find("users", "id", id);
        }
    }

    private final HttpServer http;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    private BackendServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map.Entry<String, Object> t : ((Map<String, Object>) Json.parse(seed.replace("\"TODAY", "\"" + today))).entrySet())
            if (t.getValue() instanceof List)
                for (Object row : (List<Object>) t.getValue()) insert(t.getKey(), (Map<String, Object>) row);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("backend stand-in listening on port " + s.port());
    }

    // ---- the routes: content returned is sent with errcode 0; throw Fail for an error code ----

    private void routes() {
        routes.put("Customs/customs/login-a-h", q -> {
            Map<String, Object> u = find("users", "phone", q.p("phone"));
            if (u == null || q.p("cat_default_id") != null && !q.p("cat_default_id").equals(String.valueOf(u.get("cat_default_id")))
                    || !passwordMd5(u).equalsIgnoreCase(String.valueOf(q.p("password"))))
                throw new Fail(BAD_LOGIN, "no such user or wrong password");
            q.session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(q.session, ((Number) u.get("id")).intValue());
            return user(u);
        });
        routes.put("Schools/schools/getteachergroupinfo-a", q -> {
            Map<String, Object> me = q.me(), c = new LinkedHashMap<>();
            c.put("parent_list", users(where("users", "class_id", me.get("class_id")), 209));
            c.put("master_list", users(where("users", "school_id", me.get("school_id")), 207));
            for (String t : new String[]{"course", "eat", "lession", "outdoor", "sleep"})
                c.put(t + "_tag_list", pick(where("tags", "type", t), "id", "name"));
            c.put("grade_info", pick(find("grades", "id", me.get("class_id")), "id", "code", "name", "school_id", "teacher_id"));
            c.put("school_info", pick(find("schools", "id", me.get("school_id")), "id", "name", "address", "tel", "phone",
                    "master_id", "code", "createtime", "starttime", "endtime", "deleted", "out", "passed"));
            return c;
        });
        routes.put("Apkversion/apkversion/apkinfo", q -> pick(find("app_versions", "role", q.p("role")),
                "primary_version", "sub_version", "url", "describe", "ismust_update"));
        routes.put("Pic/pic/upload", q -> { q.me(); return save(q.files.get("images")); });

        // -- home: articles, photos, replies --
        routes.put("Articles/articles/arti", q -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> a : pageOf(classArticles(q.me().get("class_id"), KIND_ARTICLE), q, 20)) r.add(article(a));
            return r;
        });
        Route detail = q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("id"));
            if (!me.get("id").equals(a.get("author_id")) && where("article_stats", "article_id", a.get("id")).stream()
                    .noneMatch(s -> me.get("id").equals(s.get("user_id")))) {
                insert("article_stats", articleRow("article_id", a.get("id"), "user_id", me.get("id"), "user_name", me.get("name_zh"),
                        "type", "read", "createtime", timestamp()));
                a.put("view_times", (a.get("view_times") instanceof Number ? ((Number) a.get("view_times")).intValue() : 0) + 1);
            }
            Map<String, Object> r = article(a);
            List<Object> atts = new ArrayList<>();
            for (Map<String, Object> i : where("article_atts", "article_id", a.get("id"))) atts.add(new LinkedHashMap<>(i));
            r.put("att_list", atts);
            return r;
        };
        routes.put("Articles/articles/artidetail", detail);
        routes.put("Articles/articles/mondetail", detail);
        routes.put("Articles/articles/termdetail", detail);
        routes.put("Articles/articles/delete", q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("id"));
            if (!me.get("id").equals(a.get("author_id"))) throw new Fail(NOT_AUTHOR, "only the author may delete it");
            for (String t : new String[]{"article_atts", "article_replies", "article_stats"}) removeArticleRows(t, "article_id", a.get("id"));
            removeArticleRows("articles", "id", a.get("id"));
            return null;
        });
        routes.put("Articles/articles/addar", q -> addArticle(q, KIND_ARTICLE));
        routes.put("Articles/articles/addhigh", q -> addArticle(q, KIND_PHOTO));
        routes.put("Articles/articles/mul-upload", q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("article_id"));
            if (!me.get("id").equals(a.get("author_id"))) throw new Fail(NOT_AUTHOR, "only the author may add photos");
            if (q.files.get("images") == null) throw new Fail(MISSING_FIELD, "no image");
            return addArticleImage(a, q.files.get("images"));
        });
        routes.put("Articles/articles/reply-list", q -> {
            Map<String, Object> a = existingArticle(q.p("id"));
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> r : pageOf(where("article_replies", "article_id", a.get("id")).stream()
                    .filter(r -> ((Number) r.get("link_id")).intValue() == 0).collect(Collectors.toList()), q, 20)) {
                Map<String, Object> m = articleReply(r);
                List<Object> sub = new ArrayList<>();
                for (Map<String, Object> c : where("article_replies", "link_id", r.get("id"))) sub.add(articleReply(c));
                m.put("reply_list", sub);
                l.add(m);
            }
            return l;
        });
        routes.put("Articles/articles/article-reply", q -> addReply(q, existingArticle(q.p("article_id")), 0, q.p("article_id")));
        routes.put("Articles/articles/reply-reply", q -> {
            Map<String, Object> a = existingArticle(q.p("article_id")), to = find("article_replies", "id", q.p("id"));
            if (to == null || !a.get("id").equals(to.get("article_id"))) throw new Fail(NO_SUCH_ARTICLE, "no such reply");
            return addReply(q, a, ((Number) to.get("id")).intValue(), q.p("reply_id"));
        });
        routes.put("Articles/arstats/getlist", q -> {
            q.me();
            List<Map<String, Object>> l = where("article_stats", "article_id", existingArticle(q.p("id")).get("id"));
            Collections.reverse(l);
            return pick(pageOf(l, q, 20), "user_name", "createtime");
        });
        routes.put("Articles/articles/getreplybyid", q -> {
            Map<String, Object> me = q.me();
            List<Object> l = new ArrayList<>();
            for (String id : new LinkedHashSet<>(Arrays.asList(String.valueOf(q.p("id")).split(",")))) {
                Map<String, Object> a = find("articles", "id", id.trim());
                if (a == null || !me.get("id").equals(a.get("author_id"))) continue;
                for (Map<String, Object> r : where("article_replies", "article_id", a.get("id")))
                    if (!me.get("id").equals(r.get("repliers_id"))) {
                        Map<String, Object> m = articleRow("m_id", a.get("id"), "contents", r.get("contents"));
                        m.put("sender_name", find("users", "id", r.get("repliers_id")).get("name_zh"));
                        m.put("reciever_name", find("users", "id", r.get("reply_id")).get("name_zh"));
                        l.add(0, m);
                    }
            }
            return l;
        });

        // -- evaluations and red flowers --
        routes.put("Redfl/redfl/getuserfl", q -> {
            q.me();
            int gold = 0;
            List<Map<String, Object>> l = where("flowers", "receiver_id", q.p("id"));
            for (Map<String, Object> f : l) if (isGold(f)) gold++;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("rf", l.size() - gold);
            c.put("gf", gold);
            return c;
        });
        routes.put("Redfl/redfl/getfldetail", q -> {
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> f : flowersOf(q.p("id")))
                if (flowerTime(f).startsWith(DAY.format(new Date()))) l.add(flower(f));
            return l;
        });
        routes.put("Redfl/redfl/getflist", q -> {
            q.me();
            List<Map<String, Object>> days = new ArrayList<>();
            String today = DAY.format(new Date());
            List<Map<String, Object>> fs = flowersOf(q.p("id"));
            for (int i = fs.size() - 1; i >= 0; i--) {
                String day = flowerTime(fs.get(i)).substring(0, 10);
                if (day.compareTo(today) >= 0) continue;
                if (days.isEmpty() || !day.equals(days.get(days.size() - 1).get("createtime"))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("receiver_id", fs.get(i).get("receiver_id"));
                    d.put("createtime", day);
                    d.put("rf", 0);
                    d.put("gf", 0);
                    days.add(d);
                }
                days.get(days.size() - 1).merge(isGold(fs.get(i)) ? "gf" : "rf", 1, (a, b) -> (Integer) a + (Integer) b);
            }
            return page(days, q.p("page"), 10);
        });
        routes.put("Articles/articles/addmoneva", q -> addEvaluation(q, "month", MONTH_EVALUATION));
        routes.put("Articles/articles/addtermeva", q -> addEvaluation(q, "term", TERM_EVALUATION));
        routes.put("Articles/articles/moneva", q -> evaluations(q, MONTH_EVALUATION, "month"));
        routes.put("Articles/articles/termeva", q -> evaluations(q, TERM_EVALUATION, "term"));
        // the home part's route (any article: its author deletes it), put here only when that part has none

        // -- daily life: menu, homework, growth album, day summary --
        routes.put("Articles/articles/food", q -> cook(q.me(), q.p("date")));
        routes.put("Homework/homework/get", q -> {
            q.me();
            for (Map<String, Object> h : where("homeworks", "class_id", q.p("class_id")))
                if (h.get("date").equals(q.p("day"))) return h;
            return null;
        });
        routes.put("Homework/homework/get-byid", q -> homework(q));
        routes.put("Homework/reply/list", q -> {
            q.me();
            return pageOf(where("homework_replies", "homework_id", q.p("homework_id")), q, 10);
        });
        routes.put("Homework/homework/create", q -> {
            Map<String, Object> me = q.me(), h = new LinkedHashMap<>();
            h.put("class_id", me.get("class_id"));
            h.put("author_id", me.get("id"));
            h.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            h.put("content", q.p("text"));
            h.put("images", new ArrayList<>());
            h = award(me.get("id"), 227, insert("homeworks", h), h.get("content"));
            addPics(h, q);
            return h.get("id");
        });
        routes.put("Homework/homework/edit", q -> {
            homework(q).put("content", q.p("text"));
            return "ok";
        });
        routes.put("Homework/homework/add-pic", q -> { addPics(homework(q), q); return "ok"; });
        routes.put("Homework/homework/del-pic", q -> {
            if (!((List<?>) homework(q).get("images")).removeIf(i -> String.valueOf(((Map<?, ?>) i).get("id")).equals(q.p("pic_id"))))
                throw new Fail(404, "no such picture");
            return "ok";
        });
        routes.put("Articles/articles/moment2", q -> {
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : pageOf(classArticles(q.p("class_id"), KIND_PHOTO), q, 20)) l.add(grow(a));
            return l;
        });
        routes.put("Articles/articles/day-summary2", q -> {
            Map<String, Object> s = new LinkedHashMap<>(), me = q.me();
            String c = q.p("class_id"), d = q.p("date");
            Map<String, Object> practice = latestTag(c, d, 228, null), homework = null;
            for (Map<String, Object> h : where("homeworks", "class_id", c)) if (h.get("date").equals(d)) homework = h;
            s.put("eat", dayTag(c, d, 181));
            s.put("lessons", tagText(latestTag(c, d, 227, null)));
            s.put("homework", practice != null || homework == null ? tagText(practice) : homework.get("content"));
            s.put("sleep", dayTag(c, d, 185));
            s.put("outdoor", dayTag(c, d, 202));
            Object cook = cook(me, d);
            s.put("cook_book", cook == null ? new LinkedHashMap<>() : cook);
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> a : classArticles(c, KIND_PHOTO))
                if (String.valueOf(a.get("createtime")).startsWith(d)) photos.addAll(photos(a));
            s.put("att_list", photos);
            return s;
        });
        routes.put("Customs/customs/getlifelable", q -> {
            q.me();
            Map<String, Object> t = new LinkedHashMap<>(), c = latestTag(q.p("class_id"), q.p("date"), Integer.parseInt(q.p("lable")), null);
            t.put("class", c == null ? new LinkedHashMap<>() : pick(c, "custom_id", "daily_contents"));
            t.put("custom", pick(childTags(q.p("class_id"), q.p("date"), Integer.parseInt(q.p("lable"))), "custom_id", "daily_contents"));
            return t;
        });
        routes.put("Articles/articles/add-pingjia3", q -> {
            Map<String, Object> me = q.me(), t = new LinkedHashMap<>();
            List<String> lessons = new ArrayList<>();
            for (int i = 0; q.p("content[" + i + "]") != null; i++) lessons.add(q.p("content[" + i + "]"));
            t.put("class_id", me.get("class_id"));
            t.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            t.put("daily_type_id", Integer.parseInt(q.p("daily_type_id")));
            t.put("custom_id", q.p("custom_id") == null ? null : Integer.parseInt(q.p("custom_id")));
            t.put("daily_contents", q.p("content") != null ? q.p("content") : String.join(",", lessons));
            t.put("author_id", me.get("id"));
            return insert("day_tags", t).get("id");
        });
        routes.put("Articles/articles/addatshare", q -> {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("att_id", Integer.parseInt(q.p("id")));
            s.put("user_id", q.me().get("id"));
            s.put("createtime", timestamp());
            return insert("shares", s).get("id");
        });

        // -- notices and surveys --
        routes.put("Notes/notes/getnote", q -> {
            Map<String, Object> me = q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> n : rows("notes"))
                if (sameValue(me.get("class_id"), n.get("for_someone_id")) || sameValue(me.get("id"), n.get("author_id")))
                    l.add(n);
            l.sort(NEWEST_FIRST);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> n : pageOf(l, q, 10)) page.add(note(n));
            return page;
        });
        routes.put("Notes/notes/addnote", q -> {
            Map<String, Object> me = q.me(), n = pick(new HashMap<String, Object>(q.params), "title", "contents", "for_someone_id", "a_p_id", "note_type_id", "obj_id");
            String end = String.valueOf(q.p("endtime"));
            if (q.p("contents") == null || q.p("contents").trim().isEmpty()) throw new Fail(BAD_PARAMETER, "a notice needs content");
            if (!end.matches("\\d{4}-\\d{2}-\\d{2}") || end.compareTo(timestamp().substring(0, 10)) <= 0)
                throw new Fail(BAD_PARAMETER, "the deadline must be after today");
            n.put("starttime", q.p("starttime") + " 00:00:00");
            n.put("endtime", end + " 23:59:59");
            n.put("author_id", me.get("id"));
            n.put("cus_p", 0);
            n.put("sys_p", 0);
            n.put("createtime", timestamp());
            return String.valueOf(award(q.me().get("id"), 252, insert("notes", n), n.get("title")).get("id"));
        });
        routes.put("Notes/notes/notedetail", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("id"));
            if (!sameValue(me.get("id"), n.get("author_id")) && !viewed(n, me)) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("note_id", n.get("id"));
                v.put("user_id", me.get("id"));
                v.put("createtime", timestamp());
                insert("note_views", v);
            }
            return note(n);
        });
        routes.put("Notes/notes/getuserforview", q -> {
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> v : pageOf(where("note_views", "note_id", noteOf(q.p("id")).get("id")), q, 10)) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("user_name", find("users", "id", v.get("user_id")).get("name_zh"));
                s.put("time", v.get("createtime"));
                l.add(s);
            }
            return l;
        });
        routes.put("Notes/notes/reply", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("note_id"));
            String c = String.valueOf(q.p("contents"));
            if (q.p("contents") == null || c.isEmpty() || c.length() > 300) throw new Fail(BAD_PARAMETER, "a reply has 1 to 300 characters");
            if (timestamp().compareTo(String.valueOf(n.get("endtime"))) > 0) throw new Fail(BAD_PARAMETER, "the deadline of this notice is over");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("note_id", n.get("id"));
            r.put("contents", c);
            r.put("sender_id", me.get("id"));
            r.put("receiver_id", q.p("receiver_id") == null ? n.get("author_id") : Integer.valueOf(q.p("receiver_id")));
            r.put("link_id", q.p("link_id") == null ? 0 : Integer.valueOf(q.p("link_id")));
            for (Map<String, Object> o : where("note_replies", "note_id", n.get("id")))
                if (sameValue(o.get("sender_id"), me.get("id")) && sameValue(o.get("contents"), c) && sameValue(o.get("link_id"), r.get("link_id")))
                    throw new Fail(DUPLICATE_REPLY, "this reply was already sent");
            r.put("cus_p", 0);
            r.put("sys_p", 0);
            r.put("createtime", timestamp());
            return String.valueOf(insert("note_replies", r).get("id"));
        });
        routes.put("Notes/notes/getreply", q -> {
            q.me();
            List<Map<String, Object>> all = where("note_replies", "note_id", noteOf(q.p("note_id")).get("id")), top = new ArrayList<>();
            for (Map<String, Object> r : all) if (sameValue(r.get("link_id"), 0)) top.add(r);
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : pageOf(top, q, 10)) {
                l.add(noteReply(t));
                for (Map<String, Object> r : all) if (sameValue(t.get("id"), r.get("link_id"))) l.add(noteReply(r));
            }
            return l;
        });
        routes.put("Notes/notes/del", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("id"));
            if (!sameValue(me.get("id"), n.get("author_id"))) throw new Fail(BAD_PARAMETER, "only the author deletes a notice");
            tables.get("notes").remove(n);
            for (String t : new String[]{"note_replies", "note_views"})
                tables.getOrDefault(t, new ArrayList<>()).removeIf(r -> sameValue(n.get("id"), r.get("note_id")));
            return "ok";
        });
        routes.put("Vote/vote/getvotelist", q -> {
            Map<String, Object> me = q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> s : where("surveys", "school_id", me.get("school_id"))) l.add(s);
            l.sort(NEWEST_FIRST);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> s : pageOf(l, q, 10)) page.add(survey(s));
            return page;
        });
        routes.put("Vote/vote/getdetail", q -> { q.me(); return survey(surveyOf(q.p("id"))); });
        routes.put("Vote/vote/getsum", q -> {
            q.me();
            java.util.Set<Object> voters = new java.util.HashSet<>();
            for (Map<String, Object> v : where("survey_votes", "vote_id", surveyOf(q.p("vote_id")).get("id"))) voters.add(v.get("user_id"));
            return String.valueOf(voters.size());
        });
        routes.put("Vote/vote/checkuservote", q -> {
            q.me();
            List<Object> opt = new ArrayList<>();
            for (Map<String, Object> v : where("survey_votes", "vote_id", surveyOf(q.p("vote_id")).get("id")))
                if (sameValue(v.get("user_id"), q.p("user_id"))) opt.add(v.get("vote_opt_id"));
            if (opt.isEmpty()) opt.add(0);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("opt", opt);
            return c;
        });
        routes.put("Vote/vote/adduservoteopt", q -> {
            Map<String, Object> me = q.me(), s = surveyOf(q.p("vote_id")), v = new LinkedHashMap<>();
            boolean known = false;
            for (Object o : (List<?>) s.get("opt")) known |= sameValue(((Map<?, ?>) o).get("id"), q.p("vote_opt_id"));
            if (!known) throw new Fail(BAD_PARAMETER, "no such option");
            for (Map<String, Object> o : where("survey_votes", "vote_id", s.get("id")))
                if (sameValue(me.get("id"), o.get("user_id"))) throw new Fail(BAD_PARAMETER, "already voted");
            v.put("vote_id", s.get("id"));
            v.put("vote_opt_id", Integer.valueOf(q.p("vote_opt_id")));
            v.put("user_id", me.get("id"));
            v.put("yesno", Integer.valueOf(String.valueOf(q.p("yesno"))));
            v.put("createtime", timestamp());
            return String.valueOf(insert("survey_votes", v).get("id"));
        });

        // -- encouragements and thank-you letters --
        routes.put("Articles/articles/addpraise", q -> {
            Map<String, Object> me = q.me(), l = pick(new HashMap<String, Object>(q.params), "title", "contents");
            String c = String.valueOf(q.p("contents")), user = String.valueOf(q.p("user"));
            if (q.p("contents") == null || c.length() < 10 || c.length() > 100) throw new Fail(BAD_PARAMETER, "an encouragement has 10 to 100 characters");
            Map<String, Object> to = find("users", "id", user.substring(user.lastIndexOf('-') + 1));
            if (to == null) throw new Fail(BAD_PARAMETER, "no such user: " + user);
            for (Map<String, Object> o : where("likes", "receiver_id", to.get("id")))
                if (sameValue(o.get("author_id"), me.get("id")) && String.valueOf(o.get("createtime")).startsWith(timestamp().substring(0, 10)))
                    throw new Fail(SENT_TODAY, "本日您已发过鼓励，不能再发！");
            l.put("author_id", me.get("id"));
            l.put("receiver_id", to.get("id"));
            l.put("createtime", timestamp());
            List<Object> att = new ArrayList<>();
            l.put("att_list", att);
            Map<String, Object> row = award(me.get("id"), 225, insert("likes", l), l.get("title"));
            if (q.files.get("images") != null) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", 1);
                a.put("article_id", row.get("id"));
                a.put("url", save(q.files.get("images")));
                a.put("url_thumb", a.get("url"));
                att.add(a);
            }
            return String.valueOf(row.get("id"));
        });
        routes.put("Articles/articles/praisedetail-list", q -> {
            q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> r : rows("likes"))
                if (sameValue(r.get("receiver_id"), q.p("user_id")) || sameValue(r.get("author_id"), q.p("user_id"))) l.add(r);
            l.sort(NEWEST_FIRST);
            return letters(pageOf(l, q, 20));
        });
        routes.put("Articles/articles/praisedetail", q -> { q.me(); return letter(rowOf("likes", q.p("id"))); });
        routes.put("Articles/articles/letter", q -> {
            q.me();
            List<Map<String, Object>> l = where("thanks", "receiver_id", q.p("user_id"));
            l.sort(NEWEST_FIRST);
            return letters(pageOf(l, q, 20));
        });
        routes.put("Articles/articles/letterdetail", q -> { q.me(); return letter(rowOf("thanks", q.p("id"))); });

        // -- messages, contacts, chat, push --
        routes.put("Customs/customs/updatetoken-a", q -> {
            Map<String, Object> me = q.me();
            if (!String.valueOf(me.get("id")).equals(q.p("id"))) throw new Fail(NOT_LOGGED_IN, "not this user's session");
            me.put("token", q.p("token"));
            return null;
        });
        routes.put("Message/msgsendrecieve/getmsgrelationcustom-a", q -> {
            Object me = q.me().get("id");
            Map<String, Map<String, Object>> last = new LinkedHashMap<>();
            for (Map<String, Object> m : rows("messages")) {
                Object other = partner(m, me);
                if (other == null) continue;
                last.remove(String.valueOf(other));
                last.put(String.valueOf(other), m);
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("chat_user", user(find("users", "id", e.getKey())));
                r.put("msg_content", e.getValue().get("content"));
                r.put("time", e.getValue().get("time"));
                l.add(0, r);
            }
            return l;
        });
        routes.put("Message/msgsendrecieve/getmsgsr50list-a", q -> {
            Object me = q.me().get("id");
            List<Map<String, Object>> all = rows("messages");
            List<Object> l = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && l.size() < 50; i--) {
                Map<String, Object> m = all.get(i);
                if (!String.valueOf(partner(m, me)).equals(q.p("id"))) continue;
                Map<String, Object> r = pick(m, "id", "content", "time");
                r.put("chat_id", m.get("sender_id"));
                r.put("is_chat_msg", !String.valueOf(me).equals(String.valueOf(m.get("sender_id"))));
                l.add(r);
            }
            return l;
        });
        routes.put("Message/messages/sendmsg", q -> {
            Map<String, Object> me = q.me(), to = find("users", "id", q.p("reciever_id")), m = new LinkedHashMap<>();
            if (to == null) throw new Fail(NO_SUCH_RECEIVER, "no such receiver");
            m.put("sender_id", me.get("id"));
            m.put("reciever_id", to.get("id"));
            m.put("content", q.p("contents"));
            m.put("time", timestamp());
            return pick(insert("messages", m), "id");
        });

        // -- discover: rankings, ads, check-in, timetable, web pages --
        routes.put("Score/score/rankofteacher", q -> headRank(q.me()));
        routes.put("Score/score/rankofparent", q -> { q.me(); return headRank(find("users", "id", q.p("id"))); });
        routes.put("Score/score/rankoftlforsum", q -> ranking(q.me(), 208));
        routes.put("Score/score/rankofplforsum", q -> ranking(q.me(), 209));
        routes.put("Score/score/scoredetail", q -> {
            q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            String start = q.p("start") == null ? "" : q.p("start"), end = q.p("end") == null || q.p("end").isEmpty() ? "9999" : q.p("end");
            for (Map<String, Object> r : where("points", "user_id", q.p("id")))
                if (within(r, start, end)) l.add(r);
            l.sort((a, b) -> String.valueOf(b.get("createtime")).compareTo(String.valueOf(a.get("createtime"))));
            return pick(l, "id", "pri_type_id", "p_s_type_id", "sub_type_id", "createtime", "score", "coin", "related_id", "contents");
        });
        routes.put("Score/score/getdd", q -> {
            q.me();
            Map<String, Object> r = find("points", "id", q.p("id"));
            if (r == null) throw new Fail(NO_RELATED_ITEM, "no such points record");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", r.get("related_id"));
            return c;
        });
        routes.put("Articles/articles/highdetail", q -> {
            q.me();
            Map<String, Object> img = find("article_atts", "id", q.p("id"));
            if (img == null) throw new Fail(NO_RELATED_ITEM, "no such photo");
            return pick(img, "id", "createtime", "img_des", "url", "url_thumb", "author_id", "article_id");
        });
        routes.put("Redfl/redfl/getfldebyid", q -> {
            q.me();
            Map<String, Object> f = find("flowers", "id", q.p("id"));
            if (f == null) throw new Fail(NO_RELATED_ITEM, "no such flower");
            Map<String, Object> r = pick(f, "id", "author_id", "pri_type_id", "receiver_id", "createtime");
            r.put("author_name", name(f.get("author_id")));
            r.put("receiver_name", name(f.get("receiver_id")));
            return r;
        });
        routes.put("ZhaoSheng/zhaosheng/index", q -> ads("admissions", q.p("page")));
        routes.put("ZhaoPin/zhaopin/index", q -> ads("jobs", q.p("page")));
        routes.put("CheckIn/check-in/class", q -> {
            Map<String, Object> me = q.me(), c = new LinkedHashMap<>();
            List<Object> in = new ArrayList<>(), out = new ArrayList<>();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (Map<String, Object> u : where("users", "class_id", q.p("class_id"))) {
                if (((Number) u.get("cat_default_id")).intValue() != 209) continue;
                boolean checked = false;
                for (Map<String, Object> k : where("checkins", "stu_id", u.get("id")))
                    checked |= today.equals(k.get("date")) && (((Number) k.get("status")).intValue() == 1 || ((Number) k.get("status")).intValue() == 2);
                (checked ? in : out).add(user(u));
            }
            c.put("member_count", in.size() + out.size());
            c.put("real_count", in.size());
            c.put("check_list", in);
            c.put("uncheck_list", out);
            return c;
        });
        routes.put("CheckIn/check-in/student1", q -> {
            q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> k : where("checkins", "stu_id", q.p("stu_id")))
                if (String.valueOf(k.get("date")).startsWith(String.valueOf(q.p("month")).substring(0, 7))) l.add(k);
            return pick(l, "check_time", "status", "date");
        });
        routes.put("Course/course/table", q -> pick(where("courses", "class_id", q.me().get("class_id")), "id", "week", "type", "section", "name"));
        routes.put("Course/course/save", q -> {
            Map<String, Object> me = q.me(), c = find("courses", "id", q.p("id")), row = new LinkedHashMap<>();
            row.put("class_id", me.get("class_id"));
            for (String k : new String[]{"week", "type", "section"}) row.put(k, Integer.valueOf(q.p(k)));
            row.put("name", q.p("text"));
            if (c == null || !String.valueOf(c.get("class_id")).equals(String.valueOf(me.get("class_id")))) c = insert("courses", row);
            else c.putAll(row);
            return c.get("id");
        });

        // -- me: profile, password, school, favourites, address, settings --
        routes.put("user.homeschool.example Customs/customs/updatelogo-a", q -> {
            Map<String, Object> u = find("users", "id", q.p("id"));
            Upload logo = q.files.get("logo");
            if (u == null || logo == null) throw new Fail(MISSING_FIELD, "no such user or no logo");
            String path = "/headpic/h" + u.get("id") + ".jpg";
            Map<String, Object> f = find("files", "path", "/" + path);
            if (f == null) f = insert("files", new HashMap<>());
            f.put("path", "/" + path);
            f.put("data", logo.data);
            u.put("logo", path);
            return path;
        });
        routes.put("Customs/customs/checkandsetpd-a", q -> {
            Map<String, Object> u = find("users", "id", q.p("id"));
            if (u == null || !passwordMd5(u).equalsIgnoreCase(String.valueOf(q.p("former_pd"))) || q.p("new_pd") == null)
                throw new Fail(BAD_LOGIN, "wrong password");
            u.remove("password");
            u.put("password_md5", q.p("new_pd").toLowerCase());
            return null;
        });
        routes.put("Articles/articles/add-fav", q -> {
            Object me = q.me().get("id");
            Map<String, Object> img = find("article_atts", "id", q.p("article_att_id")), a = find("articles", "id", q.p("article_id"));
            if (img == null || a == null || !a.get("id").equals(img.get("article_id"))) throw new Fail(NO_CONTENT, "no such picture");
            for (Map<String, Object> f : where("favorites", "user_id", me))
                if (String.valueOf(f.get("article_att_id")).equals(q.p("article_att_id"))) return f.get("id");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user_id", me);
            f.put("article_id", a.get("id"));
            f.put("article_att_id", img.get("id"));
            f.put("url", fullUrl(img.get("url")));
            f.put("thumb", fullUrl(img.get("url_thumb") != null ? img.get("url_thumb") : img.get("url")));
            f.put("name", a.get("title"));
            f.put("desc", img.get("img_des"));
            f.put("time", timestamp());
            return insert("favorites", f).get("id");
        });
        routes.put("Articles/articles/fav-pic", q -> {
            List<Map<String, Object>> l = where("favorites", "user_id", q.me().get("id"));
            java.util.Collections.reverse(l);
            return pick(page(l, q.p("page"), 10), "url", "thumb", "name", "desc", "time");
        });
        routes.put("www.kinderlink.example Shipping/shipping/get", q -> {
            List<Map<String, Object>> l = rows("addresses");
            return l.isEmpty() ? new LinkedHashMap<>() : pick(l.get(l.size() - 1), ADDRESS);
        });
        routes.put("www.kinderlink.example Shipping/shipping/save", q -> {
            Map<String, Object> a = new LinkedHashMap<>();
            for (String k : ADDRESS) a.put(k, q.p(k) == null ? "" : q.p(k));
            for (String k : new String[]{"shipping_address", "mobile", "username"})
                if (String.valueOf(a.get(k)).trim().isEmpty()) throw new Fail(MISSING_FIELD, k + " is required");
            List<Map<String, Object>> l = rows("addresses");
            if (l.isEmpty()) insert("addresses", a);
            else l.get(l.size() - 1).putAll(a);
            return null;
        });

        // -- the Bluetooth wand --
        routes.put("Customs/customs/getcusbyf", q -> {
            Map<String, Object> u = q.p("val") == null || q.p("val").isEmpty() ? null : find("users", q.p("field"), q.p("val"));
            return u == null ? null : user(u);
        });
        routes.put("Customs/customs/getprop", q -> {
            q.me();
            return String.valueOf(customsRow(q).get(q.p("field")));
        });
        routes.put("Customs/customs/edit", q -> {
            q.me();
            customsRow(q).put(q.p("field"), q.p("val"));
            return null;
        });
        // PasswordDialog checks the password through Customs/customs/checkandsetpd-a, among the me routes above
        routes.put("Redfl/redfl/addrf", q -> {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("receiver_id", Integer.parseInt(q.p("receiver_id")));
            f.put("author_id", Integer.parseInt(q.p("author_id")));
            f.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new SimpleDateFormat("y-M-d H:m:s").parse(q.p("createtime"))));
            f.put("pri_type_id", Integer.parseInt(q.p("pri_type_id")));
            q.me();
            if (f.get("receiver_id").equals(0)) throw new Fail(7036, "the card holds no student id");
            Map<String, Object> child = find("users", "id", f.get("receiver_id"));
            if (child == null || !"209".equals(String.valueOf(child.get("cat_default_id")))) throw new Fail(NO_SUCH_USER, "no such student");
            // a gold flower: one a day from a teacher to a child
            for (Map<String, Object> o : where("flowers", "receiver_id", f.get("receiver_id")))
                if (isGold(f) && isGold(o)
                        && String.valueOf(o.get("author_id")).equals(String.valueOf(f.get("author_id")))
                        && String.valueOf(o.get("createtime")).startsWith(((String) f.get("createtime")).substring(0, 10)))
                    throw new Fail(9002, "one gold flower a day");
            return award(f.get("author_id"), (Integer) f.get("pri_type_id"), insert("flowers", f), child.get("name_zh")).get("id");
        });
    }

    private Map<String, Object> user(Map<String, Object> u) {
        Map<String, Object> r = pick(u, "id", "school_id");
        r.put("school_name", find("schools", "id", u.get("school_id")).get("name"));
        r.put("class_id", u.get("class_id"));
        Map<String, Object> g = find("grades", "id", u.get("class_id"));
        r.put("class_name", g == null ? "" : g.get("name"));
        r.putAll(pick(u, "cat_default_id", "name_zh"));
        r.put("password", passwordMd5(u));
        r.putAll(pick(u, "phone", "logo", "isscansend", "isout", "rftoken", "token"));
        return r;
    }

    private List<Object> users(List<Map<String, Object>> rows, int role) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : rows) if (role == ((Number) u.get("cat_default_id")).intValue()) l.add(user(u));
        return l;
    }

    // -- helpers of the home routes --
    static final int KIND_ARTICLE = 73, KIND_PHOTO = 222, NO_SUCH_ARTICLE = 7063, NOT_AUTHOR = 7064, DUPLICATE_REPLY = 7101;


    static Map<String, Object> articleRow(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }


    Map<String, Object> existingArticle(String id) {
        Map<String, Object> a = find("articles", "id", id);
        if (a == null) throw new Fail(NO_SUCH_ARTICLE, "no such article");
        return a;
    }

    /** An article as the app reads it: its columns, its author and its first photo as thumb. */
    Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>(a), u = find("users", "id", a.get("author_id"));
        r.put("author_name", u.get("name_zh"));
        r.put("author_role_id", u.get("cat_default_id"));
        Map<String, Object> img = find("article_atts", "article_id", a.get("id"));
        if (img != null) r.put("thumb", img.get("url_thumb"));
        return r;
    }

    /** addar and addhigh: title, contents, role, sub_type_id and class or user as sent; the first photo as images. */
    Object addArticle(Req q, int kind) {
        Map<String, Object> me = q.me();
        for (String k : new String[]{"title", "contents"})
            if (q.p(k) == null || q.p(k).isEmpty()) throw new Fail(MISSING_FIELD, "no " + k);
        if (q.p("class") == null && q.p("user") == null) throw new Fail(MISSING_FIELD, "no receiver");
        Map<String, Object> a = insert("articles", articleRow("title", q.p("title"), "contents", q.p("contents"), "role", Integer.valueOf(q.p("role")),
                "sub_type_id", Integer.valueOf(q.p("sub_type_id")), "class", q.p("class"), "user", q.p("user"), "article_type_id", kind,
                "author_id", me.get("id"), "class_id", me.get("class_id"), "createtime", timestamp(), "view_times", 0, "cus_p", 0, "sys_p", 0));
        if (q.files.get("images") != null) addArticleImage(a, q.files.get("images"));
        Map<String, Object> photo = find("article_atts", "article_id", a.get("id"));
        award(me.get("id"), kind, kind == KIND_PHOTO && photo != null ? photo : a, q.p("title"));
        return a.get("id");
    }

    String addArticleImage(Map<String, Object> a, Upload f) {
        String url = save(f);
        insert("article_atts", articleRow("article_id", a.get("id"), "url", url, "url_thumb", url, "img_des", "", "createtime", timestamp(),
                "author_id", a.get("author_id"), "cus_p", 0, "sys_p", 0));
        return url;
    }

    /** A reply of 1 to 300 characters; the same text again from the same user in the same place is errcode 7101. */
    Object addReply(Req q, Map<String, Object> a, int linkId, Object toUser) {
        Map<String, Object> me = q.me();
        String text = q.p("content") == null ? "" : q.p("content").trim();
        if (text.isEmpty() || text.length() > 300) throw new Fail(MISSING_FIELD, "a reply has 1 to 300 characters");
        for (Map<String, Object> r : where("article_replies", "article_id", a.get("id")))
            if (me.get("id").equals(r.get("repliers_id")) && text.equals(r.get("contents")) && linkId == ((Number) r.get("link_id")).intValue())
                throw new Fail(DUPLICATE_REPLY, "already replied");
        Object to = linkId == 0 ? a.get("author_id") : Integer.valueOf(String.valueOf(toUser));
        if (find("users", "id", to) == null) throw new Fail(NO_SUCH_ARTICLE, "no such user");
        return insert("article_replies", articleRow("article_id", a.get("id"), "link_id", linkId, "contents", text, "createtime", timestamp(),
                "reply_id", to, "repliers_id", me.get("id"), "cus_p", 0, "sys_p", 0)).get("id");
    }

    Map<String, Object> articleReply(Map<String, Object> r) {
        Map<String, Object> m = pick(r, "id", "article_id", "link_id", "contents", "createtime", "reply_id"),
                to = find("users", "id", r.get("reply_id")), from = find("users", "id", r.get("repliers_id"));
        m.put("reply_name", to.get("name_zh"));
        m.put("reply_role_id", to.get("cat_default_id"));
        m.put("repliers_id", from.get("id"));
        m.put("repliers_name", from.get("name_zh"));
        m.put("repliers_role_id", from.get("cat_default_id"));
        m.putAll(pick(r, "cus_p", "sys_p"));
        return m;
    }

    synchronized void removeArticleRows(String table, String key, Object value) {
        tables.getOrDefault(table, new ArrayList<>()).removeIf(r -> String.valueOf(r.get(key)).equals(String.valueOf(value)));
    }

    // -- helpers of the evaluations routes --

    /** Article types of the monthly evaluations and term summaries (their push and score types), the gold flower's type,
     *  and the error for a child or an article that is not the teacher's. */
    static final int MONTH_EVALUATION = 75, TERM_EVALUATION = 229, GOLD_FLOWER = 248, NOT_YOURS = 7063;
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private static boolean isGold(Map<String, Object> f) {
        return String.valueOf(GOLD_FLOWER).equals(String.valueOf(f.get("pri_type_id")));
    }

    /** A flower's time as yyyy-MM-dd HH:mm:ss; the wand writes it unpadded, e.g. 2024-3-5 9:07:00. */
    private static String flowerTime(Map<String, Object> f) {
        String t = String.valueOf(f.get("createtime")).trim();
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat(t.contains(":") ? "y-M-d H:m:s" : "y-M-d").parse(t));
        } catch (java.text.ParseException e) {
            return t;
        }
    }

    /** The flowers a child got, oldest first. */
    private List<Map<String, Object>> flowersOf(String childId) {
        List<Map<String, Object>> l = where("flowers", "receiver_id", childId);
        l.sort((a, b) -> flowerTime(a).compareTo(flowerTime(b)));
        return l;
    }

    private Map<String, Object> flower(Map<String, Object> f) {
        Map<String, Object> r = pick(f, "id", "author_id");
        Map<String, Object> author = find("users", "id", f.get("author_id")), child = find("users", "id", f.get("receiver_id"));
        r.put("author_name", author == null ? "" : author.get("name_zh"));
        r.put("pri_type_id", Integer.valueOf(String.valueOf(f.get("pri_type_id"))));
        r.put("receiver_id", f.get("receiver_id"));
        r.put("receiver_name", child == null ? "" : child.get("name_zh"));
        r.put("createtime", flowerTime(f));
        return r;
    }

    /** The children an article is sent to: user is "schoolId-classId-id,id,…". */
    private static List<String> receivers(Map<String, Object> a) {
        String[] to = String.valueOf(a.get("user")).split("-", 3);
        return java.util.Arrays.asList(to[to.length - 1].split(","));
    }

    /** A monthly evaluation or term summary is kept as an article of its type, with the period as sent. */
    private Object addEvaluation(Req q, String period, int type) {
        Map<String, Object> me = q.me(), a = new LinkedHashMap<>();
        for (String k : new String[]{"title", "contents", "user", period}) a.put(k, q.p(k));
        a.put("role", Integer.valueOf(q.p("role")));
        a.put("sub_type_id", Integer.valueOf(q.p("sub_type_id")));
        a.put("article_type_id", type);
        a.put("class_id", me.get("class_id"));
        a.put("author_id", me.get("id"));
        a.put("author_name", me.get("name_zh"));
        a.put("author_role_id", me.get("cat_default_id"));
        a.put("createtime", timestamp());
        a.put("view_times", 0);
        a.put("cus_p", 0);
        a.put("sys_p", 0);
        List<String> names = new ArrayList<>();
        for (String id : receivers(a)) {
            Map<String, Object> child = find("users", "id", id);
            if (child == null || !String.valueOf(child.get("class_id")).equals(String.valueOf(me.get("class_id"))))
                throw new Fail(NOT_YOURS, "no such child in your class: " + id);
            names.add(String.valueOf(child.get("name_zh")));
        }
        a.put("stu_name", String.join(",", names));
        return String.valueOf(award(me.get("id"), ((Number) a.get("article_type_id")).intValue(), insert("articles", a), a.get("title")).get("id"));
    }

    /** A child's monthly evaluations or term summaries, newest first, 10 a page. */
    private Object evaluations(Req q, int type, String period) {
        q.me();
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : where("articles", "article_type_id", type))
            if (receivers(a).contains(q.p("user_id")))
                l.add(0, pick(a, "id", "title", "contents", "createtime", "author_id", "author_name", "author_role_id",
                        "article_type_id", period, "stu_name", "view_times"));
        return page(l, q.p("page"), 10);
    }

    // -- helpers of the daily life routes --

    /** The menu of the user's school for a day, or null. */
    private Object cook(Map<String, Object> me, String date) {
        for (Map<String, Object> c : where("cooks", "school_id", me.get("school_id")))
            if (c.get("date").equals(date)) return pick(c, "breakfast", "addone", "lunch", "addtwo", "dinner");
        return null;
    }

    /** The articles of one kind (KIND_ARTICLE, KIND_PHOTO) of a class, newest first. */
    private List<Map<String, Object>> classArticles(Object classId, int kind) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : where("articles", "class_id", classId))
            if (String.valueOf(kind).equals(String.valueOf(a.get("article_type_id")))) l.add(0, a);
        return l;
    }

    /** The photos of an article as the app reads them. */
    private List<Object> photos(Map<String, Object> a) {
        return pick(where("article_atts", "article_id", a.get("id")),
                "id", "article_id", "img_des", "url", "url_thumb", "createtime", "author_id", "cus_p", "sys_p");
    }

    /** A class photo post as the growth album reads it: title, date and its photos. */
    private Map<String, Object> grow(Map<String, Object> a) {
        Map<String, Object> g = pick(a, "id", "title");
        g.put("date", String.valueOf(a.get("createtime")).substring(0, 10));
        g.put("att_list", photos(a));
        return g;
    }

    /** The homework of the request's homework_id, in the teacher's class. */
    private Map<String, Object> homework(Req q) {
        Map<String, Object> h = find("homeworks", "id", q.p("homework_id"));
        if (h == null || !String.valueOf(h.get("class_id")).equals(String.valueOf(q.me().get("class_id"))))
            throw new Fail(404, "no such homework");
        return h;
    }

    /** Adds the request's pic_urls[i] to the homework's images, each with an id of its own. */
    @SuppressWarnings("unchecked")
    private void addPics(Map<String, Object> h, Req q) {
        List<Object> images = (List<Object>) h.get("images");
        for (int i = 0; q.p("pic_urls[" + i + "]") != null; i++) {
            int id = 1;
            for (Object o : images) id = Math.max(id, ((Number) ((Map<?, ?>) o).get("id")).intValue() + 1);
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("id", id);
            image.put("url", q.p("pic_urls[" + i + "]"));
            images.add(image);
        }
    }

    /** The last tag of a type that a day got for the whole class (customId null) or for one child. */
    private Map<String, Object> latestTag(String classId, String date, int type, Object customId) {
        Map<String, Object> last = null;
        for (Map<String, Object> t : where("day_tags", "class_id", classId))
            if (date.equals(t.get("date")) && type == ((Number) t.get("daily_type_id")).intValue() && String.valueOf(customId).equals(String.valueOf(t.get("custom_id"))))
                last = t;
        return last;
    }

    private static Object tagText(Map<String, Object> tag) { return tag == null ? null : tag.get("daily_contents"); }

    /** Each child's own tag of a type for a day, as far as it was given after the last class tag. */
    private List<Map<String, Object>> childTags(String classId, String date, int type) {
        Map<String, Object> classTag = latestTag(classId, date, type, null);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : where("users", "class_id", classId)) {
            Map<String, Object> t = latestTag(classId, date, type, u.get("id"));
            if (t != null && (classTag == null || ((Number) t.get("id")).intValue() > ((Number) classTag.get("id")).intValue())) l.add(t);
        }
        return l;
    }

    /** A day's tag of a type as text: the class tag, then each child's own one. */
    private String dayTag(String classId, String date, int type) {
        Object all = tagText(latestTag(classId, date, type, null));
        StringBuilder b = new StringBuilder(all == null ? "" : all.toString());
        for (Map<String, Object> t : childTags(classId, date, type))
            b.append(b.length() > 0 ? "；" : "").append(find("users", "id", t.get("custom_id")).get("name_zh")).append("：").append(t.get("daily_contents"));
        return b.length() == 0 ? null : b.toString();
    }

    // -- helpers of the notices and surveys routes --
    static final int BAD_PARAMETER = 7100;
    static final java.util.Comparator<Map<String, Object>> NEWEST_FIRST = (a, b) -> String.valueOf(b.get("createtime")).compareTo(String.valueOf(a.get("createtime")));

    static boolean sameValue(Object a, Object b) { return String.valueOf(a).equals(String.valueOf(b)); }

    static String timestamp() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** The rows of the page asked for by the request's page (from 1) and size (or the given size). */
    static <T> List<T> pageOf(List<T> rows, Req q, int size) {
        return page(rows, q.p("page"), q.p("size") == null ? size : Integer.parseInt(q.p("size")));
    }

    /** Page n (from 1; the first when not given) of the rows, size rows a page. */
    static <T> List<T> page(List<T> rows, String n, int size) {
        int from = Math.max(0, (n == null ? 0 : Integer.parseInt(n) - 1) * size);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    Map<String, Object> rowOf(String table, String id) {
        Map<String, Object> r = find(table, "id", id);
        if (r == null) throw new Fail(NO_SUCH_ITEM, "no such item: " + id);
        return r;
    }

    Map<String, Object> noteOf(String id) { return rowOf("notes", id); }

    Map<String, Object> surveyOf(String id) { return rowOf("surveys", id); }

    boolean viewed(Map<String, Object> note, Map<String, Object> user) {
        for (Map<String, Object> v : where("note_views", "note_id", note.get("id"))) if (sameValue(v.get("user_id"), user.get("id"))) return true;
        return false;
    }

    Map<String, Object> note(Map<String, Object> n) {
        Map<String, Object> r = pick(n, "id", "title", "contents", "starttime", "endtime", "author_id");
        r.put("view_times", where("note_views", "note_id", n.get("id")).size());
        r.putAll(pick(n, "cus_p", "sys_p", "createtime"));
        return r;
    }

    Map<String, Object> noteReply(Map<String, Object> n) {
        Map<String, Object> r = pick(n, "id", "note_id", "contents", "createtime");
        for (String who : new String[]{"sender", "receiver"}) {
            Map<String, Object> u = find("users", "id", n.get(who + "_id"));
            r.put(who + "_id", n.get(who + "_id"));
            r.put(who + "_name", u == null ? "" : u.get("name_zh"));
            r.put(who + "_role_id", u == null ? 0 : u.get("cat_default_id"));
        }
        r.putAll(pick(n, "link_id", "cus_p", "sys_p"));
        return r;
    }

    /** A survey with its options; each option's yes and no are counted from the votes held. */
    Map<String, Object> survey(Map<String, Object> s) {
        Map<String, Object> r = pick(s, "id", "author_id", "title", "contents", "createtime");
        List<Object> opt = new ArrayList<>();
        int yes = 0, no = 0;
        for (Object o : (List<?>) s.get("opt")) {
            @SuppressWarnings("unchecked") Map<String, Object> t = pick((Map<String, Object>) o, "id", "contents", "url", "url_thumb");
            int y = 0, n = 0;
            for (Map<String, Object> v : where("survey_votes", "vote_opt_id", t.get("id")))
                if (sameValue(v.get("vote_id"), s.get("id"))) { if (sameValue(v.get("yesno"), 211)) y++; else n++; }
            t.put("parent_id", s.get("id"));
            t.put("yes", y);
            t.put("no", n);
            yes += y;
            no += n;
            opt.add(t);
        }
        r.put("yes", yes);
        r.put("no", no);
        r.put("opt", opt);
        return r;
    }

    // -- helpers of the encouragements routes --
    static final int SENT_TODAY = 7103, NO_SUCH_ITEM = 7063;

    /** An encouragement or a thank-you letter as the app's Article, with its author's name and role. */
    Map<String, Object> letter(Map<String, Object> l) {
        Map<String, Object> r = pick(l, "id", "title", "contents", "createtime", "author_id"), u = find("users", "id", l.get("author_id"));
        r.put("author_name", u.get("name_zh"));
        r.put("author_role_id", u.get("cat_default_id"));
        r.put("att_list", l.getOrDefault("att_list", new ArrayList<>()));
        return r;
    }

    List<Object> letters(List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(letter(r));
        return l;
    }

    // -- helpers of the messages routes --

    static final int NO_SUCH_RECEIVER = 7063;

    /** The other side of a chat message of mine, or null when the message is not mine. */
    private static Object partner(Map<String, Object> m, Object me) {
        if (String.valueOf(me).equals(String.valueOf(m.get("sender_id")))) return m.get("reciever_id");
        return String.valueOf(me).equals(String.valueOf(m.get("reciever_id"))) ? m.get("sender_id") : null;
    }

    // -- helpers of the discover routes --

    static final int NO_RELATED_ITEM = 7063, NO_SUCH_USER = 7020, ADS_PER_PAGE = 20;

    /** A user's total points and place among the users of the same role in their school (1 = most points). */
    private Map<String, Object> headRank(Map<String, Object> u) {
        if (u == null) throw new Fail(NO_SUCH_USER, "no such user");
        Map<String, Object> r = new LinkedHashMap<>();
        int mine = points(u.get("id"), "", "9999");
        int place = 1;
        for (Map<String, Object> o : where("users", "school_id", u.get("school_id")))
            if (o.get("cat_default_id").equals(u.get("cat_default_id")) && points(o.get("id"), "", "9999") > mine) place++;
        r.put("points", mine);
        r.put("inschool", place);
        return r;
    }

    /** The users of one role in my school, most points first, with today's, yesterday's and the last week's points. */
    private List<Object> ranking(Map<String, Object> me, int role) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis(), oneDay = 24L * 3600 * 1000;
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : where("users", "school_id", me.get("school_id"))) {
            if (((Number) u.get("cat_default_id")).intValue() != role) continue;
            Map<String, Object> r = pick(u, "id", "name_zh");
            Map<String, Object> g = find("grades", "id", u.get("class_id"));
            r.put("class_name", g == null ? "" : g.get("name"));
            String today = day.format(new Date(now)), yesterday = day.format(new Date(now - oneDay));
            r.put("points", points(u.get("id"), "", "9999"));
            r.put("today", points(u.get("id"), today, today));
            r.put("yesterday", points(u.get("id"), yesterday, yesterday));
            r.put("week", points(u.get("id"), day.format(new Date(now - 7 * oneDay)), today));
            l.add(r);
        }
        l.sort((a, b) -> (Integer) b.get("points") - (Integer) a.get("points"));
        for (int i = 0; i < l.size(); i++) l.get(i).put("num", i + 1);
        return new ArrayList<>(l);
    }

    /** The sum of a user's points earned on the days from..to (yyyy-MM-dd, both included). */
    private int points(Object userId, String from, String to) {
        int sum = 0;
        for (Map<String, Object> r : where("points", "user_id", userId))
            if (within(r, from, to)) sum += ((Number) r.get("score")).intValue();
        return sum;
    }

    /** The points a post earns its author (a photo 3, a gold flower 2, anything else 1); returns the item. */
    private Map<String, Object> award(Object userId, int subType, Map<String, Object> item, Object contents) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user_id", userId);
        p.put("score", subType == KIND_PHOTO ? 3 : subType == GOLD_FLOWER ? 2 : 1);
        p.put("coin", 0);
        p.put("createtime", timestamp());
        p.put("pri_type_id", subType == GOLD_FLOWER || subType == 249 ? 11 : 1);
        p.put("p_s_type_id", 0);
        p.put("sub_type_id", subType);
        p.put("related_id", item.get("id"));
        p.put("contents", contents);
        insert("points", p);
        return item;
    }

    private static boolean within(Map<String, Object> points, String from, String to) {
        String d = String.valueOf(points.get("createtime")).substring(0, 10);
        return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    private Object name(Object userId) {
        Map<String, Object> u = find("users", "id", userId);
        return u == null ? "" : u.get("name_zh");
    }

    /** One page (from 1) of the ads of a kind, newest first. */
    private List<Object> ads(String type, String page) {
        List<Map<String, Object>> l = where("ads", "type", type);
        l.sort((a, b) -> String.valueOf(b.get("createtime")).compareTo(String.valueOf(a.get("createtime"))));
        return pick(page(l, page, ADS_PER_PAGE), "url", "title", "img_url");
    }

    // -- helpers of the me routes --
    static final int MISSING_FIELD = 7002, NO_CONTENT = 7063;
    static final String[] ADDRESS = {"shipping_address", "mobile", "username", "zipcode"};

    /** An image URL as ArticleImage makes it: on the file host unless it names that host. */
    static String fullUrl(Object url) {
        String u = String.valueOf(url);
        return u.contains(FILE_HOST.substring(7)) ? u : FILE_HOST + "/" + u;
    }

    /** The MD5 the app sends for a user's password: the one last set, else that of the seeded one. */
    static String passwordMd5(Map<String, Object> u) {
        return u.get("password_md5") != null ? (String) u.get("password_md5") : md5(String.valueOf(u.get("password")));
    }

    // -- helpers of the wand routes --

    /** The row that id names in table tn ("customs": the users), which must have the field. */
    private Map<String, Object> customsRow(Req q) {
        Map<String, Object> u = "customs".equals(q.p("tn")) ? find("users", "id", q.p("id")) : null;
        if (u == null || !u.containsKey(q.p("field"))) throw new Fail(NO_SUCH_ITEM, "no such row or field");
        return u;
    }

    // ---- data ----

    /** A copy of the list of rows of a table (the rows themselves are live). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    /** Adds a row (a copy of the given one); gives it the next id when it has none. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> t = tables.computeIfAbsent(table, k -> new ArrayList<>());
        Map<String, Object> r = new LinkedHashMap<>();
        int id = 1;
        for (Map<String, Object> o : t) id = Math.max(id, ((Number) o.get("id")).intValue() + 1);
        r.put("id", id);
        r.putAll(row);
        t.add(r);
        return r;
    }

    /** Changes the given fields of the row with this id; returns the row, or null. */
    public synchronized Map<String, Object> update(String table, int id, Map<String, Object> changes) {
        Map<String, Object> r = find(table, "id", id);
        if (r != null) r.putAll(changes);
        return r;
    }

    synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, new ArrayList<>()))
            if (String.valueOf(r.get(key)).equals(String.valueOf(value))) l.add(r);
        return l;
    }

    Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.get(k));
        return m;
    }

    static List<Object> pick(List<Map<String, Object>> rows, String... keys) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(pick(r, keys));
        return l;
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    String save(Upload f) {
        String name = f.name.replaceAll("[^A-Za-z0-9._-]", "_");
        Map<String, Object> r = insert("files", new HashMap<>());
        r.put("path", "/uploads/" + r.get("id") + "/" + name);
        r.put("data", f.data);
        return FILE_HOST + r.get("path");
    }

    static String md5(String s) {
        StringBuilder b = new StringBuilder();
        try {
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            URI u = x.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, Object> file = find("files", "path", decode(u.getRawPath(), false));
            if (file != null) {
                Object d = file.get("data");
                byte[] b = d instanceof byte[] ? (byte[]) d : String.valueOf(d).getBytes(StandardCharsets.UTF_8);
                String type = URLConnection.guessContentTypeFromName(u.getRawPath());
                x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(x, 200, b);
                return;
            }
            Req q = new Req();
            parse(q.params, u.getRawQuery(), false);
            byte[] body = readAll(x.getRequestBody());
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parse(q.params, new String(body, StandardCharsets.ISO_8859_1), true);
            else if (type.startsWith("multipart/form-data")) multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            for (String c : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
                Matcher m = SESSION.matcher(c);
                if (m.find()) q.session = m.group(1);
            }
            Route r = routes.getOrDefault(host + " " + q.p("r"), routes.get(q.p("r")));
            if (r == null) {
                status = 404;
                env.put("errcode", 404);
                env.put("message", "no such route: " + q.p("r"));
            } else {
                String before = q.session;
                Object content;
                try {
                    synchronized (this) { content = r.run(q); }
                    env.put("errcode", 0);
                    env.put("message", "ok");
                    env.put("content", content);
                } catch (Fail f) {
                    env.put("errcode", f.code);
                    env.put("message", f.getMessage());
                }
                if (q.session != null && !q.session.equals(before))
                    x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + q.session + "; Path=/");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            env.clear();
            env.put("errcode", 500);
            env.put("message", String.valueOf(e));
        }
        if (env.get("content") == null) env.remove("content");
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(x, status, Json.write(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, byte[] b) throws IOException {
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** k=v&k=v pairs; values may arrive unencoded, so a stray '%' or '=' is kept as it is. */
    private static void parse(Map<String, String> into, String s, boolean plusIsSpace) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(decode(e < 0 ? kv : kv.substring(0, e), plusIsSpace), e < 0 ? "" : decode(kv.substring(e + 1), plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                o.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else o.write(plusIsSpace && b[i] == '+' ? ' ' : b[i]);
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts go to params, parts with a file name to files. */
    private static void multipart(Req q, byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
        for (int at = s.indexOf(sep); at >= 0; ) {
            int next = s.indexOf("\r\n" + sep, at + sep.length());
            int head = s.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String h = latin1ToUtf8(s.substring(at, head));
            Matcher name = NAME.matcher(h), file = FILE_NAME.matcher(h);
            String value = s.substring(head + 4, next);
            if (!name.find()) break;
            if (file.find()) q.files.put(name.group(1), new Upload(file.group(1), value.getBytes(StandardCharsets.ISO_8859_1)));
            else q.params.put(name.group(1), latin1ToUtf8(value));
            at = next + 2;
        }
    }

    private static String latin1ToUtf8(String s) {
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
