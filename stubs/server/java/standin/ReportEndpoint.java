/*
 * Stand-in for the analytics report endpoint that ReportHandler's timer posts to (setting
 * analysis.report.url). For tests and runs only. Each POST body (JSON with "events") is kept in
 * `received`, in arrival order, for tests to read, and answered 200 {"code":0}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportEndpoint implements HttpHandler {

    /** The report bodies received so far. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(report);
        System.out.println("ReportEndpoint: " + report);
        byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
