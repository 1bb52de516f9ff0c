/*
 * LoginException subtype built from a message alone, adding no state of its own.
 */
package com.obnelor.plugins.management.exceptions;

import org.openlegacy.core.modules.login.LoginException;

public class UserNotFoundException extends LoginException {

	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message) {
		super(message);
	}


}
