/*
 * Screen for editing the features of the property currently selected in the shared
 * PropertiesViewModel. onCreate binds the views and installs listeners for construction year,
 * estate type and cellar slider, then refreshView copies the property into the form. Estate type
 * and construction year decide which sections are visible, and validate reads that visibility.
 * Saving validates the form, writes it back into the same Property object, then sends a create or
 * update call on a background thread according to the intent action. On success the returned quick
 * value is shown before returning to the address details screen.
 */
package de.norbenor.gsdportal.modules.properties;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.AddressDetailsActivity;
import de.norbenor.gsdportal.modules.properties.model.PropertiesViewModel;
import de.norbenor.gsdportal.modules.properties.service.ServiceManagerProperties;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.modules.properties.vo.PropertyRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

public class PropertyEditorActivity extends GsdPortalActivityBase {

    /**
     * Section containers whose visibility is switched by estate type, construction year and the
     * modernization radio button.
     */
    private View viewNotApartment, viewPlotArea, viewModernization, viewEquipmentApartment, viewTiModernizationYear;

    EditText tiConstructionYear, tiSanitizeYear, tiPlotArea, tiLivingArea;
    private RadioButton rbSanitizeYes;
    Spinner spinnerEstateType, spinnerRoof, spinnerEquipmentApartment, spinnerEquipment, spinnerFloors;

    SeekBar seekBarCellar;
    TextView tvCellarValue;
    /**
     * Set when a save starts and cleared on the UI thread once the result is handled, so a second
     * tap cannot start another save thread meanwhile.
     */
    private boolean isSavingData = false;

    /**
     * Shared singleton; the selected Property it returns is the object this screen reads from and
     * edits in place.
     */
    PropertiesViewModel propertiesVM = PropertiesViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewNotApartment = findViewById(R.id.view_not_apartment);
        viewPlotArea = findViewById(R.id.view_plot_area);
        viewEquipmentApartment = findViewById(R.id.view_equipment_apartment);
        viewModernization = findViewById(R.id.view_modernization);

        tiConstructionYear = findViewById(R.id.ti_year);
        viewTiModernizationYear = findViewById(R.id.view_ti_modernization_year);
        tiSanitizeYear = findViewById(R.id.ti_sanitize_year);
        rbSanitizeYes = findViewById(R.id.rb_sanitize_yes);

        // The watcher is installed before refreshView fills the year, so a loaded four-digit
        // construction year already sets the modernization section's visibility.
        iniTIYearListener();

        tiPlotArea = findViewById(R.id.ti_plot_area);
        tiLivingArea = findViewById(R.id.ti_living_area);
        spinnerEstateType = findViewById(R.id.spinner_estate_type);
        spinnerRoof = findViewById(R.id.spinner_roof);
        spinnerEquipmentApartment = findViewById(R.id.spinner_equipment_apartment);
        spinnerEquipment = findViewById(R.id.spinner_equipment);
        spinnerFloors = findViewById(R.id.spinner_floors);

        // Both must run before refreshView: the cellar slider field is only assigned in
        // onCreateCellarSlider, and refreshView writes to it.
        iniTypeSpinnerChange();
        onCreateCellarSlider();

