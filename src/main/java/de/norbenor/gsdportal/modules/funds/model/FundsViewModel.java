/*
 * Holds the app-wide fund list and the fund the user picked, as one shared instance that
 * FundAdapter reads for its rows. getFunds hands out the live list itself, so callers fill or
 * change it in place. reset empties the list and clears the selection. The two HTML getters read
 * the selected fund's applicant or co-applicant and build a three-line address block. They return
 * an empty string when the fund, its self_info or that applicant is null.
 */
package de.norbenor.gsdportal.modules.funds.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.funds.vo.Applicant;
import de.norbenor.gsdportal.modules.funds.vo.Fund;

import java.util.ArrayList;

public class FundsViewModel implements IGsdViewModel {
    private static final FundsViewModel ourInstance = new FundsViewModel();
    private final ArrayList<Fund> funds = new ArrayList<>();
    private Fund selectedFund;

    public static FundsViewModel getInstance() {
        return ourInstance;
    }

    private FundsViewModel() {
    }

    public Fund getSelectedFund() {
        return selectedFund;
    }

    public void setSelectedFund(Fund selectedFund) {
        this.selectedFund = selectedFund;
    }

    /**
     * Returns the same list object every time, and FundAdapter counts and indexes it directly.
     */
    public ArrayList<Fund> getFunds() {
        return funds;
    }

    @Override
    public void reset(){
        this.selectedFund = null;
        this.funds.clear();
    }

    public String getApplicantDataAsHTML() {
        if(selectedFund != null && selectedFund.self_info != null && selectedFund.self_info.applicant_data != null) {
            Applicant applicant = selectedFund.self_info.applicant_data;
            return getApplicantDataByApplicantAsHTML(applicant);
        }

        return "";
    }

    public String getCoApplicantDataAsHTML() {
        if(selectedFund != null && selectedFund.self_info != null && selectedFund.self_info.co_applicant_data != null) {
            Applicant coApplicant = selectedFund.self_info.co_applicant_data;
            return getApplicantDataByApplicantAsHTML(coApplicant);
        }

        return "";
    }

    /**
     * Joins the name, street and town lines with <br>. For example, forename "A", surname "B",
     * street "Main St", housenumber "5", zip "12345" and city "C" give "A B<br>Main St 5<br>12345
     * C". A null applicant gives "".
     */
    private String getApplicantDataByApplicantAsHTML(Applicant applicant) {
        StringBuilder html = new StringBuilder();

        if(applicant != null) {
            html.append(applicant.forename).append(" ").append(applicant.surname).append("<br>");
            html.append(applicant.street).append(" ").append(applicant.housenumber).append("<br>");
            html.append(applicant.zip).append(" ").append(applicant.city);
        }

        return html.toString();
    }
}
