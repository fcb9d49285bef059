/*
 * Holds the app-wide payment list and the selected payment as one shared instance. The has checks
 * scan the list for a payment of one kind. getFirstLedger and getLastLedger find the ledger with
 * the lowest or highest id by first sorting the shared list in place. Calling them therefore
 * changes the order that every holder of getPayments sees. reset leaves an empty Payment selected
 * rather than null.
 */
package de.norbenor.gsdportal.modules.payments.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

import java.util.ArrayList;

public class PaymentsViewModel implements IGsdViewModel {
    private static final PaymentsViewModel ourInstance = new PaymentsViewModel();
    private final ArrayList<Payment> payments = new ArrayList<>();
    private Payment selectedPayment;

    public static PaymentsViewModel getInstance() {
        return ourInstance;
    }

    private PaymentsViewModel() {
    }

    @Override
    public void reset(){
        //our payments will be reset in any case
        payments.clear();
        //the selected payment is reset to an empty payment, not to null
        selectedPayment = new Payment();
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    /**
     * Orders by id via Float.compare. With ids 3, 1, 2, ascending gives 1, 2, 3 and descending
     * gives 3, 2, 1.
     */
    public void sortPaymentsById(boolean ascending){
        if(ascending) {
            this.payments.sort((p1, p2) -> Float.compare(p1.id, p2.id));
        } else {
            this.payments.sort((p1, p2) -> Float.compare(p2.id, p1.id));
        }
    }

    public Payment getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(Payment selectedPayment) {
        this.selectedPayment = selectedPayment;
    }

    public boolean hasLedger(){
        // Stops at the first ledger payment, and an empty list gives false.
        for(Payment payment : this.payments){
            if(payment.isLedger()) return true;
        }
        return false;
    }

    public boolean hasPayPal(){
        for(Payment payment : this.payments){
            if(payment.isPayPal()) return true;
        }
        return false;
    }

    public boolean hasCreditCard(){
        for(Payment payment : this.payments){
            if(payment.isCreditCard()) return true;
        }
        return false;
    }

    /**
     * Sorting descending makes the first ledger found the one with the highest id. Returns null
     * when no payment is a ledger.
     */
    public PayOptionLedger getLastLedger(){
        if(this.hasLedger()) {
            this.sortPaymentsById(false);
            for (Payment payment : this.payments) {
                if (payment.isLedger()) {
                    return payment.ledger;
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search after an ascending sort, so it returns the ledger with the lowest id.
     */
    public PayOptionLedger getFirstLedger(){
        if(this.hasLedger()) {
            this.sortPaymentsById(true);
            for (Payment payment : this.payments) {
                if (payment.isLedger()) {
                    return payment.ledger;
                }
            }
        }
        return null;
    }
}
