package engineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the engine's servers (the ads-engine and push-services hosts named in AdRequestManager):
 * a local HTTP server answering each endpoint (the last path segment) from the plain JSON file
 * data/<endpoint>.json; no file answers 404. The version (checkappstatus) and referral (requestreff)
 * answers go out as {"data": Base64 of the UTF-8 JSON}, the protocol's encoding; inhousbanner answers
 * data/inhousbanner/<placement>.json for the posted placement, {} when there is none.
 * Start from the repository root: java stubs/engineserver/EngineServer.java [port] [data folder]
 * and run the app with -Dengine.baseUrl=http://127.0.0.1:<port>.
 */
public final class EngineServer {
    private static final Pattern PLACEMENT = Pattern.compile("\"placement\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File data;
    /** "endpoint body" of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public EngineServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
    }

    public static void main(String[] args) throws IOException {
        EngineServer server = new EngineServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/engineserver/data"));
        server.start();
        System.out.println("Engine server stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(endpoint + " " + body);
        File file = new File(data, endpoint + ".json");
        String answer = null;
        if (endpoint.equals("inhousbanner")) {
            Matcher placement = PLACEMENT.matcher(body);
            file = new File(data, "inhousbanner/" + (placement.find() ? placement.group(1) : "") + ".json");
            answer = "{}";
        }
        if (file.isFile()) {
            answer = Files.readString(file.toPath());
            if (endpoint.equals("checkappstatus") || endpoint.equals("requestreff")) {
                answer = "{\"data\":\"" + Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)) + "\"}";
            }
        }
        byte[] bytes = (answer == null ? "{\"error\":\"unknown endpoint\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
