/*
 * Lists the user's plot addresses and is the starting point for opening an address, creating one,
 * reloading, editing the account and logging out. onStart runs loadAllData, which fetches all
 * addresses on a background thread and then, on the UI thread, replaces the shared
 * AddressesViewModel list, sorts it and invalidates PlotAddressAdapter. A tap on a list item
 * stores that address as the view model's selection before AddressDetailsActivity is opened, so
 * the next screens read the address from there. Back is ignored on this screen.
 */
package de.norbenor.gsdportal.modules.addresses;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.account.AccountOverviewActivity;
import de.norbenor.gsdportal.modules.addresses.adapter.PlotAddressAdapter;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressesRestResponse;
import de.norbenor.gsdportal.modules.authorization.LoginActivity;

public class AddressesActivity
        extends GsdPortalActivityBase {

    //region · > - - - - - - - - - - - - - - - · View model
    private final AddressesViewModel addressesVM = AddressesViewModel.getInstance();
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Views
    private TextView tvNoData;
    private ListView lvAddresses;
    private PlotAddressAdapter plotAddressAdapter;
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Activity functions
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        tvNoData = findViewById(R.id.tv_no_data);
        lvAddresses = findViewById(R.id.lv_addresses);

        plotAddressAdapter = new PlotAddressAdapter(this);
        lvAddresses.setAdapter(plotAddressAdapter);

        // Registers the handler that turns a list tap into a selected address.
        iniLvAddressesClickListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading on every start refreshes the list after returning from other screens; the
        // isLoadingData guard drops the call while a load is still running.
        loadAllData();
    }

    private void iniLvAddressesClickListener() {

        lvAddresses.setOnItemClickListener((adapterView, view, i, l) -> {

            // Position i indexes the view model's list directly, which holds only while the
            // adapter shows that same list in the same order.
            final var address = addressesVM.getPlotAddresses().get(i);
            addressesVM.setSelectedPlotAddress(address);

            final var intent = new Intent(this, AddressDetailsActivity.class);
            startActivity(intent);

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_addresses_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final var itemId = item.getItemId();

        if (itemId == R.id.add) {
            // An empty PlotAddress becomes the selection before the editor opens.
            addressesVM.setSelectedPlotAddress(new PlotAddress());
            openNewAddressEditor();
            return true;
        } else if (itemId == R.id.reload) {
            onMenuReloadSelected();
            return true;
        } else if (itemId == R.id.edit_account) {
            onMenuEditAccountSelected();
            return true;
        } else if (itemId == R.id.logout) {
            onMenuLogoutSelected();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //region · > - - - - - - - - - - - - - - - · Menu item click listeners
    private void onMenuReloadSelected() {
        loadAllData();
    }

    private void onMenuLogoutSelected() {
        final var intent = new Intent(this, LoginActivity.class);
        intent.putExtra("action", GsdIntentAction.Logout);
        startActivity(intent);
        // finish removes the list screen from the back stack after the logout action is handed to
        // the login screen.
        finish();
    }

    private void onMenuEditAccountSelected() {
        final var intent = new Intent(this, AccountOverviewActivity.class);
        startActivity(intent);
    }
    //endregion · > - - - - - - - - - - - - - - -

    @Override
    public void onBackPressed() {

    }
    //endregion · > - - - - - - - - - - - - - - -

    private void openNewAddressEditor() {
        final var intent = new Intent(this, AddressEditorActivity.class);
        startActivity(intent);

        // The list screen finishes instead of staying below the editor.
        finish();
    }

    //region · > - - - - - - - - - - - - - - - · Click listeners
    public void onChipNewAddressClick(View view) {
        openNewAddressEditor();
    }
    //endregion · > - - - - - - - - - - - - - - -

    //region · > - - - - - - - - - - - - - - - · Load all addresses from source
    private void loadAllData() {

        //region > check if running
        if (isLoadingData)
            return;
        //endregion

        //region > show loading progress dialog
        showProgressDialog(getString(R.string.data_loading_msg));
        // isLoadingData is set before the thread starts, so a reload tapped during a load returns
        // at the guard.
        isLoadingData = true;
        //endregion

        //region > do loading in background thread
        new Thread(() -> {

            try {
                // Fetches only when the API host is reachable; the response is stored in the base
                // class for the UI-thread step.
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerAddresses.getInstance().getAll());
                }

            } catch (Exception e) {
                // An exception is recorded as a service error; the UI-thread step still runs and
                // reports it.
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            //region > done loading addresses on ui thread
            runOnUiThread(() -> {

                //region > hide progress dialog
                hideProgressDialog();
                // Cleared on the UI thread before the result is handled, so a reload works after
                // both success and failure.
                isLoadingData = false;
                //endregion

                //region > if success do...
                if (isRestResponseSuccess()) {

                    final var restResponse = (PlotAddressesRestResponse) getRestResponse();

                    addressesVM.getPlotAddresses().clear();
                    // The list is replaced, not merged, so addresses deleted elsewhere disappear.
                    addressesVM.getPlotAddresses().addAll(restResponse.plot_addresses);

                    // Sorted before the adapter is notified, so a tap position matches the order
                    // shown on screen.
                    addressesVM.sortAddressesById(false);

                    // Shows or hides the no-data text depending on whether the list is empty.
                    ViewHelper.showTextOnEmptyList(tvNoData, addressesVM.getPlotAddresses());
                    plotAddressAdapter.notifyDataSetInvalidated();

                }
                //endregion
                //region > else if not success do ...
                else
                {
                    //region > something went wrong
                    getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                    setServiceHadErrors(true);
                    // Failure adds the loading-error text to the error message and shows it.
                    showServiceHadErrors(true);
                    //endregion
                }
                //endregion
            });
            //endregion
        }).start();
        //endregion
    }
    //endregion · > - - - - - - - - - - - - - - -
}
