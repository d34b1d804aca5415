package com.w3i.advertiser.communication;

import com.w3i.common.Response;

/**
 * The reply to ActionTaken; its text holds "SUCCESS" when the action was recorded.
 */
public class ActionTakenResponse extends Response {

}
