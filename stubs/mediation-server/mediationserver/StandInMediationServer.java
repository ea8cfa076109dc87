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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /init: {appKey, ...} gives {sessionId, economicArea, toggles, bannerRetry, networks, placements} for a known
 * app key; placements lists, for each placement with bidders, the networks that bid on the device for it.
 * POST /waterfall: {sessionId, placementId, lifecycleId?, bids} gives the placement's instances, highest eCPM first:
 * its configured waterfall and, for each bid {bidId, ecpm} of one of its bidders, that bidder's instance at the bid's eCPM.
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
        copy(app, response, "economicArea", "bannerRetry");
        JSONObject placements = app.optJSONObject("placements");
        JSONObject bidding = new JSONObject();
        for (String placementId : placements == null ? new JSONObject().keySet() : placements.keySet()) {
            JSONObject placement = placements.getJSONObject(placementId);
            if (placement.has("bidders")) {
                bidding.put(placementId, new JSONObject()
                    .put("adType", placement.optString("adType"))
                    .put("bidders", placement.getJSONArray("bidders")));
            }
        }
        response.put("placements", bidding);
        return response;
    }

    private JSONObject waterfall(JSONObject request) throws HttpFailure {
        Session session = session(request);
        String placementId = request.optString("placementId");
        JSONObject placement = apps.getJSONObject(session.appKey).optJSONObject("placements") == null
            ? null
            : apps.getJSONObject(session.appKey).getJSONObject("placements").optJSONObject(placementId);
        if (placement == null) {
            throw new HttpFailure(404, "unknown placement " + placementId);
        }
        List<JSONObject> instances = new ArrayList<>();
        JSONArray configured = placement.optJSONArray("waterfall");
        for (int i = 0; configured != null && i < configured.length(); i++) {
            instances.add(configured.getJSONObject(i));
        }
        instances.addAll(bidInstances(placement.optJSONArray("bidders"), request.optJSONArray("bids")));
        instances.sort((a, b) -> Double.compare(b.optDouble("ecpm", 0), a.optDouble("ecpm", 0)));
        String lifecycleId = request.isNull("lifecycleId") ? "" : request.optString("lifecycleId");
        JSONObject response = new JSONObject()
            .put("waterfallId", UUID.randomUUID().toString())
            .put("lifecycleId", lifecycleId.isEmpty() ? UUID.randomUUID().toString() : lifecycleId)
            .put("instances", new JSONArray(instances));
        copy(placement, response, "autoRefresh", "impressionTracking", "instanceTimeoutMillis");
        return response;
    }

    /** The instance of each bid that came with an eCPM from one of the placement's bidders. */
    private static List<JSONObject> bidInstances(JSONArray bidders, JSONArray bids) {
        List<JSONObject> instances = new ArrayList<>();
        for (int i = 0; bids != null && i < bids.length(); i++) {
            JSONObject bid = bids.getJSONObject(i);
            for (int j = 0; bidders != null && bid.has("ecpm") && j < bidders.length(); j++) {
                JSONObject bidder = bidders.getJSONObject(j);
                if (bidder.getString("bidId").equals(bid.getString("bidId"))) {
                    instances.add(new JSONObject()
                        .put("id", bidder.optString("id", bidder.getString("bidId")))
                        .put("name", bidder.getString("name"))
                        .put("classname", bidder.getString("classname"))
                        .put("ecpm", bid.getDouble("ecpm"))
                        .put("bidId", bidder.getString("bidId"))
                        .put("params", bidder.optJSONObject("params") == null ? new JSONObject() : bidder.getJSONObject("params")));
                }
            }
        }
        return instances;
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
