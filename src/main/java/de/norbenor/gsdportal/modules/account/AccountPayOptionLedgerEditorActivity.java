/*
 * Edits the bank ledger (institution, IBAN, BIC, holder) held by the shared
 * AccountCheckoutViewModel, and fills the form from it on create. Saving first validates all four
 * fields. During checkout the values are written back into the view model, and the user either
 * returns or moves on to AccountOverviewActivity. Outside checkout a new Payment built from the
 * form is sent to the payments service on a background thread, and the screen closes on success.
 */
package de.norbenor.gsdportal.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

import java.util.ArrayList;
import java.util.Objects;

public class AccountPayOptionLedgerEditorActivity extends GsdPortalActivityBase {

    //region ATTRIBUTES

    private final AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();

    private EditText tiBank;
    private EditText tiIban;
    private EditText tiBic;
    private EditText tiHolder;
    //endregion

    //region INHERITED METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay_option_ledger_editor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tiBank = findViewById(R.id.ti_bank);
        tiIban = findViewById(R.id.ti_iban);
        tiBic = findViewById(R.id.ti_bic);
        tiHolder = findViewById(R.id.ti_holder);

        refreshView();
    }

    /**
     * Refresh all fields/labels from view by passed vm.
     */
    private void refreshView() {
        // The ledger is dereferenced directly, so the view model must already hold a non-null
        // ledger when this screen opens.
        PayOptionLedger ledger = checkoutViewModel.getPayOptionLedger();
        ViewHelper.setTextInputValue(ledger.institution, tiBank);
        ViewHelper.setTextInputValue(ledger.iban, tiIban);
        ViewHelper.setTextInputValue(ledger.bic, tiBic);
        ViewHelper.setTextInputValue(ledger.holder, tiHolder);
    }
    //endregion

    //region EVENT HANDLERS

    /**
     * Event handler for back/cancel button.
     *
     * @param view Clicked view.
     */
    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * Event handler for save button.
     *
     * @param view Clicked view.
     */
    public void onBtnSaveClick(View view) {
        if (validate()) {
            if (appManager.isCheckoutProcessActive()) {
                goToNextCheckoutProcess();
            } else {
                storeData();
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }
    //endregion

    //region CUSTOM METHODS

    /**
     * Set all data from view to vm.
     */
    private void setDataFromForm() {
        // Writes the form into the ledger object returned by the view model; nothing is sent to
        // the service here.
        PayOptionLedger ledger = checkoutViewModel.getPayOptionLedger();
        ledger.institution = tiBank.getText().toString();
        ledger.iban = tiIban.getText().toString();
        ledger.bic = tiBic.getText().toString();
        ledger.holder = tiHolder.getText().toString();
    }

    /**
     * Set data from form and start next checkout process.
     */
    private void goToNextCheckoutProcess() {
        setDataFromForm();
        // An Edit action, as sent by AccountOverviewActivity's bank edit button, returns to the
        // caller; any other action moves forward to a new overview screen.
        if (getIntentAction() == GsdIntentAction.Edit) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, AccountOverviewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean validate() {
        // The inherited isValid flag is lowered by each failed check below and then returned.
        super.validate();

        // Check empty
        ArrayList<EditText> validationList = new ArrayList<>();
        validationList.add(tiBank);
        validationList.add(tiIban);
        validationList.add(tiBic);
        validationList.add(tiHolder);
        // All four fields must be non-empty; an empty field fails here with the missing-value
        // message.
        if (Validate.isEmpty(validationList, getString(R.string.missing_value))) {
            isValid = false;
        }

        // Check valid formatted
        if (!Validate.isIbanValid(tiIban, getString(R.string.invalid_iban))) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled; only home triggers an action.
        return true;
    }

    /**
     * Try store ledger data to service.
     */
    private void storeData() {
        // Ignores repeated save taps while an upload started here is still running.
        if (isSavingData) {
            return;
        }

        // Update GUI
        showProgressDialog(getString(R.string.data_saving_msg));
        isSavingData = true;

        // Async upload data to server
        new Thread(() -> {
            try {
                // The payment is built straight from the form fields, so outside checkout the view
                // model's ledger stays unchanged.
                final Payment newPayment = new Payment();
                newPayment.ledger = new PayOptionLedger();
                newPayment.ledger.institution = tiBank.getText().toString();
                newPayment.ledger.iban = tiIban.getText().toString();
                newPayment.ledger.bic = tiBic.getText().toString();
                newPayment.ledger.holder = tiHolder.getText().toString();
                if (this.isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerPayments.getInstance().create(newPayment));
                }
            } catch (Exception e) {
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            // Post to gui thread
            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                if (isRestResponseSuccess()) {
                    // Success just closes the screen; AccountOverviewActivity picks up the new
                    // ledger from the payments load in its next onResume.
                    finish();
                } else {
                    // on error
                    getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                    // The save error text is added to the shared error message before the errors
                    // are shown.
                    setServiceHadErrors(true);
                    showServiceHadErrors(true);
                }

            });
        }).start();
    }
    //endregion
}
