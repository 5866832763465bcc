/*
 * Checked exception for a null or empty server id.
 */
package com.norvefen.sdk.exception;

public class ServerIdException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerIdException(String message) {
		super(message);
	}
}
