package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GK updates (gk-updates.php) and the vocabulary (api_init.php?api=vocket), from data/gk.json: the
 * headings, the posts (each dated "days_ago" days before the server's today, so a run always has
 * today's and earlier days' updates and some empty days) and the words.
 */
final class GkApi implements StandInServer.Api {
    static final String GK = "/app/utils/gk-updates.php";
    static final String VOCKET = "/api/api_init.php";
    /** The date each post carries, as the app shows it ("Date : Jun 07, 2025"). */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);

    @Override
    public void register(StandInServer s) {
        s.on(GK, "dateWise", this::dateWise);
        s.on(GK, "headingWise", this::headingWise);
        s.on(GK, "singlePost", this::singlePost);
        s.on(VOCKET, "getvocketlist", this::wordList);
        s.on(VOCKET, "getvocket", this::word);
    }

    /** The posts of one day ("date" as yyyy-MM-dd, or unpadded yyyy-M-d from a picker), by heading. */
    private Object dateWise(Req req) throws Exception {
        LocalDate day;
        try {
            String[] p = req.str("date").trim().split("-");
            day = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return new JSONObject().put("success", 0).put("message", "Invalid date");
        }
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : posts(req)) {
            if (dateOf(post).equals(day)) posts.add(post);
        }
        JSONArray headings = byHeading(req, posts);
        if (headings.length() == 0) {
            return new JSONObject().put("success", 0).put("message", "No GK updates for <b>" + SHOWN.format(day) + "</b>.");
        }
        return new JSONObject().put("success", 1).put("gk_updates", headings);
    }

    /** Every post of one heading up to today, newest first. */
    private Object headingWise(Req req) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : posts(req)) {
            if (post.getString("head_id").equals(req.str("headId")) && !dateOf(post).isAfter(LocalDate.now())) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> dateOf(b).compareTo(dateOf(a)));
        JSONArray headings = byHeading(req, posts);
        if (headings.length() == 0) {
            return new JSONObject().put("success", 0).put("message", "No GK updates under this heading.");
        }
        return new JSONObject().put("success", 1).put("gk_updates", headings);
    }

    /** One post: its page, its heading and the link to share (HTML-escaped, as the server sends it). */
    private Object singlePost(Req req) throws Exception {
        for (JSONObject post : posts(req)) {
            if (post.getString("id").equals(req.str("postId"))) {
                return new JSONObject().put("success", 1).put("gk_updates", new JSONObject()
                        .put("share_link", CommonApi.HOST + "/gk-updates/post.php?id=" + post.getString("id") + "&amp;src=app")
                        .put("headId", post.getString("head_id"))
                        .put("html", post.getString("html")));
            }
        }
        return new JSONObject().put("success", 0).put("message", "This update is no longer available.");
    }

    /** The word list of the vocabulary, for a signed-in user. */
    private Object wordList(Req req) throws Exception {
        if (!"vocket".equals(req.str("api")) || req.user() == null) {
            return new JSONObject().put("success", 0).put("message", "Invalid user");
        }
        JSONArray words = req.store.obj("gk").getJSONArray("words");
        JSONArray list = new JSONArray();
        for (int i = 0; i < words.length(); i++) {
            JSONObject w = words.getJSONObject(i);
            list.put(new JSONObject().put("word", w.getString("word")).put("id", w.getInt("id")));
        }
        return new JSONObject().put("success", 1).put("word_list", list);
    }

    /** One word's meaning as HTML. */
    private Object word(Req req) throws Exception {
        if (!"vocket".equals(req.str("api")) || req.user() == null) {
            return new JSONObject().put("success", 0).put("message", "Invalid user");
        }
        JSONArray words = req.store.obj("gk").getJSONArray("words");
        for (int i = 0; i < words.length(); i++) {
            JSONObject w = words.getJSONObject(i);
            if (String.valueOf(w.getInt("id")).equals(req.str("id"))) {
                return new JSONObject().put("success", 1).put("data", "<p><i>" + w.getString("type") + "</i></p><p>"
                        + w.getString("meaning") + "</p><p><b>Example:</b> " + w.getString("example") + "</p>");
            }
        }
        return new JSONObject().put("success", 0).put("message", "Word not found");
    }

    private static List<JSONObject> posts(Req req) throws Exception {
        JSONArray all = req.store.obj("gk").getJSONArray("posts");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        return out;
    }

    private static LocalDate dateOf(JSONObject post) {
        return LocalDate.now().minus(post.optInt("days_ago"), ChronoUnit.DAYS);
    }

    /** The posts grouped under their headings, in the headings' order: [{id, title, gk_updates: [...]}]. */
    private static JSONArray byHeading(Req req, List<JSONObject> posts) throws Exception {
        JSONArray headings = req.store.obj("gk").getJSONArray("headings");
        JSONArray out = new JSONArray();
        for (int h = 0; h < headings.length(); h++) {
            JSONObject heading = headings.getJSONObject(h);
            JSONArray items = new JSONArray();
            for (JSONObject post : posts) {
                if (!post.getString("head_id").equals(heading.getString("id"))) continue;
                items.put(new JSONObject().put("id", post.getString("id")).put("title", post.getString("title"))
                        .put("date", SHOWN.format(dateOf(post)))
                        .put("logo", CommonApi.HOST + "/files/" + post.getString("logo")));
            }
            if (items.length() > 0) {
                out.put(new JSONObject().put("id", heading.getString("id")).put("title", heading.getString("title"))
                        .put("gk_updates", items));
            }
        }
        return out;
    }
}
