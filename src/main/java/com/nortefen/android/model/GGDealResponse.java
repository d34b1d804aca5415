/*
 * Response carrying a single Deal in deal, extending GGApiResponseBase.
 */
package com.nortefen.android.model;

public class GGDealResponse extends GGApiResponseBase{
	Deal deal;

	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}
	
	
}
