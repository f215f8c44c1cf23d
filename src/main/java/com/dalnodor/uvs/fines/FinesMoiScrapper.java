/*
 * Keeps in static fields what is needed to scrape a fines page through a HeadlessBrowser.
 * initMoiScrapper stores the context and the JavaScript interface that receives results, and it
 * must be called before getFines, which reads them. Each getFines call builds a new browser for
 * the code's inquiry address, starts it and keeps it as the latest browser for getHeadlessBrowser.
 * Nothing comes back from getFines itself; the injected script reports its results through the
 * interface's methods.
 */
package com.dalnodor.uvs.fines;

import android.content.Context;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.constants.JavaScriptOperations.JsMoi;

public class FinesMoiScrapper {
	// FIELDS
	//////////////////////////////////////////////////////////////////////////
	private static Context mContext;
	/**
	 * Shared by every later getFines call until initMoiScrapper runs again; FinesActiveFragment
	 * passes a new FinesJsInterface on each refresh.
	 */
	private static JavaScriptInterface mJavaScriptInterface;
	private static HeadlessBrowser mHeadlessBrowser;

	private FinesMoiScrapper() {
		// Prevents instantiation
	}	
	 
	// Initialize the MoiScrapper
	public static void initMoiScrapper(Context context, JavaScriptInterface javaScriptInterface) {
		mContext = context;
		mJavaScriptInterface = javaScriptInterface;
	}

	public static HeadlessBrowser getHeadlessBrowser() {
		return mHeadlessBrowser;
	}
	
	public static void getFines(String tcNumber) {
		// Initialize a HeadlessBrowser object with URL, JavaScript interface and JavaScript
		String url = getGeneralFinesUrl(tcNumber);

		HeadlessBrowser headlessBrowser = new HeadlessBrowser(mContext);
		headlessBrowser.setUrl(url);
		headlessBrowser.setJsInterface(mJavaScriptInterface);
		headlessBrowser.setJs(JsMoi.FINES_FROM_TC);
		headlessBrowser.runScrapper();
		// Stored only after runScrapper has been called, so until then getHeadlessBrowser returns
		// the previous browser, or null before the first call.
		mHeadlessBrowser = headlessBrowser;
	}	
	
	// Generate the fines inquiry URL for the given TC number
	private static String getGeneralFinesUrl(String tcNumber) {
		// The TC number is appended as given as the TS query parameter, and the IT and Culture
		// parameters are fixed.
		String trafficSymbol = "TS=" + tcNumber;
		String urlFull = "https://es.adpolice.gov.ae/TrafficServices/FinesPublic/InquiryResult.aspx?" + trafficSymbol + "&IT=TS&Culture=en";
		
		return urlFull;
	}
	
	
}
