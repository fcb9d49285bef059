/*
 * Renders the account and bank data held by the shared AccountCheckoutViewModel into two text
 * views each time the activity resumes; the view model supplies both as HTML strings. Every way
 * out of the screen ends the checkout and leads to the login screen.
 */
package de.norbenor.gsdportal.modules.account;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;

import java.util.Objects;

public class AccountCreatedActivity extends GsdPortalActivityBase {

    /*-------------------*/
    /*-- VIEW-MODEL    --*/
    /*-------------------*/
    private final AccountCheckoutViewModel accountCheckoutViewModel = AccountCheckoutViewModel.getInstance();

    /*-------------------*/
    /*-- VIEW ELEMENTS --*/
    /*-------------------*/
    private TextView tvPersonalData;
    private TextView tvBankData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_created);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvPersonalData = findViewById(R.id.tv_personal_data);
        tvBankData = findViewById(R.id.tv_bank_data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    private void refreshView() {
        // FROM_HTML_MODE_COMPACT turns the markup into styled text, with block elements separated
        // by single line breaks. Refreshing in onResume picks up changes made to the view model
        // while this screen was hidden.
        ViewHelper.setTextViewValue(Html.fromHtml(accountCheckoutViewModel.getAccountDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvPersonalData);
        ViewHelper.setTextViewValue(Html.fromHtml(accountCheckoutViewModel.getBankDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvBankData);
    }

    @Override
    public void onBackPressed() {
        // The back button, the up arrow and the continue button all end here. The checkout flag is
        // cleared before finishAndStartLoginActivity runs, and super.onBackPressed is never
        // called, so the default back behaviour does not happen.
        appManager.setCheckoutProcessActive(false);
        finishAndStartLoginActivity();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    public void onBtnContinueClick(View view) {
        onBackPressed();
    }

}
