/*
 * Drives AddressGvActivity under Robolectric against the shared AddressesViewModel singleton. Each
 * test first puts a plot address into the view model, then builds or resumes the screen, which
 * reads that selection. Chart content is read back through data, which pulls the LineData out of
 * the chart by reflection, and through lines, which flattens each data set into a "year=value"
 * string keyed by label. select and items drive and read the usage-type spinner. The tests cover
 * the unbought state, the history after ordering, grouping and colouring of lines, spinner
 * filtering and a missing selection.
 */
package de.norbenor.gsdportal.modules.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.GroundValue;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.modules.payments.vo.Payment;

/** Ground-value screen; AddressGvActivity's grouping of ground values by usage type and its type spinner. */
public class AddressGvJobsTest extends AppTestBase {

    /**
     * Same singleton the activity reads, so the selected plot address set here decides what the
     * next built or resumed screen shows.
     */
    private final AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    /**
     * Before ground values are bought, the screen shows the order panel and the no-history hint
     * and hides the chart. After ordering, a pause/resume switches it to the history view with one
     * line per usage group.
     */
    @Test
    public void markerOrderPanelThenHistoryChartPerUsageGroupAndTypeSpinner() throws Exception {
        login(newUser());
        PlotAddress plot = newPlot("Erste Straße", "10115");
        ActivityController<AddressGvActivity> controller = Robolectric.buildActivity(AddressGvActivity.class).setup();
        AddressGvActivity screen = controller.get();
        IGoogleMapDelegate delegate = AddressJobsTest.mapDelegate();
        // The mocked delegate records addMarker calls, so the verify below checks the marker the
        // screen places for the selected plot.
        screen.onMapReady(new GoogleMap(delegate));
        verify(delegate).addMarker(argThat(m -> m.getPosition().latitude == 52.53 && m.getPosition().longitude == 13.38));
        assertVisibility(screen, View.VISIBLE, R.id.view_order_gv, R.id.btn_order_gv, R.id.tv_no_gv_history_data);
        assertVisibility(screen, View.GONE, R.id.view_gv_history, R.id.btn_object_property, R.id.line_chart);

        Payment payment = new Payment();
        payment.ledger = new PayOptionLedger();
        payment.ledger.holder = "Max Muster";
        payment.ledger.iban = "DE89370400440532013000";
        // Stores a payment with ledger details and then orders the ground values. The plot address
        // returned by the order becomes the selection.
        assertTrue(ServiceManagerPayments.getInstance().create(payment).success);
        addressesVM.setSelectedPlotAddress(ServiceManagerAddresses.getInstance().orderGroundValues(plot).plot_address);
        // Pausing and resuming makes the already running screen pick up the newly selected, now
        // bought address.
        controller.pause().resume();
        assertVisibility(screen, View.GONE, R.id.view_order_gv, R.id.btn_order_gv, R.id.tv_no_gv_history_data);
        assertVisibility(screen, View.VISIBLE, R.id.view_gv_history, R.id.btn_object_property, R.id.line_chart);
        Map<String, String> lines = lines(screen);
        assertEquals(Set.of(screen.getString(R.string.residential_area), screen.getString(R.string.mixed_area),
                screen.getString(R.string.commercial_area)), lines.keySet());
        // The residential line holds 12 year points.
        assertEquals(12, lines.get(screen.getString(R.string.residential_area)).split(" ").length);
        Spinner spinner = screen.findViewById(R.id.spinner_gv_type);
        assertEquals(List.of("Alle", "Wohnbauflächen", "Geschoßwohnungsbau", "gemischte Bauflächen", "Gewerbegebiet"),
                items(spinner));
        // Position 3 is "gemischte Bauflächen". After filtering, the only line left is labelled
        // with that type name instead of a group label.
        select(spinner, 3);
        assertEquals(Set.of("gemischte Bauflächen"), lines(screen).keySet());
    }

