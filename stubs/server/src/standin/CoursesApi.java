package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assigned courses, their sub-courses and topics, a topic's videos, tests and notes, and the
 * assigned tests, page by page. Seed: data/courses.json (courses with the users they are assigned
 * to, open from start to end; assigned tests per user); the tests are the test bank's and whether
 * the user took one comes from the user's attempts.
 */
final class CoursesApi implements StandInServer.Api {
    static final int TESTS_PER_PAGE = 6;

    @Override
    public void register(StandInServer s) {
        s.on(CommonApi.MOB_SERVICES, "get_course", this::courses);
        s.on(CommonApi.MOB_SERVICES, "get_sub_course", this::subCourses);
        s.on(CommonApi.MOB_SERVICES, "get_topics", this::topics);
        s.on(CommonApi.MOB_SERVICES, "get_topics_data", this::topicData);
        s.on(CommonApi.MOB_SERVICES, "my_assign_tests", this::assignedTests);
    }

    /** 0 open, 1 upcoming (before start), 2 expired (after end); dates are yyyy-MM-dd. */
    static int status(JSONObject o) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.compareTo(o.optString("start")) < 0) return 1;
        if (today.compareTo(o.optString("end")) > 0) return 2;
        return 0;
    }

    static String shown(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("message", message);
    }

    /** The courses assigned to the user. */
    private List<JSONObject> coursesOf(Req req) {
        List<JSONObject> out = new ArrayList<>();
        Store.User u = req.user();
        JSONArray all = req.store.obj("courses").optJSONArray("courses");
        for (int i = 0; u != null && i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            JSONArray users = c.optJSONArray("users");
            for (int j = 0; j < users.length(); j++) {
                if (users.optString(j).equals(u.id())) out.add(c);
            }
        }
        return out;
    }

    private Object courses(Req req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : coursesOf(req)) {
            data.put(new JSONObject().put("course_id", c.getString("course_id")).put("client_id", c.getString("client_id"))
                    .put("cat_id", c.getString("cat_id")).put("course_name", c.getString("course_name"))
                    .put("allow_type", c.getString("allow_type"))
                    .put("date", shown(c.getString("start")) + " - " + shown(c.getString("end")))
                    .put("status", status(c)));
        }
        if (data.length() == 0) return fail("No course has been assigned to you yet.");
        return new JSONObject().put("success", 1).put("data", data);
    }

    /** The user's course with this id, when it is open. */
    private JSONObject openCourse(Req req, String courseId) {
        for (JSONObject c : coursesOf(req)) {
            if (status(c) == 0 && c.optString("course_id").equals(courseId)) return c;
        }
        return null;
    }

    /** A sub-course of one of the user's open courses. */
    private JSONObject openSubCourse(Req req, String subCourseId) {
        for (JSONObject c : coursesOf(req)) {
            JSONArray subs = c.optJSONArray("sub_courses");
            for (int i = 0; status(c) == 0 && i < subs.length(); i++) {
                if (subs.optJSONObject(i).optString("sub_course_id").equals(subCourseId)) return subs.optJSONObject(i);
            }
        }
        return null;
    }

    private Object subCourses(Req req) throws Exception {
        JSONObject course = openCourse(req, req.str("course_id"));
        if (course == null) return fail("This course is not open to you.");
        JSONArray data = new JSONArray();
        JSONArray subs = course.optJSONArray("sub_courses");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            data.put(new JSONObject().put("sub_course_name", s.getString("sub_course_name")).put("sub_course_id", s.getString("sub_course_id")));
        }
        if (data.length() == 0) return fail("Nothing has been added to this course yet.");
        return new JSONObject().put("success", 1).put("message", "").put("data", data);
    }

    private Object topics(Req req) throws Exception {
        JSONObject sub = openSubCourse(req, req.str("sub_course_id"));
        if (sub == null) return fail("This course is not open to you.");
        JSONArray data = new JSONArray();
        JSONArray topics = sub.optJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            data.put(new JSONObject().put("topic_name", t.getString("topic_name")).put("topic_id", t.getString("topic_id"))
                    .put("test_count", String.valueOf(t.getJSONArray("tests").length()))
                    .put("video_count", String.valueOf(t.getJSONArray("videos").length()))
                    .put("note_count", String.valueOf(t.getJSONArray("notes").length())));
        }
        if (data.length() == 0) return fail("No topics yet.");
        return new JSONObject().put("success", 1).put("data", data);
    }

    private JSONObject topic(Req req, String topicId) {
        for (JSONObject c : coursesOf(req)) {
            JSONArray subs = c.optJSONArray("sub_courses");
            for (int i = 0; status(c) == 0 && i < subs.length(); i++) {
                JSONArray topics = subs.optJSONObject(i).optJSONArray("topics");
                for (int j = 0; j < topics.length(); j++) {
                    if (topics.optJSONObject(j).optString("topic_id").equals(topicId)) return topics.optJSONObject(j);
                }
            }
        }
        return null;
    }

    /** type 1 tests, 2 videos, 3 notes of a topic. */
    private Object topicData(Req req) throws Exception {
        JSONObject topic = topic(req, req.str("topicid"));
        if (topic == null) return fail("This topic is not open to you.");
        JSONArray data = new JSONArray();
        String type = req.str("type");
        if (type.equals("2")) {
            JSONArray videos = topic.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) data.put(new JSONObject(videos.getJSONObject(i).toString()));
        } else if (type.equals("3")) {
            JSONArray notes = topic.getJSONArray("notes");
            for (int i = 0; i < notes.length(); i++) data.put(new JSONObject(notes.getJSONObject(i).toString()));
        } else if (type.equals("1")) {
            JSONArray tests = topic.getJSONArray("tests");
            for (int i = 0; i < tests.length(); i++) {
                JSONObject row = testRow(req, tests.getJSONObject(i));
                if (row == null) continue;
                data.put(new JSONObject().put("test_id", row.getString("testid")).put("test_name", row.getString("test_name"))
                        .put("total_ques", row.getString("num_ques")).put("time", row.getString("time"))
                        .put("marks", row.getString("total_score")).put("ttakenid", row.getString("ttakenid"))
                        .put("cat_id", row.getString("category_id")).put("cat_name", row.getString("category"))
                        .put("lang", row.getInt("lang")).put("handle", row.getInt("handle"))
                        .put("isMock", row.getInt("isMock")).put("section_count", row.getInt("section_count"))
                        .put("attempted", row.getString("ttakenid").equals("0") ? 0 : 1)
                        .put("start_date", row.getString("start_date")).put("analysis_link", row.getString("analysis_link")));
            }
        }
        if (data.length() == 0) return fail("Nothing here yet.");
        return new JSONObject().put("success", 1).put("data", data);
    }

    /**
     * One assigned test as the list shows it: the bank's test, the user's latest attempt at it
     * (ttakenid "0" when none) and, for a web test (a link in the seed), handle 0 and the link.
     */
    private JSONObject testRow(Req req, JSONObject ref) throws JSONException {
        JSONObject test = req.store.bank().test(ref.optString("test_id"));
        if (test == null) return null;
        JSONObject last = null;
        for (JSONObject a : req.store.bank().attempts(req.user().id())) {
            if (a.optString("test_id").equals(test.optString("test_id"))) last = a;
        }
        JSONArray sections = test.getJSONArray("sections");
        int questions = 0;
        double marks = 0;
        for (int i = 0; i < sections.length(); i++) {
            int n = sections.getJSONObject(i).getJSONArray("question_array").length();
            questions += n;
            marks += n * Double.parseDouble(sections.getJSONObject(i).optString("correct_mark", "1"));
        }
        String category = "";
        JSONArray cats = req.store.arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).optString("id").equals(test.optString("cat_id"))) category = cats.getJSONObject(i).optString("name");
        }
        String link = ref.optString("link");
        return new JSONObject().put("testid", test.getString("test_id")).put("test_name", test.getString("test_name"))
                .put("num_ques", String.valueOf(questions)).put("time", String.valueOf(test.optInt("total_time_in_sec")))
                .put("total_score", marks == Math.rint(marks) ? String.valueOf((int) marks) : String.valueOf(marks))
                .put("ttakenid", last == null ? "0" : last.optString("ttaken_id"))
                .put("category_id", test.optString("cat_id")).put("category", category)
                .put("lang", test.optInt("lang", 1)).put("isMock", test.optInt("isMock")).put("section_count", sections.length())
                .put("handle", link.isEmpty() ? 1 : 0).put("analysis_link", link).put("is_header", 0)
                .put("start_date", last == null ? ref.optString("start") : last.optString("date"));
    }

    /** The user's assigned tests, newest assignment first, TESTS_PER_PAGE a page (current_page from 1). */
    private Object assignedTests(Req req) throws Exception {
        Store.User u = req.user();
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = req.store.obj("courses").optJSONArray("assigned_tests");
        for (int i = 0; u != null && i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (!a.optString("user_id").equals(u.id())) continue;
            JSONObject row = testRow(req, a);
            if (row == null) continue;
            int status = status(a);
            rows.add(row.put("assigned", a.optString("assigned")).put("assigned_date", shown(a.optString("assigned")))
                    .put("status", status == 1 ? "Upcoming" : status == 2 ? "Expired" : "Active"));
        }
        if (rows.isEmpty()) return fail("No test has been assigned to you yet.");
        rows.sort((x, y) -> y.optString("assigned").compareTo(x.optString("assigned")));
        int pages = (rows.size() + TESTS_PER_PAGE - 1) / TESTS_PER_PAGE;
        int page = req.num("current_page", 1);
        if (page < 1 || page > pages) return fail("No more tests.");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * TESTS_PER_PAGE; i < Math.min(rows.size(), page * TESTS_PER_PAGE); i++) {
            JSONObject r = rows.get(i);
            r.remove("assigned");
            list.put(r);
        }
        return new JSONObject().put("success", 1).put("current_page", page).put("total_pages", pages).put("type", 1)
                .put("assigned_tests", list);
    }
}
