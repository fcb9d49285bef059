/*
 * Collects connection settings, request headers, form fields and file parts through chained
 * setters, and create hands them to a new GsdFileUploader in one pass. The target URL is the
 * endpoint prefix joined to the route, the charset defaults to UTF-8, and the header map goes into
 * the uploader's constructor. Each create adds every stored form field, then every stored file
 * part, and calls finish before returning the uploader.
 */
package de.norbenor.core.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class GsdFileUploaderFactory {

    private  HashMap<String, String> requestProperties;
    private  HashMap<String, String> formFields;
    private  HashMap<String, File> fileParts;
    private String restServiceRoute;
    private String charset;
    private String apiEndpointUrl;

    public GsdFileUploaderFactory (){
        this.requestProperties = new HashMap<>();
        this.formFields = new HashMap<>();
        this.fileParts = new HashMap<>();
        // Empty by default, so without setRequestRoute the URL is just the endpoint prefix.
        this.restServiceRoute = "";

        this.charset = "UTF-8";
        this.apiEndpointUrl = "http://";
    }


    public GsdFileUploader create() {

        // The URL is plain string joining with no separator added, so a route such as "/upload"
        // must carry its own leading slash.
        GsdFileUploader multipart = new GsdFileUploader(this.apiEndpointUrl + this.restServiceRoute, this.charset,
                this.requestProperties);

        this.addHeaderField("User-Agent", "GSD-AG-REST-API");
        /** Add any form field(s). */
        for(Map.Entry<String, String> item : this.formFields.entrySet()) {
            multipart.addFormField(item.getKey(), item.getValue());
        }
        /* Add any file part(s). */
        for(Map.Entry<String, File> item : this.fileParts.entrySet()) {
            multipart.addFilePart(item.getKey(), item.getValue());
        }

        // create calls finish itself, so callers receive the uploader only after that call.
        multipart.finish();

        return multipart;
    }


    public GsdFileUploaderFactory setRequestRoute(String routeLink) {
        this.restServiceRoute = routeLink;
        return this;
    }

    public GsdFileUploaderFactory setCharset(String myCharset) {
        this.charset = myCharset;
        return this;
    }

    public GsdFileUploaderFactory addRequestProperty(String key, String value) {
        this.requestProperties.put(key, value);
        return this;
    }

    /**
     * A repeated key replaces the earlier value, so each field name is added once.
     */
    public GsdFileUploaderFactory addFormField(String key, String value) {
        this.formFields.put(key, value);
        return this;
    }

    /**
     * Stores the number as text, e.g. 42 becomes "42".
     */
    public GsdFileUploaderFactory addFormField(String key, int value) {
        this.formFields.put(key, String.valueOf(value));
        return this;
    }

    public GsdFileUploaderFactory addFilePart(String key, File value) {
        this.fileParts.put(key, value);
        return this;
    }


    /**
     * Writes to the same map as addRequestProperty but returns nothing, so it can't be chained.
     */
    public void addHeaderField(String name, String value) {

        this.requestProperties.put(name, value);
    }

    public GsdFileUploaderFactory setApiEndpointUrl( String endpointUrl){
        this.apiEndpointUrl = endpointUrl;
        return this;
    }


}
