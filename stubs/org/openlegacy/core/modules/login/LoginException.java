/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a failed login.
 */
package org.openlegacy.core.modules.login;

public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
