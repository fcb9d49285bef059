/*
 * Eagerly created singleton that exposes the login and forgot-password calls. Each call builds a
 * new service, passes in its input and runs execute with the expected response class, so no
 * request data is kept between calls.
 */
package de.norbenor.gsdportal.modules.authorization.service;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;

public class ServiceManagerAuthorization {

    private static final ServiceManagerAuthorization ourInstance = new ServiceManagerAuthorization();
    protected AppManager appManager = AppManager.getInstance();

    public static ServiceManagerAuthorization getInstance() {
        return ourInstance;
    }

    private ServiceManagerAuthorization() {
    }

    public LoginRestResponse login(String username, String password) {
        LoginService service = new LoginService();
        service.setCredentials(username, password);
        // Returns the parsed response; LoginActivity calls this from a worker thread, not from the
        // UI thread.
        return service.execute(LoginRestResponse.class);
    }

    public RestResponseBase forgotPassword(String username, String email) {
        PasswordForgotService service = new PasswordForgotService();
        service.setData(username, email);
        return service.execute(RestResponseBase.class);
    }
}
