package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test packages (test_json), uploaded attempts (SubmitTestJson), ratings and the web test links. */
final class TestingApi implements StandInServer.Api {
    static final String EXAM_PREP = "/app/exam_prep_app_upgraded/exam_prep.php/";

    @Override
    public void register(StandInServer s) {
        s.on(EXAM_PREP + "test_json", null, this::testJson);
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
}
