/*
 * Shows a bank payment page for the StartPayment passed in the intent, either in a WebView or in
 * an external browser, and passes the outcome to its caller through setResult and finish. onCreate
 * reads the extras and configures the WebView. onStart loads the page once; the
 * BankPageRequestMethod and BuiltInWebview config values choose between the bank URL and an HTML
 * redirection page. BankWebViewClient keeps navigation inside the WebView, shows the current URL,
 * and cancels on SSL errors. It also hands intent: links to a matching browsable activity, whose
 * result passes straight back through onActivityResult, as the browser's does.
 */
package com.valdelix.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelix.models.StartPayment;
import com.valdelix.models.ConfigValue;
import com.fahalang.mobilebank.R;

import app.loan.core.AppLogger;
import app.loan.core.ConfigStore;
import app.loan.core.DialogHelper;

import java.net.URISyntaxException;

public class ShetabActivity extends BaseActivity {
    public static final String TAG = ShetabActivity.class.getSimpleName();

    /**
     * When true, the activity only relays its intent back as result 1 and finishes during
     * onCreate.
     */
    private boolean launchedFromBrowser;
    /**
     * Set once a page load or browser launch starts without error, so later onStart calls, such as
     * after returning from the browser, don't reload.
     */
    private boolean pageLoaded;
    private StartPayment startPayment;

    private WebView webView;
    private TextView urlText;
    private ProgressBar progressBar;

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        urlText = findViewById(R.id.text_view);
        progressBar = findViewById(R.id.progress_bar);

        webView.getSettings().setJavaScriptEnabled(true);

        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new BankWebViewClient());
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }

                // The bar is hidden at 100 and is not made visible again for later pages.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Mixed-Content ( http resources on https pages) is never loaded
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * With no extras, startPayment stays null; its use in onStart then throws, is caught there,
     * and shows a toast.
     */
    void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.startPayment = (StartPayment) extras.getSerializable("start_payment");
            this.launchedFromBrowser = extras.getBoolean("launched_from_browser");
            if (this.launchedFromBrowser) {
                // Returns result code 1 with the original intent as data. The rest of onCreate
                // still runs, but after finish() inside onCreate the platform skips onStart and
                // goes to onDestroy.
                setResult(1, getIntent());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shetab);
        readIntentExtras();

        initWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prevent the page to be loaded again
        if (pageLoaded) {
            return;
        }
        try {
            ConfigValue requestMethodConfig = ConfigStore.getConfig("BankPageRequestMethod");
            ConfigValue builtInWebviewConfig = ConfigStore.getConfig("BuiltInWebview");
            // Method "get" with BuiltInWebview "1" loads the bank URL in the WebView; "get" with
            // another BuiltInWebview value opens it externally with request code 1. Any other
            // method, or a missing method config, renders the redirection HTML. A missing
            // BuiltInWebview config throws and is caught below.
            if ((requestMethodConfig != null) && requestMethodConfig.getValue().equals("get")) {
                if (builtInWebviewConfig.getValue().equals("1")) {
                    webView.loadUrl(startPayment.getBankUrl());
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(startPayment.getBankUrl()));
                    startActivityForResult(browserIntent, 1);
                }
            } else {
                String dynamicRedirectionPage = startPayment.getDynamicRedirectionPage();
                webView.loadData(dynamicRedirectionPage, "text/html", "UTF-8");
            }
            // Reached only when nothing threw, so a failed attempt is tried again on the next
            // onStart.
            pageLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showToast(this, "خطا در ارسال اطلاعات به درگاه بانک", false);
        }
    }

    private class BankWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url.startsWith("intent:")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // A web page may only open browsable activities, never a named component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // The WebView cannot display intent: URLs, so loading stops before the
                        // handoff.
                        view.stopLoading();
                        PackageManager packageManager = context.getPackageManager();
                        // MATCH_DEFAULT_ONLY limits the match to activities with CATEGORY_DEFAULT,
                        // the set an implicit startActivity can launch.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            ShetabActivity.this.startActivityForResult(intent, 620);
                        } else {
                            DialogHelper.showToast(ShetabActivity.this.getApplicationContext(), "No Activity Found", false);
                            // With no handler, the payment screen closes without setting a result
                            // here.
                            ShetabActivity.this.finish();
                        }
                    }
                } catch (URISyntaxException e) {
                    // not an intent uri
                    AppLogger.error(TAG, "Can't resolve intent://");
                }
            } else {
                ShetabActivity.this.urlText.setText(url);
            }
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            AppLogger.error(TAG, "WebView received error: " + description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops the load instead of proceeding past a certificate error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.info(ShetabActivity.TAG, "WebView is redirecting to " + url);
            webView.loadUrl(url);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            // The newer overload forwards to the String version, so both paths behave the same.
            return shouldOverrideUrlLoading(ShetabActivity.this.webView, url.toString());
        }
    }
}
