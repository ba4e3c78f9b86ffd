/*
 * Stand-in for the taximeter app's server (http://service.example:8056/api), which can't be had:
 * a small working replacement written from the app's requests in net/*Request.java. It keeps its
 * users, their logs and their fares in memory and answers in plain UTF-8 text; an unknown city or
 * a missing setting is a 404.
 *
 * Run: java stubs/server/TaxiServer.java [port]   (port 8056 by default, 0 for a free one)
 * and start the app with -Dtaximeter.server=http://127.0.0.1:<port>/api.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxiServer {
	/**
	 * name, longitude, latitude, central meridian, start price, start km, unit price per km,
	 * night begin, night end, night surcharge %, over-distance km, over-distance surcharge %,
	 * waiting minutes per unit, km charged per waiting unit, jump value.
	 */
	static final String[] CITIES = {
		"北京,116.40,39.90,117,13.00,3,2.30,23:00,5:00,20,15,50,5,1,1.00",
		"上海,121.47,31.23,120,14.00,3,2.50,23:00,5:00,30,10,50,4,1,1.00",
		"广州,113.26,23.13,114,10.00,2,2.60,23:00,6:00,20,15,50,5,1,1.00",
		"深圳,114.06,22.54,114,10.00,2,2.70,23:00,6:00,30,15,30,5,1,1.00",
		"杭州,120.15,30.27,120,11.00,3,2.50,22:00,5:00,20,10,50,4,1,1.00",
		"哈尔滨,126.63,45.75,126,8.00,3,1.90,22:00,5:00,20,0,0,5,1,0.50",
	};

	HttpServer m_server;
	int m_nLastUserId = 0;
	/** "userid: logcontent" lines, in the order they came. */
	public final List<String> m_log = Collections.synchronizedList(new ArrayList<String>());
	/** The fares each user saved, by "userid/cityname". */
	public final Map<String, String> m_userSettings = Collections.synchronizedMap(new HashMap<String, String>());

	public TaxiServer(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/api/", this::handle);
	}

	public void start() {
		m_server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/api";
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer = answer(exchange.getRequestURI().getPath().substring("/api".length()), form);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer's body, or null for a 404. */
	String answer(String path, Map<String, String> form) {
		String user = form.getOrDefault("userid", "");
		String city = form.getOrDefault("cityname", "");
		switch (path) {
		case "/User/getuser":
			synchronized (this) {
				return String.valueOf(++m_nLastUserId);
			}
		case "/User/setuseroplog":
			m_log.add(user + ": " + form.get("logcontent"));
			System.out.println("log " + user + ": " + form.get("logcontent"));
			return "OK";
		case "/City/getlocationcity":
			return nearestCity(Double.parseDouble(form.get("long")), Double.parseDouble(form.get("lat")));
		case "/City/getcityinfo":
			return cityDefaults(city);
		case "/User/getusersetting":
			String saved = m_userSettings.get(user + "/" + city);
			return saved != null ? saved : cityDefaults(city);
		case "/User/setusersetting":
			if (form.get("setting") == null || user.isEmpty())
				return null;
			m_userSettings.put(user + "/" + city, form.get("setting"));
			return "OK";
		default:
			return null;
		}
	}

	static String nearestCity(double longitude, double latitude) {
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (String row : CITIES) {
			String[] f = row.split(",");
			double dx = (Double.parseDouble(f[1]) - longitude) * Math.cos(Math.toRadians(latitude));
			double dy = Double.parseDouble(f[2]) - latitude;
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = f[0];
			}
		}
		return nearest;
	}

	/** The city's fares in the "Name=value,..." form of the app's UserSettingData. */
	static String cityDefaults(String city) {
		for (String row : CITIES) {
			String[] f = row.split(",");
			if (!f[0].equals(city))
				continue;
			String[] start = f[4].split("\\."), unit = f[6].split("\\."), jump = f[14].split("\\.");
			String[] begin = f[7].split(":"), end = f[8].split(":");
			return "StartPriceInYuan=" + start[0] + ",StartPriceInFen=" + start[1] + ",StartJourneyInKm=" + f[5]
					+ ",FirstUnitPriceInYuan=" + unit[0] + ",FirstUnitPriceInFen=" + unit[1]
					+ ",NightStartTimeInHour=" + begin[0] + ",NightStartTimeInMinute=" + begin[1]
					+ ",NightEndTimeInHour=" + end[0] + ",NightEndTimeInMinute=" + end[1]
					+ ",NightUnitPricePercent=" + f[9] + ",ThirdlyRangeInKm=" + f[10] + ",ThirdlyUnitPricePercent=" + f[11]
					+ ",HowWaitTimeIsOneKilometerInMinute=" + f[12] + ",UnitOneKilometerForWaitTimeInKilometre=" + f[13]
					+ ",JumpMeterValueInYuan=" + jump[0] + ",JumpMeterValueInFen=" + jump[1]
					+ ",CentralMeridian=" + f[3] + ",CityName=" + f[0];
		}
		return null;
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		TaxiServer server = new TaxiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8056);
		server.start();
		System.out.println("taximeter server stand-in at " + server.getUrl());
	}
}
