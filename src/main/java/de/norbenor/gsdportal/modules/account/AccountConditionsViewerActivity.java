/*
 * Shows the account conditions page in a WebView with JavaScript enabled. The page comes from the
 * URL in appManager, is loaded each time the activity starts, and is covered by a progress dialog
 * while it loads. The back button, the up arrow and the back button in the layout all just close
 * the screen.
 */
package de.norbenor.gsdportal.modules.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;

import java.util.Objects;

public class AccountConditionsViewerActivity extends GsdPortalActivityBase {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_condition_viewer);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        refreshView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is set before loadUrl so that onPageStarted and onPageFinished fire for this
        // load. Each onStart replaces the client and loads the page again.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog(getString(R.string.data_loading_msg));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }
        });
        webView.loadUrl(appManager.getConditionsUrl());
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Every item counts as handled; only the up arrow (android.R.id.home) acts, the same way
        // as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    private void refreshView() {

    }

}
