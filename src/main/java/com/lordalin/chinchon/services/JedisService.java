/*
 * Turns key-value store commands into signed HTTP GET requests to a game server, with a separate
 * Shot map client, and builds game queries on top of them. Each command helper turns its arguments
 * into a path such as hget/profile/<id>. doRequest signs that path with a SHA-1 of the path plus
 * PASSWORD_HASH and sends it asynchronously through libGDX networking. It passes the body to a
 * Callback only when the server's hash header matches, and passes null otherwise. Higher-level
 * methods chain calls: a sorted-set range yields comma-separated ids, hmget on profile yields
 * JSON, and setUsersList builds User objects from it. Batches go through pipe as q[]= query
 * strings, and the shared static shot must be set by instance() before getProfile runs.
 */
package com.lordalin.chinchon.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.lordalin.chinchon.enums.TournamentRound;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.lordalin.shot.ShotMap;
import com.eclipsesource.json.JsonValue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class performs redis operations through an HTTP API
 */
public class JedisService {

	/**
	 * Default server host: getBaseUrl falls back to it when the "host" preference is unset, and
	 * getShotUrl maps it to SHOT_URL.
	 */
	public static final String BASE = "http://game-server.example";
	public static final String BASE_SECURE = "https://game-server.example";
	
	/**
	 * Prefix that getHash removes from a URL before hashing it.
	 */
	private static final String BASE_URL = BASE+"/api/";

	/**
	 * Shot server used when the base URL is empty (HTML5) or equal to BASE.
	 */
	public static final String SHOT_URL = "http://game-server.example:8888";
	
	/**
	 * Shared Shot client, null until instance() assigns it; getShot yields null when construction
	 * throws.
	 */
	public static ShotMap shot;
	/**
	 * Shared secret appended before hashing, both when signing a request path and when checking
	 * the response header.
	 */
	private static final String PASSWORD_HASH = "CHANGE_ME";

    /**
     * For a logged-in user, drops any existing Shot client, builds a new one through getShot and
     * connects it; does nothing when not logged in.
     */
    public static void instance() {
        if(Tools.isLoggedIn()) {
            if(JedisService.isShotAvailable()) {
                try {
                    JedisService.shot = null;
                } catch (Exception ignored){}
            }

            JedisService.shot = JedisService.getShot();
            JedisService.shot.connect();
            LogUtil.i("Shot is connected: " + JedisService.shot.isConnected());
        }
    }

	/**
	 * Builds a ShotMap for the current profile's emailId against getShotUrl(); any exception is
	 * logged and null is returned instead of propagating.
	 */
	public static ShotMap getShot() {
		ShotMap shotMap = null;
		try {
			Profile profile = Profile.getProfile();
            shotMap = new ShotMap(getShotUrl(), profile.emailId, "SHOT_PASSWORD");
            LogUtil.i("---- Shot library initialized ---");
		} catch (Exception ignored) {
			LogUtil.remark("could not init shot library");
		}
		
		return shotMap;
	}
	
	/**
	 * False when no client exists yet, otherwise the client's own connection state.
	 */
	public static boolean isShotConnected() {
		if(shot == null)
			return false;
		return shot.isConnected();
	}

	public static boolean isShotAvailable() {
		return JedisService.shot != null;
	}

	public static void resetShot() {
	}

	/**
	 * Convenience overloads that supply GET, no parameters, no callback or blocking=false before
	 * delegating to the five-argument doRequest.
	 */
	public static void doRequest(String url, Map<String, String> parameters, Callback<String> callback) {
		doRequest(url, Net.HttpMethods.GET, parameters, callback,false);
	}

	public static void doRequest(String url, Callback<String> callback) {
		doRequest(url, Net.HttpMethods.GET, null, callback,false);
	}
	public static void doRequest(String url, Callback<String> callback, boolean blocking) {
		doRequest(url, Net.HttpMethods.GET, null, callback,blocking);
	}
	public static void doRequest(String url, String requestMethod, Callback<String> callback, boolean blocking) {
		doRequest(url, requestMethod, null, callback,blocking);
	}
	public static void doRequest(String url) {
		doRequest(url, Net.HttpMethods.GET,  null, null, false);
	}
	public static void doRequest(String url, String requestMethod, Callback<String> callback) {
		doRequest(url, requestMethod, null, callback,false);
	}

