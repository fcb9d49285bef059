/*
 * Single shared entry point for saving properties. Each call to create or update builds a fresh
 * service, hands it the property and returns whatever execute yields for the PropertyRestResponse
 * type.
 */
package de.norbenor.gsdportal.modules.properties.service;

import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.modules.properties.vo.PropertyRestResponse;

/**
 * ServiceManagerProperties
 */
public class ServiceManagerProperties {


    protected AppManager appManager;

    private static final ServiceManagerProperties ourInstance = new ServiceManagerProperties();

    public static ServiceManagerProperties getInstance() {
        return ourInstance;
    }


    private ServiceManagerProperties() {
        this.appManager = AppManager.getInstance();
    }


    public PropertyRestResponse create(Property property) {

        // A new service object per call keeps one request's property out of another request.
        PropertyCreateService propertyService = new PropertyCreateService();
        propertyService.setData(property);

        // Passing the class tells execute which response type to produce for this request.
        return propertyService.execute(PropertyRestResponse.class);

    }


    public PropertyRestResponse update(Property property) {

        PropertyUpdateService propertyService = new PropertyUpdateService();
        propertyService.setData(property);

        return propertyService.execute(PropertyRestResponse.class);

    }


}
