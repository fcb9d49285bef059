/*
 * Lists the fund requests for the first object property of the address selected in
 * AddressesViewModel, and lets the user open a request or start a new one. loadAllData fetches the
 * requests on a background thread each time the screen starts, copies them into the shared
 * FundsViewModel list and invalidates the adapter. Picking a row or adding a request sets the
 * selected fund in FundsViewModel before FundApplicantsEditorActivity opens, because that editor
 * reads the selected fund.
 */
package de.norbenor.gsdportal.modules.funds;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.funds.adapter.FundAdapter;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.funds.service.ServiceManagerFunds;
import de.norbenor.gsdportal.modules.funds.vo.Fund;
import de.norbenor.gsdportal.modules.funds.vo.FundsRestResponse;

public class FundsActivity extends GsdPortalActivityBase {
    private final FundsViewModel fundsVM = FundsViewModel.getInstance();
    private final AddressesViewModel addressesVM = AddressesViewModel.getInstance();
    private ListView lvFunds;
    private FundAdapter fundAdapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds);

        tvNoData = findViewById(R.id.tv_no_data);
        lvFunds = findViewById(R.id.lv_funds);
        fundAdapter = new FundAdapter(this);
        lvFunds.setAdapter(fundAdapter);
        iniLvFundsClickListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the editors reloads the list from the server.
        loadAllData();
    }

    /* Handle Action Bar and Menu Events*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_funds_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.add) {
            openNewFundRequestEditor();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Helper Functions */
    private void iniLvFundsClickListener() {
        lvFunds.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes fundsVM.getFunds() directly, so that list must keep the
            // same order as the adapter's rows.
            Fund selectedItem = fundsVM.getFunds().get(position);
            fundsVM.setSelectedFund(selectedItem);
            startActivity( new Intent(this,  FundApplicantsEditorActivity.class) );
        });
    }

    /* Event Handler Methods */
    public void onBtnNewRequestClick(View view) {
        openNewFundRequestEditor();
    }

    private void openNewFundRequestEditor() {
        // A fresh Fund replaces any earlier selection, so no data from a previous request carries
        // over.
        fundsVM.setSelectedFund(new Fund());
        // object_id is set only when the selected address has an object property, as the string
        // form of the first one's id; otherwise it keeps Fund's default.
        if (addressesVM.hasSelectedAddressAnObjectProperty()) fundsVM.getSelectedFund().object_id =
                String.valueOf(addressesVM.getSelectedAddressFirstObjectProperty().id);
        startActivity(new Intent(this, FundApplicantsEditorActivity.class));
    }

    /* Service Calls */
    private void loadAllData() {
        if (!isLoadingData) {
            showProgressDialog(getString(R.string.data_loading_msg));
            isLoadingData = true;

            new Thread(() -> {
                try {
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        // Any exception while building or sending this request is caught below and
                        // flags a service error.
                        setRestResponse(ServiceManagerFunds.getInstance().getAllByProperty( addressesVM.getSelectedAddressFirstObjectProperty().id));
                    }
                } catch (Exception e) { setServiceHadErrors(true); e.printStackTrace(); }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;

                    if (isRestResponseSuccess()) {
                        // The cast assumes the service returned a FundsRestResponse for this call.
                        FundsRestResponse response = (FundsRestResponse) getRestResponse();
                        // The list is emptied and refilled in place, so FundsViewModel keeps the
                        // same list object.
                        fundsVM.getFunds().clear();
                        fundsVM.getFunds().addAll(response.funds);
                        // Shows the tvNoData text when the list is empty; notifyDataSetInvalidated
                        // then redraws the ListView.
                        ViewHelper.showTextOnEmptyList(tvNoData, fundsVM.getFunds());
                        fundAdapter.notifyDataSetInvalidated();
                    } else {
                        getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                        setServiceHadErrors(true); showServiceHadErrors(true);
                    }
                });
            }).start();
        }
    }
}
