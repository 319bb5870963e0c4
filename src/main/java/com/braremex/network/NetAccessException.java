/*
 * Checked exception that HttpDataConnector throws, carrying a message and the underlying cause.
 */
package com.braremex.network;

public class NetAccessException extends Exception {

	/**
	 * 此类的serialVersionUID
	 */ 
	private static final long serialVersionUID = 4408084842768498761L;

	public NetAccessException(String message, Throwable cause) {
		super(message,cause);
	}
}
