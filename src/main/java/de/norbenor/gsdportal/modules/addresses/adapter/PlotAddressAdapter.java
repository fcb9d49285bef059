/*
 * Supplies list rows for the plot addresses held by the AddressesViewModel singleton. Both
 * getCount and getView read that singleton's list instead of items stored in the ArrayAdapter, so
 * the list is filled and changed through the view model. getView reuses or inflates a row and
 * clears the fields it may fill. It then writes street, city and ground value, and takes
 * construction year, object type and quick value from the first object property.
 */
package de.norbenor.gsdportal.modules.addresses.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.properties.vo.Property;

public class PlotAddressAdapter extends ArrayAdapter<PlotAddress> {

    /**
     * Bound when the adapter is created; getInstance returns one shared object, so every adapter
     * reads the same list and selection.
     */
    AddressesViewModel addressesVM = AddressesViewModel.getInstance();


    public PlotAddressAdapter(@NonNull Context context) {
        // The layout id 0 is not used by getView, which inflates its own row layout.
        super(context, 0);
    }

    @Override
    public int getCount() {
        return addressesVM.getPlotAddresses().size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The row at this index comes straight from the view model list; this lookup sits outside
        // the try, so an exception here reaches the caller.
        PlotAddress plotAddress = addressesVM.getPlotAddresses().get(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_address, parent, false);
        }

        TextView tvStreet = convertView.findViewById(R.id.tv_address_street);
        TextView tvCity = convertView.findViewById(R.id.tv_address_city);
        TextView tvGV = convertView.findViewById(R.id.tv_ground_value);
        TextView tvObjectType = convertView.findViewById(R.id.tv_object_type);
        TextView tvConstructionY = convertView.findViewById(R.id.tv_construction_year);
        TextView tvQuickValue = convertView.findViewById(R.id.tv_quick_value);

        try {
            if (null != plotAddress) {
                // A recycled row still shows the values of its last address until they are set; "---"
                // stays where the address has no building.
                tvStreet.setText("");
                tvCity.setText("");
                tvConstructionY.setText("---");
                tvObjectType.setText("---");
                tvQuickValue.setText("---");
                if (null != plotAddress.address) {
                    tvStreet.setText(addressesVM.getAddressStreet(plotAddress.address));
                    tvCity.setText(addressesVM.getAddressCity(plotAddress.address));
                }
                // Written on every pass, because getAddressGvAsString answers "---" when there is
                // neither a bought exact value nor a min and max.
                tvGV.setText(addressesVM.getAddressGvAsString(plotAddress));

                if (addressesVM.hasAddressAnObjectProperty(plotAddress)) {
                    Property property = addressesVM.getAddressFirstObjectProperty(plotAddress);

                    if (null != property && null != property.feature) {
                        tvConstructionY.setText(String.valueOf(property.feature.const_year));

                        if (null != property.feature.estate_type) {
                            tvObjectType.setText(property.feature.estate_type);
                        }

                        // Only values longer than two characters are parsed: "250000" is formatted
                        // with zero decimals, while "0" keeps the "---" set above. A non-numeric
                        // value makes parseDouble throw, which the catch below logs.
                        if (property.getQuickValue().length() > 2) {
                            String newValueString = NumberUtil.getCurrencyToString(
                                    Double.parseDouble(property.getQuickValue()), 0);
                            tvQuickValue.setText(newValueString);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // An exception leaves the row with whatever was written before it, and the view is
            // still returned.
            Log.e("GSD ERROR", "on PlotAddressAdapter.getView()");
        }

        return convertView;
    }
}
