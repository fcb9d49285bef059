/*
 * Final step of a fund request: shows the stored applicant and co-applicant as HTML summaries and
 * collects property price, equity, loan amount, preferred consultation and acceptance of the
 * conditions. All values live on the selected fund in the shared FundsViewModel; refreshView reads
 * them and storeData writes them back. Requesting the fund validates and stores the values, then
 * sends the fund to the server on a background thread. On success this screen is replaced with
 * FundRequestedActivity.
 */
package de.norbenor.gsdportal.modules.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountConditionsViewerActivity;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.funds.service.ServiceManagerFunds;

import java.util.ArrayList;
import java.util.Objects;

public class FundOverviewEditorActivity extends GsdPortalActivityBase {
    private final FundsViewModel fundsVM = FundsViewModel.getInstance();
    private EditText tiPropertyPrice, tiEquity, tiLoanAmount;
    private TextView tvApplicant, tvCoApplicant;
    private Spinner spinnerPrefConsult;
    private CheckBox cbConditions;

    /* Activity Life-Cycle Events */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_overview_editor);
        // Throws if the theme provides no action bar; otherwise enables the Up arrow.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        cbConditions = findViewById(R.id.cb_conditions);
        tvApplicant = findViewById(R.id.tv_applicant);
        tvCoApplicant = findViewById(R.id.tv_co_applicant);
        tiPropertyPrice = findViewById(R.id.ti_property_price);
        tiEquity = findViewById(R.id.ti_equity);
        tiLoanAmount = findViewById(R.id.ti_loan_amount);

        spinnerPrefConsult = findViewById(R.id.spinner_pref_consult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The widgets are filled only here, not in onCreate, from the fund's stored values; onPause
        // stores them, so coming back from the conditions viewer keeps what was typed.
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            storeData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* Helper Methods */
    private void refreshView() {
        // FROM_HTML_MODE_COMPACT needs API level 24 or later; the HTML strings come from the view
        // model's applicant data.
        ViewHelper.setTextViewValue(Html.fromHtml(fundsVM.getApplicantDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvApplicant);
        ViewHelper.setTextViewValue(Html.fromHtml(fundsVM.getCoApplicantDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvCoApplicant);
        ViewHelper.setTextInputValue(fundsVM.getSelectedFund().property_price, tiPropertyPrice);
        ViewHelper.setTextInputValue(fundsVM.getSelectedFund().equity, tiEquity);
        ViewHelper.setTextInputValue(fundsVM.getSelectedFund().loan_amount, tiLoanAmount);
        ViewHelper.setSpinnerValue(fundsVM.getSelectedFund().pref_consult, spinnerPrefConsult);
    }

    private void storeData() {
        fundsVM.getSelectedFund().property_price = tiPropertyPrice.getText().toString();
        fundsVM.getSelectedFund().equity = tiEquity.getText().toString();
        fundsVM.getSelectedFund().loan_amount = tiLoanAmount.getText().toString();
        fundsVM.getSelectedFund().pref_consult = spinnerPrefConsult.getSelectedItem().toString();
    }

    /* Event Handler Methods */
    public void onBtnReadConditionsClick(View view) {
        startActivity(new Intent(this, AccountConditionsViewerActivity.class));
    }

    public void onBtnEditApplicantDataClick(View view) {
        // Both edit buttons open the same editor, the co-applicant's with "isCoApplicant". The
        // values typed here are stored first, so they are there when the editor returns here.
        storeData();
        startActivity(new Intent(this, FundApplicantsEditorActivity.class));
        finish();
    }

    public void onBtnEditCoApplicantDataClick(View view) {
        storeData();
        startActivity(new Intent(this, FundApplicantsEditorActivity.class).putExtra("isCoApplicant", true));
        finish();
    }

    public void onBtnRequestFundClick(View view) {
        // Storing happens only after validation passes, so a failed check leaves the fund
        // unchanged.
        if (validate()) {
            storeData();
            createNewRequest();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /* Service Calls */
    private void createNewRequest() {
        // isSavingData, from the base class, stops a second tap from starting another save while
        // one is running.
        if (!isSavingData) {
            showProgressDialog(getString(R.string.data_saving_msg));
            isSavingData = true;

            // The network call runs off the UI thread; views and the flag are touched again only
            // inside runOnUiThread.
            new Thread(() -> {
                try {
                    // If the service is unavailable nothing is sent, and the outcome is decided by
                    // isRestResponseSuccess below.
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerFunds.getInstance().create(fundsVM.getSelectedFund()));
                    }
                } catch (Exception e) { setServiceHadErrors(true); e.printStackTrace(); }

                // Runs after success, failure or exception alike, so the progress dialog is always
                // hidden and isSavingData always reset.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    if (isRestResponseSuccess()) {
                        startActivity(new Intent(this, FundRequestedActivity.class));
                        // Finishing removes the overview from the back stack, so Back from the
                        // confirmation screen does not return here.
                        finish();
                    } else {
                        // Appends the save error text to the REST error message before the error
                        // state is shown.
                        getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                        setServiceHadErrors(true); showServiceHadErrors(true);
                    }
                });
            }).start();
        }
    }

    /* Validation */
    @Override
    public boolean validate() {
        super.validate();
        ArrayList<EditText> editTextToBeVerified = new ArrayList<>();
        editTextToBeVerified.add(tiPropertyPrice);
        editTextToBeVerified.add(tiEquity);
        editTextToBeVerified.add(tiLoanAmount);

        if (Validate.isEmpty(editTextToBeVerified, getString(R.string.missing_value))) isValid = false;
        ArrayList<CheckBox> cboxToBeVerified = new ArrayList<>();
        // With only the conditions box in the list, minOneSelected means that box must be checked.
        cboxToBeVerified.add(cbConditions);
        if (!Validate.minOneSelected(cboxToBeVerified, getString(R.string.select_min_one))) isValid = false;

        return isValid;
    }
}
