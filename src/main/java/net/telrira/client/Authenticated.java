package net.telrira.client;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * Instances of this class used to represent a logged-in user.
 * <p>
 * This class contains methods to query the profile of the logged-in user. The
 * actual communication with the web service is carried out by other classes.
 * 
 * @version 3.6.6
 * @see ClientConfiguration
 */
public class Authenticated {

	/**
	 * The logger
	 */
	private static Log log = LogFactory.getLog(Authenticated.class);

	/**
	 * Account type codes from the authentication reply; values below 6 and above 0 are treated as
	 * administrator accounts.
	 */
	private final static byte PERSONAL_ACCOUNT_TYPE = 6;

	private final static byte ACCESS_ACCOUNT_TYPE = 7;

	private final static byte SELFREG_ACCOUNT_TYPE = 8;

	private String[] resources;

	private boolean[] canAccess;

	private boolean detailsFetched;

	private boolean triedToFetchDetails;

	private boolean groupsFetched;

	private boolean triedToFetchGroups;

	private String[] groups;

	private String department;

	private String organisationName;

	private String organisationNum;

	private String siteEmail;

	private String username;

	private String persistentUID;

	private String ipAddress;

	private HttpsTransport transport;

	private String sessionID;

	/**
	 * The standard connection timeout in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 60000;

	private Profile profile;

	private byte accType;

	private static final String ATH_PER_NS = "urn:telrira.net:athPerson:1.0:";

	private static final String ATH_ORG_NS = "urn:telrira.net:athOrganisation:1.0:";

	/**
	 * Creates an instance of <code>Authenticated</code> associated with a user
	 * who has logged in. The constructor is <i>package private</i> as
	 * authenticated instances of the class are intended to be created only by a
	 * call to the <code>authenticate</code> method of an instance of the
	 * <code>ClientConfiguration</code> class.
	 * 
	 * @param ht
	 *            The transport representing the SOAP connection.
	 * @param authNReply
	 *            The reply to the authentication request.
	 * @param authZReply
	 *            The reply to the authorisation request, or <code>null</code>.
	 * @param resources
	 *            The resources that were requested for the user.
	 * @param username
	 *            The user's username.
	 * @param ipAddress
	 *            The IP address of the requesting host
	 * @throws AccountExpiredException
	 *             Account is expired.
	 * @throws WrongIPAddressException
	 *             Incorrect username/IP address.
	 * @throws NoResourceAccessException
	 *             If details do not specify a resource that can be accessed.
	 * @throws IncorrectCredentialsException
	 *             If authentication unsuccessful
	 */
	Authenticated(HttpsTransport ht, AuthenticationReply authNReply, AuthorisationReply authZReply, String[] resources, String username, String ipAddress) throws AccountExpiredException, WrongIPAddressException, NoResourceAccessException, IncorrectCredentialsException {
		super();

		log.debug("Created authenticated session for user " + username + " (" + ipAddress + ")");

		transport = ht;
		profile = new Profile(ht, authNReply.getSessionID());
		detailsFetched = false;
		triedToFetchDetails = false;
		groupsFetched = false;
		triedToFetchGroups = false;
		// Only the length is taken here; names are copied in getAuthorisationInfo, so the array is
		// not shared with the caller.
		this.resources = resources == null ? new String[0] : new String[resources.length];
		canAccess = new boolean[this.resources.length];
		// Null unless credentials, IP and expiry all passed, but those checks below throw first in
		// that case.
		sessionID = authNReply.getSessionID();

		// Checked in this order: expiry, then credentials, then IP; the first failing check
		// decides the exception.
		if (authNReply.hasExpired()) {
			throw new AccountExpiredException();
		}
		if (!authNReply.usernamePasswordCorrect()) {
			throw new IncorrectCredentialsException();
		}
		if (!authNReply.iPCorrect()) {
			throw new WrongIPAddressException();
		}

		// getAuthorisationInfo throws an exception if no requested resource
		// can be accessed
		getAuthorisationInfo(authZReply, resources);
		this.username = username;
		this.ipAddress = ipAddress;
		accType = authNReply.getAccountType();

		// fetched only when required
		groups = null;
		department = null;
		organisationName = null;
		organisationNum = null;
		siteEmail = null;
	}

