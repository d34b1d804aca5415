/*
 * Static event logger that sends events to the logging server through LoggerAsyncTask and, on
 * request, to Flurry. initialize must run first: it fills the static device id, user id, app name,
 * Flurry key and game id fields that every later call reads, and the session and otherEvents entry
 * points throw until it has. For Flurry, an event's JSON payload is flattened into string pairs,
 * with its event_name value becoming the Flurry event name, while the server gets the raw payload
 * text under the event key. getEventObject builds the same server parameters without sending them,
 * for callers that post them themselves.
 */
package com.teltevel.lib.logs;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.teltevel.lib.Constants;
import com.teltevel.lib.helpers.ServerHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Static app event logger, sending events to the server and to Flurry.
 * ALWAYS call initialize(...) method to set session before using it !!!!
 * */


public class AppLogger {


	/**
	 * Set by initialize; startSession, startSessionOnlyFlurry and otherEvents throw a
	 * RuntimeException while it is false, but logEvent and getEventObject do not check it.
	 */
	public static boolean isInitilized = false;

	private static String deviceId, userId, appName,m_gameId;
	private static final ObjectMapper MAPPER= new ObjectMapper();

	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	private static String flurryApiKey;

	/**
	 * Overwrites all static identity fields on every call; the new String copies make a null
	 * userid, appname or flurry_key throw NullPointerException, while gameId is stored as given.
	 */
	public static void initialize(Context context, String appname,
			String flurry_key, String userid,String gameId) {
		deviceId = null;

		userId = new String(userid);
		appName = new String(appname);
		flurryApiKey =new String(flurry_key);
		deviceId = ServerHelper.getDeviceId(context);
		m_gameId =gameId;
		AppLogger.isInitilized = true;
	}

	/**
	 * logEvent appends "/" and the app name to this again, so app name "com.x" yields SERVER_URL +
	 * SERVER_ALOG_URL + "com.x/com.x".
	 */
	public static String getServerLoggingUrl(String appId){
		return Constants.SERVER_URL + Constants.SERVER_ALOG_URL + appId;
	}
	
	/**
	 * Starts a Flurry session and logs startType with the given map straight to Flurry, without
	 * posting anything to the server.
	 */
	public static void startSessionOnlyFlurry(Context callingclass ,String startType,Map<String, String > appInfo){
		if(!isInitilized){
			throw new RuntimeException("Analytics not initialized");
		}
		
		FlurryAgent.onStartSession(callingclass, flurryApiKey);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent(startType, appInfo);	
	}
	
	
	/**
	 * Starts a Flurry session, then routes startType through logEvent so it reaches both Flurry
	 * and the server.
	 */
	public static void startSession(Context callingclass ,String startType,String appInfo){
		if(!isInitilized){
			throw new RuntimeException("Analytics not initialized");
		}

		FlurryAgent.onStartSession(callingclass, flurryApiKey);
		FlurryAgent.onPageView();
		logEvent(startType, appInfo, true);
		
	}


	/**
	 * Logs end_session to the server only (Flurry flag false), then ends the Flurry session; it
	 * skips the initialization check and prints and swallows any Throwable.
	 */
	public static void onStop(Context callingclass ,String finishString){
		try{
		logEvent("end_session", finishString, false);
		  FlurryAgent.onEndSession(callingclass);
        }
        catch(Throwable t){
        	
        	t.printStackTrace();
        	
        }
		
	}
	
