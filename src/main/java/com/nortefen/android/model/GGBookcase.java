/*
 * Maps shelf names to GGShelf lists of deals, with helpers that count or flatten the deals across
 * all shelves.
 */
package com.nortefen.android.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GGBookcase extends HashMap<String,GGShelf>{
	private static final long	serialVersionUID	= -4406790541464883327L;
	    
	public Collection<GGShelf> getAllShelves(){
		return values();
	}

	public Set<String> getAllShelvesKeys(){
		return keySet();
	}

	public GGShelf FetchShelf( String name ){
    	
    	GGShelf g = null;
    	
    	try {
			g= get(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return g;
    }
	
	/**
	 * Sums each shelf's size; looking up every key with get assumes no key maps to null.
	 */
	public int allDealSize(){
		int len =0;
		Set<String> s=keySet();
		for(  Iterator i=s.iterator();i.hasNext(); ){
			String str=(String) i.next();
			GGShelf shelf=get( str );
			len+=shelf.size();
			
		}
		return len;
	}
	
	/**
	 * Concatenates shelves in HashMap key order, which is unspecified, so the order of deals
	 * across shelves is not fixed.
	 */
	public List<Deal> getAllDeals(){
		List<Deal> deals =  new ArrayList<Deal>();
		Set<String> s=keySet();
		for(  Iterator i=s.iterator();i.hasNext(); ){
			String str=(String) i.next();
			GGShelf shelf=get( str );
			deals.addAll( shelf );
		}
		return deals;
	}
	
}
