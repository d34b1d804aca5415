/*
 * Describes a POST to the ActionTaken endpoint for one app id. When generateRequest runs, the body
 * is built from the current device and appId, and each executed request is answered with a fresh
 * ActionTakenResponse.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Request;
import com.w3i.common.Response;

public class ActionTakenRequest extends Request {
	
	private int appId;
	/**
	 * Stays false until setAppId is called, so shouldExecute reports false for a request that has
	 * no app id.
	 */
	private boolean shouldExecute = false;
	
	public ActionTakenRequest() {
		setUrl("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put");
		setHttpAction(HTTP_ACTION.POST);
		setRequestType("ActionTaken");
	}
	
	@Override
	public Response generateResponse() {
		return new ActionTakenResponse();
	}
	
	@Override
	public void generateRequest() {
		Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
		String request = new AdvertiserJsonRequestManager(device).getActionTakenRequestBody(appId);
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
