/*
 * Stand-in of the app's HTTP server for this project: the state it keeps while it runs, seeded
 * from stubs/server/seed.json.
 */
package stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The stub server's state, loaded from seed.json. Entity fields carry the server's JSON names.
 * Lock on the model when changing it while the server runs.
 */
public class Model {
    public static final String UPDATE_KEY = "Vsersions.SchoolEx.Student.Android.PPlive";
    public static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

    public static class Student {
        public int StudentId;
        public String LoginName, Pwd, Identifier, Sig, Photo, Name, NickName, Gender, GradeId, GradeName, SchoolName;
    }

    public static class Course {
        public int Id, Type, GradeId, SchoolId, SubjectTypeId, TeacherId, RegisterNumber;
        public double Price;
        public String Name, GradeName, SchoolName, SubjectTypeName, TeacherName, TeacherPhoto, Snapshoot;
    }

    /** Starts Day days from today at At ("HH:mm"; empty = the current hour), lasts Minutes. */
    public static class Period {
        public int Id, CourseId, Status, Day, Minutes;
        public String Name, At, Snapshoot;
        public List<VodPlay> VodPlayList;
    }

    public static class VodPlay {
        public int Definition;
        public String Url;

        public VodPlay(int definition, String url) {
            Definition = definition;
            Url = url;
        }
    }

    /** Id is the course the ad opens; GradeId 0 shows it to every grade. */
    public static class Ad {
        public int Id, Type, GradeId;
        public String AdUrl;
    }

    public static class Feedback {
        public int Id, PeriodId, StudentId, Status = 1, MinutesAgo;
        public long Time;
        public String NickName, Comment;
    }

    /** StudentId 0 addresses every student. */
    public static class Message {
        public int Id, Type, StudentId, MinutesAgo;
        public long Time;
        public String Title, Content;
        public Set<Integer> ReadBy = new LinkedHashSet<>();
    }

    public static class Setting {
        public String versions, verName, url, content;
        public boolean forcUpdate;
    }

    public static class Review {
        public int PeriodId, Duration, StudentId;
        public long Time;
    }

    public List<Student> students = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<Period> periods = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Review> reviews = new ArrayList<>();
    public Map<String, Setting> settings = new HashMap<>();
    /** student id -> course ids */
    public Map<Integer, Set<Integer>> subscribed = new HashMap<>(), collected = new HashMap<>();
    /** lower-case path without leading '/' -> message answered with HTTP 400 */
    public Map<String, String> failures = new HashMap<>();
    /** "METHOD path?query" of every request, in order */
    public List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public String apkFile;
    /** files (the APK, pages, images) are sent chunked, without a length */
    public boolean chunked;
    public int pageSize = 4;

    public static Model load(Path seed) throws IOException {
        Model m;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            m = new Gson().fromJson(r, Model.class);
        }
        long now = System.currentTimeMillis();
        for (Feedback f : m.feedback) f.Time = now - f.MinutesAgo * 60000L;
        for (Message x : m.messages) x.Time = now - x.MinutesAgo * 60000L;
        for (Period p : m.periods) {
            if (p.VodPlayList != null) continue;
            p.VodPlayList = new ArrayList<>();
            for (int d = 3; d > 0 && (p.Status == 1 || p.Status == 3); d--) {
                p.VodPlayList.add(new VodPlay(d, p.Status == 1
                        ? "http://live.edu-live.example/live/period_" + p.Id + "_" + d + ".m3u8"
                        : "http://vod.edu-live.example/vod/period_" + p.Id + "/" + d + ".m3u8"));
            }
        }
        if (m.apkFile != null) m.apkFile = seed.toAbsolutePath().getParent().resolve(m.apkFile).toString();
        return m;
    }

    public Student student(int id) {
        for (Student s : students) if (s.StudentId == id) return s;
        return null;
    }

    public Student studentByLogin(String loginName) {
        for (Student s : students) if (s.LoginName.equals(loginName)) return s;
        return null;
    }

    public Course course(int id) {
        for (Course c : courses) if (c.Id == id) return c;
        return null;
    }

    public Period period(int id) {
        for (Period p : periods) if (p.Id == id) return p;
        return null;
    }

    public List<Period> periodsOf(int courseId) {
        return periods.stream().filter(p -> p.CourseId == courseId).collect(Collectors.toList());
    }

    public long start(Period p) {
        LocalTime t = p.At == null || p.At.isEmpty()
                ? LocalTime.now(ZONE).withMinute(0).withSecond(0).withNano(0) : LocalTime.parse(p.At);
        return LocalDate.now(ZONE).plusDays(p.Day).atTime(t).toInstant(ZONE).toEpochMilli();
    }

    public long end(Period p) {
        return start(p) + p.Minutes * 60000L;
    }

    private static Set<Integer> ids(Map<Integer, Set<Integer>> map, int studentId) {
        return map.computeIfAbsent(studentId, k -> new LinkedHashSet<>());
    }

    public boolean isSubscribed(int studentId, int courseId) {
        return ids(subscribed, studentId).contains(courseId);
    }

    public boolean isCollected(int studentId, int courseId) {
        return ids(collected, studentId).contains(courseId);
    }

    public void setSubscribed(int studentId, int courseId, boolean on) {
        if (on) ids(subscribed, studentId).add(courseId);
        else ids(subscribed, studentId).remove(courseId);
    }

    public void setCollected(int studentId, int courseId, boolean on) {
        if (on) ids(collected, studentId).add(courseId);
        else ids(collected, studentId).remove(courseId);
    }

    public int subscribers(int courseId) {
        return (int) subscribed.values().stream().filter(s -> s.contains(courseId)).count();
    }

    /** Messages a student sees, newest first. */
    public List<Message> messagesOf(int studentId, int type) {
        return messages.stream().filter(x -> x.Type == type && (x.StudentId == 0 || x.StudentId == studentId))
                .sorted((a, b) -> a.Time != b.Time ? Long.compare(b.Time, a.Time) : b.Id - a.Id)
                .collect(Collectors.toList());
    }

    public int unread(int studentId, int type) {
        return (int) messagesOf(studentId, type).stream().filter(x -> !x.ReadBy.contains(studentId)).count();
    }

    public synchronized Message addMessage(int studentId, int type, String title, String content) {
        Message x = new Message();
        x.Id = messages.stream().mapToInt(m -> m.Id).max().orElse(0) + 1;
        x.StudentId = studentId;
        x.Type = type;
        x.Title = title;
        x.Content = content;
        x.Time = System.currentTimeMillis();
        messages.add(x);
        return x;
    }

    public Setting updateSetting() {
        return settings.get(UPDATE_KEY);
    }

    /** Makes calls of api (e.g. "api/Account/Login") fail with HTTP 400 and message; null message clears. */
    public synchronized void fail(String api, String message) {
        String key = api.replaceFirst("^/+", "").toLowerCase();
        if (message == null) failures.remove(key);
        else failures.put(key, message);
    }
}
