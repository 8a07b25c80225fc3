/*
 * Stand-in for Instagram's public web, which cannot be reached here: an HTTP server on 127.0.0.1
 * at a free port, started and stopped by its caller, serving what the caller put in a folder.
 * GET /p/<code>/?__a=1 answers the post's JSON from p/<code>.json, GET /<username>/?__a=1 the
 * profile's JSON from <username>.json, and any other path the file of that name (the media).
 * In the JSON, ${host} stands for this server's own address, so media URLs point back at it.
 * Whatever the folder does not hold is a 404.
 */
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InstagramWeb implements HttpHandler {

    private final File mFolder;
    private final HttpServer mServer;

    public InstagramWeb(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * The server's address, "http://127.0.0.1:<port>", without a trailing separator.
     */
    public String getHost() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean json = "__a=1".equals(exchange.getRequestURI().getQuery());
        File file = new File(mFolder, json ? path.replaceAll("/$", "") + ".json" : path);
        byte[] body = null;
        if (file.isFile() && file.getCanonicalPath().startsWith(mFolder.getCanonicalPath())) {
            body = Files.readAllBytes(file.toPath());
            if (json) {
                body = new String(body, StandardCharsets.UTF_8).replace("${host}", getHost()).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
