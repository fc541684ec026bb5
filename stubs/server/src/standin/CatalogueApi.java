package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Categories, exam levels, products, test lists, search, comments and the files they link to,
 * from data/catalogue.json: per category its rating, banners, plans and exam levels; a level's
 * free tests and sub-categories; a sub-category's topics (tests, notes, videos, or one file) and
 * products (tests, solution rows). Tests come from the test bank (data/tests*.json) with their
 * date and rating from catalogue.json's "tests"; whether the user took a test, and its test-taken
 * id, come from the bank's attempts. Comments are catalogue.json's "comments".
 */
final class CatalogueApi implements StandInServer.Api {
    private static final String API = "/api/api_init.php";
    private static final String EXAM_PREP = TestingApi.EXAM_PREP;
    private static final String FILES = CommonApi.HOST + "/files/";
    private static final int SEARCH_PAGE = 20;
    private static final int COMMENT_PAGE = 10;

    @Override
    public void register(StandInServer s) {
        s.on(API, "banner", this::banners);
        s.on(API, "get_exams_level", this::examLevels);
        s.on(API, "get_exams_level_topic", this::levelTopics);
        s.on(API, "test_list", this::topicList);
        s.on(EXAM_PREP + "exam_levels", null, this::levelList);
        s.on(EXAM_PREP + "exam_level_subcats", null, this::levelSubCats);
        s.on(EXAM_PREP + "exam_level_products", null, this::products);
        s.on(EXAM_PREP + "test_list", null, this::productTests);
        s.on(EXAM_PREP + "search_test", null, this::search);
        s.on("/app/utils/mobapp_search.php", "comment_list", this::comments);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", 0).put("message", message);
    }

    private static JSONObject category(Req req, String id) throws Exception {
        return req.store.obj("catalogue").getJSONObject("categories").optJSONObject(id);
    }

