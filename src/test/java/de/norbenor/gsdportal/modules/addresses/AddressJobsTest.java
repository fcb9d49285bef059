/*
 * Exercises the address list, editor and details screens and the AddressesViewModel formatting and
 * sorting rules under Robolectric. Geocoding is answered by GeocoderShadow, whose static answers
 * and recorded queries are reset before every test. Most tests log in a new user and create
 * addresses with newPlot, then build an activity and wait with idleWhileBusy for its loading to
 * finish. Screen changes are checked with next. Maps come from mapDelegate, a Mockito
 * IGoogleMapDelegate that AddressGvJobsTest also uses.
 */
package de.norbenor.gsdportal.modules.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountOverviewActivity;
import de.norbenor.gsdportal.modules.addresses.adapter.PlotAddressAdapter;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.authorization.LoginActivity;
import de.norbenor.gsdportal.modules.properties.PropertyJobsTest;
import de.norbenor.gsdportal.modules.properties.vo.Property;

/** Address list, create an address, address details, delete an address; AddressesViewModel rules. */
@Config(shadows = GeocoderShadow.class)
public class AddressJobsTest extends AppTestBase {

    /**
     * Same singleton the screens read, so selections and list contents set here are what the
     * adapter and activities see.
     */
    private final AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    @Before
    public void clearGeocoder() {
        // GeocoderShadow keeps its state in static fields, which outlive a single test. Clearing
        // them lets the assertions on the exact query list see only this test's lookups.
        GeocoderShadow.results = new ArrayList<>();
        GeocoderShadow.queries.clear();
    }

    @Test
    public void listShowsNewestFirstReloadsOpensDetailsAndMenuTargets() {
        // Covers the list screen: the no-data text, reload order, row click and each menu target.
        login(newUser());
        AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        idleWhileBusy();
        TextView noData = list.findViewById(R.id.tv_no_data);
        ListView lv = list.findViewById(R.id.lv_addresses);
        // With no addresses yet, the no-data text is shown.
        assertEquals(View.VISIBLE, noData.getVisibility());

        newPlot("Erste Straße", "10115");
        PlotAddress newest = newPlot("Zweite Straße", "10115");
        addressesVM.setSelectedPlotAddress(new PlotAddress()); // the row click below must select
        // Reload fetches both addresses. Rows come newest first, so Zweite Straße, created second,
        // sits at position 0.
        shadowOf(list).clickMenuItem(R.id.reload);
        idleWhileBusy();
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Zweite Straße 1", rowText(lv, 0, R.id.tv_address_street));
        assertEquals("Erste Straße 1", rowText(lv, 1, R.id.tv_address_street));
        assertEquals("10115 Berlin", rowText(lv, 0, R.id.tv_address_city));

        // The row click opens the details screen and selects the address of row 0.
        lv.performItemClick(null, 0, 0);
        next(list, AddressDetailsActivity.class);
        assertEquals(newest.id, addressesVM.getSelectedPlotAddress().id);

        shadowOf(list).clickMenuItem(R.id.edit_account);
        next(list, AccountOverviewActivity.class);
        // Add resets the selection to a fresh address with id 0 before the editor opens.
        shadowOf(list).clickMenuItem(R.id.add);
        next(list, AddressEditorActivity.class);
        assertEquals(0, addressesVM.getSelectedPlotAddress().id);
        // Logout opens the login screen with the Logout action and finishes the list.
        shadowOf(list).clickMenuItem(R.id.logout);
        Intent logout = next(list, LoginActivity.class);
        assertEquals(GsdIntentAction.Logout, logout.getSerializableExtra("action"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void typedGermanAddressIsCreatedAndGroundValueScreenOpens() throws Exception {
        // Covers typing a German address, resolving it and opening the ground-value screen.
        login(newUser());
        AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class).setup().get();
        editor.onMapReady(new GoogleMap(mapDelegate()));
        GeocoderShadow.answer(52.5317, 13.3817, "Invalidenstraße", "10115", "Berlin", "DE");
        type(editor, R.id.ti_street, "Invalidenstr.");
        type(editor, R.id.ti_house_nr, "1");
        type(editor, R.id.ti_zip, "10115");
        type(editor, R.id.ti_city, "Berlin");
        Button btnGv = editor.findViewById(R.id.btn_get_land_value);
        // The land-value button stays disabled until a position has been resolved.
        assertFalse(btnGv.isEnabled());

        // The fields are joined as "street house, zip city", here "Invalidenstr. 1, 10115 Berlin",
        // and sent as one query. The geocoder's spelling of the street is then written back into
        // the form.
        editor.onBtnGetPosByAddressClick(null);
        assertEquals(List.of("Invalidenstr. 1, 10115 Berlin"), GeocoderShadow.queries);
        assertEquals("Invalidenstraße", text(editor.findViewById(R.id.ti_street)));
        assertTrue(btnGv.isEnabled());

        // Showing the land value stores the address with the geocoded street, zip and latitude,
        // selects the stored entry and opens the ground-value screen.
        editor.onBtnShowLandValueClick(btnGv);
        idleWhileBusy();
        next(editor, AddressGvActivity.class);
        List<PlotAddress> stored = ServiceManagerAddresses.getInstance().getAll().plot_addresses;
        assertEquals(1, stored.size());
        assertEquals("Invalidenstraße", stored.get(0).address.street);
        assertEquals("10115", stored.get(0).address.zip);
        assertEquals(52.5317, Double.parseDouble(stored.get(0).geolocation.lat), 1e-9);
        assertEquals(stored.get(0).id, addressesVM.getSelectedPlotAddress().id);
    }

    @Test
    public void typedAddressIsResolvedWhileTheMapIsNotReady() {
        // Same input as above but without onMapReady: resolving the address and enabling the
        // button work before the map is ready.
        login(newUser());
        AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class).setup().get();
        GeocoderShadow.answer(52.5317, 13.3817, "Invalidenstraße", "10115", "Berlin", "DE");
        type(editor, R.id.ti_street, "Invalidenstr.");
        type(editor, R.id.ti_house_nr, "1");
        type(editor, R.id.ti_zip, "10115");
        type(editor, R.id.ti_city, "Berlin");
        editor.onBtnGetPosByAddressClick(null);
        assertEquals("Invalidenstraße", text(editor.findViewById(R.id.ti_street)));
        assertTrue(editor.findViewById(R.id.btn_get_land_value).isEnabled());
    }

    @Test
    public void ownPositionFillsFormAndForeignOrMissingPositionIsRefused() throws Exception {
        // Covers filling the form from the device position and refusing an unset or foreign
        // position.
        login(newUser());
        AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class).setup().get();
        Button btnGv = editor.findViewById(R.id.btn_get_land_value);
        // Before any address is set, asking for the land value only shows the no-address alert.
        editor.onBtnShowLandValueClick(btnGv);
        assertEquals(editor.getString(R.string.error_no_address_set), alertText());

        // Fine location permission is granted and the delegate returns a device location before
        // the map is handed to the editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IGoogleMapDelegate delegate = mapDelegate();
        Location here = new Location("gps");
        here.setLatitude(48.2082);
        here.setLongitude(16.3738);
        when(delegate.getMyLocation()).thenReturn(here);
        editor.onMapReady(new GoogleMap(delegate));
        // The Vienna result has country AT, so it is refused. An alert is shown, the button stays
        // disabled and the selection gets no geo position.
        GeocoderShadow.answer(48.2082, 16.3738, "Stephansplatz", "1010", "Wien", "AT");
        editor.onBtnGetMyPosClick(null);
        assertEquals(editor.getString(R.string.error_address_not_in_de_msg), alertText());
        assertFalse(btnGv.isEnabled());
        assertFalse(addressesVM.hasSelectedAddressGeoPos());

        // The stored latitude is "52.52", taken from the device location, not 52.5201 from the
        // geocoder result. The zip 10178 does come from the geocoder.
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        GeocoderShadow.answer(52.5201, 13.4049, "Alexanderplatz", "10178", "Berlin", "DE");
        editor.onBtnGetMyPosClick(null);
        assertEquals("10178", text(editor.findViewById(R.id.ti_zip)));
        assertTrue(btnGv.isEnabled());
        assertEquals("52.52", addressesVM.getSelectedPlotAddress().geolocation.lat);
    }

