/*
 * Sends a UserAccount to the auth/register route as a POST whose body is the account serialized to
 * JSON by Gson. setUserAccount must be called before iniRestService. The built request is stored
 * in the inherited restService field, and any exception while building is only logged.
 */
package de.norbenor.gsdportal.modules.account.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.account.vo.AccountCreatedRestResponse;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;

public class CreateAccountService extends GsdServiceRepositoryBase<AccountCreatedRestResponse>{

    private UserAccount userAccount;

    /**
     * Sets UserAccount model for Creation process
     *
     * @param userAccount
     */
    public void setUserAccount(UserAccount userAccount){
        this.userAccount = userAccount;
    }

    /**
     * Initialises RestService
     */
    @Override
    public void iniRestService() {
        try {
            Gson gson = new GsonBuilder()
                    .create();

            GsdPortalRestService service = new GsdPortalRestService();
            // Gson serializes the account's fields, including password and password_confirmation,
            // and the nested organization, payment and address objects.
            service.setJsonParam(gson.toJson(this.userAccount));
            service.setReqPOST().setRequestRoute("auth/register");

            this.restService = service.create();
        }catch (Exception ex){
            Log.e("GSD ERROR", "setUserAccount -> iniRestService()");
            ex.printStackTrace();
        }
    }
}
