package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attendance, leave, feedback, message to the CEO, online sessions and the doubt link, from
 * data/classroom.json (batches with their students, faculty with their ratings, attendance per
 * course, leaves, sessions timed relative to now) and from what the app posts: leaves (kind
 * "leave"), feedback ("feedback") and messages to the CEO ("message_ceo").
 */
final class ClassroomApi implements StandInServer.Api {
    static final String K12 = "/app/k12/K12_TA.php/";
    static final String ZOOM = "/app/common_services/zoom_service.php";
    static final String DOUBT_PAGE = "/doubts/ask";

    @Override
    public void register(StandInServer s) {
        s.on(K12 + "student_batch", null, this::leaveBatches);
        s.on(K12 + "apply_leave", null, this::applyLeave);
        s.on(K12 + "leave_record", null, this::leaveRecord);
        s.on(CommonApi.MOB_SERVICES, "student_batch", this::studentBatches);
        s.on(CommonApi.MOB_SERVICES, "student_faculty", this::studentFaculty);
        s.on(CommonApi.MOB_SERVICES, "feedback", this::feedback);
        s.on(CommonApi.MOB_SERVICES, "messageCEO", this::messageCeo);
        s.on(ZOOM, "online_session", this::onlineSessions);
        s.on(CommonApi.MOB_SERVICES, "post_doubt", this::doubtLink);
        s.on(DOUBT_PAGE, null, this::doubtPage);
    }

    private static JSONArray seed(Req req, String name) throws Exception {
        return req.store.obj("classroom").getJSONArray(name);
    }

