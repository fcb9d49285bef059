/*
 * Response whose products list holds the articles returned by the shop route.
 */
package de.norbenor.gsdportal.modules.shop.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class ShopProductsRestResponse extends RestResponseBase {

    public ArrayList<ShopProduct> products;
}
