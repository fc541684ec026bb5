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
 * The tests of data/tests.json (sections with their questions and answer keys) and the attempts
 * made at them: the seed ones of data/attempts.json and those the app uploads (posted kind
 * "attempts"). An attempt holds the answers and the figures scored from them:
 * {user_id, test_id, ttaken_id, date, time_taken, questions:[{qid, sec_no, useranswer,
 * correctanswer, result, time}], attempted, correct, wrong, score, total_score, total_questions}.
 * result: 1 right, 2 wrong, 0 unanswered.
 */
public final class TestBank {
    private final Store store;

    public TestBank(Store store) {
        this.store = store;
    }

    public JSONObject test(String testId) {
        JSONArray all = store.arr("tests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.optJSONObject(i);
            if (t.optString("test_id").equals(testId)) return t;
        }
        return null;
    }

    public List<JSONObject> tests() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = store.arr("tests");
        for (int i = 0; i < all.length(); i++) out.add(all.optJSONObject(i));
        return out;
    }

    /** A new test-taken id, different from every one given out so far. */
    public synchronized String newTtaken() throws JSONException {
        int max = 900000;
        for (JSONObject a : allAttempts()) max = Math.max(max, Integer.parseInt(a.optString("ttaken_id", "0")));
        for (JSONObject t : store.posted("ttaken")) max = Math.max(max, t.optInt("ttaken_id"));
        store.posted("ttaken").add(new JSONObject().put("ttaken_id", max + 1));
        return String.valueOf(max + 1);
    }

    /** Whether the answer matches the key (letters in any order, numbers by value). */
    public static boolean isRight(String answer, String key) {
        String a = answer.trim(), k = key.trim();
        if (a.equalsIgnoreCase(k)) return true;
        try {
            return Math.abs(value(a) - value(k)) < 1e-9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double value(String s) {
        String[] frac = s.split("[/^]");
        return frac.length == 2 ? Double.parseDouble(frac[0]) / Double.parseDouble(frac[1]) : Double.parseDouble(s);
    }

    /**
     * Scores answers (qid -> answer, "u" or absent = unanswered; qid -> seconds) against the test's
     * keys and marks, and returns the attempt.
     */
    public JSONObject score(JSONObject test, String userId, String ttakenId, JSONObject answers, JSONObject times,
                            String date) throws JSONException {
        JSONArray questions = new JSONArray();
        int attempted = 0, correct = 0, wrong = 0, total = 0, timeTaken = 0;
        double score = 0, totalScore = 0;
        JSONArray sections = test.optJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONObject sec = sections.optJSONObject(s);
            double plus = Double.parseDouble(sec.optString("correct_mark", "1"));
            double minus = Double.parseDouble(sec.optString("negative_mark", "0"));
            JSONArray qs = sec.optJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) {
                JSONObject question = qs.optJSONObject(q);
                String qid = question.optString("qid");
                String key = question.optString("answer");
                String given = answers.optString(qid, "u");
                int time = times.optInt(qid);
                int result = given.isEmpty() || given.equals("u") ? 0 : isRight(given, key) ? 1 : 2;
                total++;
                totalScore += plus;
                timeTaken += time;
                if (result != 0) attempted++;
                if (result == 1) {
                    correct++;
                    score += plus;
                } else if (result == 2) {
                    wrong++;
                    score -= minus;
                }
                questions.put(new JSONObject().put("qid", qid).put("sec_no", sec.optInt("section_id"))
                        .put("useranswer", given.isEmpty() ? "u" : given).put("correctanswer", key)
                        .put("result", result).put("time", time));
            }
        }
        return new JSONObject().put("user_id", userId).put("test_id", test.optString("test_id"))
                .put("ttaken_id", ttakenId).put("date", date).put("time_taken", timeTaken)
                .put("questions", questions).put("attempted", attempted).put("correct", correct)
                .put("wrong", wrong).put("score", score).put("total_score", totalScore)
                .put("total_questions", total);
    }

    /** Every attempt: the seed ones (scored from their answers) and the uploaded ones. */
    public List<JSONObject> allAttempts() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray seed = store.arr("attempts");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject a = seed.optJSONObject(i);
            JSONObject test = test(a.optString("test_id"));
            if (test != null) {
                out.add(score(test, a.optString("user_id"), a.optString("ttaken_id"), a.optJSONObject("answers"),
                        a.optJSONObject("times"), a.optString("date")));
            }
        }
        out.addAll(store.posted("attempts"));
        return out;
    }

    /** The user's attempts, oldest first. */
    public List<JSONObject> attempts(String userId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : allAttempts()) {
            if (a.optString("user_id").equals(userId)) out.add(a);
        }
        out.sort((x, y) -> x.optString("date").compareTo(y.optString("date")));
        return out;
    }

    public JSONObject attempt(String ttakenId) throws JSONException {
        for (JSONObject a : allAttempts()) {
            if (a.optString("ttaken_id").equals(ttakenId)) return a;
        }
        return null;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
