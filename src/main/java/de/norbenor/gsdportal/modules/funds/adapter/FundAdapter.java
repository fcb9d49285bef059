/*
 * Shows each fund of the shared FundsViewModel list as a row with its loan amount as currency and
 * the applicant's name. The adapter's own ArrayAdapter storage stays empty. Both getCount and
 * getView read FundsViewModel.getInstance().getFunds(), so the rows follow whatever that list
 * holds once the adapter is told its data changed.
 */
package de.norbenor.gsdportal.modules.funds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.funds.vo.Applicant;
import de.norbenor.gsdportal.modules.funds.vo.Fund;

public class FundAdapter extends ArrayAdapter<Fund> {
    FundsViewModel fundsVM = FundsViewModel.getInstance();

    public FundAdapter(Context context) {
        // Resource 0 is never inflated, since getView inflates li_elem_fund itself.
        super(context, 0);
    }

    @Override
    public int getCount() {
        return fundsVM.getFunds().size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Fund item = fundsVM.getFunds().get(position);

        if (view == null) {
            // A recycled row is reused as it is, and only a missing one is inflated. It is not
            // attached to parent, so the list can add it.
            view = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_fund, parent, false);
        }

        TextView tvLoanAmount = view.findViewById(R.id.tv_loan_amount);
        TextView tvApplicant = view.findViewById(R.id.tv_applicant);

        // loan_amount is parsed as a double, so it has to hold a numeric string before it is
        // formatted as currency.
        if(item != null) {
            // Set values to UI
            ViewHelper.setTextViewValue(NumberUtil.getCurrencyToString(Double.parseDouble(item.loan_amount), 0), tvLoanAmount);

            // Set data from "self_info" only in case it's set
            if(item.self_info != null && item.self_info.applicant_data != null){
                Applicant applicant = item.self_info.applicant_data;
                ViewHelper.setTextViewValue(applicant.forename + " " + applicant.surname, tvApplicant);
            } else {
                // Clearing the name keeps a recycled row from showing the previous fund's
                // applicant.
                ViewHelper.setTextViewValue("", tvApplicant);
            }
        }

        return view;
    }
}
