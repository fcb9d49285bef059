package de.norbenor.core.service;

public interface IGsdServiceRepo {

    /**
     * This method Initializes the restService.
     */
    void iniRestService();

}
