/*
 * Edits the personal, address and income details of either the applicant or the co-applicant of
 * the fund held as selected in the shared FundsViewModel singleton. Data moves in a loop:
 * refreshView copies the chosen Applicant into the spinners and text fields, the user edits them,
 * and storeData copies the widgets back into the same Applicant. The isCoApplicantSelected flag
 * decides which of the two Applicant objects both methods touch, so storeData must run before the
 * flag changes. Saving runs validate first, then stores the data and either returns to the caller
 * or moves on to the fund overview screen.
 */
package de.norbenor.gsdportal.modules.funds;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.funds.vo.Applicant;
import de.norbenor.gsdportal.modules.funds.vo.ApplicantSelfInfo;

import java.util.ArrayList;

public class FundApplicantsEditorActivity extends GsdPortalActivityBase {
    /**
     * Shared instance, so the fund edited here is the same one the other fund screens read.
     */
    private final FundsViewModel fundsVM = FundsViewModel.getInstance();
    private Spinner spinnerSalutation, spinnerMaritalStatus, spinnerProperty, spinnerEmploymentType;
    private EditText tiFirstname, tiSurname, tiStreet, tiHsnr, tiZip, tiCity, tiBirthday, tiNationality, tiEmail, tiPhone;
    private EditText tiProfession, tiIncome, tiEmployedSince, tiNumberOfSalaries, tiFurtherIncome, tiIncomeSum, tiTotalExpenses;
    /**
     * onCreate sets it from the "isCoApplicant" extra, so without it the screen opens on the
     * applicant; after that only the chip handler changes it.
     */
    private boolean isCoApplicantSelected = false; // false: applicant, true: co-applicant

