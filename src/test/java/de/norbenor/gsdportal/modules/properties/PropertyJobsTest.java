/*
 * Exercises PropertyEditorActivity in two tests. One creates and then edits a building from
 * AddressDetailsActivity. The other covers the editor's checks on construction year, modernization
 * year and areas. Evaluating both saves the building and shows a dialog, so each check reads the
 * dialog text. For a save, that text is compared with a message built from the quick value the
 * service stored. newProperty is public and static so the fund and shop tests can put a building
 * on a plot without the editor.
 */
package de.norbenor.gsdportal.modules.properties;

import static de.norbenor.gsdportal.modules.addresses.OrderGroundValuesTest.clickPositive;
import static de.norbenor.gsdportal.modules.addresses.OrderGroundValuesTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.AddressDetailsActivity;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.properties.model.PropertiesViewModel;
import de.norbenor.gsdportal.modules.properties.service.ServiceManagerProperties;
import de.norbenor.gsdportal.modules.properties.vo.Property;

/** Describe the building and its quick value (New and Edit), and PropertyEditorActivity's year and area checks. */
public class PropertyJobsTest extends AppTestBase {

    /** Creates a house on the plot through the app's service and selects the reloaded plot. */
    public static Property newProperty(PlotAddress plot) {
        // This local object never gets an id; the property returned below is read from the
        // reloaded plot, so callers get the id from the stored data.
        Property property = new Property();
        property.plot_id = plot.id;
        property.feature.estate_type = "Einfamilienhaus";
        property.feature.const_year = 1990;
        property.feature.plot_area = "400";
        property.feature.living_area = "120";
        assertTrue(ServiceManagerProperties.getInstance().create(property).success);
        PlotAddress fresh = stored(plot);
        AddressesViewModel.getInstance().setSelectedPlotAddress(fresh);
        // The first object property of the reloaded plot is the new one only if the plot had no
        // building before.
        return fresh.object_properties.get(0);
    }

    /**
     * The caller states whether the details screen must open the editor with action New or with
     * action Edit.
     */
    private static PropertyEditorActivity openFromDetails(GsdIntentAction action) {
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
        idleWhileBusy();
        details.onBtnObjectPropertyClick(null);
        Intent intent = next(details, PropertyEditorActivity.class);
        // The editor is built from the very Intent the details screen started, so it receives that
        // action extra.
        assertEquals(action, intent.getSerializableExtra("action"));
        return Robolectric.buildActivity(PropertyEditorActivity.class, intent).setup().get();
    }

    /**
     * Returns whatever dialog text appears after evaluating, either an error message or the
     * quick-value message.
     */
    private static String evaluate(PropertyEditorActivity editor) {
        editor.onBtnEvaluatePropertyClick(null);
        idleWhileBusy();
        return alertText();
    }

    /**
     * The stored quick value is parsed and formatted with NumberUtil, so the expected text follows
     * the saved data rather than a fixed number.
     */
    private static String quickValueMsg(PropertyEditorActivity editor, Property property) {
        return editor.getString(R.string.property_value_msg) + " "
                + NumberUtil.getCurrencyToString(Double.parseDouble(property.getQuickValue()), 0);
    }

