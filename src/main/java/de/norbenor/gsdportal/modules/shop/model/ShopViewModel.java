/*
 * Holds one app-wide instance with the shop product list and a selected product. The adapter and
 * other callers use that state. getShopProducts returns the live list, so callers change the
 * shared state directly. Sorting reorders that list in place, and reset empties it.
 */
package de.norbenor.gsdportal.modules.shop.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.shop.vo.ShopProduct;

import java.util.ArrayList;

public class ShopViewModel implements IGsdViewModel {
    private static final ShopViewModel ourInstance = new ShopViewModel();
    public static ShopViewModel getInstance() {
        return ourInstance;
    }

    private ShopProduct selectedShopProduct;
    private final ArrayList<ShopProduct> shopProducts = new ArrayList<>();


    private ShopViewModel() {
    }

    public ShopProduct getSelectedShopProduct() {
        return selectedShopProduct;
    }

    public void setSelectedShopProduct(ShopProduct selectedShopProduct) {
        this.selectedShopProduct = selectedShopProduct;
    }

    public ArrayList<ShopProduct> getShopProducts() {
        return shopProducts;
    }

    //region Publics

    @Override
    public void reset() {
        selectedShopProduct = null;
        // The list is cleared in place, so anyone holding a reference to it sees it empty.
        shopProducts.clear();
    }

    //endregion Publics


    //SORTING
    public void sortProductsById(boolean ascending) {

        if (ascending) {
            // For descending order, the arguments are swapped rather than the result negated.
            shopProducts.sort((o1, o2) -> Float.compare(o1.id, o2.id));
        } else {
            shopProducts.sort((o1, o2) -> Float.compare(o2.id, o1.id));
        }
    }

    public void sortProductsByName(boolean ascending) {

        if (ascending) {
            // compareTo is case-sensitive, so uppercase sorts first, for example "Z" before "a".
            shopProducts.sort((o1, o2) -> o1.name.compareTo(o2.name));
        } else {
            shopProducts.sort((o1, o2) -> o2.name.compareTo(o1.name));
        }
    }
}
