/*
 * Edits a customer's personal, address and company data, either as a step of account checkout or,
 * outside checkout, as an edit of an existing account. The form reads from and writes to the
 * UserAccount of the shared AccountCheckoutViewModel. The appManager checkout flag decides whether
 * the login fields are shown, required and copied; the view model's isCompany flag decides whether
 * the company section is shown and the company name is required. Saving runs validate, then a
 * username check on a worker thread. A valid result either moves checkout on through
 * goToNextCheckoutProcess or sends the account through update.
 */
package de.norbenor.gsdportal.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.core.vo.CheckRestResponse;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.account.vo.Organization;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;
import de.norbenor.gsdportal.vo.Address;

import java.util.ArrayList;
import java.util.Objects;

public class AccountCustomerEditorActivity extends GsdPortalActivityBase {

    /*-------------------*/
    /*-- VIEW-MODEL    --*/
    /*-------------------*/
    private final AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();

    /*-------------------*/
    /*-- VIEW ELEMENTS --*/
    /*-------------------*/
    private Spinner spinnerSalutation;
    private EditText tiCompanyName;
    private EditText tiLegalForm;
    private EditText tiVatId;
    private EditText tiWeb;
    private EditText tiFirstname;
    private EditText tiSurname;
    private EditText tiStreet;
    private EditText tiHsnr;
    private EditText tiZip;
    private EditText tiCity;
    private EditText tiState;
    private EditText tiCountry;
    private EditText tiEmail;
    private EditText tiPhone;
    private EditText etNote;
    private EditText tiUsername;
    private EditText tiPassword;
    private EditText tiPasswordConfirmation;
    private View viewBusiness;
    private View viewLoginData;
    private Chip chipPrivate;
    private Chip chipBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_customer_editor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        spinnerSalutation = findViewById(R.id.spinner_salutation);
        tiCompanyName = findViewById(R.id.ti_company_name);
        tiLegalForm = findViewById(R.id.ti_legal_form);
        tiVatId = findViewById(R.id.ti_vat_id);
        tiWeb = findViewById(R.id.ti_web);
        tiFirstname = findViewById(R.id.ti_firstname);
        tiSurname = findViewById(R.id.ti_surname);
        tiStreet = findViewById(R.id.ti_street);
        tiHsnr = findViewById(R.id.ti_hsnr);
        tiZip = findViewById(R.id.ti_zip);
        tiCity = findViewById(R.id.ti_city);
        tiState = findViewById(R.id.ti_state);
        tiCountry = findViewById(R.id.ti_country);
        tiEmail = findViewById(R.id.ti_email);
        tiPhone = findViewById(R.id.ti_phone);
        etNote = findViewById(R.id.et_note);
        tiUsername = findViewById(R.id.ti_username);
        tiPassword = findViewById(R.id.ti_password);
        tiPasswordConfirmation = findViewById(R.id.ti_password_confirmation);
        viewBusiness = findViewById(R.id.view_business);
        viewLoginData = findViewById(R.id.view_login_data);
        chipPrivate = findViewById(R.id.chip_private);
        chipBusiness = findViewById(R.id.chip_business);

