/*
 * Ordered list of Deals; getByID returns the first whose deal_id equals id, else null.
 */
package com.nortefen.android.model;

import java.util.ArrayList;

public class GGShelf extends ArrayList<Deal> {
	
	public ArrayList<Deal> getAllDeals(){
		return this;
	}
	
	public Deal getByID( String id ){
		 for ( Deal d : this ){
		   if ( id.equals( d.deal_id )){
			   return d;
		   }
		 }
		 return null;
	 }
	
}
