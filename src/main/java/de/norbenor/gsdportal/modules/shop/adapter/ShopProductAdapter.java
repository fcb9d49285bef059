/*
 * Shows shop products in a list, one row per product with its name, a formatted price and a switch
 * that marks it for ordering. The row count and each row's product both come from the shared
 * ShopViewModel list, not from the adapter's own items, so a position indexes straight into that
 * list. Changes to the list appear once the list is redrawn. Flipping a switch writes the new
 * state back into the same product object the view model holds.
 */
package de.norbenor.gsdportal.modules.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.shop.model.ShopViewModel;
import de.norbenor.gsdportal.modules.shop.vo.ShopProduct;

public class ShopProductAdapter extends ArrayAdapter<ShopProduct> {

    //region Injection

    private final ShopViewModel shopVM = ShopViewModel.getInstance();

    //endregion Injection


    //region Constructors

    public ShopProductAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
    }

    //endregion Constructors

    //region Publics

    @Override
    public int getCount() { return shopVM.getShopProducts().size(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        TextView tvPrice;
        Switch switchOrderProduct;

        // The position must stay below getCount, which reads this same list.
        final ShopProduct shopProduct = shopVM.getShopProducts().get(position);

        // A recycled row keeps its inflated layout and only has its views refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_shop_product, parent, false);
        }

        tvName          = convertView.findViewById(R.id.tv_doc_name);
        tvPrice         = convertView.findViewById(R.id.tv_price);
        switchOrderProduct = convertView.findViewById(R.id.switch_order_product);

        if (null != shopProduct) {
            tvName.setText(shopProduct.name);
            try {
                // The price string is parsed and shown as currency with two decimals.
                tvPrice.setText(NumberUtil.getCurrencyToString(Double.parseDouble(shopProduct.price), 2));
            } catch (NumberFormatException e) {
                // Text that is not a number, such as an empty string, is shown as it is.
                tvPrice.setText(shopProduct.price);
            }
            // This is a click listener, not a checked-change listener, so setting the state here
            // does not write back to the product.
            switchOrderProduct.setChecked(shopProduct.selected);

            // The listener is replaced on every bind, so a recycled row updates its current
            // product and not the one it showed before.
            switchOrderProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time the click listener runs, the switch has already toggled, so its
                    // state is the new selection.
                    shopProduct.selected = switchOrderProduct.isChecked();
                }
            });
        }

        return convertView;
    }

    //endregion Publics

}
