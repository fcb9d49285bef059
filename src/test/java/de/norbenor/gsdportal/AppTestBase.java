package de.norbenor.gsdportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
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

    /** Creates a plot (Berlin, 52.53/13.38) through the app's service and selects it, as the address editor does. */
    protected static PlotAddress newPlot(String street, String zip) {
        PlotAddress plot = new PlotAddress();
        plot.address.street = street;
        plot.address.housenumber = "1";
        plot.address.zip = zip;
        plot.address.city = "Berlin";
        plot.address.countryCode = "DE";
        plot.geolocation.lat = "52.53";
        plot.geolocation.lon = "13.38";
        PlotAddressRestResponse response = ServiceManagerAddresses.getInstance().create(plot);
        assertTrue(response.success);
        AddressesViewModel.getInstance().setSelectedPlotAddress(response.plot_address);
        return response.plot_address;
    }

    /** Idles while the screen's progress dialog is up. */
    protected static void idleWhileBusy() {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** Waits for a showing alert (androidx AlertDialog) and returns its message; the alert stays up. */
    protected static String alertText() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /** As alertText(), then dismisses the alert. */
    protected static String alert() {
        String text = alertText();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    /** Waits until the activity starts another one, asserts its class and returns the intent. */
    protected static Intent next(Activity from, Class<?> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
