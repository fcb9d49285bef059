/*
 * Offers one shared entry point for the fund requests. Each call builds a fresh service object,
 * passes its argument and runs execute with the class the reply is mapped to. Nothing from one
 * call is kept for the next.
 */
package de.norbenor.gsdportal.modules.funds.service;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.funds.vo.Fund;
import de.norbenor.gsdportal.modules.funds.vo.FundsRestResponse;

public class ServiceManagerFunds {
    private static final ServiceManagerFunds ourInstance = new ServiceManagerFunds();
    protected AppManager appManager = AppManager.getInstance();

    public static ServiceManagerFunds getInstance() {
        return ourInstance;
    }

    private ServiceManagerFunds() {
    }

    public FundsRestResponse getAllByProperty(int propertyId) {
        FundsGetAllService svcGetAll = new FundsGetAllService();
        svcGetAll.setPropertyId(propertyId);

        // The reply is mapped to FundsRestResponse, whose funds list carries the results.
        return svcGetAll.execute(FundsRestResponse.class);
    }

    public RestResponseBase create(Fund fund) {
        FundCreateService svcCreate = new FundCreateService();
        svcCreate.setFund(fund);

        return svcCreate.execute(RestResponseBase.class);
    }
}
