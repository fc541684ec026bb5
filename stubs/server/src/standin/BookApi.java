package standin;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book codes, book solutions, explanations, and the audio and video sections. The codes of
 * data/book.json say what each unlocks (a book solution of a test, a test, audio sections, writing
 * sheets, a video, or only a message); a code belongs to the first user who opens it (seed
 * "used_by", else posted kind "book_codes"). A solution marked "after_audio" opens once the user
 * has listened to every audio section (enable_solution, posted kind "book_unlocked"). Tests,
 * questions and attempts come from the test bank.
 */
final class BookApi implements StandInServer.Api {
    private static final String SERVICES = "/app/common_services/mode_test_questions.php/";
    private static final String RESULT_PAGE = "/app/book/web_result.php";

    @Override
    public void register(StandInServer s) {
        s.on(SERVICES + "testid_barcode", null, this::codeDetails);
        s.on(SERVICES + "test_barcode", null, this::codeRoute);
        s.on(SERVICES + "question_detail", null, this::questionDetail);
        s.on(SERVICES + "enable_solution", null, this::enableSolution);
        s.on(RESULT_PAGE, null, this::resultPage);
    }

    /** The code's entry, or a refusal when it is unknown or belongs to someone else; claims it. */
    private static Object claim(Req req, String code) throws JSONException {
        JSONObject codes = req.store.obj("book").getJSONObject("codes");
        String key = code.toUpperCase(Locale.ROOT);
        JSONObject entry = codes.optJSONObject(key);
        Store.User u = req.user();
        if (entry == null || u == null) {
            return new JSONObject().put("success", 0).put("message", "Invalid test code. Please check the code printed in your book.");
        }
        String owner = entry.optString("used_by");
        List<JSONObject> claims = req.store.posted("book_codes");
        synchronized (claims) {
            for (JSONObject c : claims) {
                if (owner.isEmpty() && c.getString("code").equals(key)) owner = c.getString("user_id");
            }
            if (owner.isEmpty()) {
                claims.add(new JSONObject().put("code", key).put("user_id", u.id()));
                owner = u.id();
            }
        }
        if (!owner.equals(u.id())) {
            return new JSONObject().put("success", 0).put("message", "This code is already registered to another account.");
        }
        return entry;
    }

    private static boolean failed(Object o) {
        return o instanceof JSONObject && ((JSONObject) o).has("success");
    }

    /** testid_barcode: the title and the four tiles of a code (or its video, or its message). */
    private Object codeDetails(Req req) throws Exception {
        Object found = claim(req, req.str("testid"));
        if (failed(found)) return found;
        JSONObject code = (JSONObject) found;
        JSONObject book = req.store.obj("book");
        JSONObject off = book.getJSONObject("disabled_messages");
        String userId = req.user().id();
        JSONObject reply = new JSONObject().put("success", 1).put("message", code.optString("message"))
                .put("test_name", code.getString("title"));
        if (code.has("video_link")) {
            return reply.put("video_link", book.getString("files") + code.getString("video_link"));
        }
        JSONArray type = new JSONArray();
        reply.put("type", type);
        if (!code.has("solution") && !code.has("test") && !code.has("audio") && !code.has("writing")) return reply;

        JSONObject sol = code.optJSONObject("solution");
        JSONObject t0 = new JSONObject().put("type", 0).put("type_name", "Book Solution").put("success", 0)
                .put("disabled_message", off.getString("solution"));
        if (sol != null) {
            solutionFields(req, sol.getString("test_id"), t0);
            if (solutionOpen(req, code, userId)) t0.put("success", 1);
            else t0.put("disabled_message", off.getString("solution_after_audio"));
        }
        type.put(t0);

        JSONObject test = code.optJSONObject("test");
        JSONObject t1 = new JSONObject().put("type", 1).put("type_name", "Test").put("success", 0)
                .put("disabled_message", off.getString("test"));
        if (test != null) {
            t1.put("success", 1).put("c_test", test.optBoolean("only") ? "1" : "0");
            testFields(req, test, userId, t1);
        }
        type.put(t1);

        JSONObject audio = code.optJSONObject("audio");
        JSONObject t2 = new JSONObject().put("type", 2).put("type_name", "Audio").put("success", 0)
                .put("disabled_message", off.getString("audio"));
        if (audio != null) {
            JSONArray sections = new JSONArray(audio.getJSONArray("sections").toString());
            for (int i = 0; i < sections.length(); i++) {
                linkFiles(book, sections.getJSONObject(i));
                JSONArray parts = sections.getJSONObject(i).optJSONArray("main_arr");
                for (int p = 0; parts != null && p < parts.length(); p++) {
                    linkFiles(book, parts.getJSONObject(p));
                    JSONArray qs = parts.getJSONObject(p).getJSONArray("ques_arr");
                    for (int q = 0; q < qs.length(); q++) linkFiles(book, qs.getJSONObject(q));
                }
            }
            t2.put("success", 1).put("test_id", audio.getString("test_id")).put("data", sections);
        }
        type.put(t2);

        JSONObject writing = code.optJSONObject("writing");
        JSONObject t3 = new JSONObject().put("type", 3).put("type_name", "Writing Sheets").put("success", 0)
                .put("disabled_message", off.getString("writing"));
        if (writing != null) {
            t3.put("success", 1);
            for (String k : new String[]{"lot_id", "chk_status", "sheet_message", "test_id", "test_name"}) {
                t3.put(k, writing.get(k));
            }
        }
        type.put(t3);
        return reply;
    }

