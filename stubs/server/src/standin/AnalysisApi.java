package standin;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Score card, sectional, time and comparative analysis, ratings, remedial tests and test history,
 * all worked out from the attempts of the test bank (seed and uploaded). Seed data of this area:
 * data/analysis.json (subjects and question topics, sub-categories, history tabs, remedial tests
 * already made, ratings already given), tests-analysis.json and attempts-analysis.json.
 * A remedial test is made of the questions of one subject (a section name) that the user last
 * answered wrong or left; the ones made during the run are added to the tests and kept as the
 * posted kind "remedial_tests". Ratings are kept as the posted kind "ratings".
 */
final class AnalysisApi implements StandInServer.Api {
    static final String EXAM_PREP = "/app/exam_prep_app_upgraded/exam_prep.php/";
    static final String REMEDIAL = "/app/common_services/remedial_test_services.php";
    static final String REPORT_PDF = "/app/classroom_b2b_services/test_report.php";

    @Override
    public void register(StandInServer s) {
        s.on(EXAM_PREP + "score_card", null, this::scoreCard);
        s.on(EXAM_PREP + "section_wise_analysis", null, this::sectionWise);
        s.on(EXAM_PREP + "time_wise_analysis", null, this::timeWise);
        s.on(EXAM_PREP + "friendsInCommon", null, this::comparison);
        s.on("/app/common_services/module_rating_services.php/submit_feedback", null, this::submitFeedback);
        s.on(REMEDIAL, "remedial_testwise", this::remedialTestwise);
        s.on(REMEDIAL, "remedial_generate", this::remedialGenerate);
        s.on(REMEDIAL, "remedial_tab_list", this::remedialTabList);
        s.on(REMEDIAL, "remedial_overall", this::remedialOverall);
        s.on(REMEDIAL, "history_tab", this::historyTabs);
        s.on(REMEDIAL, "remedial_history", req -> history(req, 2));
        s.on(CommonApi.MOB_SERVICES, "test_history", req -> history(req, req.num("test_type", 0)));
        s.on(CommonApi.MOB_SERVICES, "get_test_categories", this::testCategories);
        s.on(CommonApi.MOB_SERVICES, "report", this::report);
        s.on(REPORT_PDF, null, this::reportPdf);
    }

    // ---- figures of one attempt

    private static String fmt(double d) {
        return new DecimalFormat("0.##").format(d);
    }

    private static String percent(double part, double whole) {
        return fmt(whole == 0 ? 0 : part * 100 / whole) + "%";
    }

    private static String duration(long seconds) {
        return seconds >= 60 ? seconds / 60 + " min " + seconds % 60 + " sec" : seconds + " sec";
    }

    private static String shortDate(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    private static String avgTime(JSONObject a) throws Exception {
        return duration(Math.round(a.optDouble("time_taken") / Math.max(1, a.optInt("total_questions"))));
    }

    private static JSONObject analysis(Req req) throws Exception {
        return req.store.obj("analysis");
    }

    private static String topic(Req req, String qid, String fallback) throws Exception {
        return analysis(req).getJSONObject("topics").optString(qid, fallback);
    }

    private static JSONObject section(JSONObject test, int sectionId) throws Exception {
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            if (sections.getJSONObject(i).optInt("section_id") == sectionId) return sections.getJSONObject(i);
        }
        return null;
    }

