package de.norbenor.gsdportal;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.FutureTask;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.service.ServiceTaskBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.modules.authorization.LoginActivity;

/**
 * Base of every screen: validation, dialogs, and the REST state that worker threads set
 * and the UI thread reads.
 */
public class GsdPortalActivityBase extends AppCompatActivity {

    private static final int CONNECT_TIMEOUT_MS = 3000;

    protected AppManager appManager = AppManager.getInstance();

    protected boolean isValid = true;
    protected StringBuilder validateErrorMsg = new StringBuilder();

    protected boolean isSavingData;
    protected boolean isLoadingData;
    protected boolean isDeletingData;
    protected boolean isUploadingData;
    protected boolean isDataDeleted;

    public GsdServiceBase restService;

    private volatile RestResponseBase restResponse;
    private volatile boolean isServiceHadErrors;
    private final StringBuilder restErrorMsg = new StringBuilder();

    private ProgressDialog progressDialog;

    private final ServiceTaskBase<RestResponseBase> serviceTask = new ServiceTaskBase<RestResponseBase>() {
        @Override
        protected RestResponseBase doInBackground(String... strings) {
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.appManager.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        this.hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Starts a check: the screens lower isValid and add their texts to validateErrorMsg.
     */
    public boolean validate() {
        this.isValid = true;
        this.validateErrorMsg = new StringBuilder();
        return this.isValid;
    }

    /**
     * Shows the (HTML) text with an OK button; an empty text says a value is missing.
     */
    public void showSimpleAlert(String text) {
        String message = text == null || text.isEmpty() ? this.getString(R.string.missing_value) : text;
        if (message.startsWith("<br>")) {
            message = message.substring(4);
        }

        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(this.getText(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showProgressDialog(String text) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.setMessage(text);
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    public void setRestResponse(RestResponseBase restResponse) {
        this.restResponse = restResponse;
    }

    public RestResponseBase getRestResponse() {
        return this.restResponse;
    }

    /**
     * @return true if there is a successful response and no service error
     */
    public boolean isRestResponseSuccess() {
        RestResponseBase response = this.restResponse;
        return response != null && response.success && !this.isServiceHadErrors;
    }

    public void setServiceHadErrors(boolean isServiceHadErrors) {
        this.isServiceHadErrors = isServiceHadErrors;
    }

    /**
     * @param isNewLine true to start a new line if the text is not empty
     * @return the error text being collected for showServiceHadErrors
     */
    public StringBuilder getRestErrorMsg(boolean isNewLine) {
        if (isNewLine && this.restErrorMsg.length() > 0) {
            this.restErrorMsg.append("<br>");
        }
        return this.restErrorMsg;
    }

    public void showServiceHadErrors() {
        this.showServiceHadErrors(true);
    }

    /**
     * Shows the collected error text (and, if asked, the response's error) and clears it.
     * A response with HTTP 401 / 402 leads to the login screen instead.
     */
    public void showServiceHadErrors(boolean isWithResponseError) {
        RestResponseBase response = this.restResponse;

        if (response != null && !(this instanceof LoginActivity)) {
            if (response.status == 401) {
                this.startLoginActivity(GsdIntentAction.TokenInvalid);
                return;
            } else if (response.status == 402) {
                this.startLoginActivity(GsdIntentAction.LicenceExpired);
                return;
            }
        }

        StringBuilder message = new StringBuilder(this.restErrorMsg);
        if (isWithResponseError && response != null && response.error != null && !response.error.isEmpty()) {
            if (message.length() > 0) {
                message.append("<br>");
            }
            message.append(response.error);
        }
        if (message.length() == 0) {
            message.append(this.getString(R.string.error_service_msg));
        }

        this.restErrorMsg.setLength(0);
        this.showSimpleAlert(message.toString());
    }

    /**
     * Starts a request: clears the REST state and checks that the backend host accepts a
     * connection. If not, the service error is recorded with a message. Sends no request.
     */
    public boolean isServiceAvailable(String domain) {
        this.restResponse = null;
        this.isServiceHadErrors = false;
        this.restErrorMsg.setLength(0);

        boolean isAvailable = false;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // no network on the UI thread
                FutureTask<Boolean> check = new FutureTask<>(() -> this.connectToHost(domain));
                new Thread(check).start();
                isAvailable = check.get();
            } else {
                isAvailable = this.connectToHost(domain);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAvailable) {
            this.setServiceHadErrors(true);
            this.getRestErrorMsg(true).append(this.getString(R.string.error_service_not_available_msg));
        }
        return isAvailable;
    }

    private boolean connectToHost(String domain) throws IOException {
        URI endpoint = URI.create(this.appManager.getRestApiEndpoint());
        int port = endpoint.getPort();
        if (port < 0) {
            port = "https".equals(endpoint.getScheme()) ? 443 : 80;
        }

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(domain, port), CONNECT_TIMEOUT_MS);
            return true;
        }
    }

    /**
     * @return true if restService got an HTTP answer below 500 (as ServiceTaskBase decides)
     */
    public boolean isServiceConnected() {
        this.serviceTask.restService = this.restService;
        boolean isConnected = this.serviceTask.isServiceConnected();
        this.setServiceHadErrors(this.serviceTask.isServiceHadErrors());
        return isConnected;
    }

    /**
     * Parses the service response (or its error body) into the given class with ServiceTaskBase.
     */
    public <T> void setRestServiceResponse(GsdServiceBase restService, Class<T> responseClass) {
        this.serviceTask.setRestServiceResponse(restService, responseClass);
        this.setRestResponse(this.serviceTask.getRestResponse());
        this.setServiceHadErrors(this.serviceTask.isServiceHadErrors());
    }

    /**
     * @param isShowErrors true to show the errors if there are any
     * @return true if the service had no errors
     */
    public boolean isServiceSuccess(boolean isShowErrors) {
        if (this.isServiceHadErrors && isShowErrors) {
            this.showServiceHadErrors(true);
        }
        return !this.isServiceHadErrors;
    }

    /**
     * @return the intent extra "action", else GsdIntentAction.None
     */
    public GsdIntentAction getIntentAction() {
        Serializable action = this.getIntent() != null ? this.getIntent().getSerializableExtra("action") : null;
        return action instanceof GsdIntentAction ? (GsdIntentAction) action : GsdIntentAction.None;
    }

    public void finishAndStartLoginActivity() {
        this.startLoginActivity(null);
    }

    private void startLoginActivity(GsdIntentAction action) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (action != null) {
            intent.putExtra("action", action);
        }
        this.startActivity(intent);
        this.finish();
    }

    /**
     * @return true if logged in; otherwise the login screen opens with TokenInvalid
     */
    public boolean isActivityAllowed() {
        if (this.appManager.isLoggedIn()) {
            return true;
        }
        this.startLoginActivity(GsdIntentAction.TokenInvalid);
        return false;
    }

    public void openInBrowser(String url) {
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }
}
