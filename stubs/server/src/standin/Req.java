package standin;

import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: its path, and its query and form fields (the first value of each name). */
public final class Req {
    public final String method;
    public final String path;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Headers headers;
    public final Store store;

    Req(String method, URI uri, byte[] body, Headers headers, Store store) {
        this.method = method;
        this.path = uri.getRawPath();
        this.headers = headers;
        this.store = store;
        parse(uri.getRawQuery());
        String type = headers.getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.contains("form"))) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            fields.putIfAbsent(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // the app's Volley GETs append values without encoding them
            return s;
        }
    }

    /** The field's value, "" when absent. */
    public String str(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The first non-empty of the named fields. */
    public String firstOf(String... names) {
        for (String n : names) {
            if (!str(n).isEmpty()) return str(n);
        }
        return "";
    }

    public int num(String name, int def) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The signed-in user the request is made for (user_idd / beta_idd / user_id), or null. */
    public Store.User user() {
        return store.userById(firstOf("user_idd", "beta_idd", "user_id", "userid", "beta_id"));
    }
}
