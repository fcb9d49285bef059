/*
 * Shows the GV screen for the address selected in the shared AddressesViewModel. It places a map
 * marker at the address's position, shows either the order panel or the GV history chart depending
 * on gv_bought, and offers a button to edit or create the address's object property. onCreate
 * binds the views and requests the map, and onResume calls refreshView, which toggles the panels
 * and calls renderChartData to group the ground values into chart lines. Ordering runs
 * checkPaymentAndOrderGV and then orderGroundValues; each does its request on a background thread
 * and hands the result to the UI thread through the base class's rest-response state and the
 * isSavingData flag.
 */
package de.norbenor.gsdportal.modules.addresses;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountPayOptionLedgerEditorActivity;
import de.norbenor.gsdportal.modules.addresses.charts.CurrencyValueFormatter;
import de.norbenor.gsdportal.modules.addresses.charts.YearAxisFormatter;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.model.GvTypeHelperViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.GroundValue;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
import de.norbenor.gsdportal.modules.payments.model.PaymentsViewModel;
import de.norbenor.gsdportal.modules.payments.service.ServiceManagerPayments;
import de.norbenor.gsdportal.modules.payments.vo.PaymentsRestResponse;
import de.norbenor.gsdportal.modules.properties.PropertyEditorActivity;
import de.norbenor.gsdportal.modules.properties.model.PropertiesViewModel;
import de.norbenor.gsdportal.modules.properties.vo.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements OnMapReadyCallback so that onCreate can pass this activity to getMapAsync; the marker
 * is only placed once onMapReady is called back.
 */
