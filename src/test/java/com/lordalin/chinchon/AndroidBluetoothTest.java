/*
 * Drives AndroidBluetooth through Robolectric's shadow adapter, devices and sockets, while the
 * game runs on the headless backend that GdxTestSupport starts. Every callback is wrapped by
 * record, which queues its name and value onto mCalls and notes the connection state it read. next
 * then takes those entries in the order the test expects. One test follows a whole match
 * connection: dialing, exchanging newline-ended messages, losing the peer and accepting a second
 * device on the secure server socket. The other covers paired and discovered devices, a failed
 * connect, the adapter going off and on, and close.
 */
package com.lordalin.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's Bluetooth on Robolectric's adapter and sockets, with the game on gdx's headless backend for the
 * render thread and the texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBluetoothTest {

	/**
	 * Address of the device the player picks in the first test and finds in the second; the
	 * connected callback and getOpponentAddress must report it back unchanged.
	 */
	private static final String PEER = "00:11:22:33:44:55";

	private Activity mActivity;
	private BluetoothAdapter mAdapter;
	private AndroidBluetooth mBluetooth;
	private Thread mRenderThread;
	/**
	 * Callbacks fill this queue from whatever thread they run on, and next drains it with a
	 * timeout, so tests wait for asynchronous callbacks without fixed sleeps; each entry is a pair
	 * of name and value.
	 */
	private final BlockingQueue<Object[]> mCalls = new LinkedBlockingQueue<Object[]>();
	/** The connection state that the latest callback read */
	private int mStatusSeen;

	@Before
	public void setUp() throws Exception {
		GdxTestSupport.start();
		// Captured once so that record can compare each callback's thread with the gdx render
		// thread.
		mRenderThread = GdxTestSupport.onRenderThread(Thread::currentThread);
		// The Cache queues are static and outlive a test, so they are emptied here; otherwise a
		// message left by an earlier test could satisfy poll.
		Cache.multiplayerBluetoothQueue.clear();
		Cache.multiplayerGameplayQueue.clear();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must report enabled, since the first test expects start to reach
		// STATE_LISTEN and answer the enabled callback with TRUE.
		shadowOf(mAdapter).setEnabled(true);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mBluetooth = new AndroidBluetooth(mActivity);
		// All five callbacks share the recording wrapper, so any of them firing unexpectedly shows
		// up as a wrong name in next or as a leftover entry in mCalls.
		mBluetooth.setCallbackEnabled(record("enabled"));
		mBluetooth.setCallbackConnected(record("connected"));
		mBluetooth.setCallbackMessage(record("message"));
		mBluetooth.setDeviceFoundCallback(record("found"));
		mBluetooth.setDiscoveryEndedCallback(record("ended"));
	}

	@Test
	public void aPickedDeviceConnectsAndTheMessagesOfBothPlayersGoThroughUntilThePeerLeaves() throws Exception {
		BluetoothDevice peer = mAdapter.getRemoteDevice(PEER);
		shadowOf(peer).setName("Mesa de Ana");
		// Robolectric gives every RFCOMM client socket of the test the same instance
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Holding the connect lets the test see STATE_CONNECTING before the connection completes.
		shadowOf(socket).blockConnect();

		assertEquals(IBluetooth.STATE_NONE, mBluetooth.getStatus());
		mBluetooth.start();
		assertEquals(IBluetooth.STATE_LISTEN, mBluetooth.getStatus());
		assertEquals(Boolean.TRUE, next("enabled"));

		// Picking a device by its address starts the connect; the status stays CONNECTING and
		// isConnected stays false until the held socket is released.
		mBluetooth.doDeviceClicked(PEER);
		assertEquals(IBluetooth.STATE_CONNECTING, mBluetooth.getStatus());
		assertFalse(mBluetooth.isConnected());
		shadowOf(socket).unblockConnect();

		// The connected callback hands over the game's own device model, not Android's, with the
		// name that was set on the shadow device.
		com.lordalin.chinchon.model.BluetoothDevice opponent = (com.lordalin.chinchon.model.BluetoothDevice) next(
				"connected");
		assertEquals("Mesa de Ana", opponent.name);
		assertEquals(PEER, opponent.address);
		assertEquals(IBluetooth.STATE_CONNECTED, mBluetooth.getStatus());
		assertTrue(mBluetooth.isConnected());
		assertEquals(PEER, mBluetooth.getOpponentAddress());
		assertEquals("Mesa de Ana", mBluetooth.getOpponentName());

		// What BluetoothScreen sends on the connected callback reaches the peer as one line
		WebData hello = JSONUtils.getObject(MessageType.BLUETOOTH, GameStatus.CONNECTED.toString());
		hello.data = "{\"name\":\"Ana María\"}";
		hello.extra = PEER;
		// sendMessage returns how many bytes it wrote: the message's UTF-8 length plus one for the
		// newline that ends each line, and that newline is why the peer can read it back with
		// readLine.
		Long sent = mBluetooth.sendMessage(hello.toString());
		BufferedReader peerReads = new BufferedReader(
				new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
		assertEquals(hello.toString(), peerReads.readLine());
		// The count is in bytes, not characters; the accented letter in the data takes two UTF-8
		// bytes, so a string length would come out one short.
		assertEquals(Long.valueOf(hello.toString().getBytes(StandardCharsets.UTF_8).length + 1), sent);

		// The peer's pairing talk goes where BluetoothScreen reads, its moves where GameplayScreen reads, even
		// when a message comes in pieces
		WebData confirm = JSONUtils.getObject(MessageType.BLUETOOTH, GameStatus.CONFIRM_GAME.toString());
		confirm.data = "{\"name\":\"Peña\"}";
		WebData move = JSONUtils.getObjectData(MessageType.GAME, "CUPS_SEVEN");
		move.value = ChinchonAction.DISCARD.toString();
		byte[] confirmBytes = (confirm.toString() + "\n").getBytes(StandardCharsets.UTF_8);
		OutputStream peerWrites = shadowOf(socket).getInputStreamFeeder();
		// The confirm message is split after its tenth byte, with a flush between the parts, so
		// the reader must keep joining pieces until a newline instead of treating each read as one
		// message.
		peerWrites.write(confirmBytes, 0, 10);
		peerWrites.flush();
		peerWrites.write(confirmBytes, 10, confirmBytes.length - 10);
		// The move follows straight after the rest of the confirm, so one read can carry the end
		// of one line and a whole next line.
		peerWrites.write((move.toString() + "\n").getBytes(StandardCharsets.UTF_8));
		peerWrites.flush();
		// Messages are routed by type: the BLUETOOTH one must land in the queue BluetoothScreen
		// reads and the GAME one in the gameplay queue; poll waits because the reading runs on
		// another thread.
		assertEquals(confirm.toString(), poll(Cache.multiplayerBluetoothQueue));
		assertEquals(move.toString(), poll(Cache.multiplayerGameplayQueue));
		// Only the confirm message may have gone to the Bluetooth queue.
		assertTrue(Cache.multiplayerBluetoothQueue.isEmpty());

		// The peer goes away: the player is told once the device listens again
		peerWrites.close();
		assertEquals(Tools.getString("connection_lost"), next("message"));
		// mStatusSeen was taken inside the message callback, so this proves the state was already
		// LISTEN when the player was told, not set afterwards.
		assertEquals(IBluetooth.STATE_LISTEN, mStatusSeen);
		assertFalse(mBluetooth.isConnected());
		// With no connection, sendMessage gives null instead of a byte count.
		assertNull(mBluetooth.sendMessage(hello.toString()));
		// The lost connection must fire no other callback, such as a second message.
		assertTrue(mCalls.isEmpty());

		// A second device dials the secure socket, which the game's scan uses, and the next match can start
		BluetoothDevice second = mAdapter.getRemoteDevice("AA:BB:CC:DD:EE:03");
		shadowOf(second).setName("Móvil de Eva");
		// The secure accept thread and its server socket are private, so they are read by
		// reflection; renaming either field in AndroidBluetooth breaks this line.
		BluetoothServerSocket secure = ReflectionHelpers.getField(
				ReflectionHelpers.getField(mBluetooth, "mSecureAcceptThread"), "mmServerSocket");
		// deviceConnected makes the shadow server socket accept the second device, which must lead
		// to a new connected callback without the test calling start again.
		shadowOf(secure).deviceConnected(second);
		opponent = (com.lordalin.chinchon.model.BluetoothDevice) next("connected");
		assertEquals("Móvil de Eva", opponent.name);
		assertEquals(IBluetooth.STATE_CONNECTED, mBluetooth.getStatus());
	}

	@Test
	public void theScanListsPairedAndFoundDevicesAndADeviceThatCannotBeReachedIsReported() throws Exception {
		BluetoothDevice paired = mAdapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
		shadowOf(paired).setName("Tablet de Luis");
		// Only the bonded set given to the adapter counts as paired, and getPairedDevices must
		// list it with its name and address.
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(mAdapter).setBondedDevices(Collections.singleton(paired));
		BluetoothDevice found = mAdapter.getRemoteDevice(PEER);
		shadowOf(found).setName("Mesa de Ana");
		// Given no name, so the scan must fall back to its address as the shown name.
		BluetoothDevice unnamed = mAdapter.getRemoteDevice("AA:BB:CC:DD:EE:02");

		mBluetooth.start();
		next("enabled");
		assertEquals(1, mBluetooth.getPairedDevices().size());
		assertEquals("Tablet de Luis", mBluetooth.getPairedDevices().get(0).name);
		assertEquals("AA:BB:CC:DD:EE:01", mBluetooth.getPairedDevices().get(0).address);

		mBluetooth.scanDevices();
		assertTrue(mAdapter.isDiscovering());
		// The paired device is also broadcast as found, but only the other two may come back
		// through the found callback, in broadcast order.
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		com.lordalin.chinchon.model.BluetoothDevice first = (com.lordalin.chinchon.model.BluetoothDevice) next("found");
		assertEquals("Mesa de Ana", first.name);
		assertEquals(PEER, first.address);
		com.lordalin.chinchon.model.BluetoothDevice second = (com.lordalin.chinchon.model.BluetoothDevice) next("found");
		// The unnamed device is reported with its address in the name field.
		assertEquals("AA:BB:CC:DD:EE:02", second.name);
		// The end of discovery reaches the ended callback with a null value.
		assertNull(next("ended"));

		mBluetooth.scanDevices();
		// cancelScanDevices must stop the discovery that scanDevices has just started.
		mBluetooth.cancelScanDevices();
		assertFalse(mAdapter.isDiscovering());

		// The picked device doesn't answer
		found.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		mBluetooth.doDeviceClicked(PEER);
		// The failure reaches the player through the message callback, with the device's name
		// filled into the text, and the state is already back to LISTEN when that callback runs.
		assertEquals(Tools.getString("bluetooth_connect_failed", "Mesa de Ana"), next("message"));
		// Also pins the literal text of the loaded language, so a change to the string or its
		// placeholder shows up here.
		assertEquals("No se pudo conectar con Mesa de Ana.", Tools.getString("bluetooth_connect_failed", "Mesa de Ana"));
		assertEquals(IBluetooth.STATE_LISTEN, mStatusSeen);

		// Bluetooth turned off, then on again
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF));
		// Off must answer enabled with FALSE and drop the state to NONE; on must answer TRUE and
		// listen again, with no start call from the test.
		assertEquals(Boolean.FALSE, next("enabled"));
		assertEquals(IBluetooth.STATE_NONE, mBluetooth.getStatus());
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		assertEquals(Boolean.TRUE, next("enabled"));
		assertEquals(IBluetooth.STATE_LISTEN, mBluetooth.getStatus());

		mBluetooth.close();
		assertEquals(IBluetooth.STATE_NONE, mBluetooth.getStatus());
		// After close, a late discovery-finished broadcast must not reach any callback.
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertTrue(mCalls.isEmpty());
	}

	/**
	 * A callback that records its name and value, and the connection state it reads, and fails the test when it
	 * isn't called on the render thread.
	 */
	private Callback<Object> record(final String name) {
		return new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				// Failing inside the callback's own thread would lose the assertion error, so a
				// wrong thread becomes a value that the test's later equality check rejects.
				Object value = Thread.currentThread() == mRenderThread ? pCallbackValue : "called off the render thread";
				// Read at callback time so that tests can check the state a callback saw, not the
				// state some time later.
				mStatusSeen = mBluetooth.getStatus();
				mCalls.add(new Object[] { name, value });
			}
		};
	}

	private Object next(String name) throws Exception {
		// Ten seconds bounds the wait, so a callback that never comes fails with its name instead
		// of hanging the test.
		Object[] call = mCalls.poll(10, TimeUnit.SECONDS);
		assertTrue("no call of " + name, call != null);
		// The next recorded call must be this one, so callbacks that arrive out of the expected
		// order fail the test.
		assertEquals(name, call[0]);
		return call[1];
	}

	private void broadcast(Intent intent) throws Exception {
		mActivity.sendBroadcast(intent);
		// Robolectric holds the broadcast on the paused main looper, and the receiver runs only
		// when that looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// what the receiver posted has run on the render thread
		GdxTestSupport.onRenderThread(() -> null);
	}

	/**
	 * Checks every 100 ms, up to 100 times, which is about ten seconds, because the reader thread
	 * fills the queues asynchronously; gives null if nothing came.
	 */
	private static String poll(java.util.Queue<String> queue) throws Exception {
		for (int i = 0; i < 100 && queue.isEmpty(); i++) {
			Thread.sleep(100);
		}
		return queue.poll();
	}
}
