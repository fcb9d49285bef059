/*
 * Shared entry point for the payment requests. getAllByUser runs a fresh PaymentsGetAllService,
 * and create runs a fresh PaymentCreateService holding the given payment.
 */
package de.norbenor.gsdportal.modules.payments.service;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.payments.vo.Payment;
import de.norbenor.gsdportal.modules.payments.vo.PaymentsRestResponse;

public class ServiceManagerPayments {
    private static final ServiceManagerPayments ourInstance = new ServiceManagerPayments();
    protected AppManager appManager = AppManager.getInstance();

    public static ServiceManagerPayments getInstance() {
        return ourInstance;
    }

    private ServiceManagerPayments() {
    }

    public PaymentsRestResponse getAllByUser() {
        PaymentsGetAllService svcGetAll = new PaymentsGetAllService();
        // The reply is mapped to PaymentsRestResponse, and nothing here copies it into
        // PaymentsViewModel.
        return svcGetAll.execute(PaymentsRestResponse.class);
    }

    public RestResponseBase create(Payment payment) {
        PaymentCreateService svcCreate = new PaymentCreateService();
        svcCreate.setPayment(payment);

        // The create reply is mapped to the plain RestResponseBase.
        return svcCreate.execute(RestResponseBase.class);
    }
}
