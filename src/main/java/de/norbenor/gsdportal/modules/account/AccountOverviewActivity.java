/*
 * Shows the account's personal, bank and company data and, during checkout, lets the user accept
 * the conditions and submit the new account. Outside checkout, onResume rebuilds the shared
 * AccountCheckoutViewModel from the logged-in user and starts a background load of the user's
 * payments. The newest ledger from that load is fed back into the same view model and triggers
 * another refreshView. Both network calls run on a plain thread, are blocked from running twice by
 * the inherited isSavingData flag, and post their outcome back to the UI thread.
 */
package de.norbenor.gsdportal.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.account.vo.User;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.payments.model.PaymentsViewModel;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.PaymentsRestResponse;

import java.util.ArrayList;
import java.util.Objects;

public class AccountOverviewActivity extends GsdPortalActivityBase {

    //region ATTRIBUTES

    private final AccountCheckoutViewModel checkoutVM = AccountCheckoutViewModel.getInstance();
    /**
     * Shared singleton whose payment list getPaymentsByUser replaces and whose last ledger is
     * copied into the checkout view model.
     */
    private final PaymentsViewModel paymentsVM = PaymentsViewModel.getInstance();

    private TextView tvPersonalData;
    private TextView tvBankData;
    private CheckBox cbConditions;
    private View viewConditions;
    private View viewBtnCreateNewAccount;
    private View viewCompanyData;
    private TextView tvCompanyData;
    private Button btnEditAccount;
    //endregion

    //region INHERITED METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_overview);
        // requireNonNull throws if the theme gives no action bar; enabling home-as-up is what
        // makes android.R.id.home reach onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tvPersonalData = findViewById(R.id.tv_personal_data);
        tvBankData = findViewById(R.id.tv_bank_data);
        cbConditions = findViewById(R.id.cb_conditions);
        viewConditions = findViewById(R.id.view_conditions);
        viewBtnCreateNewAccount = findViewById(R.id.view_btn_create_new_account);
        viewCompanyData = findViewById(R.id.view_company_data);
        tvCompanyData = findViewById(R.id.tv_company_data);
        btnEditAccount = findViewById(R.id.btn_edit_account);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view model is rebuilt only outside checkout, so values the checkout editors put into
        // it are kept when this screen resumes.
        if (!appManager.isCheckoutProcessActive()) {
            User user = appManager.getLoggedInUser();
            UserAccount userAccount = new UserAccount();
            userAccount.setDataFromUser(user);
            checkoutVM.setUserAccount(userAccount);
            // isCompany later decides whether refreshView shows the company block and whether
            // createNewAccount drops the organization.
            checkoutVM.isCompany = user.hasOrganization();
            // Runs on every resume outside checkout; refreshView below draws the current view
            // model at once, and the load redraws it only if a ledger arrives.
            getPaymentsByUser();
        }

