/*
 * Sends one timesheet record to a cloud endpoint as a GET request whose path holds sixteen
 * URL-encoded segments. It also turns coordinates into a short address string through a
 * reverse-geocoding JSON request. updateCloudSQL builds its request through updateSQL, which
 * encodes each value with encodeSegment, then checks the reply's status field.
 * getCurrentLocationViaJSON calls getLocationInfo and scans the results it returns. Both request
 * helpers return an empty JSONObject after a protocol or I/O error or a body that is not JSON, so
 * callers see a missing status field instead of those exceptions.
 */
package com.mivilia.timesheetgeofence;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTP {

	/**
	 * Segments go into the path in parameter order, phoneId first and backTwo last. Returns the
	 * parsed reply. It returns the initial empty object if the GET cannot be built, if the request
	 * throws a protocol or I/O error, or if the body is not valid JSON.
	 */
	private static JSONObject updateSQL(String phoneId, String phoneVersion, String phoneUserName, String locName, String locType, String locCountry, 
			String locAddress, String lat, String lon, String accuracy, String startTime, String stopTime, 
			String duration, String manual, String backOne, String backTwo){
		HttpGet httpGet = null;
		JSONObject json = new JSONObject();

		// The system property timesheet.cloud.url points the uploads at another server.
		String url = System.getProperty("timesheet.cloud.url", "https://cloud.example/api/app/") + encodeSegment(phoneId) + "/" + encodeSegment(phoneVersion) + "/" + encodeSegment(phoneUserName) + "/" + 
				encodeSegment(locName) + "/" + encodeSegment(locType) + "/" + encodeSegment(locCountry) + "/" + 
				encodeSegment(locAddress) + "/" + encodeSegment(lat) + "/" + encodeSegment(lon) + "/" + encodeSegment(accuracy) + "/" + 
				encodeSegment(startTime) + "/" + encodeSegment(stopTime) + "/" + encodeSegment(duration) + "/" + encodeSegment(manual) + "/" + 
				encodeSegment(backOne) + "/" + encodeSegment(backTwo);
	 
		//replace not allowed characters with special ones
		url = replaceInvalidCharacters(url);
		try {
			// HttpGet throws on a malformed URI. That exception is logged here and httpGet stays
			// null, which skips the request below.
			httpGet = new HttpGet(url);          
		} catch (Exception e) {
			Common.logError("Upload Exception url: " + url);
		}
		if(null != httpGet){
			try {
				// Making HTTP Request
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();  
				String res = new String(EntityUtils.toString(httpEntity).getBytes(),"UTF-8");
				//================= create json obj ===========
				try {
					json = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
					Common.logError("updateSQL: " + res);
				}
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
		}		
		return json;
	}


	/**
	 * The method is synchronized on HTTP.class, so uploads from several HTTPThread instances run
	 * one at a time. It returns true only when status equals "ok", a case-sensitive match. An
	 * empty reply object makes getString throw JSONException, which is logged, so the result is
	 * false.
	 */
	public synchronized static boolean updateCloudSQL(String phoneId, String phoneVersion, String phoneUserName, String locName, String locType, String locCountry,
			String locAddress, String lat, String lon, String accuracy, String startTime, String stopTime,
			String duration, String manual, String backOne, String backTwo){
		boolean retValue = false;
		JSONObject json =  updateSQL(phoneId, phoneVersion, phoneUserName, locName, locType, locCountry, locAddress, lat, lon, accuracy,
				startTime, stopTime, duration, manual, backOne, backTwo);
		try {

			// check for upload response
			String status = json.getString("status");
			if (status.equals("ok")){
				retValue = true;
			} else {
				Common.logError("updateCloudSQL: " + status);
			}

		} catch (JSONException e) {
			Common.logError("updateCloudSQL exception: " + e.toString());
			e.printStackTrace();
		}
		catch (Exception e){

		}
		return retValue;
	}

	/**
	 * Turns spaces into "~" so that no raw space reaches HttpGet. encodeSegment applies it to each
	 * value, and updateSQL applies it again to the whole URL, where only the base URL can still
	 * contain spaces.
	 */
	private static String replaceInvalidCharacters(String url) {
		// replace " " with "~"
		return url.replaceAll(" ", "~");
	}

	/**
	 * A null value becomes the text "null" through String.valueOf. Spaces become "~" before URL
	 * encoding, and the encoder's "%7E" is turned back into "~". Example: "Main St/5" becomes
	 * "Main~St/5", then "Main%7ESt%2F5", then "Main~St%2F5". A slash therefore cannot split a
	 * segment. On UnsupportedEncodingException the value is returned unencoded.
	 */
	private static String encodeSegment(String value) {
		String s = replaceInvalidCharacters(String.valueOf(value));
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}


	/**
	 * Coordinates are appended in Java's default double-to-text form, so 48.2 and 16.37 give
	 * latlng=48.2,16.37. Like updateSQL, it returns an empty JSONObject on a protocol, I/O or JSON
	 * failure.
	 */
	private static JSONObject getLocationInfo(double lat, double lng) {

		// The system property timesheet.geocode.url points the lookups at another server.
		HttpGet httpGet = new HttpGet(System.getProperty("timesheet.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng="+lat+","+lng+"&sensor=true");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		JSONObject json = new JSONObject();

		try {
			response = client.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();  
			String res = new String(EntityUtils.toString(httpEntity).getBytes(),"UTF-8");
			//================= create json obj ===========
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}    

		return json;
	}

	/**
	 * Returns "street,postal" built from results whose first type is street_address and
	 * postal_code. It returns null when status is not "OK" (checked case-insensitively), when
	 * either kind of result is missing, or when JSON access fails.
	 */
	public static String getCurrentLocationViaJSON(double lat, double lng) {
		JSONObject jsonObj = getLocationInfo(lat,lng);

		Log.i("JSON string =>", jsonObj.toString());

		String currentLocation = null;
		try {
			String status = jsonObj.getString("status");
			Log.i("status", status);

			if (status.equalsIgnoreCase("OK")) {
				JSONArray results = jsonObj.getJSONArray("results");

				int i = 0;
				String street_address = null;
				String postal_code = null;
				// The do-while reads index 0 before it checks the length. An empty results array
				// therefore throws JSONException, which is caught and leaves the result null.
				do {

					JSONObject r = results.getJSONObject(i);
					JSONArray typesArray = r.getJSONArray("types");
					// Only the first entry of types is compared, so a result that lists
					// street_address second is not taken.
					String types = typesArray.getString(0);

					if (types
							.equalsIgnoreCase("street_address")) {
						street_address = r.getString("formatted_address");
						// Keeps the text before the first comma, so "12 Main St, Town, Country"
						// gives "12 Main St".
						street_address = street_address.split(",")[0];
						Log.i("street_address", street_address);

					} else if (types
							.equalsIgnoreCase("postal_code")) {
						postal_code = r.getString("formatted_address");
						Log.i("postal_code", postal_code);

					}

					// Stops as soon as both parts are set. Until then, a later result of the same
					// type overwrites the value found earlier.
					if (street_address != null && postal_code != null) {

						currentLocation = street_address + "," + postal_code;
						Log.i("Current Location =>", currentLocation);
						break;
					}
					i++;
				} while (i < results.length());
			}
		} catch (JSONException e) {
			Log.e("testing", "Failed to load JSON");
			e.printStackTrace();
		}

		return currentLocation;

	}

}
