/*
 * Checks the documents ShopActivity lists for a plot. A bare plot gives four rows, and two more
 * appear once newProperty has put a building on it. A further check covers the row text when a
 * price is empty. Each row is read as document name and price joined by a space. Each ShopActivity
 * is a fresh build, so its list follows the data at that point.
 */
package de.norbenor.gsdportal.modules.shop;

import static de.norbenor.gsdportal.modules.properties.PropertyJobsTest.newProperty;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.shop.model.ShopViewModel;

/** The shop lists the documents of a plot (and of its building); ordering is not implemented yet. */
public class ShopJobsTest extends AppTestBase {

    private static ShopActivity openShop() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        idleWhileBusy();
        return shop;
    }

    /**
     * getView is called for each position with no view to reuse, so every row is built from the
     * adapter's current data.
     */
    private static List<String> rows(ShopActivity shop) {
        ListView list = shop.findViewById(R.id.lv_shop_products);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row.findViewById(R.id.tv_doc_name)) + " " + text(row.findViewById(R.id.tv_price)));
        }
        return rows;
    }

    @Test
    public void shopListsDocumentsOfPlotAndBuilding() {
        login(newUser());
        PlotAddress plot = newPlot("Teststraße", "10115");
        List<String> plotOnly = List.of("Flurkarte / Lageplan 29,90 €", "Bodenrichtwerte mit Historie 19,90 €",
                "Grundbuchauszug 24,50 €", "Altlastenauskunft 39,00 €");
        assertEquals(plotOnly, rows(openShop()));

        newProperty(plot);
        ShopActivity shop = openShop();
        List<String> withBuilding = new ArrayList<>(plotOnly);
        withBuilding.add("Kurzgutachten Gebäudewert 149,00 €");
        withBuilding.add("Energieausweis 89,00 €");
        assertEquals(withBuilding, rows(shop));

        // Clearing the first product's price in ShopViewModel must change that row without
        // reopening the shop, leaving only the name and the joining space.
        ShopViewModel.getInstance().getShopProducts().get(0).price = "";
        assertEquals("Flurkarte / Lageplan ", rows(shop).get(0));

        shop.onBtnOrderSelectedDocsClick(null);
        assertEquals(shop.getString(R.string.not_implemented_yet), alertText());
    }
}
