/*
 * Stand-in for a push machine (not available here): listens on localhost at the port and path of
 * the "default" entry of fd_common_metric/push_machine.properties, prints each request body it
 * gets and answers 200.
 */
package stubs;

import com.evdaro.config.client.conf.support.MapConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class PushMachineReceiver {

    public static void main(String[] args) throws Exception {
        URI uri = URI.create(MapConfig.get("fd_common_metric", "push_machine.properties").asMap().get("default"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(body.toByteArray(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("push machine receiver listening on " + uri);
    }
}
