// Stand-in for the Chinchón game server (HTTP API over Redis, Shot realtime server,
// notification service) for running and testing the game on this machine.
//
// Start:   redis-server --port 6379 --bind 127.0.0.1 --daemonize yes
//          cd stubs/server && npm install && node server.js
// Point the game at it: Preferences "PREFS_CHINCHON", key "host" = "http://127.0.0.1:8080";
// JedisService.getShotUrl() then takes the Shot server from the same host, port 8888.
//
// Environment (defaults):
//   CHINCHON_BIND=127.0.0.1            address both servers listen on
//   CHINCHON_HTTP_PORT=8080            HTTP API (/<base64 of /api/<hash>/<cmd>>) and
//                                      /service/notification/index.php
//   CHINCHON_SHOT_PORT=8888            Shot (socket.io 4 with allowEIO3, for socket.io-client-java 1.0.x)
//   REDIS_URL=redis://127.0.0.1:6379
//   CHINCHON_API_SECRET=CHANGE_ME      JedisService.PASSWORD_HASH
//   CHINCHON_SHOT_SECRET=SHOT_PASSWORD the auth seed JedisService.getShot passes to ShotMap
// Notification signals: JSON objects in the Redis list "notification_signals", all sent on every call.
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');
const { createClient } = require('redis');

const env = process.env;
const BIND = env.CHINCHON_BIND || '127.0.0.1';
const HTTP_PORT = Number(env.CHINCHON_HTTP_PORT || 8080);
const SHOT_PORT = Number(env.CHINCHON_SHOT_PORT || 8888);
const REDIS_URL = env.REDIS_URL || 'redis://127.0.0.1:6379';
const API_SECRET = env.CHINCHON_API_SECRET || 'CHANGE_ME';
const SHOT_SECRET = env.CHINCHON_SHOT_SECRET || 'SHOT_PASSWORD';
const SIGNALS_KEY = 'notification_signals';

const redis = createClient({ url: REDIS_URL });
redis.on('error', (e) => console.error('redis:', e.message));

const sha1 = (s) => crypto.createHash('sha1').update(s, 'utf8').digest('hex');

// ---------------------------------------------------------------- HTTP API

// Each command of JedisService as the client writes it: its path segments after the name
// -> the Redis command. A value the client sends last may hold '/', so it takes the rest.
// `dec` URL-decodes the values JedisService passes through URLEncoder (only at top level:
// inside a pipe the query string was decoded already).
const rest = (p, i) => p.slice(i).join('/');
const API = {
  ping: () => ['PING'],
  get: (p) => ['GET', rest(p, 0)],
  exists: (p) => ['EXISTS', rest(p, 0)],
  incr: (p) => ['INCR', rest(p, 0)],
  expire: (p) => ['EXPIRE', p[0], p[1]],
  setex: (p) => ['SETEX', p[0], p[1], rest(p, 2)],
  hget: (p) => ['HGET', p[0], rest(p, 1)],
  hdel: (p) => ['HDEL', p[0], rest(p, 1)],
  hset: (p, dec) => ['HSET', p[0], p[1], dec(rest(p, 2))],
  hgetall: (p) => ['HGETALL', p[0]],
  hmget: (p) => ['HMGET', p[0], ...p.slice(1, p[p.length - 1] === '' ? -1 : p.length)], // ".../f1/f2/"
  hlen: (p) => ['HLEN', p[0]],
  hincrby: (p) => ['HINCRBY', p[0], p[1], p[2] || '1'], // "hincrby/k/f" and "hincrby/k/f/1/"
  srem: (p) => ['SREM', p[0], rest(p, 1)],
  sismember: (p) => ['SISMEMBER', p[0], rest(p, 1)],
  lrange: (p) => ['LRANGE', p[0], p[1], p[2]],
  lrem: (p) => ['LREM', p[0], p[1], rest(p, 2)],
  ltrim: (p) => ['LTRIM', p[0], p[1], p[2]],
  lpop: (p) => ['LPOP', rest(p, 0)],
  blpop: (p) => ['BLPOP', rest(p, 1), String(Math.min(Number(p[0]) || 30, 30))], // "blpop/<timeout>/<key>"
  llen: (p) => ['LLEN', rest(p, 0)],
  rpush: (p, dec) => ['RPUSH', p[0], dec(rest(p, 1))],
  lpush: (p, dec) => ['LPUSH', p[0], dec(rest(p, 1))],
  zadd: (p) => ['ZADD', p[0], p[1], rest(p, 2)],
  zrem: (p) => ['ZREM', p[0], rest(p, 1)],
  zrank: (p) => ['ZRANK', p[0], rest(p, 1)],
  zrevrank: (p) => ['ZREVRANK', p[0], rest(p, 1)],
  zscore: (p) => ['ZSCORE', p[0], rest(p, 1)],
  zcard: (p) => ['ZCARD', p[0]],
  zincrby: (p) => ['ZINCRBY', p[0], p[1], rest(p, 2)],
  zrange: (p) => ['ZRANGE', p[0], p[1], p[2]],
  zrevrange: (p) => ['ZREVRANGE', p[0], p[1], p[2]],
};

