package de.norbenor.gsdportal.modules.account.service;

import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.Log;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.vo.CheckRestResponse;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.account.vo.AccountCreatedRestResponse;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

import java.util.Map;

/**
 * ServiceManagerAccount
 * ServiceFacade to work with Account-Services like
 * Creating account handling account credentials
 *
 */
public class ServiceManagerAccount {

    private static final ServiceManagerAccount ourInstance = new ServiceManagerAccount();

    protected AppManager appManager;
    public static ServiceManagerAccount getInstance() {
        return ourInstance;
    }

    private ServiceManagerAccount() {
        this.appManager = AppManager.getInstance();
    }

    /**
     * Creates Account with specific service class
     *
     * @param userAccount
     * @return AccountCreatedRestResponse
     */
    public AccountCreatedRestResponse createAccount(UserAccount userAccount){
        CreateAccountService service = new CreateAccountService();
        service.setUserAccount(userAccount);
        return service.execute(AccountCreatedRestResponse.class);
    }

    /**
     * Changes user password with specific service
     *
     * @param username
     * @Param oldPassword
     * @Param password
     * @Param password confirmation
     */
    public RestResponseBase changePassword(String username, String oldPassword, String password, String passwordConfirmation){
        ChangePasswordService service = new ChangePasswordService();
        service.setData(username, oldPassword, password, passwordConfirmation);
        return service.execute(RestResponseBase.class);
    }

    /**
     * Saves the personal data of the logged-in user with specific service
     *
     * @param userAccount
     * @return LoginRestResponse with the updated user
     */
    public LoginRestResponse updateAccount(UserAccount userAccount){
        UpdateAccountService service = new UpdateAccountService();
        service.setUserAccount(userAccount);
        return service.execute(LoginRestResponse.class);
    }

    /**
     * checks if username is already in use
     *
     * @Param username
     * @return CheckRestResponse
     */
    public CheckRestResponse checkUsername(String username){
        CheckUsernameService service = new CheckUsernameService();
        service.setData(username);
        return service.execute(CheckRestResponse.class);
    }

    /**
     * Save user credentials
     * stores username and password with encoded keys and values
     */
    public void storeCredentials(SharedPreferences sharedPref, String username, String password) {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(Base64Util.encrypt("username"), Base64Util.encrypt(username));
            editor.putString(Base64Util.encrypt("password"), Base64Util.encrypt(password));
            editor.apply();
        }catch (Exception ex){
            Log.e("ERROR:", "Credentials Write to Prefs");
        }
    }


    /**
     * Load user credentials
     * returns Map with stored custCreds as username and password
     *
     * @return Map<String, String>
     */
    public Map<String, String> getStoredCredentials(SharedPreferences sharedPref) {
        Map<String, String> custCreds = new ArrayMap<>();
        try {
            custCreds.put("username", sharedPref.getString(Base64Util.encrypt("username"), ""));
            custCreds.put("password", sharedPref.getString(Base64Util.encrypt("password"), ""));
        }catch (Exception ex){
            Log.e("ERROR:", "Credentials Read from Prefs");
        }
        return custCreds;
    }
}
