/*
 * Runs ClientConfiguration and Authenticated over HTTPS against the AuthorityServer from
 * stub.authority, on a free loopback port. One server serves the whole class, and its printed
 * lines pile up in serverOut. Tests check what it received with contains on that shared buffer,
 * and tests that must stop a server or need a second one start their own. Accounts and settings
 * live in that one server, so a value written by one test stays visible to later ones.
 */
package net.telrira.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsServer;

import stub.authority.AuthorityServer;

/** Calls to the Authority Server, through configuration files, against the stand-in. */
public class AuthorityServerCallsTest {

    static final String PEM = new File("stubs/authority-server/src/main/resources/client.pem").getAbsolutePath();
    static final String USER = "abcjsmith01", PASSWORD = "letmein99", IP = "127.0.0.1";
    static final String[] RESOURCES = { "journals", "maps" };
    static final String PERSON = "urn:telrira.net:athPerson:1.0:";
    /**
     * Configuration tail with the JKS certificate and the provider fixed to JDK14; without a
     * JSSEProvider line the provider would be detected instead.
     */
    static final String CERT_JDK14 = "CertificateFile " + ConfigurationTest.CERT + "\nJSSEProvider JDK14\n";

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /**
     * Never cleared, so it holds the lines of every test that ran before; assertions search it
     * with contains.
     */
    static final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
    static HttpsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AuthorityServer.start(0, new PrintStream(serverOut, true));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static String server(HttpsServer server) {
        return "AuthorityServer localhost " + server.getAddress().getPort() + "\n";
    }

    static ClientConfiguration configuration(String text) throws Exception {
        File file = File.createTempFile("client", ".conf", dir.getRoot());
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return new ClientConfiguration(file);
    }

    static ClientConfiguration configuration(HttpsServer server) throws Exception {
        return configuration(server(server) + CERT_JDK14);
    }

    static Authenticated login() throws Exception {
        return configuration(server).authenticate(USER, PASSWORD, IP, RESOURCES);
    }

    @Test
    public void authenticateSendsClientInfo() throws Exception {
        ClientConfiguration config = configuration(server);
        config.addClientInfo("test client");

        assertEquals(USER, config.authenticate(USER, PASSWORD, IP, RESOURCES).getUsername());
        // The server prints the clientVersion header it received, which must be CLIENT_VERSION
        // with the added info appended directly, without a separator.
        assertTrue(serverOut.toString().contains("authenticate abcjsmith01 127.0.0.1 (localhost) accepted, client "
            + ASIRequest.CLIENT_VERSION + "test client\n"));
    }

    @Test
    public void authenticateRefusals() throws Exception {
        ClientConfiguration config = configuration(server);
        // Each row gives username, password, resources and the exception class authenticate must
        // throw; the class is compared exactly, so a subclass would not pass.
        Object[][] cases = {
            { "abcexpired", "expiredpw1", RESOURCES, AccountExpiredException.class },
            { USER, "wrongpass1", RESOURCES, IncorrectCredentialsException.class },
            { "abclocal02", "localpass1", RESOURCES, WrongIPAddressException.class },
            { "xyzselfreg", "selfregpw1", RESOURCES, NoResourceAccessException.class },
        };
        for (Object[] c : cases) {
            try {
                config.authenticate((String) c[0], (String) c[1], IP, "localhost", (String[]) c[2]);
                fail(c[0] + " authenticated");
            } catch (Exception exp) {
                assertEquals(c[3], exp.getClass());
            }
        }
    }

    @Test
    public void failsOverToTheNextServer() throws Exception {
        String unreachable = "AuthorityServer localhost " + ConfigurationTest.closedPort() + "\n";
        ClientConfiguration config = configuration(unreachable + server(server) + CERT_JDK14);

        // The first server line points at a released port, so success means the client went on to
        // the second line; getServerInfo then reaches that server too.
        assertEquals(USER, config.authenticate(USER, PASSWORD, IP, null).getUsername());
        assertEquals("standin-as1", config.getServerInfo().getServerID());
        try {
            // With no reachable server, the failure is a CannotCommunicateException with the fixed
            // message below, whose cause is another CannotCommunicateException.
            configuration(unreachable + CERT_JDK14).authenticate(USER, PASSWORD, IP, null);
            fail();
        } catch (CannotCommunicateException exp) {
            assertEquals("No available Authority Servers", exp.getMessage());
            assertTrue(exp.getCause() instanceof CannotCommunicateException);
        }
    }