public class AddressGvActivity
        extends GsdPortalActivityBase
        implements OnMapReadyCallback {

    //region · > - - - - - - - - - - - - - - - · View model
    AddressesViewModel addressesVM = AddressesViewModel.getInstance();
    /**
     * Both view models are shared instances from getInstance, so the selected address and payment
     * list read here are the ones set by other screens, and changes made here are visible to them.
     */
    private final PaymentsViewModel paymentsVM = PaymentsViewModel.getInstance();
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Views
    private View viewOrderGv;
    private View viewGvHistory;
    private View viewSpinnerGvType;
    private TextView tvNoGvHistoryData;
    private Button btnObjectProperty;
    private Button btnOrderGv;
    private Spinner spinnerGvType;
    private LineChart lineChart;
    Fragment fragmentAddressGv;
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Local fields
    String selType = "all";
    /**
     * Set once the usage-type spinner has its adapter and listener, so later renders leave the
     * spinner and the user's choice alone; selType starts as "all", which means the grouped view
     * of all usage types.
     */
    boolean spinnerInitialized = false;
    //endregion · > - - - - - - - - - - - - - - -

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_gv);

        // The map fragment comes from the layout; if it is not found, the map is never requested
        // and no marker is shown.
        final var mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        viewOrderGv = findViewById(R.id.view_order_gv);
        viewGvHistory = findViewById(R.id.view_gv_history);
        tvNoGvHistoryData = findViewById(R.id.tv_no_gv_history_data);
        btnOrderGv = findViewById(R.id.btn_order_gv);
        btnObjectProperty = findViewById(R.id.btn_object_property);
        spinnerGvType = findViewById(R.id.spinner_gv_type);
        viewSpinnerGvType = findViewById(R.id.view_spinner_gv_type);

        // Touch and pinch zoom let the user zoom the history chart on both axes at once.
        lineChart = findViewById(R.id.line_chart);
        lineChart.setTouchEnabled(true);
        lineChart.setPinchZoom(true);

        // Kept so that refreshView can call onStart on it directly.
        fragmentAddressGv = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_address_gv);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        final var selectedAddress = addressesVM.getSelectedPlotAddress();

        // A marker is only placed when the address has a geolocation and the view model confirms a
        // usable position; lat and lon are strings, so Double.parseDouble throws
        // NumberFormatException on a non-numeric value.
        if (selectedAddress != null &&  selectedAddress.geolocation != null) {

            final var geo = selectedAddress.geolocation;

            if (addressesVM.hasSelectedAddressGeoPos()) {

                final var latLng = new LatLng(Double.parseDouble(geo.lat), Double.parseDouble(geo.lon));

                googleMap.addMarker(new MarkerOptions().position(latLng));
                // Jumps straight to the marker at zoom level 18, without animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back always starts the address details screen instead of using the default back
        // behaviour; the Done button goes through this same path.
        final var intent = new Intent(this, AddressDetailsActivity.class);
        // A details screen below this one is started afresh instead of stacking another above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-rendering on every resume picks up changes to the shared selected address made while
        // another screen was in front.
        refreshView();
    }

    private void refreshView() {

        // gv_bought picks the panel: an address without GV gets the order panel and order button,
        // and one with GV gets the history panel and the property button.
        if (addressesVM.getSelectedPlotAddress() != null) {
            if (addressesVM.getSelectedPlotAddress().gv_bought) {

                viewOrderGv.setVisibility(View.GONE);
                btnOrderGv.setVisibility(View.GONE);
                viewGvHistory.setVisibility(View.VISIBLE);
                btnObjectProperty.setVisibility(View.VISIBLE);
            } else {

                viewOrderGv.setVisibility(View.VISIBLE);
                btnOrderGv.setVisibility(View.VISIBLE);
                viewGvHistory.setVisibility(View.GONE);
                btnObjectProperty.setVisibility(View.GONE);
            }

            // The embedded fragment's onStart is called directly on each refresh, not only by the
            // fragment lifecycle.
            fragmentAddressGv.onStart();

            // The chart is rendered even when the history panel is hidden.
            renderChartData();
        }
    }

    private void iniTypeSpinnerChange() {

        spinnerGvType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the shown label back to a usage-type code through GvTypeHelperViewModel and
                // re-renders; setChartData compares this code exactly with each ground value's
                // usage_type.
                selType = GvTypeHelperViewModel.getInstance().getTypeByValue(spinnerGvType.getSelectedItem().toString());
                renderChartData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //region · > - - - - - - - - - - - - - - - · Click listeners
    public void onBtnDoneClick(View view) {
        onBackPressed();
    }

    public void onBtnObjectPropertyClick(View view) {

        final var propsVM = PropertiesViewModel.getInstance();

        final var intent = new Intent(this, PropertyEditorActivity.class);

        // With an existing property, the properties list is replaced by the address's
        // object_properties and the first one is opened for editing; otherwise a new Property
        // linked to the address through plot_id is created.
        if (addressesVM.hasSelectedAddressAnObjectProperty()) {
            intent.putExtra("action", GsdIntentAction.Edit);
            propsVM.getProperties().clear();
            propsVM.getProperties().addAll(addressesVM.getSelectedPlotAddress().object_properties);
            propsVM.setSelectedProperty(addressesVM.getSelectedAddressFirstObjectProperty());
        } else {
            intent.putExtra("action", GsdIntentAction.New);
            final var property = new Property();
            property.plot_id = addressesVM.getSelectedPlotAddress().id;
            propsVM.setSelectedProperty(property);
        }

        startActivity(intent);
    }

    public void onBtnOrderGvClick(View view) {

        // Only the positive button continues to the payment check; both buttons close the dialog
        // first.
        DialogInterface.OnClickListener dialogPositiveClickListener = (dialog, which) -> {
            dialog.dismiss();
            checkPaymentAndOrderGV();
        };

        DialogInterface.OnClickListener dialogNegativeClickListener = (dialog, which) -> {
            dialog.dismiss();
        };

        final var builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.order_gv_question_msg)
                .setPositiveButton(getText(R.string.yes), dialogPositiveClickListener)
                .setNegativeButton(getText(R.string.abort), dialogNegativeClickListener)
                .show();
    }
    //endregion · > - - - - - - - - - - - - - - -

    public void renderChartData() {

        // Styling is applied again on every render; the X axis uses YearAxisFormatter because each
        // entry's X value is a year.
        Legend legend = lineChart.getLegend();
        legend.setTextSize(10f);
        Description desc = lineChart.getDescription();
        desc.setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(new YearAxisFormatter());
        setChartData();
    }

    private void setChartData() {

        // Colours and fill drawables are keyed by group key; keys missing from these maps fall
        // back to colorPrimary and fade_blue_primary further down. In "all" mode the keys are
        // single letters (or "gi"), so the "wg" entries only match when "wg" itself is the
        // selected type.
        final Map<String, Integer> colorsMap = new ArrayMap<>();
        colorsMap.put("w", getColor(R.color.gsdColorBlueMid));
        colorsMap.put("wg", getColor(R.color.gsdColorOrange));
        colorsMap.put("m", getColor(R.color.gsdColorOrange));
        colorsMap.put("g", getColor(R.color.gsdColorYellow));

        final Map<String, Integer> drawablesMap = new ArrayMap<>();
        drawablesMap.put("w", R.drawable.fade_blue_mid);
        drawablesMap.put("wg", R.drawable.fade_orange);
        drawablesMap.put("m", R.drawable.fade_orange);
        drawablesMap.put("g", R.drawable.fade_yellow);

        final var selectedAddress = addressesVM.getSelectedPlotAddress();

        // Spinner labels: "Alle" first, then each usage type's display value once, in the order it
        // first appears.
        final List<String> types = new ArrayList<>();

        types.add("Alle");

        // Both maps always get the same keys; groundValuesMap holds the raw values of each group
        // and entriesMap the chart points built from them.
        final Map<String, ArrayList<GroundValue>> groundValuesMap = new ArrayMap<>();
        final Map<String, ArrayList<Entry>> entriesMap = new ArrayMap<>();

        final var gvList = selectedAddress.groundvalues;

        if (gvList != null && gvList.size() > 0) {

            lineChart.setVisibility(View.VISIBLE);
            tvNoGvHistoryData.setVisibility(View.GONE);

            for (var gv : gvList) {

                //region > add type group if does not exist
                final var type = GvTypeHelperViewModel.getInstance().getValueByType(gv.usage_type);

                if (!types.contains(type)) {
                    types.add(type);
                }
                //endregion

                if (selType.equals("all")) {

                    // In "all" mode values are grouped by the first letter of usage_type, so "wa"
                    // and "wr" would share group "w"; "gi" is kept whole so it forms its own group
                    // instead of joining "g".
                    var groupKey = gv.usage_type.substring(0,1);

                    if (gv.usage_type.equals("gi")) {
                        groupKey = gv.usage_type;
                    }

                    if (!groundValuesMap.containsKey(groupKey)) {
                        groundValuesMap.put(groupKey, new ArrayList<>());
                        entriesMap.put(groupKey, new ArrayList<>());
                    }

                    Objects.requireNonNull(groundValuesMap.get(groupKey)).add(gv);

                    // Each point is (year, gv_exact truncated to int); for example, a gv_exact of
                    // "245.90" gives a Y value of 245.
                    Objects.requireNonNull(entriesMap.get(groupKey)).add(new Entry(gv.year, (int) Float.parseFloat(gv.gv_exact)));

                } else
                {
                    // With a specific type selected, only values whose usage_type equals it
                    // exactly are kept, so there is at most one group.
                    final var uType = gv.usage_type;

                    if (selType.equals(uType)) {

                        if (!groundValuesMap.containsKey(uType)) {
                            groundValuesMap.put(uType, new ArrayList<>());
                            entriesMap.put(uType, new ArrayList<>());
                        }

                        Objects.requireNonNull(groundValuesMap.get(uType)).add(gv);

                        Objects.requireNonNull(entriesMap.get(uType)).add(new Entry(gv.year, (int) Float.parseFloat(gv.gv_exact)));
                    }
                }
            }

            // When no value matched the selection, no new data is set and the chart keeps what it
            // showed before.
            if (entriesMap.size() > 0) {

                final List<ILineDataSet> lineDataSets = new ArrayList<>();

                for (Map.Entry<String, ArrayList<Entry>> entry : entriesMap.entrySet()) {

                    // Points are sorted by year because the chart expects entries in ascending X
                    // order, so the order from the service does not matter.
                    entry.getValue().sort((Entry entry1, Entry entry2) -> Float.compare(entry1.getX(), entry2.getX()));

                    // Keys outside the switch keep this generic label; in single-type mode the
                    // label is the type's display value instead.
                    String label = getString(R.string.bulding_area);

                    if(selType.equals("all")) {
                        switch (entry.getKey()) {
                            case "w":
                                label = getString(R.string.residential_area);
                                break;
                            case "m":
                                label = getString(R.string.mixed_area);
                                break;
                            case "g":
                                label = getString(R.string.commercial_area);
                                break;
                            case "s":
                                label = getString(R.string.special_area);
                                break;
                            case "gi":
                                label = getString(R.string.industrial_area);
                                break;
                        }
                    }else{
                        label = GvTypeHelperViewModel.getInstance().getValueByType(entry.getKey());
                    }

                    final var dataSet = new LineDataSet(entry.getValue(), label);
                    dataSet.setDrawIcons(false);

                    // Lines and highlight lines are dashed with length 10 and gap 5; the legend
                    // form below uses the same 10/5 pattern so that it matches.
                    dataSet.enableDashedLine(10f, 5f, 0f);
                    dataSet.enableDashedHighlightLine(10f, 5f, 0f);

                    // Groups without their own colour entry are drawn in colorPrimary.
                    if (colorsMap.containsKey(entry.getKey())) {

                        var color = colorsMap.get(entry.getKey());

                        if (color == null)
                            color = R.color.colorPrimary;

                        dataSet.setColor(color);
                        dataSet.setCircleColor(color);
                    } else {
                        dataSet.setColor(getColor(R.color.colorPrimary));
                        dataSet.setCircleColor(getColor(R.color.colorPrimary));
                    }

                    // Starts with the default fade and switches to the group's own fade drawable
                    // when one is listed.
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_blue_primary);

                    if (drawablesMap.containsKey(entry.getKey())) {

                        var drawableRes = drawablesMap.get(entry.getKey());

                        if (drawableRes == null)
                            drawableRes = R.drawable.fade_blue_primary;

                        drawable = ContextCompat.getDrawable(this, drawableRes);
                    }

                    dataSet.setFillDrawable(drawable);
                    dataSet.setLineWidth(1f);
                    dataSet.setCircleRadius(3f);
                    dataSet.setDrawCircleHole(false);
                    dataSet.setValueTextSize(9f);
                    dataSet.setDrawFilled(true);
                    dataSet.setFormLineWidth(1f);
                    dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                    dataSet.setFormSize(15f);

                    lineDataSets.add(dataSet);
                }

                // The spinner is built only once, and only when types holds "Alle" plus at least
                // two usage types; with a single type there is nothing to choose, so it stays
                // hidden.
                if (!spinnerInitialized) {

                    if (types.size() > 2) {

                        viewSpinnerGvType.setVisibility(View.VISIBLE);

                        final var typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);

                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerGvType.setAdapter(typeAdapter);

                        // The change listener is attached only after the adapter is set.
                        iniTypeSpinnerChange();

                        spinnerInitialized = true;
                    } else {
                        viewSpinnerGvType.setVisibility(View.GONE);
                    }
                }

                final var data = new LineData(lineDataSets);

                // Point labels on the chart are formatted by CurrencyValueFormatter.
                data.setValueFormatter(new CurrencyValueFormatter());

                // clear removes the old datasets before the new data is set, so changing the type
                // replaces the lines instead of adding to them.
                lineChart.clear();
                lineChart.setData(data);
            }
        }
        else {
            // Without ground values the chart is hidden and the no-data text is shown.
            lineChart.setVisibility(View.GONE);
            tvNoGvHistoryData.setVisibility(View.VISIBLE);
        }
    }


    //region · > - - - - - - - - - - - - - - - · Check if user has payments and order GV
    private void checkPaymentAndOrderGV() {

        //region > check if running
        if (isSavingData)
            return;
        //endregion

        //region > show loading progress dialog
        showProgressDialog(getString(R.string.data_loading_msg));
        // isSavingData blocks a second run while this request is running; a repeated tap returns
        // at the guard above.
        isSavingData = true;
        //endregion

        //region > do loading in background thread
        new Thread(() -> {

            try {
                // The request is only sent when the API host is reachable; the response is stored
                // in the base class so the UI-thread step can read it.
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerPayments.getInstance().getAllByUser());
                }

            } catch (Exception e) {
                // An exception is recorded as a service error; the UI-thread step below still runs
                // and reports it.
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            //region > done loading payments on ui thread
            runOnUiThread(() -> {

                //region > hide progress dialog
                hideProgressDialog();
                // The flag must be cleared before the result is handled, because orderGroundValues
                // checks the same flag and would return at once if it were still set.
                isSavingData = false;
                //endregion

                //region > if success do...
                if (isRestResponseSuccess()) {

                    final var restResponse = (PaymentsRestResponse) getRestResponse();

                    paymentsVM.getPayments().clear();
                    // The payment list is replaced, not merged, so hasLedger sees only this
                    // response.
                    paymentsVM.getPayments().addAll(restResponse.payments);

                    // With a ledger the order goes ahead; without one the user is sent to create a
                    // ledger pay option, and no order is placed.
                    if (paymentsVM.hasLedger()) {
                        orderGroundValues();
                    } else {
                        Intent intent = new Intent(this, AccountPayOptionLedgerEditorActivity.class);
                        intent.putExtra("action", GsdIntentAction.New);
                        startActivity(intent);
                    }
                }
                //endregion
                //region > else if not success do ...
                else{
                    //region > something went wrong
                    getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                    setServiceHadErrors(true);
                    // Failure adds the loading-error text to the error message and shows it.
                    showServiceHadErrors(true);
                    //endregion
                }
                //endregion
            });
            //endregion final
        }).start();
        //endregion
    }
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Order ground values
    private void orderGroundValues() {

        //region > check if running
        if (isSavingData)
            return;
        //endregion

        //region > show loading progress dialog
        showProgressDialog(getString(R.string.data_loading_msg));
        // Uses the same guard and flag as the payment check, so only one of the two requests runs
        // at a time.
        isSavingData = true;
        //endregion

        //region > do ordering in background thread
        new Thread(() -> {

            try {
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    // Sends the selected address to the order service on the background thread.
                    setRestResponse(ServiceManagerAddresses.getInstance().orderGroundValues(addressesVM.getSelectedPlotAddress()));
                }

            } catch (Exception e) {
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            //region > done ordering ground values on ui thread
            runOnUiThread(() -> {

                //region > hide progress dialog
                hideProgressDialog();
                // The flag is cleared on the UI thread, so a later order attempt is possible after
                // both success and failure.
                isSavingData = false;
                //endregion

                //region > if success do...
                if (isRestResponseSuccess()) {

                    final var restResponse = (PlotAddressRestResponse) getRestResponse();

                    // The returned plot address replaces the selection, and refreshView then
                    // redraws the panels and the chart from it.
                    addressesVM.setSelectedPlotAddress(restResponse.plot_address);

                    refreshView();
                }
                //endregion
                //region > else if not success do ...
                else{
                    //region > something went wrong
                    getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                    setServiceHadErrors(true);
                    // Failure adds the save-error text to the error message and shows it.
                    showServiceHadErrors(true);
                    //endregion
                }
                //endregion
            });
            //endregion final
        }).start();
        //endregion
    }
    //endregion · > - - - - - - - - - - - - - - -
}
