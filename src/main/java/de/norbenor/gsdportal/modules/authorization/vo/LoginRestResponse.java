/*
 * Holds a login reply: the access token and the logged-in user.
 */
package de.norbenor.gsdportal.modules.authorization.vo;

import de.norbenor.core.vo.RestResponseBase;

public class LoginRestResponse extends RestResponseBase {
    public String access_token = "";
    public LoggedInUser user;

    public String getToken() {
        return "Bearer " + access_token;
    }
    public LoggedInUser getLoginUser() {
        return user;
    }
    public boolean hasAccessToken() {
        // Tokens of ten characters or fewer, including the empty default, count as missing.
        return access_token != null && access_token.length() > 10;
    }

}