    private static JSONObject level(Req req, String categoryId, String levelId) throws Exception {
        JSONObject c = category(req, categoryId);
        JSONArray levels = c == null ? new JSONArray() : c.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).optString("id").equals(levelId)) return levels.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject subCat(JSONObject level, String key, String value) throws Exception {
        JSONArray subs = level == null ? new JSONArray() : level.getJSONArray("sub_categories");
        for (int i = 0; i < subs.length(); i++) {
            if (subs.getJSONObject(i).optString(key).equals(value)) return subs.getJSONObject(i);
        }
        return null;
    }

    /** The topic with this id in the category's levels (and its sub-category's display type). */
    private static JSONObject topic(Req req, String categoryId, String topicId) throws Exception {
        JSONObject c = category(req, categoryId);
        JSONArray levels = c == null ? new JSONArray() : c.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONArray subs = levels.getJSONObject(i).getJSONArray("sub_categories");
            for (int j = 0; j < subs.length(); j++) {
                JSONArray topics = subs.getJSONObject(j).getJSONArray("topics");
                for (int k = 0; k < topics.length(); k++) {
                    if (topics.getJSONObject(k).optString("topic_id").equals(topicId)) return topics.getJSONObject(k);
                }
            }
        }
        return null;
    }

    /** The test's date and rating (catalogue.json "tests"). */
    private static JSONObject meta(Req req, String testId) throws Exception {
        JSONObject m = req.store.obj("catalogue").getJSONObject("tests").optJSONObject(testId);
        return m == null ? new JSONObject() : m;
    }

    private static String userId(Req req) {
        Store.User u = req.user();
        return u == null ? "" : u.id();
    }

    /** The user's last attempt at the test, or null. */
    private static JSONObject lastAttempt(Req req, String testId) throws Exception {
        JSONObject last = null;
        for (JSONObject a : req.store.bank().attempts(userId(req))) {
            if (a.optString("test_id").equals(testId)) last = a;
        }
        return last;
    }

    private static int questionCount(JSONObject test) throws Exception {
        int n = 0;
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) n += sections.getJSONObject(i).getJSONArray("question_array").length();
        return n;
    }

    private static String questionIds(JSONObject test) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray qs = sections.getJSONObject(i).getJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) ids.add(qs.getJSONObject(q).optString("qid"));
        }
        return String.join(",", ids);
    }

    /** One test as the category screens list it (free tests, topics, a topic's tests). */
    private static JSONObject categoryTest(Req req, String testId) throws Exception {
        JSONObject test = req.store.bank().test(testId);
        JSONObject attempt = lastAttempt(req, testId);
        return new JSONObject().put("test_id", testId).put("test_name", test.getString("test_name"))
                .put("num_ques", questionCount(test)).put("total_time", test.getInt("total_time_in_sec"))
                .put("date", meta(req, testId).optString("date")).put("ttaken_id", attempt == null ? "0" : attempt.getString("ttaken_id"))
                .put("attempted", attempt == null ? 0 : 1).put("test_type", 4).put("lang", test.getInt("lang"))
                .put("q_ids", questionIds(test)).put("offline_online", 1).put("handle", 1).put("is_header", 0)
                .put("mobile_site_url", "").put("locked", 0);
    }

    private Object banners(Req req) throws Exception {
        JSONObject c = category(req, req.str("category_id"));
        return new JSONObject().put("success", 1).put("data", c == null ? new JSONArray() : c.getJSONArray("banners"));
    }

    /** The category's rating, plans and levels; with exam_level_id, that level's sub-categories and free tests. */
    private Object examLevels(Req req) throws Exception {
        JSONObject c = category(req, req.str("category_id"));
        if (c == null) return fail("Tests for this category are coming soon.");
        if (!req.str("exam_level_id").isEmpty()) {
            JSONObject level = level(req, req.str("category_id"), req.str("exam_level_id"));
            if (level == null) return fail("This exam level is not available.");
            return new JSONObject().put("success", 1).put("sub_cat", subCats(req, level)).put("free_tests", freeTests(req, level));
        }
        JSONArray levels = new JSONArray();
        JSONArray seed = c.getJSONArray("levels");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject level = seed.getJSONObject(i);
            levels.put(new JSONObject().put("exam_level_id", level.getInt("id")).put("exam_level_name", level.getString("name"))
                    .put("exam_level_name_hindi", level.getString("name_hindi"))
                    .put("sub_cat", subCats(req, level)).put("free_tests", freeTests(req, level)));
        }
        return new JSONObject().put("success", 1).put("rating", c.getString("rating")).put("plans", c.getJSONArray("plans"))
                .put("exam_level", levels);
    }

    /** The level's sub-categories; the first carries its topics, as the screen shows it first. */
    private static JSONArray subCats(Req req, JSONObject level) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray subs = level.getJSONArray("sub_categories");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.getJSONObject(i);
            JSONObject row = new JSONObject().put("sub_id", sub.getInt("sub_id")).put("sub_cat_name", sub.getString("name"))
                    .put("sub_cat_id", sub.getString("sub_cat_id")).put("refer_id", level.getInt("id"))
                    .put("display_type", sub.getString("display_type"));
            if (i == 0) row.put("topic_list", topics(req, sub));
            out.put(row);
        }
        return out;
    }

    private static JSONObject freeTests(Req req, JSONObject level) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = level.getJSONArray("free_tests");
        for (int i = 0; i < ids.length(); i++) list.put(categoryTest(req, ids.getString(i)));
        return new JSONObject().put("success", 1).put("test_list", list);
    }

    /** A topic row: its first test, with the counts of its tests, notes and videos; or its one file. */
    private static JSONArray topics(Req req, JSONObject sub) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray topics = sub.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            JSONArray tests = t.optJSONArray("tests");
            JSONObject row;
            if (tests != null && tests.length() > 0) {
                row = categoryTest(req, tests.getString(0));
            } else {
                row = new JSONObject().put("test_id", t.getString("topic_id")).put("test_name", t.getString("name"))
                        .put("num_ques", 0).put("total_time", 0).put("ttaken_id", "0").put("lang", 1).put("q_ids", "")
                        .put("handle", 1).put("is_header", 0).put("locked", 0).put("link", FILES + t.getString("file"));
            }
            row.put("topic_id", t.getInt("topic_id")).put("topic_name", t.getString("name"))
                    .put("test_type", t.optInt("test_type", 4)).put("test_count", tests == null ? 0 : tests.length())
                    .put("pdf_count", t.has("notes") ? t.getJSONArray("notes").length() : 0)
                    .put("video_count", t.has("videos") ? t.getJSONArray("videos").length() : 0);
            out.put(row);
        }
        return out;
    }

    private Object levelTopics(Req req) throws Exception {
        JSONObject level = level(req, req.str("category_id"), req.str("exam_level_id"));
        JSONObject sub = subCat(level, "sub_id", req.str("sub_id"));
        if (sub == null) return fail("This sub-category is not available.");
        return new JSONObject().put("success", 1).put("display_type", sub.getString("display_type")).put("topic_list", topics(req, sub));
    }

    /** A topic's tests (feature_type 0), videos (1) or notes (2). */
    private Object topicList(Req req) throws Exception {
        JSONObject t = topic(req, req.str("category_id"), req.str("topic_id"));
        if (t == null) return fail("No record found.");
        JSONArray list = new JSONArray();
        String kind = req.str("feature_type");
        if (kind.equals("0")) {
            JSONArray tests = t.optJSONArray("tests");
            for (int i = 0; tests != null && i < tests.length(); i++) list.put(categoryTest(req, tests.getString(i)));
            return new JSONObject().put("success", 1).put("test_list", list);
        }
        JSONArray items = t.optJSONArray(kind.equals("1") ? "videos" : "notes");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject row = new JSONObject().put("test_id", item.getString("id")).put("test_name", item.getString("name"))
                    .put("date", item.getString("date")).put("author_id", item.getString("author").toLowerCase(Locale.ROOT).replace(' ', '_'))
                    .put("author_name", item.getString("author")).put("locked", item.optInt("locked"));
            if (kind.equals("1")) {
                row.put("video_link", item.has("link") ? item.getString("link") : FILES + item.getString("file"));
            } else {
                row.put("notes_link", FILES + item.getString("file"));
            }
            list.put(row);
        }
        return new JSONObject().put("success", 1).put(kind.equals("1") ? "video_list" : "notes_list", list);
    }

    /** The tests of a product, or of a level (all its products). */
    private static List<String> testIds(JSONObject level, JSONObject product) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray subs = level.getJSONArray("sub_categories");
        for (int i = 0; i < subs.length(); i++) {
            JSONArray products = subs.getJSONObject(i).getJSONArray("products");
            for (int p = 0; p < products.length(); p++) {
                JSONObject pr = products.getJSONObject(p);
                if (product != null && pr != product) continue;
                JSONArray tests = pr.optJSONArray("tests");
                for (int t = 0; tests != null && t < tests.length(); t++) {
                    if (!ids.contains(tests.getString(t))) ids.add(tests.getString(t));
                }
            }
        }
        return ids;
    }

    private static JSONObject counts(Req req, JSONObject row, List<String> ids) throws Exception {
        int attempted = 0;
        for (String id : ids) {
            if (lastAttempt(req, id) != null) attempted++;
        }
        return row.put("total_attempted", attempted).put("total_tests", ids.size());
    }

    private Object levelList(Req req) throws Exception {
        JSONObject c = category(req, req.str("category_id"));
        if (c == null || c.getJSONArray("levels").length() == 0) {
            return fail("No exam levels in this category yet.");
        }
        JSONArray levels = new JSONArray();
        JSONArray seed = c.getJSONArray("levels");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject level = seed.getJSONObject(i);
            levels.put(counts(req, new JSONObject().put("name", level.getString("name")).put("id", level.getString("id")),
                    testIds(level, null)));
        }
        return new JSONObject().put("success", 1).put("category_exam", new JSONArray().put(new JSONObject().put("exam_levels", levels)));
    }

    private Object levelSubCats(Req req) throws Exception {
        JSONObject level = level(req, req.str("category_id"), req.str("exam_level_id"));
        if (level == null) return fail("This exam level is not available.");
        JSONArray list = new JSONArray();
        JSONArray subs = level.getJSONArray("sub_categories");
        for (int i = 0; i < subs.length(); i++) {
            list.put(new JSONObject().put("id", subs.getJSONObject(i).getString("sub_cat_id")).put("name", subs.getJSONObject(i).getString("name")));
        }
        return new JSONObject().put("success", 1).put("subcategories", list);
    }

    private Object products(Req req) throws Exception {
        JSONObject level = level(req, req.str("category_id"), req.str("exam_level_id"));
        JSONObject sub = subCat(level, "sub_cat_id", req.str("sub_cat_id"));
        if (sub == null || sub.getJSONArray("products").length() == 0) return fail("No products in this sub-category yet.");
        JSONArray list = new JSONArray();
        JSONArray products = sub.getJSONArray("products");
        for (int p = 0; p < products.length(); p++) {
            JSONObject pr = products.getJSONObject(p);
            List<String> ids = testIds(level, pr);
            JSONArray solutions = pr.optJSONArray("solutions");
            for (int s = 0; solutions != null && s < solutions.length(); s++) ids.add(solutions.getString(s));
            list.put(counts(req, new JSONObject().put("name", pr.getString("name")).put("id", pr.getString("id")), ids));
        }
        return new JSONObject().put("success", 1).put("product_list", list);
    }

    /** A product's tests, then its solution rows (test_type "6"). */
    private Object productTests(Req req) throws Exception {
        JSONObject level = level(req, req.str("category_id"), req.str("exam_level_id"));
        JSONObject sub = subCat(level, "sub_cat_id", req.str("sub_cat_id"));
        JSONObject product = null;
        JSONArray products = sub == null ? new JSONArray() : sub.getJSONArray("products");
        for (int p = 0; p < products.length(); p++) {
            if (products.getJSONObject(p).getString("id").equals(req.str("prod_id"))) product = products.getJSONObject(p);
        }
        if (product == null) return fail("This product is not available.");
        JSONArray list = new JSONArray();
        for (String id : testIds(level, product)) list.put(productRow(req, id, false));
        JSONArray solutions = product.optJSONArray("solutions");
        for (int s = 0; solutions != null && s < solutions.length(); s++) list.put(productRow(req, solutions.getString(s), true));
        return new JSONObject().put("success", 1).put("test_list", list);
    }

    private static JSONObject productRow(Req req, String testId, boolean solution) throws Exception {
        JSONObject test = req.store.bank().test(testId);
        JSONObject attempt = solution ? null : lastAttempt(req, testId);
        return new JSONObject().put("id", testId).put("q_ids", questionIds(test))
                .put("name", test.getString("test_name") + (solution ? " - Solutions" : "")).put("unlocked", 1)
                .put("total_time", test.getInt("total_time_in_sec")).put("isMock", test.getInt("isMock")).put("lang", test.getInt("lang"))
                .put("date", meta(req, testId).optString("date")).put("section_cnt", test.getJSONArray("sections").length())
                .put("play_as_challange", 0).put("offline_online", "1").put("attempted", attempt == null ? 0 : 1)
                .put("num_ques", questionCount(test)).put("handle", 1).put("is_header", 0)
                .put("test_taken_id", attempt == null ? "" : attempt.getString("ttaken_id")).put("test_type", solution ? "6" : "");
    }

    /** The category's tests whose name holds the keyword, sorted as asked, a page of 20 at a time. */
    private Object search(Req req) throws Exception {
        String keyword = req.str("keyword").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : req.store.bank().tests()) {
            if (t.getString("cat_id").equals(req.str("cid")) && t.getString("test_name").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(searchRow(req, t));
            }
        }
        if (keyword.isEmpty() || found.isEmpty()) {
            return fail("No test found for <b>" + req.str("keyword").trim() + "</b>.");
        }
        Comparator<JSONObject> order;
        switch (req.str("filter")) {
            case "attempts":
                order = Comparator.comparingInt(r -> Integer.parseInt(r.optString("totalAttempts")));
                break;
            case "latest":
                order = Comparator.comparing(r -> r.optString("date"));
                break;
            case "name":
                order = Comparator.comparing(r -> r.optString("testName"));
                break;
            default:
                order = Comparator.comparingDouble(r -> Double.parseDouble(r.optString("rating")));
                break;
        }
        found.sort(req.str("list_order").equals("asc") ? order : order.reversed());
        int pages = (found.size() + SEARCH_PAGE - 1) / SEARCH_PAGE;
        int page = Math.max(1, Math.min(pages, req.num("pg", 1)));
        JSONArray list = new JSONArray();
        for (JSONObject row : found.subList((page - 1) * SEARCH_PAGE, Math.min(found.size(), page * SEARCH_PAGE))) list.put(row);
        return new JSONObject().put("success", 1).put("current_page", String.valueOf(page)).put("totalPages", String.valueOf(pages))
                .put("test_list", list);
    }

    private static JSONObject searchRow(Req req, JSONObject test) throws Exception {
        String id = test.getString("test_id");
        JSONObject attempt = lastAttempt(req, id);
        int attempts = 0;
        for (JSONObject a : req.store.bank().allAttempts()) {
            if (a.optString("test_id").equals(id)) attempts++;
        }
        return new JSONObject().put("rating", meta(req, id).optString("rating", "0")).put("testName", test.getString("test_name"))
                .put("testId", id).put("comments", String.valueOf(commentsOf(req, id).size()))
                .put("totalQues", String.valueOf(questionCount(test))).put("totalTime", String.valueOf(test.getInt("total_time_in_sec")))
                .put("totalAttempts", String.valueOf(attempts)).put("is_attempt", attempt == null ? 0 : 1)
                .put("ttaken", attempt == null ? "0" : attempt.getString("ttaken_id")).put("handle", 1).put("lock_type", "1")
                .put("date", meta(req, id).optString("date")).put("play_as_challange", 0)
                .put("section_cnt", test.getJSONArray("sections").length());
    }

    private static List<JSONObject> commentsOf(Req req, String testId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = req.store.obj("catalogue").getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("test_id").equals(testId)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** A test's comments, newest first, ten a page. */
    private Object comments(Req req) throws Exception {
        String testId = req.str("testId");
        List<JSONObject> all = commentsOf(req, testId);
        if (all.isEmpty()) return new JSONObject().put("message", "No comments yet");
        all.sort(Comparator.comparing((JSONObject c) -> c.optString("postedon")).reversed());
        int pages = (all.size() + COMMENT_PAGE - 1) / COMMENT_PAGE;
        int page = Math.max(1, Math.min(pages, req.num("pg", 1)));
        JSONArray list = new JSONArray();
        for (JSONObject c : all.subList((page - 1) * COMMENT_PAGE, Math.min(all.size(), page * COMMENT_PAGE))) {
            list.put(new JSONObject().put("uid", c.getString("user_id")).put("image", c.getString("image"))
                    .put("uname", c.getString("uname")).put("postedon", c.getString("postedon")).put("comment", c.getString("comment")));
        }
        boolean attempted = false;
        for (JSONObject a : req.store.bank().attempts(req.str("uId"))) {
            attempted |= a.optString("test_id").equals(testId);
        }
        return new JSONObject().put("testId", testId).put("current_page", page).put("total_pages", pages)
                .put("total_comments", String.valueOf(all.size())).put("attempted", attempted).put("rated", false)
                .put("comments", list);
    }
}
