/*
 * Shows the features of the first object property of the selected plot address in a fixed layout.
 * onCreateView only inflates the layout, and onStart then reads the shared AddressesViewModel,
 * finds the text views and fills them, so the values are read again each time the fragment starts.
 * Apartments ("Eigentumswohnung") get floors, equipment and living area only, while other estate
 * types also get plot area, roof and cellar. Any exception while filling is caught and logged,
 * which can leave some views filled and others not.
 */
package de.norbenor.gsdportal.modules.properties.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.properties.vo.Property;

public class PropertyInfoFragment extends Fragment {


    public PropertyInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        AddressesViewModel addressesVM = AddressesViewModel.getInstance();

        PlotAddress selectedAddress = addressesVM.getSelectedPlotAddress();

        try {
            // getView() is null before onCreateView has returned or after the view is destroyed,
            // and without a selected address there is nothing to show, so both cases leave the
            // layout untouched.
            if (getView() != null && selectedAddress != null) {

                if (addressesVM.hasSelectedAddressAnObjectProperty()) {

                    TextView tvCellar = getView().findViewById(R.id.tv_cellar);
                    TextView tvRoof = getView().findViewById(R.id.tv_roof);
                    TextView tvFloor = getView().findViewById(R.id.tv_floor);
                    TextView tvEquipment = getView().findViewById(R.id.tv_equipment);
                    TextView tvPlotArea = getView().findViewById(R.id.tv_plot_area);
                    TextView tvLivingArea = getView().findViewById(R.id.tv_living_area);

                    Property firstProperty = addressesVM.getSelectedAddressFirstObjectProperty();

                    ViewHelper.setTextViewValue(firstProperty.feature.floors, tvFloor);

                    // An empty estate type, which is the PropertyFeature default, does not match
                    // and falls into the non-apartment branch.
                    if(firstProperty.feature.estate_type.equals("Eigentumswohnung")) {

                        // Apartment equipment codes start at 3, so equipment 3 reads index 0 of
                        // the array; a code below 3 gives a negative index, and the resulting
                        // exception ends in the catch below.
                        ViewHelper.setTextViewValue(
                            getResources().getStringArray(R.array.apartment_equipment_values)[firstProperty.feature.equipment - 3],
                            tvEquipment
                        );

                    } else {

                        ViewHelper.setTextViewValue(
                            NumberUtil.getNumberToString(firstProperty.feature.plot_area) + "qm",
                            tvPlotArea
                        );

                        // Other estate types start their equipment codes at 1, so the default
                        // equipment of 1 reads index 0.
                        ViewHelper.setTextViewValue(
                            getResources().getStringArray(R.array.property_equipment_values)[firstProperty.feature.equipment - 1],
                            tvEquipment
                        );

                        // The roof code is used directly as the index, so the default roof 0 shows
                        // the first entry.
                        ViewHelper.setTextViewValue(
                            getResources().getStringArray(R.array.roof_values)[firstProperty.feature.roof],
                            tvRoof
                        );

                        // Cellar is a percentage: 0 shows the no-cellar text, 100 the full-cellar
                        // text, and any other value, e.g. 50, is shown as "50%".
                        if (firstProperty.feature.cellar == 0) {
                            ViewHelper.setTextViewValue(getString(R.string.no_cellar), tvCellar);

                        } else if (firstProperty.feature.cellar == 100) {
                            ViewHelper.setTextViewValue(getString(R.string.full_cellar), tvCellar);
                        } else {
                            ViewHelper.setTextViewValue(firstProperty.feature.cellar + "%", tvCellar);
                        }

                    }

                    ViewHelper.setTextViewValue(
                        NumberUtil.getNumberToString(firstProperty.feature.living_area) + "qm",
                        tvLivingArea
                    );

                }

            }
        } catch (Exception e) {
            // Only a fixed tag and message are logged, not the exception itself.
            Log.e("GSD ERROR", "PropertyInfoFragment");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_property_info, container, false);
    }
}