    /** The batches the user studies in. */
    private static List<JSONObject> batchesOf(Req req, String userId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = seed(req, "batches");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (contains(b.getJSONArray("students"), userId)) out.add(b);
        }
        return out;
    }

    private static JSONObject batchOf(Req req, String userId, String batchId) throws Exception {
        for (JSONObject b : batchesOf(req, userId)) {
            if (b.getString("id").equals(batchId.trim())) return b;
        }
        return null;
    }

    private static JSONArray idsAndNames(List<JSONObject> items) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : items) out.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
        return out;
    }

    private static String userId(Req req) {
        Store.User u = req.user();
        return u == null ? "" : u.id();
    }

    // ---- leave (K12_TA.php) ----

    private Object leaveBatches(Req req) throws Exception {
        return new JSONObject().put("success", 1).put("batch", idsAndNames(batchesOf(req, userId(req))));
    }

    /** A leave for one or more of the user's batches ("11, 12"), from <= to, with a reason. */
    private Object applyLeave(Req req) throws Exception {
        String user = userId(req);
        JSONArray ids = new JSONArray();
        for (String id : req.str("batch_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (batchOf(req, user, id) == null) return failure("Please select your batch.");
            ids.put(id.trim());
        }
        if (ids.length() == 0) return failure("Please select your batch.");
        Date from, to;
        try {
            from = ymd().parse(req.str("from_date"));
            to = ymd().parse(req.str("to_date"));
        } catch (ParseException e) {
            return failure("Please select the dates of your leave.");
        }
        if (to.before(from)) return failure("'To Date' can't be before 'From Date'");
        if (req.str("reason").trim().isEmpty()) return failure("Please give the reason for your leave.");
        for (JSONObject l : leavesOf(req, user)) {
            boolean overlaps = !ymd().parse(l.getString("from_date")).after(to) && !ymd().parse(l.getString("to_date")).before(from);
            if (overlaps && l.getInt("status_val") != 2) {
                return failure("You have already applied for leave from " + show(l.getString("from_date")) + " to " + show(l.getString("to_date")) + ".");
            }
        }
        req.store.posted("leave").add(new JSONObject().put("user_id", user).put("batch_ids", ids)
                .put("from_date", req.str("from_date")).put("to_date", req.str("to_date"))
                .put("reason", req.str("reason").trim()).put("status_val", 0));
        return new JSONObject().put("success", 1).put("message", "Your leave request has been sent to your centre.");
    }

    /** The user's leaves: those applied during the run (newest first), then the seeded ones. */
    private static List<JSONObject> leavesOf(Req req, String user) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> posted = req.store.posted("leave");
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (posted.get(i).getString("user_id").equals(user)) out.add(posted.get(i));
        }
        JSONArray all = seed(req, "leaves");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(user)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** Attendance per course (percentage of the classes held) and the leave records. */
    private Object leaveRecord(Req req) throws Exception {
        String user = userId(req);
        JSONArray courses = new JSONArray();
        JSONArray attendance = seed(req, "attendance");
        for (int i = 0; i < attendance.length(); i++) {
            JSONObject a = attendance.getJSONObject(i);
            if (!a.getString("user_id").equals(user)) continue;
            double percent = Math.round(a.getInt("present") * 1000.0 / a.getInt("held")) / 10.0;
            courses.put(new JSONObject().put("course_name", a.getString("course_name")).put("attendance", percent));
        }
        List<JSONObject> leaves = leavesOf(req, user);
        if (courses.length() == 0 && leaves.isEmpty()) {
            return failure("No attendance has been recorded for you yet.");
        }
        String[] statuses = {"Pending", "Approved", "Rejected"};
        JSONArray details = new JSONArray();
        for (JSONObject l : leaves) {
            List<String> names = new ArrayList<>();
            JSONArray ids = l.getJSONArray("batch_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject b = batchOf(req, user, ids.getString(i));
                names.add(b == null ? ids.getString(i) : b.getString("name"));
            }
            Date from = ymd().parse(l.getString("from_date"));
            details.put(new JSONObject().put("batch_name", String.join(", ", names))
                    .put("fromdate", show(l.getString("from_date"))).put("todate", show(l.getString("to_date")))
                    .put("status", statuses[l.getInt("status_val")]).put("status_val", l.getInt("status_val"))
                    .put("reason", l.getString("reason"))
                    .put("month", new SimpleDateFormat("MMM", Locale.ENGLISH).format(from)));
        }
        return new JSONObject().put("success", 1).put("course_attendance_detail", courses).put("details", details);
    }

    // ---- feedback (mob_services_11.php) ----

    private Object studentBatches(Req req) throws Exception {
        List<JSONObject> batches = batchesOf(req, userId(req));
        if (batches.isEmpty()) return failure("You are not in any batch yet.");
        return new JSONObject().put("success", 1).put("batch", idsAndNames(batches));
    }

    /** The faculty who teach the batch; the user must be in it. */
    private static List<JSONObject> facultyOf(Req req, String batchId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = seed(req, "faculty");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (contains(f.getJSONArray("batches"), batchId)) out.add(f);
        }
        return out;
    }

    private Object studentFaculty(Req req) throws Exception {
        String user = userId(req);
        if (batchOf(req, user, req.str("batch_id")) == null) return failure("You are not in this batch.");
        List<JSONObject> faculty = facultyOf(req, req.str("batch_id"));
        if (faculty.isEmpty()) return failure("No faculty has been assigned to this batch yet.");
        return new JSONObject().put("success", 1).put("faculty", idsAndNames(faculty));
    }

    /**
     * Feedback of three screens: a faculty rating (faculty_id), general feedback and the app
     * rating (title and comment). A faculty rating answers with the faculty's new average.
     */
    private Object feedback(Req req) throws Exception {
        String user = req.firstOf("student_id", "user_idd");
        double rating;
        try {
            rating = Double.parseDouble(req.str("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return failure("Please give a rating from 1 to 5.");
        JSONObject posted = new JSONObject().put("user_id", user).put("rating", rating)
                .put("title", req.str("title")).put("comment", req.str("comment")).put("faculty_id", req.str("faculty_id"));
        if (req.str("faculty_id").isEmpty()) {
            if (req.str("title").trim().isEmpty()) return failure("Please enter the subject of your feedback.");
            req.store.posted("feedback").add(posted);
            return new JSONObject().put("success", 1).put("message", "Thank you, your feedback has been recorded.");
        }
        JSONObject faculty = null;
        for (JSONObject b : batchesOf(req, user)) {
            for (JSONObject f : facultyOf(req, b.getString("id"))) {
                if (f.getString("id").equals(req.str("faculty_id"))) faculty = f;
            }
        }
        if (faculty == null) return failure("You can rate only the faculty of your batches.");
        req.store.posted("feedback").add(posted);
        double sum = 0;
        int count = 0;
        JSONArray seeded = faculty.getJSONArray("ratings");
        for (int i = 0; i < seeded.length(); i++, count++) sum += seeded.getDouble(i);
        for (JSONObject p : req.store.posted("feedback")) {
            if (p.getString("faculty_id").equals(faculty.getString("id"))) {
                sum += p.getDouble("rating");
                count++;
            }
        }
        return new JSONObject().put("success", 1).put("message", String.format(Locale.ENGLISH,
                "Thank you. %s is rated %.1f from %d ratings.", faculty.getString("name"), sum / count, count));
    }

    private Object messageCeo(Req req) throws Exception {
        if (req.str("subject").trim().isEmpty() || req.str("message").trim().isEmpty()) {
            return failure("Please write the subject and your message.");
        }
        List<JSONObject> sent = req.store.posted("message_ceo");
        sent.add(new JSONObject().put("user_id", userId(req)).put("subject", req.str("subject")).put("message", req.str("message")));
        return new JSONObject().put("success", 1).put("message", "Your message (no. " + sent.size() + ") has reached the CEO's office.");
    }

    // ---- online sessions (zoom_service.php) ----

    /**
     * The sessions of the user's batches, timed from now: upcoming (not yet over, with the join
     * link; joining opens join_minutes_before the start) and past (with the recording, if any).
     */
    private Object onlineSessions(Req req) throws Exception {
        List<String> batches = new ArrayList<>();
        for (JSONObject b : batchesOf(req, userId(req))) batches.add(b.getString("id"));
        long now = System.currentTimeMillis() / 1000;
        int early = req.store.obj("classroom").getInt("join_minutes_before");
        JSONArray past = new JSONArray();
        JSONArray upcoming = new JSONArray();
        JSONArray all = seed(req, "sessions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!batches.contains(s.getString("batch_id"))) continue;
            long start = now + s.getLong("starts_in_minutes") * 60;
            long end = start + s.getLong("minutes") * 60;
            boolean over = end <= now;
            Date at = new Date(start * 1000);
            JSONObject out = new JSONObject().put("topic", s.getString("topic"))
                    .put("date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(at))
                    .put("time", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(at))
                    .put("link", over ? s.optString("recording") : CommonApi.HOST + "/live/" + s.getString("id"))
                    .put("activateFrom", (int) (start - early * 60L)).put("activateTo", (int) end);
            (over ? past : upcoming).put(out);
        }
        return new JSONObject().put("success", 1)
                .put("data", new JSONObject().put("past_sessions", past).put("upcoming_sessions", upcoming));
    }

    // ---- doubts ----

    /** The auto-login link of the doubt page, for the user whose encVal'd id, login and password match. */
    private Object doubtLink(Req req) throws Exception {
        Store.User u;
        String login, password;
        try {
            u = req.store.userById(Token.decVal(req.str("b")));
            login = Token.decVal(req.str("u"));
            password = Token.decVal(req.str("p"));
        } catch (IllegalArgumentException e) {
            u = null;
            login = password = "";
        }
        if (u == null || req.store.userByLogin(login) != u || !u.str("password").equals(password)) {
            return failure("Please log in again to post a doubt.");
        }
        return new JSONObject().put("success", 1)
                .put("link", CommonApi.HOST + DOUBT_PAGE + "?user_id=" + u.id() + "&key=" + doubtKey(u));
    }

    private static String doubtKey(Store.User u) {
        return Token.encKey(u.id() + ":" + u.str("password"));
    }

    /** The page the doubt link opens: signed in by its key. */
    private Object doubtPage(Req req) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        if (u == null || !doubtKey(u).equals(req.str("key"))) {
            return Reply.html("<html><body><p>This link has expired. Please open Post a Doubt in the app again.</p></body></html>");
        }
        return Reply.html("<html><body><h3>Post a Doubt</h3><p>Signed in as " + u.str("name") + "</p></body></html>");
    }

    // ---- helpers ----

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", 0).put("message", message);
    }

    private static SimpleDateFormat ymd() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        f.setLenient(false);
        return f;
    }

    /** yyyy-MM-dd as the app shows it, dd-MM-yyyy. */
    private static String show(String ymd) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(ymd().parse(ymd));
        } catch (ParseException e) {
            return ymd;
        }
    }
}
