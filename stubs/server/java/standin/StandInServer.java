/*
 * Stand-in server, for tests and runs only (not part of the app). One HTTP server on 127.0.0.1
 * doing the real work of the services that can't be had here: the role service and server list,
 * the JSON DNS-over-HTTPS resolver, the analytics report endpoint and the H5 upload endpoint.
 * start() points the app's settings (Java system properties) at it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static HttpServer server;
    private static String baseUrl;

    private StandInServer() {
    }

    /** Starts the server once and returns its base URL, http://127.0.0.1:PORT. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each service registers its paths here and sets the settings that point the app at it.
        server.createContext("/upload", new UploadEndpoint());
        System.setProperty("h5sdk.upload.url", baseUrl + "/upload");
        server.createContext("/resolve", new DnsResolver());
        System.setProperty("analysis.dns.url", baseUrl + "/resolve");
        System.setProperty("analysis.dns6.url", baseUrl + "/resolve");
        server.createContext("/d", new DnsResolver());
        System.setProperty("analysis.dns.cn.url", baseUrl + "/d");
        server.createContext("/report", new ReportEndpoint());
        System.setProperty("analysis.report.url", baseUrl + "/report");
        server.createContext("/gserver", new RoleService());
        System.setProperty("gserver.url", baseUrl + "/gserver");
        System.setProperty("gserver.url2", baseUrl + "/gserver");
        server.start();
        return baseUrl;
    }
}
