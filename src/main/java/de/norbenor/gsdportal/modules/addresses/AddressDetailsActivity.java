/*
 * Shows one selected plot address with its ground value, quick value and financing state, and
 * sends the user to the screens that act on it. The address lives in the shared AddressesViewModel
 * singleton. onResume first draws from what the model holds, then reloads that address from the
 * server on a worker thread, stores the reply back into the model and draws again. Delete follows
 * the same worker-thread pattern. Both calls use inherited busy flags and an inherited REST
 * response slot, written on the worker and read on the UI thread. Back and up always lead to the
 * address list.
 */
package de.norbenor.gsdportal.modules.addresses;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.service.ServiceManagerAddresses;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;
import de.norbenor.gsdportal.modules.attachments.AttachmentGroupActivity;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;
import de.norbenor.gsdportal.modules.funds.FundsActivity;
import de.norbenor.gsdportal.modules.properties.PropertyEditorActivity;
import de.norbenor.gsdportal.modules.properties.model.PropertiesViewModel;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.modules.shop.ShopActivity;

public class AddressDetailsActivity extends GsdPortalActivityBase {

    /**
     * Process-wide singleton: every screen here reads and writes the same selected address, so a
     * change made here is what the next opened screen sees.
     */
    private final AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    private Fragment fragmentAddressShort;
    private Fragment fragmentPropertyDetails;
    private Button btnFinancingOffers;
    private TextView tvGroundValue;
    private TextView tvQuickValue;
    private TextView tvHeaderFinancing;
    private TextView tvHeaderFinancingNoProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_details);

        this.tvGroundValue = findViewById(R.id.tv_ground_value);
        this.tvQuickValue = findViewById(R.id.tv_quick_value);
        this.tvHeaderFinancing = findViewById(R.id.tv_header_financing);
        this.tvHeaderFinancingNoProperty = findViewById(R.id.tv_header_financing_no_property);

        this.btnFinancingOffers = findViewById(R.id.btn_financing_offers);
        // Both fragments are declared in the layout, so they exist once setContentView has run;
        // refreshView calls them without a null check.
        this.fragmentAddressShort = getSupportFragmentManager().findFragmentById(R.id.fragment_address_short);
        this.fragmentPropertyDetails = getSupportFragmentManager().findFragmentById(R.id.fragment_property_details);
    }

    @Override
    public void onBackPressed() {
        // Starts the list screen and finishes, instead of popping the back stack, so the result is
        // the same however this screen was reached; up navigation and a successful delete both
        // route through here.
        Intent intentAddressesActivity = new Intent(this, AddressesActivity.class);
        startActivity(intentAddressesActivity);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("GSD INFO", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing first shows the cached address at once; readPlotAddressDetails then replaces it
        // and calls refreshView again when the reply arrives.
        refreshView();
        readPlotAddressDetails();
        Log.i("GSD INFO", "onResume");
    }

    private void refreshView() {
        try {
            // The property-dependent views sit inside the try. An exception here, such as a quick
            // value that is not a number, is only logged and leaves these views as they were,
            // while the ground value below is still set.
            if (addressesVM.hasSelectedAddressAnObjectProperty()) {
                // set visibility
                Property property = addressesVM.getSelectedAddressFirstObjectProperty();
                // Only quick values longer than two characters are shown. For example, "250000" is
                // parsed to 250000.0 and formatted as currency with zero decimals, while "0"
                // leaves the text view untouched.
                if(property.getQuickValue().length() > 2){
                    double quickValue = Double.parseDouble(property.getQuickValue());
                    String quickValueStr = NumberUtil.getCurrencyToString(quickValue, 0);
                    ViewHelper.setTextViewValue(quickValueStr, this.tvQuickValue);
                }

                this.tvHeaderFinancing.setVisibility(View.VISIBLE);
                this.tvHeaderFinancingNoProperty.setVisibility(View.GONE);
                // Full alpha plus enabled marks the financing button as active; the else branch
                // dims it to half alpha and disables it, so financing offers are reachable only
                // when the address has a property.
                this.btnFinancingOffers.setAlpha(1.0f);
                this.btnFinancingOffers.setEnabled(true);
            } else {
                // set visibility
                this.tvHeaderFinancing.setVisibility(View.GONE);
                this.tvHeaderFinancingNoProperty.setVisibility(View.VISIBLE);
                this.btnFinancingOffers.setAlpha(0.5f);
                this.btnFinancingOffers.setEnabled(false);
            }
        } catch (Exception e) {
            Log.e("GSD ERROR", "AddressDetailsActivity.refreshView()");
        }

        ViewHelper.setTextViewValue(addressesVM.getSelectedAddressGvAsString(), this.tvGroundValue);

        // Calling onStart directly makes both fragments redraw from the view model, so they show
        // the address just stored; this is not a real lifecycle transition.
        fragmentAddressShort.onStart();
        fragmentPropertyDetails.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_address_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            onMenuDeleteSelected();
            return true;
        } else if (item.getItemId() == R.id.add) {
            onMenuAddSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onMenuAddSelected() {
        // Replaces the selection with an empty address before opening the editor, and finishes
        // this screen so it is not left on the stack under the editor.
        this.addressesVM.setSelectedPlotAddress(new PlotAddress());
        Intent intentActivity = new Intent(this, AddressEditorActivity.class);
        startActivity(intentActivity);
        finish();
    }

    protected void onMenuDeleteSelected() {
        // Both buttons dismiss the dialog; only the positive one starts deletion, and any other
        // button value does nothing.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deletePlotAddress();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), dialogClickListener)
                .setNegativeButton(getText(R.string.abort), dialogClickListener).show();
    }

    public void onBtnGroundValuesClick(View view) {
        Intent intentAddressGvActivity = new Intent(this, AddressGvActivity.class);
        startActivity(intentAddressGvActivity);
    }

    public void onBtnObjectPropertyClick(View view) {
        PropertiesViewModel propertiesVM = PropertiesViewModel.getInstance();
        Intent intentPropertyEditor = new Intent(this, PropertyEditorActivity.class);
        // With an existing property the editor opens in edit mode on the first property; otherwise
        // it opens in new mode on a blank property.
        if(this.addressesVM.hasSelectedAddressAnObjectProperty()){
            intentPropertyEditor.putExtra("action", GsdIntentAction.Edit);
            // Cleared first so the properties model holds exactly this address's list and no
            // entries from an address opened earlier.
            propertiesVM.getProperties().clear();
            propertiesVM.getProperties().addAll(this.addressesVM.getSelectedPlotAddress().object_properties);
            propertiesVM.setSelectedProperty(this.addressesVM.getSelectedAddressFirstObjectProperty());
        } else {
            intentPropertyEditor.putExtra("action", GsdIntentAction.New);
            Property newProperty = new Property();
            // A new property is tied to the plot only through plot_id; it is not added to the
            // properties list here.
            newProperty.plot_id = this.addressesVM.getSelectedPlotAddress().id;
            propertiesVM.setSelectedProperty(newProperty);
        }

        startActivity(intentPropertyEditor);
    }

    public void onBtnFinancingOffersClick(View view) {
        Intent intentFundsActivity = new Intent(this, FundsActivity.class);
        startActivity(intentFundsActivity);
    }

    public void onBtnOrderDocsClick(View view) {
        Intent intentShopActivity = new Intent(this, ShopActivity.class);
        startActivity(intentShopActivity);
    }

    public void onBtnMyDocsClick(View view) {

        // set pseudo folder (in this case the user attachment folder)
        AttachmentGroup pseudoAttachmentFolder = new AttachmentGroup();
        // The group is built locally rather than loaded. Its content "custom" matches the
        // groupContentType extra below.
        pseudoAttachmentFolder.id = "1";
        pseudoAttachmentFolder.name = getString(R.string.my_documents);
        pseudoAttachmentFolder.content = AttachmentGroup.CONTENT_CUSTOM;
        AttachmentsViewModel.getInstance().setSelectedAttachmentGroup(pseudoAttachmentFolder);

        Intent intentAttachmentGroupActivity = new Intent(this, AttachmentGroupActivity.class);
        intentAttachmentGroupActivity.putExtra("groupContentType", AttachmentGroup.CONTENT_CUSTOM);
        intentAttachmentGroupActivity.putExtra("isPdfAccepted", true);

        startActivity(intentAttachmentGroupActivity);
    }

    public void onBtnBackToHistoryClick(View view) {
        onBackPressed();
    }

    public void onBtnNeckermannStromClick(View view) {
        showSimpleAlert(getString(R.string.not_implemented_yet));
    }

    // ---------------------------------------------------------------------------------------------  api calls

    private void readPlotAddressDetails() {

        // isSavingData is inherited and stops a second load from starting while one is running,
        // for example when onResume fires twice quickly. It is cleared on the UI thread after the
        // reply is handled.
        if (!isSavingData) {
            showProgressDialog(getString(R.string.data_loading_msg));
            isSavingData = true;
            Thread thread = new Thread(() -> {
                try {
                    // The network call stays off the UI thread. When the service check fails, no
                    // request is sent and no new response is stored before the UI-thread step
                    // reads the result.
                    if (isServiceAvailable(this.appManager.getApiDomainName())) {

                        ServiceManagerAddresses serviceManager = ServiceManagerAddresses.getInstance();
                        setRestResponse(serviceManager.getPlotAddress(addressesVM.getSelectedPlotAddress().id));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }
                // Views and the busy flag are touched only on the UI thread, and the progress
                // dialog is hidden on every outcome.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    if (isRestResponseSuccess()) {
                        // data has been loaded successfully.
                        // update address in view model and ui
                        PlotAddressRestResponse restResponse = (PlotAddressRestResponse) getRestResponse();
                        // The server's copy replaces the cached selection, so this refreshView and
                        // every later screen see the fresh data.
                        addressesVM.setSelectedPlotAddress(restResponse.plot_address);
                        refreshView();

                    } else {
                        // The message is appended to the inherited error text, then the error
                        // state is set and shown.
                        getRestErrorMsg(true).append(getString(R.string.error_loading_data_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            });
            thread.start();
        }
    }


    private void deletePlotAddress() {
        // Same guard pattern as the load, with a separate flag, so a delete can still start while
        // a load is running.
        if (!isDeletingData) {

            showProgressDialog(getString(R.string.data_deleting_msg));
            isDeletingData = true;
            Thread thread = new Thread(() -> {
                try {
                    if (isServiceAvailable(this.appManager.getApiDomainName())) {

                        ServiceManagerAddresses serviceManager = ServiceManagerAddresses.getInstance();
                        setRestResponse(serviceManager.delete(addressesVM.getSelectedPlotAddress().id));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isDeletingData = false;

                    // On success the address no longer exists, so the screen leaves through
                    // onBackPressed to the address list.
                    if (isRestResponseSuccess()) {
                        // data has been deleted successfully.
                        // navigate back to history view
                        onBackPressed();

                    } else {
                        // On failure the screen stays open on the still-cached address, with the
                        // error shown.
                        getRestErrorMsg(true).append(getString(R.string.error_deleted_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            });
            thread.start();
        }
    }


}