	/**
	 * Takes the authorisation information returned by a call to
	 * <code>authenticate</code> and sets the fields rather than spending a
	 * whole code block in the constructor to do this.
	 */
	private void getAuthorisationInfo(AuthorisationReply authZReply, String[] resources) throws NoResourceAccessException {

		// get can access list
		if ((resources != null) && (resources.length > 0)) {
			boolean oneResource = false;
			for (int loop = 0; loop < resources.length; loop++) {
				this.resources[loop] = resources[loop];
				// The reply is indexed by position, so it must be in the same order as the
				// requested resources; a null reply denies all.
				canAccess[loop] = (authZReply == null ? false : authZReply.canAccess(loop));
				log.debug("Can access '" + resources[loop] + "': " + canAccess[loop]);
				if (!oneResource && canAccess[loop]) {
					oneResource = true;
				}
			}
			// Thrown only when at least one resource was asked for and none is allowed.
			if (!oneResource) {
				throw new NoResourceAccessException();
			}
		}

		// no resources to check, check not required

	}

	/**
	 * Returns whether the given resource can be accessed. See
	 * <code>canAccess(String)</code> for details.
	 * 
	 * @param resourceIdx
	 *            The resource's index number, where the first resource in the
	 *            list of resources returned when calling
	 *            <code>authenticate</code> has index 0.
	 * @return See <code>canAccess(String)</code> for details.
	 * @see ClientConfiguration#authenticate(String, String, String, String[])
	 */
	public boolean getCanAccess(int resourceIdx) {

		log.info("getCanAccess: resourceIdx " + resourceIdx);

		// return false if number is invalid
		if ((resourceIdx < 0) || (resourceIdx >= resources.length)) {
			// Out-of-range indexes give false rather than an exception.
			return false;
		}

		return canAccess[resourceIdx];
	}

	/**
	 * Returns whether the given resource can be accessed. Whether access is
	 * allowed or not is specified as part of the service licence. If the
	 * resource was not specified when calling <code>authenticate</code>, this
	 * method returns <code>false</code>.
	 * 
	 * @param resource
	 *            The resource name for which to check permission.
	 * @return whether or not the resource can be accessed if it was specified
	 *         when calling the <code>authenticate</code> method.
	 * @see ClientConfiguration#authenticate(String, String, String, String[])
	 */
	public boolean getCanAccess(String resource) {

		log.info("getCanAcess: resource '" + resource + "'");

		for (int loop = 0; loop < resources.length; loop++) {
			// Exact, case-sensitive match; a null resource never matches; the first duplicate name
			// wins.
			if (resources[loop].equals(resource)) {
				return canAccess[loop];
			}
		}

		// resource not found
		return false;
	}

	/**
	 * Returns whether or not this is a Personal account. This particular
	 * request will never cause a query to the <b>AccountDetails</b> web
	 * service, and thus should not cause an exception.
	 * 
	 * @return <code>true</code> if user is a Personal Athens account.
	 */
	public boolean getIsPersonal() {

		log.info("getIsPersonal");

		return accType == PERSONAL_ACCOUNT_TYPE;
	}

	/**
	 * Returns whether or not this an ordinary Athens account. This particular
	 * request will never cause a query to the <b>AccountDetails</b> web
	 * service, and thus should not cause an exception.
	 * 
	 * @return <code>true</code> if user is an Athens user account.
	 */
	public boolean getIsAccess() {

		log.info("getIsAccess");

		return accType == ACCESS_ACCOUNT_TYPE;
	}

	/**
	 * Returns whether or not this is a self-registration account. This
	 * particular request will never cause a query to the <b>AccountDetails</b>
	 * web service, and thus should not cause an exception.
	 * 
	 * @return <code>true</code> if user is a self-registration account.
	 */
	public boolean getIsSelfRegistration() {

		log.info("getIsSelfRegistration");

		return accType == SELFREG_ACCOUNT_TYPE;
	}

	/**
	 * Returns whether or not this a user account. This particular request will
	 * never cause a query to the <b>AccountDetails</b> web service, and thus
	 * should not cause an exception.
	 * 
	 * @return <code>true</code> if user is a user account (Personal or
	 *         Athens).
	 */
	public boolean getIsUser() {

		log.info("getIsUser");

		return (accType == ACCESS_ACCOUNT_TYPE) || (accType == PERSONAL_ACCOUNT_TYPE);
	}

