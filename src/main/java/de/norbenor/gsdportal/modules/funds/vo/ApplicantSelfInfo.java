/*
 * Groups a fund's applicant and co-applicant, both starting as empty Applicants.
 */
package de.norbenor.gsdportal.modules.funds.vo;

import de.norbenor.core.vo.VoBase;

public class ApplicantSelfInfo extends VoBase {
    public int fund_id = 0;
    public Applicant applicant_data = new Applicant();
    public Applicant co_applicant_data = new Applicant();
}
