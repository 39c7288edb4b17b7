package cn.valmetec.deepmonitor;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The replacement service (stubs/servicestub) for tests: one server for the whole JVM, started on
 * a free loopback port on first use, the app's four settings (deepmonitor.serviceUrl, ...) pointed
 * at it. As a rule ({@code @Rule public final ServiceRule service = new ServiceRule();}) it also
 * puts the server's data back to the data file before each test.
 *
 * Robolectric loads test and app classes in a sandbox class loader per configuration, so the
 * server is reached through the system class loader: every sandbox, and the ServerApi each one
 * loads (its serviceUrl is read once), sees the same server on the same port.
 */
public class ServiceRule extends ExternalResource {

    @Override
    protected void before() {
        reset();
    }

    /** Starts the shared server if need be and points the app at it. */
    public static void start() {
        call("shared");
    }

    /** Users, archives, codes, login log, pictures, version and notice back to the data file. */
    public static void reset() {
        call("reset");
    }

    public static int port() {
        return (Integer) call("port");
    }

    /** http://127.0.0.1:port */
    public static String address() {
        return (String) call("address");
    }

    /** The last verification code the server "sent" by SMS to that phone, null when none. */
    public static String lastSmsCode(String phone) {
        return (String) call("lastSmsCode", phone);
    }

    /** The AddLoginLog entries since the last reset. */
    @SuppressWarnings("unchecked")
    public static List<String> loginLog() {
        return (List<String>) call("loginLog");
    }

    /** What app.ver says until the next reset. */
    public static void setVersion(String version, String notice) {
        call("setVersion", version, notice);
    }

    private static Object call(String name, Object... args) {
        try {
            Class<?> type = ClassLoader.getSystemClassLoader().loadClass("servicestub.ServiceStub");
            Object server = type.getMethod("shared").invoke(null);
            if (name.equals("shared")) {
                return server;
            }
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(server, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The replacement service failed: " + name, e);
        }
    }
}
