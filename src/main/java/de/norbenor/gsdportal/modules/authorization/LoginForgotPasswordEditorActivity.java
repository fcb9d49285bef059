/*
 * Lets the user request a password reset by username and email. The request runs on a worker
 * thread, and the result is shown on the UI thread. Success shows a confirmation whose OK button
 * calls finishAndStartLoginActivity; any other outcome shows one generic save error. The
 * base-class flag isSavingData stops a second request while one runs, and both the action-bar up
 * button and the back button on the layout go through onBackPressed.
 */
package de.norbenor.gsdportal.modules.authorization;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.utils.Validate;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.authorization.service.ServiceManagerAuthorization;

import java.util.ArrayList;
import java.util.Objects;

public class LoginForgotPasswordEditorActivity extends GsdPortalActivityBase {

    private EditText tiEmail;
    private EditText tiUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_password_editor);

        // show homeAsUp
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tiEmail = findViewById(R.id.ti_email);
        tiUsername = findViewById(R.id.ti_username);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * On failed validation nothing is sent; the alert shows whatever text validateErrorMsg holds.
     */
    public void onBtnSaveClick(View view) {
        if (validate()) {
            resetPassword();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate() {
        super.validate();

        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(tiUsername);
        ets.add(tiEmail);

        // Only lowers isValid; when both fields have text, the value from super.validate() is
        // returned.
        if (Validate.isEmpty(ets, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // handle homeAsUp button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are consumed without any action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void resetPassword() {
        // A tap while a reset is running is ignored; the flag is cleared in the UI callback.
        if (!isSavingData) {
            showProgressDialog(getString(R.string.data_updating_msg));

            isSavingData = true;
            new Thread(() -> {
                try {
                    // When the service is unreachable no request is sent, and the outcome depends
                    // on the response check below.
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerAuthorization.getInstance().forgotPassword(
                                tiUsername.getText().toString(),
                                tiEmail.getText().toString()));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }

                // task finished or failed
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    // Exceptions, an unreachable service and a server-side failure all end in the
                    // same error alert.
                    if (isRestResponseSuccess()) {
                        DialogInterface.OnClickListener okClickListener = (dialog, which) -> {
                            dialog.dismiss();
                            // The dialog is dismissed before navigating, so it is not left
                            // attached to the finishing activity.
                            finishAndStartLoginActivity();
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setMessage(R.string.password_reset_executed_msg)
                                .setPositiveButton(getText(R.string.ok), okClickListener)
                                .show();
                    } else {
                        showSimpleAlert(getString(R.string.error_save_msg));
                    }
                });
            }).start();
        }
    }
}
