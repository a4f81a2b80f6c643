/*
 * Turns the configured options into a JSON routing request, sends it to the open directions
 * service, and maps the JSON answer into Route, Leg, Maneuver and Sign objects. Callers set fields
 * through the setters and then call fetchRoute, which reads every field at the moment of the call,
 * so settings must be in place first. Request building runs first and throws on bad input, the
 * HTTP call comes next, and parsing runs last and swallows each missing or mistyped field into a
 * default value. Checked failures leave fetchRoute unchecked through rethrow.
 */
package zz.android.lib.mapquest.directions;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zz.android.lib.utils.HttpUtils;

/**
 * Builds a request for the MapQuest open directions service and parses the
 * returned route.
 */
public final class RouteRequest {

	/**
	 * Only the exact, case-sensitive value "GET" selects a query-string request; any other value,
	 * including "get" or null, makes fetchRoute post the JSON body.
	 */
	protected String httpMethod = "POST"; // POST or GET
	
	/** 
	 * Response format appended to the URL. XML is rejected.
	 * Default: "json"
	 */
	protected String format = "json";
	
	/**
	 * Input format appended to the URL. XML is rejected.
	 */
	protected String inFormat = null;
	
	/**
	 * Output format appended to the URL.
	 */
	protected String outFormat = null;
	
	/**
	 * Transport mode; not sent with the request.
	 */
	protected String transportMode = null;
	
	/**
	 * Map projection; not sent with the request.
	 */
	protected String projection = null;
	
	/**
	 * JSONP callback name appended to the URL.
	 */
	protected String callback = null;
	
	/**
	 * List of HashMaps, each holding Double "latitude" and "longitude"
	 * values. At least two locations are required.
	 */
	protected List locations = null;
	
	/**
	 * Distance unit.
	 * Default: "k"
	 */
	protected String unit = "k";
	
	/**
	 * Route mode.
	 * Default: "fastest"
	 */
	protected String routeType = "fastest";
	
	/**
	 * Narrative type.
	 * Default: "text"
	 */
	protected String narrativeType = "text";	
	
	/**
	 * Enhanced narrative flag.
	 * Default: "false"
	 */
	protected String enhancedNarrative = "false";	
	
	/**
	 * Maximum link id.
	 * Default: "0"
	 */
	protected String maxLinkId = "0";	
	
	/**
	 * The language of the narrative.
	 * Default: en_US
	 */
	protected String locale = "en_US";	
	
	/**
	 * Parameters to avoid.
	 * Default: none
	 */
	protected String avoids = null;
	
	/**
	 * Street links that the route must avoid.
	 * Default: none
	 */
	protected String mustAvoidLinkIds = null;
	
	/**
	 * Street links that the route should try to avoid.
	 * Default: none
	 */
	protected String tryAvoidLinkIds = null;
	
	/**
	 * State boundary display option.
	 * Default: none
	 */
	protected String stateBoundaryDisplay = null;
	
	/**
	 * Destination maneuver display option.
	 * Default: none
	 */
	protected String destinationManeuverDisplay = null;
	
	/**
	 * Format of the returned route shape.
	 * Default: none
	 */
	protected String shapeFormat = null;
	
	/**
	 * Generalization level of the returned shape.
	 * Default: none
	 */
	protected String generalize = null;
	
	/**
	 * Cycling road factor.
	 * Default: 1.0
	 */
	protected String cyclingRoadFactor = "1.0";
	
	/**
	 * Road grade strategy.
	 * Default: DEFAULT_STRATEGY
	 */
	protected String roadGradeStrategy = "DEFAULT_STRATEGY";
	
	/**
	 * Session identifier sent with the request.
	 * Default: none.
	 */
	protected String sessionId = null;
	
	/**
	 * Map state with "width", "height", "latitude", "longitude" and
	 * "scale" entries.
	 */
	protected HashMap mapState = null;
	
