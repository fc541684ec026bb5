package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** A reply that is not JSON: a file or a page, with its type and headers. */
public final class Reply {
    final byte[] body;
    final String type;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(byte[] body, String type) {
        this.body = body;
        this.type = type;
    }

    public static Reply html(String html) {
        return new Reply(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A file with Content-Length (set by the server) and Last-Modified, as the downloaders need. */
    public static Reply file(File f) throws IOException {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        return bytes(Files.readAllBytes(f.toPath()), type, new Date(f.lastModified()));
    }

    public static Reply bytes(byte[] data, String type, Date modified) {
        Reply r = new Reply(data, type);
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        r.headers.put("Last-Modified", fmt.format(modified));
        return r;
    }
}
