/*
 * Base for the client's checked exceptions. It attaches a cause with initCause where the runtime
 * supports it, and otherwise adds the cause's message to its own.
 */
package net.telrira.client;

abstract class BaseException extends Exception
{
	private String msg = null;
	private boolean hasStack = false;

	BaseException(Throwable t)
	{
		super(t.getMessage());
		if ( !Util.isPreJDK14())
		{
			initCause(t);
		}
	}

	BaseException(String s, Throwable t)
	{
		super(s);
		appendStack(t);
	}

	BaseException(String s)
	{
		super(s);
	}

	public String getMessage()
	{
		return msg == null ? super.getMessage() : msg;
	}

	void setMessage(String s)
	{
		msg = s;
	}

	void appendStack(Throwable t)
	{
		// Only the first appended cause is used; any later call returns at once.
		if(hasStack) return;
		
		if(Util.isPreJDK14())
		{
			setMessage(getMessage() + ": " + t.getMessage());
		} else
		{
			initCause(t);
		}
		hasStack = true;
	}
}
