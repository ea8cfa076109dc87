/*
 * Plain holder of a Bluetooth device's public name and address.
 */
package com.lordalin.chinchon.model;

public class BluetoothDevice {

	public String name;
	public String address;

	public BluetoothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}
}