const formDecode = (s) => {
  try { return decodeURIComponent(s.replace(/\+/g, ' ')); } catch (e) { return s; }
};

// The reply body the client parses: integers and strings as text, nil "null", lists
// comma-joined (nil items empty), hgetall a JSON object ("[]" when empty), blpop the value.
function replyText(name, r) {
  if (name === 'hgetall') {
    if (!r.length) return '[]';
    const o = {};
    for (let i = 0; i < r.length; i += 2) o[r[i]] = r[i + 1];
    return JSON.stringify(o);
  }
  if (name === 'blpop') r = r && r[1];
  if (r === null || r === undefined) return 'null';
  if (Array.isArray(r)) return r.map((x) => (x === null ? '' : String(x))).join(',');
  return String(r);
}

// Runs one "name/arg/arg..." command; a bad command or a Redis error answers "error".
async function runCommand(cmd, dec) {
  const parts = cmd.split('/');
  const name = parts.shift().toLowerCase();
  const build = API[name];
  if (!build) return 'error';
  const args = build(parts, dec);
  if (args.some((a) => a === undefined)) return 'error';
  try {
    const opts = name === 'blpop' ? { isolated: true } : undefined; // blocks its own connection
    return replyText(name, await redis.sendCommand(args, opts));
  } catch (e) {
    return 'error';
  }
}

// "pipe?q[]=c1&q[]=c2": a JSON array with one string per q[] (the reply text above).
async function runApi(cmd) {
  if (cmd === 'pipe' || cmd.startsWith('pipe?')) {
    const q = new URLSearchParams(cmd.slice(5)).getAll('q[]');
    return JSON.stringify(await Promise.all(q.map((c) => runCommand(c, (s) => s))));
  }
  return runCommand(cmd, formDecode);
}

async function notification(req, res) {
  const items = await redis.lRange(SIGNALS_KEY, 0, -1);
  const signal = [];
  for (const s of items) {
    try { signal.push(JSON.parse(s)); } catch (e) { /* not JSON: skip */ }
  }
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify({ signal }));
}

async function handleHttp(req, res) {
  const path = req.url.split('?')[0];
  if (path === '/service/notification/index.php') return notification(req, res);

  // getBaseUrl() + "/" + Base64("/api/" + SHA1(cmd + PASSWORD_HASH) + "/" + cmd)
  const decoded = Buffer.from(req.url.replace(/^\/+/, ''), 'base64').toString('utf8');
  const m = /^\/api\/([^/]*)\/(.+)$/s.exec(decoded);
  if (!m) {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    return res.end('not found');
  }
  const [, hash, cmd] = m;
  if (sha1(cmd + API_SECRET) !== hash) {
    res.writeHead(403, { 'Content-Type': 'text/plain' });
    return res.end('forbidden');
  }
  const body = await runApi(cmd);
  res.writeHead(200, { 'Content-Type': 'text/plain; charset=utf-8', Lordalin: sha1(hash + API_SECRET) });
  res.end(body);
}