	/**
	 * Parses a JSON object into a flat map of string values, skipping empty and "-1" values.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> getFlurryMap(String value){
		HashMap<String, String> flurryMap = new HashMap<String, String>();
		try{
			// Jackson maps JSON numbers to Integer, Long or Double, and nested objects, arrays and
			// booleans to other types handled below.
			HashMap<String, String> tempMap = MAPPER.readValue(value, HashMap.class);
			for(String key:tempMap.keySet()){
				String s=null;
				Object obj = tempMap.get(key);
				if(obj != null){
					if(obj instanceof String){
						s = (String)obj;
					}
					else if(obj instanceof  Integer){
						int j = (Integer) obj;	
						s = j +"";
					}
					else if (obj instanceof  Float) {
						float j = (Float) obj ;
						s= j+"";
					}
					else if(obj instanceof  Long){
						long j = (Long) obj ;
						s = j+ "";
					}
					else if(obj instanceof  Double){
						// Doubles are narrowed to float before printing, so 1234567.89 is sent as
						// "1234567.9".
						float j = ((Double) obj).floatValue();
						s = j+ "";
					}
					else{
						// A boolean, nested object or array lands here; the catch below then
						// returns the map built so far, dropping keys not yet visited in HashMap
						// order.
						throw new Exception("Could not find type of object");
					}

					// Values "-1" and "" are dropped, so {"a":-1,"b":"x"} yields only b=x.
					if(s!= null && !s.equalsIgnoreCase("-1") &&!s.equalsIgnoreCase("") )
							{
								flurryMap.put(key, s);
							}
				
						
				}
			}
		}
		catch(Exception e){
			
		}
		return flurryMap;
	}
	

	/**
	 * Flattens the object stored under key in the JSON text, removing pkg_name first for
	 * app_event; bad JSON, a missing key or a non-object value yields an empty map.
	 */
	private static HashMap<String, String> getFlurryMapForKey(String key,String value){
		HashMap<String, String> flurryMap = new HashMap<String, String>();
		try{
			JSONObject obj = new JSONObject(value); 
			JSONObject jObject;
			
				jObject = obj.getJSONObject(key);
				if(key.equalsIgnoreCase("app_event")){
					jObject.remove("pkg_name");
				}
			flurryMap = getFlurryMap(jObject.toString());
		}
		catch(Exception e){
			
		}
		return flurryMap;
	}

	/**
	 * Static synchronized, so it is serialized with getEventObject on the class; any Throwable is
	 * printed and swallowed, so callers never see failures.
	 */
	public synchronized static void  logEvent(String event,String eventInfo,boolean alsoinflurry ){
		try{

			if(alsoinflurry){
				String flurry_envent_name = event;
				HashMap<String, String> flurryMap = getFlurryMapForKey(event, eventInfo);
				
				// With nothing flattenable under the event key, Flurry gets the URL-encoded raw
				// text under the event name, plus the device id.
				if(flurryMap.isEmpty()){
					flurryMap.put(event, URLEncoder.encode(eventInfo));
					flurryMap.put("did", deviceId);
				}
				else{
					// Otherwise the payload's event_name value names the Flurry event and is
					// removed so it is not also sent as a parameter.
					flurry_envent_name = flurryMap.get("event_name");
					flurryMap.remove("event_name");
				}

				FlurryAgent.logEvent(flurry_envent_name, flurryMap);
			}
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			String URL = getServerLoggingUrl(appName)+"/";
			URL += appName;
			parameters.put("did", deviceId);
			parameters.put("user_id", userId);
			parameters.put(event,eventInfo);
			// The target URL travels inside the parameter map; AppLoggerService.doInBackground
			// shows a consumer removing it before form-encoding the rest.
			parameters.put("URL", URL);
			parameters.put("gameId",m_gameId);
			Log.d("jdoe", "URL being sent"+URL);
			Log.d("jdoe", "parameter"+parameters);
			new LoggerAsyncTask().execute(parameters);
		}
		catch(Throwable t){
			
			t.printStackTrace();
			
		}
	}
	

	/**
	 * Returns the same map logEvent posts, without sending it or touching Flurry; it is null only
	 * if building it throws.
	 */
	public synchronized static HashMap<String, String> getEventObject(String event,
			String eventInfo) {
		HashMap<String, String> parameters =null;
		try{
			parameters = new HashMap<String, String>();
			String URL = getServerLoggingUrl(appName)+"/";
			URL += appName;
			parameters.put("did", deviceId);
			parameters.put("user_id", userId);
			parameters.put(event,eventInfo);
			parameters.put("URL", URL);
			parameters.put("gameId",m_gameId);
		}
		catch(Throwable t){
			
			t.printStackTrace();
			parameters = null;
			
		}
		return parameters;
	}

	/**
	 * Checked entry point for arbitrary events, logged to both Flurry and the server.
	 */
	public static void otherEvents(String event,String details){
		if(!isInitilized){
			throw new RuntimeException("Analytics not initialized");
		}
		
		logEvent(event, details, true);
	}
}