        // The form is filled only once, in onCreate, so text typed before a pause is not
        // overwritten on resume; onResume only sets visibility and chip state.
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login data can be entered only during checkout. Outside it the e-mail field is locked
        // and the login section is hidden.
        if(appManager.isCheckoutProcessActive()) {
            tiEmail.setEnabled(true);
            viewLoginData.setVisibility(View.VISIBLE);
        } else {
            tiEmail.setEnabled(false);
            viewLoginData.setVisibility(View.GONE);
        }
        // Both chips are set on every resume so that exactly one is checked and it matches
        // isCompany.
        if(checkoutViewModel.isCompany) {
            viewBusiness.setVisibility(View.VISIBLE);
            chipBusiness.setChecked(true);
            chipPrivate.setChecked(false);
        } else {
            viewBusiness.setVisibility(View.GONE);
            chipBusiness.setChecked(false);
            chipPrivate.setChecked(true);
        }
    }

    private void refreshView() {
        // organization and address are dereferenced without a check, so the UserAccount must hold
        // both as non-null objects.
        UserAccount userAccount = checkoutViewModel.getUserAccount();
        Organization organization = userAccount.organization;
        Address address = userAccount.address;

        ViewHelper.setSpinnerValue(userAccount.salutation, spinnerSalutation);
        ViewHelper.setTextInputValue(userAccount.forename, tiFirstname);
        ViewHelper.setTextInputValue(userAccount.surname, tiSurname);
        ViewHelper.setTextInputValue(userAccount.phone, tiPhone);
        ViewHelper.setTextInputValue(userAccount.email, tiEmail);
        ViewHelper.setTextInputValue(address.street, tiStreet);
        ViewHelper.setTextInputValue(address.housenumber, tiHsnr);
        ViewHelper.setTextInputValue(address.zip, tiZip);
        ViewHelper.setTextInputValue(address.city, tiCity);
        ViewHelper.setTextInputValue(address.state, tiState);
        ViewHelper.setTextInputValue(address.country, tiCountry);
        ViewHelper.setTextInputValue(organization.note, etNote);
        ViewHelper.setTextInputValue(organization.company_name, tiCompanyName);
        ViewHelper.setTextInputValue(organization.legal_form, tiLegalForm);
        ViewHelper.setTextInputValue(organization.vat, tiVatId);
        ViewHelper.setTextInputValue(organization.web, tiWeb);
    }

    public void onChipChangeCustomerClick(View view) {
        Chip chip = (Chip) view;
        // Tapping the chip that is already checked unchecks it, so it is checked again at once.
        // The pair then works like radio buttons with one always selected, and only a newly
        // checked chip changes isCompany and the company section.
        if(chip.isChecked()) {
            if(chip.getId() == R.id.chip_private) {
                viewBusiness.setVisibility(View.GONE);
                checkoutViewModel.isCompany = false;
            } else if (chip.getId() == R.id.chip_business) {
                viewBusiness.setVisibility(View.VISIBLE);
                checkoutViewModel.isCompany = true;
            }
        } else {
            chip.setChecked(true);
        }

    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * Only a valid form reaches checkUsername; otherwise the messages collected by validate appear
     * in one alert.
     */
    public void onBtnSaveClick(View view) {
        if (validate())
            // check if username is available
            checkUsername();
        else
            showSimpleAlert(validateErrorMsg.toString());
    }

    private void goToNextCheckoutProcess() {
        setDataFromForm();
        // When opened with GsdIntentAction.Edit, it goes back to the previous screen after copying
        // the form. Otherwise it opens AccountOverviewActivity as the next checkout step and
        // leaves this activity on the back stack.
        if(getIntentAction() == GsdIntentAction.Edit) {
            onBackPressed();
        } else {
            // next checkout activity
            startActivity(new Intent(this, AccountOverviewActivity.class));
        }
    }

    private void setDataFromForm() {
        UserAccount userAccount = checkoutViewModel.getUserAccount();
        Organization organization = userAccount.organization;
        Address address = userAccount.address;

        // getSelectedItem is dereferenced directly. Both callers run only after validate,
        // including its spinner check, has passed.
        userAccount.salutation = spinnerSalutation.getSelectedItem().toString();
        userAccount.forename = tiFirstname.getText().toString();
        userAccount.surname = tiSurname.getText().toString();
        userAccount.phone = tiPhone.getText().toString();
        userAccount.email = tiEmail.getText().toString();

        address.street = tiStreet.getText().toString();
        address.housenumber = tiHsnr.getText().toString();
        address.zip = tiZip.getText().toString();
        address.city = tiCity.getText().toString();
        address.state = tiState.getText().toString();
        address.country = tiCountry.getText().toString();

        // Company fields are copied even for private customers, so values typed before switching
        // to private stay in the account.
        organization.company_name = tiCompanyName.getText().toString();
        organization.legal_form = tiLegalForm.getText().toString();
        organization.vat = tiVatId.getText().toString();
        organization.web = tiWeb.getText().toString();
        organization.note = etNote.getText().toString();

        // Login fields are copied only during checkout, when they are visible; otherwise the
        // account keeps its existing username and password values.
        if(appManager.isCheckoutProcessActive()) {
            userAccount.username = tiUsername.getText().toString();
            userAccount.password = tiPassword.getText().toString();
            userAccount.password_confirmation = tiPasswordConfirmation.getText().toString();
        }
    }

    @Override
    public boolean validate() {
        // Called first because the checks below only ever set isValid to false and append to
        // validateErrorMsg, so their starting state comes from the base class.
        super.validate();

        ArrayList<EditText> requiredFieldList = new ArrayList<>();
        requiredFieldList.add(tiFirstname);
        requiredFieldList.add(tiSurname);
        requiredFieldList.add(tiStreet);
        requiredFieldList.add(tiHsnr);
        requiredFieldList.add(tiZip);
        requiredFieldList.add(tiCity);
        requiredFieldList.add(tiState);
        requiredFieldList.add(tiCountry);
        requiredFieldList.add(tiEmail);

        // The number of required fields grows with the two flags: a private customer outside
        // checkout has 9, and a company during checkout has 9 + 1 + 3 = 13.
        if(checkoutViewModel.isCompany) {
            requiredFieldList.add(tiCompanyName);
        }
        if(appManager.isCheckoutProcessActive()) {
            requiredFieldList.add(tiUsername);
            requiredFieldList.add(tiPassword);
            requiredFieldList.add(tiPasswordConfirmation);

            // Checked before the empty-field test. Two empty password fields compare equal and add
            // no mismatch message; the empty check reports them instead.
            if (!tiPassword.getText().toString().equals(tiPasswordConfirmation.getText().toString())) {
                isValid = false;
                validateErrorMsg.append("<br>");
                validateErrorMsg.append(getString(R.string.error_password_repeat_not_equal_msg));
            }
        }
        // There is no early return, so each remaining check runs even after an earlier failure and
        // every problem is collected in one pass.
        if (Validate.isEmpty(requiredFieldList, getString(R.string.missing_value))) {
            isValid = false;
        }

        if (Validate.isZero(spinnerSalutation, getString(R.string.no_selection))) {
            isValid = false;
        }

        // The e-mail format is checked even while the field is disabled outside checkout, so an
        // address already stored in the account must also pass.
        if (!Validate.isEmailValid(tiEmail, getString(R.string.invalid_email_address))) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Every item counts as handled; only the up arrow (android.R.id.home) acts, the same way
        // as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    private void checkUsername() {
        // A repeat tap while the check is running is ignored until the UI block clears
        // isSavingData.
        if(!isSavingData) {
            showProgressDialog(getString(R.string.data_loading_msg));
            isSavingData = true;
            new Thread(() -> {
                try {
                    // If isServiceAvailable returns false, no response is set, and the UI block
                    // decides only by isRestResponseSuccess.
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerAccount.getInstance().checkUsername(tiUsername.getText().toString()));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }

                // update GUI Thread
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;
                    if (isRestResponseSuccess()) {
                        // The success response is cast to CheckRestResponse. A valid value of
                        // false is shown to the user as a username that is already taken.
                        CheckRestResponse checkRestResponse = (CheckRestResponse) getRestResponse();
                        if(checkRestResponse.valid) {
                            // With a free username, checkout moves to the next step without a
                            // server save; outside checkout the account is saved through update.
                            if(appManager.isCheckoutProcessActive()) {
                                goToNextCheckoutProcess();
                            } else {
                                update();
                            }
                        } else {
                            showSimpleAlert(getString(R.string.error_username_already_taken_msg));
                        }
                    } else {
                        getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            }).start();
        }
    }

    /**
     * The form is copied into the view model before the worker thread starts, so the thread sends
     * the account as it stood at that moment.
     */
    private void update() {
        setDataFromForm();
        showProgressDialog(getString(R.string.data_updating_msg));
        new Thread(() -> {
            try {
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerAccount.getInstance().updateAccount(checkoutViewModel.getUserAccount()));
                }
            } catch (Exception e) {
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            // update GUI Thread
            runOnUiThread(() -> {
                hideProgressDialog();
                if (isRestResponseSuccess()) {
                    // A success response is read as a LoginRestResponse, and its user replaces
                    // appManager's logged-in user before the editor closes.
                    appManager.setLoggedInUser(((LoginRestResponse) getRestResponse()).getLoginUser());
                    onBackPressed();
                } else {
                    getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                    showServiceHadErrors(true);
                }
            });
        }).start();
    }

}