    /**
     * wr and wa both land in the residential group, while gi gets its own industrial group instead
     * of joining ge in commercial, and s goes to special. Points come out sorted by year whatever
     * the input order, e.g. wa 2020 before wa 2019 in the specs still reads "2019=90 2020=100".
     * 245.90 reads as 245 only because lines() casts y to int.
     */
    @Test
    public void groundValuesGroupByFirstLetterExceptGiAndSpinnerFiltersOneExactType() throws Exception {
        PlotAddress plot = new PlotAddress();
        plot.gv_bought = true;
        plot.groundvalues = values("wr:2021:245.90", "wa:2020:100", "ge:2020:300", "gi:2020:400", "s:2019:50", "wa:2019:90");
        addressesVM.setSelectedPlotAddress(plot);
        AddressGvActivity screen = Robolectric.buildActivity(AddressGvActivity.class).setup().get();
        Map<String, String> lines = lines(screen);
        assertEquals("2019=90 2020=100 2021=245", lines.get(screen.getString(R.string.residential_area)));
        assertEquals("2020=300", lines.get(screen.getString(R.string.commercial_area)));
        assertEquals("2020=400", lines.get(screen.getString(R.string.industrial_area)));
        assertEquals("2019=50", lines.get(screen.getString(R.string.special_area)));
        assertEquals(4, lines.size());
        // Maps each line's label to its colour, so each group's colour can be checked against a
        // resource colour.
        Map<String, Integer> colors = data(screen).getDataSets().stream()
                .collect(Collectors.toMap(ILineDataSet::getLabel, ILineDataSet::getColor));
        assertEquals(screen.getColor(R.color.gsdColorBlueMid), (int) colors.get(screen.getString(R.string.residential_area)));
        assertEquals(screen.getColor(R.color.gsdColorYellow), (int) colors.get(screen.getString(R.string.commercial_area)));
        assertEquals(screen.getColor(R.color.colorPrimary), (int) colors.get(screen.getString(R.string.industrial_area)));
        Spinner spinner = screen.findViewById(R.id.spinner_gv_type);
        assertEquals(List.of("Alle", "reines Wohngebiet", "allgemeines Wohngebiet", "Gewerbegebiet", "Industriegebiet",
                "Sonderbauflächen"), items(spinner));
        // Position 2 is "allgemeines Wohngebiet". Only the two wa points remain, and the line
        // takes the type name as its label.
        select(spinner, 2);
        assertEquals(Map.of("allgemeines Wohngebiet", "2019=90 2020=100"), lines(screen));

        // A second screen is built on the same plot, which now holds one type, m, over two years.
        // The result is one mixed line with the spinner container hidden.
        plot.groundvalues = values("m:2021:20", "m:2020:10");
        screen = Robolectric.buildActivity(AddressGvActivity.class).setup().get();
        assertEquals(Map.of(screen.getString(R.string.mixed_area), "2020=10 2021=20"), lines(screen));
        assertVisibility(screen, View.GONE, R.id.view_spinner_gv_type);
    }

    @Test
    public void screenResumesWithoutSelectedAddress() throws Exception {
        // With no selected address the screen still comes up, and the chart never receives data,
        // so the reflected field stays null.
        addressesVM.setSelectedPlotAddress(null);
        AddressGvActivity screen = Robolectric.buildActivity(AddressGvActivity.class).setup().get();
        assertNull(data(screen));
    }

    /**
     * Parses each "type:year:value" spec. For example, "wr:2021:245.90" gives usage_type wr, year
     * 2021 and gv_exact "245.90", kept as text. A spec with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<GroundValue> values(String... specs) {
        ArrayList<GroundValue> list = new ArrayList<>();
        for (String spec : specs) {
            String[] s = spec.split(":");
            GroundValue gv = new GroundValue();
            gv.usage_type = s[0];
            gv.year = Integer.parseInt(s[1]);
            gv.gv_exact = s[2];
            list.add(gv);
        }
        return list;
    }

    private static LineData data(Activity screen) throws Exception {
        // LineChart keeps its data in a field named data. Reading it by reflection gives null
        // while none was set, and lines() then throws a NullPointerException.
        Field field = LineChart.class.getDeclaredField("data");
        field.setAccessible(true);
        return (LineData) field.get(screen.findViewById(R.id.line_chart));
    }

    /** Chart lines by label, each as "year=value ..." in drawing order. */
    private static Map<String, String> lines(Activity screen) throws Exception {
        // A TreeMap keys the lines by label. Equality with Map.of or a Set compares content only,
        // so the order of the data sets does not matter.
        Map<String, String> lines = new TreeMap<>();
        for (ILineDataSet set : data(screen).getDataSets()) {
            lines.put(set.getLabel(), set.getEntries().stream()
                    .map((Entry e) -> (int) e.getX() + "=" + (int) e.getY()).collect(Collectors.joining(" ")));
        }
        return lines;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * Idling the main looper lets the spinner deliver its selection callback before the next
     * assertion runs.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertVisibility(Activity screen, int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failure names the view with the
            // wrong visibility.
            assertEquals(screen.getResources().getResourceEntryName(id), visibility, screen.findViewById(id).getVisibility());
        }
    }
}
