/*
 * Holds the process-wide session and settings behind an eagerly created singleton. init must run
 * before any settings getter, since they read string resources through the stored context. The
 * session lives in loginData, set by setupLoginData and cleared by reset, which also resets the
 * listed view model singletons. isLoggedIn and the token and user getters go through loginData and
 * return false or null once it is missing or has no access token. loginData and the checkout flag
 * are volatile so a change made on one thread is seen by the others.
 */
package de.norbenor.gsdportal;

import android.content.Context;

import java.net.URI;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.api.AppMode;
import de.norbenor.gsdportal.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.addresses.model.GvTypeHelperViewModel;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.authorization.vo.LoggedInUser;
import de.norbenor.gsdportal.modules.authorization.vo.LoginRestResponse;
import de.norbenor.gsdportal.modules.funds.model.FundsViewModel;
import de.norbenor.gsdportal.modules.payments.model.PaymentsViewModel;
import de.norbenor.gsdportal.modules.properties.model.PropertiesViewModel;
import de.norbenor.gsdportal.modules.shop.model.ShopViewModel;

/**
 * Holds the session (token, logged-in user, checkout flag) and reads the app's settings
 * from the resources (res/values/settings.xml).
 */
public class AppManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AppManager ourInstance = new AppManager();

    private Context context;
    private volatile LoginRestResponse loginData;
    private volatile boolean isCheckoutProcessActive;

    public static AppManager getInstance() {
        return ourInstance;
    }

    private AppManager() {
    }

    /**
     * Gives the manager the application context it reads the settings from.
     */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * Ends the session and resets every view model.
     */
    public void reset() {
        this.loginData = null;
        this.isCheckoutProcessActive = false;

        // Each view model is reset in this order.
        IGsdViewModel[] viewModels = {
                AccountCheckoutViewModel.getInstance(),
                AddressesViewModel.getInstance(),
                GvTypeHelperViewModel.getInstance(),
                AttachmentsViewModel.getInstance(),
                FundsViewModel.getInstance(),
                PaymentsViewModel.getInstance(),
                PropertiesViewModel.getInstance(),
                ShopViewModel.getInstance()
        };
        for (IGsdViewModel viewModel : viewModels) {
            viewModel.reset();
        }
    }

    public void setupLoginData(LoginRestResponse loginData) {
        this.loginData = loginData;
    }

    public boolean isLoggedIn() {
        // Read once into a local, so the null check and hasAccessToken see the same object even if
        // reset runs meanwhile.
        LoginRestResponse data = this.loginData;
        return data != null && data.hasAccessToken();
    }

    /**
     * @return the value of the Authorization header, null without a session
     */
    public String getBackendApiAccessToken() {
        return this.isLoggedIn() ? this.loginData.getToken() : null;
    }

    public LoggedInUser getLoggedInUser() {
        return this.isLoggedIn() ? this.loginData.getLoginUser() : null;
    }

    public void setLoggedInUser(LoggedInUser user) {
        // Only valid during a session; with loginData null this throws NullPointerException.
        this.loginData.user = user;
    }

    public boolean isCheckoutProcessActive() {
        return this.isCheckoutProcessActive;
    }

    public void setCheckoutProcessActive(boolean isCheckoutProcessActive) {
        this.isCheckoutProcessActive = isCheckoutProcessActive;
    }

    /**
     * @return the backend endpoint, ending in "/"
     */
    public String getRestApiEndpoint() {
        return this.context.getString(R.string.rest_api_endpoint);
    }

    /**
     * @return the host of the backend endpoint
     */
    public String getApiDomainName() {
        // Returns only the host, without scheme, port or path; URI.create throws
        // IllegalArgumentException for text it cannot parse.
        return URI.create(this.getRestApiEndpoint()).getHost();
    }

    public String getConditionsUrl() {
        return this.context.getString(R.string.conditions_url);
    }

    public String getAppPlayStoreURL() {
        return this.context.getString(R.string.app_store_url);
    }

    public AppMode getAppMode() {
        // The resource must name an AppMode constant exactly, e.g. "TEST"; any other text makes
        // valueOf throw IllegalArgumentException.
        return AppMode.valueOf(this.context.getString(R.string.app_mode));
    }

    public String getBuildTypeLabel() {
        switch (this.getAppMode()) {
            case DEBUG:
                return this.context.getString(R.string.app_mode_label_debug);
            case TEST:
                return this.context.getString(R.string.app_mode_label_test);
            // Any mode other than DEBUG and TEST gets the live label.
            default:
                return this.context.getString(R.string.app_mode_label_live);
        }
    }

    /**
     * The backend sends no version number, so there is never a newer one to offer.
     */
    public boolean isNewVersionAvailable() {
        return false;
    }
}
