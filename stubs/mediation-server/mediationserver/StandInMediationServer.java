// Stand-in for XMediator's mediation server: serves an app's configuration, its placements' waterfalls
// and takes the ad events, from a JSON file it is given (see README, "XMediator SDK").
package mediationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /init: {appKey, ...} gives {sessionId, economicArea, toggles, bannerRetry, networks, bidders} for a known app key.
 * POST /waterfall: {sessionId, placementId, lifecycleId?, bids} gives the placement's instances, highest eCPM first;
 * an instance with a bidId takes part only with a bid of that id, at the bid's eCPM and with the bid's params.
 * POST /notify: {sessionId, event, ...} records an ad event of the session.
 */
public final class StandInMediationServer {
    private final JSONObject apps;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    private static final class Session {
        final String appKey;
        final JSONObject init;
        final List<JSONObject> events = new ArrayList<>();
        final List<JSONObject> waterfalls = new ArrayList<>();

        Session(String appKey, JSONObject init) {
            this.appKey = appKey;
            this.init = init;
        }
    }

    public StandInMediationServer(Path config) throws IOException {
        apps = new JSONObject(Files.readString(config)).getJSONObject("apps");
    }

    /** Listens on this machine's loopback address; port 0 takes a free one. */
    public StandInMediationServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/init", exchange -> answer(exchange, this::init));
        server.createContext("/waterfall", exchange -> answer(exchange, this::waterfall));
        server.createContext("/notify", exchange -> answer(exchange, this::notifyEvent));
        server.start();
        return this;
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The request the app's session started with, null for an unknown session. */
    public JSONObject initRequest(String sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? null : session.init;
    }

    /** The ad events the session's app sent, in the order they came; none for an unknown session. */
    public List<JSONObject> events(String sessionId) {
        return recorded(sessionId, session -> session.events);
    }

    /** The waterfall requests of the session, in the order they came; none for an unknown session. */
    public List<JSONObject> waterfallRequests(String sessionId) {
        return recorded(sessionId, session -> session.waterfalls);
    }

    private List<JSONObject> recorded(String sessionId, Function<Session, List<JSONObject>> list) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return new ArrayList<>();
        }
        List<JSONObject> records = list.apply(session);
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private interface Handler {
        JSONObject handle(JSONObject request) throws HttpFailure;
    }

    private static final class HttpFailure extends Exception {
        final int status;

        HttpFailure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private JSONObject init(JSONObject request) throws HttpFailure {
        String appKey = request.optString("appKey");
        JSONObject app = apps.optJSONObject(appKey);
        if (app == null) {
            throw new HttpFailure(404, "unknown app key " + appKey);
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new Session(appKey, request));
        JSONObject response = new JSONObject()
            .put("sessionId", sessionId)
            .put("networks", app.optJSONArray("networks") == null ? new JSONArray() : app.getJSONArray("networks"))
            .put("toggles", app.optJSONArray("toggles") == null ? new JSONArray() : app.getJSONArray("toggles"));
        copy(app, response, "economicArea", "bannerRetry", "bidders");
        return response;
    }

    private JSONObject waterfall(JSONObject request) throws HttpFailure {
        Session session = session(request);
        synchronized (session.waterfalls) {
            session.waterfalls.add(request);
        }
        String placementId = request.optString("placementId");
        JSONObject placement = apps.getJSONObject(session.appKey).optJSONObject("placements") == null
            ? null
            : apps.getJSONObject(session.appKey).getJSONObject("placements").optJSONObject(placementId);
        if (placement == null) {
            throw new HttpFailure(404, "unknown placement " + placementId);
        }
        Map<String, JSONObject> bids = new HashMap<>();
        JSONArray requestBids = request.optJSONArray("bids");
        for (int i = 0; requestBids != null && i < requestBids.length(); i++) {
            JSONObject bid = requestBids.getJSONObject(i);
            if (!bid.has("error")) {
                bids.put(bid.getString("bidId"), bid);
            }
        }
        List<JSONObject> instances = new ArrayList<>();
        JSONArray configured = placement.optJSONArray("waterfall");
        for (int i = 0; configured != null && i < configured.length(); i++) {
            JSONObject instance = configured.getJSONObject(i);
            if (instance.has("bidId")) {
                JSONObject bid = bids.get(instance.getString("bidId"));
                if (bid == null) {
                    continue;
                }
                instance = new JSONObject(instance.toString());
                if (!bid.isNull("ecpm")) {
                    instance.put("ecpm", bid.getDouble("ecpm"));
                }
                JSONObject params = instance.optJSONObject("params") == null ? new JSONObject() : instance.getJSONObject("params");
                JSONObject bidParams = bid.optJSONObject("params") == null ? new JSONObject() : bid.getJSONObject("params");
                for (String key : bidParams.keySet()) {
                    params.put(key, bidParams.get(key));
                }
                instance.put("params", params);
            }
            instances.add(instance);
        }
        instances.sort((a, b) -> Double.compare(b.optDouble("ecpm", 0), a.optDouble("ecpm", 0)));
        String lifecycleId = request.isNull("lifecycleId") ? "" : request.optString("lifecycleId");
        JSONObject response = new JSONObject()
            .put("waterfallId", UUID.randomUUID().toString())
            .put("lifecycleId", lifecycleId.isEmpty() ? UUID.randomUUID().toString() : lifecycleId)
            .put("instances", new JSONArray(instances));
        copy(placement, response, "autoRefresh", "impressionTracking", "instanceTimeoutMillis");
        return response;
    }

    private JSONObject notifyEvent(JSONObject request) throws HttpFailure {
        Session session = session(request);
        synchronized (session.events) {
            session.events.add(request);
        }
        return new JSONObject();
    }

    private Session session(JSONObject request) throws HttpFailure {
        Session session = sessions.get(request.optString("sessionId"));
        if (session == null) {
            throw new HttpFailure(404, "unknown session");
        }
        return session;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new HttpFailure(405, "POST only");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = handler.handle(new JSONObject(text)).toString();
            status = 200;
        } catch (HttpFailure failure) {
            status = failure.status;
            body = new JSONObject().put("error", failure.getMessage()).toString();
        } catch (JSONException invalid) {
            status = 400;
            body = new JSONObject().put("error", invalid.getMessage()).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: StandInMediationServer CONFIG.json [PORT] */
    public static void main(String[] args) throws IOException {
        StandInMediationServer server = new StandInMediationServer(Paths.get(args[0]))
            .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Mediation server stand-in at " + server.url());
    }
}
