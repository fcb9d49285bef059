/*
 * Runs one REST call and turns its answer into a typed response object with Gson. A subclass
 * implements iniRestService to assign restService; execute calls it and then
 * setRestServiceResponse in that order, and returns the parsed result. The parsed object and the
 * error flag are kept on the instance and read back through getters.
 */
package de.norbenor.core.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.vo.RestResponseBase;

public abstract class GsdServiceRepositoryBase<Result extends RestResponseBase> implements IGsdServiceRepo {

    private Result restResponse;
    public GsdServiceBase restService;
    /**
     * Set by isServiceConnected and setRestServiceResponse; false until one of them runs.
     */
    private boolean isServiceHadErrors;


    /**
     * This method sets the RestResponse
     */
    private void setRestResponse(Result restRes){
        this.restResponse = restRes;
    }

    public Result getRestResponse(){
        return this.restResponse;
    }

    public boolean isServiceHadErrors() {
        return this.isServiceHadErrors;
    }

    public void setServiceHadErrors(boolean isServiceHadErrors){
        this.isServiceHadErrors = isServiceHadErrors;
    }

    public boolean isServiceConnected(){
        // Starts from an error and clears it only when the service exists and the server answers
        // below 500.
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
    public void setRestServiceResponse(Class<Result> responseClass) {

        // Without a service nothing changes, so any earlier response and error flag stay in place.
        if (this.restService != null) {

            Result restRes = null;


            Gson gson = new GsonBuilder().create();

            try {
                // Gson returns null for a null or empty body, which leads to the error-body
                // fallback below.
                restRes = gson.fromJson( this.restService.getJsonString(), responseClass);
            } catch (Exception e) {
                Log.e("GSD ERROR","on GsdServiceRepositoryBase -> gson.fromJson(getJsonString)");
            }

            if (restRes == null) {
                try {
                    restRes = gson.fromJson(this.restService.getErrorString(), responseClass);
                }catch(Exception e) {
                    Log.e("GSD ERROR","on GsdServiceRepositoryBase -> gson.fromJson(getErrorString)");
                }
            }

            this.setRestResponse(restRes);

            if (this.getRestResponse() != null) {
                this.getRestResponse().status = this.restService.getResponseCode();

                // Only 200–249 mark success: 201 does, while 404 or 302 do not, even when the
                // error body parsed.
                if (this.getRestResponse().status >= 200 && this.getRestResponse().status < 250) {
                    this.getRestResponse().success = true;
                    this.setServiceHadErrors(false);
                } else {
                    this.setServiceHadErrors(true);
                }
            }else{
                this.setServiceHadErrors(true);
            }

            // The connection is closed after parsing, so each service serves one call and a new
            // call needs a fresh service from iniRestService.
            this.restService.disconnect();
        }
    }

    /**
     * This method is a helper method to execute the steps to retriev the REstRequest Data and does it in one go.
     */
    public Result execute(Class<Result> responseClass) {

        try {

            this.iniRestService();
            this.setRestServiceResponse(responseClass);
        } catch (Exception e) {
            Log.e("GSD ERROR","on GsdServiceRepositoryBase -> execute()");
            e.printStackTrace();
        }

        // After an exception this may be null or the result of an earlier call.
        return this.getRestResponse();
    }
}