	/**
	 * Fetches the route that works according to the current settings.
	 */
	public final Route fetchRoute() {
		// Every exception raised in this block, checked or not, reaches the outer catch and is
		// rethrown unchanged, so callers see the original type without a throws clause.
		try {
			if (inFormat != null && inFormat.equalsIgnoreCase("xml")) {
				throw new Exception(
					"XML requests/responses are currently not supported."
				);
			}

			if (format != null && format.equalsIgnoreCase("xml")) {
				throw new Exception(
					"XML requests/responses are currently not supported."
				);
			}

			// The builder starts with "?" and each option adds "&name=value", so the default
			// settings give "?&format=json". Values are appended without URL encoding.
			StringBuilder sb = new StringBuilder("?");
			if (format != null) {
				sb.append("&format=" + format);
			}
			if (inFormat != null) {
				sb.append("&inFormat=" + inFormat);
			}
			if (outFormat != null) {
				sb.append("&outFormat=" + outFormat);
			}
			if (callback != null) {
				sb.append("&callback=" + callback);
			}
			String urlString = 
			"http://open.mapquestapi.com/directions/v0/route" + sb.toString();
			
			// The request body is built in full before the HTTP method is chosen, so GET and POST
			// send the same JSON content.
			JSONObject jsonObject = new JSONObject();
			// "locations" is a required attribute: at least two lat/lng
			// pairs must be sent.
			if (locations != null && locations.size() >= 2) {
				JSONArray jsonArrayLocs = new JSONArray();
				
				Iterator it = locations.iterator();
				
				// Process all locations...
				Double latDouble;
				Double lngDouble;
				HashMap location;
				JSONObject locationJSONObject;
				JSONObject locationLatLng;
				while (it.hasNext()) {
					// Each element must be a HashMap whose "latitude" and "longitude" values are
					// Double objects. Any other element or value type raises a ClassCastException,
					// which the outer catch passes on.
					location = (HashMap)it.next();
					
					latDouble = (Double)location.get("latitude");
					lngDouble = (Double)location.get("longitude");
					
					// A null coordinate aborts the whole request before anything is sent. Later
					// valid entries do not rescue it, because no partial list is ever posted.
					if (latDouble == null || lngDouble == null) {
						throw new Exception(
							"Invalid latitude/longitude pair found " +
							"in the locations list."
						);
					}

					locationJSONObject = new JSONObject();
					locationLatLng = new JSONObject();
					
					locationLatLng.put("lat", latDouble.doubleValue());
					locationLatLng.put("lng", lngDouble.doubleValue());
					
					locationJSONObject.put("latLng", locationLatLng);
					jsonArrayLocs.put(locationJSONObject);
				}
				
				// Locations are sent in list order as {"latLng":{"lat":..,"lng":..}}. For example,
				// two maps holding 1.0/2.0 and 3.0/4.0 become
				// [{"latLng":{"lat":1,"lng":2}},{"latLng":{"lat":3,"lng":4}}].
				jsonObject.put("locations", jsonArrayLocs);
			} else {
				throw new Exception("At least two locations are required as " +
					"a minimum."
				);
			}
			
			// Optional fields (directions service)...
			if (this.unit != null) {
				// Each optional field is sent only when non-null. Fields with non-null defaults,
				// such as unit "k" or routeType "fastest", are therefore always sent unless a
				// caller sets them to null.
				jsonObject.put("unit", this.unit);
			}
			if (this.routeType != null) {
				jsonObject.put("routeType", this.routeType);
			}
			if (this.narrativeType != null) {
				jsonObject.put("narrativeType", this.narrativeType);
			}
			if (this.enhancedNarrative != null) {
				jsonObject.put("enhancedNarrative", this.enhancedNarrative);
			}
			if (this.maxLinkId != null) {
				jsonObject.put("maxLinkId", this.maxLinkId);
			}
			if (this.locale != null) {
				jsonObject.put("locale", this.locale);
			}
			if (this.avoids != null) {
				jsonObject.put("avoids", this.avoids);
			}
			if (this.mustAvoidLinkIds != null) {
				jsonObject.put("mustAvoidLinkIds", this.mustAvoidLinkIds);
			}
			if (this.tryAvoidLinkIds != null) {
				jsonObject.put("tryAvoidLinkIds", this.tryAvoidLinkIds);
			}
			if (this.stateBoundaryDisplay != null) {
				jsonObject.put(
					"stateBoundaryDisplay", this.stateBoundaryDisplay
				);
			}
			if (this.destinationManeuverDisplay != null) {
				jsonObject.put(
					"destinationManeuverDisplay",
					this.destinationManeuverDisplay
				);
			}
			if (this.shapeFormat != null) {
				jsonObject.put("shapeFormat", this.shapeFormat);
			}
			if (this.generalize != null) {
				jsonObject.put("generalize", this.generalize);
			}
			if (this.cyclingRoadFactor != null) {
				jsonObject.put("cyclingRoadFactor", this.cyclingRoadFactor);
			}
			if (this.roadGradeStrategy != null) {
				jsonObject.put("roadGradeStrategy", this.roadGradeStrategy);
			}
			if (this.sessionId != null) {
				jsonObject.put("sessionId", this.sessionId);
			}
			// The map state values are copied as they are, with no type check or conversion, under
			// the same five key names.
			if (this.mapState != null) {
				JSONObject mapStateJSON = new JSONObject();
				mapStateJSON.put("width", mapState.get("width"));
				mapStateJSON.put("height", mapState.get("height"));
				mapStateJSON.put("latitude", mapState.get("latitude"));
				mapStateJSON.put("longitude", mapState.get("longitude"));
				mapStateJSON.put("scale",mapState.get("scale"));
				
				jsonObject.put("mapState", mapStateJSON);
			}
			
			String json = jsonObject.toString();
			
			String response = "";
			
			if ("GET".equals(httpMethod)) {
				String bodyFormat = null;
				
				// GET needs inFormat or format to be non-null; with both null, the
				// equalsIgnoreCase call below throws a NullPointerException that leaves through
				// rethrow.
				if (inFormat != null) {
					bodyFormat = inFormat;
				} else {
					bodyFormat = format;
				}
				
				if (bodyFormat.equalsIgnoreCase("json")) {
					// The JSON is URL-encoded as UTF-8 because it travels inside the query string,
					// unlike the unencoded options appended earlier.
					urlString += ("&json=" + URLEncoder.encode(json, "UTF-8"));
				} else if (bodyFormat.equalsIgnoreCase("xml")) {
					urlString += ("&xml=" + URLEncoder.encode(json, "UTF-8"));
				}
				
				try {
					response = HttpUtils.fetchText(urlString, "UTF-8");
				} catch (MalformedURLException mue) {
					// A malformed URL ends the call with null, but other I/O failures from
					// HttpUtils are not caught here and reach the caller through rethrow.
					return null;
				}
			} else {
				try {
					response = HttpUtils.postJson(urlString, "UTF-8", json);
				} catch (MalformedURLException mue) {
					return null;
				}
			}
			
			
			JSONObject routeObj;
			
			try {
				// A body that is not JSON, or that has no "route" object, yields null rather than
				// a Route, so callers must check for null.
				routeObj = new JSONObject(response).getJSONObject("route");
			} catch (JSONException je) {
				return null;
			}
			
			Route route = new Route();
			
			// Route: start.
			try {
				// Each route-level field is read in its own try block, so one missing or mistyped
				// field only resets that field to its default (false, -1 or null) and the rest are
				// still read.
				route.hasTollRoad = routeObj.getBoolean("hasTollRoad");
			} catch (JSONException je) {
				route.hasTollRoad = false;
			}
			
			try {
				route.hasUnpaved = routeObj.getBoolean("hasUnpaved");
			} catch (JSONException je) {
				route.hasUnpaved = false;
			}
			
			try {
				route.hasHighway = routeObj.getBoolean("hasHighway");
			} catch (JSONException je) {
				route.hasHighway = false;
			}
			
			try {
				route.hasFerry = routeObj.getBoolean("hasFerry");
			} catch (JSONException je) {
				route.hasFerry = false;
			}
			
			try {
				route.hasSeasonalClosure =
					routeObj.getBoolean("hasSeasonalClosure");
			} catch (JSONException je) {
				route.hasSeasonalClosure = false;
			}
			
			try {
				route.hasCountryCross = routeObj.getBoolean("hasCountryCross");
			} catch (JSONException je) {
				route.hasCountryCross = false;
			}
			
			try {
				// Both corner objects are looked up before any assignment, so a missing "ul" or
				// "lr" leaves all four values at zero. A corner without one of its numbers can
				// still leave earlier assignments in place; for example, if "lr" lacks "lng", the
				// upper-left corner and the lower-right latitude are set while the lower-right
				// longitude stays zero.
				JSONObject ulJSONObject = routeObj.getJSONObject("boundingBox")
					.getJSONObject("ul");
				JSONObject lrJSONObject = routeObj.getJSONObject("boundingBox")
					.getJSONObject("lr");
				
				route.boundingBox.upperLeft.lat = ulJSONObject.getDouble("lat");
				route.boundingBox.upperLeft.lng = ulJSONObject.getDouble("lng");
				route.boundingBox.lowerRight.lat = lrJSONObject
					.getDouble("lat");
				route.boundingBox.lowerRight.lng = lrJSONObject
					.getDouble("lng");
			} catch (JSONException je) {
				// A missing or partial bounding box is ignored.
			}
			
			try {
				route.time = routeObj.getInt("time");
			} catch (JSONException je) {
				route.time = -1;
			}
			
			try {
				route.formattedTime = routeObj.getString("formattedTime");
			} catch (JSONException je) {
				route.formattedTime = null;
			}
			
			try {
				route.distance = routeObj.getDouble("distance");
			} catch (JSONException je) {
				route.distance = -1;
			}
			
			try {
				route.sessionId = routeObj.getString("sessionId");
			} catch (JSONException je) {
				route.sessionId = null;
			}
			
			// Route: end.
			
			// There may be legs.
			try {
				// A missing or non-array "legs" value leaves route.legs null. A legs array of
				// length zero gives an empty array instead, so callers must handle both cases.
				JSONArray legsJSONArray = routeObj.getJSONArray("legs");
				int legsJSONArrayLen = legsJSONArray.length();
				route.legs = new Leg[legsJSONArrayLen];
				
				JSONObject legJSONObject;
				
				for (int i = 0; i < legsJSONArrayLen; i++) {
					// This read sits outside any per-leg try block. A leg entry that is not a JSON
					// object throws to the outer handler, which sets the whole legs array to null
					// and drops the legs already parsed.
					legJSONObject = legsJSONArray.getJSONObject(i);
					
					// Leg fields follow the same rule as the route fields: each one falls back on
					// its own, to false for flags, -1 for numbers and null for strings.
					route.legs[i] = new Leg();
					
					// hasTollRoad
					try {
						route.legs[i].hasTollRoad =
							legJSONObject.getBoolean("hasTollRoad");
					} catch (JSONException je) {
						route.legs[i].hasTollRoad = false;
					}
					
					// hasUnpaved
					try {
						route.legs[i].hasUnpaved =
							legJSONObject.getBoolean("hasUnpaved");
					} catch (JSONException je) {
						route.legs[i].hasUnpaved = false;
					}
					
					// hasHighway
					try {
						route.legs[i].hasHighway =
							legJSONObject.getBoolean("hasHighway");
					} catch (JSONException je) {
						route.legs[i].hasHighway = false;
					}
					
					// hasFerry
					try {
						route.legs[i].hasFerry =
							legJSONObject.getBoolean("hasFerry");
					} catch (JSONException je) {
						route.legs[i].hasFerry = false;
					}
					
					// hasSeasonalClosure
					try {
						route.legs[i].hasSeasonalClosure =
							legJSONObject.getBoolean("hasSeasonalClosure");
					} catch (JSONException je) {
						route.legs[i].hasSeasonalClosure = false;
					}
					
					// hasCountryCross
					try {
						route.legs[i].hasCountryCross = 
							legJSONObject.getBoolean("hasCountryCross");
					} catch (JSONException je) {
						route.legs[i].hasCountryCross = false;
					}
					
					// time
					try {
						route.legs[i].time = legJSONObject.getInt("time");
					} catch (JSONException je) {
						route.legs[i].time = -1;
					}
					
					// formattedTime
					try {
						route.legs[i].formattedTime =
							legJSONObject.getString("formattedTime");
					} catch (JSONException je) {
						route.legs[i].formattedTime = null;
					}
					
					// distance
					try {
						route.legs[i].distance =
							legJSONObject.getDouble("distance");
					} catch (JSONException je) {
						route.legs[i].distance = -1;
					}
					
					// Leg index value in sequence
					try {
						route.legs[i].index =
							legJSONObject.getInt("index");
					} catch (JSONException je) {
						route.legs[i].index = -1;
					}
					
					// Leg maneuvers: maneuver array
					try {
						JSONArray maneuversJSONArray =
							legJSONObject.getJSONArray("maneuvers");
						int maneuversJSONArrayLen = maneuversJSONArray.length();
						route.legs[i].maneuvers =
							new Maneuver[maneuversJSONArrayLen];
						
						JSONObject maneuverJSONObject;
						
						for (int j = 0; j < maneuversJSONArrayLen; j++) {
							// As with legs, a maneuver entry that is not an object discards the
							// leg's whole maneuvers array, while a missing field inside a valid
							// maneuver only resets that field.
							maneuverJSONObject = 
								maneuversJSONArray.getJSONObject(j);
							
							route.legs[i].maneuvers[j] = new Maneuver();
							
							// index
							try {
								route.legs[i].maneuvers[j].index =
									maneuverJSONObject.getInt("index");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].index = -1;
							}
							
							// direction
							try {
								route.legs[i].maneuvers[j].direction =
									maneuverJSONObject.getInt("direction");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].direction = -1;
							}
							
							// directionName
							try {
								route.legs[i].maneuvers[j].directionName =
									maneuverJSONObject.getString("directionName");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].directionName = null;
							}
							
							// narrative
							try {
								route.legs[i].maneuvers[j].narrative =
									maneuverJSONObject.getString("narrative");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].narrative = null;
							}
							
							// iconUrl
							try {
								route.legs[i].maneuvers[j].iconUrl =
									maneuverJSONObject.getString("iconUrl");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].iconUrl = null;
							}
							
							// distance
							try {
								route.legs[i].maneuvers[j].distance =
									maneuverJSONObject.getDouble("distance");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].distance = -1;
							}
							
