/*
 * Holder for one app's display data; the constructor nulls the strings and sets icon id, type and
 * extra to 1.
 */
package com.nortefen.android.model;

public class AppItemModel {

	public AppItemModel(){
		
		m_app_name=null;
		m_app_description=null;
		m_app_icon_id=1;
		m_appType=1;

		m_appExtra=1;
		m_market_url=null;
		m_package_name=null;
	}
	public String m_app_name;
	public String m_app_description;
	
	public String m_app_icon_url;
	
	public long m_app_icon_id;
	
	public int m_appType;
	public int m_appExtra;
	public String m_market_url;
	public String m_package_name;
	
}
