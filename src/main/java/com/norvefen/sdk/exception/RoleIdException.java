/*
 * Checked exception for a null or empty role id.
 */
package com.norvefen.sdk.exception;

public class RoleIdException extends Exception {
	private static final long serialVersionUID = 1L;

	public RoleIdException(String message) {
		super(message);
	}
}
