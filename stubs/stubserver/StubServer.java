/*
 * Serves canned HTTP answers on the loopback address for the places API, a photo search, a
 * directions service and two link shorteners. Each request is routed by its Host header with any
 * port stripped, so proxied requests for outside hosts and direct requests to the server's own
 * address share one handler. start loads the JSON files from stubs/data into static fields that
 * every handler reads, then publishes the base address used in each URL it hands out. A
 * RuntimeException from a handler, such as a missing parameter or a bad number, is answered with
 * 400, and the exchange is closed either way.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the servers the app talks to and that can't be had: the app's own places web
 * service (path prefix /api/), the Panoramio photo search and its photo files (www.panoramio.com,
 * static.panoramio.com), the MapQuest open directions service (open.mapquestapi.com) and two URL
 * shorteners (tiny.example, shortener.example). It listens on the loopback address, port 8765
 * (system property stub.port overrides it); requests for the outside hosts arrive as proxy
 * requests (the JVM's http.proxyHost/http.proxyPort) and are told apart by their Host header.
 * Every answer is computed from the request and the files in stubs/data (read relative to the
 * working directory).
 */
public final class StubServer {

	/** The data folder. */
	private static final Path DATA = Paths.get("stubs", "data");

	/** Mean earth radius in km, for the haversine distance. */
	private static final double EARTH_RADIUS_KM = 6371.0;

	/** Places farther than this from the asked point are not nearby. */
	private static final double NEARBY_RADIUS_KM = 30.0;

	/** At most this many photos are answered per photo search. */
	private static final int MAX_PHOTOS = 50;

	/** Photo file, route icon and static file (stubs/data/files) paths. */
	private static final Pattern PHOTO_FILE = Pattern.compile("/photos/(\\w+)/(\\d+)\\.jpg");
	private static final Pattern ICON_FILE = Pattern.compile("/icons/(\\w+)\\.png");
	private static final Pattern STATIC_FILE = Pattern.compile("/files/(\\w+\\.\\w+)");

