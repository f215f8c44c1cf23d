/*
 * Fetches a fine-search page over HTTP, parses its result table with jsoup, and turns each row
 * into a seven-string record that is kept only when its plate matches a stored vehicle.
 * getDubaiFines drives the path: document, then table rows, then raw cell lists, then reordered
 * and normalized records, returning null rather than a list when either request fails. The two
 * requests must run in order, because the second is sent with the first one's response and
 * cookies. fineArrayListToMapList depends on the normalized column order to key each record.
 */
package com.dalnodor.uvs.fines;

import android.content.Context;

import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.task.TaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FinesRtaScrapper {
	
	private FinesRtaScrapper() {
		
	}
	
	/**
	 * Returns null when a connection fails, and an empty list when rows exist but none match a
	 * stored vehicle.
	 */
	public static ArrayList<ArrayList<String>> getDubaiFines(String tcNoString, Context appContext) {
		ArrayList<ArrayList<String>> list;
		Document doc = getDubaiFinesDocument(tcNoString);
		
		if (doc == null)
			list = null;
		else {
			Elements fines = getDubaiFineRecords(doc);
			list = getDubaiFineDetailsList(fines, appContext);
		}
		
		return list;
	}

	private static Elements getDubaiFineRecords(Document doc) {
		// Assumes the page has at least one element of class "srchrsult"; its first row is removed
		// so that it is not parsed as a fine.
		Elements fines = doc.getElementsByClass("srchrsult").get(0).getElementsByTag("tr");
    	fines.remove(0);
    	return fines;
	}

	private static ArrayList<ArrayList<String>> getDubaiFineDetailsList(Elements fines, Context appContext) {
		ArrayList<ArrayList<String>> finesList = new ArrayList<ArrayList<String>>();
    	
    	for (int i = 0; i < fines.size(); i ++) {
    		Elements fineDetails = fines.get(i).getElementsByTag("td");
    		ArrayList<String> fineDetailsList = new ArrayList<String>();
    		// Raw index 0 is always the fixed lock status; the loop skips the first and last td,
    		// so a 9-cell row gives cells 1 to 7 and an 8-entry list.
    		fineDetailsList.add(getDubaiFineLockStatus());
    		for (int j = 1; j < fineDetails.size() - 1; j ++)
    			fineDetailsList.add(fineDetails.get(j).text());
    		finesList.add(fineDetailsList);
    	}
    	
    	ArrayList<ArrayList<String>> normalizedFinesList = normalizeDubaiFinesList(finesList, appContext);
    	
    	return normalizedFinesList;
	}

	private static ArrayList<ArrayList<String>> normalizeDubaiFinesList(ArrayList<ArrayList<String>> finesList,
			Context appContext) {
		ArrayList<ArrayList<String>> normalizedFinesList = new ArrayList<ArrayList<String>>();
		
		for (int i = 0; i < finesList.size(); i++) {
			ArrayList<String> normalizedFineDetails = new ArrayList<String>();
			
			// Output order is lock status, fine number (raw 6), date (1), source (2), cost (4),
			// black points (5), plate (3), so each raw list needs at least 7 entries, meaning rows
			// of at least 8 td cells.
			String lockStatus = finesList.get(i).get(0);
			normalizedFineDetails.add(lockStatus);
			
			String fineNumber = finesList.get(i).get(6);
			normalizedFineDetails.add(fineNumber);
			
			String date = finesList.get(i).get(1);
			String normalizedDate = normalizeDubaiFineDate(date);
			normalizedFineDetails.add(normalizedDate);
			
			String source = finesList.get(i).get(2);
			normalizedFineDetails.add(source);
			
			String fineCost = finesList.get(i).get(4);
			normalizedFineDetails.add(fineCost);
			
			String blackPoints = finesList.get(i).get(5);
			normalizedFineDetails.add(blackPoints);
			
			String plateNo = finesList.get(i).get(3);
			String normalizedPlateNo = normalizeDubaiPlateNo(plateNo);
			normalizedFineDetails.add(normalizedPlateNo);
			
			// The lookup uses the normalized plate, so this normalization must produce the same
			// form that is stored for vehicles.
			boolean vehicleExists = DbOperations.vehicleExists(appContext, normalizedPlateNo);
			
			if (vehicleExists)
				normalizedFinesList.add(normalizedFineDetails);
		}
		
		return normalizedFinesList; 
	}

	private static String getDubaiFineLockStatus() {
		return "n";
	}

	public static Document getDubaiFinesDocument(String tcNoString) {
    	// The default URL can be overridden with the uvs.rta.url system property.
    	final String rtaUrl = System.getProperty("uvs.rta.url", "https://traffic.rta.ae/trfesrv/public_resources/ffu/fines-payment.do");
    	final String queryString = "actionParam=doSearch&searchMethod=3";
    	
    	// The first request carries no data; its response and cookies are passed into the search
    	// request.
    	final Connection.Response initialResponse = TaskHelper.attemptConnection(rtaUrl, null, null, null);
    	
    	if (initialResponse == null)
    		return null;
    	
    	Map<String, String> dataFields = getDubaiDataFields(tcNoString);
    	final Connection.Response finalResponse = TaskHelper.attemptConnection(rtaUrl + "?" + queryString, initialResponse, dataFields, initialResponse.cookies());
    	
    	if (finalResponse == null)
    		return null;
    	
    	return TaskHelper.getDocument(finalResponse);
	}
	
	private static Map<String, String> getDubaiDataFields(String tcNoString) {
		Map<String, String> dataFields = new HashMap<String, String>();
		
		dataFields.put("isPlCListDisbaled", "false");
		dataFields.put("paymentType", "");
		dataFields.put("q", "");
		dataFields.put("searchCriteria", "");
		dataFields.put("searchMethod", "3");
		dataFields.put("searchType", "3");
		dataFields.put("selectedCircularIds", "");
		dataFields.put("selectedLocalIds", "");
		dataFields.put("selectedTicketIds", "");
		dataFields.put("totalAmountOfFines", "");
		dataFields.put("totalNoOfFine", "");
		dataFields.put("trafficFileNo", tcNoString);
		
		return dataFields;
	}
	
	/**
	 * Keys follow the normalized order from normalizeDubaiFinesList, e.g. index 1 becomes
	 * fine_number and index 6 becomes plate_number.
	 */
	public static ArrayList<Map<String, String>> fineArrayListToMapList(ArrayList<ArrayList<String>> finesList) {
		ArrayList<Map<String, String>> fines = new ArrayList<Map<String, String>>();
		for (int i = 0; i < finesList.size(); i ++) {
			ArrayList<String> fine = finesList.get(i);
			Map<String, String> fineMap = new HashMap<String, String>();
			fineMap.put("lock_status", fine.get(0));
			fineMap.put("fine_number", fine.get(1));
			fineMap.put("date", fine.get(2));
			fineMap.put("source", fine.get(3));
			fineMap.put("fine_discounted_cost", fine.get(4));
			fineMap.put("black_points", fine.get(5));
			fineMap.put("plate_number", fine.get(6));
			fines.add(fineMap);
		}
		return fines;
	}
	
	private static String normalizeDubaiFineDate(String date) {
		// Keeps the text before the first space and swaps dashes for slashes, e.g. "12-05-2014
		// 10:30" becomes "12/05/2014".
		String normalizedDate = date.split(" ")[0].replaceAll("-", "/");
		return normalizedDate;
	}
	
	private static String normalizeDubaiPlateNo(String plateNo) {
		// Puts the code letter before the number: "12345 B x" gives "B12345", while "12345 Dubai
		// A" has a second part longer than one character, so it uses the third part and gives
		// "A12345"; the input needs two or three space-separated parts.
		String[] parts = plateNo.split(" ");
		String normalizedPlateNo = parts[0];
		if (parts[1].length() == 1)
			normalizedPlateNo = parts[1] + normalizedPlateNo;
		else
			normalizedPlateNo = parts[2] + normalizedPlateNo;
		
		// Removes whitespace that split(" ") leaves behind, such as tabs.
		normalizedPlateNo = normalizedPlateNo.replaceAll("\\s", "");
		return normalizedPlateNo;
	}

}
