// Stand-in for the Pagali app's SOAP web service, used by the tests and the start: a small HTTPS
// server on localhost that speaks the app's SOAP wire format and serves the placeholder images.
package cv.itech.pagali.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class PagaliService {
    static final String NS = "urn:PagaliMobileWSControllerwsdl";
    private static final char[] PASS = "changeit".toCharArray();

    private final HttpsServer server;
    private final ExecutorService pool;
    private final PagaliState state;
    private final File imgDir;
    private final Map<String, List<Map<String, String>>> log = new HashMap<>();

    private PagaliService(int port) throws Exception {
        File dataFile = file("stubs/service/data.json", "pagali.data");
        imgDir = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file("stubs/service/localhost.p12", "pagali.keystore"))) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "pagali-service");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        state = new PagaliState(data, "https://localhost:" + server.getAddress().getPort());
    }

    /** Starts the service on localhost; port 0 picks any free port. Each start has a fresh state. */
    public static PagaliService start(int port) throws Exception {
        PagaliService s = new PagaliService(port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "https://localhost:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every request received for that operation, in order, as its parameter map. */
    public synchronized List<Map<String, String>> requests(String operation) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : log.getOrDefault(operation, List.of())) out.add(new LinkedHashMap<>(m));
        return out;
    }

    private synchronized void record(String op, Map<String, String> params) {
        log.computeIfAbsent(op, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
    }

    private static File file(String path, String property) {
        File f = new File(path);
        String alt = System.getProperty(property);
        return (!f.isFile() && alt != null) ? new File(alt) : f;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                String name = path.substring(5);
                File f = new File(imgDir, name);
                if (!name.matches("[A-Za-z0-9_.-]+\\.png") || !f.isFile()) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed");
            }
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String op;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());     // report errors by exception only, not on stderr
            Document doc = builder.parse(new ByteArrayInputStream(body));
            Element call = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
            if (call == null) throw new IllegalArgumentException("no operation in the SOAP Body");
            op = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
        } catch (Exception e) {
            fault(ex, "unreadable SOAP request: " + e.getMessage());
            return;
        }
        record(op, params);
        String answer = state.call(op, params);
        if (answer == null) {
            fault(ex, "unknown operation " + op);
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", envelope("<ns1:" + op + "Response><return xsi:type=\"xsd:string\">"
                + esc(answer) + "</return></ns1:" + op + "Response>"));
    }

    /** The first element child with that local name (any when null), or null. */
    private static Element firstChild(Element parent, String localName) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns1=\"" + NS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>" + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static void fault(HttpExchange ex, String why) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                + esc(why) + "</faultstring></SOAP-ENV:Fault>"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
