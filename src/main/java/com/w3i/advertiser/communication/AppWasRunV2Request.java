/*
 * Describes a POST to the AppWasRunV2 endpoint. setAppId stores the app id and arms the request,
 * and generateRequest later turns the current device and that id into the JSON body.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Request;
import com.w3i.common.Response;

public class AppWasRunV2Request extends Request {

	private int appId;
	/**
	 * Stays false until setAppId runs. An unset appId is simply 0, so this flag, not the id, shows
	 * whether an id was given.
	 */
	private boolean shouldExecute = false;
	
	public AppWasRunV2Request() {
		setUrl("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRunV2/Put");
		setHttpAction(HTTP_ACTION.POST);
		setRequestType("AppWasRunV2");
	}
	
	@Override
	public Response generateResponse() {
		return new AppWasRunV2Response();
	}
	
	@Override
	public void generateRequest() {
		Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
		String request = new AdvertiserJsonRequestManager(device).getAppWasRunV2RequestBody(appId);
		setRequest(request);
	}
	
	@Override
	public boolean shouldExecute() {
		return shouldExecute;
	}
	
	public void setAppId(int appId) {
		this.appId = appId;
		shouldExecute = true;
	}
	
}
