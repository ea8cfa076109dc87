/*
 * Implements the game's two-player Bluetooth link on Android. It discovers devices, waits for
 * incoming connections on two server sockets, opens outgoing connections, and then exchanges text
 * lines over one socket. Three kinds of worker thread do the blocking work: an AcceptThread for
 * each server socket, a ConnectThread for an outgoing attempt, and a ConnectedThread for the open
 * link. They report back through the synchronized methods connected, connectionFailed and
 * connectionLost, which hold the object's lock while they swap threads and set mState. Only a
 * thread still stored in its field may change the state.
 */
package com.lordalin.chinchon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.badlogic.gdx.Gdx;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.model.BluetoothDevice;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth play on Android over RFCOMM: both devices listen, the one whose player picks the other connects.
 * Each message is one line of UTF-8 text. Messages of type BLUETOOTH (the talk of BluetoothScreen) go to
 * {@link Cache#multiplayerBluetoothQueue}, all others to {@link Cache#multiplayerGameplayQueue}. The callbacks
 * run on the game's render thread.
 */
public class AndroidBluetooth implements IBluetooth {

	private static final String NAME_SECURE = "ChinchonSecure";
	private static final String NAME_INSECURE = "ChinchonInsecure";
	/**
	 * Secure and insecure links use separate service UUIDs. A secure scan therefore connects only
	 * to the peer's secure listener, and an insecure scan only to its insecure listener.
	 */
	private static final UUID UUID_SECURE = UUID.fromString("82b88433-1519-4820-bbaf-189588ee881b");
	private static final UUID UUID_INSECURE = UUID.fromString("04c60423-3a21-470b-bf78-7404c907f64c");
	/**
	 * The discoverable duration asked of the user: 300 seconds, or five minutes.
	 */
	private static final int DISCOVERABLE_SECONDS = 300;

	private final Activity mActivity;
	private final BluetoothAdapter mAdapter;

	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Volatile because worker threads and callers read it without the lock; every write happens
	 * inside a synchronized method.
	 */
	private volatile int mState = STATE_NONE;
	/**
	 * Which socket kind the last scan chose. doDeviceClicked connects with it, and it starts as
	 * secure.
	 */
	private boolean mSecure = true;
	private boolean mReceiverRegistered;
	private String mOpponentName;
	private String mOpponentAddress;

	private Callback<Object> mCallbackEnabled;
	private Callback<Object> mDeviceFoundCallback;
	private Callback<Object> mDiscoveryEndedCallback;
	private Callback<Object> mCallbackConnected;
	private Callback<Object> mCallbackMessage;

	/**
	 * Turns system broadcasts into actions. Found devices and the end of discovery go to the
	 * screen callbacks. Bluetooth turning on starts listening, and turning off cancels every
	 * worker thread.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (android.bluetooth.BluetoothDevice.ACTION_FOUND.equals(action)) {
				android.bluetooth.BluetoothDevice device = intent
						.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are already in the list of getPairedDevices()
				if (device != null && device.getBondState() != android.bluetooth.BluetoothDevice.BOND_BONDED) {
					post(mDeviceFoundCallback, toDevice(device));
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				post(mDiscoveryEndedCallback, null);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing state extra reads as ERROR, which matches neither branch and is
				// ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					listen();
					post(mCallbackEnabled, Boolean.TRUE);
				} else if (state == BluetoothAdapter.STATE_OFF) {
					stop();
					post(mCallbackEnabled, Boolean.FALSE);
				}
			}
		}
	};

	public AndroidBluetooth(Activity pActivity) {
		mActivity = pActivity;
		BluetoothManager manager = (BluetoothManager) pActivity.getSystemService(Context.BLUETOOTH_SERVICE);
		// With a null adapter, isAvailable is false, and most public methods return early or give
		// null, false or an empty list.
		mAdapter = manager == null ? null : manager.getAdapter();
	}

	@Override
	public boolean isAvailable() {
		return mAdapter != null;
	}

	/**
	 * Listens for a connection when Bluetooth is on, else asks the user to turn it on: the enabled callback
	 * gets true once it is on.
	 */
	@Override
	public void start() {
		if (mAdapter == null) {
			return;
		}
		// The receiver is registered even while Bluetooth is off, so the ACTION_STATE_CHANGED
		// broadcast that follows the user's answer can start listening.
		registerReceiver();
		if (mAdapter.isEnabled()) {
			listen();
			post(mCallbackEnabled, Boolean.TRUE);
		} else {
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
	}

	@Override
	public boolean isEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	@Override
	public void cancelScanDevices() {
		try {
			if (mAdapter != null && mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
			}
		} catch (SecurityException e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void scanDevices() {
		secureScan();
	}

	@Override
	public void secureScan() {
		scan(true);
	}

	@Override
	public void insecureScan() {
		scan(false);
	}

	/**
	 * Starts the discovery of devices; a device then clicked is connected through a secure or insecure socket.
	 */
	private void scan(boolean pSecure) {
		if (mAdapter == null) {
			return;
		}
		mSecure = pSecure;
		registerReceiver();
		try {
			// A discovery that is already running is cancelled first, so that startDiscovery
			// begins a new one.
			if (mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
			}
			mAdapter.startDiscovery();
		} catch (SecurityException e) {
			LogUtil.e(e);
			// When the scan could not start, discovery-ended is posted at once, since no finish
			// broadcast would end the wait.
			post(mDiscoveryEndedCallback, null);
		}
	}

	@Override
	public boolean isConnected() {
		return mState == STATE_CONNECTED;
	}

	/**
	 * @return the number of bytes written to the opponent, or null when there is no connection or the write failed
	 */
	@Override
	public Long sendMessage(String message) {
		ConnectedThread connected;
		// The connected thread is taken under the lock but written to outside it, so a slow write
		// never holds up state changes. If the link closes in the meantime, write fails and
		// returns null.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return null;
			}
			connected = mConnectedThread;
		}
		return connected.write(message);
	}

	@Override
	public boolean alreadyDiscoverable() {
		try {
			return mAdapter != null && mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		} catch (SecurityException e) {
			LogUtil.e(e);
			return false;
		}
	}

	@Override
	public String getName() {
		try {
			return mAdapter == null ? null : mAdapter.getName();
		} catch (SecurityException e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	public String getAddress() {
		try {
			return mAdapter == null ? null : mAdapter.getAddress();
		} catch (SecurityException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * Asks the user to make this device visible, and listens for the connection of whoever finds it.
	 */
	@Override
	public void makeDiscoverable() {
		if (mAdapter == null) {
			return;
		}
		// Listens only if nothing is under way; an existing listen, connect attempt or connection
		// is left as it is.
		if (mState == STATE_NONE && mAdapter.isEnabled()) {
			listen();
		}
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
		startActivity(intent);
	}

	@Override
	public void setCallbackEnabled(Callback<Object> callback) {
		mCallbackEnabled = callback;
	}

	@Override
	public void setDeviceFoundCallback(Callback<Object> callback) {
		mDeviceFoundCallback = callback;
	}

	@Override
	public void setDiscoveryEndedCallback(Callback<Object> callback) {
		mDiscoveryEndedCallback = callback;
	}

	@Override
	public void setCallbackConnected(Callback<Object> callback) {
		mCallbackConnected = callback;
	}

	@Override
	public void setCallbackMessage(Callback<Object> callback) {
		mCallbackMessage = callback;
	}

	@Override
	public synchronized String getOpponentName() {
		return mOpponentName;
	}

	@Override
	public synchronized String getOpponentAddress() {
		return mOpponentAddress;
	}

	@Override
	public void doDeviceClicked(String address) {
		if (mAdapter == null) {
			return;
		}
		cancelScanDevices();
		// Any running discovery is cancelled before connecting, and the socket kind is the one the
		// last scan chose.
		connect(mAdapter.getRemoteDevice(address), mSecure);
	}

	@Override
	public void close() {
		// Cancels discovery and every worker thread, then unregisters the receiver so that later
		// broadcasts no longer reach this object.
		cancelScanDevices();
		stop();
		synchronized (this) {
			if (mReceiverRegistered) {
				mActivity.unregisterReceiver(mReceiver);
				mReceiverRegistered = false;
			}
		}
	}

	@Override
	public int getStatus() {
		return mState;
	}

	@Override
	public ArrayList<BluetoothDevice> getPairedDevices() {
		ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		try {
			// A null adapter, a null bonded set or a SecurityException gives an empty list rather
			// than null.
			Set<android.bluetooth.BluetoothDevice> bonded = mAdapter == null ? null : mAdapter.getBondedDevices();
			if (bonded != null) {
				for (android.bluetooth.BluetoothDevice device : bonded) {
					devices.add(toDevice(device));
				}
			}
		} catch (SecurityException e) {
			LogUtil.e(e);
		}
		return devices;
	}

	/**
	 * The receiver is registered at most once until close unregisters it, whether start or a scan
	 * comes first.
	 */
	private synchronized void registerReceiver() {
		if (!mReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(android.bluetooth.BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(mReceiver, filter);
			mReceiverRegistered = true;
		}
	}

	/**
	 * Opens a system request screen. A RuntimeException, such as when no activity handles the
	 * intent, is logged and dropped.
	 */
	private void startActivity(Intent intent) {
		try {
			mActivity.startActivity(intent);
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Drops any connection and waits for one on the secure and the insecure socket.
	 */
	private synchronized void listen() {
		// Cancelling any outgoing attempt or open connection first means a lost or failed link
		// goes back to plain waiting.
		cancelConnecting();
		mState = STATE_NONE;
		// Accept threads that are still alive keep their sockets; only missing or finished threads
		// are replaced.
		if (mSecureAcceptThread == null || !mSecureAcceptThread.isAlive()) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null || !mInsecureAcceptThread.isAlive()) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
		// Server sockets are opened in the AcceptThread constructor, so they are known here. If
		// neither could be opened, the state stays STATE_NONE.
		mState = mSecureAcceptThread.mmServerSocket != null || mInsecureAcceptThread.mmServerSocket != null
				? STATE_LISTEN : STATE_NONE;
	}

	private synchronized void connect(android.bluetooth.BluetoothDevice device, boolean secure) {
		// Starting a connect drops any earlier attempt or connection, but the accept threads keep
		// running, so an incoming link can still win.
		cancelConnecting();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		mState = STATE_CONNECTING;
	}

	/**
	 * Starts the reading of the socket and tells the game that the devices are connected.
	 */
	private synchronized void connected(BluetoothSocket socket, android.bluetooth.BluetoothDevice device) {
		// Both the outgoing attempt and the listeners are cancelled. Closing the other
		// ConnectThread's socket makes its connect fail, and its connectionFailed is then ignored
		// because the field was already cleared.
		cancelConnecting();
		cancelListening();
		BluetoothDevice opponent = toDevice(device);
		mOpponentName = opponent.name;
		mOpponentAddress = opponent.address;
		try {
			// If the socket's streams cannot be opened, the socket is closed and the device goes
			// back to listening, with no callback.
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			LogUtil.e(e);
			closeSocket(socket);
			listen();
			return;
		}
		// STATE_CONNECTED is set before the reader starts and before the callback is posted, so
		// sendMessage works by the time the game hears of the link.
		mState = STATE_CONNECTED;
		mConnectedThread.start();
		post(mCallbackConnected, opponent);
	}

	private synchronized void stop() {
		cancelConnecting();
		cancelListening();
		mState = STATE_NONE;
	}

	private synchronized void cancelConnecting() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void cancelListening() {
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
	}

	/**
	 * Only the attempt still stored in mConnectThread counts. An attempt that was cancelled or
	 * replaced fails silently, with no notice and no new listen.
	 */
	private synchronized void connectionFailed(ConnectThread thread) {
		if (mConnectThread == thread) {
			mConnectThread = null;
			listen();
			notice("bluetooth_connect_failed", thread.mmName);
		}
	}

	/**
	 * Only the current reader reports a lost link, so a connection closed here by cancelConnecting
	 * ends without a connection_lost notice.
	 */
	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread == thread) {
			mConnectedThread = null;
			listen();
			notice("connection_lost", null);
		}
	}

	/**
	 * Puts a message from the opponent where the screen that waits for it reads it.
	 */
	private static void received(String message) {
		// Text that isn't JSON gives a null type, so it lands in the gameplay queue too.
		if (MessageType.BLUETOOTH.name().equals(typeOf(message))) {
			Cache.multiplayerBluetoothQueue.add(message);
		} else {
			Cache.multiplayerGameplayQueue.add(message);
		}
	}

	private static String typeOf(String message) {
		try {
			return new JSONObject(message).optString("type");
		} catch (JSONException e) {
			LogUtil.e(e);
			return null;
		}
	}

	private static BluetoothDevice toDevice(android.bluetooth.BluetoothDevice device) {
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException e) {
			LogUtil.e(e);
		}
		// A device whose name is hidden or unset is shown by its address, so both fields then hold
		// the same address text.
		return new BluetoothDevice(name == null ? device.getAddress() : name, device.getAddress());
	}

	private void post(final Callback<Object> callback, final Object value) {
		if (callback != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					callback.onCallback(value);
				}
			});
		}
	}

	/**
	 * Shows the text of the key (with the argument, if any) through the message callback.
	 */
	private void notice(final String key, final String arg) {
		// The callback is read now, so a later setCallbackMessage does not change where this
		// notice goes.
		final Callback<Object> callback = mCallbackMessage;
		if (callback != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The text comes from Tools.getString with the key, plus the argument when
					// there is one, such as the device name after a failed connect.
					callback.onCallback(arg == null ? Tools.getString(key) : Tools.getString(key, arg));
				}
			});
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Waits for a device to connect, until a connection is made or the server socket is closed.
	 */
	private class AcceptThread extends Thread {

		private final BluetoothServerSocket mmServerSocket;

		/**
		 * The server socket is opened here, on the calling thread. On failure it stays null and
		 * run ends at once.
		 */
		AcceptThread(boolean secure) {
			BluetoothServerSocket serverSocket = null;
			try {
				serverSocket = secure ? mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE)
						: mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
			} catch (IOException | SecurityException e) {
				LogUtil.e(e);
			}
			mmServerSocket = serverSocket;
			setName("BluetoothAccept" + (secure ? "Secure" : "Insecure"));
			setDaemon(true);
		}

		@Override
		public void run() {
			if (mmServerSocket == null) {
				return;
			}
			// Keeps accepting until a link is made; closing the server socket makes accept throw,
			// which ends the loop.
			while (mState != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					LogUtil.e(e);
					break;
				}
				synchronized (AndroidBluetooth.this) {
					// An accepted socket is used only while listening or connecting. Once
					// connected, or after stop, it is closed.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
					} else {
						closeSocket(socket);
					}
				}
			}
		}

		void cancel() {
			if (mmServerSocket != null) {
				try {
					mmServerSocket.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}

	/**
	 * Connects to a listening device.
	 */
	private class ConnectThread extends Thread {

		private final android.bluetooth.BluetoothDevice mmDevice;
		private final boolean mmSecure;
		private final String mmName;
		private volatile BluetoothSocket mmSocket;

		ConnectThread(android.bluetooth.BluetoothDevice device, boolean secure) {
			mmDevice = device;
			mmSecure = secure;
			// The name is taken up front so the failure notice can show it.
			mmName = toDevice(device).name;
			setName("BluetoothConnect");
			setDaemon(true);
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			try {
				socket = mmSecure ? mmDevice.createRfcommSocketToServiceRecord(UUID_SECURE)
						: mmDevice.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
			} catch (IOException | SecurityException e) {
				LogUtil.e(e);
				connectionFailed(this);
				return;
			}
			// Stored before connect so that cancel can close it and unblock the call. A cancel
			// that comes earlier finds no socket, and the attempt is then closed by the check
			// below.
			mmSocket = socket;
			try {
				socket.connect();
			} catch (IOException | SecurityException e) {
				LogUtil.e(e);
				closeSocket(socket);
				connectionFailed(this);
				return;
			}
			synchronized (AndroidBluetooth.this) {
				// If this attempt was cancelled or replaced while connecting, the new socket is
				// closed rather than used.
				if (mConnectThread != this) {
					closeSocket(socket);
					return;
				}
				// The field is cleared before connected runs, so its cancelConnecting does not
				// close the socket just made.
				mConnectThread = null;
				connected(socket, mmDevice);
			}
		}

		void cancel() {
			BluetoothSocket socket = mmSocket;
			if (socket != null) {
				closeSocket(socket);
			}
		}
	}

	/**
	 * Reads the lines that the opponent sends until the connection ends, and writes the ones of this player.
	 */
	private class ConnectedThread extends Thread {

		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mmSocket = socket;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
			setName("BluetoothConnected");
			setDaemon(true);
		}

		@Override
		public void run() {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mmInStream, StandardCharsets.UTF_8));
			try {
				String line;
				// Each line is one message and empty lines are skipped. End of stream or a read
				// error ends the loop and reports a lost link.
				while ((line = reader.readLine()) != null) {
					if (!line.isEmpty()) {
						received(line);
					}
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			connectionLost(this);
		}

		Long write(String message) {
			// A newline ends each message, and the returned count includes it: "ab" is sent as 3
			// bytes.
			byte[] bytes = (message + "\n").getBytes(StandardCharsets.UTF_8);
			try {
				// Locking the stream keeps lines from two senders from interleaving.
				synchronized (mmOutStream) {
					mmOutStream.write(bytes);
					mmOutStream.flush();
				}
				return Long.valueOf(bytes.length);
			} catch (IOException e) {
				LogUtil.e(e);
				return null;
			}
		}

		void cancel() {
			// Closing the socket makes the blocked readLine fail, which ends run.
			closeSocket(mmSocket);
		}
	}
}
