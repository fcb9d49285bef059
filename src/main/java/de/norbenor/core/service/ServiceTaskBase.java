/*
 * Base for background tasks that run a REST call and parse its answer with Gson into a
 * RestResponseBase subclass. setRestServiceResponse reads the normal body, falls back to the error
 * body, then stamps the HTTP status and sets success and the error flag. Unlike the repository
 * base, it takes the service as a parameter and does not disconnect it.
 */
package de.norbenor.core.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.vo.RestResponseBase;

public abstract class ServiceTaskBase<Result> extends AsyncTask<String, Void, Result> {


    public boolean  isDataLoaded;
    public boolean  isDataSaved;

    private RestResponseBase restResponse;
    public GsdServiceBase restService;
    private boolean isServiceHadErrors;


    /**
     * This method sets the RestResponse
     */
    private void setRestResponse(RestResponseBase restRes){
        this.restResponse = restRes;
    }

    public RestResponseBase getRestResponse(){
        return this.restResponse;
    }

    public boolean isServiceHadErrors() {
        return this.isServiceHadErrors;
    }

    public void setServiceHadErrors(boolean isServiceHadErrors){
        this.isServiceHadErrors = isServiceHadErrors;
    }


    public boolean isServiceConnected(){
        // An error is assumed unless the service exists and the server answers below 500.
        this.isServiceHadErrors = true;
        if(this.restService !=  null)
           if (this.restService.isServerConnected()){
              this.isServiceHadErrors = false;
              return true;
           }

         return false;

    }

    /**
     * Parses the service response (or its error body) into the given class and records status and success.
     */
    public <T> void setRestServiceResponse(GsdServiceBase restService, Class<T> responseClass) {

        Gson gson = new GsonBuilder().create();

        T restRes = null;
        try {
            restRes = gson.fromJson(restService.getJsonString(), responseClass);
        } catch (Exception e) {
            Log.e("GSD ERROR","on ServiceTaskBase -> gson.fromJson(getJsonString)");
        }

        if (restRes == null){
            // Marked as an error once the normal body fails to parse; a 2xx status below can still
            // clear it.
            this.setServiceHadErrors(true);
            try {
                restRes =  gson.fromJson(restService.getErrorString(), responseClass);
            } catch (Exception e) {
                Log.e("GSD ERROR","on ServiceTaskBase -> gson.fromJson(getErrorString)");
            }
        }

        // Checked at run time: a responseClass that is not a RestResponseBase subtype makes this
        // cast throw ClassCastException.
        this.setRestResponse((RestResponseBase)restRes);

        if(this.getRestResponse()!= null) {
            // The status comes from the service passed in, not from the restService field.
            this.getRestResponse().status = restService.getResponseCode();

            // Success range is 200–249, e.g. 204 succeeds and 400 does not.
            if (this.getRestResponse().status >= 200 && this.getRestResponse().status < 250) {
                this.getRestResponse().success = true;
                this.setServiceHadErrors(false);
            } else {
                this.setServiceHadErrors(true);
            }
        }else{
            this.setServiceHadErrors(true);
        }

    }
}
