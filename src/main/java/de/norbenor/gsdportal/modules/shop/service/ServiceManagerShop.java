/*
 * Single entry point for shop requests. Each call builds a new ShopProductsGetAllService, sets the
 * plot id and, if given, the property id, then returns the response parsed as
 * ShopProductsRestResponse.
 */
package de.norbenor.gsdportal.modules.shop.service;

import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.shop.vo.ShopProductsRestResponse;

public class ServiceManagerShop {
    private static final ServiceManagerShop ourInstance = new ServiceManagerShop();
    public static ServiceManagerShop getInstance() {
        return ourInstance;
    }

    protected AppManager appManager;

    private ServiceManagerShop() {
        appManager = AppManager.getInstance();
    }


    /**
     * Leaves propertyId at its default of 0, which gives the same route as the two-argument
     * overload called with 0.
     */
    public ShopProductsRestResponse getAllProducts(int plotId) {
        ShopProductsGetAllService service = new ShopProductsGetAllService();
        service.setPlotId(plotId);
        return service.execute(ShopProductsRestResponse.class);
    }

    public ShopProductsRestResponse getAllProducts(int plotId, int propertyId) {
        ShopProductsGetAllService service = new ShopProductsGetAllService();
        service.setPlotId(plotId);
        // propertyId 0 -> get all for plotId
        service.setPropertyId(propertyId);
        return service.execute(ShopProductsRestResponse.class);
    }

}
