/*
 * Drives the client library from the command line: main loads a ClientConfiguration from the first
 * argument and authenticates. It then prints the account kind, access to each resource, account
 * details, profile reads and a write, tokens, usage logging and server information. Each step
 * after authentication runs through show, so an exception there becomes a printed line and the
 * later steps still run. Authentication and the log call are made outside show.
 */
import java.util.Arrays;
import java.util.Date;

import net.telrira.client.Authenticated;
import net.telrira.client.ClientConfiguration;
import net.telrira.client.ProfileEntry;
import net.telrira.client.ServerInfo;

/**
 * Uses the client library as a program would: authenticates a user, reads what the Authority
 * Server holds for them, writes a profile value, gets and checks tokens and logs usage. README.md
 * says how to run it against the stand-in server.
 */
public class Example {

    /**
     * Lets show take lambdas and method references that throw checked exceptions, which
     * java.util.function.Supplier would not allow.
     */
    interface Step {
        Object run() throws Exception;
    }

    /** Prints the step's result, or the class of the exception that the library threw. */
    static void show(String label, Step step) {
        try {
            System.out.println(label + ": " + step.run());
        } catch (Exception exp) {
            // The message is added only when it is non-null, so such an exception prints just its
            // class name.
            System.out.println(label + ": " + exp.getClass().getName() + (exp.getMessage() == null ? "" : ": " + exp.getMessage()));
        }
    }

    public static void main(String[] args) throws Exception {
        // Six is the minimum because at least one resource must follow, and resources[0] is used
        // by the profile steps below.
        if (args.length < 6) {
            System.err.println("usage: Example <configuration file> <username> <password> <IP address> <DSP ID> <resource>...");
            System.exit(2);
        }
        String username = args[1], ipAddress = args[3], dspId = args[4];
        String[] resources = Arrays.copyOfRange(args, 5, args.length);

        ClientConfiguration config = new ClientConfiguration(args[0]);
        config.addClientInfo("example");
        Authenticated user;
        try {
            user = config.authenticate(username, args[2], ipAddress, resources);
        } catch (Exception exp) {
            // Only the class is printed and main returns, since every later step needs user.
            System.out.println("authenticate: " + exp.getClass().getName());
            return;
        }

        System.out.println("user " + user.getUsername() + " at site " + user.getSiteCode() + ": personal " + user.getIsPersonal()
            + ", ordinary " + user.getIsAccess() + ", self-registration " + user.getIsSelfRegistration() + ", administrator " + user.getIsAdmin());
        // Index i pairs with resources[i] because getCanAccess(int) counts in the order the
        // resources were given to authenticate.
        for (int i = 0; i < resources.length; i++) {
            System.out.println("access to " + resources[i] + ": " + user.getCanAccess(i));
        }
        show("department", user::getDepartment);
        show("organisation", () -> user.getOrganisationName() + ", number " + user.getOrganisationNum() + ", institution " + user.getInstitution());
        show("site e-mail", user::getSiteEmail);
        show("persistent UID", user::getPersistentUID);
        show("groups", () -> Arrays.toString(user.getGroups()));
        show("personal profile", () -> {
            // If no entry comes back, [0] throws and show prints that exception instead.
            ProfileEntry entry = user.readPersonalProfile(new String[] { "urn:telrira.net:athPerson:1.0:interests" })[0];
            return entry.getKey() + " = " + entry.getValues();
        });

        String visit = new Date().toString();
        show("write profile " + resources[0] + ":lastVisit", () -> {
            user.writeProfile(resources[0], "lastVisit", visit);
            return visit;
        });
        show("read profile " + resources[0] + ":lastVisit", () -> user.readProfile(resources[0], "lastVisit"));

        show("auth token", () -> {
            String token = user.getAuthToken();
            Authenticated checked = config.checkToken(username, token, ipAddress, resources);
            // getExpiryTime gives seconds and Date takes milliseconds, hence the factor 1000.
            return token + ", expires " + new Date(user.getExpiryTime(token) * 1000) + ", checkToken gives user " + checked.getUsername();
        });
        show("transfer token for " + dspId, () -> user.getTransferToken(dspId));

        // This call is outside show, so a failure here ends main with the exception.
        user.log(resources);
        System.out.println("usage logged for " + Arrays.toString(resources));
        show("server info", () -> {
            ServerInfo info = config.getServerInfo();
            return info.getServerID() + ", version " + info.getServerVersion() + ", on " + info.getHostname();
        });
    }
}
