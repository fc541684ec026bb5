package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's data: the seed files of stubs/server/data/ (NAME.json read as NAME; the array of
 * NAME-more.json is added to NAME's), the users,
 * what the app posted during the run, and the codes the server "texts" to a mobile number.
 */
public final class Store {
    final File dir;
    private final Map<String, Object> docs = new ConcurrentHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, List<JSONObject>> posted = new ConcurrentHashMap<>();
    /** mobile number (or e-mail) -> the last code sent to it */
    public final Map<String, String> inbox = new ConcurrentHashMap<>();

    Store(File dir) throws IOException {
        this.dir = dir;
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dir.getAbsolutePath());
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
            String name = f.getName().substring(0, f.getName().length() - 5);
            try {
                if (name.contains("-")) {
                    // NAME-more.json adds its array's items to NAME's array
                    name = name.substring(0, name.indexOf('-'));
                    JSONArray more = new JSONArray(text);
                    JSONArray into = (JSONArray) docs.computeIfAbsent(name, n -> new JSONArray());
                    for (int i = 0; i < more.length(); i++) into.put(more.get(i));
                } else if (text.startsWith("[") && docs.get(name) instanceof JSONArray) {
                    JSONArray into = (JSONArray) docs.get(name);
                    JSONArray own = new JSONArray(text);
                    for (int i = 0; i < into.length(); i++) own.put(into.get(i));
                    docs.put(name, own);
                } else {
                    docs.put(name, text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
                }
            } catch (JSONException e) {
                throw new IOException(f + ": " + e.getMessage());
            }
        }
        JSONArray seed = arr("users");
        for (int i = 0; i < seed.length(); i++) {
            users.add(new User(seed.optJSONObject(i)));
        }
    }

    public JSONObject obj(String name) {
        return (JSONObject) docs.get(name);
    }

    public JSONArray arr(String name) {
        return (JSONArray) docs.get(name);
    }

    /** The tests and the attempts at them. */
    public TestBank bank() {
        return new TestBank(this);
    }

    /** What the app posted of one kind, oldest first. */
    public List<JSONObject> posted(String kind) {
        return posted.computeIfAbsent(kind, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    public synchronized User userById(String id) {
        if (id == null || id.isEmpty()) return null;
        for (User u : users) {
            if (u.id().equals(id)) return u;
        }
        return null;
    }

    /** The user with this user name, e-mail or mobile number. */
    public synchronized User userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (User u : users) {
            if (l.equalsIgnoreCase(u.data.optString("username")) || l.equalsIgnoreCase(u.data.optString("email"))
                    || l.equals(u.data.optString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    public synchronized User addUser(JSONObject data) throws JSONException {
        int next = 5001 + users.size();
        while (userById(String.valueOf(next)) != null) next++;
        data.put("user_id", String.valueOf(next));
        User u = new User(data);
        users.add(u);
        return u;
    }

    /** A user of the stand-in: the seed record, changed in place by what the app posts. */
    public static final class User {
        public final JSONObject data;

        User(JSONObject data) {
            this.data = data;
        }

        /** The id the app sends back as user_idd / beta_idd (the server's beta_id). */
        public String id() {
            return data.optString("user_id");
        }

        public String str(String name) {
            return data.optString(name);
        }

        public int num(String name) {
            return data.optInt(name);
        }
    }
}
