// Stands in for the endpoint's server, which cannot be had here: it takes the batches of fixes that
// LocationService POSTs, {"appId": ..., "points": [...]}, prints them and answers 201, or 422 for a
// body that is not such a JSON object. Run: java stubs/PointsServer.java PORT

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PointsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8);
            int status = 422;
            try {
                Object batch = new Json(body).document();
                if (batch instanceof Map && ((Map<?, ?>) batch).containsKey("appId")
                        && ((Map<?, ?>) batch).get("points") instanceof List) {
                    System.out.println("appId " + ((Map<?, ?>) batch).get("appId"));
                    for (Object point : (List<?>) ((Map<?, ?>) batch).get("points")) {
                        System.out.println("  point " + point);
                    }
                    status = 201;
                }
            } catch (IllegalArgumentException e) {
                System.out.println("refused: " + e.getMessage());
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("PointsServer listening on http://localhost:" + port + "/");
    }

    /** Reads one JSON document; anything else throws IllegalArgumentException. */
    static final class Json {
        private static final Pattern STRING =
                Pattern.compile("\"((?:[^\"\\\\\\x00-\\x1f]|\\\\[\"\\\\/bfnrt]|\\\\u\\p{XDigit}{4})*)\"");
        private static final Pattern LITERAL =
                Pattern.compile("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object document() {
            Object value = value();
            space();
            if (at != text.length()) {
                throw new IllegalArgumentException("text after the JSON at " + at);
            }
            return value;
        }

        private Object value() {
            space();
            if (take('{')) {
                Map<String, Object> object = new LinkedHashMap<>();
                space();
                if (take('}')) {
                    return object;
                }
                do {
                    space();
                    String key = match(STRING).group(1);
                    space();
                    expect(':');
                    object.put(key, value());
                    space();
                } while (take(','));
                expect('}');
                return object;
            }
            if (take('[')) {
                List<Object> array = new ArrayList<>();
                space();
                if (take(']')) {
                    return array;
                }
                do {
                    array.add(value());
                    space();
                } while (take(','));
                expect(']');
                return array;
            }
            if (at < text.length() && text.charAt(at) == '"') {
                return match(STRING).group(1);
            }
            String literal = match(LITERAL).group();
            return literal.equals("null") ? null
                    : literal.equals("true") || literal.equals("false") ? Boolean.valueOf(literal)
                    : (Object) Double.valueOf(literal);
        }

        private Matcher match(Pattern pattern) {
            Matcher matcher = pattern.matcher(text).region(at, text.length());
            if (!matcher.lookingAt()) {
                throw new IllegalArgumentException("not JSON at " + at);
            }
            at = matcher.end();
            return matcher;
        }

        private void space() {
            while (at < text.length() && " \t\r\n".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
        }

        private boolean take(char c) {
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + at);
            }
        }
    }
}