	/**
	 * Returns whether or not this a administrator account. This particular
	 * request will never cause a query to the <b>AccountDetails</b> web
	 * service, and thus should not cause an exception.
	 * 
	 * @return <code>true</code> if user is an administrator account.
	 */
	public boolean getIsAdmin() {

		log.info("getIsAdmin");

		// Codes 1 to 5 are admin; 0 and negatives are not.
		return (accType < PERSONAL_ACCOUNT_TYPE) && (accType > 0);
	}

	/**
	 * Returns the username of the user associated with this class. This
	 * particular request will never cause a query to the <b>AccountDetails</b>
	 * web service, and thus should not cause an exception.
	 * 
	 * @return A <code>String</code> containing the username associated with
	 *         the user associated with this class.
	 */
	public String getUsername() {

		log.info("getUsername");

		return username;
	}

	/**
	 * Returns the persistent UID. If the persistent UID field does not exist
	 * for the profile for this user, null is returned.
	 * 
	 * @return A <code>String</code> containing the persistent UID or null if
	 *         there is no persistent UID field.
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String getPersistentUID() throws CannotCommunicateException {

		log.info("getPersistentUID");

		fetchDetails();
		return persistentUID;
	}

	/**
	 * Returns the site code of the user. No information is fetched from the
	 * server; it simply returns the first 3 chars of the username.
	 * 
	 * @return A <code>String</code> containing the site code.
	 */
	public String getSiteCode() {

		log.info("getSiteCode");

		// Throws if the username is shorter than three characters.
		return username.substring(0, 3);
	}

	/**
	 * Returns the department. If the department field does not exist for the
	 * profile for this user, null is returned.
	 * 
	 * @return A <code>String</code> containing the department or null if
	 *         there is no department field.
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */

	public String getDepartment() throws CannotCommunicateException {

		log.info("getDepartment");

		fetchDetails();
		return department;
	}

	/**
	 * Returns the organisation number of the organisation to which the user
	 * belongs. If the organisation number field does not exist for the profile
	 * for this user, null is returned.
	 * 
	 * @return A <code>String</code> representation of the organisation number
	 *         or null if there is no organisation number field
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String getInstitution() throws CannotCommunicateException {

		log.info("getInstitution");

		fetchDetails();
		return getOrganisationNum();
	}

	/**
	 * Returns the organisation number of the organisation to which the user
	 * belongs. If the organisation number field does not exist for the profile
	 * for this user, null is returned.
	 * 
	 * @return A <code>String</code> representation of the organisation number
	 *         or null if there is no organisation number field
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String getOrganisationNum() throws CannotCommunicateException {

		log.info("getOrganisationNum");

		fetchDetails();
		return organisationNum;
	}

	/**
	 * Returns the organisation name of the organisation to which the user
	 * belongs. If the organisation name field does not exist for the profile
	 * for this user, null is returned.
	 * 
	 * @return A <code>String</code> containing the organisation name or null
	 *         if there is no organisation name field
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String getOrganisationName() throws CannotCommunicateException {

		log.info("getOrganisationName");

		fetchDetails();
		return organisationName;
	}

	/**
	 * Returns the site e-mail address of the organisation to which the user
	 * belongs. If the email address field does not exist for the profile for
	 * this user, null is returned.
	 * 
	 * @return The E-mail address of the users site account or null if there is
	 *         no email address field
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String getSiteEmail() throws CannotCommunicateException {

		log.info("getSiteEmail");

		fetchDetails();
		return siteEmail;
	}

	/**
	 * Returns an array of groups associated with the user.
	 * 
	 * @return A <code>String[]</code> containing the groups of the user or
	 *         null if the groups are not available.
	 * @throws CannotCommunicateException
	 *             Thrown if a communication or transport failure occurs.
	 */
	public String[] getGroups() throws CannotCommunicateException {

		log.info("getGroups");

		fetchGroups();
		if (groups == null) {
			return null;
		}
		// always return complete copy for security reasons
		String list[] = new String[groups.length];
		System.arraycopy(groups, 0, list, 0, groups.length);
		return list;
	}

