/*
 * Sends the login request as a POST to "auth/login" with a JSON body holding username and
 * password. setCredentials must run before iniRestService, since iniRestService reads the fields;
 * if building fails, the error is logged and restService is not assigned here.
 */
package de.norbenor.gsdportal.modules.authorization.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

import org.json.JSONObject;

public class LoginService extends GsdServiceRepositoryBase<LoginRestResponse> {

    private String username;
    private String password;

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService gsdRestService = new GsdPortalRestService();
            JSONObject data = new JSONObject();
            // With Android's JSONObject, a null value removes the key instead of adding it, so
            // unset credentials are left out of the body.
            data.put("username", username);
            data.put("password", password);

            restService = gsdRestService.setReqPOST().create("auth/login", data);

        } catch (Exception e) {
            Log.e("GSD ERROR", "LoginService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
