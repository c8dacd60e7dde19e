package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

/**
 * Representation of the reply from an authentication web service request.
 * @version 3.6.6
 */
class AuthenticationReply {
	/**
	 * Did the login credentials check out.
	 */
	boolean credentialsCorrect;
	
	/**
	 * Did the IP check out?
	 */
	boolean ipCorrect;

	/**
	 * Has the account expired.
	 */		
	boolean accountExpired;
	
	/**
	 * The session ID.
	 * A simple String value.
	 */
	String sessionID;
	
	/**
	 * The account type
	 */
	byte type;

	/**
	 * Constructs an empty instance of the class.
	 * All data fields set to restrictive values.
	 */
	AuthenticationReply() {
		// The account type stays 0, which none of the type checks in Authenticated treat as any
		// account kind.
		sessionID = null;
		credentialsCorrect = false;
		ipCorrect = false;
		accountExpired = false;
	}

	/**
	 * Creates an instance of <code>AuthenticationReply</code> given a <code>SoapObject</code>.
	 * @param rcvData The <b>AuthenticationResponse</b> <code>SoapObject</code>.
	 * @throws InvalidResponseException Invalid contents in <code>SoapObject</code>.
	 *
	 */	
	AuthenticationReply(SoapObject rcvData) throws InvalidResponseException {
		sessionID = null;
		try {
			// get values of fields
			credentialsCorrect = Boolean.valueOf(
				rcvData.getProperty("userValidated").toString()).booleanValue();
			// When credentials fail the other fields are not read and stay false or 0.
			if (credentialsCorrect) {
				ipCorrect = Boolean.valueOf(
					rcvData.getProperty("ipValidated").toString()).booleanValue();
				accountExpired = Boolean.valueOf(
					rcvData.getProperty("accountExpired").toString()).booleanValue();
				// A non-numeric or out-of-byte-range type throws and is reported as
				// InvalidResponseException.
				type = Byte.parseByte(rcvData.getProperty("accountType").toString()); 
			}
			// only get session ID if authenticated
			if (credentialsCorrect && ipCorrect && (!accountExpired)) {
				sessionID = rcvData.getProperty("sessionID").toString();	
			}
		} catch (Exception exp) {
			throw new InvalidResponseException(exp);
		}
	}
		
	/**
	 * Returns the account type
	 * @return Account type.
	 */
	public byte getAccountType() {
		return type;
	}

	/**
	 * Returns whether the account has expired
	 * @return <code>true</code> if the account has expired, <code>false</code>
	 * otherwise.
	 */
	public boolean hasExpired() {
		return accountExpired;
	}

	/**
	 * Returns whether username/password pair is correct
	 * @return <code>true</code> if username/password pair is correct,
	 * <code>false</code> otherwise.
	 */
	public boolean usernamePasswordCorrect() {
		return credentialsCorrect;
	}
	
	/**
	 * Returns whether IP address is correct.
	 * @return <code>true</code> if IP is correct, <code>false</code>
	 * otherwise.
	 */
	public boolean iPCorrect() {
		return ipCorrect;
	}

	/**
	 * Returns whether username/password and IP pair are all correct.
	 * @return <code>true</code> if username and IP pair correct, false otherwise.
	 */
	public boolean usernamePasswordIPCorrect() {
		// Ignores expiry; hasExpired must be checked separately.
		return credentialsCorrect && ipCorrect;
	}
	
	/**
	 * Returns the session ID.
	 * @return The session Id as a string.
	 */
	public String getSessionID() {
		return sessionID;
	}
	
}
