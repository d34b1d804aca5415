/*
 * Holds one deal record's fields, most strings defaulting to empty, and offers lookups into the
 * media list, where each entry is a raw map with keys such as is_primary, source_url and a nested
 * thumbnail map. Primary and secondary media are picked by the is_primary flag or by
 * "screenshot0"/"screenshot1" in source_url, and the thumbnail getters read thumbnail.source_url
 * of the chosen entry. Exceptions while scanning entries are caught and yield a fallback entry or
 * null. The id setter keeps id and deal_id in step, and isEmptyDeal and GGShelf.getByID key on
 * deal_id.
 */
package com.nortefen.android.model;

import com.nortefen.android.AppConstant;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Deal  {
	public String								title					= "";
	public String								description				= "";
    public String								publisher				= "";
    public String								start_time				= "";
    public String								end_time				= "";
    public String								content_type			= "";
    public String								disp_price				= "";
    public String								url_name				= "";
    public String								try_url					= "";
    public List<String> 						tags;
    public int 									purchase_count_limit	= 1;
    public boolean 								isComplete				= false ;
    public String								deal_id 				= "";
    public String 								thumb_url 				= "";
    public String 								image_url 				= "";
    public String 								pkg_name 				= "";
    public String								id = "";
    /**
     * Unlike most strings these default to null; getPrimaryThumbnailUrl tests icon_url for null to
     * decide whether to fall back to media.
     */
    public String								redirect_url = null;
    public String 								icon_url	= null;
    public int 									payout	= 0;
    public int									m_appType = AppConstant.MAIN_APPS;
    public int									m_appExtra = AppConstant.OTHER_APPS;
    public int 									purchase_purchased = 1;
    public String 								try_button_text= "";
    public String 								buy_button_text= "";
    public List<Map<?, ?>>media;
    public List<Map<?, ?>> mobile_app_tags;
    
   
    /**
     * Emptiness is judged on deal_id being null or zero-length, not on id.
     */
    public boolean isEmptyDeal(){
    	return deal_id==null || deal_id.length()==0 ;
    }
    
    public List<Map<?, ?>> getMedia(){
    	return media ;
    }

	public void setMedia(List<Map<?, ?>> media) {
		this.media = media;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * Also writes deal_id, so isEmptyDeal and GGShelf.getByID see the same value; setDeal_id alone
	 * leaves id untouched.
	 */
	public void setId(String id) {
		this.id = id;
		this.deal_id =id;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public String getDisp_price() {
		return disp_price;
	}
	public void setDisp_price(String disp_price) {
		this.disp_price = disp_price;
	}
	public String getUrl_name() {
		return url_name;
	}
	public void setUrl_name(String url_name) {
		this.url_name = url_name;
	}
	public String getTry_url() {
		return try_url;
	}
	public void setTry_url(String try_url) {
		this.try_url = try_url;
	}
	public String getRedirect_url() {
		return redirect_url;
	}
	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public int getPayout() {
		return payout;
	}
	public void setPayout(int payout) {
		this.payout = payout;
	}
	public int getPurchase_count_limit() {
		return purchase_count_limit;
	}
	public void setPurchase_count_limit(int purchase_count_limit) {
		this.purchase_count_limit = purchase_count_limit;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	
	public int getPurchase_purchased() {
		return purchase_purchased;
	}
	public void setPurchase_purchased(int purchase_purchased) {
		this.purchase_purchased = purchase_purchased;
	}
	public String getTry_button_text() {
		return try_button_text;
	}
	public void setTry_button_text(String try_button_text) {
		this.try_button_text = try_button_text;
	}
	public String getBuy_button_text() {
		return buy_button_text;
	}
	public void setBuy_button_text(String buy_button_text) {
		this.buy_button_text = buy_button_text;
	}
	 public String getPrimaryThumbnailUrl(){
	    	return getPrimaryThumbnailUrl(false);
	    }
	  /**
	   * icon_url wins whenever it is non-null, even if empty; otherwise the primary media's
	   * thumbnail.source_url is used, and any exception, such as no media entry or no thumbnail
	   * map, prints a trace and returns null.
	   */
	  public String getPrimaryThumbnailUrl( boolean hi_res_only ){
	    	String url = null ; 
	    	
	    	if(icon_url!=null ){
	    		url = icon_url;
	    		
	    	}else{
		    	try{
				Map m=getPrimaryMediaOriginal();
			    	m=(Map) m.get("thumbnail");
			    	url =(String) m.get("source_url") ;
			    	   	
		    	}catch( Exception e ){
		    		
		    		e.printStackTrace();
		    	}
	    	}
	    	
	    		
	    	return url; 
	    }

	public Map getPrimaryMediaOriginal(){
    	try{
    		for ( Iterator i= media.iterator();i.hasNext();){
        		Map m =(Map)i.next();
        		// The flag is stringified and lowercased, so "True" or "TRUE" count;
        		// Boolean.valueOf yields true only for "true". A missing is_primary key throws on
        		// toString and sends control to the catch.
        		Boolean capable =Boolean.valueOf(m.get("is_primary").toString().toLowerCase());
        		if( capable ){
        			return m;
        		}
        	}
    	}catch( Exception e ){
    		// On a scan error, the first entry is returned when the list is non-empty.
    		if ( media.size() != 0 ){
    			return media.get(0);
    		}
    	}
    	
    	// When no entry is flagged, the first entry is returned, or null for an empty list.
    	if( media.size() != 0 ){
			return media.get(0);
		}
    	return null;
    }
    
    /**
     * Picks the first entry whose source_url contains "screenshot0" ignoring case, e.g.
     * ".../Screenshot0.png", and falls back to the first entry as getPrimaryMediaOriginal does.
     */
    public Map getPrimaryMedia(){
    	try{
    		for ( Iterator i= media.iterator();i.hasNext();){
        		Map m =(Map)i.next();
        		boolean capable =m.get("source_url").toString().toLowerCase()
        				.contains("screenshot0");
        		if( capable){
        			return m;
        		}
        	}
    	}catch( Exception e ){
    		if ( media.size() != 0 ){
    			return media.get(0);
    		}
    	}
    	
    	if( media.size() != 0 ){
			return media.get(0);
		}
    	
    	return null;
    }


    /**
     * Same match on "screenshot1", but when nothing matches it returns null; the first entry comes
     * back only when the scan throws.
     */
    public Map getSecondaryMedia(){ 
    	try{
	    	for ( Iterator i= media.iterator();i.hasNext();){
	    		Map m =(Map)i.next();
	    		boolean capable =m.get("source_url").toString().toLowerCase()
	    				.contains("screenshot1");
	    		if( capable){
	    			return m;
	    		}
	    	}
    	}catch( Exception e ){
    		if ( media.size() != 0 ){
    			return media.get(0);
    		}
    	}
    	return null;
    }
    
    /**
     * Reads thumbnail.source_url of the screenshot0 entry; a missing thumbnail, a non-string URL
     * or any other exception gives null, as does no match.
     */
    public String getPrimaryThumbnailMedia(){ 
    	String source_url=null;
    	
    	try{
    		for ( Iterator i= media.iterator();i.hasNext();){
        		Map m =(Map)i.next();
        		boolean capable =m.get("source_url").toString().toLowerCase()
        				.contains("screenshot0");
        		if( capable){
        			 source_url =(String)((Map)m.get("thumbnail")).get("source_url");
        			return source_url;
        		}
        	}
    	}catch( Exception e ){
    		source_url=null;
    	}
    	
    	return source_url;
    }

    /**
     * Mirrors getPrimaryThumbnailMedia, matching "screenshot1".
     */
    public String getSecondaryThumbnailMedia(){ 
    	String source_url=null;
    	try{
	    	for ( Iterator i= media.iterator();i.hasNext();){
	    		Map m =(Map)i.next();
	    		boolean capable =m.get("source_url").toString().toLowerCase()
	    				.contains("screenshot1");
	    		if( capable){
	    			 source_url =(String)((Map)m.get("thumbnail")).get("source_url");
	    			return source_url;
	    		}
	    	}
    	}catch( Exception e ){
    		source_url=null;
    	}
    	return source_url;
    }
    
    /**
     * Multi-line dump of selected fields; it prints deal_id rather than id, with the media list
     * between the braces.
     */
    @Override 
    public String toString(){
    	String str = "";  
    	
    	str+="title : "+ title+" \n ";
    	str+="id : "+ deal_id+" \n ";
    	str+="description : "+ description+" \n ";
    	str+="start_time : "+ start_time+" \n ";
    	str+="end_time : "+ end_time+" \n ";
    	str+="content_type : "+ content_type+" \n ";
    	str+="disp_price : "+ disp_price+" \n ";
    	str+="purchase_count_limit : "+ purchase_count_limit+" \n ";
    	str+="try_url : "+ try_url+" \n ";
    	
    	str+="tag: ";
    	str+="\t{  \n";
    	str+= media.toString();
    	str+="\t}  \n";
    	
    	str+="\n";
    	
    	str+="purchase_purchased : "+ purchase_purchased+" \n ";
    	str+="try_button_text : "+ try_button_text+" \n ";
    	str+="buy_button_text : "+ buy_button_text+" \n ";
    	
    return str;
    }
	public String getDeal_id() {
		return deal_id;
	}
	public void setDeal_id(String deal_id) {
		this.deal_id = deal_id;
	}
	public String getThumb_url() {
		return thumb_url;
	}
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getPkg_name() {
		return pkg_name;
	}
	public void setPkg_name(String pkg_name) {
		this.pkg_name = pkg_name;
	}

}
