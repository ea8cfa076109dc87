/*
 * Maps Redis-style commands onto the Shot socket. Read commands become standing subscriptions
 * whose replies arrive on an event named by their hash. Write commands are one-way writes aimed at
 * a Target, and exec sends a one-off command that may get an acknowledgement. Each request is
 * identified by a CRC32 hash of command, key and argument list. A callback must be the last
 * variadic argument of register and of an exec that expects a reply, and write rejects one there.
 */
package com.lordalin.shot;

import com.eclipsesource.json.Json;

import io.socket.client.Ack;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

import test.app.Log;

public class ShotRedis extends Shot {

    public static enum Write {
        DECR,
        DECRBY,
        DEL,
        EXPIRE,
        HDEL,
        HINCRBY,
        HSCAN,
        HSET,
        HMSET,
        INCR,
        INCRBY,
        LPUSH,
        LREM,
        LSET,
        LTRIM,
        MSET,
        RENAME,
        RPUSH,
        SADD,
        SET,
        SORT,
        SPOP,
        SRANDMEMBER,
        SREM,
        TYPE,
        ZADD,
        ZINCRBY,
        ZREM,
        ZREMRANGEBYRANK,
        ZREMRANGEBYSCORE,
        ZSCAN
    }

    public static enum Read {
        EXISTS,
        GET,
        HEXISTS,
        HGET,
        HGETALL,
        HKEYS,
        HLEN,
        HMGET,
        HSTRLEN,
        HVALS,
        LLEN,
        LPOP,
        LRANGE,
        MGET,
        RPOP,
        SCARD,
        SISMEMBER,
        SMEMBERS,
        SORT,
        PING,
        SCAN,
        SSCAN,
        STRLEN,
        TTL,
        ZCARD,
        ZCOUNT,
        ZRANGE,
        ZRANGEBYSCORE,
        ZRANK,
        ZREVRANGE,
        ZREVRANGEBYSCORE,
        ZREVRANK,
        ZSCORE
    }

    public ShotRedis(String url, String user, String authSeed) throws URISyntaxException {
        super(url, user, authSeed);
    }

    /**
     * The last argument must be a Callback and is removed before hashing; with no arguments this
     * throws. For register(Read.HGET, "users", "id7", cbk) the remaining list is ["id7"] and the
     * hash covers ["HGET","users",["id7"]]. That hash is returned and is also the event on which
     * replies arrive.
     */
    protected String register(Read command, String key, Object ... args) {
        ArrayList<Object> _args = toList(args);

        Object cbk;

        if (_args.size()>0) {
            cbk = _args.get(_args.size()-1);
        } else cbk = null;

        if (!(cbk instanceof Callback)) {
            throw new RuntimeException("Last parameter should be Shot.Callback");
        }

        _args.remove(_args.size()-1);

        Object packed;

        if (repack) packed = jsonCast(_args);
        else packed = _args;

        String hash = hashCode(command, key, packed);

        // Registering the same read again replaces its listener, and joinHash gains the hash only
        // the first time, so a reconnect's restore includes it once.
        if (!uniqueListener(hash)) {
            joinHash.add(hash);
        }

        socket.on(hash, parseCall((Callback)cbk));

        // The hash goes out with the command so the server can send replies on that event name.
        socket.emit(Event.register.name(), hash, command, key, packed);

        return hash;
    }

    /**
     * The target is sent as its position in Target, so global becomes 3. No listener is added and
     * no reply is awaited, which is why a trailing callback is rejected.
     */
    protected void write(Target target, Write command, String key, Object ... args) {
        int targetId = Arrays.asList(Target.values()).indexOf(target);

        if (
            args.length > 0 &&
            args[args.length - 1] instanceof Shot.Callback // last parameter !Callback
        ) {
            throw new RuntimeException("Last parameter can NOT be Shot.Callback");
        }

        Object packed;
        
        if (repack) packed = jsonCast(args);
        else packed = toList(args);
        String hash = hashCode(command, key, packed);

        Log.i(packed);

        socket.emit(Event.write.name(), hash, targetId, command, key, packed);
    }

    /**
     * Both enum overloads pass just the command name, so Read and Write commands share the string
     * path.
     */
    protected void exec(Write command, Object ... args) {
        this.exec(command.name(), args);
    }

    protected void exec(Read command, Object ... args) {
        this.exec(command.name(), args);
    }

    /**
     * With a trailing Callback, the command goes out with a Socket.IO acknowledgement whose first
     * argument is JSON text, parsed and handed to the callback. Without one, it is
     * fire-and-forget. The hash covers only the command and arguments, with no key.
     */
    protected void exec(String command, Object ... args) {
        ArrayList<Object> _args = toList(args);
        Object cbk;
        if (_args.size()>0) {
            cbk = _args.get(_args.size()-1);
        } else cbk = null;
        
        if (cbk instanceof Shot.Callback) {
            _args.remove(_args.size()-1);

            Object pack;

            if (repack) pack = jsonCast(_args);
            else pack = _args;

            String hash = hashCode(command, pack);
            final Object callbackRef = cbk;

            socket.emit(
                Event.exec.name(), 
                hash, command, pack, 
                new Ack() {
                    @Override
                    public void call(Object... args) {
                        String data = (String)args[0];
                        ((Shot.Callback)callbackRef).call(Json.parse(data));
                    }
                }
            );
        } else {
            Object packed;
            if (repack) packed = jsonCast(_args);
            else packed = _args;

            String hash = hashCode(command, packed);
            socket.emit(Event.exec.name(), hash, command, packed);
        }
    }
}
