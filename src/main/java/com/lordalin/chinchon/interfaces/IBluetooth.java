package com.lordalin.chinchon.interfaces;

import com.lordalin.chinchon.model.BluetoothDevice;
import com.lordalin.chinchon.utils.Callback;

import java.util.ArrayList;

public interface IBluetooth {

	// Stati possibili per la variabile "status"
	/** cancella l'ultima connessione */
	int STATE_NONE = 0;
	/** Sto ascoltando attivamente le connessioni in entrata */
	int STATE_LISTEN = 1;
	/** Sto tentando di effettuare una connessione in uscita */
	int STATE_CONNECTING = 2;
	/** Sono connesso ad un device remoto */
	int STATE_CONNECTED = 3;
	
	/**
	 * Specifies whether the platform supports Bluetooth
	 * @return true if supports Bluetooth
	 */
	boolean isAvailable();
	
	/**
	 * Inits the bluetooth handler
	 */
	void start();
	
	/**
	 * Specifies whether Bluetooth is enabled on the user's device
	 * @return true if Bluetooth is enabled
	 */
	boolean isEnabled();
	
	/**
	 * Cancels current scanning, whether it's insecure or secure
	 */
	void cancelScanDevices();
	
	/**
	 * Scans devices, secure or insecure depending on the default 
	 * setting specified in the implementation
	 */
	void scanDevices();
	
	/**
	 * Makes a scan using a secure socket
	 */
	void secureScan();
	
	/**
	 * Makes a scan using an insecure socket
	 */
	void insecureScan();
	
	/**
	 * @return true if connected to a remote device
	 */
	boolean isConnected();
	
	/**
	 * Sends a message through the bluetooth connection
	 * @param message the string to send
	 * */
	Long sendMessage(String message);
	
	/**
	 * Specifies whether the device is already discoverable
	 * @return true if already discoverable
	 */
	boolean alreadyDiscoverable();
	
	
	/**
	 * Returns the device name
	 * @return the name of the device
	 */
	String getName();
	
	/**
	 * Returns the device address
	 * @return the device address
	 */
	String getAddress();
	
	/**
	 * Make device visible to other Bluetooth devices
	 */
	void makeDiscoverable();
	
	/**
	 * Specifies the callback for notifying if the bluetooths of both devices are enabled
	 * @param callback
	 */
	void setCallbackEnabled(Callback<Object> callback);
	
	/**
	 * Specifies the callback for notifying about a opponent has been found
	 * @param callback
	 */
	void setDeviceFoundCallback(Callback<Object> callback);
	
	/**
	 * Specifies the callback for notifying when the device discovery has finished
	 * @param callback
	 */
	void setDiscoveryEndedCallback(Callback<Object> callback);
	
	/**
	 * Specifies the callback for notifying when the devices 
	 * have been successfully connected to each other
	 * @param callback
	 */
	void setCallbackConnected(Callback<Object> callback);
	
	/**
	 * Specifies the callback for notifying when a message has been received
	 * @param callback
	 */
	void setCallbackMessage(Callback<Object> callback);
	
	/**
	 * @return the opponent name
	 */
	String getOpponentName();
	
	/**
	 * @return the opponent address (device id)
	 */
	String getOpponentAddress();
	
	void doDeviceClicked(String address);
	
	/**
	 * Closes the whole thread for the current instance of Bluetooth
	 */
	void close();
	
	/**
	 * Returns the current bluetooth status 
	 * @return should be one of {@link #STATE_NONE}, {@link #STATE_LISTEN}, 
	 * {@link #STATE_CONNECTING} or {@link #STATE_CONNECTED}
	 */
	int getStatus();
	
	/**
	 * @return list of paired devices
	 */
	public ArrayList<BluetoothDevice> getPairedDevices();
	
}
