package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test packages (test_json), uploaded attempts (SubmitTestJson) and their answers
 * (get_user_answers), ratings (test_rating), the auto-login link (userLoginLink) and the web test
 * page those links open.
 */
final class TestingApi implements StandInServer.Api {
    static final String EXAM_PREP = "/app/exam_prep_app_upgraded/exam_prep.php/";
    static final String WEB_TEST = "/app/test_platform/html.php";

    @Override
    public void register(StandInServer s) {
        s.on(EXAM_PREP + "test_json", null, this::testJson);
        s.on(EXAM_PREP + "SubmitTestJson", null, this::submitTest);
        s.on(EXAM_PREP + "get_user_answers", null, this::userAnswers);
        s.on(EXAM_PREP + "test_rating", null, this::rateTest);
        s.on(EXAM_PREP + "userLoginLink", null, this::loginLink);
        s.on(WEB_TEST, null, this::webTest);
    }

    /** The test package: the test of tests.json with a new test-taken id and its question counts. */
    private Object testJson(Req req) throws Exception {
        JSONObject test = req.store.bank().test(req.str("test_id"));
        if (test == null) {
            return new JSONObject().put("success", 0).put("message", "This test is not available.");
        }
        JSONObject reply = new JSONObject(test.toString()).put("success", 1)
                .put("test_taken_id", req.store.bank().newTtaken());
        JSONArray sections = reply.getJSONArray("sections");
        int total = 0;
        for (int i = 0; i < sections.length(); i++) {
            int n = sections.getJSONObject(i).getJSONArray("question_array").length();
            sections.getJSONObject(i).put("questions", n);
            total += n;
        }
        return reply.put("totalquestions", String.valueOf(total));
    }

