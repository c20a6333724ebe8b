// Test helper for the stand-in host (not Confluence): plain HTTP calls to a started Host.
package stubs.host;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** Calls to one host: paths start with "/", form fields come as name, value pairs. */
final class Http {
  record Answer(int status, byte[] bytes) {
    String body() {
      return new String(bytes, StandardCharsets.UTF_8);
    }

    JsonNode json() throws IOException {
      return new ObjectMapper().readTree(bytes);
    }
  }

  private final HttpClient client = HttpClient.newHttpClient();
  private final String base;

  Http(Host host) {
    base = "http://127.0.0.1:" + host.getPort();
  }

  Answer get(String path) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
  }

  Answer delete(String path) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + path)).DELETE());
  }

  Answer post(String path, String... form) throws Exception {
    StringBuilder body = new StringBuilder();
    for (int i = 0; i + 1 < form.length; i += 2)
      body.append(i == 0 ? "" : "&").append(enc(form[i])).append('=').append(enc(form[i + 1]));
    return send(HttpRequest.newBuilder(URI.create(base + path))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
  }

  /** A call with a JSON body, or none when json is null. */
  Answer json(String method, String path, String json) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
        .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
  }

  /** The path as signed in by this user (null: anonymous, the path unchanged). */
  static String as(String user, String path) {
    return user == null ? path : path + (path.contains("?") ? "&" : "?") + "os_username=" + user;
  }

  /** The text, URL-encoded for a query string. */
  static String enc(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  private Answer send(HttpRequest.Builder request) throws Exception {
    HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    return new Answer(response.statusCode(), response.body());
  }
}
