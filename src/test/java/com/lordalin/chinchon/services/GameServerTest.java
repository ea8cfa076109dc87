package com.lordalin.chinchon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.eclipsesource.json.Json;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.ShotMap;

/**
 * The game's requests against the server stand-in of stubs/server, started as the README says
 * (Redis on 127.0.0.1:6379, the HTTP API on 8080 and Shot on 8888).
 */
public class GameServerTest {

	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String ALICE = "alice." + RUN + "@test.example";
	private static final String BOB = "bob." + RUN + "@test.example";

	@Before
	public void setUp() {
		GdxTestSupport.start();
		Tools.getPreferences().putString("host", "http://127.0.0.1:8080").flush();
	}

	private static <T> T call(Consumer<Callback<T>> request) throws Exception {
		final CompletableFuture<T> reply = new CompletableFuture<T>();
		request.accept(new Callback<T>() {
			@Override
			public void onCallback(T pCallbackValue) {
				reply.complete(pCallbackValue);
			}
		});
		return reply.get(10, TimeUnit.SECONDS);
	}

	private static String profileJson(String email, String name) {
		Profile profile = new Profile();
		profile.emailId = email;
		profile.name = name;
		return profile.getJson();
	}

	@Test
	public void profileIsWrittenAndReadBack() throws Exception {
		final String json = profileJson(ALICE, "Alicia / ñ & co");
		assertEquals("1", call((Callback<String> cb) -> JedisService.updateProfile(ALICE, json, cb)));
		String back = call((Callback<String> cb) -> JedisService.getProfileRedis(ALICE, cb));
		assertEquals("Alicia / ñ & co", Profile.toProfile(back).name);
		assertTrue(Tools.isEmptyString(call((Callback<String> cb) -> JedisService.getProfileRedis("nobody." + RUN, cb))));
	}

	@Test
	public void rankingIsAddedToAndReadInOrder() throws Exception {
		final String set = "ranking_" + RUN;
		call((Callback<String> cb) -> JedisService.updateProfile(ALICE, profileJson(ALICE, "Alicia"), cb));
		call((Callback<String> cb) -> JedisService.updateProfile(BOB, profileJson(BOB, "Bob"), cb));
		call((Callback<String> cb) -> JedisService.zadd(set, 1480, BOB, cb));
		call((Callback<String> cb) -> JedisService.zadd(set, 1620, ALICE, cb));
		@SuppressWarnings("unchecked")
		ArrayList<User> users = (ArrayList<User>) call((Callback<Object> cb) -> JedisService.getRanking(set, cb));
		assertEquals(ALICE, users.get(0).profile.emailId);
		assertEquals(1620, users.get(0).profile.multiplayerGlicko);
		assertEquals(BOB, users.get(1).profile.emailId);
		Object[] bobsRank = (Object[]) call((Callback<Object> cb) -> JedisService.getRanks(set, BOB, cb));
		assertEquals(1L, bobsRank[0]);
	}

	@Test
	public void pipeAnswersEachCommandInOrder() throws Exception {
		final String queue = "queue_" + BOB;
		call((Callback<String> cb) -> JedisService.rpush(queue, "{\"type\":\"FRIEND_REQUEST\",\"from\":\"" + ALICE + "\"}", cb));
		String body = call((Callback<String> cb) -> JedisService.pipe("q[]=lpop/" + queue + "&q[]=setex/new_connected_" + BOB + "/10/1", cb));
		JsonValue replies = new JsonReader().parse(body);
		assertEquals(ALICE, new JsonReader().parse(replies.getString(0)).getString("from"));
		assertEquals("OK", replies.getString(1));
		assertEquals(Integer.valueOf(1), call((Callback<Integer> cb) -> JedisService.getConnectedStatus(BOB, cb)));
	}

	@Test
	public void requestWithAWrongHashIsRefused() throws Exception {
		String cmd = "hget/profile/" + ALICE;
		String wrongHash = ScreenManager.getPlatformUtils().encodeToSHA1(cmd + "NOT_THE_PASSWORD");
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(JedisService.getBaseUrl() + "/" + Tools.encode("/api/" + wrongHash + "/" + cmd));
		final CompletableFuture<String> reply = new CompletableFuture<String>();
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				reply.complete(httpResponse.getStatus().getStatusCode() + " " + httpResponse.getHeader("Lordalin"));
			}

			@Override
			public void failed(Throwable t) {
				reply.completeExceptionally(t);
			}

			@Override
			public void cancelled() {
				reply.cancel(false);
			}
		});
		assertEquals("403 null", reply.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void twoShotClientsExchangeAMessageAndSeeEachOtherInATag() throws Exception {
		ShotMap alice = new ShotMap(JedisService.getShotUrl(), ALICE, "SHOT_PASSWORD");
		ShotMap bob = new ShotMap(JedisService.getShotUrl(), BOB, "SHOT_PASSWORD");
		alice.connect();
		bob.connect();
		try {
			final BlockingQueue<String> bobsInbox = new ArrayBlockingQueue<String>(10);
			bob.userMessage((from, msg) -> bobsInbox.add(from + " " + msg.asObject().get("value").asString()));
			alice.tagSet(Tag.Online);
			bob.tagSet(Tag.Online);
			Thread.sleep(500);
			alice.userSend(BOB, Json.object().set("type", "CHAT").set("value", "hola"));
			assertEquals(ALICE + " hola", bobsInbox.poll(10, TimeUnit.SECONDS));

			final BlockingQueue<String> online = new ArrayBlockingQueue<String>(10);
			alice.tagList(Tag.Online, v -> online.add(v.toString()));
			String seen = online.poll(10, TimeUnit.SECONDS);
			assertTrue(seen, seen.contains(ALICE) && seen.contains(BOB));
		} finally {
			alice.disconnect();
			bob.disconnect();
		}
	}

}
