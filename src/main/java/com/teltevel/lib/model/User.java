/*
 * Holds a user profile as public fields that default to empty strings, false or 0, can be filled
 * from a JSONObject, and print as one "name: value" line per field.
 */
package com.teltevel.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id = "";
	public String first_name = "";
	public String last_name = "";
	public String full_name = "";
	public String primary_email="";

	public String date_first_login="";
	public String date_last_login="";
	public String date_joined="";

	public boolean is_active = false;
	public boolean is_subscribed = false;
	
	/**
	 * The JSON constructor never sets this and toString never prints it, so it stays 0 unless
	 * assigned directly.
	 */
	public Integer facebook_friends_count = 0;
	public String fb_id = "";
	
	public String gender = "";
	public String dob = "";
	
	public String location = "";
	public String locale = "";
	public boolean share_profile = false;
	

	public User() {			
	}

	/**
	 * The keys id, first_name, last_name, full_name and primary_email are required, because the
	 * org.json getters throw JSONException when a key is missing. The other keys are read only
	 * when present, so absent ones keep their defaults.
	 */
	public User(JSONObject u_json) throws JSONException {
		// Casts the raw value instead of calling getString, so a numeric id throws
		// ClassCastException rather than being turned into text.
		this.id				=(String)u_json.get("id");
		this.first_name		=u_json.getString("first_name");
		this.last_name		=u_json.getString("last_name");
		this.full_name		=u_json.getString("full_name");
		this.primary_email	=u_json.getString("primary_email");
		if (u_json.has("date_first_login")) this.date_first_login=u_json.getString("date_first_login");
		if (u_json.has("date_last_login")) this.date_last_login		=u_json.getString("date_last_login");
		if (u_json.has("date_joined")) this.date_joined		=u_json.getString("date_joined");
		if (u_json.has("is_active")) this.is_active		=u_json.getBoolean("is_active");
		if (u_json.has("is_subscribed")) this.is_subscribed	=u_json.getBoolean("is_subscribed");

		if (u_json.has("fb_id")) this.fb_id		=u_json.getString("fb_id");
		if (u_json.has("gender")) this.gender		=u_json.getString("gender");
		if (u_json.has("share_profile")) this.share_profile		=u_json.getBoolean("share_profile");
		if (u_json.has("location")) this.location		=u_json.getString("location");
		if (u_json.has("locale")) this.locale		=u_json.getString("locale");
		if (u_json.has("dob")) this.dob		=u_json.getString("dob");
	}

	@Override
	public String toString() {
		// Built by repeated concatenation, and every line ends with a newline, including the last
		// one.
		String s = "";
		s+= "id: "+this.id+"\n" ;
		s+= "first_name: "+this.first_name+"\n";
		s+= "last_name: "+this.last_name+"\n";
		s+= "full_name: "+this.full_name+"\n";
		s+= "primary_email: "+this.primary_email+"\n";

		s+= "date_first_login: "+this.date_first_login+"\n";
		s+= "date_last_login: "+this.date_last_login+"\n";
		s+= "date_joined: "+this.date_joined+"\n";

		s+= "is_active: "+this.is_active+"\n";
		s+= "is_subscribed: "+this.is_subscribed+"\n";

		s+= "fb_id: "+this.fb_id+"\n";

		s+= "gender: "+this.gender+"\n";
		s+= "dob: "+this.dob+"\n";
		s+= "location: "+this.location+"\n";
		s+= "locale: "+this.locale+"\n";
		s+= "share_profile: "+this.share_profile+"\n";
		return s;
	}
}