const httpServer = http.createServer({ maxHeaderSize: 1 << 20 }, (req, res) => {
  handleHttp(req, res).catch((e) => {
    console.error('http:', e.message);
    if (!res.headersSent) res.writeHead(500);
    res.end('error');
  });
});

// ---------------------------------------------------------------- Shot

// Shot.hashCode: Long.toString(CRC32(minimal-json text of the array), 35).
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
  return n >>> 0;
});
const crc32 = (buf) => {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
};
// minimal-json 0.9.5 escapes \ " \n \r \t, U+2028/9 and other controls as \u00xx.
const MJ = { '\\': '\\\\', '"': '\\"', '\n': '\\n', '\r': '\\r', '\t': '\\t' };
const mjString = (s) => '"' + s.replace(/[\\"\u0000-\u001f\u2028\u2029]/g,
  (c) => MJ[c] || '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0')) + '"';
const shotAuth = (user) => crc32(Buffer.from('[' + [user, SHOT_SECRET].map(mjString).join(',') + ']', 'utf8')).toString(35);

// Values travel as JSON text: a Redis string that is JSON goes as it is (ShotMap.hset
// stores the JSON text of the value), any other string as a JSON string, nil as null.
function jsonText(r) {
  if (r === null || r === undefined) return 'null';
  if (Array.isArray(r)) return '[' + r.map(jsonText).join(',') + ']';
  if (typeof r === 'number') return String(r);
  try { JSON.parse(r); return r; } catch (e) { return JSON.stringify(r); }
}
// org.json sends a minimal-json value as its text; a list arrives as an array (or as text).
const str = (x) => (typeof x === 'string' ? x : JSON.stringify(x));
const list = (x) => {
  if (typeof x === 'string') { try { x = JSON.parse(x); } catch (e) { return []; } }
  return Array.isArray(x) ? x.map(String) : [];
};

const READ = new Set('EXISTS GET HEXISTS HGET HGETALL HKEYS HLEN HMGET HSTRLEN HVALS LLEN LRANGE MGET SCARD SISMEMBER SMEMBERS PING STRLEN TTL ZCARD ZCOUNT ZRANGE ZRANGEBYSCORE ZRANK ZREVRANGE ZREVRANGEBYSCORE ZREVRANK ZSCORE'.split(' '));
const WRITE = new Set('DECR DECRBY DEL EXPIRE HDEL HINCRBY HMSET HSET INCR INCRBY LPUSH LREM LSET LTRIM RPUSH SADD SET SREM ZADD ZINCRBY ZREM ZREMRANGEBYRANK ZREMRANGEBYSCORE'.split(' '));
const registered = new Map(); // register hash -> { command, key, args }, kept for "restore"

const io = new Server({ allowEIO3: true, cors: { origin: true } });
const tagUsers = new Map(); // tag hash -> Map(user -> number of the user's sockets in the tag)

const tagMembers = (hash) => Object.fromEntries([...(tagUsers.get(hash) || new Map()).keys()].map((u) => [u, 1]));

// The socket's tags become `hashes`; listeners of a tag hear "set"/"remove" when a user
// enters it (first socket) or leaves it (last socket).
function setTags(socket, hashes) {
  const user = socket.data.user;
  const old = socket.data.tags;
  const now = new Set(hashes);
  for (const h of now) {
    if (old.has(h)) continue;
    if (!tagUsers.has(h)) tagUsers.set(h, new Map());
    const users = tagUsers.get(h);
    users.set(user, (users.get(user) || 0) + 1);
    if (users.get(user) === 1) io.to(h).emit(h, 'set', user);
  }
  for (const h of old) {
    if (now.has(h)) continue;
    const users = tagUsers.get(h);
    users.set(user, users.get(user) - 1);
    if (users.get(user) === 0) {
      users.delete(user);
      io.to(h).emit(h, 'remove', user);
    }
  }
  socket.data.tags = now;
}

