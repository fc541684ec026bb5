/*
 * Stand-in for the app's remote app server, which can't be had here. A small HTTPS server (JDK
 * com.sun.net.httpserver, org.json) that answers each endpoint and action the app calls, computed
 * from the seed data in stubs/server/data/ and from the request, and keeps what the app posts in
 * memory for the run. Tests and the start launcher run it in-process; the hosts file and trust
 * store that point the app's fixed hosts at it are made by build/standin-cert.sh.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer {
    /** A handler answers one endpoint (or one action of it). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One area of the server registers its endpoints. */
    public interface Api {
        void register(StandInServer server);
    }

    private static final String RUNNING = "standin.running";

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final File dataDir;
    private volatile Store store;
    private HttpsServer server;
    private ExecutorService executor;

    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        store = new Store(dataDir);
        Api[] apis = {new CommonApi(), new AccountApi(), new GkApi(), new ClassroomApi(), new CatalogueApi(),
                new TestingApi(), new AnalysisApi(), new CoursesApi(), new NotifyApi(), new BookApi()};
        for (Api api : apis) {
            api.register(this);
        }
    }

    public Store store() {
        return store;
    }

    /** Back to the seed data: forgets what the app posted and every change made to users. */
    public void reset() throws IOException {
        store = new Store(dataDir);
        log.clear();
    }

    /** Requests seen, each as "path action". */
    public List<String> requests() {
        return log;
    }

    /** Registers a handler for a path, or for one action of it (action null: any). */
    public void on(String path, String action, Handler handler) {
        routes.put(action == null ? path : path + "#" + action, handler);
    }

    public void start(String address, int port, File keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        // SunJSSE explicitly, warmed up before Robolectric installs Conscrypt as the first provider
        final SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine().getSupportedCipherSuites();
        server = HttpsServer.create(new InetSocketAddress(address, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                params.setSSLParameters(ctx.getDefaultSSLParameters());
            }
        });
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The one server of this JVM, started on first use from the system properties that surefire
     * sets (standin.address, standin.keystore, standin.pass, standin.data).
     */
    public static synchronized StandInServer shared() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof StandInServer) {
            return (StandInServer) running;
        }
        StandInServer s = new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data")));
        s.start(System.getProperty("standin.address", "127.0.0.1"), Integer.getInteger("standin.port", 443),
                new File(System.getProperty("standin.keystore", "target/standin/server.p12")),
                System.getProperty("standin.pass", "changeit").toCharArray());
        System.getProperties().put(RUNNING, s);
        return s;
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json";
        Map<String, String> headers = new LinkedHashMap<>();
        Req req;
        try (InputStream in = ex.getRequestBody()) {
            req = new Req(ex.getRequestMethod(), ex.getRequestURI(), in.readAllBytes(), ex.getRequestHeaders(), store);
        }
        log.add(req.path + " " + req.str("action"));
        try {
            Handler h = routes.get(req.path + "#" + req.str("action"));
            if (h == null) h = routes.get(req.path);
            if (h == null) h = fileRoute(req.path);
            Object out = h == null
                    ? new JSONObject().put("success", 0).put("message", "Unknown service " + req.path)
                    : h.handle(req);
            if (out instanceof Reply) {
                Reply r = (Reply) out;
                body = r.body;
                type = r.type;
                headers.putAll(r.headers);
            } else {
                body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new byte[0];
            try {
                body = new JSONObject().put("success", 0).put("message", "Server error: " + e)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
        }
        // the token the app's native decKey accepts for the signed-in user
        String beta = req.firstOf("beta_idd", "beta_id");
        if (!beta.isEmpty()) {
            ex.getResponseHeaders().set("token", Token.encKey(beta));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Files under data/files/ are served at /files/NAME. */
    private Handler fileRoute(String path) {
        if (!path.startsWith("/files/")) return null;
        final File f = new File(store.dir, path.substring(1));
        if (path.contains("..") || !f.isFile()) return null;
        return req -> Reply.file(f);
    }

    /** Runs the stand-in on its own: java standin.StandInServer [address] [port] [keystore] [pass] [data]. */
    public static void main(String[] a) throws Exception {
        StandInServer s = new StandInServer(new File(a.length > 4 ? a[4] : "stubs/server/data"));
        String address = a.length > 0 ? a[0] : "127.0.0.1";
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 443;
        s.start(address, port, new File(a.length > 2 ? a[2] : "target/standin/server.p12"),
                (a.length > 3 ? a[3] : "changeit").toCharArray());
        System.out.println("stand-in server on https://" + address + ":" + port);
        Thread.currentThread().join();
    }
}
