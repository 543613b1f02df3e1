/*
 * Stand-in for the two servers the app talks to, neither of which can be had here: the cloud API
 * that GeoService's daily uploads go to, and Google's reverse geocoder that MapActivity asks for
 * the address of a new location. It listens on loopback only.
 *
 *   java stubs/server/StandInServer.java <port> <uploads file>     (from the project's folder)
 *
 * GET /api/app/<16 segments> appends the decoded segments, tab-separated, as one line to the
 * uploads file and answers {"status":"ok"}; any other count records nothing. GET
 * /maps/api/geocode/json?latlng=LAT,LNG answers in the geocoder's form from the nearest place in
 * places.txt beside this file (lat;lng;street address;postal address), or ZERO_RESULTS when none
 * lies within 5 km.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

public class StandInServer {
	static final String CLOUD_PATH = "/api/app/";
	static final String GEOCODE_PATH = "/maps/api/geocode/json";
	static final double NEAR_METRES = 5000;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, Path uploads) throws IOException {
		List<String> places = Files.readAllLines(Paths.get("stubs/server/places.txt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CLOUD_PATH, exchange -> {
			String[] segments = exchange.getRequestURI().getRawPath().substring(CLOUD_PATH.length()).split("/", -1);
			String status = "expected 16 segments, got " + segments.length;
			if (segments.length == 16) {
				StringBuilder line = new StringBuilder();
				for (String segment : segments)
					line.append(line.length() == 0 ? "" : "\t").append(URLDecoder.decode(segment, StandardCharsets.UTF_8));
				synchronized (StandInServer.class) {
					Files.write(uploads, (line + "\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				status = "ok";
			}
			answer(exchange, "{\"status\":\"" + status + "\"}");
		});
		server.createContext(GEOCODE_PATH, exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String[] latLng = query.substring(query.indexOf("latlng=") + 7).split("&")[0].split(",");
			double lat = Double.parseDouble(latLng[0]);
			double lng = Double.parseDouble(latLng[1]);
			String[] nearest = null;
			double nearestMetres = NEAR_METRES;
			for (String place : places) {
				String[] fields = place.split(";");
				double metres = distance(lat, lng, Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
				if (metres <= nearestMetres) {
					nearest = fields;
					nearestMetres = metres;
				}
			}
			// Only one place ever answers, as exactly these two results, and no API key or other
			// parameter is checked, while Google's geocoder may return many results and refuses
			// requests without a key.
			if (nearest == null) {
				answer(exchange, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
			} else {
				answer(exchange, "{\"status\":\"OK\",\"results\":["
						+ "{\"types\":[\"street_address\"],\"formatted_address\":\"" + nearest[2] + "\"},"
						+ "{\"types\":[\"postal_code\"],\"formatted_address\":\"" + nearest[3] + "\"}]}");
			}
		});
		server.start();
		return server;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
