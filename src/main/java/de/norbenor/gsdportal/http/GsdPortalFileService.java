package de.norbenor.gsdportal.http;

import de.norbenor.core.http.GsdFileUploader;
import de.norbenor.core.http.GsdFileUploaderFactory;
import de.norbenor.gsdportal.AppManager;

public class GsdPortalFileService extends GsdFileUploaderFactory {

    private final AppManager appManager = AppManager.getInstance();

    @Override
    public GsdFileUploader create() {

        setApiEndpointUrl(appManager.getRestApiEndpoint());

        if(appManager.isLoggedIn()) {
            /* May be this should not be a global header, so it can be added per service call ... */
            addHeaderField("Authorization", appManager.getBackendApiAccessToken());
        }

        return super.create();

    }

}
