/*
 * Drives the scrape that lists the vehicles registered under a TC, and parses its result.
 * initMoiScrapper must run first to store the context and bridge that getRegisteredVehicles hands
 * to a new HeadlessBrowser, along with the vehicles script. Once the page script returns the table
 * HTML, the caller runs getVehicleRows and then getVehicleList to get one five-string list per
 * vehicle.
 */
package com.dalnodor.uvs.addtc;

import android.content.Context;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.constants.JavaScriptOperations.JsMoi;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Methods to scrap the ministry of interior website and get vehicles from Emirates ID.
 *
 */

public final class AddTcMoiScrapper
{
	/**
	 * Static state shared by all callers; a later initMoiScrapper call replaces the earlier
	 * context and bridge.
	 */
	private static Context mContext;
	private static HeadlessBrowser mHeadlessBrowser;
	private static JavaScriptInterface mJavaScriptInterface;

	private AddTcMoiScrapper() {}

	public static void initMoiScrapper(Context context, JavaScriptInterface javaScriptInterface)
	{
		mContext = context;
		mJavaScriptInterface = javaScriptInterface;
	}

	/**
	 * Returns null until getRegisteredVehicles has run once, and afterwards the browser from the
	 * latest call.
	 */
	public static HeadlessBrowser getHeadlessBrowser()
	{
		return mHeadlessBrowser;
	}

	public static void getRegisteredVehicles()
	{
		String url = getRegisteredVehiclesUrl();

		// Each call builds a new browser; it is stored only after runScrapper has been started.
		HeadlessBrowser headlessBrowser = new HeadlessBrowser(mContext);
		headlessBrowser.setUrl(url);
		headlessBrowser.setJsInterface(mJavaScriptInterface);
		headlessBrowser.setJs(JsMoi.VEHICLES_FROM_TC);
		headlessBrowser.runScrapper();

		mHeadlessBrowser = headlessBrowser;
	}

	/**
	 * Rows are grouped by class, not kept in page order: for page rows A, B, C, D alternating
	 * between the two classes the result is A, C, B, D.
	 */
	public static Elements getVehicleRows(Document doc)
	{
		Elements vehicles = doc.getElementsByClass("gridViewDataRow");
		Elements moreVehicles = doc.getElementsByClass("gridViewAlternative");
		if (moreVehicles.size() > 0)
			vehicles.addAll(moreVehicles);
		return vehicles;
	}

	/**
	 * Each row must hold at least five td cells, or get throws IndexOutOfBoundsException; cells
	 * after the fifth are ignored. No rows gives an empty list.
	 */
	public static ArrayList<ArrayList<String>> getVehicleList(Elements vehicleElements)
	{
		ArrayList<ArrayList<String>> vehiclesList = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < vehicleElements.size(); i++)
		{
			Elements vehicleDetails = vehicleElements.get(i).getElementsByTag("td");
			ArrayList<String> vehicleList = new ArrayList<String>();
			vehicleList.add(vehicleDetails.get(0).text());
			vehicleList.add(vehicleDetails.get(1).text());
			vehicleList.add(vehicleDetails.get(2).text());
			vehicleList.add(vehicleDetails.get(3).text());
			vehicleList.add(vehicleDetails.get(4).text());
			vehiclesList.add(vehicleList);
		}
		return vehiclesList;
	}

	private static String getRegisteredVehiclesUrl()
	{
		return "https://es.adpolice.gov.ae/trafficservices/PublicServices/RegisteredVehicles.aspx?Culture=en";
	}
}
