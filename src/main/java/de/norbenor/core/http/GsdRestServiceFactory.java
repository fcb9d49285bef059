/*
 * Builds and sends JSON HTTP requests: chained setters choose endpoint, route, method, extra
 * headers and body, and create opens a connection with those settings, writes the body if there is
 * one, and wraps the connection in a GsdRestService. Settings live on the factory and persist
 * between calls, so a later create reuses any route, body, method or header not changed since. The
 * response is read later through the returned service.
 */
package de.norbenor.core.http;

import android.util.Log;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class GsdRestServiceFactory {

    /**
     * Overwritten by every create; holds null after a failed createNewConnection.
     */
    HttpURLConnection httpConnection = null;
    /**
     * Read only when createNewConnection runs, so the setReq methods must be called before create.
     */
    String requestMethod = "POST";

    private  String restServiceRoute ;
    private String restServiceJsonParam;
    private String apiEndpointUrl;

    private final HashMap<String, String> requestProperties;


    public GsdRestServiceFactory( ){

        this.restServiceRoute = "";
        this.restServiceJsonParam = "";

        this.apiEndpointUrl = "http://";
        this.requestProperties = new HashMap<>();
    }

    public GsdRestService create(){

        this.createNewConnection(this.restServiceRoute);

        // Bodies of three characters or fewer are skipped: "{}" (length 2) sends nothing, while
        // {"a":1} (length 7) is written.
        if (this.restServiceJsonParam != null && this.restServiceJsonParam.length() > 3) {
            byte[] postData = this.restServiceJsonParam.getBytes(StandardCharsets.UTF_8);
            try (DataOutputStream wr = new DataOutputStream(this.httpConnection.getOutputStream())) {
                wr.write(postData, 0, postData.length);
                wr.flush();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return new GsdRestService(this.httpConnection);
    }


    /**
     * Stores route and body on the factory, so they remain in place for later create calls.
     */
    public GsdRestService create( String route,  String jsonParam){

        this.restServiceRoute = route;
        this.restServiceJsonParam = jsonParam;


        return this.create();
    }


    /**
     * jsonParam must not be null, since toString is called on it.
     */
    public GsdRestService create( String route,  JSONObject jsonParam){

        this.restServiceRoute = route;
        this.restServiceJsonParam = jsonParam.toString();

        return this.create();
    }

    /**
     * Keeps whatever body was set earlier, which is still sent if it is longer than three
     * characters.
     */
    public GsdRestService create( String route){

        this.restServiceRoute = route;

        return this.create();
    }


    public GsdRestServiceFactory setRequestRoute(String routeLink) {
        this.restServiceRoute = routeLink;
        return this;
    }
    public GsdRestServiceFactory setJsonParam(String jsonParam) {
        this.restServiceJsonParam = jsonParam;
        return this;
    }
    public GsdRestServiceFactory setJsonParam( JSONObject jsonParam) {
        this.restServiceJsonParam = jsonParam.toString();
        return this;
    }

    public GsdRestServiceFactory setReqGET() {
        this.requestMethod = "GET";
        return this;
    }
    public GsdRestServiceFactory setReqPOST() {
        this.requestMethod = "POST";
        return this;
    }
    public GsdRestServiceFactory setReqOPTIONS() {
        this.requestMethod = "OPTIONS";
        return this;
    }
    public GsdRestServiceFactory setReqDELETE() {
        this.requestMethod = "DELETE";
        return this;
    }
    public GsdRestServiceFactory setReqPUT() {
        this.requestMethod = "PUT";
        return this;
    }
    public GsdRestServiceFactory setReqPATCH() {
        this.requestMethod = "PATCH";
        return this;
    }


    /**
     * These headers are applied after the defaults with addRequestProperty, which adds a value
     * rather than replacing one, so a custom User-Agent sits beside the default one.
     */
    public void addHeaderField(String name, String value) {

        this.requestProperties.put(name, value);
    }

    public GsdRestServiceFactory setApiEndpointUrl( String endpointUrl){
        this.apiEndpointUrl = endpointUrl;
        return this;
    }


    protected void createNewConnection(String route) {

        try {
           // Endpoint and route are joined as plain text; a malformed result throws
           // MalformedURLException, handled by the catch below.
           URL url = new URL(this.apiEndpointUrl + route);
           Log.i("createNewConnection",url.toString());

           // openConnection does not contact the server; nothing is sent until the body is written
           // or the response is read.
           this.httpConnection = (HttpURLConnection)url.openConnection();
           this.httpConnection.setRequestMethod(this.requestMethod);
           this.httpConnection.setRequestProperty("User-Agent", "GSD-AG-REST-API");

           this.httpConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
           this.httpConnection.setRequestProperty("Accept", "application/json");

           this.httpConnection.setDoInput(true);
           // Output is enabled only for these three methods.
           if (this.requestMethod.equals("POST") || this.requestMethod.equals("PUT") || this.requestMethod.equals("PATCH"))
              this.httpConnection.setDoOutput(true);

           if(this.requestProperties.size() >0) {
               for (Map.Entry<String, String> kItem : this.requestProperties.entrySet()) {
                   this.httpConnection.addRequestProperty( kItem.getKey(), kItem.getValue() );
               }
           }
       }catch(Exception e){
           // no half-made or earlier connection is handed on: the service then reports no server
           this.httpConnection = null;
           Log.e("ERROR","On GsdRestServiceFactory::createNewConnection");
           e.printStackTrace();
       }

    }

}
