// Stand-in for the drivers' location server. Run: java stubs/LocationApi.java PORT FILE
// Answers GET /utaeya/api/alllocations on 127.0.0.1:PORT with FILE's current content; anything else gets 404.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class LocationApi {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/utaeya/api/alllocations");
            byte[] body = found ? Files.readAllBytes(Path.of(args[1])) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
