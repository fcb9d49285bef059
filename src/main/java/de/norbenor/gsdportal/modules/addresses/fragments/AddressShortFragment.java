/*
 * Shows a short summary of the selected plot address: street, city and, from its first object
 * property, object type and construction year. onCreateView inflates the layout. onStart fills it
 * from the AddressesViewModel singleton each time the fragment starts. Every lookup and write
 * there sits in one try block that only logs failures.
 */
package de.norbenor.gsdportal.modules.addresses.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.properties.vo.Property;

public class AddressShortFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        AddressesViewModel addressesVM = AddressesViewModel.getInstance();
        PlotAddress selectedPlotAddress = addressesVM.getSelectedPlotAddress();

        try {
            // getView is null until onCreateView has produced a view; a null selection, which only
            // setSelectedPlotAddress(null) can cause, leaves the layout as inflated.
            if ((null != getView()) && (null != selectedPlotAddress)) {
                TextView tvStreet = getView().findViewById(R.id.tv_address_street);
                TextView tvCity = getView().findViewById(R.id.tv_address_city);
                TextView tvObjectType = getView().findViewById(R.id.tv_object_type);
                TextView tvConstructionY = getView().findViewById(R.id.tv_construction_year);

                if (null != selectedPlotAddress.address) {
                    tvStreet.setText(addressesVM.getAddressStreet(selectedPlotAddress.address));
                    tvCity.setText(addressesVM.getAddressCity(selectedPlotAddress.address));
                }

                // This check guards only the property list; a first property without a feature
                // throws at the field access below, and the catch then stops after street and city
                // have been set.
                if (addressesVM.hasSelectedAddressAnObjectProperty()) {
                    Property property = addressesVM.getSelectedAddressFirstObjectProperty();
                    tvConstructionY.setText(String.valueOf(property.feature.const_year));
                    tvObjectType.setText(property.feature.estate_type);
                }
            }
        } catch (Exception exception) {
            Log.e("GSD ERROR", "AddressShortFragment");
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.fragment_address_short, container, false);
    }


}
