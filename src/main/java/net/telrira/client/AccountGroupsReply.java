package net.telrira.client;

import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * Class representation of <b>AccountGroups</b> reply.
 * 
 * @version 3.6.6
 */
class AccountGroupsReply {

	/**
	 * The groups the user belongs to.
	 */
	private String[] groups;

	/**
	 * Creates an instance of <code>AccountGroupsReply</code> given a response
	 * from the server.
	 * 
	 * @param rcvData
	 *            The <b>AccountGroupsResponse</b> <code>SoapObject</code>.
	 * 
	 * @throws InvalidResponseException
	 *             rcvData does not conform to specification.
	 */
	public AccountGroupsReply(SoapObject rcvData) throws InvalidResponseException {
		// NB. values not yet checked as we are checking exception anyway
		try {
			// A missing groupNames property means no groups, not an error.
			Vector groupNames = (Vector) rcvData.getProperty("groupNames");
			// if groupNames is null then the user belongs to no groups
			if (groupNames == null) {
				groupNames = new Vector(0);
			}
			// put array in correct format
			groups = new String[groupNames.size()];
			Iterator it = groupNames.iterator();
			int i = 0;
			while (it.hasNext()) {
				// A non-String element throws ClassCastException, which becomes
				// InvalidResponseException.
				groups[i] = (String) it.next();
				i++;
			}

		} catch (Exception exp) {
			throw new InvalidResponseException(exp);
		}

	}

	/**
	 * Returns the groups of a user.
	 * 
	 * @return A <code>String[]</code> that contains the groups the user
	 *         belongs to. Zero length array if there are no groups.
	 */
	public String[] getGroups() {
		return groups;
	}
}
