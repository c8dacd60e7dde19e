package net.telrira.client;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ksoap2.serialization.SoapObject;

	/** This is the main class which contains the configuration information. 
	 * This class can read a configuration file or can a InputStream and a TrustedAuthorityServersKeyStore 
	 * and is the main class used to make calls to the Athens Authority Server.
	 * 
	 * @see #authenticate authenticate
	 * @see #checkToken checkToken
	 */
	
public class ClientConfiguration
{
	private static Log log = LogFactory.getLog(ClientConfiguration.class);
	/**
	 * Length limits checked before any request is sent; the username and password must each be 6
	 * to 20 characters.
	 */
	private static final int MAX_ACCOUNTS_USERNAME = 20;
	private static final int MIN_ACCOUNTS_USERNAME = 6;
	private static final int MAX_ACCOUNTS_PASSWORD = 20;
	private static final int MIN_ACCOUNTS_PASSWORD = 6;
	private static final int MAX_SSO_TOKEN_LENGTH = 255;
	/**
	 * Caps the IP address string length, not its format.
	 */
	private static final int MAX_IP_ADDRESS = 30;

	private ConnectionDetailsListFactory authorityServerFactory;
	private int connectTimeout;
	private String extraClientInfo = null;
	// This is used by the getServerInfo call, since it doesn't take parameters, so we need to try
	// and give it a good one.
	private HttpsTransport lastTransportUsed = null;

	static {
		log.debug("Java Agent 3.6.6/" + System.getProperty("os.name") + "[" + System.getProperty("os.version") + System.getProperty("os.arch") + "]");
	}
	
	/** This creates a {@link net.telrira.client.ClientConfiguration} class from different sources
	 * @param config InputStream of the configuration file to use
	 * @param keystore InputStream of the trusted certificates to use
	 * @throws net.telrira.client.ConfigurationException
	 * This constructor takes two {@link java.io.InputStream InputStream}s to construct the class.
	 * Mainly this method exists for applications where no file system is available.
	 */
	public ClientConfiguration(InputStream config, InputStream keystore)
		throws ConfigurationException
	{
		ConfigurationFile conf = new ConfigurationFile(config, keystore);
		
		initConfiguration(conf);
	}
	
	/** This loads a configuration file
	 * @param file A File containing the path to the configuration file
	 * @throws net.telrira.client.ConfigurationException
	 * This attempts to construct a ClientConfiguration object from a provided File.
	 * This will open the file and all the other associated files that it needs to contruct
	 * including the trusted certificates file
	 */
	public ClientConfiguration(File file)
		throws ConfigurationException
	{
		ConfigurationFile conf = new ConfigurationFile(file);

		initConfiguration(conf);
	}

	/** This loads a configuration file
	 * @param filename A String containing the path to the configuration file
	 * @throws net.telrira.client.ConfigurationException
	 * This attempts to construct a ClientConfiguration object from a provided path, passed
	 * to the Java io method of loading a configuration file
	 */
	public ClientConfiguration(String filename)
		throws ConfigurationException
	{
		this(new File(filename));
	}

	private void initConfiguration(ConfigurationFile conf)
	{
		authorityServerFactory = conf.getAuthorityServerFactory();
		connectTimeout = conf.getConnectTimeout();
		log.info("Configuration initialised OK");
	}
	
	/** This used to provide some additional info about the client
	 * @param info Additional client information
	 * 
	 * This supplies means for adding an additional string to the client version number passed to the server
	 */
	public void addClientInfo(String info)
	{
		extraClientInfo = info;
		log.debug("Adding client info string");
	}
	
