/*
 * Checks that ClientConfiguration loads from a path string, a File, or a configuration stream with
 * a certificate stream. Each bad configuration must raise ConfigurationException with an exact
 * message, prefixed "Line n:" when one line is at fault. Usernames, passwords, IP addresses and
 * tokens of the wrong length must be rejected by the client itself. Each test gets its own
 * temporary folder from the instance rule.
 */
package net.telrira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loading a configuration, and the checks made before any request is sent. */
public class ConfigurationTest {

    static final String CERT = new File("stubs/authority-server/src/main/resources/client.jks").getAbsolutePath();

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Files.write truncates an existing file, which badLinesFailNamingTheirLine relies on by
     * reusing bad.conf for every case.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Binds a free port and closes it on return, so just afterwards nothing is likely to listen
     * there; callers rely on connecting to it failing.
     */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void loadsFromFileNameFileAndStreams() throws Exception {
        String text = "# stand-in\nAuthorityServer localhost 8443\nCertificateFile \"" + CERT + "\"\nConnectTimeout 10\nJSSEProvider JDK14\n";
        File file = write("client.conf", text);

        assertNotNull(new ClientConfiguration(file.getPath()));
        assertNotNull(new ClientConfiguration(file));
        try (InputStream cert = new FileInputStream(CERT)) {
            // The certificate comes as the second stream, so the configuration has no
            // CertificateFile line, which streamsAndMissingFilesFail shows would be refused.
            assertNotNull(new ClientConfiguration(new ByteArrayInputStream("AuthorityServer localhost 8443\nJSSEProvider JDK14\n".getBytes()), cert));
        }
    }

    @Test
    public void badLinesFailNamingTheirLine() throws Exception {
        String server = "AuthorityServer localhost 8443\n";
        String cert = "CertificateFile " + CERT + "\n";
        // Each row is the file text and the exact expected message. Lines count from 1, a repeated
        // directive is reported at its second occurrence, and line faults win over whole-file
        // checks, as the BalanceServers row, which has no server, shows. A bare directive is
        // Incorrect syntax, except AuthorityServer, whose missing host or port gets its own
        // message. Whole-file faults, including an unreadable keystore, have no line prefix.
        // bad.jks is written while this array is built, so its path exists.
        String[][] cases = {
            { server + "Bogus\n", "Line 2: Unknown directive" },
            { "BalanceServers\nBalanceServers\n", "Line 2: Directive given more than once" },
            { cert + cert, "Line 2: Directive given more than once" },
            { "ConnectTimeout 5\nConnectTimeout 6\n", "Line 2: Directive given more than once" },
            { "JSSEProvider JDK14\nJSSEProvider JDK14\n", "Line 2: Directive given more than once" },
            { server + "ConnectTimeout soon\n", "Line 2: ConnectTimeout needs a whole number of seconds" },
            { "ConnectTimeout\n", "Line 1: Incorrect syntax" },
            { "CertificateFile\n", "Line 1: Incorrect syntax" },
            { "JSSEProvider\n", "Line 1: Incorrect syntax" },
            { "AuthorityServer localhost 8443 extra\n", "Line 1: Incorrect syntax" },
            { "JSSEProvider Netscape\n", "Line 1: JSSEProvider must be one of: JDK14 SunJSSE IBMJSSE WebLogic" },
            { server + "CertificateFile nowhere.jks\n", "Line 2: Certificate file not found" },
            { "AuthorityServer\n" + server, "Line 1: AuthorityServer requires a hostname and a port" },
            { "AuthorityServer localhost\n" + server, "Line 1: AuthorityServer requires a hostname and a port" },
            { "AuthorityServer localhost https\n", "Line 1: Invalid port number" },
            { cert, "The configuration needs at least one AuthorityServer and a CertificateFile" },
            { server, "The configuration needs at least one AuthorityServer and a CertificateFile" },
            { server + "CertificateFile " + write("bad.jks", "not a keystore").getPath() + "\n", "Invalid or missing certificate file" },
        };
        for (String[] c : cases) {
            try {
                new ClientConfiguration(write("bad.conf", c[0]));
                fail("no exception for " + c[0]);
            } catch (ConfigurationException exp) {
                assertEquals(c[0], c[1], exp.getMessage());
            }
        }
    }

