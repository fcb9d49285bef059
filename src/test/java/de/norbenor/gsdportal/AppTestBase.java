package de.norbenor.gsdportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.authorization.service.ServiceManagerAuthorization;
import gsdstub.ApiServer;

/** Starts the REST stand-in once per JVM on the port of the app's endpoint setting, and gives each test a fresh session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "geheim123";
    protected final AppManager appManager = AppManager.getInstance();

    @Before
    public void setUpSession() {
        appManager.init(RuntimeEnvironment.getApplication());
        synchronized (System.class) {
            if (System.getProperty("gsdstub.running") == null) {
                ApiServer.start(URI.create(appManager.getRestApiEndpoint()).getPort());
                System.setProperty("gsdstub.running", "true");
            }
        }
        appManager.reset();
    }

    /** Registers a new private user through the app's account service and returns its username. */
    protected String newUser() {
        UserAccount account = new UserAccount();
        account.username = "user" + UUID.randomUUID().toString().substring(0, 8);
        account.password = PASSWORD;
        account.password_confirmation = PASSWORD;
        account.email = account.username + "@example.org";
        account.salutation = "Herr";
        account.forename = "Max";
        account.surname = "Muster";
        account.address.street = "Hauptstraße";
        account.address.housenumber = "1";
        account.address.zip = "10115";
        account.address.city = "Berlin";
        account.address.state = "Berlin";
        account.address.country = "Deutschland";
        account.organization = null;
        account.payment = null;
        assertTrue(ServiceManagerAccount.getInstance().createAccount(account).success);
        return account.username;
    }

    /** Logs the user in through the app's login service, as LoginActivity does. */
    protected void login(String username) {
        appManager.setupLoginData(ServiceManagerAuthorization.getInstance().login(username, PASSWORD));
        assertTrue(appManager.isLoggedIn());
    }

    /** Runs the main looper while worker threads work, until the condition holds (at most 20 s). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