	public Authenticated authenticate(String username, String password, String ipAddress, String resources[])
		throws
			CannotCommunicateException,
			AccountExpiredException,
			NoResourceAccessException,
			IncorrectCredentialsException,
			WrongIPAddressException,
			InvalidUsernameException,
			InvalidPasswordException,
			InvalidIPaddressException
	{
		log.info("authenticate: username '" + username + "'; ipAddress '" + ipAddress);
		
		// Resolve the hostname for the IP address, if possible
		String hostname;
		// Hostname lookup failure is not an error; null is passed and the request proceeds.
		try {
			InetAddress addr = InetAddress.getByName(ipAddress);
			hostname = addr.getHostName();
		} catch (UnknownHostException e) {
			hostname = null;
		}
		
		return authenticate(username, password, ipAddress, hostname, resources);
	}
	
	
	/** This the main method for authentication against the Athens Authority Server
	 * @param username This is the username to check
	 * @param password This is the password which should be used to check
	 * @param ipAddress This is the IP address which should be used
	 * @param hostname This is the hostname which should be used
	 * @param resources This is the a String[] of resources to check (may be null)
	 * @throws net.telrira.client.CannotCommunicateException
	 * @throws net.telrira.client.AccountExpiredException
	 * @throws net.telrira.client.NoResourceAccessException
	 * @throws net.telrira.client.IncorrectCredentialsException
	 * @throws net.telrira.client.WrongIPAddressException
	 * @return an authenticated object representing the session maintained with the Authority Server
	 * This is the main authentication method
	 * 
	 * @see #authenticate authenticate
	 */
	public Authenticated authenticate(String username, String password, String ipAddress, String hostname, String resources[])
		throws
			CannotCommunicateException,
			AccountExpiredException,
			NoResourceAccessException,
			IncorrectCredentialsException,
			WrongIPAddressException,
			InvalidUsernameException,
			InvalidPasswordException,
			InvalidIPaddressException
	{
		log.info("authenticate: username '" + username + "'; ipAddress '" + ipAddress + "'; hostname '" + hostname + "'");
		AuthorisationReply authZReply = null;
		/* This sections takes an authentication request call and validates the response.
		 * If the response is OK, it will validate against the resources, maintaining a session if
		 * appropriate and return a varity of results.
		 */

		ConnectionDetailsList authorityServers = authorityServerFactory.createNewList();
		// A fresh list per call, so each call starts from the first configured server.
		HttpsTransport transport = authorityServers.getTransport(); // first 
		// Collects the first connection failure as its cause and is thrown only if every server
		// fails.
		CannotCommunicateException noASExp = new CannotCommunicateException("No available Authority Servers");

		// Put in the checks for username and password lengths
		if((username.length() > MAX_ACCOUNTS_USERNAME)
		|| (username.length() < MIN_ACCOUNTS_USERNAME))
			throw new InvalidUsernameException();
		if((password.length() > MAX_ACCOUNTS_PASSWORD)
	    || (password.length() < MIN_ACCOUNTS_PASSWORD))
			throw new InvalidPasswordException();
		if(ipAddress.length() > MAX_IP_ADDRESS)
			throw new InvalidIPaddressException();

		AuthenticationRequest authNRequest = new AuthenticationRequest(username, password, ipAddress, hostname, extraClientInfo);	
		
		// Tries each server in turn; only communication failures and badly typed replies move on
		// to the next one.
		while(transport != null)
		{
			try
			{
				// Exec the request
				authNRequest.send(transport, connectTimeout);

				// Get the response
				AuthenticationReply authNReply = new AuthenticationReply((SoapObject)authNRequest.getResult());		

				// If there was a successful call and we need get a session
				if((authNReply.getSessionID() != null)
				&& (resources != null))
				{
					// Execute the resource authorisation exchange  
					AuthorisationRequest authZRequest = new AuthorisationRequest(resources);
					// The authorisation call must go to the same server, since the session ID was
					// issued there.
					authZRequest.setSessionID(authNReply.getSessionID());
					authZRequest.send(transport, connectTimeout);
					authZReply = new AuthorisationReply((SoapObject)authZRequest.getResult(), resources);
				}

				// No exceptions, so everything is OK
				return new Authenticated(transport, authNReply, authZReply, resources, username, ipAddress);
			}
			catch(CannotCommunicateException exp)
			{
				// Connection failed
				noASExp.appendStack(exp);
				transport = authorityServers.getNextTransport();
			}
			catch(ClassCastException exp)
			{
				// What we got back isn't sensible.
				transport = authorityServers.getNextTransport();
			}
			catch(InvalidResponseException exp) // The SOAP reply doesn't contain all the fields we want
			{
				// A malformed reply stops the loop at once instead of trying other servers.
				throw new CannotCommunicateException(exp);
			}
			finally {
				// Runs on every exit, so after failover it records the next server, or null once
				// the list is exhausted.
				synchronized(this) {
					lastTransportUsed = transport;
				}
			}
			
		}
		// No Authority Server could be reached
		throw noASExp;
	}
	
