/*
 * Loads one URL in an off-screen WebView with JavaScript turned on and, when the page finishes,
 * runs the script given to setJs inside it; that script reports back through the object registered
 * as HTMLOUT. runScrapper starts the load and a countdown task. When the countdown ends, a pending
 * resetTimer request starts a fresh countdown; otherwise a page still short of full progress is
 * stopped and marked as timed out. The page-finish handler reads the timeout and interruption
 * flags to choose between reporting a timeout, skipping one finish after stopLoading, or injecting
 * the script. setUrl, setJsInterface and setJs come before runScrapper, since no script is
 * injected until setJs installs the client.
 */
package com.dalnodor.AndroidHeadlessBrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HeadlessBrowser {
    /**
     * Static, so one value serves every instance; it is read only when a countdown begins
     * sleeping, so a change does not shorten a countdown already running.
     */
    private static int mBrowserTimeoutInSeconds = 60;

    private final WebView mBrowser;

    private Context mContext;

    /**
     * WebView progress runs from 0 to 100, so stopping and timing out act only while the page is
     * still loading.
     */
    private static final int BROWSER_PROGRESS_THRESHOLD = 100;

    private String mUrl;

    /**
     * Set by resetTimer and consumed by the next countdown expiry, which then starts another full
     * countdown instead of timing out.
     */
    private boolean mResetTimer;
    /**
     * Set when a countdown expires on an unfinished load; the page-finish handler then reports a
     * timeout instead of running the script.
     */
    private boolean mIsTimeout;
    /**
     * Set by stopLoading and cleared by the first page finish after it, so that finish neither
     * runs the script nor reports a timeout.
     */
    private boolean mIsInterruped;

    @SuppressLint("SetJavaScriptEnabled")
    public HeadlessBrowser(Context context) {
        mContext = context;

        mBrowser = new WebView(context);
        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.getSettings().setSavePassword(false);
        mBrowser.getSettings().setSaveFormData(false);

        mIsTimeout = false;
        mIsInterruped = false;
        mResetTimer = false;
    }

    public void runScrapper() {
        // A timeout of an earlier run does not carry over to this one.
        mIsTimeout = false;
        mBrowser.loadUrl(mUrl);
        // The countdown runs from the moment the load is requested, not from when the page starts
        // arriving.
        startTimer();
    }

    public void stopLoading() {
        if (BROWSER_PROGRESS_THRESHOLD != mBrowser.getProgress()) {
            mIsInterruped = true;
            mBrowser.stopLoading();
        }
    }

    public void processConnectionTimeout() {
        if (BROWSER_PROGRESS_THRESHOLD != mBrowser.getProgress()) {
            mIsTimeout = true;
            mBrowser.stopLoading();
        }
    }

    public static void setBrowserTimoutInSeconds(int timeoutInSeconds) {
        mBrowserTimeoutInSeconds = timeoutInSeconds;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setJsInterface(JavaScriptInterface jsInterface) {
        jsInterface.setHeadlessBrowser(this);
        jsInterface.setContext(mContext);

        // Removing first lets a second call replace the earlier object; the name must match the
        // HTMLOUT calls made by the injected scripts.
        mBrowser.removeJavascriptInterface("HTMLOUT");
        mBrowser.addJavascriptInterface(jsInterface, "HTMLOUT");
    }

    public void setJs(String js) {
        // Each call installs a new client, so the script run on the next page finish is the most
        // recent one given.
        mBrowser.setWebViewClient(new HeadlessBrowserWebViewClient(js));
    }

    public void resetTimer() {
        mResetTimer = true;
    }

    private class HeadlessBrowserWebViewClient extends WebViewClient {
        final String mJavaScript;

        public HeadlessBrowserWebViewClient(String javascript) {
            mJavaScript = javascript;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            // A timeout wins over an interruption. mIsTimeout is cleared when the next run
            // starts, so until then every page finish reports a timeout.
            if (mIsTimeout) {
                view.loadUrl("javascript:HTMLOUT.processTimeout();");
            } else if (mIsInterruped) {
                mIsInterruped = false;
            } else {
                view.loadUrl("javascript:" + mJavaScript);
            }
        }

        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than continuing with the page.
            handler.cancel();
        }
    }

    private class TimoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Seconds are converted to milliseconds; the default of 60 sleeps 60000 ms.
                Thread.sleep(mBrowserTimeoutInSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // onPostExecute runs on the UI thread, where the flags and the WebView are touched.
            // Example: resetTimer called 40 s into a 60 s countdown lets it expire at 60 s, clears
            // the flag and starts another 60 s, so a timeout comes no sooner than 120 s after the
            // load began.
            if (mResetTimer) {
                mResetTimer = false;
                startTimer();
            } else {
                processConnectionTimeout();
            }
        }
    }

    private void startTimer() {
        TimoutTask timoutTask = new TimoutTask();
        timoutTask.execute();
    }
}
