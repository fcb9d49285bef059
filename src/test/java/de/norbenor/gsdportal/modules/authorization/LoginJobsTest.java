/*
 * Exercises the login screen and the ways back to it. Cases cover launch with stored credentials,
 * a successful login that asks for location access and opens the address editor, errors for an
 * empty field and a wrong password, the forgot-password round trip, logout from two menus, and an
 * invalid token or expired licence. Most tests create a new user through newUser(), and login()
 * establishes a session where one is needed. The tests check the session state in appManager at
 * each step.
 */
package de.norbenor.gsdportal.modules.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Base64Util;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountOverviewActivity;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.addresses.AddressEditorActivity;
import de.norbenor.gsdportal.modules.addresses.AddressesActivity;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

/** Start, login, forgot password, logout, expired session / licence and the login errors. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void startShowsVersionModeAndStoredCredentials() {
        // The launcher intent must resolve to LoginActivity, which makes it the app's entry
        // screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        // Credentials are stored before the screen starts, so its fields are filled from them.
        ServiceManagerAccount.getInstance().storeCredentials(RuntimeEnvironment.getApplication()
                .getSharedPreferences("de.norbenor.gsdportal", Context.MODE_PRIVATE), "anna", "pw1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();

        assertEquals("Version: Beta 0.6.0", text(login.findViewById(R.id.tv_version)));
        assertEquals(str(R.string.app_mode_label_test), text(login.findViewById(R.id.tv_app_mode)));
        assertEquals("anna", text(login.findViewById(R.id.et_username)));
        assertEquals("pw1", text(login.findViewById(R.id.et_password)));
    }

    @Test
    public void loginStoresCredentialsAsksLocationAndOpensDashboard() {
        String user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, PASSWORD);

        login.onBtnLoginClick(null);
        // A location permission request marks the end of the login request, so the test waits for
        // it before checking the session.
        idleUntil(() -> shadowOf(login).getLastRequestedPermission() != null);

        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertTrue(appManager.isLoggedIn());
        assertEquals(user, appManager.getLoggedInUser().username);
        // The password is stored encoded, and decrypting it gives back what was typed.
        assertEquals(PASSWORD, Base64Util.decrypt(ServiceManagerAccount.getInstance().getStoredCredentials(login
                .getSharedPreferences("de.norbenor.gsdportal", Context.MODE_PRIVATE)).get("password")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Answers the permission request as granted; the login screen then starts the address
        // editor and finishes.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dashboard = next(login, AddressEditorActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(Robolectric.buildActivity(AddressEditorActivity.class, dashboard).setup().get().isFinishing());
    }

    @Test
    public void loginReportsEmptyFieldAndWrongPassword() {
        String user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, user);

        // With only the user name filled, the password field gets an error and no dialog is shown.
        login.onBtnLoginClick(null);
        assertEquals(str(R.string.missing_value), ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.et_password, "falsch");
        // A wrong password shows an alert that starts with the generic login error and includes
        // the server's message; the user stays logged out and no screen is started.
        login.onBtnLoginClick(null);
        String message = alert();
        assertTrue(message, message.startsWith(str(R.string.error_login_faild_msg)));
        assertTrue(message, message.contains("Benutzername oder Passwort falsch"));
        assertFalse(appManager.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordConfirmsAndReturnsToLogin() {
        String user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBtnPasswordForgotClick(null);
        LoginForgotPasswordEditorActivity forgot = Robolectric.buildActivity(LoginForgotPasswordEditorActivity.class,
                next(login, LoginForgotPasswordEditorActivity.class)).setup().get();
        type(forgot, R.id.ti_username, user);
        type(forgot, R.id.ti_email, "other@example.org");

        // An e-mail that does not belong to the user gives the save error.
        forgot.onBtnSaveClick(null);
        assertEquals(str(R.string.error_save_msg), alert());

        // The matching address is the user name followed by "@example.org".
        type(forgot, R.id.ti_email, user + "@example.org");
        forgot.onBtnSaveClick(null);
        assertEquals(str(R.string.password_reset_executed_msg), alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(forgot, LoginActivity.class);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void logoutFromBothMenusOpensLoginAndEndsSession() {
        String user = newUser();
        login(user);
        // Menus on both screens must open the login screen with the Logout action. The session
        // only ends once LoginActivity is created with that intent, and login() restores it for
        // the next screen.
        for (Class<? extends Activity> screen : List.of(AddressEditorActivity.class, AddressesActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(activity).clickMenuItem(R.id.logout);
            Intent intent = next(activity, LoginActivity.class);
            assertEquals(GsdIntentAction.Logout, intent.getSerializableExtra("action"));
            assertTrue(activity.isFinishing());
            assertTrue(appManager.isLoggedIn());
            Robolectric.buildActivity(LoginActivity.class, intent).setup();
            assertFalse(appManager.isLoggedIn());
            login(user);
        }
    }

    @Test
    public void expiredSessionAndLicenceShowTheirMessageOnLogin() {
        login(newUser());
        LoginRestResponse expired = new LoginRestResponse();
        // Keeps the logged-in user but swaps in a made-up access token.
        expired.user = appManager.getLoggedInUser();
        expired.access_token = "expired-token-0000";
        appManager.setupLoginData(expired);

        // Opening the account overview with that token redirects to login with the TokenInvalid
        // action and closes the overview.
        Activity overview = Robolectric.buildActivity(AccountOverviewActivity.class).setup().get();
        Intent intent = next(overview, LoginActivity.class);
        assertEquals(GsdIntentAction.TokenInvalid, intent.getSerializableExtra("action"));
        assertTrue(overview.isFinishing());
        // The login screen shows the token message and ends the session.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals(str(R.string.error_msg_token_invalid), alert());
        assertFalse(appManager.isLoggedIn());

        // Starting the login screen directly with LicenceExpired shows the licence message.
        Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).putExtra("action", GsdIntentAction.LicenceExpired)).setup();
        assertEquals(str(R.string.error_msg_licence_expired), alert());
    }
}
