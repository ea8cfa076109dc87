/*
 * Wraps a Socket.IO client for a channel-style server. The constructor derives an auth token from
 * the user name and a seed, puts both in the connection query and installs the lifecycle
 * listeners. Rooms, tag lists and request channels are each addressed by a CRC32 hash of a JSON
 * array of their parts. Each subscription adds a socket listener on that hash and emits a join or
 * list event, and its hash is kept in joinHash so that any connect after the first can emit
 * restore to rebuild server-side membership. Leaving removes the listener and emits leaves. When
 * repack is set, lists go out as JsonArray values instead of Java lists.
 */
package com.lordalin.shot;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.CRC32;

public class Shot 
{
  
    /**
     * Created once in the constructor, and every emit and listener in this class and its
     * subclasses goes through it; reset() strips all its listeners and re-adds only the lifecycle
     * ones.
     */
    protected Socket socket;

    /**
     * strict makes a duplicate subscription throw instead of replacing the old listener; reconnect
     * stays false until the first connect, so that connect emits no restore; repack picks
     * JsonArray payloads over Java lists.
     */
    protected boolean
        strict = false,
        reconnect = false,
        repack = false;

    /**
     * Hashes of joined rooms, tag lists and registered reads, sent with restore on reconnect; a
     * set, so joining twice is stored once.
     */
    protected HashSet<String>
        joinHash = new HashSet<String>();

    /**
     * Ordered tag hashes last sent by tagSet; list equality means the same tags in another order
     * count as a change and are re-sent.
     */
    protected ArrayList<String>
        tagHash = new ArrayList<String>();

    protected String user, auth;

    /**
     * One user callback per lifecycle event; null means the event is ignored, and each on...
     * setter replaces the previous one.
     */
    protected Callback
        cbkConnect = null,
        cbkConnectError = null,
        cbkDisconnect = null,
        cbkReconnect = null,
        cbkReconnectError = null,
        cbkError = null,
        cbkDebug = null;

    /**
     * Keyed by tag hash: the callback for a tag-list subscription and its current member object.
     */
    HashMap<String, Callback> updateCallback = new HashMap<String, Callback>();
    HashMap<String, JsonObject> updateValue = new HashMap<String, JsonObject>();

    /**
     * Receives parsed JSON; lifecycle events pass Json.NULL, or the reason or error as a JSON
     * string.
     */
    public static interface Callback {
        public void call(JsonValue msg);
    }

    /**
     * Receives the sender name and the parsed payload of a user or room message.
     */
    public static interface Message {
        public void call(String from, JsonValue msg);
    }

    /**
     * Constant names are used via name() as socket event names, so renaming one changes what is
     * sent and listened for.
     */
    protected static enum Event {
        exec,
        register,
        write,
        send,
        cast,
        debug,
        msg,
        list,
        restore,
        joins,
        leaves,
        reset,
        tags
    }

    protected static enum BlacklistedEvents {
        error,
        connect,
        disconnect,
        newListener,
        removeListener
    }

    /**
     * write() sends the position of the constant, not its name, so order is part of the protocol:
     * NULL is 0, response 1, broadcast 2, global 3.
     */
    public static enum Target  {
        NULL,
        response,
        broadcast,
        global
    }

