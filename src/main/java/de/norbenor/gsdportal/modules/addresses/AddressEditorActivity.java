/*
 * Lets the user pick a plot address, either from the device position or by typing street, house
 * number, zip and city, and then creates it on the server. Both paths end in
 * setSelectedPlotAddress. It reverse-geocodes the coordinates through AddressesViewModel, accepts
 * only results whose country code is "DE", stores them as the shared selected address and fills
 * the form. The ground-value button is enabled only by that fill and disabled again by any edit,
 * so creating always sends a resolved position. The map arrives asynchronously through onMapReady;
 * location features need the fine-location permission, and granting it restarts the activity.
 */
package de.norbenor.gsdportal.modules.addresses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.api.AppMode;
import de.norbenor.gsdportal.modules.account.AccountOverviewActivity;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
import de.norbenor.gsdportal.modules.authorization.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressEditorActivity extends GsdPortalActivityBase implements OnMapReadyCallback {
    /**
     * Request code that links the permission requests made here to onRequestPermissionsResult;
     * results with any other code are ignored there.
     */
    private static final int PERMISSIONS_ACCESS_FINE_LOCATION = 58435;
    private EditText tiStreet;
    private EditText tiHouseNr;
    private EditText tiZip;
    private EditText tiCity;

    /**
     * Null until onMapReady runs; iniMap, setCurrentPosMarker and setPosByAddressFormData check for
     * that before using it.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;

    private Button btnGetGroundValue;
    private TextView tvDebugInfoText;

    AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_editor);

        // If the activity is not allowed, nothing is wired up and the field and button references
        // stay null.
        if (isActivityAllowed()) {

            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

            this.tiStreet = findViewById(R.id.ti_street);
            this.tiHouseNr = findViewById(R.id.ti_house_nr);
            this.tiZip = findViewById(R.id.ti_zip);
            this.tiCity = findViewById(R.id.ti_city);
            this.btnGetGroundValue = findViewById(R.id.btn_get_land_value);

            // Every visit starts with an empty selection, so onBtnShowLandValueClick refuses until
            // a position has been resolved. The permission restart runs this again as well.
            addressesVM.setSelectedPlotAddress(new PlotAddress());

            // DEBUG
            this.tvDebugInfoText = findViewById(R.id.tv_debug_info_text);

            if (appManager.getAppMode().equals(AppMode.DEBUG)) {
                this.tvDebugInfoText.setVisibility(View.VISIBLE);
            } else {
                this.tvDebugInfoText.setVisibility(View.GONE);
            }

            // Disabled until setAddressDataInForm fills the form from a resolved address.
            ViewHelper.setButtonEnabled(this.btnGetGroundValue, false);

            // All four inputs share one watcher behaviour, so editing any of them invalidates the
            // resolved address.
            setTIChangeListener(tiStreet);
            setTIChangeListener(tiHouseNr);
            setTIChangeListener(tiZip);
            setTIChangeListener(tiCity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission state is checked again against the system. If it is granted, the
                // activity restarts with its own intent, so onCreate and iniMap run again with the
                // location layer enabled. A denied or empty result does nothing.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_ACCESS_FINE_LOCATION);
                    return;
                } else {
                    Log.i("GSD INFO", "Permissions granted");
                    Intent intentRestartActivity = getIntent();
                    // Finishing before restarting leaves only one instance of this screen on the
                    // stack.
                    finish();
                    startActivity(intentRestartActivity);
                }
            }
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        iniMap();
    }

    private void iniMap() {
        // Both branches move the camera to the same fixed point at zoom 4.6. Only the granted
        // branch turns on the my-location layer, which the map refuses with a SecurityException
        // when the permission is missing.
        if (mMap != null) {
            // Check location permission
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // permission is required
                LatLng point = new LatLng(51.0, 10.0);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 4.6f));

            } else {
                // permission granted
                mMap.setMyLocationEnabled(true);
                LatLng point = new LatLng(51.0, 10.0);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 4.6f));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_address_editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.edit_account) {
            onMenuEditAccountSelected();
            return true;
        } else if (item.getItemId() == R.id.logout) {
            onMenuLogoutSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onMenuEditAccountSelected() {
        Intent intentAccountOverviewActivity = new Intent(this, AccountOverviewActivity.class);
        startActivity(intentAccountOverviewActivity);
    }

    private void onMenuLogoutSelected() {
        Intent intentLoginActivity = new Intent(this, LoginActivity.class);
        // The Logout action tells the login screen to log out; finishing keeps this editor off the
        // stack.
        intentLoginActivity.putExtra("action", GsdIntentAction.Logout);
        startActivity(intentLoginActivity);
        finish();
    }

    public void onBtnGetMyPosClick(View view) {
        // Without the permission this only asks for it. After a grant the activity restarts, so
        // the user must tap again to place the marker.
        resetValidation();
        hideKeyboard();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_ACCESS_FINE_LOCATION);

        } else {
            setCurrentPosMarker();
        }
    }

    public void onBtnShowLandValueClick(View view) {
        // Creating needs both a resolved position in the view model and a valid form; each failure
        // shows its own alert.
        if(addressesVM.hasSelectedAddressGeoPos()) {
            if (validate()) {
                createNewAddress();
            } else {
                showSimpleAlert(validateErrorMsg.toString());
            }
        }else{
            showSimpleAlert(getString(R.string.error_no_address_set));
        }
    }

    public void onBtnGetPosByAddressClick(View view) {
        hideKeyboard();
        setPosByAddressFormData();
    }

    @Override
    public boolean validate() {
        super.validate();
        resetValidation();

        // Street and house number are always required. The city is required only when the zip is
        // empty, and the zip only when the city is empty. For example, zip "12345" with an empty
        // city checks only street, house number and zip. If both are empty, both are flagged.
        ArrayList<EditText> fieldsToValidate = new ArrayList<>();
        fieldsToValidate.add(tiStreet);
        fieldsToValidate.add(tiHouseNr);

        if (tiZip.getText().toString().length() == 0) {
            fieldsToValidate.add(tiCity);
        } else {
            tiCity.setError(null);
        }

        if (tiCity.getText().toString().length() == 0) {
            fieldsToValidate.add(tiZip);
        } else {
            tiZip.setError(null);
        }

        // isValid and validateErrorMsg are inherited; this method only ever sets isValid to false,
        // so its starting value comes from the base validate call.
        if (Validate.isEmpty(fieldsToValidate, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Clears the error markers on all four fields so that stale errors from an earlier check do
     * not remain.
     */
    private void resetValidation() {
        tiStreet.setError(null);
        tiHouseNr.setError(null);
        tiZip.setError(null);
        tiCity.setError(null);
    }

    /**
     * Any text change in a watched field disables the ground-value button, because the typed text
     * may no longer match the resolved address. setAddressDataInForm's own setText calls trigger
     * this too.
     */
    private void setTIChangeListener(EditText ti) {
        ti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // invalidate button
                ViewHelper.setButtonEnabled(btnGetGroundValue, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });
    }

    private void setPosByAddressFormData() {
        if (validate()) {
            try {
                // For street "Main St", number "5", zip "12345" and city "Town", this builds "Main
                // St 5, 12345 Town".
                StringBuilder addressStr = new StringBuilder();
                addressStr.append(tiStreet.getText().toString());
                addressStr.append(" ");
                addressStr.append(tiHouseNr.getText().toString());
                addressStr.append(", ");
                addressStr.append(tiZip.getText().toString());
                addressStr.append(" ");
                addressStr.append(tiCity.getText().toString());

                // Blocking lookup on the UI thread that asks for at most one match; no match
                // leaves the map and the selection unchanged, with no message shown.
                List<Address> addresses = new Geocoder(this).getFromLocationName(addressStr.toString(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    double lat = addresses.get(0).getLatitude();
                    double lon = addresses.get(0).getLongitude();
                    LatLng geoPos = new LatLng(lat, lon);
                    if (mMap != null) {
                        mMap.clear();
                        mMap.addMarker(new MarkerOptions().position(geoPos).title(addressStr.toString()));
                        // Close zoom of 18, animated over 2000 ms, with no completion callback.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(geoPos, 18F), 2000, null);
                    }
                    // The geocoded point is reverse-geocoded again, so the form ends up showing
                    // the resolved address instead of the typed text.
                    setSelectedPlotAddress(lat, lon);
                }
            } catch (IOException e) {
                Log.e("GSD ERROR", "setPosByAddressFormData()");
                e.printStackTrace();
                showSimpleAlert(getString(R.string.error_service_not_available_msg));
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    private void setAddressDataInForm(PlotAddress plotAddress) {
        // A null address is ignored; any exception while filling is only logged.
        if (plotAddress != null) {
            try {
                StringBuilder geoPosStr = new StringBuilder();
                if (plotAddress.address != null) {
                    tiStreet.setText(plotAddress.address.street);
                    tiHouseNr.setText(plotAddress.address.housenumber);
                    tiZip.setText(plotAddress.address.zip);
                    tiCity.setText(plotAddress.address.city);
                    geoPosStr.append(plotAddress.address.addressLine);
                    // This must come after the four setText calls, whose change events disable the
                    // button; enabling it earlier would be undone at once.
                    ViewHelper.setButtonEnabled(btnGetGroundValue, true);
                }
                if (plotAddress.geolocation != null) {
                    // The debug text is the address line, a line break, then the location line;
                    // with no address object it starts with the line break.
                    geoPosStr.append(System.getProperty("line.separator"));
                    geoPosStr.append(plotAddress.geolocation.getLocationLine());
                }
                this.tvDebugInfoText.setText(geoPosStr.toString());
            } catch (Exception e) {
                Log.e("GSD ERROR", "on setAddressDataInForm()");
            }
        }
    }

    private void setSelectedPlotAddress(Double lat, Double lon) {
        try {
            PlotAddress plotAddress = new PlotAddress();
            plotAddress.address = addressesVM.getAddressByGeoLocation(this, lat, lon);
            // A null address and a country code other than "DE" both show the same alert and keep
            // the previous selection.
            if (plotAddress.address != null && plotAddress.address.countryCode.equals("DE")) {
                // Writes into the geolocation object of the new PlotAddress. Any exception,
                // including a null countryCode or geolocation, is only logged and leaves the
                // selection unchanged.
                plotAddress.geolocation.lat = String.valueOf(lat);
                plotAddress.geolocation.lon = String.valueOf(lon);
                addressesVM.setSelectedPlotAddress(plotAddress);
                setAddressDataInForm(plotAddress);
            } else {
                showSimpleAlert(getString(R.string.error_address_not_in_de_msg));
            }
        } catch (Exception e) {
            Log.e("GSD ERROR", "on setSelectedPlotAddress()");
        }
    }

    /**
     * Declared to throw SecurityException because the my-location calls need the permission; its
     * only caller checks the permission first. It uses the position the map's my-location layer
     * last reported, so a null location, such as when there is no fix yet, does nothing.
     */
    private void setCurrentPosMarker() throws SecurityException {
        if (mMap != null) {
            LocationManager locationManager = getSystemService(LocationManager.class);

            if (locationManager != null) {
                Location location = mMap.getMyLocation();

                if (location != null) {
                    StringBuilder debugPosInfo = new StringBuilder();
                    // Logic to handle location object
                    debugPosInfo.append("Lat: ").append(location.getLatitude());
                    debugPosInfo.append("; Long: ").append(location.getLongitude());
                    LatLng geoPos = new LatLng(location.getLatitude(), location.getLongitude());

                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(geoPos).title("aktueller Standort"));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(geoPos, 18F), 2000, null);
                    // Map controls are enabled only once a position has been marked.
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                    mMap.getUiSettings().setCompassEnabled(true);
                    mMap.getUiSettings().setMapToolbarEnabled(true);

                    // the location's coordinates are stored as geolocation,
                    // not the coordinates of the resolved address
                    setSelectedPlotAddress(location.getLatitude(), location.getLongitude());
                }
            }
        }

    }

    /**
     * Back does nothing, so this screen is left only through the history chip, logout, or a
     * successful create.
     */
    @Override
    public void onBackPressed() {
        // not allowed to go back here
    }

    public void onChipAddressHistoryClick(View view) {
        // Finishes the editor so the list does not return to it on back.
        Intent intentAddressHistoryActivity = new Intent(this, AddressesActivity.class);
        startActivity(intentAddressHistoryActivity);
        finish();
    }

    // ---------------------------------------------------------------------------------------------  api calls

    private void createNewAddress() {

        // isSavingData is inherited and stops a second create from starting while one is running;
        // it is cleared on the UI thread.
        if (!isSavingData) {

            showProgressDialog(getString(R.string.data_creating_new_address_msg));
            isSavingData = true;
            Thread thread = new Thread(() -> {
                try {

                    if (isServiceAvailable(this.appManager.getApiDomainName())) {

                        ServiceManagerAddresses serviceManager = ServiceManagerAddresses.getInstance();
                        // Sends the address exactly as setSelectedPlotAddress stored it, including
                        // the position strings.
                        PlotAddress plotAddress = addressesVM.getSelectedPlotAddress();
                        setRestResponse(serviceManager.create(plotAddress));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    if (isRestResponseSuccess()) {

                        // data has been saved successfully !

                        PlotAddressRestResponse response = (PlotAddressRestResponse) getRestResponse();
                        // The server's reply replaces the local selection, so AddressGvActivity
                        // works with the created record as the server returned it.
                        addressesVM.setSelectedPlotAddress(response.plot_address);

                        Intent intentAddressGvActivity = new Intent(this, AddressGvActivity.class);
                        startActivity(intentAddressGvActivity);
                        // Finishing removes the editor, so back from the ground-value screen does
                        // not reopen it.
                        finish();

                    } else {
                        // On failure the editor stays open with its form and selection intact, so
                        // the user can retry.
                        getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            });
            thread.start();
        }
    }




}
