/*
 * Tests the refer-and-earn web page: the URL it loads from the refer server with the user's
 * referral data, the JavaScript bridge registered as Android for sharing a link and claiming a
 * reward, and how the WebViewClient handles load errors and links no app opens. Server data lives
 * in the Firebase database stub, written directly through FirebaseDatabase and read back with
 * stored.
 */
package com.fenvevel.sktechums.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import phone.Phone;

public class ReferJobTest extends AppTestBase {

    private WebView page() {
        return phone.current().findViewById(R.id.webview);
    }

    @Test
    public void thePageUrlCarriesTheReferredUsersAndTheConfiguredReferServer() throws Exception {
        signIn("11800001", "pass1234");
        // the server config names another refer page; the app reads it when it starts again
        FirebaseDatabase.getInstance().getReference("servers").child("referserver").setValue("http://127.0.0.1:8766/refer/config");
        // A new Phone starts the app again, so it reads the changed server entry.
        phone = new Phone().start();
        phone.settle();
        phone.run("tap btn_referandearn");
        // The query carries the referred count, an empty claim and status, and the referred
        // registration numbers each followed by a comma, URL-encoded as %2C.
        assertEquals("http://127.0.0.1:8766/refer/config?referred=2&claimed=&status=&refusers=11800002%2C11800003%2C",
                shadowOf(page()).getLastLoadedUrl());
        ((ReferJsBridge) shadowOf(page()).getJavascriptInterface("Android")).refer("http://127.0.0.1:8766/r/11800001");
        phone.settle();
        Intent share = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser's text ends with the link after " : ".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : http://127.0.0.1:8766/r/11800001"));
    }

    /**
     * Minimal WebResourceRequest for the error callbacks, where only the URL and the main-frame
     * flag vary.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aFailedPictureKeepsThePageAndALinkNoAppOpensIsLeft() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_referandearn");
        WebViewClient client = shadowOf(page()).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-resource such as an image must leave the page in place and show no error.
        client.onReceivedError(page(), request("http://cdn.example/banner.png", false), error);
        assertFalse(shadowOf(page()).wasDestroyCalled());
        assertFalse(phone.show(), phone.show().contains("Oops! Unable to Load"));
        // A failure of the page itself replaces it with the error text, including the description.
        client.onReceivedError(page(), request(shadowOf(page()).getLastLoadedUrl(), true), error);
        assertTrue(phone.show(), phone.show().contains("filenotfoundtext (MaterialTextView): Oops! Unable to Load : net::ERR_NAME_NOT_RESOLVED"));
        // a link with a scheme no installed app handles
        shadowOf((Application) context).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page(), "whatsapp://send?text=hi"));
    }

    @Test
    public void aClaimThroughTheBridgeIsWrittenAndThenMailed() throws Exception {
        signIn("11800002", "diya5678");
        phone.run("tap btn_referandearn");
        // This user referred nobody, so every field after referred=0 is empty.
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("?referred=0&claimed=&status=&refusers="));
        ((ReferJsBridge) shadowOf(page()).getJavascriptInterface("Android")).claim();
        phone.settle();
        assertTrue(phone.show().contains("overlay_yes (MaterialButton): 1. CLAIM"));
        // Confirming writes the claim under refers/ plus the registration number, posts a
        // notification and moves the overlay on to the mail step.
        String claimed = phone.run("tap overlay_yes");
        assertTrue(claimed, claimed.contains("overlay_no (MaterialButton): 2. NOW MAIL US YOUR DETAILS(EMAIL ID)"));
        assertTrue(claimed, claimed.contains("notification: Referral Claim | "));
        Map<?, ?> claim = (Map<?, ?>) stored("refers/11800002");
        assertEquals("true", claim.get("claimed"));
        assertTrue(String.valueOf(claim.get("status")).startsWith("Claim In Progress"));
        phone.run("tap overlay_no");
        Intent mail = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail subject ends with the registration number.
        assertEquals("Reward Claim : ,Reg : 11800002", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