        refreshView();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the address details screen and closes the editor, regardless of what
        // came before; saving also ends here.
        startActivity(new Intent(this, AddressDetailsActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void iniTypeSpinnerChange() {
        spinnerEstateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The selected position indexes the estate_types resource array, so the spinner's
                // entries are expected to line up with that array.
                String[] estateTypes = getResources().getStringArray(R.array.estate_types);
                String selectedEstateType = estateTypes[spinnerEstateType.getSelectedItemPosition()];

                setupViewByType(selectedEstateType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupViewByType(String type) {

        // "Eigentumswohnung" hides the not-apartment and plot-area sections and shows the
        // apartment equipment spinner; any other value, including null, does the reverse.
        // prepareSave compares against the same string.
        if (type != null && type.equals("Eigentumswohnung")) {
            viewNotApartment.setVisibility(View.GONE);
            viewPlotArea.setVisibility(View.GONE);
            viewEquipmentApartment.setVisibility(View.VISIBLE);
        } else {
            viewNotApartment.setVisibility(View.VISIBLE);
            viewPlotArea.setVisibility(View.VISIBLE);
            viewEquipmentApartment.setVisibility(View.GONE);
        }
    }


    private void iniTIYearListener() {

        tiConstructionYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an input of exactly four characters is evaluated; other lengths leave the
                // current visibility unchanged. With current year Y, a year below Y-30 shows the
                // modernization section, so a building 31 years old shows it and one exactly 30
                // years old hides it.
                if (s.length() == 4) {

                    int con_year = Integer.parseInt(s.toString());
                    if (con_year < Calendar.getInstance().get(Calendar.YEAR) - 30) {
                        viewModernization.setVisibility(View.VISIBLE);
                    } else {
                        // Hiding also clears the yes button and the modernization year, so
                        // validate and prepareSave do not pick up a stale modernization for a
                        // hidden section.
                        viewModernization.setVisibility(View.GONE);
                        rbSanitizeYes.setChecked(false);
                        tiSanitizeYear.setText("");
                    }


                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Shows the modernization year field only when the clicked view is the yes button and it is
     * checked; any other button hides it. Any exception, such as a failing cast, is logged and
     * ignored.
     */
    public void onRbModernizationClick(View view) {
        try {
            if (view.getId() == R.id.rb_sanitize_yes && ((RadioButton) view).isChecked()) {
                viewTiModernizationYear.setVisibility(View.VISIBLE);
            } else {
                viewTiModernizationYear.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("ERROR RAPID", "PropertyEditorActivity :: onRbModernizationClick");
        }
    }

    private void refreshView() {
        try {
            Property theProperty = propertiesVM.getSelectedProperty();
            // transfer property data to UI
            ViewHelper.setSpinnerValue(theProperty.feature.estate_type, spinnerEstateType);
            ViewHelper.setSpinnerValue(theProperty.feature.roof, spinnerRoof);
            // Equipment is one stored code mapped onto two spinners: the general spinner index is
            // code-1 and the apartment spinner index is code-3, mirroring prepareSave. For
            // example, code 4 selects general position 3 and apartment position 1.
            ViewHelper.setSpinnerValue(theProperty.feature.equipment - 1, spinnerEquipment);
            ViewHelper.setSpinnerValue(theProperty.feature.equipment - 3, spinnerEquipmentApartment);

            // When the value changes, the slider listener updates the percentage label as well.
            seekBarCellar.setProgress(theProperty.feature.cellar);

            // Floors are matched as text against the spinner entries, while prepareSave stores
            // position+1.
            ViewHelper.setSpinnerValue(String.valueOf(theProperty.feature.floors), spinnerFloors);

            ViewHelper.setTextInputValue(theProperty.feature.const_year, tiConstructionYear);

            if (propertiesVM.isSelectedPropertyModernized()) {
                rbSanitizeYes.setChecked(true);
                viewTiModernizationYear.setVisibility(View.VISIBLE);
                ViewHelper.setTextInputValue(theProperty.feature.sanitize_year, tiSanitizeYear);
            } else {
                rbSanitizeYes.setChecked(false);
                viewTiModernizationYear.setVisibility(View.GONE);
            }

            ViewHelper.setTextInputValue(theProperty.feature.plot_area, tiPlotArea);
            ViewHelper.setTextInputValue(theProperty.feature.living_area, tiLivingArea);

            // Applies section visibility directly from the stored type rather than relying only on
            // the spinner's selection callback.
            setupViewByType(theProperty.feature.estate_type);
        } catch (Exception e) {
            // Any failure while filling the form is logged and reported in an alert; fields set
            // before the failure keep their values.
            Log.e("GSD ERROR", "PropertyEditorActivity :: refreshView");
            showSimpleAlert(getString(R.string.error_edit_data));
        }
    }

    private void onCreateCellarSlider() {
        seekBarCellar = findViewById(R.id.seekBarCellar);
        tvCellarValue = findViewById(R.id.tv_cellar_value);
        // Initial label for progress 0, before the listener has fired.
        tvCellarValue.setText(R.string.no_cellar);

        seekBarCellar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap to steps of 5 percent
                int p = progress / 5;
                p = p * 5;

                if (p == 0)
                    tvCellarValue.setText(R.string.no_cellar);
                else if (p == 100)
                    tvCellarValue.setText(R.string.full_cellar);
                else {
                    String perc = p + "%";
                    tvCellarValue.setText(perc);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public boolean validate() {
        // After the base check, each failed rule clears isValid and appends its message to
        // validateErrorMsg, so several messages can build up in one pass.
        super.validate();
        if (!Validate.yearIsValid(tiConstructionYear)) {
            isValid = false;
            validateErrorMsg.append(getString(R.string.error_msg_construction_year));
        }

        if (rbSanitizeYes.isChecked()) {
            // The modernization year must be a valid year, not after the current year and strictly
            // after the construction year: with construction 1980, 1980 is rejected and 1981
            // accepted. An invalid construction year also causes the modernization message here.
            if (Validate.yearIsValid(tiConstructionYear) && Validate.yearIsValid(tiSanitizeYear)) {
                int con_year = Integer.parseInt(tiConstructionYear.getText().toString());
                int san_year = Integer.parseInt(tiSanitizeYear.getText().toString());
                if (san_year > Calendar.getInstance().get(Calendar.YEAR) || san_year <= con_year) {
                    validateErrorMsg.append(getString(R.string.error_msg_modernization_year));
                    isValid = false;
                }
            } else {
                isValid = false;
                validateErrorMsg.append(getString(R.string.error_msg_modernization_year));
            }
        }

        ArrayList<EditText> mandatoryFields = new ArrayList<>();
        // Plot area is required only while its section is shown, i.e. for non-apartment types;
        // living area is always required.
        if (viewPlotArea.getVisibility() == View.VISIBLE) {
            mandatoryFields.add(tiPlotArea);
        }
        mandatoryFields.add(tiLivingArea);

        if (Validate.isEmpty(mandatoryFields, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    public void onBtnEvaluatePropertyClick(View view) {
        // prepareSave runs only after validation passes, so its year parsing gets input that
        // validate has accepted.
        if (validate()) {
            storeData(prepareSave());
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    private Property prepareSave() {
        // Edits the view model's selected Property in place, so the form values stay in that
        // object even if the save later fails.
        Property objectProperty = propertiesVM.getSelectedProperty();

        objectProperty.feature.estate_type = spinnerEstateType.getSelectedItem().toString();

        // Roof is stored as the spinner position itself.
        objectProperty.feature.roof = spinnerRoof.getSelectedItemPosition();

        if (objectProperty.feature.estate_type.equals("Eigentumswohnung")) {
            // Reverses refreshView's mapping: apartment position 1 gives code 4, general position
            // 0 gives code 1.
            objectProperty.feature.equipment = spinnerEquipmentApartment.getSelectedItemPosition() + 3;
        } else {
            objectProperty.feature.equipment = spinnerEquipment.getSelectedItemPosition() + 1;
        }
        // Same snapping to multiples of 5 as the slider label: progress 47 is stored as 45.
        objectProperty.feature.cellar = seekBarCellar.getProgress();
        objectProperty.feature.cellar = objectProperty.feature.cellar / 5;
        objectProperty.feature.cellar = objectProperty.feature.cellar * 5;

        //strange spinner indices, position +1=value
        objectProperty.feature.floors = spinnerFloors.getSelectedItemPosition() + 1;

        // Relies on validate having accepted the construction year text.
        objectProperty.feature.const_year = Integer.parseInt(tiConstructionYear.getText().toString());

        if (rbSanitizeYes.isChecked()) {
            objectProperty.feature.sanitize_year = tiSanitizeYear.getText().toString();
        } else {
            // Storing null when not modernized removes any year saved earlier.
            objectProperty.feature.sanitize_year = null;
        }

        objectProperty.feature.plot_area = tiPlotArea.getText().toString();
        objectProperty.feature.living_area = tiLivingArea.getText().toString();

        return objectProperty;
    }

    private void storeData(Property objectProperty) {
        // Ignored while a save is running; the flag is set and cleared only on the UI thread.
        if (!isSavingData) {
            showProgressDialog(getString(R.string.data_loading_msg));
            isSavingData = true;

            // The network calls run off the UI thread; all view work is moved back through
            // runOnUiThread below.
            new Thread(() -> {
                try {
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        // New sends create and Edit sends update; any other action sends nothing.
                        // If the availability check fails, neither call is made, and the UI step
                        // judges success from whatever response state it finds.
                        if (getIntentAction().equals(GsdIntentAction.New)) {
                            setRestResponse(ServiceManagerProperties.getInstance().create(objectProperty));
                        } else if (getIntentAction().equals(GsdIntentAction.Edit)) {
                            setRestResponse(ServiceManagerProperties.getInstance().update(objectProperty));
                        }
                    }
                } catch (Exception ex) {
                    // Any exception marks the service as having errors, so the UI step goes to the
                    // failure branch.
                    setServiceHadErrors(true);
                    ex.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    // The flag is cleared only after the background work is done, so another save
                    // can start only once this result is handled.
                    isSavingData = false;

                    if (isRestResponseSuccess()) {
                        PropertyRestResponse restResponse = (PropertyRestResponse) getRestResponse();
                        // Without a returned property object, the screen simply returns to address
                        // details.
                        if(restResponse.object_property != null){
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                dialog.dismiss();
                                onBackPressed();
                            };

                            // A quick value longer than two characters is parsed as a number and
                            // formatted as currency with no decimals, e.g. "250000"; shorter
                            // values show the no-value message instead.
                            String msg = restResponse.object_property.getQuickValue().length()>2?
                                    getString(R.string.property_value_msg) + " " + NumberUtil.getCurrencyToString(Double.parseDouble(restResponse.object_property.getQuickValue()), 0):
                                    getString(R.string.no_property_value_msg);
                            new AlertDialog.Builder(this)
                                    .setMessage(msg)
                                    .setPositiveButton(getText(R.string.ok), dialogClickListener).show();
                        } else {
                            onBackPressed();
                        }
                    } else {
                        // On failure the save error text is added to the REST error message and
                        // shown, and the editor stays open so the user can retry.
                        getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });

            }).start();
        }
    }
}
