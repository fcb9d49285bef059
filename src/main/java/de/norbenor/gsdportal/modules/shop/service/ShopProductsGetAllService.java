/*
 * Builds a GET request for the articles of a plot, optionally narrowed to one property. It stores
 * the created service in the inherited restService field. The setters must run before
 * iniRestService, because that method reads both ids when it builds the route.
 */
package de.norbenor.gsdportal.modules.shop.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.shop.vo.ShopProductsRestResponse;

public class ShopProductsGetAllService extends GsdServiceRepositoryBase<ShopProductsRestResponse> {

  public ShopProductsGetAllService() {
  }

    //region Properties

    int plotId = 0;
    public void setPlotId(final int plotId) {
        this.plotId = plotId;
    }

    /**
     * At 0 no property segment is added, so the whole plot is requested.
     */
    private int propertyId = 0;
    public void setPropertyId(final int propertyId) {
        this.propertyId = propertyId;
    }

    //endregion Properties


    //region Protected/private

    @Override
    public void iniRestService() {
        try {
            String route = "";
            GsdPortalRestService service = new GsdPortalRestService();

            // Only a positive id adds a segment: plot 12 with property 5 gives
            // "articles/plots/12/5", and property 0 gives "articles/plots/12".
            if (this.propertyId > 0) {
                route = "articles/plots/" + this.plotId;
                route += "/" + this.propertyId;

            } else {
                  route = "articles/plots/" + this.plotId;
            }

            service.setReqGET().
                    setRequestRoute(route);
            this.restService = service.create();
        } catch (Exception e) {
            // On any failure this logs and prints the stack trace, and restService is not
            // assigned.
            Log.e("GSD ERROR", "ShopProductsGetAllService -> iniRestService()");
            e.printStackTrace();
        }
    }

    //endregion Protected/private

}
