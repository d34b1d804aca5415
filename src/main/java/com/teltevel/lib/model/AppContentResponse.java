package com.teltevel.lib.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A map filled from a parsed response; the accessors read the nested "app_content" map, so
 * populateDataFields must run before any getter or they fail on a null map.
 */
public class AppContentResponse extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 8825007915008204887L;

	public static String KEY_TITLE = "title";
	public static String KEY_DESCRIPTION = "description";
	
	public static String KEY_TAG_APPS = "tag_apps";
	public static String KEY_TAG_RELATED = "tag_promo";
	public static String KEY_TAG_RELATED_ALT = "tag_related";
	public static String KEY_TAG_EMBED = "tag_embed";
	
	public static String KEY_TAG_APPS_RANKED = "tag_apps_ranked";
	public static String KEY_TAG_RELATED_RANKED = "tag_promo_ranked";
	public static String KEY_TAG_EMBED_RANKED = "tag_embed_ranked";
	public static String KEY_FLURRY = "flurry_key";
	public static String KEY_ADWHIRL = "adwhirl_key";
	public static String KEY_UI_TEMPLATE_TYPE = "ui_template_type";
	
	public static String KEY_PUBLISHER = "publisher";
	public static String KEY_PUBLISHER_EMAIL = "publisher_email";
	public static String KEY_TAPJOY_APPID = "tapjoy_appid";
	public static String KEY_TAPJOY_SECRET_KEY = "tapjoy_secret_key";
	
	private Map<String, Object> app_content;
	private Map<String, Object> dataFields;
	
	/**
	 *
	 * @param name name of the tag
	 * @return List of tags (which is a Map)
	 */
	public List<Map<String, ?>> getTagList(String name) {
		List<Map<String, ?>> data = getRawData();
		if (data!=null) {
			for (Map<String,?> item : data) {
				// Each entry of "data" must have a String "name"; an entry without one throws
				// NullPointerException here.
				if ( ((String)item.get("name")).equals(name)) {
					return (List<Map<String, ?>>)item.get("tags");
				}
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractMap#toString()
	 */
	@Override
	public String toString() {
		return "AppContentResponse [app_content=" + app_content + "]";
	}

	public Map<String, Object> getAppContent() {
		return app_content;
	}
	
	/**
	 * Return the publisher of the app
	 * @return the publisher of the App
	 */
	public String getPublisher() {
		return (String)app_content.get(KEY_PUBLISHER);
	}
	
	/**
	 * Return the Email of the Publisher
	 * @return The email of the publisher
	 */
	public String getPublisherEmail() {
		return (String)app_content.get(KEY_PUBLISHER_EMAIL);
	}
	
	/**
	 * Return the License URL of the App 
	 * @return License URL of the App
	 */
	public String getLicenseUrl() {
		return (String)app_content.get("license_url");
	}
	
	/**
	 * Return the Package Name
	 * e.g. com.rovio.angrybirdsspace.ads
	 * @return Return the Package Name
	 */
	public String getPackageName() {
		return (String)app_content.get("name");
	}

	/**
	 * Return the Package Version
	 * e.g. 2.0.0
	 * @return The package Version
	 */
	public String getPackageVersion() {
		return (String)app_content.get("version");
	}

	
	public String getTemplateType() {
		return (String)app_content.get("template_type");
	}

	
	
	public String getUITemplateType() {
		return getStringDataByKey(KEY_UI_TEMPLATE_TYPE);
	}
	
	
	public String getTitle() {
		return getStringDataByKey(KEY_TITLE);
	}
	
	public String getDescription() {
		return getStringDataByKey(KEY_DESCRIPTION);
	}

	public JSONArray getAltCrossSellSlots(){
		JSONArray alt_slots = null;
		List<Map<String, ?>> data = getRawData();
		if (data!=null) {
			for (Map<String,?> item : data) {
				// The value is a JSON array held as a string; if it will not parse, the loop goes
				// on to later entries with the same name and returns null if none parse.
				if ( ((String)item.get("name")).equals("alt_cross_sell_slot")) {
					
					try{
						String alt_slot_value= (String)item.get("value");
						alt_slots = new JSONArray(alt_slot_value);
						return alt_slots;
					}catch(Exception e){
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Populate the data in one more level of Map.
	 *
	 */
	public synchronized void populateDataFields() {
		// Runs once; later calls keep the maps already built even if the underlying entries
		// change.
		if (app_content == null) {
			app_content = (Map<String, Object>) get("app_content");
		}
		if (app_content == null) {
			return;
		}

		if (dataFields == null) {
            List<Map<String, ?>> data = getRawData();
            // data field could be null for some apps if they want to push just the tag_apps or promotion
            if (dataFields == null && data != null) {
	            // Duplicate names in "data" keep the last value seen.
	            dataFields = new LinkedHashMap<String, Object>(data.size());

	            for (Map<String,?> item : data) {
	            	dataFields.put( (String)item.get("name"), item.get("value") );
	            }
            }
		}
	}



    /**
     * Throws NullPointerException if app_content has not been set by populateDataFields.
     */
    public List<Map<String, ?>> getRawData() {
        return (List<Map<String, ?>>)(app_content.get("data"));
    }

	/**
	 * Returns null for any key until populateDataFields has built the field map, including when
	 * the response had no "data" list.
	 */
	public Object getObjectDataByKey(String dataKey) {
		if (dataFields!=null) {
			return dataFields.get(dataKey);
		}
		return null;
	}
	
	public String getStringDataByKey(String dataKey) {
		String ret = (String)getObjectDataByKey(dataKey);
		if (ret != null) {
			// Strips every "amp;" from the value, so "a&amp;b" becomes "a&b", but text that merely
			// contains "amp;" is changed too.
			ret = ret.replace("amp;", "");
		}
		return ret;
	}
	
	public List<?> getListDataByKey(String dataKey) {
		return (List<?>)getObjectDataByKey(dataKey);
	}

}
