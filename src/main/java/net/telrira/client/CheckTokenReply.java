/*
 * Fills the authentication reply fields from a checkToken SOAP reply.
 */
package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

class CheckTokenReply extends AuthenticationReply
{
	CheckTokenReply(SoapObject rcvData) throws InvalidResponseException
	{
		try
		{
			credentialsCorrect = Boolean.valueOf(rcvData.getProperty("tokenValidated").toString()).booleanValue();

			// Account type and session ID are read only for a validated token, and a valid token
			// counts as unexpired and coming from the correct IP address.
			if(credentialsCorrect)
			{
				type = Byte.parseByte(rcvData.getProperty("accountType").toString());
				sessionID = rcvData.getProperty("sessionID").toString();
				accountExpired = false;
				ipCorrect = true;
			}
		}
		catch(Exception exp) { throw new InvalidResponseException(exp); }
	}
}
