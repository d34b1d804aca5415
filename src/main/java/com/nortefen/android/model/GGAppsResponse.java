/*
 * Response carrying one GGBookcase in apps, extending GGApiResponseBase.
 */
package com.nortefen.android.model;

public class GGAppsResponse extends GGApiResponseBase {
	GGBookcase apps ;

	public GGBookcase getApps() {
		return apps;
	}

	public void setApps(GGBookcase apps) {
		this.apps = apps;
	}

	
}
