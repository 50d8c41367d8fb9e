/*
 * Stand-in for the public JSON DNS-over-HTTPS resolver that AnalysisSDK.getHttpDNS / getHttpDNSV6
 * call (settings analysis.dns.url / analysis.dns6.url). For tests and runs only. GET
 * ?name=HOST&type=A|AAAA answers from this machine's own resolver (InetAddress) in the resolver's
 * JSON: Status 0 with an "Answer" list of {name, type 1|28, TTL, data}, or Status 3 (no "Answer")
 * when the name has no such address. Path /d stands for the other resolver (analysis.dns.cn.url):
 * its names come DES-encrypted under the placeholder key the code holds, which the cipher refuses,
 * so it gets an empty name and answers an empty body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class DnsResolver implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/d")) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String name = "";
        String type = "A";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("type")) {
                    type = value;
                }
            }
        }
        // Other types fall back to A here; the public resolver answers the type asked.
        int typeCode = "AAAA".equalsIgnoreCase(type) || "28".equals(type) ? 28 : 1;
        StringBuilder answer = new StringBuilder();
        if (!name.isEmpty()) {
            try {
                for (InetAddress address : InetAddress.getAllByName(name)) {
                    boolean match = typeCode == 28 ? address instanceof Inet6Address : address instanceof Inet4Address;
                    if (match) {
                        // TTL is fixed at 300 and CNAME records never appear, unlike the public
                        // resolver.
                        answer.append(answer.length() == 0 ? "" : ",")
                                .append("{\"name\":\"").append(name).append(".\",\"type\":").append(typeCode)
                                .append(",\"TTL\":300,\"data\":\"").append(address.getHostAddress()).append("\"}");
                    }
                }
            } catch (IOException e) {
                // unknown name: no answer
            }
        }
        // An existing name lacking this family gets Status 3 here; the public resolver gives
        // Status 0 without Answer.
        String json = "{\"Status\":" + (answer.length() > 0 ? 0 : 3)
                + ",\"TC\":false,\"RD\":true,\"RA\":true,\"AD\":false,\"CD\":false"
                + ",\"Question\":[{\"name\":\"" + name + ".\",\"type\":" + typeCode + "}]"
                + (answer.length() > 0 ? ",\"Answer\":[" + answer + "]" : "") + "}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/dns-json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
