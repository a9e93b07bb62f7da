/*
 * Gives JavaScript in the refer WebView, where ReferMain registers it under the name Android,
 * three calls: a short toast, sharing a link through MainActivity.shareit with the loading
 * indicator, and opening ReferMain's claim dialog with a fixed message.
 */
package com.fenvevel.sktechums.refer;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.fenvevel.sktechums.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

public final class ReferJsBridge {
    Context mContext;
    AVLoadingIndicatorView avi;

    public ReferJsBridge(Context context,AVLoadingIndicatorView avi) {
        this.mContext = context;
        this.avi = avi;
    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void refer(String url) {
        MainActivity.shareit(mContext,avi,url);
    }

    @JavascriptInterface
    public void claim() {
        ReferMain.showClaimDialog(mContext,"You did it. Now one last step , tap the button below and then mail us your details like email id and contact number and within 48hrs you will get your reward.  ");
    }
}
