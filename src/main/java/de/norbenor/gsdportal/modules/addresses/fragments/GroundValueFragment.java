/*
 * Shows the selected plot address with its ground value, and colours a marker view by whether an
 * exact value exists. onStart reads the selection from the AddressesViewModel singleton after
 * onCreateView has inflated the layout. Any exception during the update is only logged.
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

import java.util.Objects;

public class GroundValueFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            AddressesViewModel addressesVM = AddressesViewModel.getInstance();
            PlotAddress selectedPlotAddress = addressesVM.getSelectedPlotAddress();

            if (null != getView()) {
                TextView tvStreet = getView().findViewById(R.id.tv_address_street);
                TextView tvCity = getView().findViewById(R.id.tv_address_city);
                TextView tvGround = getView().findViewById(R.id.tv_ground_value);
                View viewGroundValue = getView().findViewById(R.id.view_ground_value);

                // Unlike in AddressShortFragment, the selection itself is not null-checked; after
                // setSelectedPlotAddress(null) this line throws and the catch skips every update
                // below.
                if (null != selectedPlotAddress.address) {
                    tvStreet.setText(addressesVM.getAddressStreet(selectedPlotAddress.address));
                    tvCity.setText(addressesVM.getAddressCity(selectedPlotAddress.address));
                }

                // The colour depends on gv_exact alone, while the text below also needs gv_bought:
                // with gv_exact "120", gv_bought false and a min and max set, the marker is green
                // yet the range is shown.
                if (null != selectedPlotAddress.gv_exact && selectedPlotAddress.gv_exact.length() > 0) {
                    // requireNonNull throws when the fragment has no context; that is caught like
                    // any other failure.
                    viewGroundValue.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.gsdColorGreen));
                } else {
                    viewGroundValue.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.colorPrimary));
                }

                tvGround.setText(addressesVM.getSelectedAddressGvAsString());
            }
        } catch (Exception exception) {
            Log.e("GSD ERROR", "GroundValueFragment");
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ground_value, container, false);
    }


}
