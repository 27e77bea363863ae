/*
 * Stand-in of the app's HTTP server for this project. It answers every NetApi call by path (hosts
 * are ignored, so the app can reach it as an HTTP proxy), keeps its state in memory (Model, seeded
 * from stubs/server/seed.json or -Dstub.seed) and computes each answer from that state. It also
 * serves uploads, the update APK, the explain pages and a solid-colour PNG for any other *.png path.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
    public static final String UPLOAD_URL = "http://service.student.edu-live.example/upload/";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";

    public final Model model;
    public final Path uploadDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int uploads;

    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private StubServer(Model model, int port) throws IOException {
        this.model = model;
        uploadDir = Files.createTempDirectory("stub-uploads");
        // Binds to the loopback address only, so unlike a deployed server it can be reached only
        // from the same machine, for example through a forwarded port or as a proxy.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(Model.load(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        File[] files = uploadDir.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        uploadDir.toFile().delete();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.port());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            byte[] body = read(ex.getRequestBody());
            Object out;
            try {
                synchronized (model) {
                    model.requests.add(ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw));
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    Map<String, String> q = query(raw);
                    // a form body's fields are read alongside the query's
                    if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                        q.putAll(query(new String(body, UTF_8)));
                    out = route(path.replaceFirst("^/+", "").toLowerCase(), q, body, type);
                }
            } catch (Fail f) {
                send(ex, f.code, JSON, gson.toJson(obj("success", false, "message", f.getMessage())).getBytes(UTF_8));
                return;
            }
            if (out instanceof Raw) send(ex, 200, ((Raw) out).type, ((Raw) out).bytes, model.chunked);
            else send(ex, 200, JSON, gson.toJson(obj("success", true, "message", "", "data", out)).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object route(String key, Map<String, String> q, byte[] body, String contentType) throws IOException {
        String failure = model.failures.get(key);
        if (failure != null) throw new Fail(400, failure);
        int sid = num(q, "studentid");
        switch (key) {
            case "api/account/login": {
                Model.Student s = model.studentByLogin(q.getOrDefault("loginname", ""));
                if (s == null || !s.Pwd.equals(q.get("pwd"))) throw new Fail(400, "用户名或密码错误");
                JsonObject o = gson.toJsonTree(s).getAsJsonObject();
                o.remove("Pwd");
                return o;
            }
            case "api/account/editpwd": {
                Model.Student s = student(num(q, "userid"));
                if (!s.Pwd.equals(q.get("pwd"))) throw new Fail(400, "原密码错误");
                if (q.getOrDefault("newpwd", "").isEmpty()) throw new Fail(400, "新密码不能为空");
                s.Pwd = q.get("newpwd");
                return null;
            }
            case "api/account/studentcollect":
                student(sid);
                model.setCollected(sid, course(num(q, "courseid")).Id, num(q, "status") != 0);
                return null;
            case "api/subscribecourse/add":
                student(sid);
                model.setSubscribed(sid, course(num(q, "courseid")).Id, num(q, "status") != -1);
                return null;
            case "api/courseperiod/getcourselist":
                return courses(model.courses.stream()
                        .filter(c -> !q.containsKey("type") || c.Type == num(q, "type")), sid);
            case "api/courseperiod/getcollectbystudentid":
                return courses(model.courses.stream().filter(c -> model.isCollected(sid, c.Id)), sid);
            case "api/subscribecourse/subscribecourselist":
                return courses(model.courses.stream().filter(c -> model.isSubscribed(sid, c.Id)), sid);
            case "api/courseperiod/getcoursebyid":
                return course(course(num(q, "id")), sid);
            case "api/courseperiod/getperiodlist":
                return periodList(q, sid);
            case "api/courseperiod/getperiodbyid": {
                Model.Period p = model.period(num(q, "id"));
                return p == null ? null : obj("IsFeedback", model.isSubscribed(sid, p.CourseId), "VodPlayList", p.VodPlayList);
            }
            case "api/periodreview/add": {
                Model.Review r = new Model.Review();
                r.PeriodId = period(num(q, "periodid")).Id;
                r.StudentId = student(sid).StudentId;
                r.Duration = num(q, "duration");
                r.Time = System.currentTimeMillis();
                model.reviews.add(r);
                return null;
            }
            case "api/feedback/getlistbyperiodid": {
                JsonArray a = new JsonArray();
                model.feedback.stream().filter(f -> f.PeriodId == num(q, "id"))
                        .sorted((x, y) -> x.Time != y.Time ? Long.compare(y.Time, x.Time) : y.Id - x.Id)
                        .forEach(f -> a.add(feedback(f)));
                return a;
            }
            case "api/feedback/add": {
                Model.Student s = student(sid);
                Model.Feedback f = new Model.Feedback();
                f.Id = model.feedback.stream().mapToInt(x -> x.Id).max().orElse(0) + 1;
                f.PeriodId = period(num(q, "periodid")).Id;
                f.StudentId = s.StudentId;
                f.NickName = q.getOrDefault("nickname", "").isEmpty() ? s.NickName : q.get("nickname");
                f.Comment = q.getOrDefault("comment", "").trim();
                if (f.Comment.isEmpty()) throw new Fail(400, "评论内容不能为空");
                f.Time = System.currentTimeMillis();
                model.feedback.add(f);
                return feedback(f);
            }
            case "api/account/readrmsgcount":
                return obj("Total", model.unread(sid, num(q, "type")));
            case "api/account/readrmsg":
                for (Model.Message x : model.messagesOf(sid, num(q, "type"))) x.ReadBy.add(sid);
                return null;
            case "api/account/getmsglist": {
                List<Model.Message> all = model.messagesOf(sid, num(q, "type"));
                int index = Math.max(1, num(q, "index")), size = Math.max(1, model.pageSize);
                JsonArray a = new JsonArray();
                all.stream().skip((long) (index - 1) * size).limit(size).forEach(x ->
                        a.add(obj("Id", x.Id, "Title", x.Title, "Content", x.Content, "CreateDateTime", date(x.Time))));
                return obj("Index", index, "Pages", (all.size() + size - 1) / size, "DataList", a);
            }
            case "homework/updatafile": {
                byte[] file = filePart(body, contentType);
                if (file == null || file.length == 0) throw new Fail(400, "上传文件为空");
                String name = (++uploads) + "-" + Long.toHexString(System.nanoTime()) + ".jpg";
                Files.write(uploadDir.resolve(name), file);
                return gson.toJsonTree(UPLOAD_URL + name);
            }
            case "api/account/updatestudentphoto": {
                String photo = q.getOrDefault("photo", "");
                if (photo.isEmpty()) throw new Fail(400, "头像地址为空");
                student(num(q, "id")).Photo = photo;
                return null;
            }
            case "api/courseperiod/getadurl": {
                JsonArray a = new JsonArray();
                for (Model.Ad ad : model.ads)
                    if ((!q.containsKey("type") || ad.Type == num(q, "type")) && (ad.GradeId == 0 || ad.GradeId == num(q, "gradeid")))
                        a.add(obj("Id", ad.Id, "Type", ad.Type, "AdUrl", ad.AdUrl));
                return a;
            }
            case "api/setting/getsetting": {
                Model.Setting s = model.settings.get(q.getOrDefault("keyname", ""));
                if (s == null) throw new Fail(400, "配置不存在");
                return gson.toJsonTree(gson.toJson(s));
            }
            case "home/courseexplain": case "home/teacherexplain": case "home/periodexplain": {
                int id = num(q, "id");
                Model.Period p = model.period(id);
                Model.Course c = key.startsWith("home/t") ? model.courses.stream().filter(x -> x.TeacherId == id)
                        .findFirst().orElse(null) : model.course(id);
                String h = key.startsWith("home/p") ? p == null ? null : p.Name + "</h3><p>" + date(model.start(p))
                        : c == null ? null : key.startsWith("home/t") ? c.TeacherName + "</h3><p>" + c.SubjectTypeName
                        : c.Name + "</h3><p>主讲老师:" + c.TeacherName;
                if (h == null) throw new Fail(404, "页面不存在");
                return new Raw("text/html; charset=utf-8",
                        ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + h + "</p></body></html>").getBytes(UTF_8));
            }
        }
        if (key.startsWith("upload/")) {
            Path f = uploadDir.resolve(key.substring(7)).normalize();
            if (!f.startsWith(uploadDir) || !Files.isRegularFile(f)) throw new Fail(404, "文件不存在");
            return new Raw(key.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
        }
        if (key.endsWith(".png")) return new Raw("image/png", png(key));
        if (key.endsWith(".apk") && model.apkFile != null && new File(model.apkFile).isFile())
            return new Raw("application/vnd.android.package-archive", Files.readAllBytes(Paths.get(model.apkFile)));
        if (key.endsWith(".m3u8"))
            return new Raw("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n".getBytes(UTF_8));
        throw new Fail(404, "接口不存在: " + key);
    }

    private Object periodList(Map<String, String> q, int sid) {
        int courseId = num(q, "courseid"), status = num(q, "status"), type = num(q, "type");
        boolean byStatus = q.containsKey("status"), recommend = byStatus && (status < 0 || status > 3);
        YearMonth month = null;
        if (q.containsKey("month")) {
            Matcher m = Pattern.compile("(\\d{4})-(0?[1-9]|1[0-2])").matcher(q.get("month"));
            if (!m.matches()) throw new Fail(400, "月份格式错误");
            month = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        YearMonth ym = month;
        Stream<Model.Period> s = model.periods.stream()
                .filter(p -> courseId == 0 || p.CourseId == courseId)
                .filter(p -> !q.containsKey("type") || model.course(p.CourseId).Type == type)
                .filter(p -> !byStatus || (recommend ? p.Status == 1 || p.Status == 3 : p.Status == status))
                .filter(p -> ym == null || model.isSubscribed(sid, p.CourseId)
                        && YearMonth.from(Instant.ofEpochMilli(model.start(p)).atOffset(Model.ZONE)).equals(ym));
        // recommended: live ones first, then the latest playbacks, at most Status of them
        s = recommend ? s.sorted(Comparator.comparing((Model.Period p) -> p.Status != 1)
                .thenComparing(p -> -model.start(p))).limit(status)
                : s.sorted(Comparator.comparingLong(model::start));
        JsonArray a = new JsonArray();
        for (Model.Period p : s.collect(Collectors.toList())) a.add(period(p, sid));
        return a;
    }

    private JsonObject period(Model.Period p, int sid) {
        Model.Course c = model.course(p.CourseId);
        long start = model.start(p);
        return obj("Id", p.Id, "CourseId", p.CourseId, "Name", p.Name, "SchoolId", c.SchoolId, "StartDateTime", start,
                "Durartion", p.Minutes * 60000L, "SubjectTypeId", c.SubjectTypeId, "TeacherId", c.TeacherId,
                "TeachingMaterialSectionId", p.Id, "GradeId", c.GradeId, "Price", c.Price,
                "RegisterNumber", c.RegisterNumber + model.subscribers(c.Id), "Day", date(start).substring(0, 10),
                "PlanStartDate", date(start), "TeacherName", c.TeacherName, "GradeName", c.GradeName,
                "Snapshoot", p.Snapshoot != null ? p.Snapshoot : c.Snapshoot, "Status", p.Status, "Type", c.Type,
                "IsFeedback", model.isSubscribed(sid, c.Id));
    }

    private JsonObject course(Model.Course c, int sid) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        List<Model.Period> ps = model.periodsOf(c.Id);
        long now = System.currentTimeMillis();
        o.addProperty("StartDate", date(ps.stream().mapToLong(model::start).min().orElse(now)));
        o.addProperty("EndDateTime", date(ps.stream().mapToLong(model::end).max().orElse(now)));
        o.addProperty("PeriodCount", ps.size());
        o.addProperty("RegisterNumber", c.RegisterNumber + model.subscribers(c.Id));
        o.addProperty("Status", ps.stream().anyMatch(p -> p.Status == 1) ? 1 : ps.stream().anyMatch(p -> p.Status == 0) ? 0 : 2);
        o.addProperty("IsFeedback", model.isSubscribed(sid, c.Id));
        o.addProperty("IsStudentCollect", model.isCollected(sid, c.Id));
        return o;
    }

    private JsonArray courses(Stream<Model.Course> s, int sid) {
        JsonArray a = new JsonArray();
        s.forEach(c -> a.add(course(c, sid)));
        return a;
    }

    private JsonObject feedback(Model.Feedback f) {
        Model.Student s = model.student(f.StudentId);
        return obj("Id", f.Id, "PeriodId", f.PeriodId, "Status", f.Status, "StudentId", f.StudentId,
                "CreateDateTime", date(f.Time), "StudentPhoto", s == null ? "" : s.Photo, "NickName", f.NickName,
                "Comment", f.Comment);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private Model.Student student(int id) {
        Model.Student s = model.student(id);
        if (s == null) throw new Fail(400, "学生不存在");
        return s;
    }

    private Model.Course course(int id) {
        Model.Course c = model.course(id);
        if (c == null) throw new Fail(400, "课程不存在");
        return c;
    }

    private Model.Period period(int id) {
        Model.Period p = model.period(id);
        if (p == null) throw new Fail(400, "课时不存在");
        return p;
    }

    private static String date(long ms) {
        return FMT.format(Instant.ofEpochMilli(ms).atOffset(Model.ZONE));
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 128; y++) for (int x = 0; x < 128; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The "files" part of a multipart body. */
    private static byte[] filePart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!m.find()) throw new Fail(400, "需要multipart上传");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h > 0 && part.substring(0, h).contains("name=\"files\"")) {
                String data = part.substring(h + 4);
                return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8").toLowerCase(),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        send(ex, code, type, b, false);
    }

    /** chunked: the body goes without a Content-Length. */
    private static void send(HttpExchange ex, int code, String type, byte[] b, boolean chunked) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : chunked ? 0 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
