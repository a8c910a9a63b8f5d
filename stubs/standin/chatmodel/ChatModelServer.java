// Stand-in chat-model server: answers Ollama /api/chat and OpenAI-compatible /v1/chat/completions on loopback.
package standin.chatmodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The answer is the last user message split into its sentences, one per line. */
public final class ChatModelServer {
    private final HttpServer server;

    private ChatModelServer(HttpServer server) {
        this.server = server;
    }

    public static ChatModelServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            http.createContext("/api/chat", exchange -> handle(exchange, true));
            http.createContext("/v1/chat/completions", exchange -> handle(exchange, false));
            http.start();
            return new ChatModelServer(http);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange, boolean ollama) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            String answer;
            try (InputStream in = exchange.getRequestBody()) {
                // Fields other than messages, such as model or stream, are ignored, and the reply
                // is never streamed, though Ollama streams unless stream is false.
                answer = answer(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (RuntimeException malformed) {
                send(exchange, 400, "{\"error\":\"malformed chat request\"}");
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", answer);
            // Only message and done are sent, and for the OpenAI-compatible form only index and
            // message in one choice; fields such as model, id, usage or finish_reason are absent.
            JsonObject reply = new JsonObject();
            if (ollama) {
                reply.add("message", message);
                reply.addProperty("done", true);
            } else {
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("message", message);
                JsonArray choices = new JsonArray();
                choices.add(choice);
                reply.add("choices", choices);
            }
            send(exchange, 200, reply.toString());
        } finally {
            exchange.close();
        }
    }

    /** Throws on a body that is not {"messages":[{"role":..,"content":..},..]}. */
    private static String answer(JsonElement body) {
        JsonArray messages = body.getAsJsonObject().getAsJsonArray("messages");
        String last = "";
        for (JsonElement element : messages) {
            JsonObject m = element.getAsJsonObject();
            if ("user".equals(m.get("role").getAsString())) last = m.get("content").getAsString();
        }
        return Arrays.stream(last.trim().split("(?<=[.!?])\\s+"))
                .filter(s -> !s.isBlank()).collect(Collectors.joining("\n"));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
