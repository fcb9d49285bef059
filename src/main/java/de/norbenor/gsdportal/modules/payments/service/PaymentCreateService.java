/*
 * Builds the POST request that sends one payment as JSON to the "payments" route.
 * ServiceManagerPayments.create sets the payment first, since iniRestService serializes the
 * payment held at that moment with a default Gson.
 */
package de.norbenor.gsdportal.modules.payments.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

public class PaymentCreateService extends GsdServiceRepositoryBase<RestResponseBase> {
    private Payment payment;

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    @Override
    public void iniRestService() {
        try {
            Gson gson = new GsonBuilder().create();

            GsdPortalRestService restService = new GsdPortalRestService();
            restService.setJsonParam(gson.toJson(payment));
            restService.setReqPOST().setRequestRoute("payments");
            this.restService = restService.create();
        }
        catch (Exception e) {
            Log.e("GSD ERROR","PaymentCreateService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