        refreshView();
    }

    /**
     * Refresh all fields/labels from view by passed vm.
     */
    private void refreshView() {
        // Conditions, create button and edit button belong to checkout only and are hidden
        // otherwise.
        if (appManager.isCheckoutProcessActive()) {
            viewConditions.setVisibility(View.VISIBLE);
            viewBtnCreateNewAccount.setVisibility(View.VISIBLE);
            btnEditAccount.setVisibility(View.VISIBLE);
        } else {
            viewConditions.setVisibility(View.GONE);
            viewBtnCreateNewAccount.setVisibility(View.GONE);
            btnEditAccount.setVisibility(View.GONE);
        }

        // FROM_HTML_MODE_COMPACT separates block-level HTML elements with single line breaks
        // instead of blank lines.
        ViewHelper.setTextViewValue(Html.fromHtml(checkoutVM.getAccountDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvPersonalData);
        ViewHelper.setTextViewValue(Html.fromHtml(checkoutVM.getBankDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvBankData);

        if (checkoutVM.isCompany) {
            viewCompanyData.setVisibility(View.VISIBLE);
            ViewHelper.setTextViewValue(Html.fromHtml(checkoutVM.getOrganizationDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvCompanyData);
        } else {
            viewCompanyData.setVisibility(View.GONE);
        }
    }

    /**
     * Override needed methods of superclass for checkout process.
     */
    @Override
    public boolean validate() {
        // The boolean from super.validate() is not used; the inherited isValid flag it leaves is
        // only lowered below and then returned.
        super.validate();

        if (appManager.isCheckoutProcessActive()) {
            ArrayList<CheckBox> validationList = new ArrayList<>();
            validationList.add(cbConditions);
            // With a one-item list, "at least one selected" means the conditions box itself must
            // be ticked during checkout.
            if (!Validate.minOneSelected(validationList, getString(R.string.select_min_one))) {
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu, which holds change password, is offered only outside checkout.
        if (!appManager.isCheckoutProcessActive()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_account_overview_edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.change_password) {
            onMenuChangePasswordSelected();
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }
    //endregion

    //region EVENT HANDLERS

    /**
     * Event handler for changing password.
     */
    public void onMenuChangePasswordSelected() {
        Intent intent = new Intent(this, AccountChangePasswordEditorActivity.class);
        startActivity(intent);
    }

    /**
     * Event handler for personal data editor.
     *
     * @param view Clicked view.
     */
    public void onBtnEditPersonalDataClick(View view) {
        Intent intent = new Intent(this, AccountCustomerEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.Edit);
        startActivity(intent);
    }

    /**
     * Event handler for bank data editor.
     *
     * @param view Clicked view.
     */
    public void onBtnEditBankDataClick(View view) {
        Intent intent = new Intent(this, AccountPayOptionLedgerEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.Edit);
        startActivity(intent);
    }

    /**
     * Event handler for start conditions viewer to read conditions.
     *
     * @param view Clicked view.
     */
    public void onBtnReadConditionsClick(View view) {
        Intent intent = new Intent(this, AccountConditionsViewerActivity.class);
        startActivity(intent);
    }

    /**
     * Event handler for create account button.
     *
     * @param view Clicked view.
     */
    public void onBtnCreateAccountClick(View view) {
        // Outside checkout the same button just leaves the screen once validation passes.
        if (validate()) {
            if (appManager.isCheckoutProcessActive()) {
                createNewAccount();
            } else {
                onBackPressed();
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }
    //endregion

    //region CUSTOM METHODS

    /**
     * Try to create new customer account.
     */
    private void createNewAccount() {
        // A load or save already running blocks a second request, since both methods share this
        // flag.
        if (isSavingData) {
            return;
        }

        showProgressDialog(getString(R.string.data_creating_account_msg));
        isSavingData = true;

        new Thread(() -> {
            try {
                // If the availability check fails, no request is sent and the UI step below
                // decides only from what isRestResponseSuccess then reports.
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    // Without a ledger the whole payment block is removed from the request;
                    // otherwise the view model's ledger is placed into the existing payment
                    // object, which must not be null.
                    if (!checkoutVM.hasLedger()) {
                        checkoutVM.getUserAccount().payment = null;
                    } else {
                        checkoutVM.getUserAccount().payment.ledger = checkoutVM.getPayOptionLedger();
                    }

                    // Private accounts are sent with no organization even if one was filled
                    // earlier.
                    if (!checkoutVM.isCompany) {
                        checkoutVM.getUserAccount().organization = null;
                    }

                    setRestResponse(ServiceManagerAccount.getInstance().createAccount(checkoutVM.getUserAccount()));
                }
            } catch (Exception e) {
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            // Post to gui thread
            runOnUiThread(() -> {
                // The flag is cleared on the UI thread, where createNewAccount and
                // getPaymentsByUser read it, so the next request can start.
                hideProgressDialog();
                isSavingData = false;

                if (isRestResponseSuccess()) {
                    Intent intent = new Intent(this, AccountCreatedActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from AccountCreatedActivity
                    // does not return to the submitted form.
                    finish();
                } else {
                    // on error
                    getRestErrorMsg(true).append(getString(R.string.error_creating_account_msg));
                    // The error text is added to the shared message and shown together with any
                    // earlier service errors.
                    setServiceHadErrors(true);
                    showServiceHadErrors(true);
                }

            });
        }).start();
    }

    /**
     * Try to get all payments data from service.
     */
    private void getPaymentsByUser() {
        // Uses the same isSavingData guard as createNewAccount, so a payments load in progress
        // also blocks account creation.
        if (isSavingData) {
            return;
        }

        // Update GUI
        showProgressDialog(getString(R.string.data_loading_msg));
        isSavingData = true;

        // Async load data from server
        new Thread(() -> {
            try {
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerPayments.getInstance().getAllByUser());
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
                    // Update view model
                    PaymentsRestResponse paymentsResponse = (PaymentsRestResponse) getRestResponse();
                    // Clearing and refilling changes the existing list in place rather than
                    // swapping in a new one.
                    paymentsVM.getPayments().clear();
                    paymentsVM.getPayments().addAll(paymentsResponse.payments);

                    // Update checkout model
                    if (paymentsVM.hasLedger()) {
                        PayOptionLedger ledger = paymentsVM.getLastLedger();
                        checkoutVM.setPayOptionLedger(ledger);
                        refreshView();
                    }
                } else {
                    // on error
                    getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                    setServiceHadErrors(true);
                    showServiceHadErrors(true);
                }
            });
        }).start();
    }
    //endregion
}
