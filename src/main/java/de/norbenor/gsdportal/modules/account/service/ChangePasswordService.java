/*
 * Builds a POST request for the auth/change-password route from four strings kept in fields.
 * setData must be called before iniRestService, because the JSON body is read from those fields
 * only when iniRestService runs. The built request is stored in the inherited restService field.
 * Any exception while building is logged and its stack trace printed, and restService is then left
 * as it was.
 */
package de.norbenor.gsdportal.modules.account.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;

import org.json.JSONObject;

/**
 * Class ChangePasswordService
 * RestService for changing of user password
 *
 *
 */
public class ChangePasswordService extends GsdServiceRepositoryBase<RestResponseBase> {

    /**
     * These names match the JSON keys in iniRestService. setData stores the values as given, with
     * no null check and no check that password equals password_confirmation.
     */
    private String username;
    private String old_password;
    private String password;
    private String password_confirmation;

    /**
     * Sets mandatory Data for
     * Changes Password
     *
     * @Param username
     * @Param oldPassword
     * @Param password
     * @Param password confirmation
     */
    public void setData(String username, String old_password, String password, String password_confirmation){
        this.username = username;
        this.old_password = old_password;
        this.password = password;
        this.password_confirmation = password_confirmation;
    }

    /**
     * Initialises RestService
     *
     */
    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService service = new GsdPortalRestService();
            JSONObject jsonParam = new JSONObject();

            jsonParam.put("username", this.username);
            jsonParam.put("old_password", this.old_password);
            jsonParam.put("password", this.password);
            jsonParam.put("password_confirmation", this.password_confirmation);

            // The request method is set before create is called with the route and the body.
            this.restService = service.setReqPOST().create("auth/change-password", jsonParam);
        }catch (Exception ex){
            Log.e("GSD ERROR", "ChangePasswordService -> iniRestService()");
            ex.printStackTrace();
        }
    }
}
