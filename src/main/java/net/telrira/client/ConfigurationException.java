/*
 * Reports configuration errors, with or without a cause. The bundle constructors put the bundle's
 * text for "line" and a line number in front of the message.
 */
package net.telrira.client;

import java.util.ResourceBundle;

	/** This exception is thrown by the {@link ClientConfiguration ClientConfiguration} class
 *
 */

public class ConfigurationException extends BaseException
{
	ConfigurationException(String msg)
	{
		super(msg);
	}

	ConfigurationException(Throwable cause)
	{
		super(cause);
	}

	ConfigurationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	ConfigurationException()
	{
		super("Cannot get resourcce bundle");
	}
	
	ConfigurationException(ResourceBundle bundle, int lineNo, String msg, Throwable cause)
	{
		super(makeMessage(bundle, lineNo, msg), cause);
	}

	ConfigurationException(ResourceBundle bundle, int lineNo, String msg)
	{
		super(makeMessage(bundle, lineNo, msg));
	}

	private static final String makeMessage(ResourceBundle bundle, int lineNo, String msg)
	{
		return bundle.getString("line") + " " + lineNo + ": " + msg;
	}
}
