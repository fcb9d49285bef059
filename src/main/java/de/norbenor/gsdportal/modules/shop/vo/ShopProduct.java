/*
 * One shop article. Its price is kept as text, and selected is the order flag that the list switch
 * changes.
 */
package de.norbenor.gsdportal.modules.shop.vo;

import de.norbenor.core.vo.VoBase;

import java.util.ArrayList;

public class ShopProduct extends VoBase {

    public int category_id = 0;
    public int article_id = 0;
    public String product_type = "";
    public String name = "";
    public String price = "";
    public boolean selected = false;

    public ArrayList<ShopProduct> children = new ArrayList<>();

    public ShopProduct() {
    }

}
