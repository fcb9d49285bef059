/*
 * Drives the financing screens through Robolectric in three tests. One seeds a fund through
 * ServiceManagerFunds and checks how FundsActivity lists it. One checks that values typed into the
 * applicant and overview editors survive a pause and resume and a trip to the conditions viewer.
 * One walks a full request from FundsActivity to FundRequestedActivity. Each next screen is built
 * from the Intent that next returns for the previous one, so a test fails if an activity starts a
 * different screen. The property a fund belongs to comes from PropertyJobsTest.newProperty.
 */
package de.norbenor.gsdportal.modules.funds;

import static de.norbenor.gsdportal.modules.properties.PropertyJobsTest.newProperty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountConditionsViewerActivity;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.funds.service.ServiceManagerFunds;
import de.norbenor.gsdportal.modules.funds.vo.Fund;
import de.norbenor.gsdportal.modules.properties.vo.Property;

/** Financing requests of a property and requesting financing. */
public class FundJobsTest extends AppTestBase {

    /**
     * Each call builds a fresh FundsActivity, so a second call sees funds created after the first;
     * idleWhileBusy runs before any view is read.
     */
    private static FundsActivity openFunds() {
        FundsActivity funds = Robolectric.buildActivity(FundsActivity.class).setup().get();
        idleWhileBusy();
        return funds;
    }

    private static void fillApplicant(Activity editor, String forename) {
        // Every plain field gets "1". These fourteen fields, plus the three names typed below and
        // the three spinners, are what the tests fill before saving.
        for (int id : new int[]{R.id.ti_street, R.id.ti_hsnr, R.id.ti_zip, R.id.ti_city, R.id.ti_birthday,
                R.id.ti_nationality, R.id.ti_phone, R.id.ti_profession, R.id.ti_income, R.id.ti_employed_since,
                R.id.ti_number_of_salaries, R.id.ti_further_income, R.id.ti_income_sum, R.id.ti_total_expenses}) {
            type(editor, id, "1");
        }
        type(editor, R.id.ti_firstname, forename);
        type(editor, R.id.ti_surname, "Muster");
        type(editor, R.id.ti_email, forename + "@example.org");
        // Selection 1 picks the second entry of each spinner.
        for (int id : new int[]{R.id.spinner_salutation, R.id.spinner_marital_status, R.id.spinner_employment_type}) {
            ((Spinner) editor.findViewById(id)).setSelection(1);
        }
    }

    @Test
    public void fundsListShowsRequestsOfProperty() {
        login(newUser());
        Property property = newProperty(newPlot("Teststraße", "10115"));
        // Before any fund exists the no-data view is visible. The fund is then created through the
        // service, not the UI, and a new FundsActivity is opened to load it.
        assertEquals(View.VISIBLE, openFunds().findViewById(R.id.tv_no_data).getVisibility());
        Fund fund = new Fund();
        // object_id holds the property id as a string, which ties the fund to the property whose
        // list is checked.
        fund.object_id = String.valueOf(property.id);
        fund.loan_amount = "250000";
        fund.self_info.applicant_data.forename = "Erika";
        fund.self_info.applicant_data.surname = "Muster";
        assertTrue(ServiceManagerFunds.getInstance().create(fund).success);

        FundsActivity funds = openFunds();
        assertEquals(View.GONE, funds.findViewById(R.id.tv_no_data).getVisibility());
        ListView list = funds.findViewById(R.id.lv_funds);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Erika Muster", text(row.findViewById(R.id.tv_applicant)));
        // The raw amount 250000 is expected as 250.000 €, with a dot grouping the thousands and a
        // euro sign.
        assertEquals("250.000 €", text(row.findViewById(R.id.tv_loan_amount)));
    }

