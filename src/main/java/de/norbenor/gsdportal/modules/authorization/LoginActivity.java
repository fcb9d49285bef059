/*
 * Runs the login screen. It fills in stored credentials, validates that both fields are non-empty
 * and sends the login request on a worker thread. On the UI thread it then stores the credentials
 * and goes to the update prompt, the location permission request or the address editor, or it
 * shows an error. The response is passed between threads through the base class's rest-response
 * accessors, and isLoggingIn stops a second request while one is running. Each resume and each
 * logout-style intent action resets appManager first.
 */
package de.norbenor.gsdportal.modules.authorization;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.Validate;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountCustomerEditorActivity;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.addresses.AddressEditorActivity;
import de.norbenor.gsdportal.modules.authorization.service.ServiceManagerAuthorization;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends GsdPortalActivityBase {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult never reads it back.
     */
    private static final int PERMISSIONS_ACCESS_FINE_LOCATION = 58435;

    /**
     * Set on the UI thread before the worker starts and cleared in the runOnUiThread callback, so
     * taps during a running request do nothing.
     */
    private boolean isLoggingIn = false;

    EditText etUsername;
    EditText etPassword;
    TextView tvAppMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);

        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getText(R.string.version).toString()
                .concat(": ").concat("Beta 0.6.0"));

        tvAppMode = findViewById(R.id.tv_app_mode);
        tvAppMode.setText(appManager.getBuildTypeLabel());

        // Intent actions other than these three leave the screen as it is, with no alert and no
        // reset.
        switch (getIntentAction()) {
            case Logout:
                logout();
                break;
            case TokenInvalid:
                tokenInvalidLogout();
                break;
            case LicenceExpired:
                licenceExpiredLogout();
                break;
        }
    }


    @Override
    public boolean validate() {
        super.validate();
        ArrayList<EditText> ets = new ArrayList<>();

        ets.add(etUsername);
        ets.add(etPassword);

        // Can only lower isValid; when both fields have text, the value left by super.validate()
        // is returned.
        if (Validate.isEmpty(ets, getString(R.string.missing_value))) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void onResume() {
        // After the base resume, the app state is reset every time this screen comes back,
        // including the return from the password or customer editors.
        super.onResume();

        // logout
        appManager.reset();
        // Same preferences name that login() writes to, so credentials saved after a successful
        // login are read back here.
        SharedPreferences sharedPreferences = getSharedPreferences("de.norbenor.gsdportal", MODE_PRIVATE);
        Map<String, String> loginData = ServiceManagerAccount.getInstance()
                .getStoredCredentials(sharedPreferences);

        // Fields are filled only when exactly two entries come back; a missing key falls back to
        // "" before decrypt.
        if (loginData != null && loginData.size() == 2) {
            etUsername.setText(Base64Util.decrypt(loginData.getOrDefault("username", "")));
            etPassword.setText(Base64Util.decrypt(loginData.getOrDefault("password", "")));
        }
    }

    /**
     * Empty override consumes the back press, so the user cannot leave the login screen this way.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on the login screen
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes to the dashboard whatever the grant result, so refusing location access still
        // continues.
        startDashboard();
    }

    public void onBtnLoginClick(View view) {
        if (validate()) {
            login();
        }
    }

    /**
     * "Yes" opens the store page and leaves this activity open; "Abort" continues to the dashboard
     * as if no update existed.
     */
    protected void showUpdateMessage() {
        DialogInterface.OnClickListener yesClickListener = (dialog, which) -> {
            dialog.dismiss();
            openInBrowser(appManager.getAppPlayStoreURL());
        };

        DialogInterface.OnClickListener noClickListener = (dialog, which) -> {
            dialog.dismiss();
            startDashboard();
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.update_app_confirm_msg)
            .setPositiveButton(getText(R.string.yes), yesClickListener)
            .setNegativeButton(getText(R.string.abort), noClickListener)
            .show();
    }

    private void tokenInvalidLogout() {
        showSimpleAlert(getString(R.string.error_msg_token_invalid));
        appManager.reset();
    }

    private void licenceExpiredLogout() {
        showSimpleAlert(getString(R.string.error_msg_licence_expired));
        appManager.reset();
    }

    /**
     * finish() drops the login screen, so back from the address editor does not return here.
     */
    private void startDashboard() {
        startActivity(new Intent(LoginActivity.this, AddressEditorActivity.class));
        finish();
    }

    /**
     * Only resets state; onResume will reset again when the screen is shown.
     */
    private void logout() {
        appManager.reset();
    }

    public void onBtnNewCustomerClick(View view) {
        appManager.setCheckoutProcessActive(true);
        startActivity(new Intent(this, AccountCustomerEditorActivity.class));
    }

    public void onBtnPasswordForgotClick(View view) {
        startActivity(new Intent(this, LoginForgotPasswordEditorActivity.class));
    }

    /**
     * Ignores calls while a request is in flight; the progress dialog stays up until the UI-thread
     * callback hides it.
     */
    private void login() {
        if (!isLoggingIn) {
            showProgressDialog(getString(R.string.login_msg));
            isLoggingIn = true;
            new Thread(() -> {
                try {
                    // service available check
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerAuthorization.getInstance()
                                .login(etUsername.getText().toString(), etPassword.getText().toString()));

                        if (isRestResponseSuccess()) {
                            // Login data is set only on success; the UI check of isLoggedIn below
                            // confirms it took effect.
                            appManager.setupLoginData((LoginRestResponse) getRestResponse());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the request or from setupLoginData ends here, and the UI
                    // callback still runs.
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }
                // task finished or failed
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoggingIn = false;

                    // Both a null response and success == false lead to the error branch below.
                    if (getRestResponse() != null && getRestResponse().success) {
                        if (appManager.isLoggedIn()) {
                            // store credentials
                            SharedPreferences sharedPreferences = getSharedPreferences("de.norbenor.gsdportal", MODE_PRIVATE);
                            ServiceManagerAccount.getInstance().storeCredentials(
                                    sharedPreferences,
                                    etUsername.getText().toString(),
                                    etPassword.getText().toString()
                            );

                            // Order matters: an available update shows the prompt and skips the
                            // permission request; otherwise the permission is requested if
                            // missing; otherwise the dashboard opens.
                            if (appManager.isNewVersionAvailable()) {
                                // check if new version is available
                                showUpdateMessage();

                            } else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // request location permission
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSIONS_ACCESS_FINE_LOCATION);

                            } else {
                                // permission granted -> start dashboard
                                startDashboard();
                            }
                        } else {
                            // A successful response that did not leave the app logged in counts as
                            // a service error.
                            showServiceHadErrors(true);
                        }
                    } else {
                        setServiceHadErrors(true);

                        if (getRestResponse() != null) {
                            // Server error text wins, then status 401 to 499 gives the generic
                            // login message; for example, status 400 or 500 with empty error text
                            // falls to showServiceHadErrors().
                            if (getRestResponse().error != null && getRestResponse().error.length() > 0) {
                                // use error text from rest response object
                                showSimpleAlert(getString(R.string.error_login_faild_msg)
                                        .concat("\n")
                                        .concat(getRestResponse().error));
                            } else if (getRestResponse().status > 400
                                    && getRestResponse().status < 500) {
                                // show app error message
                                showSimpleAlert(getString(R.string.error_login_faild_msg));
                            } else {
                                showServiceHadErrors();
                            }
                        } else {
                            showServiceHadErrors();
                        }
                    }
                });
            }).start();
        }
    }
}
