// Stand-in for the log endpoint server (https://shop-backend.example/api/pub/applog), which can't be had here:
// listens on 127.0.0.1 at the port given and prints each event it receives, one line each.
// Run: java stubs/LogServer.java 8080
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class LogServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/pub/applog", ex -> {
            StringBuilder line = new StringBuilder();
            for (String field : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = field.split("=", 2);
                line.append(' ').append(kv[0]).append('=').append(URLDecoder.decode(kv[1], "UTF-8").replace("\n", "\\n"));
            }
            System.out.println(line.substring(1));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
    }
}