	/**
	 * Performs the actual check to the <b>AccountDetails</b> web service. If
	 * information has already been cached from a previous call, no connection
	 * is initiated. However, if a previous attempt to fetch the information
	 * was unsuccessful, an exception is thrown instead of trying again.
	 * 
	 * @throws CannotCommunicateException
	 *             cannot determine the information --- caller should return to
	 *             client error.
	 */
	private void fetchDetails() throws CannotCommunicateException {

		// synchronized so that it can be called multi-threaded
		synchronized (this) {
			if (detailsFetched) {
				log.debug("Using cached profile");

				// can just return data if in cache
				return;
			}

			log.info("Fetching profile for: " + username);

			// A failed attempt is never retried; every later call throws without contacting the
			// server.
			if (triedToFetchDetails) {
				log.error("Already fetched profile for: " + username);

				// cannot attempt further connection and value is not in cache
				throw new CannotCommunicateException();
			}

			// is true after this point
			triedToFetchDetails = true;

			AccountDetailsReply reply;

			try {
				AccountDetailsRequest request;

				request = new AccountDetailsRequest(new String[] { ATH_PER_NS + "department", ATH_ORG_NS + "name", ATH_ORG_NS + "identifier", ATH_PER_NS + "adminEmail", ATH_PER_NS + "persistentUID" });

				request.setSessionID(sessionID);

				request.send(transport, CONNECT_TIMEOUT);

				// parse response
				reply = new AccountDetailsReply((SoapObject) request.getResult());

			} catch (ClassCastException e) {
				// caller should throw server error
				throw new CannotCommunicateException("Server returned unexpected type");
			} catch (CannotCommunicateException e) {
				// already logged at lower level
				department = null;
				throw e;
			} catch (InvalidResponseException e) {
				throw new CannotCommunicateException(e);
			}

			// take the first value of each profile entry
			department = reply.getProfile(ATH_PER_NS + "department") == null ? null : reply.getProfile(ATH_PER_NS + "department").elementAt(0).toString();
			organisationName = reply.getProfile(ATH_ORG_NS + "name") == null ? null : reply.getProfile(ATH_ORG_NS + "name").elementAt(0).toString();
			organisationNum = reply.getProfile(ATH_ORG_NS + "identifier") == null ? null : reply.getProfile(ATH_ORG_NS + "identifier").elementAt(0).toString();
			persistentUID = reply.getProfile(ATH_PER_NS + "persistentUID") == null ? null : reply.getProfile(ATH_PER_NS + "persistentUID").elementAt(0).toString();
			siteEmail = reply.getProfile(ATH_PER_NS + "adminEmail") == null ? null : reply.getProfile(ATH_PER_NS + "adminEmail").elementAt(0).toString();

			// set at end of this block so that detailsFetched can never
			// appear set without the contents being set.
			detailsFetched = true;
		}
	}

	/**
	 * Performs the actual check to the <b>AccountGroups</b> web service. If
	 * information has already been cached from a previous call, no connection
	 * is initiated.
	 * 
	 * @throws CannotCommunicateException
	 *             cannot determine the information --- caller should return to
	 *             client error.
	 */
	private void fetchGroups() throws CannotCommunicateException {

		// synchronized so that it can be called multi-threaded
		synchronized (this) {
			if (groupsFetched) {
				log.debug("Using cached groups");

				// can just return data if in cache
				return;
			}

			log.info("Fetching groups for: " + username);

			// As with details, a single failed fetch blocks all further attempts.
			if (triedToFetchGroups) {
				log.error("Already fetched groups for: " + username);

				// cannot attempt further connection and value is not in cache
				throw new CannotCommunicateException();
			}

			// is true after this point
			triedToFetchGroups = true;

			// else not in cache, so have to actually do work
			try {
				AccountGroupsRequest request;
				AccountGroupsReply reply;

				request = new AccountGroupsRequest();
				request.setSessionID(sessionID);

				request.send(transport, CONNECT_TIMEOUT);

				// parse response
				reply = new AccountGroupsReply((SoapObject) request.getResult());

				// An empty array means no groups; null only appears after a failure.
				groups = reply.getGroups();

			} catch (ClassCastException e) {
				// caller should throw server error
				throw new CannotCommunicateException("Server returned unexpected type");
			} catch (CannotCommunicateException e) {
				// already logged at lower level
				groups = null;
				throw e;
			} catch (InvalidResponseException e) {
				groups = null;
				throw new CannotCommunicateException(e);
			}

			// set at end of this block so that groupsFetched can never
			// appear set without the contents being set.
			groupsFetched = true;
		}
	}