async function read(reg) {
  return jsonText(await redis.sendCommand([reg.command, reg.key, ...reg.args]));
}

// After a write, push the new value of each registration on that key (for HGET: that field).
async function afterWrite(socket, target, command, key, args) {
  for (const [hash, reg] of registered) {
    if (reg.key !== key) continue;
    if (reg.command === 'HGET' && command.startsWith('H') && reg.args[0] !== args[0]) continue;
    const value = await read(reg);
    if (target === 1) socket.emit(hash, value); // response
    else if (target === 2) socket.to(hash).emit(hash, value); // broadcast
    else if (target === 3) io.to(hash).emit(hash, value); // global
  }
}

io.use((socket, next) => {
  const { user, auth } = socket.handshake.query;
  if (typeof user === 'string' && user && auth === shotAuth(user)) {
    socket.data.user = user;
    socket.data.tags = new Set();
    return next();
  }
  next(new Error('auth refused'));
});

io.on('connection', (socket) => {
  const user = socket.data.user;
  const debug = (message, context) => socket.emit('debug', 'error', message, JSON.stringify(context));
  const guard = (fn) => (...a) => fn(...a).catch((e) => debug(e.message, {}));
  socket.join('user:' + user);

  socket.on('tags', (hashes) => setTags(socket, list(hashes)));
  const merge = (hash) => socket.emit(hash, 'merge', JSON.stringify(tagMembers(hash)));
  socket.on('list', (hash) => {
    if (!tagUsers.has(hash)) tagUsers.set(hash, new Map());
    socket.join(hash);
    merge(hash);
  });
  socket.on('joins', (hashes) => socket.join(list(hashes)));
  socket.on('leaves', (hashes) => list(hashes).forEach((h) => socket.leave(h)));
  socket.on('cast', (hash, msg) => socket.to(hash).emit(hash, user, str(msg)));
  socket.on('send', (to, msg) => io.to('user:' + to).emit('msg', user, str(msg)));
  socket.on('restore', guard(async (joins, tags) => { // on a reconnect: rejoin, retag, resend
    socket.join(list(joins));
    setTags(socket, list(tags));
    for (const hash of list(joins)) {
      if (tagUsers.has(hash)) merge(hash);
      if (registered.has(hash)) socket.emit(hash, await read(registered.get(hash)));
    }
  }));
  socket.on('reset', () => {
    for (const room of socket.rooms) if (room !== socket.id && room !== 'user:' + user) socket.leave(room);
    setTags(socket, []);
  });
  socket.on('register', guard(async (hash, command, key, args) => {
    if (!READ.has(command)) return debug('command not allowed', { command });
    const reg = { command, key: String(key), args: list(args) };
    registered.set(hash, reg);
    socket.join(hash);
    socket.emit(hash, await read(reg));
  }));
  socket.on('write', guard(async (hash, target, command, key, args) => {
    if (!WRITE.has(command)) return debug('command not allowed', { command });
    args = list(args);
    await redis.sendCommand([command, String(key), ...args]);
    await afterWrite(socket, target, command, String(key), args);
  }));
  socket.on('disconnect', () => setTags(socket, []));
});

const shotServer = http.createServer();
io.attach(shotServer);

// ---------------------------------------------------------------- start / stop

async function main() {
  await redis.connect();
  await new Promise((ok) => httpServer.listen(HTTP_PORT, BIND, ok));
  await new Promise((ok) => shotServer.listen(SHOT_PORT, BIND, ok));
  console.log(`chinchon stand-in: api http://${BIND}:${HTTP_PORT}, shot http://${BIND}:${SHOT_PORT}, redis ${REDIS_URL}`);
}

// No socket.io "disconnect" to the clients: like a dropped server, they reconnect and restore.
function stop() {
  redis.disconnect().catch(() => {}).finally(() => process.exit(0));
}
process.on('SIGINT', stop);
process.on('SIGTERM', stop);

main().catch((e) => {
  console.error('cannot start:', e.message);
  process.exit(1);
});