    @Test
    public void detailsLoadAddressAndOfferFinancingOnlyWithProperty() {
        // Covers the details screen: the ground-value text and whether financing is offered with
        // and without a property.
        login(newUser());
        PlotAddress plot = newPlot("Erste Straße", "10115");
        ActivityController<AddressDetailsActivity> controller =
                Robolectric.buildActivity(AddressDetailsActivity.class).setup();
        idleWhileBusy();
        AddressDetailsActivity details = controller.get();
        Button btnFinancing = details.findViewById(R.id.btn_financing_offers);
        // The range of the plot from newPlot renders as "2.010 - 6.160 €". Without a property the
        // financing button is disabled and its hint is shown.
        assertEquals("2.010 - 6.160 €", text(details.findViewById(R.id.tv_ground_value)));
        assertFalse(btnFinancing.isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_header_financing_no_property).getVisibility());

        // After a property is added, pause/resume reloads the address. Financing is then enabled
        // and the quick value appears as currency with no decimals.
        String quickValue = PropertyJobsTest.newProperty(plot).getQuickValue();
        controller.pause().resume();
        idleWhileBusy();
        assertTrue(btnFinancing.isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.tv_header_financing_no_property).getVisibility());
        assertEquals(NumberUtil.getCurrencyToString(Double.parseDouble(quickValue), 0),
                text(details.findViewById(R.id.tv_quick_value)));
    }

    @Test
    public void deleteAfterConfirmationRemovesAddressAndReturnsToList() {
        // Covers deleting an address from the details screen after confirmation.
        login(newUser());
        PlotAddress kept = newPlot("Erste Straße", "10115");
        newPlot("Zweite Straße", "10115");
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
        idleWhileBusy();

        // Delete first asks for confirmation. The positive button deletes, returns to the list and
        // finishes the details screen, leaving only the first address stored.
        shadowOf(details).clickMenuItem(R.id.delete);
        assertEquals(details.getString(R.string.data_delete_confirm_msg), alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleWhileBusy();
        next(details, AddressesActivity.class);
        assertTrue(details.isFinishing());
        assertEquals(List.of(kept.id), ServiceManagerAddresses.getInstance().getAll().plot_addresses.stream()
                .map(p -> p.id).collect(Collectors.toList()));
    }

    @Test
    public void groundValueTextIsExactWhenBoughtElseRangeElseDashesAndSortingById() {
        // With gv_min 3800 and gv_max 5090.4 the result is "3.800 - 5.090 €": the fraction is
        // dropped and dots group thousands. A bought plot without an exact value still shows the
        // range, and exact 4530 gives "4.530 €". A plot that is not bought and has no gv_max gives
        // "---", as does a null plot.
        PlotAddress plot = new PlotAddress();
        plot.gv_min = "3800";
        plot.gv_max = "5090.4";
        assertEquals("3.800 - 5.090 €", addressesVM.getAddressGvAsString(plot));
        plot.gv_bought = true;
        plot.gv_exact = null;
        assertEquals("3.800 - 5.090 €", addressesVM.getAddressGvAsString(plot));
        plot.gv_exact = "4530";
        assertEquals("4.530 €", addressesVM.getAddressGvAsString(plot));
        plot.gv_bought = false;
        plot.gv_max = null;
        assertEquals("---", addressesVM.getAddressGvAsString(plot));
        assertEquals("---", addressesVM.getAddressGvAsString(null));

        // The view model's list is sorted in place. Ids 2, 7, 5 become 7, 5, 2 with false and 2,
        // 5, 7 with true.
        addressesVM.getPlotAddresses().clear();
        for (int id : new int[]{2, 7, 5}) {
            PlotAddress p = new PlotAddress();
            p.id = id;
            addressesVM.getPlotAddresses().add(p);
        }
        addressesVM.sortAddressesById(false);
        assertEquals(List.of(7, 5, 2), addressesVM.getPlotAddresses().stream().map(p -> p.id).collect(Collectors.toList()));
        addressesVM.sortAddressesById(true);
        assertEquals(List.of(2, 5, 7), addressesVM.getPlotAddresses().stream().map(p -> p.id).collect(Collectors.toList()));
    }

    @Test
    public void recycledRowShowsNothingOfItsLastAddressAndPropertyWithoutFeatureIsNotModernized() {
        // The second getView passes the first row back as convertView, so it must overwrite every
        // field. bare has no address, no estate type and no quick value, which gives an empty
        // street and "---" for type and value.
        PlotAddress full = new PlotAddress();
        full.address.street = "Erste Straße";
        full.address.housenumber = "1";
        full.gv_min = "3800";
        full.gv_max = "5090";
        Property built = new Property();
        built.feature.estate_type = "Einfamilienhaus";
        built.setQuickValue("350000");
        full.object_properties.add(built);
        PlotAddress bare = new PlotAddress();
        bare.address = null;
        bare.gv_max = null;
        Property unvalued = new Property();
        unvalued.feature.estate_type = null;
        bare.object_properties.add(unvalued);
        addressesVM.getPlotAddresses().clear();
        addressesVM.getPlotAddresses().add(full);
        addressesVM.getPlotAddresses().add(bare);
        ListView lv = new ListView(RuntimeEnvironment.getApplication());
        PlotAddressAdapter adapter = new PlotAddressAdapter(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, lv);
        assertEquals("350.000 €", text(row.findViewById(R.id.tv_quick_value)));
        adapter.getView(1, row, lv);
        assertEquals("", text(row.findViewById(R.id.tv_address_street)));
        assertEquals("---", text(row.findViewById(R.id.tv_object_type)));
        assertEquals("---", text(row.findViewById(R.id.tv_quick_value)));

        // A property whose feature is null counts as not modernized.
        unvalued.feature = null;
        addressesVM.setSelectedPlotAddress(bare);
        assertFalse(addressesVM.isSelectedAddressObjectPropertyModernized());
    }

    /** A map delegate as Play services would hand it to onMapReady, with CameraUpdateFactory initialised. */
    static IGoogleMapDelegate mapDelegate() throws Exception {
        // The factory delegate mock uses RETURNS_MOCKS, so each of its methods answers with a
        // further mock instead of null. The map delegate's getUiSettings is stubbed because
        // unstubbed Mockito methods return null.
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS));
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class);
        when(delegate.getUiSettings()).thenReturn(mock(IUiSettingsDelegate.class));
        return delegate;
    }

    private static String rowText(ListView lv, int position, int id) {
        // Each call inflates a fresh row with no convertView, so reading one row never reuses
        // another row's view.
        return text(lv.getAdapter().getView(position, null, lv).findViewById(id));
    }
}