    /* Activity Life-Cycle Events */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_applicants_editor);
        spinnerSalutation = findViewById(R.id.spinner_salutation);
        spinnerMaritalStatus = findViewById(R.id.spinner_marital_status);
        spinnerProperty = findViewById(R.id.spinner_property);
        spinnerEmploymentType = findViewById(R.id.spinner_employment_type);
        tiFirstname = findViewById(R.id.ti_firstname);
        tiSurname = findViewById(R.id.ti_surname);
        tiStreet = findViewById(R.id.ti_street);
        tiHsnr = findViewById(R.id.ti_hsnr);
        tiZip = findViewById(R.id.ti_zip);
        tiCity = findViewById(R.id.ti_city);
        tiBirthday = findViewById(R.id.ti_birthday);
        tiNationality = findViewById(R.id.ti_nationality);
        tiEmail = findViewById(R.id.ti_email);
        tiPhone = findViewById(R.id.ti_phone);
        tiProfession = findViewById(R.id.ti_profession);
        tiIncome = findViewById(R.id.ti_income);
        tiEmployedSince = findViewById(R.id.ti_employed_since);
        tiNumberOfSalaries = findViewById(R.id.ti_number_of_salaries);
        tiFurtherIncome = findViewById(R.id.ti_further_income);
        tiIncomeSum = findViewById(R.id.ti_income_sum);
        tiTotalExpenses = findViewById(R.id.ti_total_expenses);
        isCoApplicantSelected = getIntent().getBooleanExtra("isCoApplicant", false);
        ((Chip) findViewById(R.id.chip_co_applicant)).setChecked(isCoApplicantSelected);
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the form is filled twice on first start; later
        // resumes fill the widgets with what the Applicant currently holds.
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps what was typed while the screen only pauses, so the next onResume shows it again.
        if (!isFinishing()) {
            storeData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Consumes every menu item, not only Up, so no item reaches the base class handler.
        return true;
    }

    /* Event Handler Functions */
    public void onChipChangeApplicantClick(View view) {
        final Chip chipCurrent = (Chip)view;

        if (chipCurrent.isChecked()) {
            // Store before switching: storeData writes into whichever applicant the flag still
            // names. For example, text typed for the applicant is saved there before the flag
            // flips to the co-applicant and refreshView loads the other record.
            if (chipCurrent.getId() == R.id.chip_applicant) {
                storeData();
                // Change Applicant
                isCoApplicantSelected = false;
                refreshView();
            } else if (chipCurrent.getId() ==R.id.chip_co_applicant) {
                storeData();
                // Change Co-Applicant
                isCoApplicantSelected = true;
                refreshView();
            }
        } else {
           // Tapping the already checked chip unchecks it; checking it again keeps the tapped chip
           // on.
           chipCurrent.setChecked(true);
        }
    }



    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    public void onBtnSaveClick(View view) {
        // On failure nothing is stored, and the base class validateErrorMsg is shown instead.
        if (validate()) {
            goToNextFundProcess();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    private void goToNextFundProcess() {
        // Stores the visible applicant first; the other applicant was already stored when the chip
        // switched away from it.
        storeData();

        // The Edit action returns to the caller. Any other action continues to the overview and
        // finishes this screen, so Back from the overview does not land here.
        if (getIntentAction() == GsdIntentAction.Edit) {
            // editing an existing fund -> return to the previous screen
            onBackPressed();
        } else {
            startActivity(new Intent(this, FundOverviewEditorActivity.class));
            finish();
        }
    }

    /* Helper functions */
    private Applicant getSelectedApplicant() {
        // Never returns null: a missing self_info or a missing applicant entry is replaced by a
        // new empty object, set on the fund, so refreshView and storeData can use its fields
        // without checks and what storeData writes stays with the fund.
        ApplicantSelfInfo selfInfo = fundsVM.getSelectedFund().self_info;
        if (selfInfo == null) { selfInfo = fundsVM.getSelectedFund().self_info = new ApplicantSelfInfo(); }

        Applicant applicant;
        if (isCoApplicantSelected) {
            applicant = selfInfo.co_applicant_data;
            if (applicant == null) { applicant = selfInfo.co_applicant_data = new Applicant(); }
        } else {
            applicant = selfInfo.applicant_data;
            if (applicant == null) { applicant = selfInfo.applicant_data = new Applicant(); }
        }
        return applicant;
    }

    private void refreshView() {
        Applicant applicant = getSelectedApplicant();

        // storeData saves spinner fields as the selected item's text, and that text is what is
        // passed back in here.
        ViewHelper.setSpinnerValue(applicant.salutation, spinnerSalutation);
        ViewHelper.setSpinnerValue(applicant.marital_status, spinnerMaritalStatus);
        ViewHelper.setSpinnerValue(applicant.property, spinnerProperty);
        ViewHelper.setSpinnerValue(applicant.type_of_employment, spinnerEmploymentType);

        ViewHelper.setTextInputValue(applicant.forename, tiFirstname);
        ViewHelper.setTextInputValue(applicant.surname, tiSurname);
        ViewHelper.setTextInputValue(applicant.street, tiStreet);
        ViewHelper.setTextInputValue(applicant.housenumber, tiHsnr);
        ViewHelper.setTextInputValue(applicant.zip, tiZip);
        ViewHelper.setTextInputValue(applicant.city, tiCity);
        ViewHelper.setTextInputValue(applicant.birthday, tiBirthday);
        ViewHelper.setTextInputValue(applicant.nationality, tiNationality);
        ViewHelper.setTextInputValue(applicant.email, tiEmail);
        ViewHelper.setTextInputValue(applicant.phone, tiPhone);
        ViewHelper.setTextInputValue(applicant.profession, tiProfession);
        ViewHelper.setTextInputValue(applicant.income, tiIncome);
        ViewHelper.setTextInputValue(applicant.employed_since, tiEmployedSince);
        ViewHelper.setTextInputValue(applicant.number_of_salaries, tiNumberOfSalaries);
        ViewHelper.setTextInputValue(applicant.further_income, tiFurtherIncome);
        ViewHelper.setTextInputValue(applicant.income_sum, tiIncomeSum);
        ViewHelper.setTextInputValue(applicant.total_expenses, tiTotalExpenses);
    }

    private void storeData() {
        // Writes every widget into the Applicant chosen by the current flag. All values are kept
        // as strings, including numbers and dates such as income or birthday; nothing is parsed
        // here.
        Applicant applicant = getSelectedApplicant();

        // Takes the selected item's text, so each spinner must have a selected item when this
        // runs.
        applicant.salutation = spinnerSalutation.getSelectedItem().toString();
        applicant.marital_status = spinnerMaritalStatus.getSelectedItem().toString();
        applicant.property = spinnerProperty.getSelectedItem().toString();
        applicant.type_of_employment = spinnerEmploymentType.getSelectedItem().toString();

        applicant.forename = tiFirstname.getText().toString();
        applicant.surname = tiSurname.getText().toString();
        applicant.street = tiStreet.getText().toString();
        applicant.housenumber = tiHsnr.getText().toString();
        applicant.zip = tiZip.getText().toString();
        applicant.city = tiCity.getText().toString();
        applicant.birthday = tiBirthday.getText().toString();
        applicant.nationality = tiNationality.getText().toString();
        applicant.email = tiEmail.getText().toString();
        applicant.phone = tiPhone.getText().toString();

        applicant.profession = tiProfession.getText().toString();
        applicant.income = tiIncome.getText().toString();
        applicant.employed_since = tiEmployedSince.getText().toString();
        applicant.number_of_salaries = tiNumberOfSalaries.getText().toString();
        applicant.further_income = tiFurtherIncome.getText().toString();
        applicant.income_sum = tiIncomeSum.getText().toString();
        applicant.total_expenses = tiTotalExpenses.getText().toString();
    }

    /* Validation */
    @Override
    public boolean validate() {
        // The base call runs first. The checks below only ever set the inherited isValid to false,
        // never back to true, and each one runs even after an earlier one has failed.
        super.validate();
        ArrayList<EditText> editTextToBeVerified = new ArrayList<>();
        // All seventeen text fields are required; Validate.isEmpty receives the missing_value text
        // for any empty one.
        editTextToBeVerified.add(tiFirstname);
        editTextToBeVerified.add(tiSurname);
        editTextToBeVerified.add(tiStreet);
        editTextToBeVerified.add(tiHsnr);
        editTextToBeVerified.add(tiZip);
        editTextToBeVerified.add(tiCity);
        editTextToBeVerified.add(tiBirthday);
        editTextToBeVerified.add(tiNationality);
        editTextToBeVerified.add(tiEmail);
        editTextToBeVerified.add(tiPhone);

        editTextToBeVerified.add(tiProfession);
        editTextToBeVerified.add(tiIncome);
        editTextToBeVerified.add(tiEmployedSince);
        editTextToBeVerified.add(tiNumberOfSalaries);
        editTextToBeVerified.add(tiFurtherIncome);
        editTextToBeVerified.add(tiIncomeSum);
        editTextToBeVerified.add(tiTotalExpenses);

        if (Validate.isEmpty(editTextToBeVerified, getString(R.string.missing_value))) isValid = false;

        ArrayList<Spinner> spinnersToBeVerified = new ArrayList<>();
        // spinnerProperty is not in this list, so only salutation, marital status and employment
        // type go through the isZero check.
        spinnersToBeVerified.add(spinnerSalutation);
        spinnersToBeVerified.add(spinnerMaritalStatus);
        spinnersToBeVerified.add(spinnerEmploymentType);
        if (Validate.isZero(spinnersToBeVerified, getString(R.string.no_selection))) isValid = false;

        // Runs whether or not the email field was already reported empty above.
        if (!Validate.isEmailValid(tiEmail, getString(R.string.invalid_email_address))) { isValid = false; }

        return isValid;
    }
}
