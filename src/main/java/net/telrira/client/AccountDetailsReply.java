package net.telrira.client;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * Class representation of AccountDetails reply.
 */
/*
 * value is either single String or vector of Strings.
 */
class AccountDetailsReply {

	/**
	 * Hashtable representing the profile. The keys are profileIds. The values
	 * are <tt>Vectors</tt> of values.
	 */
	private Hashtable details;

	/**
	 * Creates an instance of <code>AccountDetailsReply</code> given a response
	 * from the server.
	 * 
	 * @param rcvData
	 *            The <b>AccountDetailsResponse</b> <code>SoapObject</code>.
	 * 
	 * @throws InvalidResponseException
	 *             rcvData does not conform to specification.
	 */
	public AccountDetailsReply(SoapObject rcvData) throws InvalidResponseException {
		// NB. values not yet checked as we are checking exception anyway
		try {
			// A missing personalProfile property gives a null here, which fails and is reported as
			// InvalidResponseException.
			Vector perProfile = (Vector) rcvData.getProperty("personalProfile");
			details = new Hashtable(perProfile.size());
			Iterator it = perProfile.iterator();
			SoapObject profEntry;
			// Shared scratch vector; each single value is cloned into the table before it is
			// cleared, so entries never alias each other.
			Vector perProfVals = new Vector();
			// add to hashtable as we go
			while (it.hasNext()) {
				profEntry = (SoapObject) it.next();
				if (!(profEntry.getProperty("value") instanceof Vector)) {
					// single entry vector
					perProfVals.add(profEntry.getProperty("value"));
					// A duplicate profileId overwrites the earlier entry.
					details.put(profEntry.getProperty("profileId").toString(), perProfVals.clone());
					// clear the vector for re-use
					perProfVals.clear();
				} else {
					// entry is a vector of strings
					// no need to do clone, vector will not be reused
					details.put(profEntry.getProperty("profileId").toString(), profEntry.getProperty("value"));
				}
			}
		} catch (Exception exp) {
			throw new InvalidResponseException(exp);
		}

	}

	/**
	 * Always returns a Vector, even for single-valued entries.
	 */
	public Vector getProfile(String profileID) {
		// null if the profile ID was not in the reply
		return (Vector) details.get(profileID);
	}
}
