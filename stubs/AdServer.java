// Stand-in for the ad server, for trying the app on this machine only.
// Run: java stubs/AdServer.java PORT   (listens on 127.0.0.1 only)
// GET /ad answers 302 to /ad/N, the next numbered ad; GET /ad/N answers two
// lines, the banner text and its link. Anything else answers 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class AdServer {

    private static int next = 0;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, port));
        server.start();
        System.out.println("ad server on http://127.0.0.1:" + port + "/ad");
    }

    private static synchronized void answer(HttpExchange exchange, int port) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ad")) {
            next++;
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/ad/" + next);
            exchange.sendResponseHeaders(302, -1);
        } else if (path.matches("/ad/[0-9]+")) {
            String n = path.substring(4);
            send(exchange, 200, "Ad " + n + ": Go T20!\nhttp://ads.acme-mobile.example/click?ad=" + n + "\n");
        } else {
            send(exchange, 404, "Not found\n");
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