    @Test
    public void typedValuesOutlastPauseAndConditionsViewerAndFundWithoutSelfInfoKeepsThem() {
        // Runs without login, with the fund only selected in FundsViewModel. self_info is null,
        // and the assertion after saving expects the editor to have created it.
        Fund fund = new Fund();
        fund.self_info = null;
        FundsViewModel.getInstance().setSelectedFund(fund);
        ActivityController<FundApplicantsEditorActivity> editor =
                Robolectric.buildActivity(FundApplicantsEditorActivity.class).setup();
        fillApplicant(editor.get(), "Erika");
        // pause().resume() must keep the typed forename in its field.
        editor.pause().resume();
        assertEquals("Erika", text(editor.get().findViewById(R.id.ti_firstname)));
        editor.get().onBtnSaveClick(null);
        // The save writes into the same Fund object that was selected, so the forename can be read
        // from this local fund.
        assertEquals("Erika", fund.self_info.applicant_data.forename);

        ActivityController<FundOverviewEditorActivity> overview = Robolectric.buildActivity(
                FundOverviewEditorActivity.class, next(editor.get(), FundOverviewEditorActivity.class)).setup();
        type(overview.get(), R.id.ti_loan_amount, "300000");
        // Reading the conditions must start AccountConditionsViewerActivity. The pause and resume
        // that follow stand for leaving and returning, and the typed loan amount must still be
        // there.
        overview.get().onBtnReadConditionsClick(null);
        next(overview.get(), AccountConditionsViewerActivity.class);
        overview.pause().resume();
        assertEquals("300000", text(overview.get().findViewById(R.id.ti_loan_amount)));
    }

    @Test
    public void requestFinancingWithApplicantAndCoApplicant() {
        login(newUser());
        Property property = newProperty(newPlot("Teststraße", "20095"));
        FundsActivity funds = openFunds();
        // The new-request button must start the applicant editor, which is then built from that
        // Intent.
        funds.onBtnNewRequestClick(null);
        FundApplicantsEditorActivity editor = Robolectric.buildActivity(FundApplicantsEditorActivity.class,
                next(funds, FundApplicantsEditorActivity.class)).setup().get();
        fillApplicant(editor, "Erika");
        // Clicking the co-applicant chip must show an empty form, so the second fillApplicant call
        // fills the co-applicant, not the applicant.
        editor.findViewById(R.id.chip_co_applicant).performClick();
        assertEquals("", text(editor.findViewById(R.id.ti_firstname)));
        fillApplicant(editor, "Hans");
        editor.onBtnSaveClick(null);

        FundOverviewEditorActivity overview = Robolectric.buildActivity(FundOverviewEditorActivity.class,
                next(editor, FundOverviewEditorActivity.class)).setup().get();
        // Only the start of each text is checked, so whatever the view shows after the name does
        // not matter.
        assertTrue(text(overview.findViewById(R.id.tv_applicant)).startsWith("Erika Muster"));
        assertTrue(text(overview.findViewById(R.id.tv_co_applicant)).startsWith("Hans Muster"));
        type(overview, R.id.ti_property_price, "400000");
        type(overview, R.id.ti_equity, "100000");
        // The loan amount 300000 equals the price 400000 minus the equity 100000.
        type(overview, R.id.ti_loan_amount, "300000");
        ((CheckBox) overview.findViewById(R.id.cb_conditions)).setChecked(true);
        // With the conditions box ticked, the request must lead to FundRequestedActivity.
        overview.onBtnRequestFundClick(null);
        idleWhileBusy();
        next(overview, FundRequestedActivity.class);

        // Reading the funds back from the service by property id checks that the request stored
        // exactly one fund with the loan amount and both applicants.
        List<Fund> held = ServiceManagerFunds.getInstance().getAllByProperty(property.id).funds;
        assertEquals(1, held.size());
        assertEquals("300000", held.get(0).loan_amount);
        assertEquals("Erika", held.get(0).self_info.applicant_data.forename);
        assertEquals("Hans", held.get(0).self_info.co_applicant_data.forename);
    }
}