	/** Bulgarian Cyrillic letters and their Latin forms, the same rules as the app's Transliterator. */
	private static final String CYRILLIC = "абвгдежзийклмнопрстуфхцчшщъьюя";
	private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n",
			"o", "p", "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sht", "a", "y", "yu", "ya" };

	/** This server's own address, "http://host:port", for the URLs it hands out. */
	private static String self;

	private static List<Map<String, Object>> categories;
	private static List<Map<String, Object>> places;
	private static List<Map<String, Object>> photos;
	private static List<Map<String, Object>> weather;
	private static Map<String, Object> routing;

	/** Long URLs by the short URLs given out by both shorteners. */
	private static final Map<String, String> shortened = new LinkedHashMap<String, String>();

	private StubServer() {
	}

	/**
	 * Loads the data and starts listening; later calls do nothing. Once it runs, the system
	 * property stub.address holds its address, which also tells copies of this class loaded by
	 * other class loaders of the JVM (Robolectric's sandboxes) that it runs.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void start() {
		if (System.getProperty("stub.address") != null) {
			return;
		}
		try {
			categories = (List<Map<String, Object>>) Json.parse(text("categories.json"));
			places = (List<Map<String, Object>>) Json.parse(text("places.json"));
			photos = (List<Map<String, Object>>) Json.parse(text("photos.json"));
			weather = (List<Map<String, Object>>) Json.parse(text("weather.json"));
			routing = (Map<String, Object>) Json.parse(text("route.json"));
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("stub.port", 8765)), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				final Thread thread = new Thread(r, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			// Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
			// does not keep the tests' or the start command's JVM alive.
			final Thread starter = new Thread(s::start, "stub-server-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			self = "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort();
			System.setProperty("stub.address", self);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		} catch (final InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the server on its own until the process is stopped.
	 */
	public static void main(final String[] args) throws InterruptedException {
		start();
		System.out.println("Stub server listening on " + self);
		new CountDownLatch(1).await();
	}

	private static void handle(final HttpExchange ex) throws IOException {
		try {
			final String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			final String path = ex.getRequestURI().getPath();
			final Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			switch (host) {
			case "www.panoramio.com":
				if (path.equals("/map/get_panoramas.php")) {
					json(ex, panoramas(q));
				} else {
					notFound(ex);
				}
				break;
			case "static.panoramio.com":
				photoFile(ex, path);
				break;
			case "open.mapquestapi.com":
				if (path.equals("/directions/v0/route")) {
					json(ex, route("POST".equals(ex.getRequestMethod())
							? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : param(q, "json")));
				} else {
					notFound(ex);
				}
				break;
			case "tiny.example":
			case "shortener.example":
				shortener(ex, host, path, q);
				break;
			default:
				own(ex, path, q);
			}
		} catch (final RuntimeException e) {
			// Missing or malformed parameters or request body.
			send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Paths on this server's own address: the places API, photo files, route icons and static files. */
	private static void own(final HttpExchange ex, final String path, final Map<String, String> q) throws IOException {
		final Map<String, Object> answer = new LinkedHashMap<String, Object>();
		switch (path) {
		case "/api/categories":
			answer.put("CategoryList", categoryTree());
			break;
		case "/api/places/nearby":
			answer.put("PoiList", nearby(number(q, "lat"), number(q, "lon")));
			break;
		case "/api/places/search":
			answer.put("PoiList", searchByName(param(q, "name")));
			break;
		case "/api/places/category":
			answer.put("PoiList", searchByCategory((int) number(q, "id")));
			break;
		case "/api/places/details":
			final Map<String, Object> place = find(places, "ID", (int) number(q, "id"));
			if (place == null) {
				answer.put("Error", "No place with ID " + q.get("id"));
				send(ex, 404, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer.put("Details", details(place));
			break;
		case "/api/weather":
			forecast(answer, number(q, "lat"), number(q, "lon"));
			break;
		default:
			final Matcher icon = ICON_FILE.matcher(path);
			final Matcher file = STATIC_FILE.matcher(path);
			if (icon.matches() && Files.exists(DATA.resolve("icons/" + icon.group(1) + ".png"))) {
				send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve("icons/" + icon.group(1) + ".png")));
			} else if (file.matches() && Files.exists(DATA.resolve("files/" + file.group(1)))) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(DATA.resolve("files/" + file.group(1))));
			} else {
				photoFile(ex, path);
			}
			return;
		}
		json(ex, answer);
	}

	/** The categories with their children, parents first as the data lists them. */
	private static List<Object> categoryTree() {
		final List<Object> tree = new ArrayList<Object>();
		for (final Map<String, Object> c : categories) {
			if (integer(c.get("ParentId")) == 0) {
				final List<Object> children = new ArrayList<Object>();
				for (final Map<String, Object> child : categories) {
					if (integer(child.get("ParentId")) == integer(c.get("Id"))) {
						children.add(child);
					}
				}
				final Map<String, Object> node = new LinkedHashMap<String, Object>(c);
				node.put("CategoryList", children);
				tree.add(node);
			}
		}
		return tree;
	}

	/** Places within the radius of the point, nearest first. */
	private static List<Object> nearby(final double lat, final double lon) {
		final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (final Map<String, Object> p : places) {
			final double km = distanceKm(lat, lon, number(p.get("Latitude")), number(p.get("Longitude")));
			if (km <= NEARBY_RADIUS_KM) {
				found.add(poi(p, km));
			}
		}
		found.sort(Comparator.comparingDouble(p -> number(p.get("DistanceKm"))));
		return new ArrayList<Object>(found);
	}

	/** Places whose Latin or Cyrillic name, or the Latin transliteration of it, holds the term. */
	private static List<Object> searchByName(final String term) {
		final String t = term.trim().toLowerCase(Locale.ROOT);
		final List<Object> found = new ArrayList<Object>();
		for (final Map<String, Object> p : places) {
			final String cyrillic = ((String) p.get("Name")).toLowerCase(Locale.ROOT);
			if (!t.isEmpty() && (((String) p.get("NameLatin")).toLowerCase(Locale.ROOT).contains(t)
					|| cyrillic.contains(t) || transliterate(cyrillic).contains(t))) {
				found.add(poi(p, 0.0));
			}
		}
		return found;
	}

	/** Places of the category or of one of its children. */
	private static List<Object> searchByCategory(final int id) {
		final List<Object> found = new ArrayList<Object>();
		for (final Map<String, Object> p : places) {
			final Map<String, Object> category = find(categories, "Id", integer(p.get("CategoryId")));
			if (integer(p.get("CategoryId")) == id || (category != null && integer(category.get("ParentId")) == id)) {
				found.add(poi(p, 0.0));
			}
		}
		return found;
	}

	/** A place as the lists give it; searches have no point to measure from, so their distance is 0. */
	private static Map<String, Object> poi(final Map<String, Object> p, final double km) {
		final Map<String, Object> poi = new LinkedHashMap<String, Object>();
		poi.put("ID", p.get("ID"));
		poi.put("Name", p.get("Name"));
		poi.put("DistanceKm", Math.round(km * 1000.0) / 1000.0);
		for (final String key : new String[] { "Address", "PostCode", "City", "Country", "TeaserDesc" }) {
			poi.put(key, p.get(key));
		}
		poi.put("Location", location(p));
		return poi;
	}

	private static Map<String, Object> details(final Map<String, Object> p) throws IOException {
		final Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("ID", p.get("ID"));
		details.put("Name", p.get("Name"));
		details.put("Details", p.get("Details"));
		details.put("Base64Thumbnail", base64("images/thumbnail.png"));
		for (final String key : new String[] { "Address", "PostCode", "City", "Country" }) {
			details.put(key, p.get(key));
		}
		details.put("Location", location(p));
		return details;
	}

	private static Map<String, Object> location(final Map<String, Object> p) {
		final Map<String, Object> location = new LinkedHashMap<String, Object>();
		location.put("Latitude", p.get("Latitude"));
		location.put("Longitude", p.get("Longitude"));
		return location;
	}

	/** The forecast of the stored town nearest the point, dated from today on. */
	@SuppressWarnings("unchecked")
	private static void forecast(final Map<String, Object> answer, final double lat, final double lon) throws IOException {
		final Map<String, Object> town = weather.stream().min(Comparator.comparingDouble(
				t -> distanceKm(lat, lon, number(t.get("Latitude")), number(t.get("Longitude"))))).get();
		final List<Object> forecast = new ArrayList<Object>();
		final LocalDate today = LocalDate.now();
		for (final Map<String, Object> day : (List<Map<String, Object>>) town.get("Days")) {
			final Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("Date", today.plusDays(forecast.size()).toString());
			entry.putAll(day);
			entry.remove("Icon");
			entry.put("IconBase64", base64("weather/" + day.get("Icon") + ".png"));
			forecast.add(entry);
		}
		answer.put("Town", town.get("Town"));
		answer.put("Forecast", forecast);
	}

	/** Panoramio photo search: the stored photos inside the box, from..to, at most 50. */
	private static Map<String, Object> panoramas(final Map<String, String> q) throws IOException {
		final double minx = number(q, "minx"), miny = number(q, "miny"), maxx = number(q, "maxx"), maxy = number(q, "maxy");
		final String size = q.getOrDefault("size", "medium");
		if (!size.matches("\\w+") || !Files.exists(DATA.resolve("photos/" + size + ".png"))) {
			throw new IllegalArgumentException("Unknown size " + size);
		}
		final ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(DATA.resolve("photos/" + size + ".png")));
		final List<Map<String, Object>> inside = new ArrayList<Map<String, Object>>();
		for (final Map<String, Object> photo : photos) {
			final double lat = number(photo.get("latitude")), lon = number(photo.get("longitude"));
			if (lat >= miny && lat <= maxy && lon >= minx && lon <= maxx) {
				inside.add(photo);
			}
		}
		final int from = Math.min(q.containsKey("from") ? (int) number(q, "from") : 0, inside.size());
		final int to = Math.max(from, Math.min(Math.min(q.containsKey("to") ? (int) number(q, "to") : from + 20,
				from + MAX_PHOTOS), inside.size()));
		final List<Object> answered = new ArrayList<Object>();
		for (final Map<String, Object> photo : inside.subList(from, to)) {
			final Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("photo_id", photo.get("photo_id"));
			item.put("photo_title", photo.get("photo_title"));
			// These links point at this server's own address, not at the photo site's pages.
			item.put("photo_url", self + "/photo/" + photo.get("photo_id"));
			item.put("photo_file_url", self + "/photos/" + size + "/" + photo.get("photo_id") + ".jpg");
			item.put("longitude", photo.get("longitude"));
			item.put("latitude", photo.get("latitude"));
			// Every photo reports the same width and height: the big-endian ints at bytes 16 and
			// 20 of the placeholder PNG for the asked size, which are the width and height in its
			// IHDR header. The real search gives each photo its own size.
			item.put("width", png.getInt(16));
			item.put("height", png.getInt(20));
			item.put("upload_date", photo.get("upload_date"));
			item.put("owner_id", photo.get("owner_id"));
			item.put("owner_name", photo.get("owner_name"));
			item.put("owner_url", self + "/user/" + photo.get("owner_id"));
			answered.add(item);
		}
		final Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("count", inside.size());
		answer.put("has_more", to < inside.size());
		answer.put("photos", answered);
		return answer;
	}

	/** A placeholder photo file of the asked size, for a stored photo id. */
	private static void photoFile(final HttpExchange ex, final String path) throws IOException {
		// One placeholder PNG per size serves every stored photo id, so all photo files of a size
		// have the same bytes. The real host serves each photo's own image.
		final Matcher m = PHOTO_FILE.matcher(path);
		final Path file = m.matches() ? DATA.resolve("photos/" + m.group(1) + ".png") : null;
		if (file != null && Files.exists(file) && find(photos, "photo_id", Integer.parseInt(m.group(2))) != null) {
			send(ex, 200, "image/png", Files.readAllBytes(file));
		} else {
			notFound(ex);
		}
	}

	/**
	 * MapQuest route between consecutive asked points: north or south first, then east or west,
	 * then arrival; points outside the covered area give no route, points closer than the near
	 * distance no leg.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> route(final String body) {
		final Map<String, Object> request = (Map<String, Object>) Json.parse(body);
		final List<Map<String, Object>> locations = (List<Map<String, Object>>) request.get("locations");
		final Map<String, Object> coverage = (Map<String, Object>) routing.get("Coverage");
		final Object speed = ((Map<String, Object>) routing.get("SpeedKmh")).get(request.getOrDefault("routeType", "fastest"));
		final double perKm = "k".equals(request.get("unit")) ? 1.0 : 1.0 / 1.609344;
		final List<double[]> points = new ArrayList<double[]>();
		String error = locations == null || locations.size() < 2 ? "At least two locations are required." : null;
		error = speed == null ? "Unknown route type " + request.get("routeType") : error;
		for (int i = 0; error == null && i < locations.size(); i++) {
			final Map<String, Object> latLng = (Map<String, Object>) locations.get(i).get("latLng");
			final double lat = number(latLng.get("lat")), lng = number(latLng.get("lng"));
			if (lat < number(coverage.get("MinLatitude")) || lat > number(coverage.get("MaxLatitude"))
					|| lng < number(coverage.get("MinLongitude")) || lng > number(coverage.get("MaxLongitude"))) {
				error = "Unable to calculate route: location " + (i + 1) + " is outside the covered area.";
			}
			points.add(new double[] { lat, lng });
		}
		final Map<String, Object> answer = new LinkedHashMap<String, Object>();
		final Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("statuscode", error == null ? 0 : 402);
		info.put("messages", error == null ? new ArrayList<Object>() : List.of(error));
		if (error == null) {
			final List<Object> legs = new ArrayList<Object>();
			double km = 0.0;
			for (int i = 1; i < points.size(); i++) {
				final double[] a = points.get(i - 1), b = points.get(i);
				if (distanceKm(a[0], a[1], b[0], b[1]) * 1000.0 >= number(routing.get("NearMeters"))) {
					legs.add(leg(legs.size(), a, b, number(speed), perKm));
					km += distanceKm(a[0], a[1], b[0], a[1]) + distanceKm(b[0], a[1], b[0], b[1]);
				}
			}
			final Map<String, Object> route = timed(0, km, number(speed), perKm);
			route.remove("index");
			final Map<String, Object> box = new LinkedHashMap<String, Object>();
			box.put("ul", latLng(points.stream().mapToDouble(p -> p[0]).max().getAsDouble(),
					points.stream().mapToDouble(p -> p[1]).min().getAsDouble()));
			box.put("lr", latLng(points.stream().mapToDouble(p -> p[0]).min().getAsDouble(),
					points.stream().mapToDouble(p -> p[1]).max().getAsDouble()));
			route.put("boundingBox", box);
			noFeatures(route);
			route.put("legs", legs);
			answer.put("route", route);
		}
		answer.put("info", info);
		return answer;
	}

	/** One leg from a to b and its maneuvers. */
	private static Map<String, Object> leg(final int index, final double[] a, final double[] b, final double speed,
			final double perKm) {
		// A leg is drawn as an L instead of following roads as a real directions service does. It
		// runs straight north or south along the start's longitude to this corner, then east or
		// west along the end's latitude. Both parts are great-circle distances. For example, going
		// from 42.0,23.0 to 42.1,23.2 gives a north part of about 11.1 km and an east part of
		// about 16.5 km.
		final double[] corner = { b[0], a[1] };
		final boolean north = b[0] >= a[0], east = b[1] >= a[1];
		final double northKm = distanceKm(a[0], a[1], corner[0], corner[1]);
		final double eastKm = distanceKm(corner[0], corner[1], b[0], b[1]);
		final List<Object> maneuvers = new ArrayList<Object>();
		if (northKm > 0.0) {
			maneuvers.add(maneuver(0, a, north ? 1 : 4, 0, "Start out going " + (north ? "north." : "south."),
					"rs_start", northKm, speed, perKm));
		}
		if (eastKm > 0.0) {
			final boolean right = north == east;
			maneuvers.add(maneuvers.isEmpty()
					? maneuver(0, corner, east ? 8 : 7, 0, "Start out going " + (east ? "east." : "west."), "rs_start", eastKm, speed, perKm)
					: maneuver(1, corner, east ? 8 : 7, right ? 2 : 6, "Turn " + (right ? "right." : "left."),
							right ? "rs_right" : "rs_left", eastKm, speed, perKm));
		}
		maneuvers.add(maneuver(maneuvers.size(), b, 0, 0, "Welcome to your destination.", "rs_end", 0.0, speed, perKm));
		final Map<String, Object> leg = timed(index, northKm + eastKm, speed, perKm);
		noFeatures(leg);
		leg.put("maneuvers", maneuvers);
		return leg;
	}

	/** The stored roads have no tolls, unpaved parts, highways, ferries, closures or borders. */
	private static void noFeatures(final Map<String, Object> routeOrLeg) {
		for (final String flag : new String[] { "hasTollRoad", "hasUnpaved", "hasHighway", "hasFerry",
				"hasSeasonalClosure", "hasCountryCross" }) {
			routeOrLeg.put(flag, false);
		}
	}

	private static Map<String, Object> maneuver(final int index, final double[] start, final int direction,
			final int turnType, final String narrative, final String icon, final double km, final double speed,
			final double perKm) {
		final Map<String, Object> m = timed(index, km, speed, perKm);
		m.put("direction", direction);
		m.put("directionName", new String[] { "", "North", "Northwest", "Northeast", "South", "Southeast",
				"Southwest", "West", "East" }[direction]);
		m.put("narrative", narrative);
		m.put("turnType", turnType);
		m.put("attributes", 0);
		m.put("streets", new ArrayList<Object>());
		m.put("startPoint", latLng(start[0], start[1]));
		m.put("iconUrl", self + "/icons/" + icon + ".png");
		return m;
	}

	/** Index, distance in the asked unit, time in seconds at the speed and that time formatted. */
	private static Map<String, Object> timed(final int index, final double km, final double speed, final double perKm) {
		final long seconds = Math.round(km / speed * 3600.0);
		final Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("index", index);
		m.put("distance", Math.round(km * perKm * 1000.0) / 1000.0);
		m.put("time", seconds);
		m.put("formattedTime", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		return m;
	}

	private static Map<String, Object> latLng(final double lat, final double lng) {
		final Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("lat", lat);
		m.put("lng", lng);
		return m;
	}

	/** Shortener: "/?u=long" answers the short URL as text; a short URL's path answers a 301 to its long URL. */
	private static void shortener(final HttpExchange ex, final String host, final String path,
			final Map<String, String> q) throws IOException {
		if (path.equals("/")) {
			final String longUrl = param(q, "u");
			String shortUrl = null;
			synchronized (shortened) {
				for (final Map.Entry<String, String> e : shortened.entrySet()) {
					if (e.getValue().equals(longUrl) && e.getKey().startsWith("http://" + host + "/")) {
						shortUrl = e.getKey();
					}
				}
				if (shortUrl == null) {
					shortUrl = "http://" + host + "/" + Integer.toString(shortened.size() + 1, 36);
					shortened.put(shortUrl, longUrl);
				}
			}
			send(ex, 200, "text/plain; charset=UTF-8", shortUrl.getBytes(StandardCharsets.UTF_8));
			return;
		}
		final String longUrl;
		synchronized (shortened) {
			longUrl = shortened.get("http://" + host + path);
		}
		if (longUrl == null) {
			notFound(ex);
		} else {
			ex.getResponseHeaders().set("Location", longUrl);
			send(ex, 301, "text/plain; charset=UTF-8", new byte[0]);
		}
	}

	private static String transliterate(final String lowerCase) {
		final StringBuilder sb = new StringBuilder();
		for (final char c : lowerCase.toCharArray()) {
			final int i = CYRILLIC.indexOf(c);
			sb.append(i < 0 ? String.valueOf(c) : LATIN[i]);
		}
		return sb.toString();
	}

	private static double distanceKm(final double lat1, final double lon1, final double lat2, final double lon2) {
		final double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		final double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
	}

	private static Map<String, Object> find(final List<Map<String, Object>> list, final String key, final int id) {
		for (final Map<String, Object> item : list) {
			if (integer(item.get(key)) == id) {
				return item;
			}
		}
		return null;
	}

	private static double number(final Object value) {
		return ((Number) value).doubleValue();
	}

	private static int integer(final Object value) {
		return ((Number) value).intValue();
	}

	private static double number(final Map<String, String> q, final String name) {
		return Double.parseDouble(param(q, name));
	}

	private static String param(final Map<String, String> q, final String name) {
		final String value = q.get(name);
		if (value == null) {
			throw new IllegalArgumentException("Missing parameter " + name);
		}
		return value;
	}

	private static Map<String, String> query(final String raw) {
		final Map<String, String> q = new HashMap<String, String>();
		for (final String pair : raw == null ? new String[0] : raw.split("&")) {
			final int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String text(final String name) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
	}

	private static String base64(final String name) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(DATA.resolve(name)));
	}

	private static void json(final HttpExchange ex, final Object answer) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(final HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=UTF-8", ("No such resource: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(final HttpExchange ex, final int status, final String type, final byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