    /**
     * Only builds and configures the socket; nothing connects until connect() is called, and the
     * listeners are already in place by then. If UTF-8 encoding throws, the stack trace is printed
     * and the query stays unset.
     */
    public Shot(String url, String user, String authSeed) throws URISyntaxException {
        this.user = user;
        this.auth = this.hashCode(user, authSeed);

        IO.Options opts = new IO.Options();
        // URL-encoding keeps characters such as & or = in the user name or token from splitting
        // the query string.
        try { opts.query = "user="+URLEncoder.encode(user, "UTF-8")+"&auth="+URLEncoder.encode(this.auth, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        opts.rememberUpgrade = true;
        this.socket = IO.socket(url, opts);
        this.socketSetup();
    }

    public void onConnect(Callback callback) {
        cbkConnect = callback;
    }

    public void onReconnect(Callback callback) {
        cbkReconnect = callback;
    }

    public void onDisconnect(Callback callback) {
        cbkDisconnect = callback;
    }

    public void onError(Callback callback) {
        cbkError = callback;
    }

    public void onDebug(Callback callback) {
        cbkDebug = callback;
    }

    public void onConnectError(Callback callback) {
        cbkConnectError = callback;
    }

    public void onReconnectError(Callback callback) {
        cbkReconnectError = callback;
    }

    /**
     * A successful connect fires the EVENT_CONNECT listener below, which restores joins on every
     * connect after the first.
     */
    public void connect() {
        this.socket.connect();
    }

    public void disconnect() {
        this.socket.disconnect();
    }

    public boolean isConnected() {
        return this.socket.connected();
    }

    /**
     * Called from the constructor and again from reset() after socket.off(), so it must only add
     * listeners and not touch subscription state.
     */
    protected void socketSetup() {
        this.socket
            .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // On a reconnect, restore is emitted first with all joined hashes and the
                    // current tags, then onReconnect runs; onConnect runs on every connect,
                    // including the first.
                    if (reconnect) {
                        Object packJoin = repack ? jsonCast(joinHash) : joinHash;
                        Object tagData = repack ? jsonCast(tagHash) : tagHash;
                        socket.emit(Event.restore.name(), packJoin, tagData);
                        if (cbkReconnect!=null) {
                            cbkReconnect.call(Json.NULL);
                        }
                    }
                    reconnect = true;
                    if (cbkConnect!=null) {
                        cbkConnect.call(Json.NULL);
                    }
                }
            })
            .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (cbkDisconnect!=null) {
                        // The first argument is the disconnect reason, passed on as a JSON string.
                        cbkDisconnect.call(Json.value(args[0].toString()));
                    }
                }
            })
            .on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (cbkError!=null) {
                        Object err = args[0];
                        cbkError.call(Json.value(err.toString()));
                    }
                }
            })
            .on(Event.debug.name(), new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (cbkDebug!=null) {
                        // The server sends three strings; the third must be JSON object text, or
                        // parsing throws inside the listener. They are combined into
                        // {"type":...,"message":...,"context":{...}}.
                        String type = (String)args[0];
                        String message = (String)args[1];
                        JsonObject context = Json.parse((String)args[2]).asObject();
                        JsonObject error = Json.object().set("type", type).set("message", message).set("context", context);
                        cbkDebug.call(error);
                    }
                }
            })
            .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (cbkConnectError!=null) {
                        // Called with Json.NULL; the connect error detail is not passed on, and
                        // the console line is printed only when a callback is set.
                        cbkConnectError.call(Json.NULL);
                        System.out.println("EVENT_CONNECT_ERROR");
                    }
                }
            })
            .on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_CONNECT_TIMEOUT");
                }
            })
            .on("connecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_CONNECTING");
                }
            })
            .on("ping", new Emitter.Listener() {
                // Empty listeners; ping and pong have no effect here.
                @Override
                public void call(Object... args) {
                }
            })
            .on("pong", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            })
            .on("reconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_RECONNECT");
                }
            })
            .on("reconnect_attempt", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_RECONNECT_ATTEMPT");
                }
            })
            .on("reconnect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (cbkReconnectError!=null) {
                        cbkReconnectError.call(Json.NULL);
                        System.out.println("EVENT_RECONNECT_ERROR");
                    }
                }
            })
            .on("reconnect_failed", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_RECONNECT_FAILED");
                }
            })
            .on("reconnecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("EVENT_RECONNECTING");
                }
            })
        ;
    }

    /**
     * Expects the first event argument to be JSON text, for example "[1,2]", which is parsed
     * before the callback sees it.
     */
    protected Emitter.Listener parseCall(final Callback callback) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                String data = (String)objects[0];
                callback.call(Json.parse(data));
            }
        };
    }

    /**
     * Expects the sender name, then JSON text of the payload.
     */
    protected Emitter.Listener parseMsg(final Message callback) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                String from = (String)objects[0];
                String data = (String)objects[1];
                callback.call(from, Json.parse(data));
            }
        };
    }

    /**
     * Stores the callback and keeps any member object already held for the hash, so re-subscribing
     * keeps the current state. merge replaces the whole object, set adds the user with value 1,
     * remove deletes them, and any other action changes nothing but still calls back. Example:
     * merge {"a":1}, then set "b" gives {"a":1,"b":1}, then remove "a" gives {"b":1}.
     */
    protected Emitter.Listener parseUpdate(final String hash, final Callback cbk) {
        updateCallback.put(hash, cbk);

        if (!updateValue.containsKey(hash)) {
            updateValue.put(hash, Json.object());
        }
        
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String action = (String)args[0];
                if (action.equals("merge")) {
                    JsonObject data = Json.parse((String)args[1]).asObject();
                    updateValue.put(hash, data);
                } else {
                    String userName = (String)args[1];
                    if (action.equals("set")) {
                        updateValue.get(hash).set(userName, 1);
                    } else if (action.equals("remove")) {
                        updateValue.get(hash).remove(userName);
                    }
                }
                // Passes the stored JsonObject itself, so later set or remove actions change the
                // same instance the callback received.
                updateCallback.get(hash).call(updateValue.get(hash));
            }
        };
    }

    /**
     * Keeps argument order, so (A,B) and (B,A) give different lists.
     */
    protected static ArrayList<String> toHashTagList(Enum<?>... opt) {
        ArrayList<String> out = new ArrayList<String>(opt.length);
        for (Enum<?> e : opt) {
            out.add(hashTag(e));
        }
        return out;
    }

    /**
     * Emits tags only when the hash list differs from the last one sent and returns true in that
     * case. Called with no tags, as reset() does, it sends an empty list unless the list is
     * already empty.
     */
    public boolean tagSet(Enum<?>... tag) {
        boolean result = false;
        ArrayList<String> hashes = toHashTagList(tag);

        if (!hashes.equals(this.tagHash)) {
            Object packed = repack ? jsonCast(hashes) : hashes;
            this.socket.emit(Event.tags.name(), packed);
            this.tagHash = hashes;
            result = true;
        }

        return result;
    }

    /**
     * The hash enters joinHash only when no listener existed; when uniqueListener replaced one,
     * the hash is already there. The list request is re-sent and parseUpdate re-run each call, so
     * the newest callback wins. The result is always true.
     */
    public boolean tagList(Enum<?> tag, Callback callback) {
        String hash = hashTag(tag);
        boolean result = true;
        if (!uniqueListener(hash)) {
            joinHash.add(hash);
        }
        this.socket.on(hash, this.parseUpdate(hash, callback));
        this.socket.emit(Event.list.name(), hash, tag);
        return result;
    }

    /**
     * Drops the listener, member state and joinHash entry for each tag, then sends all hashes in
     * one leaves event; always returns true.
     */
    public boolean tagListLeave(Enum<?>... tag) {
        boolean result = true;
        ArrayList<String> hashes = toHashTagList(tag);
        Object pack;

        if (repack) pack = jsonCast(hashes);
        else pack = hashes;
        for (String hash : hashes) {
            this.socket.off(hash);
            updateValue.remove(hash);
            updateCallback.remove(hash);
            joinHash.remove(hash);
        }
        this.socket.emit(Event.leaves.name(), pack);
        return result;
    }

    public void userSend(String user, JsonValue msg) {
        this.socket.emit(Event.send.name(), user, msg);
    }

    /**
     * Only one msg listener exists at a time; a second call replaces it, or throws when strict.
     * Direct messages are not joined, so nothing goes into joinHash.
     */
    public void userMessage(Message callback) {
        uniqueListener(Event.msg.name());
        this.socket.on(Event.msg.name(), parseMsg(callback));
    }

    /**
     * Sends to the room hash; the client does not check locally that it has joined.
     */
    public void roomSend(Enum<?> room, JsonValue msg) {
        this.socket.emit(Event.cast.name(), hashRoom(room), msg);
    }

    /**
     * joins is emitted only on the first subscription to a room; calling again just swaps the
     * callback without re-joining.
     */
    public void roomMessage(Enum<?> room, Message callback) {
        String hash = hashRoom(room);
        if (!uniqueListener(hash)) {
            joinHash.add(hash);
            Object packed =  repack ? Json.array(hash) : Arrays.asList(hash);
            this.socket.emit(Event.joins.name(), packed);
        }
        this.socket.on(hash, parseMsg(callback));
    }

    public boolean roomLeave(Enum<?> room) {
        String hash = hashRoom(room);
        return leave(hash);
    }

    /**
     * Returns false and sends nothing when no listener exists for the event; otherwise it removes
     * the listener, emits leaves and drops the hash from joinHash.
     */
    protected boolean leave(String event) {
        boolean result = true;
        if (this.socket.hasListeners(event)) {
            this.socket.off(event);
            Object packed = repack ? Json.array(event) : Arrays.asList(event);
            this.socket.emit(Event.leaves.name(), packed);
            joinHash.remove(event);
        } else result = false;
        return result;
    }

    /**
     * tagSet() clears the tags, then reset is emitted; off() with no arguments removes every
     * listener, including the lifecycle ones, so socketSetup must run again afterwards.
     */
    public void reset() {
        tagSet();
        this.socket.emit(Event.reset.name());
        this.socket.off();
        this.socketSetup();
    }

    /**
     * The prefix keeps a room and a tag with the same enum name apart: the hashed arrays are
     * ["room","A"] and ["tag","A"].
     */
    protected static String hashRoom(Enum<?> room) {
        return hashCode("room", room.name());
    }

    protected static String hashTag(Enum<?> tag) {
        return hashCode("tag", tag.name());
    }

    /**
     * Returns true when a listener already existed and was removed; callers take false to mean a
     * first subscription. With strict set, an existing listener throws instead.
     */
    protected boolean uniqueListener(String event) {
        boolean result;

        if (this.socket.hasListeners(event)) {
            if (strict) {
                throw new RuntimeException("Event already registered");
            }
            this.socket.off(event);
            result = true;
        } else result = false;

        return result;
    }

    /**
     * Serializes the arguments as a JSON array, CRC32s its text bytes in the platform default
     * charset, and writes the unsigned 32-bit value in base 35, giving at most 7 digits; a CRC of
     * 35 would read "10". Nested lists become nested arrays, so argument grouping changes the
     * hash.
     */
    public static String hashCode(Object ... list) {
        CRC32 crc = new CRC32();
        JsonValue arr = jsonCast(Arrays.asList(list));
        crc.update(arr.toString().getBytes());
        return Long.toString(crc.getValue(), 35);
    }

    /**
     * Strings, enums and JsonValues all become JSON strings via toString(), so a JsonObject
     * {"a":1} becomes the string "{\"a\":1}". Boxed Integer, Long, Float, Double and Boolean keep
     * their JSON type, null becomes Json.NULL, List and HashSet become arrays, and a HashMap
     * becomes an object. Any other type, such as a Short or a TreeSet, throws.
     */
    protected static JsonValue jsonCast(Object item) {
        JsonValue value;
        boolean isString = (item instanceof String) || (item instanceof Enum) || (item instanceof JsonValue);

        if (isString) {
            value = Json.value(item.toString());
        } else if (item instanceof Integer) {
            value = Json.value((Integer)item);
        } else if (item instanceof Boolean) {
            value = Json.value((Boolean)item);
        } else if (item instanceof Float) {
            value = Json.value((Float)item);
        } else if (item instanceof Double) {
            value = Json.value((Double)item);
        } else if (item instanceof Long) {
            value = Json.value((Long)item);
        } else if (item == null) {
            value = Json.NULL;
        } else if (item instanceof List) {
            JsonArray array = Json.array();
            value = array;
            for (Object subItem : (List)item) {
                array.add(jsonCast(subItem));
            }
        } else if (item instanceof HashSet) {
            JsonArray array = Json.array();
            value = array;
            for (Object subItem : (HashSet<Object>)item) {
                array.add(jsonCast(subItem));
            }
        } else if (item instanceof HashMap) {
            JsonObject map = Json.object();
            for (HashMap.Entry<String, Object> entry : ((HashMap<String, Object>)item).entrySet()) {
                map.set(entry.getKey(), jsonCast(entry.getValue()));
            }
            value = map;
        } else {
            throw new RuntimeException("jsonCast: No casting destination found");
        }

        return value;
    }


    /**
     * Replaces each JsonValue with its serialized text so it travels as a string; other values,
     * callbacks included, pass through unchanged.
     */
    protected static ArrayList<Object> toList(Object... args) {
        ArrayList<Object> _args = new ArrayList<Object>(args.length);
        for (Object arg : args) {
            if (arg instanceof JsonValue) {
                arg = arg.toString();
            }                
            _args.add(arg);
        }
        return _args;
    }

    /**
     * Emits stresstest with the given number; nothing changes locally.
     */
    public void stressTest(int stop) {
        this.socket.emit("stresstest", stop);
    }

}
