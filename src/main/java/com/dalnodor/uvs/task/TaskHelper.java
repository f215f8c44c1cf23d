package com.dalnodor.uvs.task;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Plain HTTP requests for the scrapers that run outside a WebView.
 */
public class TaskHelper {

	/**
	 * One request to url: a GET when data is null, else a POST of data. Cookies are sent when
	 * given. Returns null when the request fails, including an error status.
	 */
	public static Connection.Response attemptConnection(String url, Connection.Response previousResponse,
			Map<String, String> data, Map<String, String> cookies) {
		Connection connection = Jsoup.connect(url);
		if (cookies != null) {
			connection.cookies(cookies);
		}
		if (data != null) {
			connection.data(data).method(Connection.Method.POST);
		}

		try {
			return connection.execute();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns null when the body can't be parsed.
	 */
	public static Document getDocument(Connection.Response response) {
		try {
			return response.parse();
		} catch (IOException e) {
			return null;
		}
	}
}