    private static String categoryName(Req req, String catId) throws Exception {
        JSONArray all = req.store.arr("categories");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(catId)) return all.getJSONObject(i).getString("name");
        }
        return "";
    }

    /** The attempt, or the reply that says why there is none. */
    private static Object attemptOr(Req req, String ttakenId) throws Exception {
        JSONObject a = req.store.bank().attempt(ttakenId);
        if (a != null) return a;
        for (JSONObject t : req.store.posted("ttaken")) {
            if (t.optString("ttaken_id").equals(ttakenId)) {
                return new JSONObject().put("success", 2)
                        .put("message", "Your answers are still being uploaded. Please check again in a minute.");
            }
        }
        return new JSONObject().put("success", 0).put("message", "No attempt found for this test.");
    }

    /** The rating the user gave the attempt (1 to 5), 0 when unrated or skipped. */
    private static int ratingOf(Req req, JSONObject attempt) throws Exception {
        int rating = attempt.optInt("rating");
        List<JSONObject> all = new ArrayList<>();
        JSONArray seed = analysis(req).getJSONArray("ratings");
        for (int i = 0; i < seed.length(); i++) all.add(seed.getJSONObject(i));
        all.addAll(req.store.posted("ratings"));
        for (JSONObject r : all) {
            int given = r.optInt("rating");
            if (r.optString("ttakenid").equals(attempt.optString("ttaken_id")) && given >= 1 && given <= 5) rating = given;
        }
        return rating >= 1 && rating <= 5 ? rating : 0;
    }

    private Object scoreCard(Req req) throws Exception {
        Object found = attemptOr(req, req.str("test_taken_id"));
        if (!(found instanceof JSONObject) || !((JSONObject) found).has("ttaken_id")) return found;
        JSONObject a = (JSONObject) found;
        return new JSONObject().put("success", 1)
                .put("score", fmt(a.getDouble("score")) + "/" + fmt(a.getDouble("total_score")))
                .put("accuracy", percent(a.getInt("correct"), a.getInt("attempted")))
                .put("percentage", percent(a.getDouble("score"), a.getDouble("total_score")))
                .put("correct", a.getInt("correct")).put("attempt", a.getInt("attempted"))
                .put("total_que", a.getInt("total_questions")).put("avg_time_per_que", avgTime(a))
                .put("rating", ratingOf(req, a));
    }

    private Object sectionWise(Req req) throws Exception {
        Object found = attemptOr(req, req.str("testtaken_id"));
        if (!(found instanceof JSONObject) || !((JSONObject) found).has("ttaken_id")) return found;
        JSONObject a = (JSONObject) found;
        JSONObject test = req.store.bank().test(a.getString("test_id"));
        JSONArray out = new JSONArray();
        JSONArray sections = test.getJSONArray("sections");
        JSONArray questions = a.getJSONArray("questions");
        for (int s = 0; s < sections.length(); s++) {
            JSONObject sec = sections.getJSONObject(s);
            int attempted = 0, correct = 0, count = 0, time = 0;
            double score = 0;
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.getJSONObject(i);
                if (q.getInt("sec_no") != sec.getInt("section_id")) continue;
                count++;
                time += q.getInt("time");
                if (q.getInt("result") != 0) attempted++;
                if (q.getInt("result") == 1) {
                    correct++;
                    score += Double.parseDouble(sec.optString("correct_mark", "1"));
                } else if (q.getInt("result") == 2) {
                    score -= Double.parseDouble(sec.optString("negative_mark", "0"));
                }
            }
            out.put(new JSONObject().put("sec_name", sec.getString("section_name"))
                    .put("sec_attempt", String.valueOf(attempted)).put("sec_correct", String.valueOf(correct))
                    .put("sec_score", fmt(score)).put("sec_timetaken", duration(time))
                    .put("sec_ques", String.valueOf(count)).put("sec_num", String.valueOf(sec.getInt("section_id"))));
        }
        return new JSONObject().put("success", 1).put("user_subscribed", 1).put("sections", out);
    }

    /** A question is a time saver (saved 1) when it took no longer than the test's time per question. */
    private Object timeWise(Req req) throws Exception {
        Object found = attemptOr(req, req.str("ttakenid"));
        if (!(found instanceof JSONObject) || !((JSONObject) found).has("ttaken_id")) return found;
        JSONObject a = (JSONObject) found;
        JSONObject test = req.store.bank().test(a.getString("test_id"));
        double perQuestion = test.optDouble("total_time_in_sec", 0) / Math.max(1, a.getInt("total_questions"));
        JSONArray rows = new JSONArray();
        double saved = 0;
        JSONArray questions = a.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            int time = q.getInt("time");
            boolean saver = time <= perQuestion;
            if (saver) saved += perQuestion - time;
            JSONObject sec = section(test, q.getInt("sec_no"));
            rows.put(new JSONObject().put("que_no", i + 1)
                    .put("topic_name", topic(req, q.getString("qid"), sec == null ? "" : sec.getString("section_name")))
                    .put("time", duration(time)).put("saved", saver ? 1 : 0));
        }
        return new JSONObject().put("success", 1).put("user_subscribed", 1)
                .put("saved_time", duration(Math.round(saved))).put("time_analysis", rows);
    }

    /** The user's attempt against the best stored attempt of the test (score, then less time). */
    private Object comparison(Req req) throws Exception {
        JSONObject you = req.store.bank().attempt(req.str("ttakenid"));
        if (you == null) {
            return new JSONObject().put("success", 0).put("message", "The comparison is not available for this attempt yet.");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : req.store.bank().allAttempts()) {
            if (a.getString("test_id").equals(you.getString("test_id"))) all.add(a);
        }
        JSONObject topper = you;
        for (JSONObject a : all) {
            if (a.getDouble("score") > topper.getDouble("score") || (a.getDouble("score") == topper.getDouble("score")
                    && a.getInt("time_taken") < topper.getInt("time_taken"))) {
                topper = a;
            }
        }
        Store.User top = req.store.userById(topper.getString("user_id"));
        Store.User me = req.store.userById(you.getString("user_id"));
        String topName = top == null ? "Topper" : top.str("name");
        JSONObject reply = new JSONObject().put("success", 1).put("user_subscribed", 1).put("topper_name", topName);
        reply.put("image", new JSONObject().put("you", me == null ? "" : me.str("profile_pic"))
                .put("topper", top == null ? "" : top.str("profile_pic")));
        reply.put("percentile", new JSONObject().put("you", percentile(all, you)).put("topper", percentile(all, topper)));
        reply.put("score", new JSONObject().put("you", fmt(you.getDouble("score")) + "/" + fmt(you.getDouble("total_score")))
                .put("topper", fmt(topper.getDouble("score")) + "/" + fmt(topper.getDouble("total_score"))));
        reply.put("avg_time", new JSONObject().put("you", avgTime(you)).put("topper", avgTime(topper)));
        reply.put("accuracy", new JSONObject().put("you", percent(you.getInt("correct"), you.getInt("attempted")))
                .put("topper", percent(topper.getInt("correct"), topper.getInt("attempted"))));
        reply.put("graph", new JSONObject().put("you", graphRow("You", you)).put("topper", graphRow(topName, topper)));
        return reply;
    }

    /** Share of the test's attempts scoring at most this one, in whole percent. */
    private static int percentile(List<JSONObject> all, JSONObject a) throws Exception {
        int atMost = 0;
        for (JSONObject o : all) {
            if (o.getDouble("score") <= a.getDouble("score")) atMost++;
        }
        return Math.round(atMost * 100f / all.size());
    }

    /** The inside of a chart row: name, attempted, correct, score. */
    private static String graphRow(String name, JSONObject a) throws Exception {
        String row = new JSONArray().put(name).put(a.getInt("attempted")).put(a.getInt("correct"))
                .put(a.getDouble("score")).toString();
        return row.substring(1, row.length() - 1);
    }

    // ---- ratings

    private Object submitFeedback(Req req) throws Exception {
        int rating = req.num("rating", 0);
        if (rating < 1 || rating > 5 || req.str("feedback_id").isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "Please rate the test and pick a reason.");
        }
        req.store.posted("ratings").add(new JSONObject().put("ttakenid", req.str("ttakenid"))
                .put("test_id", req.str("test_id")).put("user_id", req.str("user_id")).put("rating", rating)
                .put("feedback_id", req.str("feedback_id")).put("comment", req.str("comment")));
        return new JSONObject().put("success", 1).put("message", "Thank you for your feedback!");
    }

    // ---- remedial tests

    private static JSONObject subjectBy(Req req, String key, String value) throws Exception {
        JSONArray subjects = analysis(req).getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (subjects.getJSONObject(i).getString(key).equals(value)) return subjects.getJSONObject(i);
        }
        return null;
    }

    /** Remedial tests made so far: {test_id, user_id, subject_id, category_id, source_ttaken}. */
    private static List<JSONObject> remedialTests(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray seed = analysis(req).getJSONArray("remedial_tests");
        for (int i = 0; i < seed.length(); i++) out.add(seed.getJSONObject(i));
        out.addAll(req.store.posted("remedial_tests"));
        return out;
    }

    private static boolean isRemedial(Req req, String testId) throws Exception {
        for (JSONObject r : remedialTests(req)) {
            if (r.getString("test_id").equals(testId)) return true;
        }
        return false;
    }

    /** The user's latest attempt at the test, or null. */
    private static JSONObject latestAttempt(Req req, String userId, String testId) throws Exception {
        JSONObject last = null;
        for (JSONObject a : req.store.bank().attempts(userId)) {
            if (a.getString("test_id").equals(testId)) last = a;
        }
        return last;
    }

    /**
     * The questions of the category the user last answered wrong or left, by subject (section
     * name): subject -> qid -> topic.
     */
    private static Map<String, Map<String, String>> weakQuestions(Req req, String userId, String catId) throws Exception {
        Map<String, Integer> result = new LinkedHashMap<>();
        Map<String, String> subjectOf = new LinkedHashMap<>();
        for (JSONObject a : req.store.bank().attempts(userId)) {
            JSONObject test = req.store.bank().test(a.getString("test_id"));
            if (test == null || !test.optString("cat_id").equals(catId)) continue;
            JSONArray qs = a.getJSONArray("questions");
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = qs.getJSONObject(i);
                result.put(q.getString("qid"), q.getInt("result"));
                subjectOf.put(q.getString("qid"), section(test, q.getInt("sec_no")).getString("section_name"));
            }
        }
        Map<String, Map<String, String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : result.entrySet()) {
            String subject = subjectOf.get(e.getKey());
            if (e.getValue() == 1 || subjectBy(req, "name", subject) == null) continue;
            out.computeIfAbsent(subject, k -> new LinkedHashMap<>()).put(e.getKey(), topic(req, e.getKey(), subject));
        }
        return out;
    }

    private static JSONArray topics(Map<String, String> weak) throws Exception {
        Set<String> names = new LinkedHashSet<>(weak.values());
        return new JSONArray(names);
    }

    /** Suggestions after one attempt: a remedial test for each subject of the test with a miss. */
    private Object remedialTestwise(Req req) throws Exception {
        JSONObject a = req.store.bank().attempt(req.str("ttakenid"));
        if (a == null) return new JSONObject().put("success", 0).put("message", "No suggestions for this attempt.");
        JSONObject test = req.store.bank().test(a.getString("test_id"));
        Map<String, Map<String, String>> weak = new LinkedHashMap<>();
        JSONArray qs = a.getJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.getJSONObject(i);
            String subject = section(test, q.getInt("sec_no")).getString("section_name");
            if (q.getInt("result") != 1 && subjectBy(req, "name", subject) != null) {
                weak.computeIfAbsent(subject, k -> new LinkedHashMap<>()).put(q.getString("qid"), topic(req, q.getString("qid"), subject));
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<String, String>> e : weak.entrySet()) {
            String subjectId = subjectBy(req, "name", e.getKey()).getString("subject_id");
            JSONObject made = null;
            for (JSONObject r : remedialTests(req)) {
                if (r.getString("user_id").equals(a.getString("user_id")) && r.getString("subject_id").equals(subjectId)
                        && r.optString("source_ttaken").equals(a.getString("ttaken_id"))) made = r;
            }
            JSONObject madeTest = made == null ? null : req.store.bank().test(made.getString("test_id"));
            JSONObject taken = made == null ? null : latestAttempt(req, a.getString("user_id"), made.getString("test_id"));
            int count = madeTest == null ? e.getValue().size() : countQuestions(madeTest);
            data.put(new JSONObject().put("test_name", madeTest == null ? "Remedial: " + e.getKey() : madeTest.getString("test_name"))
                    .put("subject_id", subjectId).put("total_questions", count)
                    .put("total_time", madeTest == null ? 60 * count : madeTest.getInt("total_time_in_sec"))
                    .put("test_id", made == null ? "" : made.getString("test_id"))
                    .put("ttakenid", taken == null ? "0" : taken.getString("ttaken_id"))
                    .put("weak_topics", topics(e.getValue()).toString()).put("section_count", 1)
                    .put("category_name", categoryName(req, test.optString("cat_id"))).put("lang", 1).put("isMock", 0)
                    .put("date", taken == null ? "" : shortDate(taken.getString("date"))));
        }
        return new JSONObject().put("success", 1).put("data", data);
    }

    private static int countQuestions(JSONObject test) throws Exception {
        int n = 0;
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) n += sections.getJSONObject(i).getJSONArray("question_array").length();
        return n;
    }

    /** The question of the bank with this id, from a test of the category that is not remedial. */
    private static JSONObject[] findQuestion(Req req, String qid, String catId) throws Exception {
        for (JSONObject t : req.store.bank().tests()) {
            if (!t.optString("cat_id").equals(catId) || isRemedial(req, t.getString("test_id"))) continue;
            JSONArray sections = t.getJSONArray("sections");
            for (int s = 0; s < sections.length(); s++) {
                JSONArray qs = sections.getJSONObject(s).getJSONArray("question_array");
                for (int i = 0; i < qs.length(); i++) {
                    if (qs.getJSONObject(i).getString("qid").equals(qid)) {
                        return new JSONObject[]{qs.getJSONObject(i), sections.getJSONObject(s)};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Makes (or hands out again, while not taken) the remedial test of a subject: from the score
     * card (type 1) the missed questions of that attempt, from the remedial list (type 2) every
     * question of the subject the user last got wrong or left.
     */
    private Object remedialGenerate(Req req) throws Exception {
        JSONObject subject = subjectBy(req, "subject_id", req.str("subject_id"));
        String userId = req.str("user_id");
        if (subject == null || req.store.userById(userId) == null) {
            return new JSONObject().put("success", 0).put("message", "This remedial test is not available.");
        }
        String subjectId = subject.getString("subject_id");
        String source = req.str("type").equals("1") ? req.str("ttakenid") : "";
        Map<String, String> weak = new LinkedHashMap<>();
        String catId = req.str("category_id");
        if (!source.isEmpty()) {
            JSONObject a = req.store.bank().attempt(source);
            JSONObject test = a == null ? null : req.store.bank().test(a.getString("test_id"));
            if (test != null) {
                catId = test.optString("cat_id");
                JSONArray qs = a.getJSONArray("questions");
                for (int i = 0; i < qs.length(); i++) {
                    JSONObject q = qs.getJSONObject(i);
                    if (q.getInt("result") != 1 && section(test, q.getInt("sec_no")).getString("section_name")
                            .equals(subject.getString("name"))) weak.put(q.getString("qid"), "");
                }
            }
        } else {
            Map<String, String> w = weakQuestions(req, userId, catId).get(subject.getString("name"));
            if (w != null) weak.putAll(w);
        }
        if (weak.isEmpty()) {
            return new JSONObject().put("success", 0)
                    .put("message", "Nothing to practise in " + subject.getString("name") + " right now.");
        }
        JSONObject test = null;
        for (JSONObject r : remedialTests(req)) {
            if (r.getString("user_id").equals(userId) && r.getString("subject_id").equals(subjectId)
                    && r.optString("source_ttaken").equals(source) && latestAttempt(req, userId, r.getString("test_id")) == null) {
                test = req.store.bank().test(r.getString("test_id"));
            }
        }
        if (test == null) test = makeRemedialTest(req, userId, subject, catId, source, weak.keySet());
        return new JSONObject().put("success", 1).put("handle", 1).put("test_id", test.getString("test_id"))
                .put("isMock", 0).put("lang", 1).put("ttaken_id", req.store.bank().newTtaken())
                .put("category_name", categoryName(req, catId));
    }

    private static synchronized JSONObject makeRemedialTest(Req req, String userId, JSONObject subject, String catId,
                                                        String source, Set<String> qids) throws Exception {
        JSONArray questions = new JSONArray();
        JSONObject from = null;
        for (String qid : qids) {
            JSONObject[] found = findQuestion(req, qid, catId);
            if (found == null) continue;
            questions.put(new JSONObject(found[0].toString()));
            if (from == null) from = found[1];
        }
        String id = String.valueOf(59001 + req.store.posted("remedial_tests").size());
        JSONObject section = new JSONObject().put("section_id", 1).put("section_name", subject.getString("name"))
                .put("section_time", 0).put("correct_mark", from == null ? "1" : from.optString("correct_mark", "1"))
                .put("negative_mark", from == null ? "0" : from.optString("negative_mark", "0"))
                .put("question_array", questions);
        JSONObject test = new JSONObject().put("test_id", id).put("test_name", "Remedial: " + subject.getString("name"))
                .put("cat_id", catId).put("lang", 1).put("isMock", 0).put("total_time_in_sec", 60 * questions.length())
                .put("instructions", "<p>Questions picked from the topics you missed.</p>").put("test_images_link", "")
                .put("sections", new JSONArray().put(section));
        req.store.arr("tests").put(test);
        req.store.posted("remedial_tests").add(new JSONObject().put("test_id", id).put("user_id", userId)
                .put("subject_id", subject.getString("subject_id")).put("category_id", catId).put("source_ttaken", source));
        return test;
    }

    /** The categories in which the user has something to practise. */
    private Object remedialTabList(Req req) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray cats = req.store.arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            String id = cats.getJSONObject(i).getString("id");
            if (!weakQuestions(req, req.str("user_id"), id).isEmpty()) {
                data.put(new JSONObject().put("category_name", cats.getJSONObject(i).getString("name")).put("category_id", id));
            }
        }
        if (data.length() == 0) {
            return new JSONObject().put("success", 0).put("message", "No remedial tests yet. Take a test first.");
        }
        return new JSONObject().put("success", 1).put("data", data);
    }

    /** One page of the subjects of a category the user has to practise. */
    private Object remedialOverall(Req req) throws Exception {
        String userId = req.str("user_id");
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : weakQuestions(req, userId, req.str("category_id")).entrySet()) {
            String subjectId = subjectBy(req, "name", e.getKey()).getString("subject_id");
            String pending = "";
            for (JSONObject r : remedialTests(req)) {
                if (r.getString("user_id").equals(userId) && r.getString("subject_id").equals(subjectId)
                        && r.optString("source_ttaken").isEmpty() && latestAttempt(req, userId, r.getString("test_id")) == null) {
                    pending = r.getString("test_id");
                }
            }
            int count = e.getValue().size();
            rows.add(new JSONObject().put("test_name", "Remedial: " + e.getKey()).put("subject_id", subjectId)
                    .put("weak_topics", topics(e.getValue()).toString()).put("total_questions", count)
                    .put("total_time", 60 * count).put("test_id", pending));
        }
        if (rows.isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "Nothing to practise in this category.");
        }
        return page(req, rows, "data").put("message", "");
    }

    /** The page asked for (current_page, from 1) of the rows, with current_page and total_pages. */
    private static JSONObject page(Req req, List<JSONObject> rows, String key) throws Exception {
        int size = analysis(req).getInt("page_size");
        int pages = (rows.size() + size - 1) / size;
        int current = Math.min(Math.max(1, req.num("current_page", 1)), pages);
        JSONArray out = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) out.put(rows.get(i));
        return new JSONObject().put("success", 1).put("current_page", current).put("total_pages", pages).put(key, out);
    }

    // ---- history

    private Object historyTabs(Req req) throws Exception {
        if (req.store.userById(req.str("user_id")) == null) {
            return new JSONObject().put("success", 0).put("message", "Please log in again.");
        }
        return new JSONObject().put("success", 1).put("message", "").put("data", analysis(req).getJSONArray("history_tabs"));
    }

    private static String subCategoryOf(Req req, JSONObject test) throws Exception {
        JSONArray subs = analysis(req).getJSONObject("subcategories").optJSONArray(test.optString("cat_id"));
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONArray tests = subs.getJSONObject(i).getJSONArray("tests");
            for (int t = 0; t < tests.length(); t++) {
                if (tests.getString(t).equals(test.getString("test_id"))) return subs.getJSONObject(i).getString("course_sub_id");
            }
        }
        return "";
    }

    /**
     * The user's attempts, newest first, filtered by category, sub-category, type (0 all,
     * 1 normal, 2 remedial; no generated or challenge tests here) and dates (yyyy-MM-dd, both
     * ends included), one page at a time.
     */
    private Object history(Req req, int type) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> mine = req.store.bank().attempts(req.str("user_id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject a = mine.get(i);
            JSONObject test = req.store.bank().test(a.getString("test_id"));
            if (test == null) continue;
            boolean remedial = isRemedial(req, a.getString("test_id"));
            String day = a.getString("date").length() >= 10 ? a.getString("date").substring(0, 10) : a.getString("date");
            if ((!req.str("category_id").isEmpty() && !req.str("category_id").equals(test.optString("cat_id")))
                    || (!req.str("sub_cat_id").isEmpty() && !req.str("sub_cat_id").equals(subCategoryOf(req, test)))
                    || (type == 1 && remedial) || (type == 2 && !remedial) || type > 2
                    || (!req.str("from_date").isEmpty() && day.compareTo(req.str("from_date")) < 0)
                    || (!req.str("to_date").isEmpty() && day.compareTo(req.str("to_date")) > 0)) {
                continue;
            }
            rows.add(new JSONObject().put("test_name", test.getString("test_name")).put("testId", test.getString("test_id"))
                    .put("score", fmt(a.getDouble("score"))).put("max_score", fmt(a.getDouble("total_score")))
                    .put("test_taken", a.getString("ttaken_id")).put("added_date", shortDate(a.getString("date")))
                    .put("category_id", test.optString("cat_id")).put("category", categoryName(req, test.optString("cat_id")))
                    .put("handle", 1).put("section_count", test.getJSONArray("sections").length())
                    .put("isMock", test.optInt("isMock")).put("lang", test.optInt("lang", 1))
                    .put("test_type", remedial ? "Remedial" : "Normal"));
        }
        if (rows.isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "No tests found.");
        }
        return page(req, rows, "test_history").put("message", "");
    }

    /**
     * The client's categories with their sub-categories; with show_sub_cat=1 (the history filter
     * dialog) an "All" entry leads the list and each list of sub-categories.
     */
    private Object testCategories(Req req) throws Exception {
        boolean known = false;
        JSONObject clients = req.store.obj("app").getJSONObject("clients");
        for (java.util.Iterator<String> it = clients.keys(); it.hasNext(); ) {
            known |= clients.getJSONObject(it.next()).getString("client_id").equals(req.str("client_id"));
        }
        if (!known) return new JSONObject().put("success", 0).put("message", "No courses for this institute.");
        boolean withAll = req.str("show_sub_cat").equals("1");
        JSONArray courses = new JSONArray();
        JSONObject all = new JSONObject().put("course_sub_id", "").put("course_sub_name", "All");
        if (withAll) courses.put(new JSONObject().put("course_id", "").put("course_name", "All").put("course_detail", new JSONArray()));
        JSONArray cats = req.store.arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            JSONArray detail = new JSONArray();
            if (withAll) detail.put(all);
            JSONArray subs = analysis(req).getJSONObject("subcategories").optJSONArray(c.getString("id"));
            for (int s = 0; subs != null && s < subs.length(); s++) {
                detail.put(new JSONObject().put("course_sub_id", subs.getJSONObject(s).getString("course_sub_id"))
                        .put("course_sub_name", subs.getJSONObject(s).getString("course_sub_name")));
            }
            courses.put(new JSONObject().put("course_id", c.getString("id")).put("course_name", c.getString("name"))
                    .put("course_detail", detail));
        }
        return new JSONObject().put("success", 1).put("courses", courses);
    }

    // ---- report

    private Object report(Req req) throws Exception {
        JSONObject a = req.store.bank().attempt(req.str("tTakenId"));
        if (a == null || !a.getString("user_id").equals(req.str("user_id"))) {
            return new JSONObject().put("success", 0).put("message", "The report of this test is not available.");
        }
        return new JSONObject().put("success", 1).put("message", "").put("link", CommonApi.HOST + REPORT_PDF
                + "?ttakenid=" + a.getString("ttaken_id") + "&name=Test-Report_" + a.getString("ttaken_id") + ".pdf");
    }

    /** The attempt's report: a one-page PDF with its figures and one line per section. */
    private Object reportPdf(Req req) throws Exception {
        JSONObject a = req.store.bank().attempt(req.str("ttakenid"));
        if (a == null || !a.getString("user_id").equals(req.str("beta_idd"))) {
            return new JSONObject().put("success", 0).put("message", "The report of this test is not available.");
        }
        JSONObject test = req.store.bank().test(a.getString("test_id"));
        Store.User u = req.store.userById(a.getString("user_id"));
        List<String> lines = new ArrayList<>();
        lines.add("Test Report: " + test.getString("test_name"));
        lines.add("Student: " + (u == null ? "" : u.str("name")) + "    Attempted on: " + shortDate(a.getString("date")));
        lines.add("Score: " + fmt(a.getDouble("score")) + "/" + fmt(a.getDouble("total_score")) + "    Percentage: "
                + percent(a.getDouble("score"), a.getDouble("total_score")));
        lines.add("Questions: " + a.getInt("total_questions") + "    Attempted: " + a.getInt("attempted") + "    Correct: "
                + a.getInt("correct") + "    Accuracy: " + percent(a.getInt("correct"), a.getInt("attempted")));
        lines.add("Time taken: " + duration(a.getInt("time_taken")) + "    Average per question: " + avgTime(a));
        JSONArray sections = ((JSONObject) sectionWise(withField(req, "testtaken_id", a.getString("ttaken_id"))))
                .getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            lines.add(s.getString("sec_name") + ": attempted " + s.getString("sec_attempt") + "/" + s.getString("sec_ques")
                    + ", correct " + s.getString("sec_correct") + ", score " + s.getString("sec_score"));
        }
        return Reply.bytes(pdf(lines), "application/pdf", new Date());
    }

    private static Req withField(Req req, String name, String value) {
        req.fields.put(name, value);
        return req;
    }

    /** A one-page PDF (Helvetica, one line of text each). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