	/**
	 * Used to notify the service of accesses a user has made.
	 * <p>
	 * Only the resources that a user has permission to access will be logged.
	 * 
	 * @param resources
	 *            The resources that the user has accessed. This must be one or
	 *            more of the strings that were in the array supplied when an
	 *            authentication call was made.
	 */
	public void log(String[] resources) {

		log.info("log: " + resources.length + " resources");

		// keep track of resources that may be logged
		Vector newResources = new Vector(resources.length);

		// search through for valid resources
		for (int loop1 = 0; loop1 < resources.length; loop1++) {
			// Only the first matching requested resource is considered for each name.
			for (int loop2 = 0; loop2 < this.resources.length; loop2++) {
				if (this.resources[loop2].equals(resources[loop1])) {
					if (canAccess[loop2]) {
						// Names the user asked for but cannot access, or never requested, are
						// silently dropped.
						newResources.addElement(resources[loop1]);
					}
					// end of for, resource found
					break;
				}
			}
		}

		// No request is sent when nothing valid remains; send failures are ignored.
		if (newResources.size() > 0) {
			LogStatsRequest request = new LogStatsRequest(username, ipAddress, newResources);
			try {
				// don't really need the reply
				request.send(transport, CONNECT_TIMEOUT);
			} catch (Exception e) {
				// don't worry, it's just stats
			}
		}

	}

	/**
	 * Reads specific personal profile entries. The <code>ProfileEntry</code>
	 * object must be used so that the calling method can determine if the
	 * entry is defined (i.e. it exists in the profile) or if it is not defined.
	 * 
	 * @param keys
	 *            A <code>String[]</code> consisting of the keys for the
	 *            profile entries required.
	 * @return A <code>ProfileEntry[]</code> containing the values of the
	 *         profile entries indicated by <code>keys</code>.
	 * @throws CannotCommunicateException
	 *             Cannot communicate with the server.
	 */
	public ProfileEntry[] readPersonalProfile(String[] keys) throws CannotCommunicateException {

		AccountDetailsReply reply;
		AccountDetailsRequest request = new AccountDetailsRequest(keys);

		log.info("readPersonalProfile: " + keys.length + " keys");

		request.setSessionID(sessionID);
		// Communication failures propagate directly, unlike parse failures below.
		request.send(transport, CONNECT_TIMEOUT);
		try {
			reply = new AccountDetailsReply((SoapObject) request.getResult());

			ProfileEntry[] ret = new ProfileEntry[keys.length];

			for (int loop = 0; loop < keys.length; loop++) {
				// A key absent from the reply gives a ProfileEntry with a null value.
				ret[loop] = new ProfileEntry(keys[loop], reply.getProfile(keys[loop]));
			}

			return ret;
		} catch (ClassCastException e) {
			throw new CannotCommunicateException("Server returned unexpected type");
		} catch (InvalidResponseException e) {
			throw new CannotCommunicateException(e);
		}
	}

	/**
	 * Reads a profile entry.
	 * 
	 * @param resource
	 *            The resource from which profile information is required.
	 * @param name
	 *            The name of the profile entry.
	 * @return The profile value.
	 * @throws CannotCommunicateException
	 *             The resource cannot be accessed or the server cannot be
	 *             contacted.
	 */
	public String readProfile(String resource, String name) throws CannotCommunicateException {

		log.info("readProfile: resource '" + resource + "'; name '" + name + "'");

		// check if resource can be accessed
		if (getCanAccess(resource) == false) {
			throw new CannotCommunicateException("User cannot access resource: " + resource);
		}

		// Make call to server to get value
		ResourceProfileEntry prof[] = profile.read(new ResourceProfileID[] { new ResourceProfileID(resource, name) });

		return prof[0].getValue();
	}

	/**
	 * Reads specific profile entries.
	 * 
	 * @param profileIDs
	 *            A <code>ResourceProfileID[]</code> consisting of the IDs for
	 *            the profile entries required. These contain the resource ID
	 *            and the profile name.
	 * @return A <code>ResourceProfileEntry[]</code> containing the values of
	 *         the profile entries indicated by <code>profileIDs</code>.
	 * @throws CannotCommunicateException
	 *             A resource cannot be accessed or the server cannot be
	 *             contacted.
	 */
	public ResourceProfileEntry[] readProfile(ResourceProfileID[] profileIDs) throws CannotCommunicateException {

		log.info("readProfile: " + profileIDs.length + " profileIDs");

		// check if each resource can be accessed
		for (int loop = 0; loop < profileIDs.length; loop++) {
			if (getCanAccess(profileIDs[loop].getResourceID()) == false) {
				throw new CannotCommunicateException("User cannot access resource: " + profileIDs[loop].getResourceID());
			}
		}

		// Make call to server to get value
		return profile.read(profileIDs);
	}