    @Test
    public void newThenEditPropertyShowsQuickValue() {
        login(newUser());
        PlotAddress plot = newPlot("Teststraße", "50667");
        PropertyEditorActivity editor = openFromDetails(GsdIntentAction.New);
        type(editor, R.id.ti_year, "1990");
        type(editor, R.id.ti_plot_area, "500");
        type(editor, R.id.ti_living_area, "140");
        String shown = evaluate(editor);
        // Evaluating must already have saved the building: it is read back from the plot with the
        // typed living area of 140.
        Property created = stored(plot).object_properties.get(0);
        assertEquals("140", created.feature.living_area);
        assertEquals(quickValueMsg(editor, created), shown);
        // Confirming the dialog must return to AddressDetailsActivity.
        clickPositive();
        next(editor, AddressDetailsActivity.class);

        // Opened again, the editor must come up in Edit mode with the stored year 1990 filled in.
        editor = openFromDetails(GsdIntentAction.Edit);
        assertEquals("1990", text(editor.findViewById(R.id.ti_year)));
        type(editor, R.id.ti_living_area, "200");
        shown = evaluate(editor);
        List<Property> held = stored(plot).object_properties;
        // Editing must update the building in place: still one entry with the same id, the new
        // area and a changed quick value.
        assertEquals(1, held.size());
        assertEquals(created.id, held.get(0).id);
        assertEquals("200", held.get(0).feature.living_area);
        assertNotEquals(created.getQuickValue(), held.get(0).getQuickValue());
        assertEquals(quickValueMsg(editor, held.get(0)), shown);
    }

    @Test
    public void yearAndAreaChecks() {
        login(newUser());
        PlotAddress plot = newPlot("Teststraße", "10115");
        // The editor is opened directly, with an empty property for the plot selected and an
        // intent carrying action New.
        Property property = new Property();
        property.plot_id = plot.id;
        PropertiesViewModel.getInstance().setSelectedProperty(property);
        PropertyEditorActivity editor = Robolectric.buildActivity(PropertyEditorActivity.class,
                new Intent().putExtra("action", GsdIntentAction.New)).setup().get();
        String yearMsg = editor.getString(R.string.error_msg_construction_year);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        // A construction year of next year must give the construction-year message.
        type(editor, R.id.ti_year, String.valueOf(thisYear + 1));
        type(editor, R.id.ti_plot_area, "500");
        type(editor, R.id.ti_living_area, "120");
        assertEquals(yearMsg, evaluate(editor));

        // A building five years old hides the modernization section; one from 1950 shows it.
        type(editor, R.id.ti_year, String.valueOf(thisYear - 5));
        assertEquals(View.GONE, editor.findViewById(R.id.view_modernization).getVisibility());
        type(editor, R.id.ti_year, "1950");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_modernization).getVisibility());
        editor.findViewById(R.id.rb_sanitize_yes).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_ti_modernization_year).getVisibility());
        String modernizationMsg = editor.getString(R.string.error_msg_modernization_year);
        // A modernization year equal to the construction year and an empty one must both give the
        // modernization-year message.
        type(editor, R.id.ti_sanitize_year, "1950");
        assertEquals(modernizationMsg, evaluate(editor));
        type(editor, R.id.ti_sanitize_year, "");
        assertEquals(modernizationMsg, evaluate(editor));

        type(editor, R.id.ti_sanitize_year, "2010");
        // With both areas empty the missing-value message appears, each area field shows an error
        // and nothing is stored for the plot.
        type(editor, R.id.ti_plot_area, "");
        type(editor, R.id.ti_living_area, "");
        assertEquals(editor.getString(R.string.missing_value), evaluate(editor));
        assertNotNull(((EditText) editor.findViewById(R.id.ti_plot_area)).getError());
        assertNotNull(((EditText) editor.findViewById(R.id.ti_living_area)).getError());
        assertTrue(stored(plot).object_properties.isEmpty());

        ((Spinner) editor.findViewById(R.id.spinner_estate_type)).setSelection(5);
        // The main looper is idled so the spinner's new selection is handled before the visibility
        // check; the estate type at position 5 must hide the plot area.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.view_plot_area).getVisibility());
        type(editor, R.id.ti_living_area, "80");
        // Without a plot area the save now goes through, and the stored building has the chosen
        // estate type and the modernization year 2010.
        String shown = evaluate(editor);
        Property saved = stored(plot).object_properties.get(0);
        assertEquals("Eigentumswohnung", saved.feature.estate_type);
        assertEquals("2010", saved.feature.sanitize_year);
        assertEquals(quickValueMsg(editor, saved), shown);
    }
}