    @Test
    public void balanceServersShufflesTheServers() throws Exception {
        ByteArrayOutputStream otherOut = new ByteArrayOutputStream();
        HttpsServer other = AuthorityServer.start(0, new PrintStream(otherOut, true));
        try {
            String servers = server(server) + server(other) + CERT_JDK14;
            ClientConfiguration inOrder = configuration(servers), balanced = configuration("BalanceServers\n" + servers);
            // Twenty rounds each. In order, the other server never sees [inOrder]. With balancing,
            // both servers must see [balanced], and twenty calls make it unlikely that one is
            // missed. The brackets come from the server printing the resources list.
            for (int i = 0; i < 20; i++) {
                inOrder.logResources(USER, IP, new String[] { "inOrder" });
                balanced.logResources(USER, IP, new String[] { "balanced" });
            }
            assertFalse(otherOut.toString().contains("[inOrder]"));
            assertTrue(otherOut.toString().contains("[balanced]"));
            assertTrue(serverOut.toString().contains("[balanced]"));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void checkTokenAcceptsOnlyIssuedTokens() throws Exception {
        ClientConfiguration config = configuration(server);
        String token = config.authenticate(USER, PASSWORD, IP, RESOURCES).getAuthToken();

        // The returned Authenticated carries a new session and its own resource answers, so
        // journals is checked again on it.
        Authenticated checked = config.checkToken(USER, token, IP, RESOURCES);
        assertEquals(USER, checked.getUsername());
        assertTrue(checked.getCanAccess("journals"));
        // Rows the server must refuse: the issued token under another username, and a token
        // starting with A, like issued ones, that was never issued; both give
        // InvalidTokenException.
        String[][] refused = { { "abcadmin01", token }, { USER, "AAAAAAAAAAAAAAAAAAAAAAAAA" } };
        for (String[] r : refused) {
            try {
                config.checkToken(r[0], r[1], IP, null);
                fail();
            } catch (InvalidTokenException exp) {
            }
        }
    }

    @Test
    public void serverInfo() throws Exception {
        ServerInfo info = configuration(server).getServerInfo();

        // The server's reply carries only serverID and serverVersion, so the hostname localhost is
        // supplied by the client, matching the configured host.
        assertEquals("standin-as1 1.0 stand-in localhost", info.getServerID() + " " + info.getServerVersion() + " " + info.getHostname());
    }

    @Test
    public void logResources() throws Exception {
        // atlas was never asked about at login and is still logged, unlike Authenticated.log
        // below, which filters.
        configuration(server).logResources(USER, IP, new String[] { "journals", "atlas" });

        assertTrue(serverOut.toString().contains("logUsage abcjsmith01 127.0.0.1 [journals, atlas]\n"));
    }

    @Test
    public void authenticatedGivesAccessAndAccountKind() throws Exception {
        Authenticated user = login();
        // RESOURCES is {journals, maps}: index 0 is journals, which is granted, and index 1 is
        // maps, which is refused.
        assertTrue(user.getCanAccess("journals") && user.getCanAccess(0));
        // All four are evaluated, since || stops only at true; a name never requested and an index
        // past the end give false rather than throwing.
        assertFalse(user.getCanAccess("maps") || user.getCanAccess(1) || user.getCanAccess("atlas") || user.getCanAccess(2));
        assertEquals("abc", user.getSiteCode());

        ClientConfiguration config = configuration(server);
        Authenticated admin = config.authenticate("abcadmin01", "adminpass1", IP, null);
        Authenticated personal = config.authenticate("abclocal02", "localpass1", "127.0.0.2", "localhost", null);
        Authenticated selfReg = config.authenticate("xyzselfreg", "selfregpw1", IP, null);
        Authenticated[] accounts = { user, admin, personal, selfReg };
        // Columns follow the array built below (access, personal, self-registration, user, admin),
        // and rows follow accounts. The ordinary and personal accounts count as users, and each
        // account has exactly one of the other four flags.
        boolean[][] kinds = {
            { true, false, false, true, false },
            { false, false, false, false, true },
            { false, true, false, true, false },
            { false, false, true, false, false },
        };
        for (int i = 0; i < accounts.length; i++) {
            Authenticated a = accounts[i];
            assertArrayEquals(kinds[i], new boolean[] { a.getIsAccess(), a.getIsPersonal(), a.getIsSelfRegistration(), a.getIsUser(), a.getIsAdmin() });
        }
    }

    @Test
    public void accountDetailsAreFetchedOnceThenCached() throws Exception {
        // A private server, so it can be stopped without affecting other tests; its output is
        // discarded.
        HttpsServer own = AuthorityServer.start(0, new PrintStream(new ByteArrayOutputStream()));
        Authenticated user = configuration(own).authenticate(USER, PASSWORD, IP, RESOURCES);
        Authenticated admin = configuration(own).authenticate("abcadmin01", "adminpass1", IP, null);
        assertEquals("Chemistry", user.getDepartment());
        assertNull(admin.getDepartment());
        // After the stop the server cannot answer, so the getters below pass only because the
        // details were fetched while it ran and were kept by the client.
        own.stop(0);

        assertEquals("Example University 1234 1234 admin@example.org 9f3c1a7e", user.getOrganisationName() + " " + user.getOrganisationNum()
            + " " + user.getInstitution() + " " + user.getSiteEmail() + " " + user.getPersistentUID());
    }

    @Test
    public void groups() throws Exception {
        assertArrayEquals(new String[] { "Library users", "Chemistry" }, login().getGroups());
        // An account with no groups gives an empty array, not null.
        assertEquals(0, configuration(server).authenticate("abcadmin01", "adminpass1", IP, null).getGroups().length);

        HttpsServer own = AuthorityServer.start(0, new PrintStream(new ByteArrayOutputStream()));
        Authenticated user = configuration(own).authenticate(USER, PASSWORD, IP, RESOURCES);
        // Read while the server runs. After the stop, a call that needs the server fails, yet
        // getGroups returns the same groups, so they are kept from the first call.
        String[] groups = user.getGroups();
        own.stop(0);
        try {
            user.getDepartment();
            fail();
        } catch (CannotCommunicateException exp) {
        }
        assertArrayEquals(groups, user.getGroups());
    }

    @Test
    public void readPersonalProfile() throws Exception {
        // The server omits keys the account lacks, so the third entry, with its key and a null
        // value, is filled in by the client; results follow the request order.
        ProfileEntry[] entries = login().readPersonalProfile(new String[] { PERSON + "department", PERSON + "interests", PERSON + "shoeSize" });

        assertEquals("Chemistry", entries[0].getValue());
        assertEquals(Arrays.asList("chemistry", "physics"), entries[1].getValues());
        assertEquals(PERSON + "shoeSize", entries[2].getKey());
        assertNull(entries[2].getValue());
    }

    @Test
    public void readResourceProfile() throws Exception {
        Authenticated user = login();
        assertEquals("large", user.readProfile("journals", "fontSize"));

        ResourceProfileEntry[] entries = user.readProfile(new ResourceProfileID[] {
            new ResourceProfileID("journals", "fontSize"), new ResourceProfileID("journals", "unset") });
        assertEquals("journals fontSize large", entries[0].getResourceID() + " " + entries[0].getKey() + " " + entries[0].getValue());
        assertEquals(Arrays.asList("large"), entries[0].getValues());
        // The server answers every resource ID, with an empty string for an unset one, so unlike
        // the personal profile this gives "" and not null.
        assertEquals("", entries[1].getValue());
        // The server does not check resource access on readProfile, so this refusal of maps and
        // its message come from the client.
        try {
            user.readProfile("maps", "fontSize");
            fail();
        } catch (CannotCommunicateException exp) {
            assertEquals("User cannot access resource: maps", exp.getMessage());
        }
    }

    @Test
    public void writtenProfileIsReadBack() throws Exception {
        Authenticated user = login();
        user.writeProfile("journals", "colour", "blue");
        user.writeProfile(new ResourceProfileEntry[] { new ResourceProfileEntry("journals", "sort", "date"), new ResourceProfileEntry("journals", "page", "20") });

        // A new login gets a new session but the same account on the server, so the settings
        // written above are read back.
        Authenticated later = login();
        assertEquals("blue", later.readProfile("journals", "colour"));
        ResourceProfileEntry[] entries = later.readProfile(new ResourceProfileID[] { new ResourceProfileID("journals", "sort"), new ResourceProfileID("journals", "page") });
        assertEquals("date 20", entries[0].getValue() + " " + entries[1].getValue());
        // As with reading, the server itself would accept this write, so the refusal for maps
        // comes from the client.
        try {
            user.writeProfile("maps", "colour", "red");
            fail();
        } catch (CannotCommunicateException exp) {
        }
    }

    @Test
    public void authTokenExpiryTime() throws Exception {
        Authenticated user = login();
        long expiry = user.getExpiryTime(user.getAuthToken());

        // The server issues tokens valid for 3600 seconds; the expiry, in seconds, must lie within
        // a minute of now plus that.
        assertTrue(Math.abs(expiry - (System.currentTimeMillis() / 1000 + 3600)) < 60);
    }

    @Test
    public void transferToken() throws Exception {
        Authenticated user = login();
        // More than one character because a token is a one-character kind followed by encoded
        // data.
        assertTrue(user.getTransferToken("dsp.example.org").length() > 1);
        try {
            // The server faults on an unknown DSP ID, which the client reports as
            // PermissionDeniedException.
            user.getTransferToken("dsp.unknown.org");
            fail();
        } catch (PermissionDeniedException exp) {
        }
    }

    @Test
    public void logKeepsOnlyAccessibleRequestedResources() throws Exception {
        // maps was requested at login but refused, and ebooks was never requested, so only
        // journals is sent.
        login().log(new String[] { "maps", "journals", "ebooks" });

        assertTrue(serverOut.toString().contains("logUsage abcjsmith01 127.0.0.1 [journals]\n"));
    }

    @Test
    public void hostnameVerifiersRejectAnotherHost() throws Exception {
        // A socket to the test server gives a real SSLSession to check against another host name;
        // the second verifier compares two names directly.
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("localhost", server.getAddress().getPort())) {
            assertFalse(new HostnameVerifierImpl().verify("other.example.org", socket.getSession()));
        }
        assertFalse(new JSSEHostnameVerifierImpl().verify("other.example.org", "localhost"));
        assertTrue(new JSSEHostnameVerifierImpl().verify("localhost", "localhost"));
    }

    @Test
    public void everyJsseProviderAuthenticates() throws Exception {
        // Each row pairs a JSSEProvider line, possibly empty, with a certificate file: JKS for
        // SunJSSE and IBMJSSE, PEM for WebLogic and for detection.
        String[][] providers = {
            { "JSSEProvider SunJSSE\n", ConfigurationTest.CERT },
            { "JSSEProvider IBMJSSE\n", ConfigurationTest.CERT },
            { "JSSEProvider WebLogic\n", PEM },
            // with the provided stand-ins on the classpath, detection picks WebLogic
            { "", PEM },
        };
        for (String[] p : providers) {
            ClientConfiguration config = configuration(server(server) + p[0] + "CertificateFile " + p[1] + "\n");
            assertEquals(USER, config.authenticate(USER, PASSWORD, IP, RESOURCES).getUsername());
        }
    }
}
