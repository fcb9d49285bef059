package de.norbenor.gsdportal.modules.account.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.CheckRestResponse;
import de.norbenor.gsdportal.http.GsdPortalRestService;

import org.json.JSONObject;

/**
 * Class CheckUsernameService
 * Service for checking if username is already in use by another account
 *
 *
 */
public class CheckUsernameService extends GsdServiceRepositoryBase<CheckRestResponse>{

    private String username;

    /**
     * Sets mandatory Data for
     * Checks if username is already in use
     *
     * @param username
     */
    public void setData(String username){
        this.username = username;
    }

    /**
     * Initialises RestService
     */
    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService service = new GsdPortalRestService();
            JSONObject jsonParam = new JSONObject();

            jsonParam.put("username", this.username);

            this.restService = service.setReqPOST().create("auth/check/username", jsonParam);
        }catch (Exception ex){
            Log.e("GSD ERROR", "CheckUsernameService -> iniRestService()");
            ex.printStackTrace();
        }
    }
}
