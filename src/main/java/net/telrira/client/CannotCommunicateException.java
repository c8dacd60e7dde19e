package net.telrira.client;

	/** 
 * This is the exception thrown when the {@link ClientConfiguration#authenticate authenticate} or 
 * {@link ClientConfiguration#checkToken checkToken} calls fail to contact or get a response from 
 * any Athens Authority Server listed in the configuration file
 */

public class CannotCommunicateException extends BaseException
{
	/**
	 * Stays null unless built from a server fault code and message.
	 */
	private String srvErrCode = null;
	/**
	 * Default constructor, containing the message:<br>
	 * Cannot communicate with Athens Authority Server
	 */
	CannotCommunicateException()
	{ 
		super("Cannot communicate with Athens Authority Server"); 
	}

	CannotCommunicateException(String s)
	{
		super(s);
	}

	CannotCommunicateException(Throwable t)
	{
		super(t);
	}

	CannotCommunicateException(String s, Throwable t)
	{
		super(s, t);
	}

	/**
	 * Two strings mean code then message, unlike the (String, Throwable) form which takes a
	 * message and cause.
	 */
	CannotCommunicateException(String code, String msg)
	{
		super(msg);
		this.srvErrCode = code;
	}
	
	/**
	 * If this exception represents an error from the server, this will return the fault code
	 * from the server.
	 */
	public String getServerErrorCode()
	{
		return srvErrCode;
	}
}