    /** test_barcode: where a code leads at once: its test (or the test's analysis), else its solution. */
    private Object codeRoute(Req req) throws Exception {
        Object found = claim(req, req.str("barcode_id"));
        if (failed(found)) return found;
        JSONObject code = (JSONObject) found;
        JSONObject data = new JSONObject();
        if (code.has("test")) {
            data.put("type", 1);
            testFields(req, code.getJSONObject("test"), req.user().id(), data);
            data.put("lang", req.store.bank().test(data.getString("testid")).optInt("lang", 1)).put("is_header", 0);
        } else if (code.has("solution") && solutionOpen(req, code, req.user().id())) {
            data.put("type", 0);
            solutionFields(req, code.getJSONObject("solution").getString("test_id"), data);
        } else if (code.has("solution")) {
            return new JSONObject().put("success", 0)
                    .put("message", req.store.obj("book").getJSONObject("disabled_messages").getString("solution_after_audio"));
        } else {
            return new JSONObject().put("success", 0).put("message", "This code opens from Book Code on the home screen.");
        }
        return new JSONObject().put("success", 1).put("message", "").put("data", data);
    }

    /** What the book solution screen reads of a test: its size, marks, time and question ids. */
    private static void solutionFields(Req req, String testId, JSONObject into) throws JSONException {
        JSONObject test = req.store.bank().test(testId);
        JSONArray sections = test.getJSONArray("sections");
        StringBuilder qids = new StringBuilder();
        int count = 0;
        double max = 0;
        for (int s = 0; s < sections.length(); s++) {
            JSONArray qs = sections.getJSONObject(s).getJSONArray("question_array");
            double mark = Double.parseDouble(sections.getJSONObject(s).optString("correct_mark", "1"));
            for (int q = 0; q < qs.length(); q++) {
                qids.append(count++ == 0 ? "" : ",").append(qs.getJSONObject(q).getString("qid"));
                max += mark;
            }
        }
        into.put("test_id", testId).put("test_name", test.getString("test_name")).put("lang", test.optInt("lang", 1))
                .put("num_ques", String.valueOf(count)).put("maxscore", String.valueOf(max))
                .put("total_time", String.valueOf(test.optInt("total_time_in_sec") / 60)).put("qids", qids.toString());
    }

