/*
 * Lists shop products for the selected plot address and, if it has one, for its first object
 * property. onCreate connects the list view to an adapter and then calls loadAllData, which
 * fetches products on a background thread and posts the result back to the UI thread, replacing
 * the contents of the shared ShopViewModel product list. Tapping a row marks that product as
 * selected. Ordering only shows an alert, and the conditions button opens the account conditions
 * viewer.
 */
package de.norbenor.gsdportal.modules.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountConditionsViewerActivity;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.shop.adapter.ShopProductAdapter;
import de.norbenor.gsdportal.modules.shop.model.ShopViewModel;
import de.norbenor.gsdportal.modules.shop.service.ServiceManagerShop;
import de.norbenor.gsdportal.modules.shop.vo.ShopProduct;
import de.norbenor.gsdportal.modules.shop.vo.ShopProductsRestResponse;

public class ShopActivity extends GsdPortalActivityBase {


    /**
     * Both view models are shared singletons, so products left over from an earlier visit are in
     * the list before the reload finishes.
     */
    ShopViewModel shopVM = ShopViewModel.getInstance();
    AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    ListView lvShopProducts;
    ShopProductAdapter shopProductAdapter;

    private TextView tvNoData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        this.tvNoData = findViewById(R.id.tv_no_data);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.lvShopProducts = findViewById(R.id.lv_shop_products);
        this.shopProductAdapter = new ShopProductAdapter(ShopActivity.this);
        this.lvShopProducts.setAdapter(this.shopProductAdapter);

        // Runs before loading, against whatever the shared list holds at this point.
        ViewHelper.showTextOnEmptyList(this.tvNoData, this.shopVM.getShopProducts());

        this.lvShopProducts.setOnItemClickListener((parent, view, position, id) -> {

            // The tapped position indexes the shared list directly, which relies on the adapter
            // listing products in the same order.
            ShopProduct selectedShopProduct = this.shopVM.getShopProducts().get(position);

            shopVM.setSelectedShopProduct(selectedShopProduct);
            // Only this product's flag is set here; flags on products picked earlier are left as
            // they are.
            selectedShopProduct.selected = true;
        });

        this.loadAllData();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /***
     * OnBtnBackClick
     */
    public void onBtnBackClick(View view) {
        this.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * OnBuyDocumentClick
     */
    public void onBtnOrderSelectedDocsClick(View v) {

        this.showSimpleAlert(this.getString(R.string.not_implemented_yet));

    }


    /**
     * Opens the conditions viewer
     */
    public void onBtnReadConditionsClick(View view) {
        this.startActivity(new Intent(this, AccountConditionsViewerActivity.class));
    }


    /**
     * LoadAllData
     */
    private void loadAllData() {

        // isLoadingData stops a second load while one is running. It is set before the thread
        // starts and cleared on the UI thread when the result arrives.
        if(!this.isLoadingData) {
            this.showProgressDialog(this.getString(R.string.data_loading_msg));
            this.isLoadingData = true;

            new Thread(() -> {

                try {

                    // If the API domain is unreachable, no request is made, but the UI step below
                    // still runs and hides the progress dialog.
                    if (this.isServiceAvailable(this.appManager.getApiDomainName())) {

                        // With an object property both the plot address id and the property id are
                        // sent; otherwise only the plot address id is sent. An exception here,
                        // such as a missing selected address, is caught and marks the service as
                        // failed.
                        if(this.addressesVM.hasSelectedAddressAnObjectProperty()) {
                            this.setRestResponse(
                                ServiceManagerShop.getInstance().getAllProducts(
                                    this.addressesVM.getSelectedPlotAddress().id,
                                    this.addressesVM.getSelectedAddressFirstObjectProperty().id
                                )
                            );
                        } else {
                            this.setRestResponse(
                                ServiceManagerShop.getInstance().getAllProducts(this.addressesVM.getSelectedPlotAddress().id)
                            );
                        }

                    }

                } catch (Exception e) {
                    this.setServiceHadErrors(true);
                    e.printStackTrace();
                }

                // View updates must run on the UI thread. The dialog and the loading flag are
                // reset before either branch, so they are reset on success and on failure alike.
                this.runOnUiThread(() -> {

                    this.hideProgressDialog();
                    this.isLoadingData = false;

                    if (this.isRestResponseSuccess()) {

                        ShopProductsRestResponse response = (ShopProductsRestResponse) this.getRestResponse();

                        // The list is emptied and refilled in place, so the view model keeps the
                        // same list object.
                        this.shopVM.getShopProducts().clear();
                        this.shopVM.getShopProducts().addAll(response.products);

                         ViewHelper.showTextOnEmptyList(this.tvNoData, this.shopVM.getShopProducts());
                        // Tells the adapter its data changed, so the list view redraws with the
                        // new products.
                        this.shopProductAdapter.notifyDataSetInvalidated();

                    } else {
                        // Appends the loading-error text to the error message before the errors
                        // are shown.
                        this.getRestErrorMsg(true).append(this.getString(R.string.error_loading_data_msg));
                        this.setServiceHadErrors(true);
                        this.showServiceHadErrors(true);
                    }

                });

            }).start();
        }


    }
}
