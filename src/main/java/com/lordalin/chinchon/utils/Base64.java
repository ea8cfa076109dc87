/*
 * Encodes with the JDK encoder and decodes by first rebuilding a canonical string, so the strict
 * JDK decoder can accept it. Any failure, including a null source, surfaces as
 * Base64DecoderException.
 */
package com.lordalin.chinchon.utils;

/**
 * Base64 with the standard alphabet and padding. Decoding ignores whitespace and also
 * accepts the URL-safe characters ('-' and '_') and missing padding.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String source) throws Base64DecoderException {
		if (source == null) {
			throw new Base64DecoderException("Nothing to decode");
		}

		// The extra 3 leaves room for the padding added back at the end.
		StringBuilder normalized = new StringBuilder(source.length() + 3);
		int padding = 0;
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			if (c == '=') {
				padding++;
				continue;
			}
			// Once an '=' has appeared, only whitespace or more '=' may follow.
			if (padding > 0) {
				throw new Base64DecoderException("Invalid character after padding at position " + i);
			}
			if (c == '-') {
				c = '+';
			} else if (c == '_') {
				c = '/';
			} else if (!isBase64Char(c)) {
				throw new Base64DecoderException("Invalid character '" + c + "' at position " + i);
			}
			normalized.append(c);
		}

		int remainder = normalized.length() % 4;
		// A remainder of 1 cannot hold a whole byte, and any padding given must match what the
		// length needs. With 6 characters the remainder is 2, so only 0 or 2 '=' pass.
		if (remainder == 1 || padding > 2 || (padding > 0 && padding != (4 - remainder) % 4)) {
			throw new Base64DecoderException("Invalid length of Base64 input");
		}
		// Padding is rebuilt here, so input without it decodes the same as padded input.
		while (normalized.length() % 4 != 0) {
			normalized.append('=');
		}

		try {
			return java.util.Base64.getDecoder().decode(normalized.toString());
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}

	private static boolean isBase64Char(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/';
	}
}