	/** This checks the value of a token against the Athens Authority Server
	 * @param username This is the username to check
	 * @param token This is the token to check
	 * @param ipAddress This is the IP address which should be used
	 * @param resources This is the a String[] of resources to check (may be null)
	 * @throws net.telrira.client.CannotCommunicateException
	 * @throws net.telrira.client.NoResourceAccessException
	 * @return an authenticated object representing the session maintained with the Authority Server
	 * This checks the validity of an Athens token
	 * 
	 * @see #checkToken checkToken
	 */
	public Authenticated checkToken(String username, String token, String ipAddress, String resources[])
		throws CannotCommunicateException,
			NoResourceAccessException,
			InvalidUsernameException,
			InvalidTokenException,
			InvalidIPaddressException
	{
		log.info("checkToken: username '" + username + "'; ipAddress '" + ipAddress + "'");
		AuthorisationReply authZReply = null;

		/* This sections takes an checkToken request call and validates the response.
		 * If the response is OK, it will validate against the resources, maintaining a session if
		 * appropriate and return a varity of results.
		 */

		ConnectionDetailsList authorityServers = authorityServerFactory.createNewList();
		HttpsTransport transport = authorityServers.getTransport(); // first 
		CannotCommunicateException noASExp = new CannotCommunicateException("No available Authority Servers");

		// Ensure the username is the correct length.
		if((username.length() > MAX_ACCOUNTS_USERNAME)
	    || (username.length() < MIN_ACCOUNTS_USERNAME))
			throw new InvalidUsernameException();
		
		// Check token fits into parameter.
		if (token.length() > MAX_SSO_TOKEN_LENGTH)
			throw new InvalidTokenException();
		
		// Make sure the IP address isn't very big.
		if(ipAddress.length() > MAX_IP_ADDRESS)
			throw new InvalidIPaddressException();
		
		// Built once and resent unchanged on each server tried.
		CheckTokenRequest checkTokRequest = new CheckTokenRequest(username, token, ipAddress, extraClientInfo);

		while(transport != null)
		{
			try
			{
				// Exec the request
				checkTokRequest.send(transport, connectTimeout);

				// Get the response
				CheckTokenReply checkTokReply = new CheckTokenReply((SoapObject)checkTokRequest.getResult());		

				// If there was a successful call and we need get a session
				if((checkTokReply.getSessionID() != null)
				&& (resources != null))
				{
					// Execute the resource authorisation exchange  
					AuthorisationRequest authZRequest = new AuthorisationRequest(resources);
					authZRequest.setSessionID(checkTokReply.getSessionID());
					authZRequest.send(transport, connectTimeout);
					authZReply = new AuthorisationReply((SoapObject)authZRequest.getResult(), resources);
				}

				// No exceptions, so everything is OK
				return new Authenticated(transport, checkTokReply, authZReply, resources, username, ipAddress);
			}
			catch(CannotCommunicateException exp)
			{
				// Connection failed
				noASExp.appendStack(exp);
				transport = authorityServers.getNextTransport();
			}
			catch(ClassCastException exp)
			{
				// What we got back isn't sensible.
				transport = authorityServers.getNextTransport();
			}
			catch(IncorrectCredentialsException exp) // There was bad token
			{
				// A rejected token surfaces as InvalidTokenException instead of a credentials
				// error.
				throw new InvalidTokenException(); // which is an incorrect token
			}
			catch(InvalidResponseException exp) // The SOAP reply doesn't contain all the fields we want
			{
				throw new CannotCommunicateException(exp);
			}
			catch(AccountExpiredException exp)
			{
				// Retry the request on the same server
			}
			catch(WrongIPAddressException exp)
			{
				// Retry the request on the same server
			}
			finally {
				synchronized(this) {
					lastTransportUsed = transport;
				}
			}
		}
		
		// No Authority Server could be reached
		throw noASExp;
	}
	
