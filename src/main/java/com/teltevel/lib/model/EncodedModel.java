/*
 * Carries one string payload, empty by default, through a public field or its accessors.
 */
package com.teltevel.lib.model;

public class EncodedModel {
	public String data="";
	
	public String getData() {
		return data;
	}
	public void setData(String dataStr) {
		data = dataStr;
	}
	
}
