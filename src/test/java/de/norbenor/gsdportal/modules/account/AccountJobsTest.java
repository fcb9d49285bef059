/*
 * Drives the account screens end to end against the backend that AppTestBase starts. Each test
 * builds activities with Robolectric, calls their click handlers directly and follows started
 * intents with next(). Saves that run on worker threads are awaited with idleUntil. Results are
 * checked both on screen and by asking the app's services again, often after a fresh login.
 * Screens are refreshed with pause().resume() on their controller, and the last test checks
 * AccountCheckoutViewModel's HTML texts without any screen.
 */
package de.norbenor.gsdportal.modules.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.gsdportal.modules.account.service.ServiceManagerAccount;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.authorization.LoginActivity;
import de.norbenor.gsdportal.modules.authorization.service.ServiceManagerAuthorization;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

/** Create account, conditions, overview, edit personal data, bank data, change password; the checkout view model's texts and the taken username. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Both IBANs must pass the app's IBAN check; IBAN2 is added after IBAN, so the overview has to
     * show the newer one.
     */
    private static final String IBAN = "DE89370400440532013000";
    private static final String IBAN2 = "DE02120300000000202051";

    /** Fills the customer editor as a user would; login data only if a username is given. */
    private static void fillCustomer(Activity editor, String surname, String username) {
        ((Spinner) editor.findViewById(R.id.spinner_salutation)).setSelection(2);
        type(editor, R.id.ti_firstname, "Erika");
        type(editor, R.id.ti_surname, surname);
        type(editor, R.id.ti_street, "Lindenweg");
        type(editor, R.id.ti_hsnr, "7");
        type(editor, R.id.ti_zip, "80331");
        type(editor, R.id.ti_city, "München");
        type(editor, R.id.ti_state, "Bayern");
        type(editor, R.id.ti_country, "Deutschland");
        type(editor, R.id.ti_phone, "089123");
        // Login fields are filled only for a new account; in edit mode they are hidden and the
        // e-mail field is disabled.
        if (username != null) {
            type(editor, R.id.ti_email, username + "@example.org");
            type(editor, R.id.ti_username, username);
            type(editor, R.id.ti_password, PASSWORD);
            type(editor, R.id.ti_password_confirmation, PASSWORD);
        }
    }

    /**
     * Reads the logged-in user's payments from the backend, so it needs a session, and keeps their
     * order.
     */
    private static List<String> ibans() {
        return ServiceManagerPayments.getInstance().getAllByUser().payments.stream()
                .map(p -> p.ledger.iban).collect(Collectors.toList());
    }

    /**
     * Stores a payment that holds only a ledger with this IBAN, and fails the test if the backend
     * refuses it.
     */
    private static void addLedger(String iban) {
        Payment payment = new Payment();
        payment.ledger = new PayOptionLedger();
        payment.ledger.iban = iban;
        assertTrue(ServiceManagerPayments.getInstance().create(payment).success);
    }

    @Test
    public void createBusinessAccountThroughCheckout() {
        // nanoTime keeps the username unique, since one backend serves the whole JVM.
        String username = "new" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBtnNewCustomerClick(null);
        // Building the next activity from the captured intent carries its extras, such as the
        // action, into the new screen.
        AccountCustomerEditorActivity editor = Robolectric.buildActivity(AccountCustomerEditorActivity.class,
                next(login, AccountCustomerEditorActivity.class)).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_login_data).getVisibility());
        // Choosing the business chip reveals the company fields, so the company name can be typed.
        editor.findViewById(R.id.chip_business).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_business).getVisibility());
        type(editor, R.id.ti_company_name, "Bau GmbH");
        fillCustomer(editor, "Musterfrau", username);
        editor.onBtnSaveClick(null);

        ActivityController<AccountOverviewActivity> oc = Robolectric.buildActivity(AccountOverviewActivity.class,
                next(editor, AccountOverviewActivity.class)).setup();
        AccountOverviewActivity overview = oc.get();
        // The conditions box appears during checkout; a logged-in overview hides it, as
        // overviewShowsUserAndNewestLedger checks.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.view_conditions).getVisibility());
        assertTrue(text(overview.findViewById(R.id.tv_company_data)).contains("Bau GmbH"));
        overview.onBtnEditBankDataClick(null);
        Activity ledger = Robolectric.buildActivity(AccountPayOptionLedgerEditorActivity.class,
                next(overview, AccountPayOptionLedgerEditorActivity.class)).setup().get();
        type(ledger, R.id.ti_bank, "Commerzbank");
        type(ledger, R.id.ti_iban, IBAN);
        type(ledger, R.id.ti_bic, "COBADEFFXXX");
        type(ledger, R.id.ti_holder, "Bau GmbH");
        ((AccountPayOptionLedgerEditorActivity) ledger).onBtnSaveClick(null);
        // Unlike addBankDataChecksIbanAndSavesIt, the editor here is finished directly after save,
        // without waiting on a worker thread.
        assertTrue(ledger.isFinishing());
        // Pause and resume let the overview show the ledger that was entered in the editor.
        oc.pause().resume();
        assertTrue(text(overview.findViewById(R.id.tv_bank_data)).contains(IBAN));

        // Without the conditions box checked, creating the account is refused and the box carries
        // the select_min_one message.
        overview.onBtnCreateAccountClick(null);
        assertEquals(str(R.string.select_min_one), ((CheckBox) overview.findViewById(R.id.cb_conditions)).getError().toString());
        ((CheckBox) overview.findViewById(R.id.cb_conditions)).setChecked(true);
        overview.onBtnCreateAccountClick(null);
        AccountCreatedActivity created = Robolectric.buildActivity(AccountCreatedActivity.class,
                next(overview, AccountCreatedActivity.class)).setup().get();
        assertTrue(text(created.findViewById(R.id.tv_personal_data)).contains("Erika Musterfrau"));
        assertTrue(text(created.findViewById(R.id.tv_bank_data)).contains(IBAN));
        created.onBtnContinueClick(null);
        next(created, LoginActivity.class);
        // Continuing from the created screen opens the login screen and ends the checkout flag.
        assertFalse(appManager.isCheckoutProcessActive());

        // A real login then proves that the backend stored the company, the surname and exactly
        // one IBAN.
        login(username);
        assertEquals("Bau GmbH", appManager.getLoggedInUser().organization.company_name);
        assertEquals("Musterfrau", appManager.getLoggedInUser().info.surname);
        assertEquals(List.of(IBAN), ibans());
    }

    @Test
    public void customerEditorRefusesTakenUsername() {
        String taken = newUser();
        // The checkout flag lets the editor open in new-account mode without passing through the
        // login screen.
        appManager.setCheckoutProcessActive(true);
        AccountCustomerEditorActivity editor = Robolectric.buildActivity(AccountCustomerEditorActivity.class).setup().get();
        // newUser already registered this name, so the backend's refusal comes back as an alert
        // and no next screen starts.
        fillCustomer(editor, "Muster", taken);
        editor.onBtnSaveClick(null);
        assertEquals(str(R.string.error_username_already_taken_msg), alert());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void conditionsViewerLoadsConditionsPage() throws Exception {
        appManager.setCheckoutProcessActive(true);
        AccountOverviewActivity overview = Robolectric.buildActivity(AccountOverviewActivity.class).setup().get();
        overview.onBtnReadConditionsClick(null);
        Activity viewer = Robolectric.buildActivity(AccountConditionsViewerActivity.class,
                next(overview, AccountConditionsViewerActivity.class)).setup().get();
        // The viewer loads the configured conditions URL, and the URL itself is then opened to
        // prove it answers with 200.
        String url = shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(appManager.getConditionsUrl(), url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void overviewShowsUserAndNewestLedger() {
        // newUser creates a private user with no organization, so the company section stays
        // hidden.
        login(newUser());
        addLedger(IBAN);
        addLedger(IBAN2);
        AccountOverviewActivity overview = Robolectric.buildActivity(AccountOverviewActivity.class).setup().get();
        // The overview loads its data off the main thread, so the main looper runs until the later
        // IBAN2 appears.
        idleUntil(() -> text(overview.findViewById(R.id.tv_bank_data)).contains(IBAN2));
        assertTrue(text(overview.findViewById(R.id.tv_personal_data)).contains("Max Muster"));
        assertTrue(text(overview.findViewById(R.id.tv_personal_data)).contains(appManager.getLoggedInUser().email));
        assertEquals(View.GONE, overview.findViewById(R.id.view_conditions).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.view_company_data).getVisibility());
    }

    @Test
    public void editPersonalDataIsSavedAndShown() {
        String username = newUser();
        login(username);
        ActivityController<AccountOverviewActivity> oc = Robolectric.buildActivity(AccountOverviewActivity.class).setup();
        oc.get().onBtnEditPersonalDataClick(null);
        Intent intent = next(oc.get(), AccountCustomerEditorActivity.class);
        // Edit mode is signalled by the action extra, which GsdPortalActivityBase reads back as
        // GsdIntentAction.Edit.
        assertEquals(GsdIntentAction.Edit, intent.getSerializableExtra("action"));
        AccountCustomerEditorActivity editor = Robolectric.buildActivity(AccountCustomerEditorActivity.class, intent).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.view_login_data).getVisibility());
        assertFalse(editor.findViewById(R.id.ti_email).isEnabled());
        fillCustomer(editor, "Neumann", null);

        editor.onBtnSaveClick(null);
        // Saving runs on a worker thread, and the editor finishes only after the backend has
        // answered.
        idleUntil(editor::isFinishing);
        oc.pause().resume();
        assertTrue(text(oc.get().findViewById(R.id.tv_personal_data)).contains("Erika Neumann"));

        // Logging in again reloads the user from the backend, so the check covers what was stored.
        login(username);
        assertEquals("Neumann", appManager.getLoggedInUser().info.surname);
        assertEquals("Frau", appManager.getLoggedInUser().info.salutation);
    }

    @Test
    public void addBankDataChecksIbanAndSavesIt() {
        login(newUser());
        ActivityController<AccountOverviewActivity> oc = Robolectric.buildActivity(AccountOverviewActivity.class).setup();
        oc.get().onBtnEditBankDataClick(null);
        AccountPayOptionLedgerEditorActivity ledger = Robolectric.buildActivity(AccountPayOptionLedgerEditorActivity.class,
                next(oc.get(), AccountPayOptionLedgerEditorActivity.class)).setup().get();
        type(ledger, R.id.ti_bank, "Sparkasse");
        // This IBAN differs from IBAN only in its check digits, so the app must refuse it before
        // anything is stored.
        type(ledger, R.id.ti_iban, "DE88370400440532013000");
        type(ledger, R.id.ti_bic, "COLSDE33");
        type(ledger, R.id.ti_holder, "Max Muster");

        ledger.onBtnSaveClick(null);
        // The alert is dismissed first, while the field itself keeps the invalid_iban message.
        alert();
        assertEquals(str(R.string.invalid_iban), ((EditText) ledger.findViewById(R.id.ti_iban)).getError().toString());
        assertTrue(ibans().isEmpty());

        type(ledger, R.id.ti_iban, IBAN);
        ledger.onBtnSaveClick(null);
        // A valid IBAN is saved on a worker thread; afterwards the editor finishes and the backend
        // lists exactly this one.
        idleUntil(ledger::isFinishing);
        assertEquals(List.of(IBAN), ibans());
        oc.pause().resume();
        idleUntil(() -> text(oc.get().findViewById(R.id.tv_bank_data)).contains(IBAN));
    }

    @Test
    public void changePasswordUpdatesStoredLogin() {
        String username = newUser();
        login(username);
        Context app = RuntimeEnvironment.getApplication();
        // Credentials stored in the app's preferences let the password editor prefill the username
        // and the old password.
        ServiceManagerAccount.getInstance().storeCredentials(
                app.getSharedPreferences("de.norbenor.gsdportal", Context.MODE_PRIVATE), username, PASSWORD);
        AccountOverviewActivity overview = Robolectric.buildActivity(AccountOverviewActivity.class).setup().get();
        // Change password is reached through the overview's options menu, not through a button.
        shadowOf(overview).clickMenuItem(R.id.change_password);
        AccountChangePasswordEditorActivity editor = Robolectric.buildActivity(AccountChangePasswordEditorActivity.class,
                next(overview, AccountChangePasswordEditorActivity.class)).setup().get();
        assertEquals(username, text(editor.findViewById(R.id.ti_username)));
        assertEquals(PASSWORD, text(editor.findViewById(R.id.ti_old_password)));

        type(editor, R.id.ti_new_password, "neu12345");
        // A differing repeat is refused with an alert that contains the mismatch message.
        type(editor, R.id.ti_new_password_repeat, "neu99999");
        editor.onBtnSaveClick(null);
        assertTrue(alert().contains(str(R.string.error_password_change_not_equal_msg)));

        type(editor, R.id.ti_new_password_repeat, "neu12345");
        editor.onBtnSaveClick(null);
        // After a successful change the login screen opens prefilled with the new password, and
        // the backend accepts only the new one.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(editor, LoginActivity.class)).setup().get();
        assertEquals(username, text(login.findViewById(R.id.et_username)));
        assertEquals("neu12345", text(login.findViewById(R.id.et_password)));
        assertTrue(ServiceManagerAuthorization.getInstance().login(username, "neu12345").success);
        assertFalse(ServiceManagerAuthorization.getInstance().login(username, PASSWORD).success);
    }

    @Test
    public void checkoutViewModelTextsAndLedger() {
        // Data set here stays in the object that getInstance returns; this test ends by clearing
        // its ledger.
        AccountCheckoutViewModel vm = AccountCheckoutViewModel.getInstance();
        UserAccount account = new UserAccount();
        account.forename = "Max";
        account.surname = "Muster";
        account.email = "m@x.de";
        account.phone = "030";
        vm.setUserAccount(account);
        // Every line that has a value ends in <br>, and with empty address fields no address lines
        // appear.
        assertEquals("Max Muster<br>m@x.de<br>030<br>", vm.getAccountDataAsHTML());
        account.address.street = "Weg";
        account.address.housenumber = "3";
        account.address.zip = "10115";
        account.address.city = "Berlin";
        // Street and house number share a line, as do zip and city, placed between the name and
        // the e-mail.
        assertEquals("Max Muster<br>Weg 3<br>10115 Berlin<br>m@x.de<br>030<br>", vm.getAccountDataAsHTML());

        account.organization.company_name = "Bau GmbH";
        assertEquals("Bau GmbH<br>", vm.getOrganizationDataAsHTML());
        account.organization.vat = "DE123";
        account.organization.web = "bau.de";
        // Organization lines follow the same pattern, and a null organization gives empty text
        // rather than an exception.
        assertEquals("Bau GmbH<br>DE123<br>bau.de<br>", vm.getOrganizationDataAsHTML());
        account.organization = null;
        assertEquals("", vm.getOrganizationDataAsHTML());

        assertFalse(vm.hasLedger());
        vm.getPayOptionLedger().iban = "DE8937";
        // An IBAN fragment without an institution is still no ledger; the full IBAN with an
        // institution counts as one.
        assertFalse(vm.hasLedger());
        vm.getPayOptionLedger().iban = IBAN;
        vm.getPayOptionLedger().institution = "Bank";
        assertTrue(vm.hasLedger());
        assertTrue(vm.getBankDataAsHTML().startsWith("Bank<br>" + IBAN + "<br>"));
        // Setting the ledger to null is allowed and reads back as no ledger with empty HTML.
        vm.setPayOptionLedger(null);
        assertFalse(vm.hasLedger());
        assertEquals("", vm.getBankDataAsHTML());
    }
}
