package de.norbenor.gsdportal.http;

import de.norbenor.core.http.GsdRestServiceFactory;
import de.norbenor.gsdportal.AppManager;

public class GsdPortalRestService extends GsdRestServiceFactory {
    private final AppManager appManager = AppManager.getInstance();

    @Override
    protected void createNewConnection(String route) {
        setApiEndpointUrl(appManager.getRestApiEndpoint());

        if(appManager.isLoggedIn()) {
            /* May be this should not be a global header, so it can be added per service call ... */
            addHeaderField("Authorization", appManager.getBackendApiAccessToken());
        }

        super.createNewConnection(route);
    }
}
