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


    public ShopProductsRestResponse getAllProducts(int plotId) {
        ShopProductsRestResponse rdata = null;

        ShopProductsGetAllService service = new ShopProductsGetAllService();
        service.setPlotId(plotId);
        rdata = (ShopProductsRestResponse) service.execute(ShopProductsRestResponse.class);

        return rdata;
    }

    public ShopProductsRestResponse getAllProducts(int plotId, int propertyId) {
        ShopProductsRestResponse rdata = null;

        ShopProductsGetAllService service = new ShopProductsGetAllService();
        service.setPlotId(plotId);
        // propertyId 0 -> get all for plotId
        service.setPropertyId(propertyId);
        rdata = (ShopProductsRestResponse) service.execute(ShopProductsRestResponse.class);

        return rdata;
    }

}
