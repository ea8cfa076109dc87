/*
 * A checked exception, built with or without a message, with serialVersionUID fixed at 1.
 */
package com.lordalin.chinchon.utils;

public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String message) {
		super(message);
	}
}
