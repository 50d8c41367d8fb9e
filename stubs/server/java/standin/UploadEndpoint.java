/*
 * Stand-in for the H5 upload service (tests and runs only, not part of the app). Takes a file POSTed
 * as the body with its name in the query (?name=...), keeps it in `received`, and answers
 * {"code":0,"url":"..."}; a request without a name or not a POST gets {"code":1,"msg":...}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadEndpoint implements HttpHandler {

    /** The files received, by the name they were sent under, in order. */
    public static final Map<String, byte[]> received = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || name == null || name.isEmpty()) {
            answer = "{\"code\":1,\"msg\":\"bad upload\"}";
        } else {
            received.put(name, body);
            answer = "{\"code\":0,\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getHttpContext().getPath() + "/" + name + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
