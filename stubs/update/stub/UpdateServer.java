/*
 * Stand-in for the app's update server, on the JDK's HttpServer bound to 127.0.0.1. It answers the app's
 * POST to /noauth/serviceManager with the newest release (the highest versionID) of the release file it
 * is given, a JSON array of {"versionID", "desc", "dlUrl"} read on each request. The app's URL stays as
 * written: the test JVM's http.proxyHost and http.proxyPort settings point it here.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
  private final HttpServer server;
  private volatile File releases;

  public UpdateServer(File releases, int port) throws IOException {
    this.releases = releases;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/noauth/serviceManager", this::answer);
    server.start();
  }

  /** Serves another release file from now on. */
  public void setReleases(File releases) {
    this.releases = releases;
  }

  private void answer(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(405, -1);
        return;
      }
      exchange.getRequestBody().readAllBytes();
      JsonObject newest = null;
      String list = new String(Files.readAllBytes(releases.toPath()), StandardCharsets.UTF_8);
      for (JsonElement release : JsonParser.parseString(list).getAsJsonArray()) {
        JsonObject candidate = release.getAsJsonObject();
        if (newest == null || candidate.get("versionID").getAsInt() > newest.get("versionID").getAsInt()) {
          newest = candidate;
        }
      }
      if (newest == null) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      byte[] body = newest.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } finally {
      exchange.close();
    }
  }

  public void stop() {
    server.stop(0);
  }
}
