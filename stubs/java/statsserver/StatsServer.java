/*
 * Stand-in for the NorroVia stats server, which cannot be had here: it accepts the POSTs of
 * ULAccountTask and prints each one. README.md names it.
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatsServer {
    /**
     * The bodies received, oldest first.
     */
    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    public final HttpServer server;

    /**
     * Listens on 127.0.0.1 at the port; 0 takes a free one.
     */
    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String post = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8");
                System.out.println("stats server: " + post);
                posts.add(body.toString("UTF-8"));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/accountTask";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stats server listening at " + new StatsServer(Integer.parseInt(args[0])).getUrl());
    }
}