    /** The test fields of a code: handle, the user's last attempt, category and, for the web, its link. */
    private static void testFields(Req req, JSONObject codeTest, String userId, JSONObject into) throws JSONException {
        String testId = codeTest.getString("test_id");
        JSONObject test = req.store.bank().test(testId);
        String ttaken = "0";
        for (JSONObject a : req.store.bank().attempts(userId)) {
            if (a.optString("test_id").equals(testId)) ttaken = a.optString("ttaken_id");
        }
        String catId = test.optString("cat_id");
        String catName = "";
        JSONArray cats = req.store.arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).optString("id").equals(catId)) catName = cats.getJSONObject(i).optString("name");
        }
        int handle = codeTest.getInt("handle");
        into.put("handle", handle).put("ttakenid", Integer.parseInt(ttaken)).put("testid", testId)
                .put("isMock", String.valueOf(test.optInt("isMock"))).put("category_id", catId).put("cat_name", catName)
                .put("s_name", test.getString("test_name"));
        if (handle != 1) {
            into.put("analysis_link", CommonApi.HOST + RESULT_PAGE + "?test_id=" + testId + "&beta_id=" + userId);
        }
    }

    /** Whether the user may open the code's solution: at once, or after all its audio sections. */
    private static boolean solutionOpen(Req req, JSONObject code, String userId) throws JSONException {
        if (!code.getJSONObject("solution").optBoolean("after_audio")) return true;
        String audioTest = code.getJSONObject("audio").getString("test_id");
        for (JSONObject u : req.store.posted("book_unlocked")) {
            if (u.getString("user_id").equals(userId) && u.getString("test_id").equals(audioTest)) return true;
        }
        return false;
    }

    private static void linkFiles(JSONObject book, JSONObject o) throws JSONException {
        for (String k : new String[]{"audio_link", "video_link"}) {
            if (!o.optString(k).isEmpty()) o.put(k, book.getString("files") + o.getString(k));
        }
    }

    /** enable_solution: every audio section of the test was heard; its book solution opens. */
    private Object enableSolution(Req req) throws Exception {
        Store.User u = req.user();
        String testId = req.str("testid");
        JSONObject codes = req.store.obj("book").getJSONObject("codes");
        for (Iterator<String> keys = codes.keys(); keys.hasNext(); ) {
            JSONObject code = codes.getJSONObject(keys.next());
            JSONObject audio = code.optJSONObject("audio");
            if (u != null && audio != null && audio.getString("test_id").equals(testId) && code.has("solution")
                    && code.getJSONObject("solution").optBoolean("after_audio")) {
                if (!solutionOpen(req, code, u.id())) {
                    req.store.posted("book_unlocked").add(new JSONObject().put("user_id", u.id()).put("test_id", testId));
                }
                return new JSONObject().put("success", 1)
                        .put("message", "You have listened to every section. The book solution is now unlocked.");
            }
        }
        return new JSONObject().put("success", 0).put("message", "There is no book solution to unlock for this test.");
    }

    /** question_detail: one question of a test with its answer and explanation, in English and Hindi. */
    private Object questionDetail(Req req) throws Exception {
        JSONObject test = req.store.bank().test(req.str("test_id"));
        JSONObject question = null;
        JSONArray sections = test == null ? new JSONArray() : test.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray qs = sections.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) {
                if (qs.getJSONObject(q).getString("qid").equals(req.str("question_id"))) question = qs.getJSONObject(q);
            }
        }
        if (question == null) {
            return new JSONObject().put("success", 0).put("message", "This question has no explanation.");
        }
        JSONObject data = new JSONObject().put("test_name", test.getString("test_name"))
                .put("html", explanation(question, "", "Question", "Answer", "No explanation is given for this question."))
                .put("html_hindi", explanation(question, "_hindi", "प्रश्न", "उत्तर", "इस प्रश्न की व्याख्या नहीं दी गई है।"));
        if (question.has("video_link")) data.put("video_link", question.getString("video_link"));
        if (question.has("audio_link")) data.put("audio_link", question.getString("audio_link")).put("player", 1);
        return new JSONObject().put("success", 1).put("message", "").put("data", data);
    }

    /** The explanation page; the app puts the question's number in place of "Placeholder". */
    private static String explanation(JSONObject q, String lang, String questionWord, String answerWord, String none)
            throws JSONException {
        StringBuilder html = new StringBuilder("<div><p><b>").append(questionWord).append(" Placeholder</b></p>")
                .append(q.optString("question" + lang, q.getString("question"))).append("<ol type=\"A\">");
        JSONArray options = q.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) html.append("<li>").append(options.getString(i)).append("</li>");
        String key = q.getString("answer");
        int index = key.length() == 1 ? key.charAt(0) - 'A' : -1;
        html.append("</ol><p><b>").append(answerWord).append(":</b> (").append(key).append(") ")
                .append(index >= 0 && index < options.length() ? options.getString(index) : "").append("</p>");
        String solution = q.optString("solution" + lang, q.optString("solution"));
        return html.append(solution.isEmpty() ? "<p>" + none + "</p>" : solution).append("</div>").toString();
    }

    /** The web result of a test handled on the web: the user's attempts at it, or how to take it. */
    private Object resultPage(Req req) throws Exception {
        JSONObject test = req.store.bank().test(req.str("test_id"));
        if (test == null) return Reply.html("<html><body><p>No such test.</p></body></html>");
        StringBuilder html = new StringBuilder("<html><body><h2>").append(test.getString("test_name")).append("</h2>");
        int n = 0;
        for (JSONObject a : req.store.bank().attempts(req.str("beta_id"))) {
            if (!a.optString("test_id").equals(req.str("test_id"))) continue;
            n++;
            html.append("<p>").append(a.optString("date")).append(": score ").append(a.optDouble("score")).append(" of ")
                    .append(a.optDouble("total_score")).append(" (").append(a.optInt("correct")).append(" right, ")
                    .append(a.optInt("wrong")).append(" wrong)</p>");
        }
        if (n == 0) html.append("<p>You have not taken this test yet.</p>").append(test.optString("instructions"));
        return Reply.html(html.append("</body></html>").toString());
    }
}
