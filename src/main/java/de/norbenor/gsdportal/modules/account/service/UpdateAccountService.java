/*
 * Sends the logged-in user's edited account data to the backend. setUserAccount must come first;
 * iniRestService then turns that account into JSON and prepares a PUT request on the auth/user
 * route, whose reply is read as a LoginRestResponse.
 */
package de.norbenor.gsdportal.modules.account.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

/**
 * Class UpdateAccountService
 * Service for saving the personal data of the logged-in user; the reply holds the updated user
 */
public class UpdateAccountService extends GsdServiceRepositoryBase<LoginRestResponse> {

    /**
     * Only this object's JSON becomes the request body, so it has to be set before iniRestService
     * runs.
     */
    private UserAccount userAccount;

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
            // A default Gson leaves out null fields, and a null account becomes the JSON text
            // null.
            service.setJsonParam(gson.toJson(this.userAccount));
            service.setReqPUT().setRequestRoute("auth/user");

            this.restService = service.create();
        }catch (Exception ex){
            // On any failure restService is not assigned and keeps its previous value.
            Log.e("GSD ERROR", "UpdateAccountService -> iniRestService()");
            ex.printStackTrace();
        }
    }
}
