/*
 * Handles a completed response by printing a fixed marker to standard output, ignoring the
 * response text.
 */
package com.teltevel.lib.listeners;

public class FetchAppContentListener extends BaseResponseListener
{

	@Override
	public void onComplete(String response)
	{
		try
		{
			System.out.println("fetchappcontentlistener");
		}
		catch (Exception e)
		{
			JSONException("");
		}
	}
}
