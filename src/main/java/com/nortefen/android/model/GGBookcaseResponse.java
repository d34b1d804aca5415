/*
 * Response holding named bookcases plus a metadata map per bookcase name, with lookups by name.
 */
package com.nortefen.android.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GGBookcaseResponse extends GGApiResponseBase {
	
	
	public Map<String,GGBookcase> bookcases ;
	public Map<String,Map<String,?>> bookcases_metadata ;
	
    public Collection<GGBookcase> getAllBookcases(){
    	return bookcases.values();
    }
    
    public Set<String> getAllBookcasesKeys(){
    	return bookcases.keySet();
    }
    
    public Map<String,?> getBookcase_meta( String name ){
    	return bookcases_metadata.get(name);
    }
    
    /**
     * Takes the "items" list from the named bookcase's metadata and returns the first item map
     * that has shelf as a key, else null; meta is reset after each miss, so finishing the loop
     * yields null. Example: with items [{a:…},{b:…}] and shelf "b", the second map is returned.
     */
    public Map<String,?> getShelf_meta( String book, String shelf ){
    	
    	Map<String,?> meta=null ;

    	ArrayList<Map<String,?>> item_list =  (ArrayList<Map<java.lang.String,?>>) bookcases_metadata.get(book).get("items");
    	
    	for (Iterator<Map<String,?>> i = item_list.iterator(); i.hasNext();) {
    		meta= (Map<String,?>)i.next();
			if ( meta.containsKey(shelf) ){
				break;
			}
			meta=null;
		}
    	
    	return meta;
    }
    
    public GGBookcase getBookcaseByName( String name ){
    	
    	GGBookcase bc = null;
    	
    	try {
			bc= bookcases.get(name);
		} catch (Exception e) {
			e.printStackTrace();
		}	
    	
    	return bc;
    	
    }

	
}
