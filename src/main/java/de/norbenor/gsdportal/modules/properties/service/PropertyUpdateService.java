/*
 * Builds a PUT request to "objects/" followed by the property id, with the property serialized by
 * Gson as the body. setData must be called first, since both the body and the route are read from
 * the stored property.
 */
package de.norbenor.gsdportal.modules.properties.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.modules.properties.vo.PropertyRestResponse;

/**
 * PropertyUpdateService
 */
public class PropertyUpdateService extends GsdServiceRepositoryBase<PropertyRestResponse> {


    private Property property;


    public PropertyUpdateService() {}


    public void setData (Property property) {
        this.property = property;
    }


    @Override
    public void iniRestService() {

        try {

            Gson gson = new GsonBuilder().create();
            GsdPortalRestService restService = new GsdPortalRestService();

            restService.setJsonParam(gson.toJson(this.property));
            // The route embeds the id, e.g. id 42 gives "objects/42"; a null property gets past
            // serialization but throws here, and the catch below only logs it.
            restService.setReqPUT().setRequestRoute("objects/" + this.property.id);
            this.restService = restService.create();

        } catch (Exception e) {
            Log.e("GSD ERROR", "PropertyUpdateService -> iniRestService()");
            e.printStackTrace();
        }

    }
}
