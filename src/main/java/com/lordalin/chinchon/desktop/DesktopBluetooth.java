/*
 * Fills the IBluetooth contract on desktop with inert answers: no adapter, not enabled, not
 * connected and no paired devices, so callers checking isAvailable or isEnabled take their
 * no-Bluetooth path. Actions do nothing and the callback setters keep nothing, so no callback is
 * ever invoked.
 */
package com.lordalin.chinchon.desktop;

import java.util.ArrayList;

import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.model.BluetoothDevice;
import com.lordalin.chinchon.utils.Callback;

/**
 * Bluetooth play is Android only: on desktop there is no adapter
 */
public class DesktopBluetooth implements IBluetooth {

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void start() {
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void cancelScanDevices() {
	}

	@Override
	public void scanDevices() {
	}

	@Override
	public void secureScan() {
	}

	@Override
	public void insecureScan() {
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public Long sendMessage(String message) {
		// Nothing is sent, and the caller gets null rather than a Long.
		return null;
	}

	@Override
	public boolean alreadyDiscoverable() {
		return false;
	}

	@Override
	public String getName() {
		// null, not an empty string, as with the address and the opponent's name and address.
		return null;
	}

	@Override
	public String getAddress() {
		return null;
	}

	@Override
	public void makeDiscoverable() {
	}

	@Override
	public void setCallbackEnabled(Callback<Object> callback) {
	}

	@Override
	public void setDeviceFoundCallback(Callback<Object> callback) {
	}

	@Override
	public void setDiscoveryEndedCallback(Callback<Object> callback) {
	}

	@Override
	public void setCallbackConnected(Callback<Object> callback) {
	}

	@Override
	public void setCallbackMessage(Callback<Object> callback) {
	}

	@Override
	public String getOpponentName() {
		return null;
	}

	@Override
	public String getOpponentAddress() {
		return null;
	}

	@Override
	public void doDeviceClicked(String address) {
	}

	@Override
	public void close() {
	}

	@Override
	public int getStatus() {
		// STATE_NONE comes from IBluetooth; it never changes, since start and close do nothing.
		return STATE_NONE;
	}

	@Override
	public ArrayList<BluetoothDevice> getPairedDevices() {
		// A new empty list on each call, so changes a caller makes to it affect no later call.
		return new ArrayList<BluetoothDevice>();
	}
}
