/*
 * Runs a full-screen WebView shell around a single web login page, drawing content behind
 * transparent system bars. onCreate loads the page only if the network check passes; otherwise a
 * dialog closes the activity, and the WebView, listeners and page load are never set up. The
 * measured bar heights are stored in two fields and pushed into the page as CSS padding by
 * injectInsetsToWebView, both when insets change and after every page load. A global layout
 * listener does the same for the on-screen keyboard, padding the page body. Back presses walk the
 * WebView history before asking to exit.
 */
package com.zentetec.zentetec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URISyntaxException;

public class MainActivity extends AppCompatActivity {

    private WebView webview;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * The first page loaded in onCreate; later navigation stays in the same WebView.
     */
    String websiteURL =  "https://app.webportal.example/user/login";

    // Inset values for injection
    private int statusBarPx = 0;
    /**
     * Both stay 0 until the insets listener first runs, so a page that finishes loading before
     * then gets 0px padding.
     */
    private int navBarPx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ✅ Edge-to-edge display — content app ke peeche tak jaata hai
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // ✅ Status bar & Nav bar transparent karo
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Release 8.1 and newer get a transparent navigation bar, and older releases get an opaque
        // black one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_main);

        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);

        // Network check
        if (!CheckNetwork.isInternetAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection available")
                    .setMessage("Please Check you're Mobile data or Wifi network.")
                    .setPositiveButton("Ok", (dialog, which) -> MainActivity.this.finish())
                    .show();
            // Returning here leaves webview null, which the null checks in the other methods allow
            // for.
            return;
        }

        webview = findViewById(R.id.webView);

        // ✅ WebView padding zero karo — app khud insets handle karega
        webview.setPadding(0, 0, 0, 0);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // ✅ Overscroll bounce off
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // ✅ Insets listener — status bar + nav bar height detect karo
        ViewCompat.setOnApplyWindowInsetsListener(webview, (v, windowInsets) -> {
            // Heights arrive in physical pixels; only the top of the status bar and the bottom of
            // the navigation bar are read.
            statusBarPx = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            navBarPx = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

            // ✅ Insets inject karo
            injectInsetsToWebView();

            // CONSUMED stops these insets from reaching child views, so the page's CSS padding is
            // the only spacing for the bars.
            return WindowInsetsCompat.CONSUMED;
        });

        // WebViewClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https stay in the WebView; every other scheme goes to the intent
                // branch.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    // Mail, phone and app intent links go to the app that handles them, as a
                    // browser would open them: no named component or selector.
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        // No app takes this link; the page stays as it is.
                    }
                }
                // Returning true keeps web links inside this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner started by a pull-to-refresh once the reload completes.
                mySwipeRefreshLayout.setRefreshing(false);

                // ✅ Page load hote hi insets inject karo
                injectInsetsToWebView();
            }
        });

        // ✅ Keyboard fix
        setupKeyboardFix();

        // Swipe to refresh
        mySwipeRefreshLayout.setOnRefreshListener(() -> webview.reload());

        webview.loadUrl(websiteURL);
    }

    // ✅ Status bar + Nav bar height pages mein inject karo
    private void injectInsetsToWebView() {
        if (webview == null) return;

        // Density convert karo — px → dp
        float density = getResources().getDisplayMetrics().density;
        // Converts device pixels to CSS pixels, e.g. 72 px at density 3.0 gives 24.
        int statusDp = Math.round(statusBarPx / density);
        int navDp    = Math.round(navBarPx / density);

        // Each new page starts with fresh styles, which is why this script runs again from
        // onPageFinished. Missing elements are skipped, and the bottom bar keeps a base height of
        // 60px plus the inset, e.g. 132 px at density 2.75 gives 48, so height becomes 108px.
        String js =
                "javascript:(function(){" +

                        // Top bar — status bar ke neeche aaye
                        "var topBar = document.querySelector('.top-bar') || " +
                        "             document.querySelector('.top-header');" +
                        "if(topBar){" +
                        "  topBar.style.paddingTop='" + statusDp + "px';" +
                        "  topBar.style.marginTop='0';" +
                        "}" +

                        // Bottom nav — nav bar ke upar aaye
                        "var bottomNav = document.querySelector('.bottom-nav');" +
                        "if(bottomNav){" +
                        "  bottomNav.style.paddingBottom='" + navDp + "px';" +
                        "  bottomNav.style.height=(60+" + navDp + ")+'px';" +
                        "  bottomNav.style.marginBottom='0';" +
                        "}" +

                        // Body ka extra padding hatao
                        "document.body.style.paddingTop='0';" +
                        "document.body.style.marginTop='0';" +

                        "})();";

        // Posting queues the script to run after the current inset or load callback returns.
        webview.post(() -> webview.evaluateJavascript(js, null));
    }

    // Keyboard padding fix
    private void setupKeyboardFix() {
        final View rootView = getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // The difference between the full root height and the visible frame's
                        // bottom also counts the navigation bar when no keyboard is shown.
                        int screenHeight = rootView.getRootView().getHeight();
                        int keyboard = screenHeight - r.bottom;
                        if (webview == null) return;
                        // The 15% threshold separates a keyboard from the bars. On a 2400 px
                        // screen a 132 px navigation bar stays under 360 and clears the padding,
                        // while a visible bottom of 1400 gives 1000, above 360.
                        if (keyboard > screenHeight * 0.15) {
                            // Converts to CSS pixels so the body padding matches the keyboard
                            // height, e.g. 1000 / 2.75 gives 364px.
                            int px = Math.round(
                                    keyboard / getResources().getDisplayMetrics().density);
                            String js = "javascript:document.body.style.paddingBottom='" + px + "px'";
                            webview.post(() -> webview.evaluateJavascript(js, null));
                        } else {
                            // Resetting to an empty string removes the inline padding, so the
                            // page's own stylesheet applies again.
                            webview.post(() -> webview.evaluateJavascript(
                                    "javascript:document.body.style.paddingBottom=''", null));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // History is only used while the WebView has focus; otherwise, or with no history left,
        // the exit dialog appears.
        if (webview != null && webview.isFocused() && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("EXIT")
                .setMessage("Are you sure. You want to close this app?")
                .setPositiveButton("Yes", (dialog, which) -> finish())
                .setNegativeButton("No", null)
                .show();
    }
}
