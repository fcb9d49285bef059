/*
 * Offers one method per plot-address operation. Each method builds a new request service object,
 * passes it the data it needs, and returns the typed response from that object's execute call. The
 * single instance is created eagerly and reached through getInstance. It holds no per-request
 * state, since every call uses its own service object.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressesRestResponse;

/**
 * Addresses Service Manager
 *
 */

public class ServiceManagerAddresses {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ServiceManagerAddresses ourInstance = new ServiceManagerAddresses();
    protected AppManager appManager = AppManager.getInstance();

    /**
     * Get Inst
     * @return instance
     */
    public static ServiceManagerAddresses getInstance() {
        return ourInstance;
    }

    /**
     * Constructor
     */
    private ServiceManagerAddresses() {
        // nothing to do
    }

    /**
     * Create new plot address
     * @return
     */
    public PlotAddressRestResponse create(PlotAddress pa) {
        AddressCreateService s = new AddressCreateService();
        s.setData(pa);
        // The response class passed to execute matches the service's type parameter.
        return s.execute(PlotAddressRestResponse.class);
    }

    public PlotAddressRestResponse orderGroundValues(PlotAddress pa) {
        AddressOrderGroundValuesService s = new AddressOrderGroundValuesService();
        // Sends the plot's id with the article id fixed at 2. pa must not be null, because pa.id
        // is read directly.
        s.setData(pa.id, 2);
        return s.execute(PlotAddressRestResponse.class);
    }

    /**
     * Get all adresses
     * @return
     */
    public PlotAddressesRestResponse getAll() {
        AddressesGetAllService s = new AddressesGetAllService();
        return s.execute(PlotAddressesRestResponse.class);
    }

    /**
     * Get single
     * @param id
     * @return
     */
    public PlotAddressRestResponse getPlotAddress(int id) {
        AddressGetService s = new AddressGetService();
        s.setAddressId(id);
        return s.execute(PlotAddressRestResponse.class);
    }

    /**
     * Delete one
     * @param id
     * @return
     */
    public RestResponseBase delete(int id) {
        AddressDeleteService s = new AddressDeleteService();
        s.setAddressId(id);
        return s.execute(RestResponseBase.class);
    }


}
