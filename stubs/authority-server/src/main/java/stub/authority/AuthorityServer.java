/*
 * Stand-in for the Authority Server that the client library calls over HTTPS with SOAP 1.1. It is
 * not that service: it listens on loopback only, answers in the namespace that each request came
 * in, and computes every answer from the request and from the accounts in accounts.txt beside it.
 * Run it with the port as its one argument; it prints one line for each authentication and for
 * each logged usage.
 */
package stub.authority;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class AuthorityServer implements HttpHandler {

    /** Seconds for which an issued token stays valid. */
    private static final int TOKEN_LIFETIME = 3600;

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> serverInfo = new HashMap<>();
    private final Set<String> dspIds = new HashSet<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> authTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream out;

    private static class Account {
        String username;
        String password;
        String ipAddress;
        boolean expired;
        String type;
        final List<String> groups = new ArrayList<>();
        final List<String> resources = new ArrayList<>();
        final Map<String, Vector<String>> profile = new LinkedHashMap<>();
        final Map<String, String> settings = new HashMap<>();
    }

    private static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), System.out);
        System.out.println("Authority Server stand-in on https://localhost:" + server.getAddress().getPort() + "/asi");
    }

    /** Starts a server on the given loopback port (0 for any free one), printing its lines to out. */
    public static HttpsServer start(int port, PrintStream out) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = AuthorityServer.class.getResourceAsStream("/server.jks")) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        try (Reader data = new InputStreamReader(AuthorityServer.class.getResourceAsStream("/accounts.txt"), StandardCharsets.UTF_8)) {
            server.createContext("/asi", new AuthorityServer(data, out));
        }
        server.start();
        return server;
    }

    AuthorityServer(Reader data, PrintStream out) throws IOException {
        this.out = out;
        BufferedReader lines = new BufferedReader(data);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String kind = line.split("\\s+", 2)[0];
            String[] field = line.split("\\s+", kind.equals("account") ? 6 : kind.equals("profile") || kind.equals("setting") ? 4 : 3);
            switch (kind) {
            case "server":
                serverInfo.put(field[1], field[2]);
                break;
            case "dsp":
                dspIds.add(field[1]);
                break;
            case "account":
                Account account = new Account();
                account.username = field[1];
                account.password = field[2];
                account.ipAddress = field[3];
                account.expired = Boolean.parseBoolean(field[4]);
                account.type = field[5];
                accounts.put(account.username, account);
                break;
            case "group":
                accounts.get(field[1]).groups.add(field[2]);
                break;
            case "resource":
                accounts.get(field[1]).resources.add(field[2]);
                break;
            case "profile":
                accounts.get(field[1]).profile.computeIfAbsent(field[2], key -> new Vector<>()).add(field[3]);
                break;
            case "setting":
                accounts.get(field[1]).settings.put(field[2], field[3]);
                break;
            default:
                throw new IOException("Unknown line in the accounts file: " + line);
            }
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapSerializationEnvelope reply = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        int status = 200;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(exchange.getRequestBody(), null);
            request.parse(parser);
            SoapObject call = (SoapObject) request.bodyIn;
            SoapObject response = new SoapObject(call.getNamespace(), call.getName() + "Response");
            Object result = answer(call, request.headerIn);
            reply.bodyOut = result == null ? response : response.addProperty("return", result);
        } catch (Exception exp) {
            status = 500;
            reply.bodyOut = new SoapObject(reply.env, "Fault")
                .addProperty("faultcode", "v:" + (exp instanceof Fault ? ((Fault) exp).code : "Client.BadRequest"))
                .addProperty("faultstring", String.valueOf(exp.getMessage()));
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(body, "UTF-8");
        reply.write(writer);
        writer.flush();
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    private Object answer(SoapObject call, Element[] headers) throws Fault {
        String ns = call.getNamespace();
        switch (call.getName()) {
        case "authenticate":
            return authenticate(call, header(headers, "clientVersion"));
        case "checkToken":
            return checkToken(call);
        case "logUsage":
            out.println("logUsage " + call.getProperty("username") + " " + call.getProperty("ipAddress") + " " + call.getProperty("resources"));
            return null;
        case "serverInfo":
            return new SoapObject(ns, "ServerInfo")
                .addProperty("serverID", serverInfo.get("serverID"))
                .addProperty("serverVersion", serverInfo.get("serverVersion"));
        }

        Account account = sessions.get(header(headers, "sessionID"));
        if (account == null) {
            throw new Fault("Client.InvalidSession", "Unknown session");
        }
        switch (call.getName()) {
        case "authorise":
            Vector<SoapObject> granted = new Vector<>();
            for (Object resource : (Vector<?>) call.getProperty("resources")) {
                granted.add(new SoapObject(ns, "Resource")
                    .addProperty("resourceID", resource)
                    .addProperty("authGranted", String.valueOf(account.resources.contains(resource))));
            }
            return new SoapObject(ns, "Authorisation").addProperty("resources", granted);
        case "readProfile":
            return readProfile(account, (SoapObject) call.getProperty("request"));
        case "writeProfile":
            SoapObject profile = (SoapObject) call.getProperty("request");
            for (Object entry : (Vector<?>) profile.getProperty("resourceProfile")) {
                SoapObject setting = (SoapObject) entry;
                account.settings.put((String) setting.getProperty("profileId"), (String) setting.getProperty("value"));
            }
            return "OK";
        case "getGroups":
            return new SoapObject(ns, "Groups").addProperty("groupNames", new Vector<>(account.groups));
        case "getAuthToken":
            String token = newToken('A');
            authTokens.put(token, account);
            return token;
        case "getTransferToken":
            if (!dspIds.contains(call.getProperty("dspID"))) {
                throw new Fault("Client.InvalidDSPId", "Unknown DSP ID: " + call.getProperty("dspID"));
            }
            return newToken('T');
        default:
            throw new Fault("Client.UnknownOperation", "Unknown operation: " + call.getName());
        }
    }

    private SoapObject authenticate(SoapObject call, String clientVersion) {
        Account account = accounts.get(call.getProperty("username"));
        boolean user = account != null && account.password.equals(call.getProperty("password"));
        boolean ip = user && (account.ipAddress.equals("*") || account.ipAddress.equals(call.getProperty("ipAddress")));
        boolean expired = user && account.expired;
        boolean valid = user && ip && !expired;
        out.println("authenticate " + call.getProperty("username") + " " + call.getProperty("ipAddress")
            + " (" + call.getProperty("hostname") + ") " + (valid ? "accepted" : "refused") + ", client " + clientVersion);
        return new SoapObject(call.getNamespace(), "AuthenticationResult")
            .addProperty("userValidated", String.valueOf(user))
            .addProperty("ipValidated", String.valueOf(ip))
            .addProperty("accountExpired", String.valueOf(expired))
            .addProperty("accountType", user ? account.type : "0")
            .addProperty("sessionID", valid ? newSession(account) : null);
    }

    /** A token is valid for the user that getAuthToken issued it to, until its expiry time. */
    private SoapObject checkToken(SoapObject call) {
        String token = (String) call.getProperty("token");
        Account account = authTokens.get(token);
        boolean valid = account != null && account.username.equals(call.getProperty("username"))
            && (ByteBuffer.wrap(Base64.getDecoder().decode(token.substring(1))).getInt() & 0xffffffffL) > System.currentTimeMillis() / 1000;
        return new SoapObject(call.getNamespace(), "CheckTokenResult")
            .addProperty("tokenValidated", String.valueOf(valid))
            .addProperty("accountType", valid ? account.type : "0")
            .addProperty("sessionID", valid ? newSession(account) : null);
    }

    /** Personal entries that the account has, or one resource entry for each ID asked for. */
    private SoapObject readProfile(Account account, SoapObject request) {
        String ns = request.getNamespace();
        Vector<SoapObject> entries = new Vector<>();
        Vector<?> personal = (Vector<?>) request.getProperty("personalProfileIDs");
        if (personal != null) {
            for (Object id : personal) {
                Vector<String> values = account.profile.get(id);
                if (values != null) {
                    entries.add(new SoapObject(ns, "ProfileEntry").addProperty("profileId", id)
                        .addProperty("value", values.size() == 1 ? values.get(0) : values));
                }
            }
            return new SoapObject(ns, "Profile").addProperty("personalProfile", entries);
        }
        for (Object id : (Vector<?>) request.getProperty("resourceProfileIDs")) {
            entries.add(new SoapObject(ns, "ProfileEntry").addProperty("profileId", id)
                .addProperty("value", account.settings.getOrDefault(id, "")));
        }
        return new SoapObject(ns, "Profile").addProperty("resourceProfile", entries);
    }

    private String newSession(Account account) {
        String sessionID = Long.toHexString(random.nextLong());
        sessions.put(sessionID, account);
        return sessionID;
    }

    /** One character, then Base64 of the expiry time (seconds, big-endian) and random bytes. */
    private String newToken(char kind) {
        byte[] nonce = new byte[14];
        random.nextBytes(nonce);
        ByteBuffer bytes = ByteBuffer.allocate(18).putInt((int) (System.currentTimeMillis() / 1000 + TOKEN_LIFETIME)).put(nonce);
        return kind + Base64.getEncoder().encodeToString(bytes.array());
    }

    private static String header(Element[] headers, String name) {
        for (int i = 0; headers != null && i < headers.length; i++) {
            if (headers[i].getName().equals(name)) {
                return headers[i].getText(0);
            }
        }
        return null;
    }
}
