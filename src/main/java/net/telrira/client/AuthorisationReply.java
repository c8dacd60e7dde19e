/*
 * Turns an authorise SOAP reply into one access flag per requested resource, kept in the order of
 * the caller's resources array, so canAccess takes an index into that array.
 */
package net.telrira.client;

import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class AuthorisationReply
{
	private boolean checks[];
	
	AuthorisationReply(SoapObject rcvData, String resources[]) throws InvalidResponseException
	{
		// Any failure while reading the reply, such as a missing property or a wrong element type,
		// is rethrown as InvalidResponseException.
		try
		{
			checks = new boolean[resources.length];
			Vector authRes = (Vector)rcvData.getProperty("resources");
			
			for(int i = 0; i < resources.length; i++)
			{
				Iterator it = authRes.iterator();
				boolean resourceFound = false;
				
				while(it.hasNext() && ! resourceFound)
				{
					SoapObject resElem = (SoapObject)it.next();
					
					// A resource is granted only by an entry whose resourceID matches and whose
					// authGranted reads true; for example, resources {"a","b"} with entries a=true
					// and b=false give {true,false}.
					if(resElem.getProperty("resourceID").toString().equals(resources[i])
					&& Boolean.valueOf(resElem.getProperty("authGranted").toString()).booleanValue())
					{
						checks[i] = true;
						resourceFound = true;
					}
				}
				
				if( ! resourceFound) checks[i] = false;
			}
		}
		catch(Exception exp) { throw new InvalidResponseException(exp); }
	}
	
	public boolean canAccess(int resource)
		{ return checks[resource]; }
}
