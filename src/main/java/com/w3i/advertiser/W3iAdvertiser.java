package com.w3i.advertiser;

/**
 * The type of the listener an application hands to W3iConnect for the Advertiser operations.
 */
public interface W3iAdvertiser {

}
