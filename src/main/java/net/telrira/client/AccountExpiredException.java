package net.telrira.client;

/**
 * The exception thrown when a user's account has expired.
 * 
 * @version 3.6.6
 */
public class AccountExpiredException extends Exception {

	// package
	AccountExpiredException() {
		// Carries no message; the type alone signals expiry.
		super();
	}
}