    @Test
    public void streamsAndMissingFilesFail() throws Exception {
        try (InputStream cert = new FileInputStream(CERT)) {
            // Refused even though the certificate stream is valid: the two ways of giving a
            // certificate exclude each other.
            new ClientConfiguration(new ByteArrayInputStream(("CertificateFile " + CERT + "\n").getBytes()), cert);
            fail();
        } catch (ConfigurationException exp) {
            assertEquals("Line 1: CertificateFile is not allowed when the certificate is given as a stream", exp.getMessage());
        }
        try {
            // A null certificate stream gives the same message as an unreadable keystore file.
            new ClientConfiguration(new ByteArrayInputStream("AuthorityServer localhost 8443\n".getBytes()), null);
            fail();
        } catch (ConfigurationException exp) {
            assertEquals("Invalid or missing certificate file", exp.getMessage());
        }
        try {
            new ClientConfiguration(new File(dir.getRoot(), "none.conf"));
            fail();
        } catch (ConfigurationException exp) {
            assertEquals("Configuration file not found", exp.getMessage());
        }
    }

    @Test
    public void certificateFileFoundBesideConfigurationFile() throws Exception {
        Files.copy(new File(CERT).toPath(), new File(dir.getRoot(), "beside.jks").toPath());
        // The folder elsewhere is never created, so success shows the certificate was found by its
        // file name beside the configuration file.
        File conf = write("client.conf", "AuthorityServer localhost 8443\nCertificateFile elsewhere/beside.jks\nJSSEProvider JDK14\n");

        assertNotNull(new ClientConfiguration(conf));
    }

    @Test
    public void lengthChecksFailBeforeAnyRequest() throws Exception {
        // Points at a port with no listener, so a request that slipped past the checks would fail
        // with a communication error, not the class expected below.
        ClientConfiguration config = new ClientConfiguration(write("client.conf",
            "AuthorityServer localhost " + closedPort() + "\nCertificateFile " + CERT + "\nJSSEProvider JDK14\n"));
        // Lengths tried: usernames of 5 and 21 characters, passwords of 5 and 21, and an IP
        // address of 32; abcjsmith01 (11) and letmein99 (9) are the passing values.
        String[][] logins = {
            { "abc12", "letmein99", "127.0.0.1" },
            { "abcdefghijklmnopqrstu", "letmein99", "127.0.0.1" },
            { "abcjsmith01", "short", "127.0.0.1" },
            { "abcjsmith01", "abcdefghijklmnopqrstu", "127.0.0.1" },
            { "abcjsmith01", "letmein99", "1234567890.1234567890.1234567890" },
        };
        Class<?>[] expected = { InvalidUsernameException.class, InvalidUsernameException.class,
            InvalidPasswordException.class, InvalidPasswordException.class, InvalidIPaddressException.class };
        for (int i = 0; i < logins.length; i++) {
            try {
                config.authenticate(logins[i][0], logins[i][1], logins[i][2], "localhost", null);
                fail();
            } catch (Exception exp) {
                assertEquals(expected[i], exp.getClass());
            }
        }

        // A 5-character username, a 256-character token and the 32-character IP address; the
        // over-long token is reported as InvalidTokenException.
        String[][] checks = {
            { "abc12", "Atoken", "127.0.0.1" },
            { "abcjsmith01", "A" + "x".repeat(255), "127.0.0.1" },
            { "abcjsmith01", "Atoken", "1234567890.1234567890.1234567890" },
        };
        expected = new Class<?>[] { InvalidUsernameException.class, InvalidTokenException.class, InvalidIPaddressException.class };
        for (int i = 0; i < checks.length; i++) {
            try {
                config.checkToken(checks[i][0], checks[i][1], checks[i][2], null);
                fail();
            } catch (Exception exp) {
                assertEquals(expected[i], exp.getClass());
            }
        }
    }
}
