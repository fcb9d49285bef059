/*
 * Lets a user change their password. The form is prefilled from the username and password kept in
 * the app's preferences, then checked locally and sent to the account service on a background
 * thread. On success the stored pair is replaced with the new password and the activity hands off
 * to the login screen. The inherited isSavingData flag makes saving a single operation: it is set
 * before the worker thread starts and cleared on the UI thread once the result is handled.
 */
package de.norbenor.gsdportal.modules.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.Validate;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;

import java.util.ArrayList;
import java.util.Objects;

public class AccountChangePasswordEditorActivity extends GsdPortalActivityBase {
    private EditText tiUsername;
    private EditText tiOldPassword;
    private EditText tiNewPassword;
    private EditText tiNewPasswordRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_password_editor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tiUsername = findViewById(R.id.ti_username);
        tiOldPassword = findViewById(R.id.ti_old_password);
        tiNewPassword = findViewById(R.id.ti_new_password);
        tiNewPasswordRepeat = findViewById(R.id.ti_new_password_repeat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preference keys are looked up in their Base64Util.encrypt form, and the values go
        // through Base64Util.decrypt before display. Any exception is only logged, which leaves
        // both fields as they were so the user can type them in.
        try {
            SharedPreferences preferences = getSharedPreferences("de.norbenor.gsdportal", Context.MODE_PRIVATE);
            String username = preferences.getString(Base64Util.encrypt("username"), "");
            String password = preferences.getString(Base64Util.encrypt("password"), "");
            tiUsername.setText(Base64Util.decrypt(username));
            tiOldPassword.setText(Base64Util.decrypt(password));
        }catch (Exception e) {
            Log.e("ERROR:","Credentials Read from Prefs");
        }
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * Only a form that passes validate reaches the network call; otherwise all messages collected
     * in validateErrorMsg are shown in one alert.
     */
    public void onBtnSaveClick(View view) {
        if (validate())
            updatePassword();
        else
            showSimpleAlert(validateErrorMsg.toString());
    }

    @Override
    public boolean validate() {
        // Called first because the checks below only ever set isValid to false and append to
        // validateErrorMsg, so their starting state comes from the base class.
        super.validate();

        ArrayList<EditText> requiredFieldList = new ArrayList<>();
        requiredFieldList.add(tiUsername);
        requiredFieldList.add(tiOldPassword);
        requiredFieldList.add(tiNewPassword);
        requiredFieldList.add(tiNewPasswordRepeat);

        if (Validate.isEmpty(requiredFieldList, getString(R.string.missing_value))) {
            isValid = false;
        }

        // A plain string comparison, so case and spaces count: "abc " and "abc" differ. Two empty
        // fields compare equal and add no mismatch message; the empty-field check above reports
        // them instead.
        if (!tiNewPassword.getText().toString().equals(tiNewPasswordRepeat.getText().toString())) {
            isValid = false;
            validateErrorMsg.append("<br>");
            validateErrorMsg.append(getString(R.string.error_password_change_not_equal_msg));
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Every menu item is reported as handled, but only the up arrow (android.R.id.home) acts,
        // the same way as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    private void updatePassword() {
        // A second tap while a save is running is ignored until the UI block below clears the
        // flag.
        if(!isSavingData) {
            showProgressDialog(getString(R.string.data_updating_msg));
            isSavingData = true;
            // The service call runs off the main thread, where Android does not allow network
            // access; views are updated only inside runOnUiThread.
            new Thread(() -> {
                try {
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerAccount.getInstance()
                                .changePassword(tiUsername.getText().toString(),
                                        tiOldPassword.getText().toString(),
                                        tiNewPassword.getText().toString(),
                                        tiNewPasswordRepeat.getText().toString()));
                    }
                } catch (Exception e) {
                    // After any Exception the error flag is set and the UI block below still runs,
                    // so the progress dialog is dismissed.
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }

                // update GUI Thread
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;
                    if (isRestResponseSuccess()) {
                        // The stored credentials are replaced with the username and the new
                        // password before leaving, so a later onResume here prefills the new
                        // password.
                        ServiceManagerAccount.getInstance()
                                .storeCredentials(getSharedPreferences("de.norbenor.gsdportal", Context.MODE_PRIVATE),
                                tiUsername.getText().toString(),
                                        tiNewPassword.getText().toString());
                        finishAndStartLoginActivity();
                    } else {
                        getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            }).start();
        }
    }

}
