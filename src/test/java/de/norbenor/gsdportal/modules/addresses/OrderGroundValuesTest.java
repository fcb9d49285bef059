/*
 * Drives the ground-value order of a plot from both sides. One test goes through the UI: the first
 * order sends the user to the ledger editor, and a repeat after saving a bank account unlocks the
 * history and chart. The other test calls the address service directly and checks the 422 refusal
 * and then the success. The public static helpers stored() and clickPositive() are also used by
 * other job tests. Both tests log in a new user and create a new plot first, so their state does
 * not overlap.
 */
package de.norbenor.gsdportal.modules.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountPayOptionLedgerEditorActivity;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.GroundValue;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
import de.norbenor.gsdportal.modules.payments.model.PaymentsViewModel;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionPayPal;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

/** Order ground values, PaymentsViewModel's ledger choice, GsdServiceRepositoryBase's replies; helpers for the other job tests. */
public class OrderGroundValuesTest extends AppTestBase {

    /**
     * Looks the plot up again by id through the address service, so assertions see the stored
     * state and not the caller's object.
     */
    public static PlotAddress stored(PlotAddress plot) {
        return ServiceManagerAddresses.getInstance().getPlotAddress(plot.id).plot_address;
    }

    /** Clicks the latest alert's positive button (its listener runs through the main looper). */
    public static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the button's listener posted to the main looper would not have run when
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks "order", confirms the dialog, then waits for the background request, so callers can
     * assert on the result straight away.
     */
    private static void order(AddressGvActivity gv) {
        gv.onBtnOrderGvClick(null);
        clickPositive();
        idleWhileBusy();
    }

    /**
     * The first order has no ledger on file, so it must lead to the ledger editor without buying.
     * After the ledger is saved, the same button press completes the purchase and swaps the order
     * button for the history views.
     */
    @Test
    public void orderAsksForLedgerThenShowsHistory() {
        login(newUser());
        PlotAddress plot = newPlot("Teststraße", "80331");
        AddressGvActivity gv = Robolectric.buildActivity(AddressGvActivity.class).setup().get();
        assertEquals(View.VISIBLE, gv.findViewById(R.id.btn_order_gv).getVisibility());
        order(gv);
        Intent intent = next(gv, AccountPayOptionLedgerEditorActivity.class);
        // The detour to the ledger editor must not mark the plot as bought.
        assertFalse(stored(plot).gv_bought);

        AccountPayOptionLedgerEditorActivity ledger =
                Robolectric.buildActivity(AccountPayOptionLedgerEditorActivity.class, intent).setup().get();
        type(ledger, R.id.ti_bank, "Testbank");
        type(ledger, R.id.ti_iban, "DE89 3704 0044 0532 0130 00");
        type(ledger, R.id.ti_bic, "COBADEFFXXX");
        type(ledger, R.id.ti_holder, "Max Muster");
        ledger.onBtnSaveClick(null);
        // Waits until the editor closes itself, which shows that saving the ledger has finished
        // before the order is repeated.
        idleUntil(ledger::isFinishing);

        order(gv);
        assertEquals(View.GONE, gv.findViewById(R.id.btn_order_gv).getVisibility());
        assertEquals(View.VISIBLE, gv.findViewById(R.id.view_gv_history).getVisibility());
        assertEquals(View.VISIBLE, gv.findViewById(R.id.line_chart).getVisibility());
        PlotAddress held = stored(plot);
        assertTrue(held.gv_bought);
        Set<String> types = new HashSet<>();
        for (GroundValue value : held.groundvalues) {
            types.add(value.usage_type);
        }
        // The spinner holds one entry per distinct usage type plus one more. For example, four
        // ground values spread over three types give four entries.
        assertEquals(types.size() + 1, ((Spinner) gv.findViewById(R.id.spinner_gv_type)).getAdapter().getCount());
    }

    @Test
    public void standInRefusesOrderWithoutLedgerAndNewestLedgerIsChosen() {
        login(newUser());
        PlotAddress plot = newPlot("Teststraße", "20095");
        // No payment exists yet, so the service rejects the order with status 422 and an error
        // that mentions the bank account.
        PlotAddressRestResponse refused = ServiceManagerAddresses.getInstance().orderGroundValues(plot);
        assertEquals(422, refused.status);
        assertFalse(refused.success);
        assertTrue(refused.error.contains("Bankverbindung"));

        // Creates two ledger payments in this order; the second IBAN is the one expected back as
        // the newest.
        for (String iban : new String[]{"DE89370400440532013000", "DE02120300000000202051"}) {
            Payment payment = new Payment();
            payment.ledger = new PayOptionLedger();
            payment.ledger.iban = iban;
            assertTrue(ServiceManagerPayments.getInstance().create(payment).success);
        }
        PaymentsViewModel paymentsVM = PaymentsViewModel.getInstance();
        paymentsVM.getPayments().addAll(ServiceManagerPayments.getInstance().getAllByUser().payments);
        Payment payPal = new Payment();
        // A PayPal entry with the largest possible id is added, so the assertion below shows that
        // getLastLedger returns the later ledger and not the entry with the highest id.
        payPal.id = Integer.MAX_VALUE;
        payPal.paypal = new PayOptionPayPal();
        paymentsVM.getPayments().add(payPal);
        assertEquals("DE02120300000000202051", paymentsVM.getLastLedger().iban);

        // With ledgers stored, the same call now succeeds and returns the plot marked as bought.
        PlotAddressRestResponse ordered = ServiceManagerAddresses.getInstance().orderGroundValues(plot);
        assertEquals(200, ordered.status);
        assertTrue(ordered.success);
        assertNull(ordered.error);
        assertTrue(ordered.plot_address.gv_bought);
    }
}
