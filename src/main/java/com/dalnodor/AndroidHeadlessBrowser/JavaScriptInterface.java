/*
 * Receives calls from scripts running in the headless browser's page and shows each HTML result,
 * error or timeout as a long toast. HeadlessBrowser.setJsInterface fills in the browser and the
 * context before the page loads. Only methods marked @JavascriptInterface can be called from the
 * page.
 */
package com.dalnodor.AndroidHeadlessBrowser;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptInterface {
    HeadlessBrowser mHeadlessBrowser;
    Context mContext;

    public void setHeadlessBrowser(HeadlessBrowser headlessBrowser) {
        mHeadlessBrowser = headlessBrowser;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void processHtml(String html) {
        Toast.makeText(mContext, html, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void processError() {
        Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void processError(String errorMessage) {
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void processTimeout() {
        Toast.makeText(mContext, "Timeout", Toast.LENGTH_LONG).show();
    }
}
