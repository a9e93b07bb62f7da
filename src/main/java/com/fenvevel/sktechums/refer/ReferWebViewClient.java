/*
 * Tracks page loads of the refer WebView. The loading indicator shows when a page starts and hides
 * when it finishes or the main page fails. On such a failure the WebView is destroyed and an error
 * panel shows the reason. Taps on http or https links to the listed domains or their subdomains
 * stay in the WebView, and all other links go to an external app.
 */
package com.fenvevel.sktechums.refer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

public final class ReferWebViewClient extends WebViewClient {

    private Activity activity;
    private AVLoadingIndicatorView avi;
    LinearLayout filenotfound;
    TextView filenotfoundtext;
    public ReferWebViewClient(Activity activity, AVLoadingIndicatorView avi,LinearLayout filenotfound,TextView filenotfoundtext) {
        this.activity = activity;
        this.avi = avi;
        this.filenotfound = filenotfound;
        this.filenotfoundtext = filenotfoundtext;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        avi.hide();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        avi.show();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view,request,error);
        // a failed image or script leaves the loaded page as it is
        if (!request.isForMainFrame())
            return;
        String errorMsg = error.toString();
        // Above API level 23 the error's plain description replaces the error object's toString.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            errorMsg = error.getDescription().toString();
        }
        avi.hide();
        // After destroy this WebView cannot load again; the sync menu's recreate builds a new one.
        view.destroy();
        filenotfound.setVisibility(View.VISIBLE);
        filenotfoundtext.setText("Oops! Unable to Load :\n"+errorMsg);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme != null && host != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            // Lowercasing makes the domain checks ignore case.
            host = host.toLowerCase(Locale.ROOT);
            if (hostMatches(host, "devstudio.example"))
                return false;
            if (hostMatches(host, "portal.devstudio.example"))
                return false;
            if (hostMatches(host, "portal.freehost.example"))
                return false;
        }
        // Other schemes, such as mailto or tel, and web links to other hosts are handed to the
        // system; returning true keeps the WebView on its current page.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            // no installed app handles this link; the page stays as it is
        }
        return true;
    }

    private static boolean hostMatches(String host, String domain) {
        // The dot prefix means a subdomain such as a.domain matches, while a lookalike host such
        // as xdomain does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
