/*
 * Adds a client-side cache over the Redis-style subscriptions. Each ZRANGE, GET, HGET and HLEN
 * read and each tag list is keyed by a hash of its command and arguments. The first call registers
 * a server subscription, stores its pushed values in cache, and later calls for that hash answer
 * from cache at once. cacheRegistered marks subscriptions whose first reply has not arrived, so a
 * repeat call in that gap neither registers again nor gets a callback. The boolean results mostly
 * tell whether a new subscription was sent.
 */
package com.lordalin.shot;

import com.eclipsesource.json.JsonValue;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;

public class ShotMap extends ShotRedis {

    /**
     * Latest pushed value for each read or tag hash; read hashes start with the command name and
     * tag hashes with "tag", so they are hashed from different arrays.
     */
    protected HashMap<String, JsonValue>
        cache = new HashMap<String, JsonValue>();

    /**
     * Newest tagList callback for each tag hash; read pushes go to the callback captured when the
     * read was first registered.
     */
    protected HashMap<String, Shot.Callback>
        cacheCallback = new HashMap<String, Shot.Callback>();

    /**
     * Hashes with a subscription already sent; entries stay until remove() or reset().
     */
    protected HashSet<String>
        cacheRegistered = new HashSet<String>();

    public ShotMap(String url, String channel, String authSeed) throws URISyntaxException {
        super(url, channel, authSeed);
    }

    /**
     * Cached gives an immediate callback and false; not yet registered subscribes and returns
     * true; registered but still waiting returns false and drops this callback. The wrapper
     * forwards only the first push, while later pushes only refresh the cache, which a later
     * zrange call then returns.
     */
    public boolean zrange(String key, int start, int stop, final Callback callback) {
        boolean result = true;
        final String hash = hashCode(Read.ZRANGE, key, start, stop);
        if (this.cache.containsKey(hash)) {
            callback.call(this.cache.get(hash));
            result = false;
        } else if (!this.cacheRegistered.contains(hash)) {
            this.register(Read.ZRANGE, key, start, stop, new Callback() {
                @Override
                public void call(JsonValue msg) {
                    if (!cache.containsKey(hash)) {
                        callback.call(msg);
                    }
                    cache.put(hash, msg);
                }
            });
            this.cacheRegistered.add(hash);
        } else result = false;
        return result;
    }

    /**
     * Same pattern as zrange, except that a call made while registration is pending still returns
     * true.
     */
    public boolean get(String key, final Callback callback) {
        boolean result = true;
        final String hash = hashCode(Read.GET, key);
        if (this.cache.containsKey(hash)) {
            callback.call(this.cache.get(hash));
            result = false;
        } else if (!this.cacheRegistered.contains(hash)) {
            this.register(Read.GET, key, new Callback() {
                @Override
                public void call(JsonValue msg) {
                    if (!cache.containsKey(hash)) {
                        callback.call(msg);
                    }
                    cache.put(hash, msg);
                }
            });
            this.cacheRegistered.add(hash);
        }
        return result;
    }

    /**
     * Sent as a global write with no local cache change; a cached GET for the key changes only
     * when the server pushes a new value.
     */
    public void incrby(String key, int i) {
        this.write(Target.global, Write.INCRBY, key, i);
    }

    /**
     * Skips the write when msg equals the cached HGET value for the same key and field. With
     * nothing cached, cached is null, equals is false, and the write is sent. The cache is not
     * updated here; it changes only when the HGET subscription receives a push.
     */
    public boolean hset(String key, String field, JsonValue msg) {
        boolean result = false;
        String hash = hashCode(Read.HGET, key, field);
        JsonValue cached = this.cache.get(hash);
        if (!msg.equals(cached)) {
            this.write(Target.global, Write.HSET, key, field, msg);
            result = true;
        }
        return result;
    }

    /**
     * Same three-way pattern as zrange, keyed by command, key and field.
     */
    public boolean hget(String key, String field, final Callback callback) {
        boolean result = true;
        final String hash = hashCode(Read.HGET, key, field);
        if (this.cache.containsKey(hash)) {
            callback.call(this.cache.get(hash));
            result = false;
        } else if (!this.cacheRegistered.contains(hash)) {
            this.register(Read.HGET, key, field, new Callback() {
                @Override
                public void call(JsonValue msg) {
                    if (!cache.containsKey(hash)) {
                        callback.call(msg);
                    }
                    cache.put(hash, msg);
                }
            });
            this.cacheRegistered.add(hash);
        } else result = false;
        return result;
    }

    /**
     * Same three-way pattern, keyed by command and key.
     */
    public boolean hlen(String key, final Callback callback) {
        boolean result = true;
        final String hash = hashCode(Read.HLEN, key);
        if (this.cache.containsKey(hash)) {
            callback.call(this.cache.get(hash));
            result = false;
        } else if (!this.cacheRegistered.contains(hash)) {
            this.register(Read.HLEN, key, new Callback() {
                @Override
                public void call(JsonValue msg) {
                    if (!cache.containsKey(hash)) {
                        callback.call(msg);
                    }
                    cache.put(hash, msg);
                }
            });
            this.cacheRegistered.add(hash);
        } else result = false;
        return result;
    }

    /**
     * Clears the local cache, registration and callback for each tag before the parent removes
     * listeners and emits leaves, so a later tagList subscribes again instead of answering from
     * stale cache.
     */
    @Override
    public boolean tagListLeave(Enum<?> ... tag) {
        for (Enum<?> t : tag) {
            this.remove(super.hashTag(t));
        }
        return super.tagListLeave(tag);
    }

    protected void remove(String hash) {
        this.cache.remove(hash);
        this.cacheRegistered.remove(hash);
        this.cacheCallback.remove(hash);
    }

    /**
     * The callback is stored before any branch, so cached replies and all later pushes go to the
     * newest caller. Unlike the reads, every push is forwarded, not just the first. Returns true
     * only when a new subscription is sent.
     */
    @Override
    public boolean tagList(Enum<?> tag, final Callback callback) {
        boolean result;
        final String hash = hashTag(tag);
        this.cacheCallback.put(hash, callback);
        if (this.cache.containsKey(hash)) {
            callback.call(this.cache.get(hash));
            result = false;
        } else if (!this.cacheRegistered.contains(hash)) {
            super.tagList(tag, new Callback() {
                @Override
                public void call(JsonValue msg) {
                    cache.put(hash, msg);
                    cacheCallback.get(hash).call(msg);
                }
            });
            this.cacheRegistered.add(hash);
            result = true;
        } else result = false;
        return result;
    }

    /**
     * Cache and registrations are cleared before the parent drops all socket listeners, so later
     * reads register again; cacheCallback entries are kept.
     */
    @Override
    public void reset() {
        this.cache.clear();
        this.cacheRegistered.clear();
        super.reset();
    }

}