    /**
     * An attempt uploaded by the app: the json field (URL-encoded by the app, then again as a form
     * field) holds the test id, the start time and each question's answer and time; the attempt is
     * scored here against the test's keys and kept as the user's attempt of that ttakenid.
     */
    private Object submitTest(Req req) throws Exception {
        Store.User u = req.user();
        String text = URLDecoder.decode(req.str("json"), StandardCharsets.UTF_8.name());
        JSONObject upload = text.isEmpty() ? null : new JSONObject(text);
        JSONObject test = upload == null ? null : req.store.bank().test(upload.optString("id"));
        if (u == null || test == null || req.str("ttakenid").isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "This attempt could not be saved.");
        }
        JSONObject answers = new JSONObject(), times = new JSONObject();
        JSONArray questions = upload.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            answers.put(q.optString("qid"), q.optString("useranswer", "u"));
            times.put(q.optString("qid"), q.optInt("time"));
        }
        String date = upload.optString("starttime", TestBank.now());
        JSONObject attempt = req.store.bank().score(test, u.id(), req.str("ttakenid"), answers, times, date)
                .put("lang_id", req.str("lang_id")).put("category_id", upload.optString("WhichCategory"));
        if (upload.has("rating")) {
            attempt.put("rating", (int) Math.round(upload.optDouble("rating"))).put("comment", upload.optString("comment"));
        }
        for (JSONObject r : req.store.posted("ratings")) {
            if (r.optString("ttaken_id").equals(req.str("ttakenid"))) {
                attempt.put("rating", r.getInt("rating")).put("comment", r.optString("comment"));
            }
        }
        synchronized (req.store.posted("attempts")) {
            req.store.posted("attempts").removeIf(a -> a.optString("ttaken_id").equals(req.str("ttakenid")));
            req.store.posted("attempts").add(attempt);
        }
        return new JSONObject().put("success", 1).put("message", "Your test has been submitted.");
    }

    /** The answers of one of the user's attempts, as scored when it was stored. */
    private Object userAnswers(Req req) throws Exception {
        Store.User u = req.user();
        JSONObject attempt = req.store.bank().attempt(req.str("ttakenid"));
        if (u == null || attempt == null || !attempt.optString("user_id").equals(u.id())
                || !attempt.optString("test_id").equals(req.str("test_id"))) {
            return new JSONObject().put("success", 0).put("message", "No answers found for this attempt.");
        }
        return new JSONObject().put("success", 1).put("answers", attempt.getJSONArray("questions"));
    }

    /** The user's stars (1 to 5) and comment for an attempt, kept with the attempt once it is uploaded. */
    private Object rateTest(Req req) throws Exception {
        Store.User u = req.user();
        double stars;
        try {
            stars = Double.parseDouble(req.str("rating"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (u == null || req.store.bank().test(req.str("test_id")) == null) {
            return new JSONObject().put("success", 0).put("message", "This test is not available.");
        }
        if (stars < 1 || stars > 5) {
            return new JSONObject().put("success", 0).put("message", "Please rate this test from 1 to 5 stars.");
        }
        JSONObject attempt = req.store.bank().attempt(req.str("ttakenid"));
        if (attempt != null && attempt.optString("user_id").equals(u.id())) {
            attempt.put("rating", (int) Math.round(stars)).put("comment", req.str("comment"));
        }
        req.store.posted("ratings").add(new JSONObject().put("user_id", u.id()).put("test_id", req.str("test_id"))
                .put("ttakenid", req.str("ttakenid")).put("category_id", req.str("category_id"))
                .put("rating", (int) Math.round(stars)).put("comment", req.str("comment")));
        return new JSONObject().put("success", 1).put("message", "Thank you for rating this test.");
    }

    /**
     * The link a signed-in user opens without logging in again: the fields come encoded with the
     * app's encVal (b user id, u user name, p password, l the link); a matching user gets the link
     * back with a login key the web pages accept.
     */
    private Object loginLink(Req req) throws Exception {
        Store.User u;
        String name, pass, link;
        try {
            u = req.store.userById(Token.decVal(req.str("b")));
            name = Token.decVal(req.str("u"));
            pass = Token.decVal(req.str("p"));
            link = Token.decVal(req.str("l"));
        } catch (IllegalArgumentException e) {
            return new JSONObject().put("success", 0).put("message", "Please log in again.");
        }
        if (u == null || !u.str("username").equalsIgnoreCase(name) || !u.str("password").equals(pass)) {
            return new JSONObject().put("success", 0).put("message", "Please log in again.");
        }
        if (link.trim().isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "This link is not available.");
        }
        String key = Token.encKey(u.id() + ":" + link + ":" + req.store.posted("login_keys").size());
        req.store.posted("login_keys").add(new JSONObject().put("key", key).put("user_id", u.id()));
        return new JSONObject().put("success", 1).put("link", link + (link.contains("?") ? "&" : "?") + "login_key=" + key);
    }

    /**
     * The web test platform: a test's questions, or the score of an attempt when t_taken_id names
     * one of the user's; the page reports to the app's ANDROID_FUNCTION bridge.
     */
    private Object webTest(Req req) throws Exception {
        Store.User u = req.user();
        for (JSONObject k : req.store.posted("login_keys")) {
            if (k.optString("key").equals(req.str("login_key"))) u = req.store.userById(k.optString("user_id"));
        }
        JSONObject test = req.store.bank().test(req.str("test_id"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        h.append(test == null ? "Test" : esc(test.optString("test_name"))).append("</title></head><body>");
        h.append("<button onclick=\"ANDROID_FUNCTION.BACKBUTTONPRESS()\">Back</button>");
        if (u == null) {
            h.append("<p>Please log in to take this test.</p>");
        } else if (test == null) {
            h.append("<p>This test is not available.</p>");
        } else {
            h.append("<h2>").append(esc(test.optString("test_name"))).append("</h2><p>").append(esc(u.str("name"))).append("</p>");
            JSONObject attempt = req.store.bank().attempt(req.str("t_taken_id"));
            if (attempt != null && attempt.optString("user_id").equals(u.id())) {
                h.append("<p>Score ").append(attempt.optDouble("score")).append(" of ").append(attempt.optDouble("total_score"))
                        .append(": ").append(attempt.optInt("correct")).append(" correct, ").append(attempt.optInt("wrong"))
                        .append(" wrong</p>");
            } else {
                JSONArray sections = test.getJSONArray("sections");
                int n = 0;
                for (int s = 0; s < sections.length(); s++) {
                    JSONArray qs = sections.getJSONObject(s).getJSONArray("question_array");
                    for (int q = 0; q < qs.length(); q++) {
                        JSONObject question = qs.getJSONObject(q);
                        h.append("<div>").append(++n).append(". ").append(question.optString("question"));
                        JSONArray options = question.optJSONArray("options");
                        for (int o = 0; options != null && o < options.length(); o++) {
                            h.append("<label><input type=\"radio\" name=\"q").append(question.optString("qid")).append("\">")
                                    .append(esc(options.optString(o))).append("</label>");
                        }
                        h.append("</div>");
                    }
                }
            }
        }
        h.append("<script>ANDROID_FUNCTION.STOPLOADING();</script></body></html>");
        return Reply.html(h.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