	/** This returns a {@link net.telrira.client.ServerInfo ServerInfo} object for the first AS on the list
	 * @throws net.telrira.client.CannotCommunicateException
	 * Request ServerInfo from the Authority Server
	 * @see ServerInfo
	 */
	public ServerInfo getServerInfo()
		throws CannotCommunicateException
	{
		log.info("getServerInfo");
		ServerInfoRequest srvInfoRequest = new ServerInfoRequest();	

		// Reuses the last server from any earlier call; if it fails no other server is tried.
		HttpsTransport lastTransport;
		synchronized(this) {
			lastTransport = lastTransportUsed;
		}
		if(lastTransport != null) {
			// createNew gives a separate transport so this call does not share the connection
			// state of the recorded one.
			srvInfoRequest.send(lastTransport.createNew(), connectTimeout); // May throw exception
			try {
				ServerInfo srvInfoReply = new ServerInfo((SoapObject)srvInfoRequest.getResult(), lastTransport.getHostname());
				log.info("Server Info: ID: " + srvInfoReply.getServerID() + "; Version: " + srvInfoReply.getServerVersion());
				return srvInfoReply;
			}
			catch(InvalidResponseException exp) // The SOAP reply doesn't contain all the fields we want
			{
				throw new CannotCommunicateException(exp);
			}
		} else {
			// With no earlier call, falls back to walking the configured server list like
			// authenticate does.
			ConnectionDetailsList authorityServers = authorityServerFactory.createNewList();
			HttpsTransport transport = authorityServers.getTransport(); // first 
			CannotCommunicateException noASExp = new CannotCommunicateException("No available Authority Servers");

			while(transport != null)
			{
				try
				{
					// Exec the request
					srvInfoRequest.send(transport, connectTimeout);

					// Get the response
					ServerInfo srvInfoReply = new ServerInfo((SoapObject)srvInfoRequest.getResult(), transport.getHostname());
					log.info("Server Info: ID: " + srvInfoReply.getServerID() + "; Version: " + srvInfoReply.getServerVersion());

					// No exceptions, so everything is OK
					return srvInfoReply;
				}
				catch(CannotCommunicateException exp)
				{
					// Connection failed
					noASExp.appendStack(exp);
					transport = authorityServers.getNextTransport();
				}
				catch(ClassCastException exp)
				{
					// What we got back isn't sensible.
					transport = authorityServers.getNextTransport();
				}
				catch(InvalidResponseException exp) // The SOAP reply doesn't contain all the fields we want
				{
					throw new CannotCommunicateException(exp);
				}
				finally {
					synchronized(this) {
						lastTransportUsed = transport;
					}
				}
			}

			// No Authority Server could be reached
			throw noASExp;
		}
	}
	
	/**
	 * Fire and forget: invalid input, an empty resource list, or all servers failing end silently
	 * with no exception.
	 */
	public void logResources(String username, String ipAddress, String resources[]) {
		ConnectionDetailsList authorityServers = authorityServerFactory.createNewList();
		HttpsTransport transport = authorityServers.getTransport(); // first 
		
		if((username.length() > MAX_ACCOUNTS_USERNAME)
	    || (username.length() < MIN_ACCOUNTS_USERNAME))
			return;
		if((ipAddress.length() > MAX_IP_ADDRESS)
		|| (resources == null)
		|| (resources.length < 1))
			return;
			
		Vector newResources = new Vector(resources.length);
		
		for(int loop = 0; loop < resources.length; loop++)
			newResources.addElement(resources[loop]);
			
		LogStatsRequest request = new LogStatsRequest(username, ipAddress, newResources);

		while(transport != null)
		{
			try
			{
				// Exec the request
				request.send(transport, connectTimeout);
				
				// Nothing to return..
				return;
			}
			catch(CannotCommunicateException exp) {
				// Connection failed
				transport = authorityServers.getNextTransport();
			}
			finally {
				synchronized(this) {
					lastTransportUsed = transport;
				}
			}
		}
	}

}