    /**
     * Builds, signs and sends one request, then hands the body or null to callback once the server
     * answers; nothing is available when this method returns.
     */
    public static void doRequest(String url, String requestMethod, Map<String, String> parameters, final Callback<String> callback,final boolean blocking) {
		Net.HttpRequest httpRequest = new Net.HttpRequest(requestMethod);
		// The query string is added before hashing so the signature covers the parameters; a null
		// map leaves the path unchanged.
		if (parameters != null)
			url += "?" + HttpParametersUtils.convertHttpParameters(parameters);
        // The hash is computed on the relative path before the /api/ prefix is added, and kept to
        // check the reply.
        final String hash = getHash(url);
        // The hash becomes the first path segment after /api/, followed by the command path,
        // before encoding and prefixing with getBaseUrl().
        url = "/api/" + hash + "/" + url;
        url = Tools.encode(url);
		httpRequest.setUrl(getBaseUrl() + "/" + url);

		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener(){
			@Override
			public void handleHttpResponse(final Net.HttpResponse httpResponse){
				final String result = httpResponse.getResultAsString();

                // The server answers with SHA-1(requestHash + PASSWORD_HASH) in this header; a
                // missing or different value is routed to failed, so the callback receives null
                // instead of the body.
                String val = httpResponse.getHeader("Lordalin");

                String hashNew = JedisService.hash(hash + PASSWORD_HASH);

                if(val != null && hashNew != null) {
                    if (!val.equals(hashNew)) {
                        failed(new Exception("Hash from server was not the same as hash here. Server hash: " + val + ", Local hash: " + hashNew));
                        return;
                    }

                    if (callback != null) {
						callback.onCallback(result);
                    }
                } else {
                    failed(new Exception("Hash header or local hash missing"));
                }
			}

			@Override
			public void failed (Throwable t) {
				LogUtil.i("Failed http: " + t);

				if (callback != null) {
					callback.onCallback(null);
				}
			}

			@Override
			public void cancelled () {
				LogUtil.i("cancelled http");
				if (callback != null) {
					callback.onCallback(null);
				}
			}
		});
	}



    /**
     * SHA-1 of str computed by the platform utilities exposed through ScreenManager.
     */
    private static String hash(String str) {
        String hash = ScreenManager.getPlatformUtils().encodeToSHA1(str);
        return hash;
    }
	/**
	 * Removes BASE_URL if present, appends the shared secret and hashes; callers in this class
	 * pass relative paths, so the hash covers the command path and any query string.
	 */
	private static String getHash(String url) {
		url = url.replace(BASE_URL, "");
		String hash = ScreenManager.getPlatformUtils().encodeToSHA1(url + PASSWORD_HASH);
        return hash;
	}

	/**
	 * The command helpers below join the command name and arguments with slashes and send a GET.
	 * Arguments go into the path as given, except where URLEncoder is called, so keys must be
	 * path-safe. An exception while building or sending is logged, and the callback then never
	 * runs.
	 */
	public static void hget(String set, String key, Callback<String> callback) {
		try {
			doRequest("hget/" +set+ "/" +key, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void hdel(String set, String key, Callback<String> callback) {
		try {
			doRequest("hdel/" +set+ "/" +key, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void srem(String set, String key, Callback<String> callback) {
		try {
			doRequest("srem/" +set+ "/" +key, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void sismember(String set, String key, Callback<String> callback) {
		try {
			doRequest("sismember/" +set+ "/" +key, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void incr(String set, Callback<String> callback) {
		try {
			doRequest("incr/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	/**
	 * Indices pass through unchanged, so negative values such as -50 and -1 select from the end of
	 * the list, as getGlobalChatMessages does.
	 */
	public static void lrange(String set, int begin, int end, Callback<String> callback) {
		try {
			doRequest("lrange/" +set+ "/" +begin+ "/" +end, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	/**
	 * The path puts count before value, unlike the parameter order.
	 */
	public static void lrem(String set, String value, int count, Callback<String> callback) {
		try {
			doRequest("lrem/" +set+ "/" +count+ "/" +value, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	/**
	 * Seconds precede the value in the path, and the value is not URL-encoded here, unlike in
	 * hset.
	 */
	public static void setex(String set, int seconds, String value, Callback<String> callback) {
		try {
			doRequest("setex/" +set+ "/" +seconds+ "/" + value, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void ping(Callback<String> callback) {
		try {
			String url = "ping";
			doRequest(url, Net.HttpMethods.GET, callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	/**
	 * Sends any relative path, signed like every other request.
	 */
	public static void ping(String url, Callback<String> callback) {
		try {
			doRequest(url, Net.HttpMethods.GET, callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void hgetall(String set, Callback<String> callback) {
		try {
			doRequest("hgetall/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	/**
	 * URLEncoder.encode can throw UnsupportedEncodingException; the catch logs it and the callback
	 * is not called.
	 */
	public static void hset(String set, String key, String value, Callback<String> callback) {
		try {
			doRequest("hset/" + set + "/" + key + "/" + URLEncoder.encode(value, "UTF-8"), "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	/**
	 * Sends several commands in one request from a ready query string such as
	 * q[]=zcard/waiting&q[]=hlen/profile. When Tools.isValidString rejects parameters, nothing is
	 * sent and the callback never runs.
	 */
	public static void pipe(String parameters, Callback<String> callback) {
		try {
			String url = "pipe?"+ parameters;
			if (Tools.isValidString(parameters))
				doRequest(url, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	/**
	 * doRequest appends the encoded map after pipe? and signs the combined path.
	 */
	public static void pipe(Map<String, String> parameters, Callback<String> callback) {
		try {
			String url = "pipe";
			doRequest(url, parameters, callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void zrevrank(String set, String id, Callback<String> callback) {
		try {
			doRequest("zrevrank/" + set + "/" + id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void zincrby(String set, int score, String id, Callback<String> callback) {
		try {
			doRequest("zincrby/" + set + "/" + score + "/" + id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void getProfileRedis(String id, Callback<String> callback) {
		hget("profile", id, callback);
	}

	/**
	 * Reads the profile through the Shot client instead of HTTP, so instance() must have set shot;
	 * the callback gets the returned value's JSON text.
	 */
	public static void getProfile(final String id, final Callback<String> callback) {
        JedisService.shot.hget("profile", id, new Shot.Callback(){
            @Override
            public void call(JsonValue v) {
                callback.onCallback(v.toString());
            }
        });
	}

	public static void updateProfile(String id, String value, Callback<String> callback) {
		hset("profile", id, value, callback);
	}

	public static void hlen(String set, Callback<String> callback) {
		try {
			doRequest("hlen/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void lpop(String set, Callback<String> callback) {
		try {
			doRequest("lpop/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void exists(String set, Callback<String> callback) {
		try {
			doRequest("exists/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	/**
	 * The timeout precedes the key in the path.
	 */
	public static void blpop(int timeout, String set, Callback<String> callback) {
		try {
			doRequest("blpop/" +timeout+ "/" + set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}


	public static void zcard(String set, Callback<String> callback) {
		try {
			doRequest("zcard/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	public static void zscore(String set, String id, Callback<String> callback) {
		try {
			doRequest("zscore/" +set+ "/" +id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}


	public static void rpush(String set, String value, Callback<String> callback) {
		try {
			doRequest("rpush/" + set + "/" + URLEncoder.encode(value, "UTF-8"), "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void lpush(String set, String value, Callback<String> callback) {
		try {
			doRequest("lpush/" + set + "/" + URLEncoder.encode(value, "UTF-8"), "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	/**
	 * Same as rpush above, but forwards the blocking flag to doRequest.
	 */
	public static void rpush(String set, String value, boolean blocking, Callback<String> callback) {
		try {
			doRequest("rpush/" + set + "/" + URLEncoder.encode(value, "UTF-8"), "GET", callback,blocking);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void zrevrange(String set, int start, int end, Callback<String> callback) {
		try {
			doRequest("zrevrange/" +set+ "/" +start+ "/" + end, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
	
	public static void zrange(String set, int start, int end, Callback<String> callback) {
		try {
			doRequest("zrange/" +set+ "/" +start+ "/" + end, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	/**
	 * Only the key and field go into the path; unlike incrFieldsTournament, no amount is appended.
	 */
	public static void hincrby(String set, String id, Callback<String> callback) {
		try {
			doRequest("hincrby/" +set+ "/" +id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void zrank(String set, String id, Callback<String> callback) {
		try {
			doRequest("zrank/" +set+ "/" +id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}


	/**
	 * Appends each value with a trailing slash, so {a, b} sends hmget/profile/a/b/. An empty array
	 * sends nothing and the callback never runs.
	 */
	public static void hmget(String set, String[] values, Callback<String> callback) {
		try {
			String vals = "/";
			for(int i = 0; i < values.length; i++) {
				vals = vals + values[i] + "/";
			}
			if (values.length != 0)
				doRequest("hmget/" +set+ vals, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}


	/**
	 * Same path building as the array form; Net.HttpMethods.GET is the same "GET" string the other
	 * helpers pass.
	 */
	public static void hmget(String set, Array<String> values, Callback<String> callback) {
		try {
			String vals = "/";
			for(int i = 0; i < values.size; i++) {
				vals = vals + values.get(i) + "/";
			}
			if (values.size != 0)
				doRequest("hmget/" +set+ vals, Net.HttpMethods.GET, callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}


	/**
	 * time is the member's score, so sets filled this way sort by whatever timestamp the caller
	 * supplies.
	 */
	public static void zadd(String set, long time, String id, Callback<String> callback) {
		try {
			doRequest("zadd/" +set+ "/" +time+ "/" + id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void llen(String set, Callback<String> callback) {
		try {
			doRequest("llen/" +set, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

	public static void zrem(String set, String id, Callback<String> callback) {
		try {
			doRequest("zrem/" +set+ "/" +id, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}	
	}

	public static void ltrim(String set, int from, int to, Callback<String> callback) {
		try {
			doRequest("ltrim/" +set+ "/" +from+ "/" + to, "GET", callback);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}



	/**
	 * ltrim 0 0 keeps only the first element, and once the server answers OK, lpop removes that
	 * remaining one, leaving the list empty. The true result only means the trim request was
	 * started, before any answer.
	 */
	public static boolean emptyQueue(final String key, Callback<String> callbk) {
		try {
			LogUtil.i("Emptying queue: "+key);
			ltrim(key, 0, 0, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if ("OK".equals(pCallbackValue)) {
						LogUtil.i("Queue: "+key+", emptied.");
						lpop(key, null);
					}
				};
			});
			return true;
		} catch (Exception ex) {
			return false;
		}

	}
	/**
	 * When the value starts with a double quote, drops the first and last characters, trims, then
	 * deletes every backslash; "\"12\"" becomes 12. Other values are returned as they are. An
	 * empty string makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String removeQuotes(String val) {
		if (val.substring(0,1).equals("\"")) {
		   val = val.substring(1,val.length()-1).trim();// removes first and last "
		   val = val.replace("\\", "");
		}
		return val;
	}

	/**
	 * Splits a JSON array reply into its element strings using the platform JSON parser from
	 * ScreenManager.
	 */
	public static List<String> getStringList(String pCallbackValue) {
		return ScreenManager.getJsonParser().getStringList(pCallbackValue);
	}

	/**
	 * Takes the member with the highest score (zrevrange 0 0), loads its profile and passes the
	 * parsed User. Null is passed for an empty set, a missing profile, or a user that is banned or
	 * fails to parse.
	 */
	public static void getLastPlayerInWaitingList(String set, final Callback<Object> callback) {
		try {
			zrevrange(set, 0, 0, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if ("".equals(pCallbackValue))
						callback.onCallback(null);
					else {
						JedisService.hget("profile", pCallbackValue, new Callback<String>(){
							public void onCallback(String pCallbackValue) {
								if (Tools.isValidString(pCallbackValue)) {
									List<String> list = JedisService.getStringList(pCallbackValue);
									ArrayList<User> players = new ArrayList<User>();
									JedisService.setUsersList(players, list);
									if(players.isEmpty())
										callback.onCallback(null);
									else
										callback.onCallback(players.get(0));
								} else {
									callback.onCallback(null);
								}

							}
						});
					}
				}
			});
		} catch (Exception ex) {
			LogUtil.i(ex);
		}

	}



	/**
	 * Parses each JSON profile into a User, skipping invalid strings, banned emailIds and entries
	 * that throw; errors are logged and the loop goes on. A facebookId field in the JSON overrides
	 * the profile's value. At most 99 users are added, since i counts additions and must stay
	 * below 99.
	 */
	private static void setUsersList(ArrayList<User> pUsers, List<String> pList) {
		int i = 0;
		for (String jsonString : pList) {
			try {
				if (Tools.isValidString(jsonString)) {
					User user = new User(false);
					JsonReader jp = new JsonReader();
					com.badlogic.gdx.utils.JsonValue object = jp.parse(jsonString);
					String fbId = null;
					if (object.has("facebookId"))
						fbId = object.getString("facebookId");

                    // toProfile parses the same JSON again; if it returns null, the banned check
                    // below throws and the entry is logged and skipped.
                    user.profile = Profile.toProfile(jsonString);

					// libGDX Array.contains with identity false compares by equals, so emailIds
					// match by value.
					if(Cache.BANNED_USERS.contains(user.profile.emailId,false)) {
						LogUtil.i("User "+user.profile.emailId+" is banned, ignore it!!!");
						continue;
					}

					if (fbId != null)
						user.profile.facebookId = fbId;

					if (user.profile != null && i<99) {
						pUsers.add(user);
						i += 1;
					}
				}
			} catch (Exception e) {
				LogUtil.i("Error parsing user: "+jsonString);
				LogUtil.i("Index was: "+i);
				LogUtil.i(e);
			}
		}
	}


	/**
	 * Gets ids from set in descending score order over begin..end, fetches their profiles with one
	 * hmget and passes the parsed Users. An empty reply yields the empty list at once.
	 */
	public static void getUsersList(final String set, int begin, int end, final Callback<Object> callback) {
		try {
			
			final ArrayList<User> players = new ArrayList<User>();
			
			final Callback<String> callbk = new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					List<String> list = JedisService.getStringList(pCallbackValue);
					setUsersList(players, list);
					callback.onCallback(players);
				}
			};
			
			zrevrange(set, begin, end, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if ("".equals(pCallbackValue))
						callback.onCallback(players);
					else {
						// The reply is read as a comma-separated id list.
						String[] vals = pCallbackValue.split(",");
						if (vals.length > 0) {
							hmget("profile", vals, callbk);
						}
						
					}
				}
			});
		} catch (Exception ex) {
			LogUtil.e(ex);
		}

	}

	/**
	 * Pops one id off the head of list set and loads that single profile, so the passed list holds
	 * at most one User. When lpop returns nothing, the callback never runs.
	 */
	public static void getUsersListTourny(final String set, final Callback<Object> callback) {
		try {

			final ArrayList<User> players = new ArrayList<User>();

			final Callback<String> callbk = new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					List<String> list = JedisService.getStringList(pCallbackValue);
					if (list.isEmpty())
						callback.onCallback(players);
					else {
						setUsersList(players, list);
						callback.onCallback(players);
					}
				}
			};

			lpop(set, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if (Tools.isValidString(pCallbackValue))
						hget("profile", pCallbackValue, callbk);

				}
			});
		} catch (Exception ex) {
			LogUtil.e(ex);
		}

	}


	/**
	 * Same as getUsersList, but in ascending score order through zrange.
	 */
	public static void getNonRevUsersList(String set, int begin, int end, final Callback<Object> callback) {
		try {

			final ArrayList<User> players = new ArrayList<User>();

			final Callback<String> callbk = new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					List<String> list = JedisService.getStringList(pCallbackValue);
					setUsersList(players, list);
					callback.onCallback(players);
				}
			};

			zrange(set, begin, end, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if ("".equals(pCallbackValue))
						callback.onCallback(players);
					else {
						String[] vals = pCallbackValue.split(",");
						if (vals.length > 0) {
							hmget("profile", vals, callbk);
						}

					}
				}
			});
		} catch (Exception ex) {
			LogUtil.e(ex);
		}

	}


	/**
	 * Static, so each getRanking reply replaces the ids kept from the previous one.
	 */
	private static String vals[] = null;

	/**
	 * Get the top ranked users of |set| together with their scores
	 */
	public static ArrayList<User> getRanking(final String set, final Callback<Object> callback) {
		// This list is returned at once and filled later by the callbacks, so it is still empty on
		// return; read it from the callback.
		final ArrayList<User> players = new ArrayList<User>();
		try {

			final Callback<String> callbk = new Callback<String>() {
				public void onCallback(String pCallbackValue) {
					if (Tools.isValidString(pCallbackValue)) {
						List<String> list = JedisService.getStringList(pCallbackValue);
						setUsersList(players, list);
						String pipe = "";
						try {
							// One zscore query per parsed user in list order, so reply index i
							// belongs to the i-th player; emailIds are URL-encoded.
							for(User user:players)
								pipe += "q[]=zscore/" + set + "/" + URLEncoder.encode(user.profile.emailId, "UTF-8") + "&";
						}
						catch (Exception e) {
							LogUtil.e(e);
						}
						JedisService.pipe(pipe, new Callback<String>(){
							public void onCallback(String pCallbackValue) {
								if (Tools.isValidString(pCallbackValue)) {
									JsonReader jp = new JsonReader();
									com.badlogic.gdx.utils.JsonValue json = jp.parse(pCallbackValue);
									int i = 0;
									for(User user:players) {
										try {
											// Scores arrive as quoted strings. A value that fails
											// to parse leaves that user unchanged. The tournament
											// ranking set fills tournyRank and any other set fills
											// multiplayerGlicko, both truncated to int.
											String ste = removeQuotes(json.getString(i++));
											double pt = Double.valueOf(ste);
											if (Tools.getTournamentRankingString().equals(set))
												user.tournyRank = (int)pt;
											else
												user.profile.multiplayerGlicko = (int)pt;
										} catch (Exception ignored) {}
									}
									callback.onCallback(players);
								} else {
									callback.onCallback(players);
								}
							}
						});
					} else {
						callback.onCallback(players);
					}
				}
			};

			// Fetches ranks 0 to 99, the top 100, and removes banned ids before loading profiles.
			// When every id is banned, the callback never runs.
			zrevrange(set, 0, 99, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if (Tools.isValidString(pCallbackValue)) {
						vals = pCallbackValue.split(",");
						vals = removeBanned(vals);
						if (vals.length > 0)
							hmget("profile", vals, callbk);
					} else {
						callback.onCallback(players);
					}
				}
			});
		} catch (Exception ex) {
			LogUtil.e(ex);
		}

		return players;
	}

    /**
     * Returns a new array in the same order, without ids found by equals in Cache.BANNED_USERS.
     */
    protected static String[] removeBanned(String[] vals2) {
		ArrayList<String> finalVals = new ArrayList<String>();
		for(String v:vals2) {
			if(!Cache.BANNED_USERS.contains(v,false))
				finalVals.add(v);
		}

		return finalVals.toArray(new String[0]);
	}

	/**
	 * Pipes zrevrank and zscore for one id and passes Object[]{rank as Long, score as Double}.
	 * Each slot stays -1 when its reply is null, "null", empty or unparsable. A reply of
	 * ["4","\"1520\""] yields {4L, 1520.0}.
	 */
	public static void getRanks(String set, String id, final Callback<Object> callback) {
		final Object[] vals = { -1l, -1d };

		try {
		String pipe = "q[]=zrevrank/" + URLEncoder.encode(set, "UTF-8") + "/" + URLEncoder.encode(id, "UTF-8") + "&";
		pipe +="q[]=zscore/" + URLEncoder.encode(set, "UTF-8") + "/" + URLEncoder.encode(id, "UTF-8") ;
		pipe(pipe, new Callback<String>(){
			public void onCallback(String pCallbackValue) {
				try {
					JsonReader jp = new JsonReader();
					com.badlogic.gdx.utils.JsonValue json = jp.parse(pCallbackValue);
					if (json.getString(0) != null && !"null".equals(json.getString(0)) && !"".equals(json.getString(0))) {
						String ste = removeQuotes(json.getString(0));
						vals[0] = Long.valueOf(ste);
					}
					if (json.getString(1) != null && !"null".equals(json.getString(1)) && !"".equals(json.getString(1))) {
						String ste = removeQuotes(json.getString(1));
						vals[1] = Double.valueOf(ste);
					}
				} catch (Exception ignored) {}
				callback.onCallback(vals);
			}
		});
		} catch (Exception ex) {
			callback.onCallback(vals);

		}
	}

	/**
	 * Pipes three counts and passes Long[]{zcard of waiting, hlen of profile, zcard of
	 * new_connected}; each slot stays -1 when its reply is empty or unparsable.
	 */
	public static void getMultiplayerMenuData(final Callback<Object> callback) {
		final Long vals[] = { -1l, -1l, -1l};

		try {
			String pipe = "q[]=zcard/waiting&";
			pipe +="q[]=hlen/profile&";
			pipe +="q[]=zcard/new_connected";
			pipe(pipe, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					try {
						JsonReader jp = new JsonReader();
						com.badlogic.gdx.utils.JsonValue json = jp.parse(pCallbackValue);
						if (Tools.isValidString(json.getString(0))) {
							String ste = removeQuotes(json.getString(0));
							vals[0] = Long.valueOf(ste);
						}
						if (Tools.isValidString(json.getString(1))) {
							String ste = removeQuotes(json.getString(1));
							vals[1] = Long.valueOf(ste);
						}
						if (Tools.isValidString(json.getString(2))) {
							String ste = removeQuotes(json.getString(2));
							vals[2] = Long.valueOf(ste);
						}
					} catch (Exception ignored) {}
					callback.onCallback(vals);
				}
			});
		} catch (Exception ex) {
			callback.onCallback(vals);
		}
	}





	/**
	 * Maps each user's facebookId through the facebook_ids hash to emailIds, drops nulls and the
	 * current user's own id, then loads those profiles and passes the parsed Users. Null is passed
	 * when nothing matches or a request returns nothing. With an empty list, the callback gets
	 * null at once and the later hmget sends nothing because the array is empty.
	 */
	public static void getFacebookUsers(ArrayList<User> fbUsers, final Callback<Object> finalCallbak) {

		try {

			if (fbUsers.isEmpty())
				finalCallbak.onCallback(null);

			String fbIdsStr[] = new String[fbUsers.size()];
			int i = 0;
			for (User u : fbUsers) {
				fbIdsStr[i] = u.facebookId;
				i += 1;
			}
			LogUtil.i(fbIdsStr);

			final Callback<String> callbk = new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					List<String> friendsIds = new ArrayList<String>();

					LogUtil.i("pCallbackValue: " + pCallbackValue);
					if (Tools.isValidString(pCallbackValue)) {
						List<String> results = JedisService.getStringList(pCallbackValue);
						for(String friendEmailId:results) {
							if (friendEmailId != null && !friendEmailId.equals(Profile.getProfile().emailId)) {
								LogUtil.i("Friend found with Chinchón installed: "+friendEmailId);
								friendsIds.add(friendEmailId);
							}
						}
						if (friendsIds.isEmpty())
                            finalCallbak.onCallback(null);
						else {
							final Callback<String> callbk = new Callback<String>() {
								public void onCallback(String pCallbackValue) {
									if (Tools.isValidString(pCallbackValue)) {
										List<String> list = JedisService.getStringList(pCallbackValue);
										ArrayList<User> players = new ArrayList<User>();
										setUsersList(players, list);
									    finalCallbak.onCallback(players);
									} else {
                                        finalCallbak.onCallback(null);
									}
								}
							};
							JedisService.hmget("profile", friendsIds.toArray(new String[0]), callbk);
						}
					} else
                        finalCallbak.onCallback(null);
				}
			};


			hmget("facebook_ids", fbIdsStr, callbk);

		} catch (Exception ex) {
            finalCallbak.onCallback(null);
		}
	}

	/**
	 * On HTML5 the host is the empty string; elsewhere it is the "host" preference in
	 * PREFS_CHINCHON, defaulting to BASE.
	 */
	public static String getBaseUrl() {
		String host;
		if (Tools.isHtml5())
			host = "";
		else
    		host = Gdx.app.getPreferences("PREFS_CHINCHON").getString("host", BASE);

		return host;
	}

	/** The Shot server: SHOT_URL, or port 8888 on the host of the "host" preference when that is set. */
	public static String getShotUrl() {
		String host = getBaseUrl();
		if (host.isEmpty() || BASE.equals(host))
			return SHOT_URL;
		// Keeps the scheme and host of the preference value, replaces the port with 8888 and drops
		// any path; URI.create throws on a malformed value.
		java.net.URI uri = java.net.URI.create(host);
		return uri.getScheme() + "://" + uri.getHost() + ":8888";
	}


	/**
	 * Write dealing cards to a |key| in the server.
	 */
	public static void sendDealingCards(String key, WebData objectUserCards, WebData objectUserCards2, WebData objectDiscarded) {
		/*
		 * Write dealing cards to server
		 */
		try {
			// Appends the three payloads to list key in argument order in one pipe, so readers
			// taking from the head get them in that order. Exceptions while encoding are
			// discarded.
			String pipe = "";
			pipe += "q[]=rpush/"+key+"/" + URLEncoder.encode(objectUserCards.toString(), "UTF-8") +"&";
			pipe += "q[]=rpush/"+key+"/" + URLEncoder.encode(objectUserCards2.toString(), "UTF-8") +"&";
			pipe += "q[]=rpush/"+key+"/" + URLEncoder.encode(objectDiscarded.toString(), "UTF-8");
			LogUtil.i(pipe);
			pipe(pipe, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					LogUtil.i("Dealing cards response: " + pCallbackValue);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the last 50 entries of queue_chat_global and turns each into WebData; an empty or
	 * failed reply passes an empty Array. Separately, chat_live_<emailId> is set with a 10-second
	 * expiry, so the key disappears ten seconds after the last call.
	 */
	public static void getGlobalChatMessages(final Callback<Object> callback) {
		final Array<WebData> values = new Array<WebData>();

		lrange("queue_chat_global", -50, -1, new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				if (Tools.isValidString(pCallbackValue)) {
					List<String> list = ScreenManager.getJsonParser().getStringArray(pCallbackValue);
					for(String v:list) {
						WebData wData = WebData.toWebData(v);
						values.add(wData);
					}
				}
				callback.onCallback(values);
			}
		});

		/* Register we are alive */
		JedisService.setex("chat_live_"+Profile.getProfile().emailId, 10, "live", null);

	}

	/**
	 * Batches a range read and two 10-second setex keys for emailId into one pipe; only the reply
	 * is logged, and pCallback is not invoked.
	 */
	public static void checkGlobalChat(String emailId, final Callback<Object> pCallback) {
		String pipe = "q[]=lrange/-50/-1&";
		pipe += "q[]=setex/chat_live_" + emailId + "/10/live&";
		pipe += "q[]=setex/chat_participants_" + emailId + "/10/1";
		pipe(pipe, new Callback<String>(){
			public void onCallback(String pCallbackValue) {
				LogUtil.i("checkGlobalChat: "+pCallbackValue);
			}
		});
	}

	/**
	 * zrevrange 0 -1 returns the whole set, highest score first; for friends_ sets filled by
	 * addFriend that means most recently added first. Parse errors are swallowed so the callback
	 * still gets whatever was built.
	 */
	public static void getOrderedFriends(String set, final Callback<Object> callback) {
		final ArrayList<User> players = new ArrayList<User>();

		final Callback<String> callbk = new Callback<String>(){
			public void onCallback(String pCallbackValue) {
                try {
					List<String> list = JedisService.getStringList(pCallbackValue);
					setUsersList(players, list);
                } catch(Exception e) {
                }
				callback.onCallback(players);
			}
		};

		zrevrange(set, 0, -1, new Callback<String>(){
			public void onCallback(String pCallbackValue) {
				if (!Tools.isValidString(pCallbackValue))
					callback.onCallback(players);
				else {
					String[] vals = pCallbackValue.split(",");
					if (vals.length > 0) {
						hmget("profile", vals, callbk);
					}
				}
			}
		});
	}

	/**
	 * Adds each user to the other's friends_ sorted set, scored by the current time in
	 * milliseconds. Both keys expire after sixMonths seconds: 60*60*24*31*6 = 16,070,400, or 186
	 * days, restarted on every add. The callback gets null once the pipe answers.
	 */
	public static void addFriend(String emailId, String opponentEmail, Callback<Object> finnalCallbak) {
        int sixMonths = 60*60*24*31*6;

        String pipe = "q[]=zadd/friends_" + emailId + "/" + System.currentTimeMillis() + "/" + opponentEmail + "&";
        pipe += "q[]=expire/friends_" + emailId + "/" + sixMonths + "&";
        pipe += "q[]=zadd/friends_" + opponentEmail + "/" + System.currentTimeMillis() + "/" + emailId + "&";
        pipe += "q[]=expire/friends_" + opponentEmail + "/" + sixMonths;
        LogUtil.i("User " + emailId + " added " + opponentEmail + " as his friend");
        pipe(pipe, new Callback<String>() {
            public void onCallback(String pCallbackValue) {
                LogUtil.i("Added friend response: " + pCallbackValue);
                finnalCallbak.onCallback(null);
            }
        });
	}

	/**
	 * Removes each user from the other's friends_ set in one pipe; the expiry set by addFriend is
	 * left as it is.
	 */
	public static void removeFriend(String emailId, String opponentEmail, Callback<Object> finnalCallbak) {
        String pipe = "q[]=zrem/friends_" + emailId + "/" + opponentEmail + "&";
        pipe += "q[]=zrem/friends_" + opponentEmail + "/" + emailId;
        LogUtil.i("User " + emailId + " removed " + opponentEmail + " as his friend");
        pipe(pipe, new Callback<String>() {
            public void onCallback(String pCallbackValue) {
                LogUtil.i("Removed friend response: " + pCallbackValue);
                finnalCallbak.onCallback(null);
            }
        });
	}

	/**
	 * Pipes one get on <set>_<emailId> per user, then, by reply position, sets playing when set is
	 * "playing" or connected when set is "new_connected" to whether that reply is non-empty; other
	 * set names change nothing. An empty user list calls back with null at once; an empty or
	 * failed reply calls nothing.
	 */
	public static void updateUsersState(final ArrayList<User> users, String set, final Callback<Object> callback) {
		try {
			if (users.isEmpty())
				callback.onCallback(null);
			else {
				String pipe = "";
				for(User user:users) {
					pipe += "q[]=get/" + set + "_" + user.profile.emailId + "&";
				}
				pipe(pipe, new Callback<String>(){
					public void onCallback(String pCallbackValue) {
						if (Tools.isValidString(pCallbackValue)) {
							JsonReader jp = new JsonReader();
							com.badlogic.gdx.utils.JsonValue json = jp.parse(pCallbackValue);
							int i = 0;
							for(User user:users) {
								String ste = Tools.isValidString(json.getString(i)) ? removeQuotes(json.getString(i)) : null;
								if (Tools.isValidString(ste)) {
									if (set.equals("playing"))
										user.playing = true;
									else if (set.equals("new_connected"))
										user.connected = true;
								} else {
									if (set.equals("playing"))
										user.playing = false;
									else if (set.equals("new_connected"))
										user.connected = false;
								}
								i += 1;
							}
							if (callback != null)
								callback.onCallback(null);
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.i(e);
		}
	}

	/**
	 * Reads the whole tournament hash and parses it with parseTourny. When the round is not
	 * NO_START and a non-empty draw exists, loads those profiles into drawUsers before answering.
	 * Null is passed when the hash is empty, the request fails or parsing throws.
	 */
	public static void getTournament(String key, final Callback<TournamentData> callback) {
		hgetall(key, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if (Tools.isValidString(pCallbackValue)) {
					try {
						JsonReader jp = new JsonReader();
						com.badlogic.gdx.utils.JsonValue finalJson = jp.parse(pCallbackValue);
						final TournamentData tourny = parseTourny(finalJson);
                        if(TournamentRound.NO_START != tourny.currentRound && tourny.draw != null && tourny.draw.size != 0) {
                            hmget("profile", tourny.draw, new Callback<String>() {
                                public void onCallback(String pCallbackValue) {
                                    if (Tools.isValidString(pCallbackValue)) {
										List<String> list = JedisService.getStringList(pCallbackValue);
                                        tourny.drawUsers = new ArrayList<User>();
                                        JedisService.setUsersList(tourny.drawUsers, list);
                                        callback.onCallback(tourny);
                                    } else
                                        callback.onCallback(tourny);
                                }
                            });
                        } else {
                            callback.onCallback(tourny);
                        }
					} catch (Exception e) {
						callback.onCallback(null);
					}
				} else
					callback.onCallback(null);
			}
		});
	}

	/**
	 * Every field is optional, and absent ones keep TournamentData's defaults. Values are read as
	 * strings and parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException
	 * to the caller. draw is itself a JSON array stored as a string.
	 */
	protected static TournamentData parseTourny(com.badlogic.gdx.utils.JsonValue json) {
		TournamentData tourny = new TournamentData();
		if(json.has("current_round"))
			tourny.currentRound = TournamentRound.getByRound(Integer.valueOf(json.getString("current_round")));
		if(json.has("wins"))
			tourny.wins = Integer.valueOf(json.getString("wins"));
		if(json.has("played"))
			tourny.played = Integer.valueOf(json.getString("played"));
		if(json.has("finals"))
			tourny.finals = Integer.valueOf(json.getString("finals"));
		if(json.has("semifinals"))
			tourny.semifinals = Integer.valueOf(json.getString("semifinals"));
		if(json.has("quarterfinals"))
			tourny.quarterfinals = Integer.valueOf(json.getString("quarterfinals"));
		if(json.has("draw"))
			tourny.draw = getArray(json, "draw");

		return tourny;
	}

	/**
	 * Writes each field with its own hset inside one pipe, values unencoded; draw is written in
	 * its toString form and later read back by getArray, which parses it as JSON. pCallback gets
	 * true for any non-empty reply and false otherwise.
	 */
	public static void saveTournament(TournamentData tournament, String key, final Callback<Boolean> pCallback) {

		try {
			LogUtil.i("saveTournament(): " + tournament);
			String pipe = "";
			pipe += "q[]=hset/" + key + "/current_round/" + tournament.currentRound.val + "&";
			pipe += "q[]=hset/" + key + "/played/" + tournament.played + "&";
			pipe += "q[]=hset/" + key + "/wins/" + tournament.wins + "&";
			pipe += "q[]=hset/" + key + "/finals/" + tournament.finals + "&";
			pipe += "q[]=hset/" + key + "/semifinals/" + tournament.semifinals + "&";
			pipe += "q[]=hset/" + key + "/quarterfinals/" + tournament.quarterfinals + "&";
			pipe += "q[]=hset/" + key + "/draw/" + tournament.draw + "&";
			pipe(pipe, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					if (Tools.isValidString(pCallbackValue)) {
						pCallback.onCallback(true);
					} else
						pCallback.onCallback(false);
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
			pCallback.onCallback(false);
		}
	}

	/**
	 * Parses the string stored under val as a JSON array and returns each element's toString;
	 * returns null, not an empty Array, when the string is invalid per Tools.isValidString.
	 */
	private static Array<String> getArray(com.badlogic.gdx.utils.JsonValue json, String val) {
		Array<String> arr = new Array<String>();
		String values = json.getString(val);
		if (Tools.isValidString(values)) {

			JsonReader jp = new JsonReader();
			com.badlogic.gdx.utils.JsonValue jsonArray = jp.parse(values);
			for(com.badlogic.gdx.utils.JsonValue data:jsonArray.iterator()) {
				arr.add(data.toString());
			}
		} else arr = null;

		return arr;
	}

	/**
	 * Get the connected status for an emailId: the result of exists on
	 * "new_connected_" + emailId, or -1 if the request gave no result.
	 */
	public static void getConnectedStatus(final String emailId, final Callback<Integer> callback) {
		exists("new_connected_" + emailId, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("getConnectedStatus: " + pCallbackValue);
				if (Tools.isValidString(pCallbackValue)) {
					// Integer.valueOf throws on a non-numeric reply, and nothing here catches
					// that.
					Integer val = Integer.valueOf(pCallbackValue);
					callback.onCallback(val);
				} else
					callback.onCallback(-1);
			}

		});
		
	}

	/**
	 * Get the list of people in the global chat 
	 */
	public static void getParticipantsChat(Callback<ArrayList<User>> callback) {
		// Loads every member of chat_participants in ascending score order, then their profiles
		// through one hmget; an empty reply passes the empty list.
		final ArrayList<User> players = new ArrayList<User>();

		final Callback<String> callbk = new Callback<String>(){
			public void onCallback(String pCallbackValue) {
				List<String> list = JedisService.getStringList(pCallbackValue);
				setUsersList(players, list);
				callback.onCallback(players);
			}
		};

		zrange("chat_participants", 0, -1, new Callback<String>(){
			public void onCallback(String pCallbackValue) {
				if ("".equals(pCallbackValue))
					callback.onCallback(players);
				else {
					String[] vals = pCallbackValue.split(",");
					if (vals.length > 0) {
						hmget("profile", vals, callbk);
					}
					
				}
			}
		});
	}

	/**
	 * One hincrby per field, each field URL-encoded with an amount of 1, batched in one pipe; the
	 * raw reply goes to the callback. With no fields, pipe receives an empty string, sends
	 * nothing, and the callback never runs.
	 */
	public static void incrFieldsTournament(String key, Array<String> fields,
			Callback<Object> callback) {
		try {
			String pipe = "";
			for(String field:fields) {
				LogUtil.i("Incrementing field: " + field);
				pipe += "q[]=hincrby/" + key + "/" + URLEncoder.encode(field, "UTF-8") + "/1/&";
			}
			pipe(pipe, new Callback<String>(){
				public void onCallback(String pCallbackValue) {
					LogUtil.i("incrFieldsTournament result: "+pCallbackValue);
					callback.onCallback(pCallbackValue);					
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Writes only the draw field, using hset, which URL-encodes the draw's toString form.
	 */
	public static void updateDrawTournament(TournamentData tournament, String key, Callback<String> callbac) {
		try {
			LogUtil.i("updateDrawTournament(): " + tournament);
			JedisService.hset(key, "draw", tournament.draw+"", callbac);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Sends two separate hset requests whose replies may arrive in either order; only the
	 * current_round write carries the callback.
	 */
	public static void updateDrawRoundTournament(TournamentData tournament, String key, Callback<String> callbac) {
		try {
			LogUtil.i("updateDrawTournament(): " + tournament);
			JedisService.hset(key, "draw", tournament.draw+"", null);
			JedisService.hset(key, "current_round", tournament.currentRound.val+"", callbac);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