							// time
							try {
								route.legs[i].maneuvers[j].time =
									maneuverJSONObject.getInt("time");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].time = -1;
							}
							
							// formattedTime
							try {
								route.legs[i].maneuvers[j].formattedTime =
									maneuverJSONObject.getString("formattedTime");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].formattedTime = null;
							}
							
							// attributes
							try {
								route.legs[i].maneuvers[j].attributes =
									maneuverJSONObject.getInt("attributes");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].attributes = -1;
							}
							
							// turnType
							try {
								route.legs[i].maneuvers[j].turnType =
									maneuverJSONObject.getInt("turnType");
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].turnType = -1;
							}
							
							// streets...
							try {
								JSONArray streetsJSONArray =
									maneuverJSONObject.getJSONArray("streets");
								int streetsJSONArrayLen =
									streetsJSONArray.length();
								route.legs[i].maneuvers[j].streets =
									new String[streetsJSONArrayLen];
								// If a street entry cannot be read as a string, the catch below
								// replaces the array with null, so no partly filled streets array
								// remains.
								for (int k = 0; k < streetsJSONArrayLen; k++) {
									route.legs[i].maneuvers[j].streets[k] =
										streetsJSONArray.getString(k);
								}
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].streets = null;
							}
							
							// startPoint
							try {
								JSONObject startPointJSONObject =
									maneuverJSONObject.getJSONObject("startPoint");
								route.legs[i].maneuvers[j].startPoint.lat =
									startPointJSONObject.getDouble("lat");
								route.legs[i].maneuvers[j].startPoint.lng =
									startPointJSONObject.getDouble("lng");
							} catch (JSONException je) {
								// A fresh LatLng replaces any half-written start point, so a point
								// with "lat" but no "lng" ends as 0,0 and not as a mix. This
								// differs from the bounding box above, which keeps partial values.
								route.legs[i].maneuvers[j].startPoint = new LatLng();
							}
							
							// signs
							try {
								JSONArray signsJSONArray =
									maneuverJSONObject.getJSONArray("signs");
								int signsJSONArrayLen =
									signsJSONArray.length();
								route.legs[i].maneuvers[j].signs =
									new Sign[signsJSONArrayLen];
								JSONObject signJSONObject;
								for (int k = 0; k < signsJSONArrayLen; k++) {
									signJSONObject =
										signsJSONArray.getJSONObject(k);
									route.legs[i].maneuvers[j].signs[k] =
										new Sign();
									// All five sign fields are required for every sign. If any one
									// is missing on any sign, the catch sets the maneuver's whole
									// signs array to null, and signs already read are discarded
									// with it.
									route.legs[i].maneuvers[j].signs[k].text =
										signJSONObject.getString("text");
									route.legs[i].maneuvers[j].signs[k].extraText =
										signJSONObject.getString("extraText");
									route.legs[i].maneuvers[j].signs[k].direction =
										signJSONObject.getInt("direction");
									route.legs[i].maneuvers[j].signs[k].type =
										signJSONObject.getInt("type");
									route.legs[i].maneuvers[j].signs[k].url =
										signJSONObject.getString("url");
								}
							} catch (JSONException je) {
								route.legs[i].maneuvers[j].signs = null;
							}
							
						}
					} catch (JSONException je) {
						route.legs[i].maneuvers = null;
					}
				}
			} catch (JSONException je) {
				route.legs = null;
			}
			// The returned Route is always non-null from here on, even when every field fell back
			// to its default.
			return route;
		} catch (Throwable t) {
			// Any failure is passed on to the caller unchecked.
			throw rethrow(t);
		}
	}
	
	/**
	 * Sets the locations: a list of HashMaps, each holding Double
	 * "latitude" and "longitude" values.
	 */
	public final void setLocations(List locations) {
		// The list reference itself is stored, so changes to that list made before fetchRoute runs
		// are visible to it. Passing null, or fewer than two entries, makes fetchRoute throw.
		this.locations = locations;
	}
	
	/**
	 * Sets the distance unit sent with the request. Defaults to "k".
	 */
	public final void setUnit(String unit) {
		// A null unit omits the field from the request, and the reported distances then follow
		// whatever unit the service applies by default.
		this.unit = unit;
	}
	
	/**
	 * Sets the route type sent with the request. Defaults to "fastest".
	 */
	public final void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	/**
	 * Throws the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred at the call site, so the compiler treats the cast as unchecked and lets a
		// checked Throwable escape undeclared. The RuntimeException return type is never produced;
		// it only lets callers write "throw rethrow(t)" so that the compiler sees the path end.
		throw (T) thrown;
	}
}
