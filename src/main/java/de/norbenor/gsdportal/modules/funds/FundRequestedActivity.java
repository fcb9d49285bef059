package de.norbenor.gsdportal.modules.funds;

import android.os.Bundle;
import android.view.View;

import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;

/**
 * Confirms that a financing request was sent; its button leads back to the financing list.
 */
public class FundRequestedActivity extends GsdPortalActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_requested);
    }

    public void onBtnBackClick(View view) {
        finish();
    }
}