	/**
	 * Writes a profile entry.
	 * 
	 * @param resource
	 *            The resource which profile information is to be set.
	 * @param name
	 *            The name of the profile entry.
	 * @param value
	 *            The profile value.
	 * @throws CannotCommunicateException
	 *             The resource cannot be accessed or the server cannot be
	 *             contacted.
	 */
	public void writeProfile(String resource, String name, String value) throws CannotCommunicateException {

		log.info("writeProfile: resource '" + resource + "'; name '" + name + "'; value '" + value + "'");

		// check if resource can be accessed
		if (getCanAccess(resource) == false) {
			throw new CannotCommunicateException("User cannot access resource: " + resource);
		}

		// Make call to server to set value
		profile.write(new ResourceProfileEntry[] { new ResourceProfileEntry(resource, name, value) });
	}

	/**
	 * Writes profile entries.
	 * 
	 * @param entries
	 *            The values to be set as specified by
	 *            <code>ResourceProfileEntry[]</code>.
	 * @throws CannotCommunicateException
	 *             A resource cannot be accessed or the server cannot be
	 *             contacted.
	 */
	public void writeProfile(ResourceProfileEntry[] entries) throws CannotCommunicateException {

		log.info("writeProfile: " + entries.length + " entries");

		// check if each resource can be accessed
		for (int loop = 0; loop < entries.length; loop++) {
			if (getCanAccess(entries[loop].getResourceID()) == false) {
				throw new CannotCommunicateException("User cannot access resource: " + entries[loop].getResourceID());
			}
		}

		// Make call to server to set values
		profile.write(entries);
	}

	/**
	 * Returns an AuthToken for this session.
	 * 
	 * @return An authToken representing the client.
	 * @throws CannotCommunicateException
	 *             Cannot communicate with the server.
	 */
	public String getAuthToken() throws CannotCommunicateException {

		log.info("getAuthToken");

		AuthTokenRequest t = new AuthTokenRequest();
		// must have the sessionID
		t.setSessionID(sessionID);
		t.send(transport, CONNECT_TIMEOUT);

		try {
			return (String) t.getResult();
		} catch (ClassCastException e) {
			throw new CannotCommunicateException("Server returned unexpected type");
		}
	}

	/**
	 * Returns a TransferToken for the given DSP.
	 * 
	 * @param dspId
	 *            The dspId of the service you want to access.
	 * @return A transfertoken.
	 * @throws CannotCommunicateException
	 *             Cannot communicate with the server.
	 * @throws PermissionDeniedException
	 *             The server reports the DSP ID as invalid.
	 */
	public String getTransferToken(String dspId) throws CannotCommunicateException, PermissionDeniedException {

		log.info("getTransferToken: dspId '" + dspId + "'");

		TransferTokenRequest t = new TransferTokenRequest(dspId);
		// must have the sessionID
		t.setSessionID(sessionID);
		try {
			t.send(transport, CONNECT_TIMEOUT);
			return (String) t.getResult();
		} catch (ClassCastException e) {
			throw new CannotCommunicateException("Server returned unexpected type");
		} catch (CannotCommunicateException e) {
			// Only this server error code is mapped to PermissionDeniedException; all other
			// failures pass through.
			if ((e.getServerErrorCode() != null) && (e.getServerErrorCode().equals("Client.InvalidDSPId"))) {
				throw new PermissionDeniedException();
			}
			throw e;
		}
	}

	/**
	 * Returns the expiry time for a token, decoded from the first four bytes
	 * of its base64 content.
	 * 
	 * @param token
	 *            The token which you want to know the expiry time of.
	 * @return The time the token is expired.
	 */
	public long getExpiryTime(String token) {

		// Skips the first character and decodes the next 18; a token shorter than 19 characters
		// throws.
		byte[] decoded = Base64.decode(token.substring(1, 19) + "==0");
		// First four bytes big-endian, e.g. 00 00 01 00 gives 256. The int result is
		// sign-extended, so a top byte of 0x80 or more gives a negative long.
		return ((decoded[0] & 0xff) << 24) | ((decoded[1] & 0xff) << 16) | ((decoded[2] & 0xff) << 8) | (decoded[3] & 0xff);
	}
}
