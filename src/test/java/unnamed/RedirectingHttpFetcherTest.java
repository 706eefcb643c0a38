/*
 * Checks the ad fetch against AdServer.java, which is started on a free port before the tests and
 * destroyed after them. RedirectingHttpFetcher must follow the redirect from /ad to a numbered ad,
 * and must give "Nodata" for any other status, for a port with nothing listening, and for redirect
 * chains that end anywhere but an ad; HttpFetcher is checked on one redirect.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ad fetch's rules, against the ad server stand-in. */
public class RedirectingHttpFetcherTest {

    static Process adServer;
    static String base;
    static String closed;

    static int freePort() throws Exception {
        // Binding port 0 lets the system choose a port, which is closed again and returned for
        // later use.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Starts stubs/AdServer.java on the port, as the README does. */
    public static Process startAdServer(int port) throws Exception {
        // Runs the single source file with this JVM's own java launcher; inheritIO puts the
        // server's output in the test output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "" + port)
                .inheritIO().start();
        // Up to 100 tries 200 ms apart, about 20 s; it returns at the first connection that
        // succeeds and otherwise fails.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return server;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("ad server did not start");
    }

    @BeforeClass
    public static void startAdServer() throws Exception {
        int port = freePort();
        base = "http://127.0.0.1:" + port;
        // A second free port that nothing listens on.
        closed = "http://127.0.0.1:" + freePort() + "/ad";
        adServer = startAdServer(port);
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.destroy();
    }

    @Test
    public void aRedirectIsFollowedToTheAd() {
        String ad = new RedirectingHttpFetcher().fetch(base + "/ad");
        // Only this test requests /ad, so the server's counter gives it ad 1.
        assertTrue(ad, ad.startsWith("Ad 1: "));
        assertTrue(ad, ad.indexOf("\nhttp://") > 0);
    }

    @Test
    public void anotherStatusOrNoServerGivesNodata() {
        assertEquals("Nodata", new RedirectingHttpFetcher().fetch(base + "/nothing"));
        assertEquals("Nodata", new RedirectingHttpFetcher().fetch(closed));
    }

    @Test
    public void aRedirectToAnythingButAnAdGivesNodata() throws Exception {
        // /N redirects to /N-1; /0 answers another status with a page
        final HttpServer hops = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /N answers 302 with Location /N-1, and /0 answers 301; each sends the five-byte body
        // "Moved".
        hops.createContext("/", exchange -> {
            int n = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + hops.getAddress().getPort() + "/" + (n - 1));
            exchange.sendResponseHeaders(n == 0 ? 301 : 302, 5);
            exchange.getResponseBody().write("Moved".getBytes());
            exchange.close();
        });
        hops.start();
        String hop = "http://127.0.0.1:" + hops.getAddress().getPort() + "/";
        try {
            // /1 is a 302 to /0; for n = 1 to 3 the chain runs n 302 hops and ends at /0's 301, so
            // each must give "Nodata".
            assertEquals("Nodata", new HttpFetcher().fetch(hop + 1));
            for (int n = 1; n <= 3; n++) {
                assertEquals("after " + n + " redirects", "Nodata", new RedirectingHttpFetcher().fetch(hop + n));
            }
        } finally {
            hops.stop(0);
        }
    }
}
