// Small working replacement for the app's SOAP service: an HTTP server on a loopback port that
// answers SOAP 1.1 calls (namespace http://tempuri.org/, SOAPAction
// http://tempuri.org/IService/<Op>, result element <Op>Result inside <Op>Response) for every
// operation ServerApi calls, and serves the version file (app.ver), the update page, the update
// package and the stored pictures. The answers are computed by ServiceData from the request and
// the data file (stubs/servicestub/data.json). Run alone with main(), or in-process with start().
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceStub {

    /** The data file, relative to the working directory (the project root under Maven). */
    public static final String DEFAULT_DATA = "stubs/servicestub/data.json";
    /** The service path of the address the app names. */
    public static final String SERVICE_PATH = "/WCF_Android/Service.svc";

    private static final String NS = "http://tempuri.org/";
    private static final String ACTION = "http://tempuri.org/IService/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static ServiceStub shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final ServiceData data;

    private ServiceStub(int port, String dataPath) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = new ServiceData(dataPath, "http://127.0.0.1:" + server.getAddress().getPort());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the loopback port (0: any free one) with the data file named by the
     * system property servicestub.data, else stubs/servicestub/data.json.
     */
    public static ServiceStub start(int port) throws IOException {
        return start(port, System.getProperty("servicestub.data", DEFAULT_DATA));
    }

    public static ServiceStub start(int port, String dataPath) throws IOException {
        ServiceStub stub = new ServiceStub(port, dataPath);
        System.out.println("[service] listening on " + stub.address() + " with " + dataPath);
        return stub;
    }

    /**
     * The JVM's one shared server: started on a free port on first use, the app's settings
     * pointed at it on every call. Tests reach it through the system class loader, so every
     * Robolectric sandbox (and every ServerApi it loads) sees the same server.
     */
    public static synchronized ServiceStub shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        shared.pointAppAtMe();
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String address() {
        return data.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points the app's four settings at this server. */
    public void pointAppAtMe() {
        System.setProperty("deepmonitor.serviceUrl", address() + SERVICE_PATH);
        System.setProperty("deepmonitor.versionUrl", address() + "/app.ver");
        System.setProperty("deepmonitor.apkUrl", address() + "/update.apk");
        System.setProperty("deepmonitor.updatePageUrl", address() + "/update/update.html");
    }

    /** Back to the data file: users, archives, codes, log, pictures, version and notice. */
    public void reset() {
        data.reset();
    }

    /** The last verification code "sent" to that phone, null when none. */
    public String lastSmsCode(String phone) {
        return data.lastSmsCode(phone);
    }

    /** The AddLoginLog entries since the start or the last reset. */
    public List<String> loginLog() {
        return data.loginLog();
    }

    /** What app.ver says from now on (until reset). */
    public void setVersion(String version, String notice) {
        data.setVersion(version, notice);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals(SERVICE_PATH)) {
                soap(exchange);
            } else if (path.equals("/app.ver")) {
                send(exchange, 200, "text/plain; charset=utf-8", data.versionFile().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/update/") && path.endsWith(".html") && data.updatePage(path.substring(8)) != null) {
                send(exchange, 200, "text/html; charset=utf-8", data.updatePage(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/update.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", updatePackage());
            } else if (path.startsWith("/pictures/") && data.picture(path.substring(10)) != null) {
                send(exchange, 200, "image/jpeg", data.picture(path.substring(10)));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads <Op xmlns="http://tempuri.org/"><param>value</param>...</Op> from the Body. */
    private void soap(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        String op = null;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyElement = firstChild(doc.getDocumentElement(), "Body");
            Element request = bodyElement == null ? null : firstChild(bodyElement, null);
            if (request != null && NS.equals(request.getNamespaceURI())) {
                op = request.getLocalName();
                for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        Element p = (Element) n;
                        boolean nil = "true".equals(p.getAttributeNS(XSI, "nil"));
                        params.put(p.getLocalName(), nil ? null : p.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            fault(exchange, "s:Client", "The request is not a SOAP 1.1 envelope: " + e.getMessage());
            return;
        }
        if (op == null) {
            fault(exchange, "s:Client", "No operation of " + NS + " in the Body");
        } else if (!action.equals(ACTION + op)) {
            fault(exchange, "a:ActionNotSupported", "The SOAPAction '" + action + "' does not name the operation " + op);
        } else {
            String result;
            try {
                result = data.answer(op, params);
            } catch (IllegalArgumentException e) {
                fault(exchange, "s:Client", e.getMessage());
                return;
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\" xmlns:i=\"" + XSI
                    + "\"><s:Body><" + op + "Response xmlns=\"" + NS + "\">" + result + "</" + op
                    + "Response></s:Body></s:Envelope>";
            send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void fault(HttpExchange exchange, String code, String text) throws IOException {
        System.out.println("[service] fault: " + text);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV
                + "\" xmlns:a=\"http://schemas.microsoft.com/ws/2005/05/addressing/none\"><s:Body><s:Fault><faultcode>"
                + code + "</faultcode><faultstring xml:lang=\"zh-CN\">" + ServiceData.escape(text)
                + "</faultstring></s:Fault></s:Body></s:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The update package: a zip (as an apk is) holding the version app.ver names. */
    private byte[] updatePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(data.versionFile().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** java servicestub.ServiceStub [port [data file]]: serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ServiceStub stub = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Point the app at it with:");
        System.out.println("  -Ddeepmonitor.serviceUrl=" + stub.address() + SERVICE_PATH);
        System.out.println("  -Ddeepmonitor.versionUrl=" + stub.address() + "/app.ver");
        System.out.println("  -Ddeepmonitor.apkUrl=" + stub.address() + "/update.apk");
        System.out.println("  -Ddeepmonitor.updatePageUrl=" + stub.address() + "/update/update.html");
    }
}
