/*
 * Runs the game's server calls end to end against a local server: JedisService requests for
 * rankings, friends, queues, counters and profiles; ShotMap clients for direct messages, room
 * messages and tags; and the login and screen code that reads a player's message queue. Every
 * callback-based request goes through call, which blocks for the reply, and await polls reads
 * whose writes land some time after the callback. Keys and e-mails carry the RUN suffix, so
 * repeated runs against the same server start from empty sets and queues. setUp must run before
 * each test so that requests go to the local HTTP port.
 */
package com.lordalin.chinchon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;

import com.eclipsesource.json.Json;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Room;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.LoginInfo;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.BaseScreen;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LoginUtils;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.ShotMap;

/**
 * The game's requests against the server stand-in of stubs/server, started as the README says
 * (Redis on 127.0.0.1:6379, the HTTP API on 8080 and Shot on 8888).
 */
public class GameServerTest {

	/**
	 * The nanosecond clock in base 36 gives each test run its own suffix, so sets, queues and
	 * friend lists left on the server by an earlier run don't change what these tests read.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String ALICE = "alice." + RUN + "@test.example";
	private static final String BOB = "bob." + RUN + "@test.example";

	@Before
	public void setUp() {
		GdxTestSupport.start();
		// The host is flushed to preferences before any test body runs, so requests made later in
		// the test use the local server address.
		Tools.getPreferences().putString("host", "http://127.0.0.1:8080").flush();
	}

	/**
	 * Turns a callback API into a blocking one: the request gets a Callback that completes a
	 * future, and the test thread waits on it. Only the first callback value counts, because later
	 * complete calls on a finished CompletableFuture are ignored.
	 */
	private static <T> T call(Consumer<Callback<T>> request) throws Exception {
		final CompletableFuture<T> reply = new CompletableFuture<T>();
		request.accept(new Callback<T>() {
			@Override
			public void onCallback(T pCallbackValue) {
				reply.complete(pCallbackValue);
			}
		});
		// With no callback within ten seconds, get throws TimeoutException and the test fails; a
		// null callback value is returned as null, not treated as an error.
		return reply.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Builds the JSON of a Profile with only e-mail and name set; every other field keeps
	 * Profile's defaults.
	 */
	private static String profileJson(String email, String name) {
		Profile profile = new Profile();
		profile.emailId = email;
		profile.name = name;
		return profile.getJson();
	}

	/** Reads from the server until the read gives something valid. */
	private static <T> T await(Supplier<T> read) throws Exception {
		// Reads at most 51 times: once at once, then up to 50 more 200 ms apart, about ten seconds
		// in all. A value is accepted when it is non-null and Tools.isValidString accepts its
		// string form; after the last try whatever was read, null included, is returned for the
		// assertion to judge.
		T value = read.get();
		for (int i = 0; i < 50 && (value == null || !Tools.isValidString(String.valueOf(value))); i++) {
			Thread.sleep(200);
			value = read.get();
		}
		return value;
	}

	private static String serverProfile(String email) {
		// Any exception, a timeout included, becomes null, which await treats as not ready yet and
		// reads again.
		try {
			return call((Callback<String> cb) -> JedisService.getProfileRedis(email, cb));
		} catch (Exception e) {
			return null;
		}
	}

	private static Double score(String set, String email) {
		try {
			// getRanks replies with an array whose index 0 is the rank and index 1 the score; a
			// negative score means the player isn't in the set and becomes null, so await keeps
			// polling.
			Object[] ranks = (Object[]) call((Callback<Object> cb) -> JedisService.getRanks(set, email, cb));
			return (Double) ranks[1] < 0 ? null : (Double) ranks[1];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike Consumer, this lets the test lambda throw checked exceptions such as
	 * InterruptedException from poll or sleep.
	 */
	private interface TwoClients {
		void run(ShotMap alice, ShotMap bob) throws Exception;
	}

	private static void withTwoClients(TwoClients test) throws Exception {
		// Both clients use the Shot URL that JedisService gives, each logged in under its
		// run-specific e-mail.
		ShotMap alice = new ShotMap(JedisService.getShotUrl(), ALICE, "SHOT_PASSWORD");
		ShotMap bob = new ShotMap(JedisService.getShotUrl(), BOB, "SHOT_PASSWORD");
		alice.connect();
		bob.connect();
		try {
			test.run(alice, bob);
		} finally {
			alice.disconnect();
			bob.disconnect();
		}
	}

	/** The screen on top, as the game pushes it: it pops the player's queue every two seconds while rendered. */
	private static BaseScreen pushQueueScreen(final BlockingQueue<String> shown) {
		// Each override records what the screen was told to show into the shared queue, which lets
		// a test see which queue messages reached the screen and in what order.
		BaseScreen screen = new BaseScreen() {
			@Override
			public void showFriendRequest(Profile oppProfile) {
				shown.add("request " + oppProfile.emailId);
			}

			@Override
			public void cancelFriendRequest(Profile profile) {
				shown.add("cancelled " + profile.emailId);
			}

			@Override
			public void processNewScreen() {
			}
		};
		ScreenManager.getInstance().pushScreen(screen);
		return screen;
	}

	private static void renderUntil(BaseScreen screen, Supplier<Boolean> done) throws Exception {
		// Renders with a delta of one second up to 50 times, 200 ms apart, and stops as soon as
		// done holds; it never fails by itself, leaving a timeout to the assertions that follow.
		for (int i = 0; i < 50 && !done.get(); i++) {
			screen.render(1f);
			Thread.sleep(200);
		}
	}

	/** The local profile of a player who has logged in by e-mail. */
	private static Profile loggedIn(String email) {
		Profile profile = Tools.createNewProfile();
		profile.emailId = email;
		// A fixed rating of 1500, deviation 50 and volatility 0.06 gives the player a known
		// multiplayer rating before it is saved locally.
		profile.multiplayerGlicko = 1500;
		profile.multiplayerDeviation = 50;
		profile.multiplayerVolatility = 0.06;
		profile.saveLocal();
		// The login flags are flushed before JedisService is created, so it starts with the state
		// of a player logged in by e-mail.
		Tools.getPreferences().putBoolean("prefs_logged_in", true).putString("prefs_login_mode", "EMAIL").flush();
		// What the splash screen does for a player who is logged in
		JedisService.instance();
		return profile;
	}

	@Test
	public void rankingIsAddedToAndReadInOrder() throws Exception {
		final String set = "ranking_" + RUN;
		// Profiles are stored before scoring because getRanking builds each User from the stored
		// profile; the second half of the test shows that a ranked id with no profile is dropped.
		call((Callback<String> cb) -> JedisService.updateProfile(ALICE, profileJson(ALICE, "Alicia"), cb));
		call((Callback<String> cb) -> JedisService.updateProfile(BOB, profileJson(BOB, "Bob"), cb));
		// Bob is added first with the lower score, yet the assertions expect Alice at index 0, so
		// getRanking orders by score from high to low rather than by insertion.
		call((Callback<String> cb) -> JedisService.zadd(set, 1480, BOB, cb));
		call((Callback<String> cb) -> JedisService.zadd(set, 1620, ALICE, cb));
		@SuppressWarnings("unchecked")
		ArrayList<User> users = (ArrayList<User>) call((Callback<Object> cb) -> JedisService.getRanking(set, cb));
		assertEquals(ALICE, users.get(0).profile.emailId);
		// The score the set holds for a player is read back as that player's multiplayerGlicko.
		assertEquals(1620, users.get(0).profile.multiplayerGlicko);
		assertEquals(BOB, users.get(1).profile.emailId);
		Object[] bobsRank = (Object[]) call((Callback<Object> cb) -> JedisService.getRanks(set, BOB, cb));
		// Rank is zero-based in descending score order: Alice with 1620 is 0, Bob with 1480 is 1.
		assertEquals(1L, bobsRank[0]);
		// A pipe given as parameters runs its command as the query string does
		assertEquals("[\"1480\"]", call((Callback<String> cb) -> JedisService.pipe(Collections.singletonMap("q[]", "zscore/" + set + "/" + BOB), cb)));

		// A ranked id without a profile is left out, and each score stays with its player
		final String withoutProfile = "ranking_without_profile_" + RUN;
		// This address gets the highest score, 1700, but no profile is ever stored for it.
		call((Callback<String> cb) -> JedisService.zadd(withoutProfile, 1700, "gone." + RUN + "@test.example", cb));
		call((Callback<String> cb) -> JedisService.zadd(withoutProfile, 1480, BOB, cb));
		users = (ArrayList<User>) call((Callback<Object> cb) -> JedisService.getRanking(withoutProfile, cb));
		// Bob at index 0 with 1480 shows that the 1700 entry was dropped and its score didn't
		// slide onto Bob.
		assertEquals(BOB, users.get(0).profile.emailId);
		assertEquals(1480, users.get(0).profile.multiplayerGlicko);
	}

	@Test
	public void twoShotClientsExchangeAMessageAndSeeEachOtherInATag() throws Exception {
		withTwoClients((alice, bob) -> {
			final BlockingQueue<String> bobsInbox = new ArrayBlockingQueue<String>(10);
			// The handler is registered before anything is sent, so the message can't arrive
			// before there is a listener.
			bob.userMessage((from, msg) -> bobsInbox.add(from + " " + msg.asObject().get("value").asString()));
			alice.tagSet(Tag.Online);
			bob.tagSet(Tag.Online);
			// The pause gives the server time to record both tags before the message and the tag
			// list are asked for.
			Thread.sleep(500);
			alice.userSend(BOB, Json.object().set("type", "CHAT").set("value", "hola"));
			assertEquals(ALICE + " hola", bobsInbox.poll(10, TimeUnit.SECONDS));

			final BlockingQueue<String> online = new ArrayBlockingQueue<String>(10);
			alice.tagList(Tag.Online, v -> online.add(v.toString()));
			String seen = online.poll(10, TimeUnit.SECONDS);
			// The reply is checked as text, so it only has to contain both run-specific addresses;
			// the message shows what was actually seen.
			assertTrue(seen, seen.contains(ALICE) && seen.contains(BOB));
		});
	}

	@Test
	public void chatRoomMessageReachesTheOtherParticipant() throws Exception {
		withTwoClients((alice, bob) -> {
			final BlockingQueue<String> bobsRoom = new ArrayBlockingQueue<String>(10);
			bob.roomMessage(Room.Chat, (from, msg) -> bobsRoom.add(from + " " + msg.asObject().get("value").asString()));
			// Both clients register a Room.Chat handler before the pause; Alice's ignores
			// everything it gets.
			alice.roomMessage(Room.Chat, (from, msg) -> {
			});
			Thread.sleep(500);
			alice.roomSend(Room.Chat, Json.object().set("type", "CHAT").set("value", "hola a todos")
					.set("data", profileJson(ALICE, "Alicia")).set("from", "").set("player", "1"));
			// Only the sender and the value field are checked; the other fields travel with the
			// message as the game's chat sends them.
			assertEquals(ALICE + " hola a todos", bobsRoom.poll(10, TimeUnit.SECONDS));
		});
	}

	@Test
	public void guestLoginTakesTheNextIdentifierAndSavesTheProfileAndRating() throws Exception {
		Tools.createNewProfile();
		// Incrementing the shared identifier counter gives a number no earlier call got, so the
		// guest address is new on every run.
		String next = call((Callback<String> cb) -> JedisService.incr("identifier", cb));
		final LoginInfo info = new LoginInfo();
		info.emailId = "guest_" + next + "@guests.example";
		info.name = Tools.getNoName();
		LoginUtils.info = info;
		LoginUtils.loginMode = LoginMode.GUEST;
		// The final login is expected to report 1L through its callback; the checks below read
		// what it saved locally and on the server.
		assertEquals(1L, call((Callback<Object> cb) -> LoginUtils.processFinalLogin(null, cb)));

		assertEquals(LoginMode.GUEST, Tools.getLoginMode());
		assertEquals(info.emailId, Profile.getProfile().emailId);
		// The guest's rating appears in the shared ranking set some time after the callback, hence
		// await; a new guest starts at 1500.
		assertEquals(Double.valueOf(1500), await(() -> score("ranking", info.emailId)));
		Profile saved = Profile.toProfile(await(() -> serverProfile(info.emailId)));
		assertEquals(info.name, saved.name);
		// A new guest starts with deviation 350, unlike the 50 that loggedIn sets.
		assertEquals(350, saved.multiplayerDeviation);
	}

	@Test
	public void friendMatchRequestIsShownAndTheAcceptanceQueuedBack() throws Exception {
		loggedIn(BOB);
		final BlockingQueue<String> shown = new ArrayBlockingQueue<String>(10);
		BaseScreen bobsScreen = pushQueueScreen(shown);
		Profile alice = Profile.toProfile(profileJson(ALICE, "Alicia"));
		// What the friends screen of the player who asks puts in the queue of the friend
		call((Callback<String> cb) -> JedisService.rpush("queue_" + BOB,
				JSONUtils.getObject(MessageType.FRIEND_REQUEST, alice.getJson()).toString(), cb));
		// Rendering lets the top screen pop Bob's queue; it stops as soon as the request has been
		// shown.
		renderUntil(bobsScreen, () -> !shown.isEmpty());
		assertEquals("request " + ALICE, shown.poll());

		// Answering the request with START_GAME pushes a reply onto Alice's queue, which lpop then
		// removes, so each read consumes the message.
		Tools.sendMessage(alice, GameStatus.START_GAME);
		WebData answer = WebData.toWebData(await(() -> {
			try {
				return call((Callback<String> cb) -> JedisService.lpop("queue_" + ALICE, cb));
			} catch (Exception e) {
				return null;
			}
		}));
		assertEquals(MessageType.FRIENDS.name(), answer.type);
		assertEquals(GameStatus.START_GAME.name(), answer.value);
		// The reply's data is Bob's own profile, so the asking player learns who accepted.
		assertEquals(BOB, Profile.toProfile(answer.data).emailId);
	}

	@Test
	public void queueMessagesUpdateTheLocalProfileAndPreferencesAndCancelARequest() throws Exception {
		loggedIn(ALICE);
		final BlockingQueue<String> shown = new ArrayBlockingQueue<String>(10);
		BaseScreen screen = pushQueueScreen(shown);
		String queue = "queue_" + ALICE;
		// Three messages go onto the queue in order; only the third one, the cancellation, adds to
		// shown, so rendering stops once the queue has been read that far and the first two are
		// expected to have been applied by then.
		call((Callback<String> cb) -> JedisService.rpush(queue, JSONUtils.getObject(MessageType.UPDATE_LOCAL_PROFILE,
				"{\"multiplayerTotalWon\":\"7\",\"denouncesName\":\"2\"}").toString(), cb));
		call((Callback<String> cb) -> JedisService.rpush(queue, JSONUtils.getObject(MessageType.UPDATE_PREFS,
				"{\"data_type\":\"boolean\",\"tourny_blocked\":\"true\"}").toString(), cb));
		call((Callback<String> cb) -> JedisService.rpush(queue,
				JSONUtils.getObject(MessageType.FRIEND_CANCELLED, profileJson(BOB, "Bob")).toString(), cb));
		renderUntil(screen, () -> !shown.isEmpty());

		assertEquals(7, Profile.getProfile().multiplayerTotalWon);
		assertEquals(2, Profile.getProfile().denouncesName);
		assertTrue(Tools.getPreferences().getBoolean("tourny_blocked", false));
		assertEquals("cancelled " + BOB, shown.poll());
	}

	@Test
	public void friendIsInBothListsUntilRemoved() throws Exception {
		final String dora = "dora." + RUN + "@test.example";
		final String eva = "eva." + RUN + "@test.example";
		call((Callback<String> cb) -> JedisService.updateProfile(dora, profileJson(dora, "Dora"), cb));
		call((Callback<String> cb) -> JedisService.updateProfile(eva, profileJson(eva, "Eva"), cb));
		// A single addFriend puts each player in the other's list, as the next two assertions
		// show.
		call((Callback<Object> cb) -> JedisService.addFriend(dora, eva, cb));
		assertEquals(eva, friends(dora).get(0).profile.emailId);
		assertEquals(dora, friends(eva).get(0).profile.emailId);

		// Removing with the arguments in the other order still empties both lists.
		call((Callback<Object> cb) -> JedisService.removeFriend(eva, dora, cb));
		assertTrue(friends(dora).isEmpty());
		assertTrue(friends(eva).isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<User> friends(String email) throws Exception {
		// Reads the ordered friend list kept under "friends_" plus the e-mail, with each entry as
		// a User.
		return (ArrayList<User>) call((Callback<Object> cb) -> JedisService.getOrderedFriends("friends_" + email, cb));
	}

}
