/*
 * Sends the password-reset request as a POST to "auth/forgot-password" with a JSON body of
 * username and email. setData must come before iniRestService, since iniRestService builds the
 * body from those fields; on failure the error is logged and restService is left unassigned here.
 */
package de.norbenor.gsdportal.modules.authorization.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;

import org.json.JSONObject;

public class PasswordForgotService extends GsdServiceRepositoryBase<RestResponseBase> {

    private String username;
    private String email;

    public void setData(String username, String email) {
        this.username = username;
        this.email = email;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService gsdRestService = new GsdPortalRestService();
            JSONObject data = new JSONObject();
            // A null username or email is dropped from the body, since JSONObject.put removes the
            // key for null values.
            data.put("username", username);
            data.put("email", email);

            restService = gsdRestService.setReqPOST().create("auth/forgot-password", data);

        } catch (Exception e) {
            Log.e("GSD ERROR", "PasswordForgotService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
